package net.bridario.core.v1.commons.components.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Define el acceso a las notificaciones de la aplicación
 */
public final class AlertContract {

	/**
	 * @hide
	 */
	private AlertContract(){}

	/**
	 * URIs built from this authority reach AlertProvider only while the provider is registered
	 * under the same string.
	 */
	public static final String AUTHORITY = "net.bridario.provider.tienda5334id2420.alerts";

	/**
	 * _ID comes from BaseColumns as "_id". Here it is a TEXT NOT NULL key that the caller must
	 * supply. DEFAULT_SORT_ORDER expands to "is_new, title DESC", so is_new is ascending and
	 * titles within each group are descending.
	 */
	public static final class Alerts implements BaseColumns{

		/**
		 * @hide
		 */
		public static final String TABLE_NAME = "tbl_alerts";

	    /**
	     * @hide
	     */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alerts");

	    /**
	     * @hide
	     */
	    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.alerts";

	    /**
	     * @hide
	     */
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.alerts";

	    /**
	     * @hide
	     */
	    public static final String DEFAULT_SORT_ORDER = String.format("%s, %s DESC", Alerts.IS_NEW, Alerts.TITLE);

		/**
		 * Nombre del campo version
		 *
		 */
	    public static final String VERSION_CODE = "version";

		/**
		 * Nombre del campo title
		 *
		 */
	    public static final String TITLE = "title";

		/**
		 * Nombre del campo description
		 *
		 */
		public static final String DESCRIPTION = "description";

		/**
		 * Nombre del campo IS_NEW
		 *
		 */
		public static final String IS_NEW = "is_new";

		/**
		 * Nombre del campo RANGE
		 *
		 */
		public static final String RANGE = "range";

		/**
		 * Nombre del campo insert_date_db
		 *
		 */
		public static final String INSERT_DATE_DB = "insert_date_db";
	}

	/**
	 * Each row points to its alert through ID_ALERT, which holds the alert's text _ID. Deleting
	 * the alert removes these rows through a trigger.
	 */
	public static final class Images implements BaseColumns {

		/**
		 * @hide
		 */
		public static final String TABLE_NAME = "tbl_alert_images";

		/**
	     * @hide
	     */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alertsimages");

		/**
		 * @hide
		 */
	    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.alertsimages";

		/**
		 * @hide
		 */
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.alertsimages";

		/**
		 * @hide
		 */
	    public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", Images.IMAGE_URL);

		/**
		 * Nombre del campo id de alert
		 *
		 */
		public static final String ID_ALERT = "id_alert";

		/**
		 * Nombre del campo image_url
		 *
		 */
		public static final String IMAGE_URL = "image_url";
	}

	/**
	 * Rows are tied to an alert through ID_ALERT and are removed with it. Latitude and longitude
	 * are stored in TEXT columns.
	 */
	public static final class Locations implements BaseColumns {

		/**
	     * @hide
	     */
		public static final String TABLE_NAME = "tbl_alert_locations";

		/**
		 * URI y directorio de acceso
		 *
		 */
	    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alertslocations");

		/**
	     * @hide
	     */
	    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.alertslocations";

		/**
	     * @hide
	     */
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.alertslocations";

		/**
	     * @hide
	     */
	    public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", Locations.ID_ALERT);

	    /**
	     * Nombre del campo id de alert
	     *
	     */
	    public static final String ID_ALERT = "id_alert";

	    /**
	     * Nombre del campo latitude
	     *
	     */
	    public static final String LATITUDE = "latitude";

	    /**
	     * Nombre del campo longitude
	     *
	     */
	    public static final String LONGITUDE = "longitude";

	}

	/**
	 * Each video row points to its alert through ID_ALERT and is removed when that alert is
	 * deleted.
	 */
	public static final class Videos implements BaseColumns {

		/**
	     * @hide
	     */
		public static final String TABLE_NAME = "tbl_alert_videos";

		/**
	     * @hide
	     */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alertsvideos");

		/**
	     * @hide
	     */
	    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.alertsvideos";

		/**
	     * @hide
	     */
	    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.alertsvideos";

		/**
	     * @hide
	     */
	    public static final String DEFAULT_SORT_ORDER = String.format("%s DESC", Videos.URL_VIDEO);

		/**
		 * Nombre del campo id de alert
		 *
		 */
		public static final String ID_ALERT = "id_alert";

		/**
		 * Nombre del campo url_video
		 *
		 */
		public static final String URL_VIDEO = "url_video";
    }
}
