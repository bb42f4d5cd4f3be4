package net.bridario.core.v1.commons.customcontrols;

/**
 * Permite establecer un contrato que deberán cumplir las clases que 
 * representen un wallpost en alguna red social
 *
 */
public interface IWallPost {
	
}
