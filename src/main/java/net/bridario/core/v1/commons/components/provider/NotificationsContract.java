package net.bridario.core.v1.commons.components.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contrato de datos para el ContentProvider de las notificaciones push y modelado local
 * Arhovo: NotificationsContract.java<br/>
 *
 */
public final class NotificationsContract {

    // Nombre de contrato para ContentProvider
    public static final String AUTHORITY = "net.bridario.provider.tienda5334id2420";

    /**
     * Constructor privado evita que esta clase sea instanciada de forma accidental.
     */
    private NotificationsContract() {}

    /**
     * Clase que define las propiedades inherentes a la tabla notificaciones
     */
    public static final class Notifications implements BaseColumns{

        // Nombre de la tabla notificaciones
        public static final String TABLE_NAME = "tbl_notifications";

        //-- Propiedades ---------------------------------------------------------------------------
        public static final String VERSION_CODE = "version";
        /**
         * Several constant names differ from their stored column names: CATEGORY is "id_category"
         * and DATE_CALENDAR is "dateCalendar". Queries, projections and ContentValues must use
         * these constants, not the Java names.
         */
        public static final String CATEGORY     = "id_category";
        /**
         * CREATED_AT is an INTEGER column and the second key of DEFAULT_SORT_ORDER, descending, so
         * rows with equal IS_NEW show the largest created_at first.
         */
        public static final String CREATED_AT   = "created_at";
        public static final String START_DATE   = "start_date";
        public static final String END_DATE     = "end_date";
        public static final String TITLE        = "title";
        public static final String DESCRIPTION  = "description";
        /**
         * Stored as TEXT, unlike the other date columns, which are INTEGER.
         */
        public static final String DATE_CALENDAR= "dateCalendar";
        public static final String COVER_IMAGE  = "cover_image";
        /**
         * IS_NEW is the first sort key and has no direction, so it sorts ascending: rows with 0
         * come before rows with 1, e.g. (0, 200), (0, 100), (1, 300).
         */
        public static final String IS_NEW       = "is_new";

        // Uri base para contrato
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notifications");

        // Tipo MIME de colección
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.notifications";

        // Tipo MIME del objeto
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.notifications";

        // Orden predeterminado de los registros
        public static final String DEFAULT_SORT_ORDER = String.format("%s, %s DESC", IS_NEW, CREATED_AT);
    }

    /**
     * Clase que define las propiedades inherentes a la tabla imagenes
     */
    public static final class Images implements BaseColumns{

        // Nombre de la tabla imagenes
        public static final String TABLE_NAME = "tbl_images";

        //-- Propiedades ---------------------------------------------------------------------------
        public static final String ID_NOTIFICATION  = "id_notification";
        /**
         * The default order is by URL text, descending, not by insertion order or _id.
         * ID_NOTIFICATION holds the TEXT _ID of the owning notification, and deleting that
         * notification removes these rows through a trigger.
         */
        public static final String IMAGE_URL        = "image_url";

        // Uri base para contrato
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");

        // Tipo MIME de colección
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.images";

        // Tipo MIME del objeto
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.images";

        // Orden predeterminado de los registros
        public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", IMAGE_URL);
    }

    /**
     * Clase que define las propiedades inherentes a la tabla videos
     */
    public static final class Videos implements BaseColumns{

        // Nombre de la tabla videos
        public static final String TABLE_NAME = "tbl_videos";

        //-- Propiedades ---------------------------------------------------------------------------
        public static final String ID_NOTIFICATION  = "id_notification";
        /**
         * The same rules as images apply: rows are sorted by URL text and removed together with
         * their notification.
         */
        public static final String URL_VIDEO        = "url_video";

        // Uri base para contrato
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/videos");

        // Tipo MIME de colección
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.videos";

        // Tipo MIME del objeto
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.videos";

        // Orden predeterminado de los registros
        public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", URL_VIDEO);
    }

    /**
     * Clase que define las propiedades inherentes a la tabla ubicaciones
     */
    public static final class Locations implements BaseColumns{

        // Nombre de la tabla ubicaciones
        public static final String TABLE_NAME = "tbl_locations";

        //-- Propiedades ---------------------------------------------------------------------------
        public static final String ID_NOTIFICATION  = "id_notification";
        /**
         * The default order is by country name, descending; rows within one country have no
         * defined order.
         */
        public static final String COUNTRY          = "country";
        public static final String CITY             = "city";
        public static final String ADDRESS          = "address";
        public static final String ALIAS            = "alias";
        /**
         * Latitude and longitude are TEXT columns, so they come back as strings and must be parsed
         * before use as numbers.
         */
        public static final String LATITUDE         = "latitude";
        public static final String LONGITUDE        = "longitude";

        // Uri base para contrato
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/locations");

        // Tipo MIME de colección
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.locations";

        // Tipo MIME del objeto
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.locations";

        // Orden predeterminado de los registros
        public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", COUNTRY);
    }

}
