package net.bridario.core.v1.commons.components.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;

/**
 * Provider para notificaciones push y/o modelado local
 * Arhovo: NotificationsProvider.java<br/>
 *
 */
public class NotificationsProvider extends ContentProvider
{
    // Clase ayudadora para crear la base de datos si no está disponible
    private NotificationsDBHelper mDBHeper;

    // Nombre de la base de datos de notificaciones
    private static final String DATABASE_NAME = "bridario_notifications.db";

    // Versión de la base de datos de notificaciones
    private static final int DATABASE_VERSION = 5;

    // Contenedor de las rutas Uri para realizar la coincidencia
    private static final UriMatcher sUriMatcher;

    // Identificadores de las rutas de acceso
    private static final int NOTIFICATIONS = 1;
    /**
     * Each item code is its collection code plus one. These codes are the switch labels in every
     * method, so they must stay distinct and match the addURI calls below.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final int IMAGES = 3;
    private static final int IMAGE_ID = 4;
    private static final int VIDEOS = 5;
    private static final int VIDEO_ID = 6;
    private static final int LOCATIONS = 7;
    private static final int LOCATION_ID = 8;

    // Mapas de proyección
    private static HashMap<String, String> sNotificationsProjectionMap;
    /**
     * Identity maps handed to SQLiteQueryBuilder. A null projection selects exactly these columns,
     * and a column missing here is rejected. A new column must be added to the contract, to this
     * map, to checkColumns and to onCreate together.
     */
    private static HashMap<String, String> sImagesProjectionMap;
    private static HashMap<String, String> sVideosProjectionMap;
    private static HashMap<String, String> sLocationsProjectionMap;

    /**
     * Runs once, when the class loads. Every URI not registered here gets NO_MATCH, and each
     * method throws IllegalArgumentException for it.
     */
    static
    {
        // Contenedor de las rutas Uri para realizar la coincidencia
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "notifications", NOTIFICATIONS);
        // Notification _ID is a TEXT column, yet "#" only matches a numeric segment. Only numeric
        // ids are reachable through an item URI; any other segment gets NO_MATCH.
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "notifications/#", NOTIFICATION_ID);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "images", IMAGES);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "images/#", IMAGE_ID);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "videos", VIDEOS);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "videos/#", VIDEO_ID);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "locations", LOCATIONS);
        sUriMatcher.addURI(NotificationsContract.AUTHORITY, "locations/#", LOCATION_ID);

        // Inicializando mapa de proyección de las notificaciones
        sNotificationsProjectionMap = new HashMap<String, String>();
        sNotificationsProjectionMap.put(NotificationsContract.Notifications._ID,          NotificationsContract.Notifications._ID);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.VERSION_CODE, NotificationsContract.Notifications.VERSION_CODE);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.CATEGORY,     NotificationsContract.Notifications.CATEGORY);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.CREATED_AT,   NotificationsContract.Notifications.CREATED_AT);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.START_DATE,   NotificationsContract.Notifications.START_DATE);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.END_DATE,     NotificationsContract.Notifications.END_DATE);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.TITLE,        NotificationsContract.Notifications.TITLE);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.DESCRIPTION,  NotificationsContract.Notifications.DESCRIPTION);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.COVER_IMAGE,  NotificationsContract.Notifications.COVER_IMAGE);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.IS_NEW,       NotificationsContract.Notifications.IS_NEW);
        sNotificationsProjectionMap.put(NotificationsContract.Notifications.DATE_CALENDAR,NotificationsContract.Notifications.DATE_CALENDAR);

        // Inicializando mapa de proyección de las imágenes
        sImagesProjectionMap = new HashMap<String, String>();
        sImagesProjectionMap.put(NotificationsContract.Images._ID,              NotificationsContract.Images._ID);
        sImagesProjectionMap.put(NotificationsContract.Images.ID_NOTIFICATION,  NotificationsContract.Images.ID_NOTIFICATION);
        sImagesProjectionMap.put(NotificationsContract.Images.IMAGE_URL,        NotificationsContract.Images.IMAGE_URL);

        // Inicializando mapa de proyección de los vídeos
        sVideosProjectionMap = new HashMap<String, String>();
        sVideosProjectionMap.put(NotificationsContract.Videos._ID,               NotificationsContract.Videos._ID);
        sVideosProjectionMap.put(NotificationsContract.Videos.ID_NOTIFICATION,   NotificationsContract.Videos.ID_NOTIFICATION);
        sVideosProjectionMap.put(NotificationsContract.Videos.URL_VIDEO,         NotificationsContract.Videos.URL_VIDEO);

        // Inicializando mapa de proyección de las ubicación
        sLocationsProjectionMap = new HashMap<String, String>();
        sLocationsProjectionMap.put(NotificationsContract.Locations._ID,               NotificationsContract.Locations._ID);
        sLocationsProjectionMap.put(NotificationsContract.Locations.ID_NOTIFICATION,   NotificationsContract.Locations.ID_NOTIFICATION);
        sLocationsProjectionMap.put(NotificationsContract.Locations.COUNTRY,           NotificationsContract.Locations.COUNTRY);
        sLocationsProjectionMap.put(NotificationsContract.Locations.CITY,              NotificationsContract.Locations.CITY);
        sLocationsProjectionMap.put(NotificationsContract.Locations.ADDRESS,           NotificationsContract.Locations.ADDRESS);
        sLocationsProjectionMap.put(NotificationsContract.Locations.ALIAS,             NotificationsContract.Locations.ALIAS);
        sLocationsProjectionMap.put(NotificationsContract.Locations.LATITUDE,          NotificationsContract.Locations.LATITUDE);
        sLocationsProjectionMap.put(NotificationsContract.Locations.LONGITUDE,         NotificationsContract.Locations.LONGITUDE);
    }

    /**
     * Only builds the helper. The database is opened, and its schema created or upgraded, on the
     * first getWritableDatabase or getReadableDatabase call. Returning true marks the provider as
     * loaded.
     */
    @Override
    public boolean onCreate() {

        // Creando al organizador
        mDBHeper = new NotificationsDBHelper(getContext());

        return true;
    }

    /**
     * Item URIs get the single-item MIME type and collection URIs the directory type. Any other
     * URI throws instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        String type;

        // Determinando el MIME de acuerdo a el patrón de la ruta
        switch (sUriMatcher.match(uri)){
            case NOTIFICATIONS:
                type = NotificationsContract.Notifications.CONTENT_TYPE;
                break;
            case NOTIFICATION_ID:
                type = NotificationsContract.Notifications.CONTENT_ITEM_TYPE;
                break;
            case IMAGES:
                type = NotificationsContract.Images.CONTENT_TYPE;
                break;
            case IMAGE_ID:
                type = NotificationsContract.Images.CONTENT_ITEM_TYPE;
                break;
            case VIDEOS:
                type = NotificationsContract.Videos.CONTENT_TYPE;
                break;
            case VIDEO_ID:
                type = NotificationsContract.Videos.CONTENT_ITEM_TYPE;
                break;
            case LOCATIONS:
                type = NotificationsContract.Locations.CONTENT_TYPE;
                break;
            case LOCATION_ID:
                type = NotificationsContract.Locations.CONTENT_ITEM_TYPE;
                break;
            default: throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        return type;
    }

    /**
     * Collection URIs apply the caller's where clause as given, so a null where removes every row
     * of the table. Item URIs restrict the delete to that _ID and AND it with any where clause.
     * Deleting notifications also deletes their images, videos and locations through the BEFORE
     * DELETE triggers.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Conexión
        SQLiteDatabase dataBase = mDBHeper.getWritableDatabase();

        // Starts as true, so the collection cases need no change. Only the item branches clear it,
        // and they always set ColumIdName at the same time, so the single-row path never sees an
        // empty column name.
        boolean deleteMultipleRecords = true;
        String ColumIdName = "";
        int uriMatched = sUriMatcher.match(uri);
        String tagetTable;
        int count;

        // seleccionando tabla de acuerdo a la ruta de la URI
        switch (uriMatched){
            case NOTIFICATIONS:
            case NOTIFICATION_ID:
                tagetTable  = NotificationsContract.Notifications.TABLE_NAME;

                /**
                 * Bandera para determinar si el registro es unico
                 */
                if(uriMatched == NOTIFICATION_ID){
                    deleteMultipleRecords = false;
                    ColumIdName = NotificationsContract.Notifications._ID;
                }
                break;
            case IMAGES:
            case IMAGE_ID:
                tagetTable = NotificationsContract.Images.TABLE_NAME;

                /**
                 * Bandera para determinar si el registro es unico
                 */
                if(uriMatched == IMAGE_ID){
                    deleteMultipleRecords = false;
                    ColumIdName = NotificationsContract.Images._ID;
                }
                break;
            case VIDEOS:
            case VIDEO_ID:
                tagetTable = NotificationsContract.Videos.TABLE_NAME;

                /**
                 * Bandera para determinar si el registro es unico
                 */
                if(uriMatched == VIDEO_ID){
                    deleteMultipleRecords = false;
                    ColumIdName = NotificationsContract.Videos._ID;
                }
                break;
            case LOCATIONS:
            case LOCATION_ID:
                tagetTable = NotificationsContract.Locations.TABLE_NAME;

                /**
                 * Bandera para determinar si el registro es unico
                 */
                if(uriMatched == LOCATION_ID){
                    deleteMultipleRecords = false;
                    ColumIdName = NotificationsContract.Locations._ID;
                }
                break;
            default: throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        /**
         * Con la bandera, se identifica si se borrarán muchos registros o sólo uno.
         */
        if (deleteMultipleRecords){
            //-- Eliminando el/los registro(s) en la base de datos -------------------
            count = dataBase.delete(tagetTable, where, whereArgs);
        }else{
            //-- Obteniendo el ID del registro a borrar
            String itemID = uri.getPathSegments().get(1);

            //-- Eliminando el registro en la base de datos --------------------------
            count = dataBase.delete(tagetTable,
                    ColumIdName + "=" + itemID
                            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                    whereArgs);
        }

        // Notificar los cambios
        getContext().getContentResolver().notifyChange(uri, null);

        // Counts only rows removed from the target table; child rows removed by triggers are not
        // included. The change notification goes out for the request URI even when this is 0.
        return count;
    }

    /**
     * Only collection URIs are accepted; an item URI throws IllegalArgumentException. Notification
     * rows must carry their own _ID in values, because that column is TEXT NOT NULL with no
     * default, and the insert fails without it.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Conexión
        SQLiteDatabase db = mDBHeper.getWritableDatabase();
        String targetTable;

        // seleccionando tabla de acuerdo a la ruta de la URI
        switch (sUriMatcher.match(uri)){
            case NOTIFICATIONS:
                targetTable  = NotificationsContract.Notifications.TABLE_NAME;
                break;
            case IMAGES:
                targetTable = NotificationsContract.Images.TABLE_NAME;
                break;
            case VIDEOS:
                targetTable = NotificationsContract.Videos.TABLE_NAME;
                break;
            case LOCATIONS:
                targetTable = NotificationsContract.Locations.TABLE_NAME;
                break;
            default: throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        //-- Insertando el registro en la base de datos ----------------------------------------
        long rowId = db.insert(targetTable, null, values);

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive row id ends in
        // SQLException rather than a null return.
        if(rowId > 0){
            // Construyendo la Uri del nuevo registro con su id
            Uri noteUri = NotificationsContract.Notifications.TABLE_NAME.equals(targetTable)
                    ? Uri.withAppendedPath(uri, values.getAsString(NotificationsContract.Notifications._ID))
                    : ContentUris.withAppendedId(uri, rowId);

            // Notificando operación de inserción
            getContext().getContentResolver().notifyChange(noteUri, null);
            return noteUri;
        }

        throw new SQLException("Error al insertar fila en " + uri);
    }

    /**
     * Checks the projection first, then the projection map filters it again. For item URIs the id
     * goes into the builder's WHERE clause and is ANDed with selection. sortOrder replaces the
     * table default only when it is non-empty.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Comprobando las columnas a devolver
        checkColumns(uri, projection);

        //-- Creando la consulta -----------------------------------------------------------------
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        // Orden predeterminado de los datos
        String orderBy;

        // Determinando la tabla a acceder
        int uriMatched = sUriMatcher.match(uri);
        // orderBy is assigned only in these branches. The default case throws, so orderBy is
        // always set when it is read below.
        switch (uriMatched){
            case NOTIFICATIONS:
            case NOTIFICATION_ID:
                // Seleccionando la tabla de las notificaciones
                query.setTables(NotificationsContract.Notifications.TABLE_NAME);

                // Orden predeterminado
                orderBy = NotificationsContract.Notifications.DEFAULT_SORT_ORDER;

                // Mapeando la proyección en la tabla
                query.setProjectionMap(sNotificationsProjectionMap);

                // Si la consulta es en una única fila el ID URI se añade (WHERE)
                if (uriMatched == NOTIFICATION_ID) {
                    query.appendWhere(NotificationsContract.Notifications._ID + "=" +
                            uri.getPathSegments().get(1));
                }
                break;
            case IMAGES:
            case IMAGE_ID:
                // Seleccionando la tabla de las imágenes
                query.setTables(NotificationsContract.Images.TABLE_NAME);

                // Orden predeterminado
                orderBy = NotificationsContract.Images.DEFAULT_SORT_ORDER;

                // Mapeando la proyección en la tabla
                query.setProjectionMap(sImagesProjectionMap);

                // Si la consulta es en una única fila el ID URI se añade (WHERE)
                if (uriMatched == IMAGE_ID) {
                    query.appendWhere(NotificationsContract.Images._ID + "=" +
                            uri.getPathSegments().get(1));
                }
                break;
            case VIDEOS:
            case VIDEO_ID:
                // Seleccionando la tabla de los videos
                query.setTables(NotificationsContract.Videos.TABLE_NAME);

                // Orden predeterminado
                orderBy = NotificationsContract.Videos.DEFAULT_SORT_ORDER;

                // Mapeando la proyección en la tabla
                query.setProjectionMap(sVideosProjectionMap);

                // Si la consulta es en una única fila el ID URI se añade (WHERE)
                if (uriMatched == VIDEO_ID) {
                    query.appendWhere(NotificationsContract.Videos._ID + "=" +
                            uri.getPathSegments().get(1));
                }
                break;
            case LOCATIONS:
            case LOCATION_ID:
                // Seleccionando la tabla de las ubicaciones
                query.setTables(NotificationsContract.Locations.TABLE_NAME);

                // Orden predeterminado
                orderBy = NotificationsContract.Locations.DEFAULT_SORT_ORDER;

                // Mapeando la proyección en la tabla
                query.setProjectionMap(sLocationsProjectionMap);

                // Si la consulta es en una única fila el ID URI se añade (WHERE)
                if (uriMatched == LOCATION_ID) {
                    query.appendWhere(NotificationsContract.Locations._ID + "=" +
                            uri.getPathSegments().get(1));
                }
                break;
            default: throw new IllegalArgumentException("URI desconocida " + uri);
        }

        //-- Ordenando los datos
        String orderBy2 = TextUtils.isEmpty(sortOrder) ? orderBy : sortOrder;

        // Conexión en modo lectura
        SQLiteDatabase dataBase = mDBHeper.getReadableDatabase();
        Cursor cursor = query.query(dataBase, projection, selection, selectionArgs, null /* groupBy */,
                null /* having */, orderBy2);

        //-- Configurando la Uri a observar por un possible cambio
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        // The caller owns the cursor and must close it. The cursor refreshes on changes to the
        // request URI and, for a collection URI, to its item URIs.
        return cursor;
    }

    /**
     * Only notification URIs are handled. Image, video and location URIs pass the matcher but
     * still reach default and throw. The change notification is sent even when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mDBHeper.getWritableDatabase();
        int count;

        // Determinando la tabla a acceder de acuerdo a la Uri
        switch (sUriMatcher.match(uri)){

            //-- La Uri determina todas las notificaciones
            case NOTIFICATIONS:
                // A null where updates every notification.
                count = db.update(NotificationsContract.Notifications.TABLE_NAME, values,
                        where, whereArgs);
                break;

            //-- La Uri determina una notificación específica (segmentos en la ruta Uri)
            case NOTIFICATION_ID:
                // Obteniendo el id de la notificación
                String notificationId = uri.getPathSegments().get(1);

                // Actualiza la notificación de acuerdo al ID
                count = db.update(NotificationsContract.Notifications.TABLE_NAME, values,
                        NotificationsContract.Notifications._ID + "=" + notificationId
                                + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                        whereArgs);

                break;
            default: throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        // Notificar los cambios
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }


    //--Métodos de utilidad---------------------------------------------------------------------------------------------
    private void checkColumns(Uri uri, String[] projection){
        // Mirrors the projection maps, and the two lists must agree or queries fail here or in
        // SQLiteQueryBuilder. Unknown URIs throw here, before query reaches its own switch.
        String[] fieldsAvailable;
        switch (sUriMatcher.match(uri)) {
            case NOTIFICATIONS:
            case NOTIFICATION_ID:
                fieldsAvailable = new String[] {
                        NotificationsContract.Notifications._ID,
                        NotificationsContract.Notifications.VERSION_CODE,
                        NotificationsContract.Notifications.CATEGORY,
                        NotificationsContract.Notifications.CREATED_AT,
                        NotificationsContract.Notifications.START_DATE,
                        NotificationsContract.Notifications.END_DATE,
                        NotificationsContract.Notifications.TITLE,
                        NotificationsContract.Notifications.DESCRIPTION,
                        NotificationsContract.Notifications.COVER_IMAGE,
                        NotificationsContract.Notifications.IS_NEW,
                        NotificationsContract.Notifications.DATE_CALENDAR,
                };
                break;
            case IMAGES:
            case IMAGE_ID:
                fieldsAvailable = new String[] {
                        NotificationsContract.Images._ID,
                        NotificationsContract.Images.ID_NOTIFICATION,
                        NotificationsContract.Images.IMAGE_URL,
                };
                break;
            case VIDEOS:
            case VIDEO_ID:
                fieldsAvailable = new String[] {
                        NotificationsContract.Videos._ID,
                        NotificationsContract.Videos.ID_NOTIFICATION,
                        NotificationsContract.Videos.URL_VIDEO,
                };
                break;
            case LOCATIONS:
            case LOCATION_ID:
                fieldsAvailable = new String[] {
                        NotificationsContract.Locations._ID,
                        NotificationsContract.Locations.ID_NOTIFICATION,
                        NotificationsContract.Locations.COUNTRY,
                        NotificationsContract.Locations.CITY,
                        NotificationsContract.Locations.ADDRESS,
                        NotificationsContract.Locations.ALIAS,
                        NotificationsContract.Locations.LATITUDE,
                        NotificationsContract.Locations.LONGITUDE,
                };
                break;
            default: throw new IllegalArgumentException("URI desconocida: " + uri);
        }

        // A null projection means all columns and skips the check. Both sides are sets, so
        // duplicates and order do not matter: {"title", "title"} passes, while {"title", "foo"}
        // throws.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(fieldsAvailable));
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Columnas desconocidas en la proyeccion de " + uri);
            }
        }
    }

    /**
     * Clase para gestionar la base de datos de este contrato
     */
    private class NotificationsDBHelper extends SQLiteOpenHelper {

        /**
         * Raising DATABASE_VERSION makes the next open run onUpgrade, which drops and recreates
         * every table.
         */
        public NotificationsDBHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database has no schema yet. The tables are created before the
         * triggers, because each trigger is attached ON the notifications table. Notifications use
         * a caller-supplied TEXT key, while the child tables get an autoincrement INTEGER key and
         * point back through a TEXT ID_NOTIFICATION.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {

            Debug.Log("Creando base de datos...");

            // Sentencia SQL para las notificaciones
            StringBuilder sqlSentenceBuffer = new StringBuilder();

            //-- Creando tabla de las notificaciones --------------------------------------------------------------------------
            sqlSentenceBuffer.append("CREATE TABLE ")
                    .append(NotificationsContract.Notifications.TABLE_NAME).append(" (")
                    .append(NotificationsContract.Notifications._ID).append(" TEXT NOT NULL PRIMARY KEY,")
                    .append(NotificationsContract.Notifications.VERSION_CODE).append(" INTEGER,")
                    .append(NotificationsContract.Notifications.CATEGORY).append(" INTEGER,")
                    .append(NotificationsContract.Notifications.CREATED_AT).append(" INTEGER,")
                    .append(NotificationsContract.Notifications.START_DATE).append(" INTEGER,")
                    .append(NotificationsContract.Notifications.END_DATE).append(" INTEGER,")
                    .append(NotificationsContract.Notifications.TITLE).append(" TEXT,")
                    .append(NotificationsContract.Notifications.DESCRIPTION).append(" TEXT,")
                    .append(NotificationsContract.Notifications.DATE_CALENDAR).append(" TEXT,")
                    .append(NotificationsContract.Notifications.COVER_IMAGE).append(" TEXT,")
                    .append(NotificationsContract.Notifications.IS_NEW).append(" INTEGER);");
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            //-- Creando tabla de las imagenes ---------------------------------------------------------------------------------
            sqlSentenceBuffer.append("CREATE TABLE ")
                    .append(NotificationsContract.Images.TABLE_NAME).append(" (")
                    .append(NotificationsContract.Images._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(NotificationsContract.Images.ID_NOTIFICATION).append(" TEXT,")
                    .append(NotificationsContract.Images.IMAGE_URL).append(" TEXT);");
            // ID_NOTIFICATION is TEXT, like the notification _ID, so the trigger's equality test
            // compares values of the same type.
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            //-- Creando tabla de los videos ------------------------------------------------------------------------------------
            sqlSentenceBuffer.append("CREATE TABLE ")
                    .append(NotificationsContract.Videos.TABLE_NAME).append(" (")
                    .append(NotificationsContract.Videos._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(NotificationsContract.Videos.ID_NOTIFICATION).append(" TEXT,")
                    .append(NotificationsContract.Videos.URL_VIDEO).append(" TEXT);");
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            //-- Creando tabla de las ubicaciones ------------------------------------------------------------------------------------
            sqlSentenceBuffer.append("CREATE TABLE ")
                    .append(NotificationsContract.Locations.TABLE_NAME).append(" (")
                    .append(NotificationsContract.Locations._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(NotificationsContract.Locations.ID_NOTIFICATION).append(" TEXT,")
                    .append(NotificationsContract.Locations.COUNTRY).append(" TEXT,")
                    .append(NotificationsContract.Locations.CITY).append(" TEXT,")
                    .append(NotificationsContract.Locations.ADDRESS).append(" TEXT,")
                    .append(NotificationsContract.Locations.ALIAS).append(" TEXT,")
                    .append(NotificationsContract.Locations.LATITUDE).append(" TEXT,")
                    .append(NotificationsContract.Locations.LONGITUDE).append(" TEXT);");
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            //-- Creando triggers ---------------------------------------------------------------------------------------------

            // Eliminar recursos de imagenes cuando se elimine la notificación a la que corresponden
            sqlSentenceBuffer.append("CREATE TRIGGER delete_records_from_")
                    .append(NotificationsContract.Images.TABLE_NAME)
                    .append(" BEFORE DELETE ON ").append(NotificationsContract.Notifications.TABLE_NAME)
                    .append(" FOR EACH ROW BEGIN DELETE FROM ")
                    .append(NotificationsContract.Images.TABLE_NAME).append(" WHERE ")
                    .append(NotificationsContract.Images.TABLE_NAME).append('.')
                    .append(NotificationsContract.Images.ID_NOTIFICATION).append(" = OLD.")
                    .append(NotificationsContract.Notifications._ID).append("; END;");
            // A per-row BEFORE DELETE trigger: each removed notification, deleted by id or in
            // bulk, first takes the child rows that carry its id. There is no foreign key, so this
            // trigger is the only link, and child rows can still be inserted or deleted on their
            // own.
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            // Eliminar recursos de videos cuando se elimine la notificación a la que corresponden
            sqlSentenceBuffer.append("CREATE TRIGGER delete_records_from_")
                    .append(NotificationsContract.Videos.TABLE_NAME)
                    .append(" BEFORE DELETE ON ").append(NotificationsContract.Notifications.TABLE_NAME)
                    .append(" FOR EACH ROW BEGIN DELETE FROM ")
                    .append(NotificationsContract.Videos.TABLE_NAME).append(" WHERE ")
                    .append(NotificationsContract.Videos.TABLE_NAME).append('.')
                    .append(NotificationsContract.Videos.ID_NOTIFICATION).append(" = OLD.")
                    .append(NotificationsContract.Notifications._ID).append("; END;");
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            // Eliminar recursos de las ubicaciones cuando se elimine la notificación a la que corresponden
            sqlSentenceBuffer.append("CREATE TRIGGER delete_records_from_")
                    .append(NotificationsContract.Locations.TABLE_NAME)
                    .append(" BEFORE DELETE ON ").append(NotificationsContract.Notifications.TABLE_NAME)
                    .append(" FOR EACH ROW BEGIN DELETE FROM ")
                    .append(NotificationsContract.Locations.TABLE_NAME).append(" WHERE ")
                    .append(NotificationsContract.Locations.TABLE_NAME).append('.')
                    .append(NotificationsContract.Locations.ID_NOTIFICATION).append(" = OLD.")
                    .append(NotificationsContract.Notifications._ID).append("; END;");
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);


            Debug.Log("Base de datos creada correctamente.");
        }

        /**
         * Both version numbers are ignored. Any upgrade wipes every table and rebuilds the schema
         * through onCreate, so stored notifications are lost. refreshVersionCode must run first,
         * while the notifications table still holds data.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // Retrocediendo el número de la versión de código
            refreshVersionCode(db);

            // Mensaje de actualizar base de datos
            Debug.Log("Ejecutar actualizacion de la base de datos...");

            // Sentencia SQL para las notificaciones
            StringBuilder sqlSentenceBuffer = new StringBuilder();

            // Eliminando tabla de las notificaciones SI EXISTE
            sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(NotificationsContract.Notifications.TABLE_NAME);
            // Dropping the notifications table also drops the three triggers attached to it.
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);

            // Eliminando tabla de las imagenes SI EXISTE y su trigger (en secuencia) si existe
            sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(NotificationsContract.Images.TABLE_NAME)
                    .append(';').append("DROP TRIGGER IF EXIST ")
                    .append(NotificationsContract.Images.TABLE_NAME)
                    .append(".delete_records_from_")
                    .append(NotificationsContract.Images.TABLE_NAME).append(';');
            // IF EXISTS keeps the table drop from failing when the table was never created.
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);

            // Eliminando tabla de los videos SI EXISTE y su trigger (en secuencia) si existe
            sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(NotificationsContract.Videos.TABLE_NAME)
                    .append(';').append("DROP TRIGGER IF EXIST ")
                    .append(NotificationsContract.Videos.TABLE_NAME)
                    .append(".delete_records_from_")
                    .append(NotificationsContract.Videos.TABLE_NAME).append(';');
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());

            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);

            // Eliminando tabla de las ubicaciones SI EXISTE y su trigger (en secuencia) si existe
            sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(NotificationsContract.Locations.TABLE_NAME)
                    .append(';').append("DROP TRIGGER IF EXIST ")
                    .append(NotificationsContract.Locations.TABLE_NAME)
                    .append(".delete_records_from_")
                    .append(NotificationsContract.Locations.TABLE_NAME).append(';');
            db.execSQL(sqlSentenceBuffer.toString());
            Debug.Log(sqlSentenceBuffer.toString());
            // Limpiando buffer
            sqlSentenceBuffer.setLength(0);

            // Creando nueva base de datos
            onCreate(db);
        }

        /**
         * Ajusta el número de la versión de código a uno menos que la versión más baja
         * de las notificaciones guardadas, antes de eliminar las tablas.
         * @param db Referencia a la base de datos
         */
        private void refreshVersionCode(SQLiteDatabase db) {
            // Reads MIN(version) from the notifications before they are dropped and saves it minus
            // one under "last_version_code". For example, versions 7, 9 and 12 store "6".
            Debug.Log("Reestableciendo version_code...");

            // This value is kept only when the cursor is null.
            int version_code = 0;

            // Consultando número de versión más bajo de las notificaciones en la base de datos
            Cursor cursor = db.query(NotificationsContract.Notifications.TABLE_NAME,
                    new String[]{"min("+NotificationsContract.Notifications.VERSION_CODE+")"},
                    null, null, null, null, null, null);

            // An aggregate without GROUP BY always yields one row. On an empty table MIN is NULL,
            // getInt reads it as 0, and "-1" is stored.
            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                version_code = cursor.getInt(0) - 1;
                cursor.close();
            }

            Debug.Log("version_code actualizado a "+version_code);

            // Obteniendo referencia al editor de las preferencias compartidas por defecto
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor preferencesEditor = defaultSharedPreferences.edit();
            // Stored as a String, so readers must use getString and parse the value.
            preferencesEditor.putString("last_version_code", String.valueOf(version_code)); // Guardando número de versión de código de la última notificación en las preferencias
            SharedPreferencesCompat.apply(preferencesEditor); // Aplicando los cambios
        }
    }
}
