package net.bridario.core.v1.commons.customcontrols;

import android.content.Context;

/**
 * Interfaz de funcionalidades que debe implementar una clase para ser capaz de 
 * compartir información en las redes sociales
 *
 */
public interface ISocialContract {
	
	/**
	 * Este método se encarga de inicializar la clase. 
	 * 
	 * Es necesario invocar a este método antes de utilizar cualquiera de las 
	 * funcionalidades que brinda esta clase
	 * 
	 * @param args El listado de argumentos que necesita esta clase para 
	 * inicializarse
	 */
	public void init(Object... args);

	/**
	 * Permite determinar si existe una sesión válida en la red social
	 * 
	 * @return Verdadero si la sesión es válida
	 */
	public boolean isSessionValid();

	/**
	 * Publica la información relacionada a la app. en el muro de la cuenta de usuario en Facebook
	 * 
	 * @param wallEntry contiene la información a publicarse
	 */
	public void publishOnWall(final IWallPost wallEntry, 
							  final String versionCode,
							  final String idPush,
							  final Context mContext);

	/**
	 * Inicia sesión en la red social y, si se completa, publica la entrada en el muro
	 * 
	 * @param wallEntry contiene la información a publicarse
	 */
	public void LogInAndPublish(final IWallPost wallEntry, 
								final String versionCode,
								final String idPush,
								final Context mContext);
}
