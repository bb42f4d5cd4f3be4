/*
 * Persists a geolocated alert through content provider URIs: one row in the alerts table plus
 * child rows for its image URLs, video URLs and locations, each linked back by id_alert holding
 * the alert's _id. A Context set through setContext supplies the ContentResolver for every
 * operation, and delete, markAsRead, update and alreadyExist throw IllegalStateException without
 * one. save inserts the alert and its children, and update rewrites the alert row and replaces all
 * children. The other operations address the single alert row by appending get_id() to the alerts
 * URI, so the id must parse as a long.
 */
package net.bridario.core.v2.geomarketing;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.model.IActiveRecord;
import net.bridario.core.v1.commons.util.Debug;

/**
 * <p>
 * Esta clase hereda de net.bridario.core.v2.geomarketing.AlertBase, y añade
 * funcionalidades como guardar, borrar y actualizar la notificación
 * </p>
 */
public class Alert extends AlertBase implements IActiveRecord {

    /**
     * Needed by every persistence method; set it through setContext before calling them.
     */
    private Context mContext;
    private String mTag;
    private boolean mSelected;

	/*--------------
     * GETTERS
	---------------*/

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Inserts the alert row with is_new set to 1 and the current time in milliseconds as text,
     * then reads the new row id from the last segment of the returned URI.
     */
    @Override
    public long save() {
        long idNotification;

        ContentResolver cr = mContext.getContentResolver();

        ContentValues basicNotificationInfo = new ContentValues();
        basicNotificationInfo.put("_id", get_id());
        basicNotificationInfo.put("version", getVersionCode());
        basicNotificationInfo.put("title", getTitle());
        basicNotificationInfo.put("description", getDescription());
        basicNotificationInfo.put("range", getRange());
        basicNotificationInfo.put("insert_date_db", String.valueOf(System.currentTimeMillis()));
        basicNotificationInfo.put("is_new", 1);

        //Insertamos el registro en la tabla de notificaciones
        Uri notificationUri = cr.insert(AlertContract.Alerts.CONTENT_URI, basicNotificationInfo);
        idNotification = Long.parseLong(notificationUri.getLastPathSegment());
        Debug.Log("Registro insertado en la tabla tbl_notifications con id " + idNotification);

        // Child rows are only written when the provider reported a row id other than -1; they are
        // keyed by get_id(), not by the returned id.
        if (idNotification != -1) {
            saveImages(cr);
            saveVideos(cr);
            saveLocations(cr);
        }

        return idNotification;
    }

    /**
     * Writes one images row per URI; a null or empty list writes nothing.
     */
    private void saveImages(ContentResolver cr) {
        List<String> imagesUri = getURIImages();
        if (imagesUri != null && imagesUri.size() > 0) {
            for (int i = 0; i < imagesUri.size(); i++) {
                String imgUri = imagesUri.get(i);
                ContentValues imageNotificationInfo = new ContentValues();
                imageNotificationInfo.put("id_alert", get_id());
                imageNotificationInfo.put("image_url", imgUri);

                //Insertamos el registro en la tabla de imagenes
                Uri recordUri = cr.insert(AlertContract.Images.CONTENT_URI, imageNotificationInfo);
                Debug.Log("Registro insertado en la tabla tbl_images con id " + recordUri.getLastPathSegment() + ": " + imgUri);
            }
        }
    }

    /**
     * Writes one videos row per URL; a null list writes nothing.
     */
    private void saveVideos(ContentResolver cr) {
        List<String> videos = getVideos();
        if (videos != null) {
            for (String urlVideo : videos) {
                ContentValues videoNotificationInfo = new ContentValues();
                videoNotificationInfo.put("id_alert", get_id());
                videoNotificationInfo.put("url_video", urlVideo);

                //Insertamos el registro en la tabla de videos
                Uri videoUri = cr.insert(AlertContract.Videos.CONTENT_URI, videoNotificationInfo);
                Debug.Log("Registro insertado en la tabla tbl_videos con id " + videoUri.getLastPathSegment());
            }
        }
    }

    /**
     * Writes one locations row per AlertLocation, storing latitude and longitude as the strings it
     * holds.
     */
    private void saveLocations(ContentResolver cr) {
        List<AlertLocation> locations = getLocations();
        if (locations != null) {
            for (AlertLocation location : locations) {
                ContentValues videoNotificationInfo = new ContentValues();
                videoNotificationInfo.put("id_alert", get_id());
                videoNotificationInfo.put("latitude", location.getLatitude());
                videoNotificationInfo.put("longitude", location.getLongitude());

                //Insertamos el registro en la tabla de ubicaciones
                Uri videoUri = cr.insert(AlertContract.Locations.CONTENT_URI, videoNotificationInfo);
                Debug.Log("Registro insertado en la tabla tbl_locations con id " + videoUri.getLastPathSegment());
            }
        }
    }

    /**
     * Removes only the row at the alert's own URI and returns true when the provider reports at
     * least one deleted row.
     */
    @Override
    public boolean delete() {
        if (mContext == null) {
            throw new IllegalStateException("Antes de invocar al metodo debe asociar un " +
                    "contexto a la instancia de Notification a traves del metodo setContext(Context)");
        }
        Uri deleteUri = ContentUris.withAppendedId(AlertContract.Alerts.CONTENT_URI, Long.parseLong(get_id()));

        int rowsAffected = mContext.getContentResolver().
                delete(deleteUri, null, null);

        return rowsAffected > 0;
    }

    /**
     * Clears the is_new flag so the alert counts as read; returns true only when a row was
     * updated.
     */
    public boolean markAsRead() {
        boolean markAsReadOK = false;
        if (mContext == null) {
            throw new IllegalStateException("Antes de invocar al metodo debe asociar un " +
                    "contexto a la instancia de Notification a traves del metodo setContext(Context)");
        }

        Uri updateUri = ContentUris.withAppendedId(AlertContract.Alerts.CONTENT_URI, Long.parseLong(get_id()));
        ContentValues updateValue = new ContentValues();
        updateValue.put("is_new", 0);
        int update = mContext.getContentResolver().update(updateUri, updateValue, null, null);

        if (update > 0) {
            markAsReadOK = true;
        }

        return markAsReadOK;
    }

    /**
     * Rewrites every field of the alert row, taking is_new from isNew() rather than resetting it,
     * and refreshes the stored time.
     */
    @Override
    public boolean update() {
        boolean updateOK = true;

        if (mContext == null) {
            throw new IllegalStateException("Antes de invocar al metodo debe asociar un " +
                    "contexto a la instancia de Notification a traves del metodo setContext(Context)");
        }

        ContentResolver cr = mContext.getContentResolver();
        Uri updateUri = ContentUris.withAppendedId(AlertContract.Alerts.CONTENT_URI, Long.parseLong(get_id()));
        ContentValues updateValue = new ContentValues();
        updateValue.put("version", getVersionCode());
        updateValue.put("title", getTitle());
        updateValue.put("description", getDescription());
        updateValue.put("range", getRange());
        updateValue.put("insert_date_db", String.valueOf(System.currentTimeMillis()));
        updateValue.put("is_new", isNew() ? 1 : 0);
        int update = cr.update(updateUri, updateValue, null, null);

        //borra las imágenes
        cr.delete(AlertContract.Images.CONTENT_URI, "id_alert = ?", new String[]{get_id()});
        //borra los videos
        cr.delete(AlertContract.Videos.CONTENT_URI, "id_alert = ?", new String[]{get_id()});
        //borra las ubicaciones
        cr.delete(AlertContract.Locations.CONTENT_URI, "id_alert = ?", new String[]{get_id()});

        // Children are replaced rather than merged: the three deletes above remove every image,
        // video and location row for this id, and these calls write them again from the current
        // lists, so removed entries disappear. This runs even when the alert row update matched
        // nothing, in which case false is returned.
        saveImages(mContext.getContentResolver());
        saveVideos(mContext.getContentResolver());
        saveLocations(mContext.getContentResolver());

        Debug.Log("Registro actualizado: " + (update > 0));
        if (update <= 0) {
            updateOK = false;
        }

        return updateOK;
    }

    public boolean alreadyExist() {
        boolean notificationExists = true;

        if (mContext == null) {
            throw new IllegalStateException("Antes de invocar al metodo debe asociar un " +
                    "contexto a la instancia de Notification a traves del metodo setContext(Context)");
        }

        // Only the _id column is requested, since the query just checks whether the row exists.
        final String[] columns = {"_id"};
        Uri updateUri = ContentUris.withAppendedId(AlertContract.Alerts.CONTENT_URI, Long.parseLong(get_id()));
        Cursor mCursor = mContext.getContentResolver().query(
                updateUri,
                columns,
                null,
                null,
                null);

        // Zero rows means the alert is not stored yet; one or more means it is.
        if (mCursor.getCount() <= 0) {
            notificationExists = false;
        }
        if (mCursor != null) {
            mCursor.close();
        }

        return notificationExists;
    }

    /**
     * Reading is not supported here; callers get UnsupportedOperationException.
     */
    @Override
    public Object read() {
        throw new UnsupportedOperationException("Metodo no implementado");
    }

    /**
     * Returns the lowercased title, so the title must be non-null.
     */
    @Override
    public String toString() {
        return getTitle().toLowerCase();
    }
}
