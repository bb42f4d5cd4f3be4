/*
 * Exposes one SQLite table of cart rows through Android's ContentProvider interface, so other
 * components read and change it by content URI rather than by opening the database. A static
 * UriMatcher maps each incoming URI either to the whole table or to one row picked by a numeric
 * path segment. Every operation switches on that result and rejects anything else with
 * IllegalArgumentException. The private SQLiteOpenHelper subclass owns the database file and
 * creates the table on first open, and onCreate must run before any other method because they all
 * use that helper. Delete, insert and update notify the content resolver on the affected URI, and
 * query registers its cursor on the requested URI so observers can refresh after those writes.
 */
package net.bridario.core.v1.commons.components.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import net.bridario.core.v1.commons.util.Debug;

public class ProductosCompradosProvider extends ContentProvider {

	private static final String DATABASE_NAME = "puublix_productscarrito.db";
	/**
	 * The helper compares this number with the version stored in the database file when it opens
	 * it; a file with no stored version gets onCreate.
	 */
	private static final int DATABASE_VERSION = 5;
	/**
	 * Codes returned by sUriMatcher: PRODUCTS for the table path alone, PRODUCT_ID for the table
	 * path plus one row id.
	 */
	private static final int PRODUCTS = 1;
	private static final int PRODUCT_ID = 2;
	/**
	 * The '#' in the second pattern matches only digits, so productscarrito/7 gives PRODUCT_ID
	 * while productscarrito/abc gives NO_MATCH, and every method then throws.
	 */
	private static final UriMatcher sUriMatcher;
	/**
	 * Maps each of the ten column names to itself, so the query builder passes requested columns
	 * through unchanged.
	 */
	private static HashMap<String, String> sproductscompradosProjectionMap;
	private productscompradosDBHelper mDBHeper;
	
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI("net.bridario.provider.tienda5334id2420.productscarrito", "productscarrito", PRODUCTS);
		sUriMatcher.addURI("net.bridario.provider.tienda5334id2420.productscarrito", "productscarrito/#", PRODUCT_ID);
		sproductscompradosProjectionMap = new HashMap<String, String>();
		sproductscompradosProjectionMap.put("_id", "_id");
		sproductscompradosProjectionMap.put("sku", "sku");
		sproductscompradosProjectionMap.put("quantity", "quantity");
		sproductscompradosProjectionMap.put("title", "title");
		sproductscompradosProjectionMap.put("description", "description");
		sproductscompradosProjectionMap.put("price", "price");
		sproductscompradosProjectionMap.put("saleprice", "saleprice");
		sproductscompradosProjectionMap.put("stock", "stock");
		sproductscompradosProjectionMap.put("link", "link");
		sproductscompradosProjectionMap.put("option_selected", "option_selected");
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; the database file is opened or created lazily by the first
		// getReadableDatabase or getWritableDatabase call.
		mDBHeper = new productscompradosDBHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String type;
       
    switch (sUriMatcher.match(uri)) {
    case PRODUCTS:
            type = "vnd.android.cursor.dir/vnd.publiapp.productscarrito";
            break;
    case PRODUCT_ID:
            type = "vnd.android.cursor.item/vnd.publiapp.productscarrito";
            break;           
    default:
            throw new IllegalArgumentException("URI desconocida: " + uri);   
    }
    return type;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase dataBase = mDBHeper.getWritableDatabase();
		// Stays true for the whole-table URI and becomes false only when the URI names a single
		// row.
		boolean deleteMultipleRecords = true;
		String ColumIdName = "";
        String tagetTable = "";
        int uriMatched = sUriMatcher.match(uri);
        switch (uriMatched) {
        case PRODUCTS:
        case PRODUCT_ID:
                tagetTable = "tbl_products_carrito";
                if (uriMatched == PRODUCT_ID) {
                        ColumIdName = "_id";
                        deleteMultipleRecords = false;
                }
                int count;
                if (deleteMultipleRecords) {
                        // SQLiteDatabase.delete removes every row when where is null and returns
                        // how many rows it removed.
                        count = dataBase.delete(tagetTable, where, whereArgs);
                }
                else {
                        // For .../productscarrito/7 the path segments are [productscarrito, 7], so
                        // index 1 is the row id; with where "quantity=0" the clause becomes _id=7
                        // AND (quantity=0), and the brackets keep an OR inside the caller's clause
                        // from reaching other rows.
                        String itemID = uri.getPathSegments().get(1);
                        count = dataBase.delete(tagetTable, 
                                ColumIdName + "=" + itemID + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                }
                // Observers are notified even when count is zero.
                getContext().getContentResolver().notifyChange(uri,null);
                return count;
        default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }       
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mDBHeper.getWritableDatabase();
		String tagetTable = "";
		int uriMatched = sUriMatcher.match(uri);
		switch (uriMatched) {
		case PRODUCTS:
			tagetTable = "tbl_products_carrito";
			
			// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
			// success.
			long rowId = db.insert(tagetTable, null, values);
			if (rowId > 0) {
				// The returned URI ends in the _id value taken from values, not in the SQLite row
				// id; for example, values with _id "42" give .../productscarrito/42.
				Uri newRecordUri = Uri.withAppendedPath(uri, values.getAsString("_id"));
				getContext().getContentResolver().notifyChange(
						newRecordUri, null);
				return newRecordUri;
			}
			throw new SQLException("Error al insertar fila en " + uri);
		// A single-row URI lands here, so inserts must target the table URI.
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);

		}

	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Runs before the switch, so an unknown URI or column fails before the database is opened.
		checkColumns(uri, projection);
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        String tagetTable = "";
        int uriMatched = sUriMatcher.match(uri);
        switch (uriMatched) {
        case PRODUCTS:
                tagetTable = "tbl_products_carrito";
                queryBuilder.setTables(tagetTable);
                queryBuilder.setProjectionMap(sproductscompradosProjectionMap);
                break;
        case PRODUCT_ID:
                tagetTable = "tbl_products_carrito";
                queryBuilder.setTables(tagetTable);
                queryBuilder.setProjectionMap(sproductscompradosProjectionMap);
                // SQLiteQueryBuilder ANDs this clause with the caller's selection, so a single-row
                // query can only narrow further.
                queryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                break;
            default:
                    throw new IllegalArgumentException("URI desconocida " + uri);
        }
        SQLiteDatabase dataBase = mDBHeper.getReadableDatabase();
        // Passing null for groupBy and having returns plain rows in sortOrder.
        Cursor cursor = queryBuilder.query(dataBase, projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the returned cursor hear the notifyChange calls that delete, insert and update make
        // on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(),uri);
        return cursor;

	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mDBHeper.getWritableDatabase();
        int count;
        String itemID;
        switch (sUriMatcher.match(uri)) {
        case PRODUCTS:
                // A null where updates every row in the table.
                count = db.update("tbl_products_carrito", values, where, whereArgs);
                break;
        case PRODUCT_ID:
                itemID = uri.getPathSegments().get(1);
                // Builds the same _id=<segment> AND (where) clause as delete, so a caller's filter
                // can only narrow the single-row update.
                count = db.update("tbl_products_carrito", values,
                        "_id" + "=" + itemID + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
                            whereArgs);
                break;
        default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    
	}

	/**
	 * Throws unless the URI matches and every requested column is one of the ten table columns.
	 */
	private void checkColumns(Uri uri, String[] projection) {
        String[] availbleColumns;
        switch (sUriMatcher.match(uri)) {
        case PRODUCTS:
        case PRODUCT_ID:
                 availbleColumns = new String[]{"_id",
                         "quantity",
                         "title",
                         "sku",
                         "description",
                         "price",
                         "saleprice",
                         "stock",
                         "link",
                         "option_selected" };
                break;
        default:
                         throw new IllegalArgumentException("URI desconocida: " + uri);
        }
        // A null projection means all columns and is not checked; an empty array passes, and
        // duplicate names collapse in the set.
        if (projection != null) {
                HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
                // es un conjunto con columnas disponibles
                HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(availbleColumns));
                if (!availableColumns.containsAll(requestedColumns)) {
                        throw new IllegalArgumentException("Columnas desconocidas en la proyeccion de " + uri);
                } 
        }
    }
    

    /**
     * Opens the database file named by DATABASE_NAME at DATABASE_VERSION; it is the only place
     * where the table's schema is defined.
     */
    private class productscompradosDBHelper extends SQLiteOpenHelper {
            public productscompradosDBHelper(Context context) {
                    super(context, DATABASE_NAME, null, DATABASE_VERSION);
            }

          
            @Override
            public void onCreate(SQLiteDatabase db) {
            	Debug.Log("Creando base de datos...");
                StringBuilder sqlSentenceBuffer = new StringBuilder();
                sqlSentenceBuffer.append("CREATE TABLE ").append("tbl_products_carrito").append(" (");
                // _id is TEXT NOT NULL, so an insert without _id breaks the constraint, db.insert
                // returns -1 and the provider's insert throws SQLException.
                sqlSentenceBuffer.append("_id").append(" TEXT NOT NULL,");
                sqlSentenceBuffer.append("quantity").append(" INTEGER,");
                sqlSentenceBuffer.append("sku").append(" TEXT,");
                sqlSentenceBuffer.append("title").append(" TEXT,");
                sqlSentenceBuffer.append("description").append(" TEXT,");
                sqlSentenceBuffer.append("price").append(" DECIMAL,");
                sqlSentenceBuffer.append("saleprice").append(" DECIMAL,");
                sqlSentenceBuffer.append("stock").append(" INTEGER,");
                sqlSentenceBuffer.append("link").append(" TEXT,");
                sqlSentenceBuffer.append("option_selected").append(" TEXT);");

                db.execSQL(sqlSentenceBuffer.toString());
                Debug.Log(sqlSentenceBuffer.toString());
                sqlSentenceBuffer.setLength(0);
                Debug.Log("Base de datos creada correctamente.");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
    }
}
