/*
 * Serves alerts and the images, videos and locations attached to them from one SQLite database
 * through the content provider API. Each public method runs the incoming URI through sUriMatcher.
 * The match code picks the table, and for an item URI the numeric last path segment becomes an _id
 * filter. Every successful write calls notifyChange on the URI, and query registers that same URI
 * on the returned cursor, which ties readers to writers. AlertsDBHelper builds the four tables
 * plus delete triggers that remove an alert's child rows. On a version change it saves a version
 * marker to default preferences before dropping and rebuilding everything.
 */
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
 * Proveedor de contenidos para las alertas, proporciona un medio de acceso centralizado a los datos que mantiene el proveedor.
 */
public class AlertProvider extends ContentProvider {

	/**
	 * SQLite file name under the app's database directory; any code that opens this database must
	 * use the same name.
	 */
	private static final String DATABASE_NAME = "bridario_alerts.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * all alert data and recreates the schema.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Turns a URI into one of the codes below; URIs that match no registered pattern give
	 * UriMatcher.NO_MATCH, which every switch here sends to its default branch.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Identity maps from requested column name to SQL column, one per table; query hands one of
	 * them to SQLiteQueryBuilder, which resolves the projection through it.
	 */
	private static HashMap<String, String> sAlertsProjectionMap;
	private static HashMap<String, String> sImagesProjectionMap;
	private static HashMap<String, String> sVideosProjectionMap;
	private static HashMap<String, String> sLocationsProjectionMap;

	/**
	 * Odd codes stand for whole-table URIs and even codes for single-row URIs, which carry the row
	 * _id as path segment 1.
	 */
	private static final int ALERTS = 1;
	private static final int ALERTS_ID = 2;
	private static final int IMAGES = 3;
	private static final int IMAGE_ID = 4;
	private static final int VIDEOS = 5;
	private static final int VIDEO_ID = 6;
	private static final int LOCATIONS = 7;
	private static final int LOCATION_ID = 8;

	static {

		// Built once when the class loads, so matching stays fixed for every provider call.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		sUriMatcher.addURI(AlertContract.AUTHORITY, "alerts", ALERTS);
		// The '#' wildcard matches digits only, so an alert whose text _id is not numeric cannot
		// be reached through an item URI.
		sUriMatcher.addURI(AlertContract.AUTHORITY, "alerts/#", ALERTS_ID);

		sUriMatcher.addURI(AlertContract.AUTHORITY, "alertsimages", IMAGES);
		sUriMatcher.addURI(AlertContract.AUTHORITY, "alertsimages/#", IMAGE_ID);

		sUriMatcher.addURI(AlertContract.AUTHORITY, "alertsvideos", VIDEOS);
		sUriMatcher.addURI(AlertContract.AUTHORITY, "alertsvideos/#", VIDEO_ID);

		sUriMatcher.addURI(AlertContract.AUTHORITY, "alertslocations", LOCATIONS);
		sUriMatcher.addURI(AlertContract.AUTHORITY, "alertslocations/#", LOCATION_ID);

		// Every column declared for a table must appear in its map, or SQLiteQueryBuilder cannot
		// resolve a request for that column.
		sAlertsProjectionMap = new HashMap<>();

		sAlertsProjectionMap.put(AlertContract.Alerts._ID, AlertContract.Alerts._ID);
		sAlertsProjectionMap.put(AlertContract.Alerts.VERSION_CODE, AlertContract.Alerts.VERSION_CODE);
		sAlertsProjectionMap.put(AlertContract.Alerts.TITLE, AlertContract.Alerts.TITLE);
        sAlertsProjectionMap.put(AlertContract.Alerts.DESCRIPTION, AlertContract.Alerts.DESCRIPTION);
		sAlertsProjectionMap.put(AlertContract.Alerts.IS_NEW, AlertContract.Alerts.IS_NEW);
        sAlertsProjectionMap.put(AlertContract.Alerts.RANGE, AlertContract.Alerts.RANGE);
		sAlertsProjectionMap.put(AlertContract.Alerts.INSERT_DATE_DB, AlertContract.Alerts.INSERT_DATE_DB);

		sImagesProjectionMap = new HashMap<>();

		sImagesProjectionMap.put(AlertContract.Images._ID, AlertContract.Images._ID);
		sImagesProjectionMap.put(AlertContract.Images.ID_ALERT, AlertContract.Images.ID_ALERT);
		sImagesProjectionMap.put(AlertContract.Images.IMAGE_URL, AlertContract.Images.IMAGE_URL);

		sVideosProjectionMap = new HashMap<>();

		sVideosProjectionMap.put(AlertContract.Videos._ID, AlertContract.Videos._ID);
		sVideosProjectionMap.put(AlertContract.Videos.ID_ALERT, AlertContract.Videos.ID_ALERT);
		sVideosProjectionMap.put(AlertContract.Videos.URL_VIDEO, AlertContract.Videos.URL_VIDEO);

		sLocationsProjectionMap = new HashMap<>();

		sLocationsProjectionMap.put(AlertContract.Locations._ID, AlertContract.Locations._ID);
		sLocationsProjectionMap.put(AlertContract.Locations.ID_ALERT, AlertContract.Locations.ID_ALERT);
		sLocationsProjectionMap.put(AlertContract.Locations.LATITUDE, AlertContract.Locations.LATITUDE);
		sLocationsProjectionMap.put(AlertContract.Locations.LONGITUDE, AlertContract.Locations.LONGITUDE);
	}

	/**
	 * Created in onCreate; the database itself opens lazily on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	private AlertsDBHelper mDBHeper;

	@Override
	public boolean onCreate() {
		// Returning true reports a successful start; no database work happens here, which keeps
		// provider startup cheap.
		mDBHeper = new AlertsDBHelper(getContext());
		return true;
	}

	/**
	 * Returns the dir MIME type for table URIs and the item type for id URIs; for example
	 * ".../alertsvideos/3" gives Videos.CONTENT_ITEM_TYPE.
	 */
	@Override
	public String getType(Uri uri) {

		String outputTypeFormat;

		// Each registered code maps to exactly one type string, so adding a URI pattern needs a
		// new case here as well.
		switch (sUriMatcher.match(uri)) {
		case ALERTS:
			outputTypeFormat = AlertContract.Alerts.CONTENT_TYPE;
			break;
		case ALERTS_ID:
			outputTypeFormat = AlertContract.Alerts.CONTENT_ITEM_TYPE;
			break;
		case IMAGES:
			outputTypeFormat = AlertContract.Images.CONTENT_TYPE;
			break;
		case IMAGE_ID:
			outputTypeFormat = AlertContract.Images.CONTENT_ITEM_TYPE;
			break;
		case VIDEOS:
			outputTypeFormat = AlertContract.Videos.CONTENT_TYPE;
			break;
		case VIDEO_ID:
			outputTypeFormat = AlertContract.Videos.CONTENT_ITEM_TYPE;
			break;
		case LOCATIONS:
			outputTypeFormat = AlertContract.Locations.CONTENT_TYPE;
			break;
		case LOCATION_ID:
			outputTypeFormat = AlertContract.Locations.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}

		return outputTypeFormat;
	}

	/**
	 * Deletes rows from the table chosen by the URI and returns how many went. Deleting an alert
	 * also fires the triggers built in AlertsDBHelper.onCreate, which clear that alert's images,
	 * videos and locations.
	 */
	@Override
	public int delete(Uri uri, String whereClause, String[] whereArgs) {

		int count;
		SQLiteDatabase dataBase = mDBHeper.getWritableDatabase();
		// Stays true for whole-table URIs, where the caller's clause alone selects rows; a null
		// clause there deletes every row of the table.
		boolean deleteMultipleRecords = true;
		String tagetTable = "";
		String ColumIdName = "";
		// The match is kept in a variable so each case pair can tell the item form from the table
		// form without matching the URI again.
		int uriMatched = sUriMatcher.match(uri);
		switch (uriMatched) {
		case ALERTS:
		case ALERTS_ID:
			tagetTable = AlertContract.Alerts.TABLE_NAME;
			if (uriMatched == ALERTS_ID) {
				ColumIdName = AlertContract.Alerts._ID;
				deleteMultipleRecords = false;
			}
			break;
		case IMAGES:
		case IMAGE_ID:
			tagetTable = AlertContract.Images.TABLE_NAME;
			if (uriMatched == IMAGE_ID) {
				ColumIdName = AlertContract.Images._ID;
				deleteMultipleRecords = false;
			}
			break;
		case VIDEOS:
		case VIDEO_ID:
			tagetTable = AlertContract.Videos.TABLE_NAME;
			if (uriMatched == VIDEO_ID) {
				ColumIdName = AlertContract.Videos._ID;
				deleteMultipleRecords = false;
			}
			break;
		case LOCATIONS:
		case LOCATION_ID:
			tagetTable = AlertContract.Locations.TABLE_NAME;
			if (uriMatched == LOCATION_ID) {
				ColumIdName = AlertContract.Locations._ID;
				deleteMultipleRecords = false;
			}
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}
		// For an item URI the id filter is ANDed with any caller clause; for example
		// ".../alertsimages/7" with "id_alert=?" becomes "_id=7 AND (id_alert=?)".
		if (deleteMultipleRecords) {
			count = dataBase.delete(tagetTable, whereClause, whereArgs);
		} else {

			// Segment 0 is the table path and segment 1 is the id the '#' pattern accepted.
			String itemID = uri.getPathSegments().get(1);
			count = dataBase.delete(tagetTable,
					ColumIdName + "=" + itemID + (!TextUtils.isEmpty(whereClause) ? " AND (" + whereClause + ')' : ""),
					whereArgs);
		}

		// Observers are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;
	}

	/**
	 * Adds one row to the table chosen by a whole-table URI; item URIs fall through to the
	 * exception because inserting by id is not supported.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = mDBHeper.getWritableDatabase();

		String targetTable = "";

		// The code is kept so the result URI can be built one way for alerts, whose key is text
		// supplied by the caller, and another way for the autoincrement tables.
		int uriMatched = sUriMatcher.match(uri);
		switch (uriMatched) {
		case ALERTS:
			targetTable = AlertContract.Alerts.TABLE_NAME;
			break;
		case IMAGES:
			targetTable = AlertContract.Images.TABLE_NAME;
			break;
		case VIDEOS:
			targetTable = AlertContract.Videos.TABLE_NAME;
			break;
		case LOCATIONS:
			targetTable = AlertContract.Locations.TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}

		// A null nullColumnHack means an empty ContentValues makes SQLite reject the insert, and
		// that failure reaches the SQLException below.
		long rowId = db.insert(targetTable, null, values);
		// SQLiteDatabase.insert returns -1 on failure, so a non-positive row id ends in the
		// SQLException. On success the row id is appended, for example ".../alertsimages/7", or
		// the alert's _id for alerts.
		if (rowId > 0) {
			uri = uriMatched == ALERTS
					? Uri.withAppendedPath(uri, values.getAsString(AlertContract.Alerts._ID))
					: ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		throw new SQLException("Error al insertar fila en " + uri);
	}

	/**
	 * Checks the projection first, then configures a SQLiteQueryBuilder with the table, projection
	 * map, default order and optional id filter before it runs the query.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Runs before URI matching, so an unknown URI is rejected inside checkColumns with its own
		// message.
		checkColumns(uri, projection);

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriMatched = sUriMatcher.match(uri);

		String defaultOrder = "";

		switch (uriMatched) {

		case ALERTS:
		case ALERTS_ID:
			queryBuilder.setTables(AlertContract.Alerts.TABLE_NAME);
			defaultOrder = AlertContract.Alerts.DEFAULT_SORT_ORDER;
			queryBuilder.setProjectionMap(sAlertsProjectionMap);
			// The id goes into the builder's WHERE, and the builder ANDs it with the caller's
			// selection.
			if (uriMatched == ALERTS_ID)
				queryBuilder.appendWhere(AlertContract.Alerts._ID + '=' + uri.getPathSegments().get(1));
			break;
		case IMAGES:
		case IMAGE_ID:
			queryBuilder.setTables(AlertContract.Images.TABLE_NAME);
			defaultOrder = AlertContract.Images.DEFAULT_SORT_ORDER;
			queryBuilder.setProjectionMap(sImagesProjectionMap);
			if (uriMatched == IMAGE_ID)
				queryBuilder.appendWhere(AlertContract.Images._ID + '=' + uri.getPathSegments().get(1));
			break;
		case VIDEOS:
		case VIDEO_ID:
			queryBuilder.setTables(AlertContract.Videos.TABLE_NAME);
			defaultOrder = AlertContract.Videos.DEFAULT_SORT_ORDER;
			queryBuilder.setProjectionMap(sVideosProjectionMap);
			if (uriMatched == VIDEO_ID)
				queryBuilder.appendWhere(AlertContract.Videos._ID + '=' + uri.getPathSegments().get(1));
			break;
		case LOCATIONS:
		case LOCATION_ID:
			queryBuilder.setTables(AlertContract.Locations.TABLE_NAME);
			defaultOrder = AlertContract.Locations.DEFAULT_SORT_ORDER;
			queryBuilder.setProjectionMap(sLocationsProjectionMap);
			if (uriMatched == LOCATION_ID)
				queryBuilder.appendWhere(AlertContract.Locations._ID + '=' + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("URI desconocida " + uri);
		}

		// Only a null or empty sortOrder is replaced; for alerts the default sorts by is_new
		// ascending, then title descending.
		if (TextUtils.isEmpty(sortOrder))
			sortOrder = defaultOrder;

		// Reads use the readable handle; SQLiteOpenHelper may hand back the same writable
		// connection.
		SQLiteDatabase dataBase = mDBHeper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(dataBase, projection, selection, selectionArgs, null, null, sortOrder);
        // Any later notifyChange on this URI, or on one its observer is registered to follow,
        // tells the cursor's observers that its data is stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Only alert URIs are handled; image, video and location URIs reach the default branch and
	 * throw.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

		SQLiteDatabase db = mDBHeper.getWritableDatabase();
        int count;

		// ALERTS updates with the caller's clause as given, so a null where touches every alert
		// row.
		switch (sUriMatcher.match(uri)) {
		case ALERTS:
			count = db.update(AlertContract.Alerts.TABLE_NAME, values, where, whereArgs);
			break;
		case ALERTS_ID:
			// For example ".../alerts/42" with where "is_new=1" updates rows matching "_id=42 AND
			// (is_new=1)".
			String notificationId = uri.getPathSegments().get(1);
			count = db.update(AlertContract.Alerts.TABLE_NAME, values, AlertContract.Alerts._ID + "=" + notificationId
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * Throws if the projection names a column the URI's table lacks; a null projection passes, and
	 * the query then returns every column in the projection map.
	 */
	private void checkColumns(Uri uri, String[] projection) {
		String[] fieldsAvailable;
		switch (sUriMatcher.match(uri)) {
			case ALERTS:
			case ALERTS_ID:
				fieldsAvailable = new String[] {AlertContract.Alerts._ID, AlertContract.Alerts.VERSION_CODE,
						AlertContract.Alerts.TITLE, AlertContract.Alerts.DESCRIPTION,AlertContract.Alerts.RANGE,
						AlertContract.Alerts.INSERT_DATE_DB, AlertContract.Alerts.IS_NEW};
				break;

			case IMAGES:
			case IMAGE_ID:
				fieldsAvailable = new String[] {AlertContract.Images._ID, AlertContract.Images.ID_ALERT,
						AlertContract.Images.IMAGE_URL};
				break;

			case VIDEOS:
			case VIDEO_ID:
				fieldsAvailable = new String[] {AlertContract.Videos._ID, AlertContract.Videos.ID_ALERT,
						AlertContract.Videos.URL_VIDEO};
				break;

			case LOCATIONS:
			case LOCATION_ID:
				fieldsAvailable = new String[] {AlertContract.Locations._ID, AlertContract.Locations.ID_ALERT,
						AlertContract.Locations.LATITUDE, AlertContract.Locations.LONGITUDE};
				break;

			default:
				throw new IllegalArgumentException("URI desconocida: " + uri);
		}
		// Set comparison ignores order and duplicates, so {"title","title"} is accepted for
		// alerts.
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<>(Arrays.asList(fieldsAvailable));
			// A single unknown name rejects the whole projection; for example {"_id","latitude"}
			// on an images URI throws.
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Columnas desconocidas en la proyeccion de " + uri);
			}
		}
	}

	/**
	 * Inner class so onUpgrade can reach getContext from the provider to write preferences.
	 */
	private class AlertsDBHelper extends SQLiteOpenHelper {

		public AlertsDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called by SQLiteOpenHelper only when the database file has no schema yet, and again from
		 * onUpgrade after the tables are dropped.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			Debug.Log("Creando base de datos...");

			StringBuilder sqlSentenceBuffer = new StringBuilder();

			// Alerts use a caller-supplied TEXT _id, while the three child tables use integer
			// autoincrement keys and point to an alert through a TEXT id_alert.
			sqlSentenceBuffer.append("CREATE TABLE ").append(AlertContract.Alerts.TABLE_NAME).append(" (").append(AlertContract.Alerts._ID)
                    .append(" TEXT NOT NULL PRIMARY KEY,").append(AlertContract.Alerts.VERSION_CODE).append(" INTEGER,")
                    .append(AlertContract.Alerts.TITLE).append(" TEXT,")
                    .append(AlertContract.Alerts.DESCRIPTION).append(" TEXT,").append(AlertContract.Alerts.RANGE).append(" TEXT,")
                    .append(AlertContract.Alerts.INSERT_DATE_DB).append(" TEXT,").append(AlertContract.Alerts.IS_NEW).append(" INTEGER);");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("CREATE TABLE ").append(AlertContract.Images.TABLE_NAME).append(" (").append(AlertContract.Images._ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(AlertContract.Images.ID_ALERT).append(" TEXT,")
                    .append(AlertContract.Images.IMAGE_URL).append(" TEXT);");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("CREATE TABLE ").append(AlertContract.Videos.TABLE_NAME).append(" (").append(AlertContract.Videos._ID)
                    .append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(AlertContract.Videos.ID_ALERT).append(" TEXT,")
                    .append(AlertContract.Videos.URL_VIDEO).append(" TEXT);");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("CREATE TABLE ").append(AlertContract.Locations.TABLE_NAME).append(" (").append(AlertContract.Locations._ID)
					.append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append(AlertContract.Locations.ID_ALERT).append(" TEXT,")
					.append(AlertContract.Locations.LATITUDE).append(" TEXT,").append(AlertContract.Locations.LONGITUDE).append(" TEXT);");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			// Each trigger runs before an alert row is deleted and removes child rows whose
			// id_alert equals the deleted alert's _id, so children go with their alert.
			sqlSentenceBuffer.append("CREATE TRIGGER delete_records_from_").append(AlertContract.Images.TABLE_NAME)
					.append(" BEFORE DELETE ON ").append(AlertContract.Alerts.TABLE_NAME).append(" FOR EACH ROW BEGIN DELETE FROM ")
					.append(AlertContract.Images.TABLE_NAME).append(" WHERE ").append(AlertContract.Images.TABLE_NAME).append('.')
					.append(AlertContract.Images.ID_ALERT).append(" = OLD.").append(AlertContract.Alerts._ID).append("; END;");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("CREATE TRIGGER delete_records_from_").append(AlertContract.Videos.TABLE_NAME)
					.append(" BEFORE DELETE ON ").append(AlertContract.Alerts.TABLE_NAME).append(" FOR EACH ROW BEGIN DELETE FROM ")
					.append(AlertContract.Videos.TABLE_NAME).append(" WHERE ").append(AlertContract.Videos.TABLE_NAME).append('.')
					.append(AlertContract.Videos.ID_ALERT).append(" = OLD.").append(AlertContract.Alerts._ID).append("; END;");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("CREATE TRIGGER delete_records_from_").append(AlertContract.Locations.TABLE_NAME)
					.append(" BEFORE DELETE ON ").append(AlertContract.Alerts.TABLE_NAME).append(" FOR EACH ROW BEGIN DELETE FROM ")
					.append(AlertContract.Locations.TABLE_NAME).append(" WHERE ").append(AlertContract.Locations.TABLE_NAME).append('.')
					.append(AlertContract.Locations.ID_ALERT).append(" = OLD.").append(AlertContract.Alerts._ID).append("; END;");

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			Debug.Log("Base de datos creada correctamente.");
		}

		/**
		 * Keeps no data across versions: it saves a version marker, drops every table, then
		 * rebuilds through onCreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Must run before the DROP statements, because it reads the alerts table that they
			// remove.
			refreshVersionCode(db);

			Debug.Log("Ejecutar actualizacion de la base de datos...");

			StringBuilder sqlSentenceBuffer = new StringBuilder();

			sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(AlertContract.Alerts.TABLE_NAME);

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			// Several statements are joined into one string for a single execSQL call.
			sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(AlertContract.Images.TABLE_NAME).append(';').append("DROP TRIGGER IF EXIST ")
					.append(AlertContract.Images.TABLE_NAME).append(".delete_records_from_").append(AlertContract.Images.TABLE_NAME).append(';');

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(AlertContract.Videos.TABLE_NAME).append(';').append("DROP TRIGGER IF EXIST ")
					.append(AlertContract.Videos.TABLE_NAME).append(".delete_records_from_").append(AlertContract.Videos.TABLE_NAME).append(';');

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			sqlSentenceBuffer.append("DROP TABLE IF EXISTS ").append(AlertContract.Locations.TABLE_NAME).append(';').append("DROP TRIGGER IF EXIST ")
					.append(AlertContract.Locations.TABLE_NAME).append(".delete_records_from_").append(AlertContract.Locations.TABLE_NAME).append(';');

			db.execSQL(sqlSentenceBuffer.toString());

			Debug.Log(sqlSentenceBuffer.toString());

			sqlSentenceBuffer.setLength(0);

			// Recreates the tables and triggers so the provider works again once the upgrade
			// finishes.
			onCreate(db);
		}

		/**
		 * Stores one less than the smallest version value found in alerts under
		 * "last_version_code_alert", for example a minimum of 12 stores "11".
		 */
		private void refreshVersionCode(SQLiteDatabase db) {

			Debug.Log("Reestableciendo version_code...");
			int minVersionCode = 0;
			// An aggregate with no grouping returns a single row even when the table is empty.
			Cursor c = db.query(AlertContract.Alerts.TABLE_NAME, new String[]{"min(" + AlertContract.Alerts.VERSION_CODE + ')'}, null, null, null, null, null, null);

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				// Subtracting 1 places the stored value just below the lowest version the old
				// table held.
				minVersionCode = c.getInt(0) - 1;
				c.close();
			}
			Debug.Log("version_code actualizado a " + minVersionCode);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

			final SharedPreferences.Editor editor = preferences.edit();

			final String ALERTS_LAST_VERSION = "last_version_code_alert";

			// Saved as a String, so any code that reads this key must read a string and parse it.
			editor.putString(ALERTS_LAST_VERSION, String.valueOf(minVersionCode));

			SharedPreferencesCompat.apply(editor);
		}
	}
}
