package net.bridario.core.v1.commons.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v1.commons.util.Debug;

/**
 * La clase {@code net.bridario.core.v1.commons.model.Notification} permite 
 * representar una notificación de la app.
 *
 */
public class Notification extends NotificationBase implements IActiveRecord, Comparable<Notification> {
	
	/**
	 * Context de la aplicación, es necesario para poder leer/actualizar/guardar un objeto 
	 * Notification en el ContentProvider
	 */
	private Context mContext;
	
	/**
	 * Determina si la instancia de notificación será seleccionado para ser 
	 * eliminado de la fuente de datos donde se almacena
	 */
	private boolean mSelected;
	
	/**
	 * Identificador de la lista a la que pertenece el objeto
	 */
	private String mTag;
	
	public Notification() {
		super();
	}
	
	/**
	 * Permite asociar un objeto Context a la notificación actual para poder acceder a operaciones 
	 * básicas de gestion de la notificación en el ContentProvider
	 * 
	 * @param context el contexto de la aplicación de cliente
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Permite determinar si el objeto ha sido seleccionado para ser eliminado
	 */
	public boolean isSelected() {
		return mSelected;
	}
	
	/**
	 * Permite establecer el estado selected del objeto
	 */
	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	/**
	 * Permite obtener el identificador de la lista a la que pertenece la notificación actual
	 */
	public String getTag() {
		return mTag;
	}

	/**
	 * Permite establecer la lista a la que pertenece la notificación actual
	 */	
	public void setTag(String tag) {
		mTag = tag;
	}

	/**
	 * Requires setContext first. Here a missing context fails as NullPointerException, not
	 * IllegalStateException.
	 */
	@Override
	public long save() {
		/**
		 * Obtenemos el content resolver
		 */
		ContentResolver contentResolver = mContext.getContentResolver();
		
		ContentValues basicNotificationInfo 	= new ContentValues();
		// _id is the notification's own id. The child rows below use get_id() as id_notification,
		// not the value returned by the insert.
		basicNotificationInfo.put("_id", get_id());
		basicNotificationInfo.put("version", getVersionCode());
		basicNotificationInfo.put("id_category", getCategory());
		// created_at is the save time, not a value held by the notification. update overwrites it
		// in the same way.
		basicNotificationInfo.put("created_at", System.currentTimeMillis());	
		basicNotificationInfo.put("start_date", getStartDate());
		// The cast selects the Long overload of ContentValues.put. A non-Long result in this
		// format throws ClassCastException.
		basicNotificationInfo.put("end_date", (Long) getEndDate(DATE_FORMAT.MILISECONDS));
		basicNotificationInfo.put("title", getTitle());
		basicNotificationInfo.put("description", getDescription());
		// New rows always start unread. markAsRead sets this to 0.
		basicNotificationInfo.put("is_new", 1);
		basicNotificationInfo.put("dateCalendar", getDateCalendar());
		
		//aqui se inserta en la tabla notification
		Uri notificationUri = contentResolver.insert(NotificationsContract.Notifications.CONTENT_URI, basicNotificationInfo); //insertando el registro
		// The returned URI must end in a numeric id. A null URI throws NullPointerException, and a
		// non-numeric segment throws NumberFormatException.
		long newNotificationID = Long.parseLong(notificationUri.getLastPathSegment()); //obteniendo el id
		Debug.Log("Registro insertado en la tabla tbl_notifications con id "+newNotificationID);
		
		//se guarda la informacion 
		if(newNotificationID != -1){
			// Child rows are written only when the insert returned an id other than -1.
			saveImages(contentResolver);
			saveVideos(contentResolver);
			saveLocations(contentResolver);
		}
		
		return newNotificationID;
	}
	
	private void saveImages(ContentResolver contentResolver){
		List<String> imagesUri = getURIImages();

		//se guardan las imagesn 
		//SOLO SI TIENE IMAGENES LA NOTIFICACION
		if(imagesUri != null && imagesUri.size() > 0){
			// The last image in the list becomes the cover: for ["a","b","c"] cover_image is "c".
			String coverImage = null;
			for(int i=0; i<imagesUri.size(); i++){
				String imgUri = imagesUri.get(i);
				
				//tomo la imagen de posicion mayor como cover_image para colocarlo despues
				if(i == imagesUri.size()-1){
					coverImage = imgUri;
				}
				
				//aqui se inserta en la tabla images
                ContentValues imageNotificationInfo = new ContentValues();
                imageNotificationInfo.put("id_notification", get_id());
                imageNotificationInfo.put("image_url", imgUri);
                Uri recordUri = contentResolver.insert(NotificationsContract.Images.CONTENT_URI, imageNotificationInfo); //insertando el registro
                Debug.Log("Registro insertado en la tabla tbl_images con id "+recordUri.getLastPathSegment()+": "+imgUri);
			}
			
            //Actualizo el objeto con su coverImage
            if(coverImage != null){
            	// The cover is written by a separate update after all image rows. A null or empty
            	// list leaves cover_image untouched.
            	updateCoverImage(coverImage);
            }
		}
	}
	
	private void saveVideos(ContentResolver contentResolver){
		//se guardan los videos
		List<String> videos = getVideos();
		// A null list is skipped, and an empty one inserts nothing. The same holds for locations.
		if(videos != null){
			for(String urlVideo : videos){
				
                //aqui se inserta en la tabla video
                ContentValues videoNotificationInfo = new ContentValues();
                videoNotificationInfo.put("id_notification", get_id());
                videoNotificationInfo.put("url_video", urlVideo);
                Uri videoUri = contentResolver.insert(NotificationsContract.Videos.CONTENT_URI, videoNotificationInfo); //insertando el registro
                Debug.Log("Registro insertado en la tabla tbl_videos con id "+videoUri.getLastPathSegment());				
			}
		}
	}
	
	private void saveLocations(ContentResolver contentResolver){
		//se guardan las localizaciones
		List<NotificationLocation> locations = getLocations();
		if(locations != null){
			for(NotificationLocation location : locations){
				
                //aqui se inserta en la tabla location
                ContentValues locationInfo = new ContentValues();
                locationInfo.put("id_notification", get_id());
                locationInfo.put("country", location.getCountry());
                locationInfo.put("city", location.getCity());
                locationInfo.put("address", location.getAddress());
                locationInfo.put("alias", location.getAlias());
                locationInfo.put("latitude", location.getLatitude());
                locationInfo.put("longitude", location.getLongitude());
                Uri locationUri = contentResolver.insert(NotificationsContract.Locations.CONTENT_URI, locationInfo); //insertando el registro
                Debug.Log("Registro insertado en la tabla tbl_locations con id "+locationUri.getLastPathSegment());				
			}
		}		
	}
	
	@Override
	public Object read() {
		// Always throws, so callers cannot read a notification through IActiveRecord.
		throw new UnsupportedOperationException("Metodo no implementado");
	}
	
	/**
	 * Permite actualizar el valor de la imagen principal de la notificación
	 * 
	 * @param uriCoverImage uri de la imagen a ser guardada en la fuente de datos local
	 */
    private void updateCoverImage(String uriCoverImage){
        /**
         * Seleccionamos la notificación de interés
         */
        Uri updateUri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI,
                                                   Long.parseLong(get_id()));
        /**
         * Nuevo valor del campo que se va a actualizar
         */
        ContentValues updateValue = new ContentValues();
        updateValue.put("cover_image", uriCoverImage);
        
        /**
         * Actualizamos el row en el content provider
         */
        mContext.getContentResolver().update(updateUri, updateValue, null, null);
    }
   
    /**
     * Permite eliminar la notificación.
     * 
     * Es necesario configurar un contexto a partir de <code>setContext(Context)</code> para poder 
     * eliminar una notificación
     * 
     * @return Verdadero si la operación de borrado se ejecutó de forma exitosa, caso 
     * contrario falso será retornado
     * 
     * @see Notification#setContext(Context)
     * @throws IllegalStateException si al momento de invocar este método no se definió un 
     * contexto para la instancia de esta clase
     */
	@Override
	public boolean delete() {
        if (mContext == null) {
            throw new IllegalStateException(
                "Antes de invocar al metodo debe asociar un contexto a la instancia de " +
                "Notification a traves del metodo setContext(Context)");            	
        }

        // get_id() must parse as a long. Appending it to the URI targets a single row.
        Uri deleteUri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, Long.parseLong(get_id()));
		
		int rowsAffected = mContext.getContentResolver().delete(deleteUri, null, null);
		
		// Returns false, not an exception, when no row has that id.
		return rowsAffected > 0;
	}
	
    /**
     * Permite marcar a una notificación como leida
     * 
     * Es necesario configurar un contexto a partir de <code>setContext(Context)</code> para poder 
     * realizar esta operación
     * 
     * @return Verdadero si la operación se ejecutó de forma exitosa, caso 
     * contrario falso será retornado
     * 
     * @see Notification#setContext(Context)
     * @throws IllegalStateException si al momento de invocar este método no se definió un 
     * contexto para la instancia de esta clase
     */  
    public boolean markAsRead(){
        if (mContext == null) {
            throw new IllegalStateException(
                "Antes de invocar al metodo debe asociar un contexto a la instancia de " +
                "Notification a traves del metodo setContext(Context)");            	
        }
        
        boolean result = false;
        Uri updateUri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, Long.parseLong(get_id()));
        
        ContentValues updateValue = new ContentValues();
        // Only is_new changes; every other column keeps its value.
        updateValue.put("is_new", 0);
        
        int update = mContext.getContentResolver().update(updateUri, updateValue, null, null);
        if(update > 0)
            result = true;
        

        return result;
    }    
	
	/**
	 * Permite cambiar un objeto Notificación a partir de una instancia de Context
	 * 
	 * @return En caso de que se haya iniciado de forma correcta la operación de 
	 * actualización se retornará verdadero, caso contrario se retornará falso
	 * 
	 * @see Notification#setContext(Context)
	 * @throws IllegalStateException si al momento de invocar este método no se definió un 
	 * contexto para la instancia de esta clase
	 */
	@Override
	public boolean update() {
        if (mContext == null) {
            throw new IllegalStateException(
                "Antes de invocar al metodo debe asociar un contexto a la instancia de " +
                "Notification a traves del metodo setContext(Context)");            	
        }

        /**
         * Obtenemos el content resolver
         */
        ContentResolver contentResolver = mContext.getContentResolver();
		
        /**
         * Seleccionamos la notificación de interés
         */
        Uri updateUri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, Long.parseLong(get_id()));
        
        /**
         * Nuevo valor del campo que se va a actualizar
         */
        ContentValues updateValue = new ContentValues();
        // Every column except _id is rewritten, including created_at with the current time and
        // is_new from isNew().
        updateValue.put("version", getVersionCode());
        updateValue.put("id_category", getCategory());
        updateValue.put("created_at", System.currentTimeMillis());
        updateValue.put("start_date", getStartDate());
        updateValue.put("end_date", (Long) getEndDate(DATE_FORMAT.MILISECONDS));
        updateValue.put("title", getTitle());
        updateValue.put("description", getDescription());
        // saveImages below overwrites this with the last image whenever the image list is
        // non-empty.
        updateValue.put("cover_image", getCoverImage());
        updateValue.put("is_new", isNew() ? 1 : 0);
        updateValue.put("dateCalendar", getDateCalendar());
        
        /**
         * Actualizamos el row en el content provider
         */
        int update = contentResolver.update(updateUri, updateValue, null, null);
        
        //borramos los registros de las tablas relacionadas a notif que se van a actualizar
        //borramos images
        Uri deleteUri = NotificationsContract.Images.CONTENT_URI;
        // Child rows are replaced wholesale: all are deleted, then re-inserted from the current
        // lists. This runs even when the main update matched no row.
        contentResolver.delete(deleteUri, "id_notification = ?", new String[]{get_id()});
        //borramos videos
        deleteUri = NotificationsContract.Videos.CONTENT_URI;
        contentResolver.delete(deleteUri, "id_notification = ?", new String[]{get_id()});
        //borramos locations
        deleteUri = NotificationsContract.Locations.CONTENT_URI;
        contentResolver.delete(deleteUri, "id_notification = ?", new String[]{get_id()});
        
        /**
         * Guardando el nuevo contenido de las tablas
         */
        saveImages(mContext.getContentResolver()); //guardando imagenes
        saveVideos(mContext.getContentResolver()); //guardando videos
        saveLocations(mContext.getContentResolver()); //guardando localizaciones
        
        Debug.Log("Registro actualizado: "+(update > 0));
		
		// The result reflects only the main row; the child deletes and inserts are not counted.
		return update > 0;
	}
	
	/**
	 * Permite determinar si una notificación ha sido previamente almacenada en el ContentProvider 
	 * en base al ID de la notificación
	 */
	public boolean alreadyExist() {
        if (mContext == null) {
            throw new IllegalStateException(
                "Antes de invocar al metodo debe asociar un contexto a la instancia de " +
                "Notification a traves del metodo setContext(Context)");            	
        }
		
		boolean result = false;
        String[] projection = {"_id"};
        // Queries a single row by id. The result is true exactly when at least one row comes back.
        Uri updateUri = ContentUris.withAppendedId(NotificationsContract.Notifications.CONTENT_URI, Long.parseLong(get_id()));
		
        Cursor mCursor = mContext.getContentResolver().query(updateUri, projection, null, null, null);
         
        //verificamos si existe o no el registro
        if(mCursor.getCount() > 0)
            result = true;
        
        if(mCursor != null){
        	mCursor.close();
        }
		return result;
	}
	
	@Override
	public String toString() {
		// Lowercases the title; a null title throws NullPointerException.
		return getTitle().toLowerCase();
	}
	
	@Override
	public int compareTo(Notification another) {
		// Reversed order puts the newest first. With this at 2000 and another at 1000, cmp is
		// -1000, so -1 is returned and this sorts first.
		long cmp = another.getCreationDate() - getCreationDate();
		
		//se devuelve solo el signo para evitar desbordamiento al convertir a int
		if(cmp != 0)
			return cmp > 0 ? 1 : -1;
		
		return 0;
	}
}
