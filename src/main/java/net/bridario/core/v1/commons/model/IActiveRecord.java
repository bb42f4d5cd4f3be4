package net.bridario.core.v1.commons.model;

/**
 * Interfaz que permita que una clase posea funcionalidades básicas de 
 * persistencia
 *
 */
public interface IActiveRecord {
	/**
	 * Permite persistir un objeto
	 * 
	 * @return El nuevo ID a partir del cual se almacenará el objeto
	 */
	public long save();
	
	/**
	 * Permite obtener un objeto
	 * 
	 * @return El objeto obtenido
	 */
	public Object read();
	
	/**
	 * Permite actualizar un objeto previamente almacenado
	 * 
	 * @return Verdadero si el objeto fue actualizado correctamente, caso 
	 * contrario falso será retornado
	 */
	public boolean update();
	
	/**
	 * Permite eliminar un objeto que ha sido almacenado
	 */
	public boolean delete();	
}
