/*
 * Exposes a local SQLite database of products, top products, wished products, categories and
 * brands through the Android ContentProvider interface. Each entry point passes the incoming Uri
 * through the shared static UriMatcher, which picks one of five tables and says whether the Uri
 * targets the whole table or one row by its trailing numeric segment. query, insert, update and
 * delete then run against that table through the helper created in onCreate. Every write calls
 * notifyChange, and query registers its cursor on the requested Uri, so observers of that Uri
 * learn of changes.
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

public class ProductosProvider extends ContentProvider {
	
	//Etiquetas para determinar el identificador encontrado en la Uri
	//por el UriMatcher.
	private static final int PRODUCTS = 1;
	private static final int PRODUCT_ID = 2;
	private static final int CATEGORIAS = 3;
	private static final int CATEGORIAS_ID = 4;
	private static final int PRODUCTS_WISH = 5;
	private static final int PRODUCT_WISH_ID = 6;
	private static final int PRODUCTS_TOP = 7;
	private static final int PRODUCT_TOP_ID = 8;
	private static final int MARCAS = 9;
	private static final int MARCAS_ID = 10;
	
	//Inicializar el matcher sin coincidencia por defecto
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		// All ten patterns share one authority and differ only in path; the "#" wildcard matches
		// only a numeric segment, so an id Uri such as products/42 maps to PRODUCT_ID, while
		// products/abc matches nothing and later ends in IllegalArgumentException.
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"products",
				PRODUCTS
				);
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"products" + "/#",
				PRODUCT_ID
				);
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"categorias",
				CATEGORIAS
				);
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"categorias" + "/#",
				CATEGORIAS_ID
				);		
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"marcas",
				MARCAS
				);
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"marcas" + "/#",
				MARCAS_ID
				);		
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"productswish",
				PRODUCTS_WISH
				);
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"productswish" + "/#",
				PRODUCT_WISH_ID
				);		
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"productstop",
				PRODUCTS_TOP
				);
		sUriMatcher.addURI(
				"net.bridario.provider.tienda5334id2420.products",
				"productstop" + "/#",
				PRODUCT_TOP_ID
				);		
	}
	
	//Mapa para las columnas de la tabla de productos, top_products y wish_products
	private static HashMap<String, String> sProductsProjectionMap;
	/**
	 * The top-products map has the same nine columns as the products map because tbl_products_top
	 * is created with the same schema.
	 */
	private static HashMap<String, String> sProductsTopProjectionMap;
	/**
	 * Unlike the other product maps, this one has no id_category, matching tbl_wish, which lacks
	 * that column.
	 */
	private static HashMap<String, String> sProductsWishProjectionMap;
	
	//Mapa para las columnas de la tabla de categorias
	private static HashMap<String, String> sCategoriasProjectionMap;
	
	//Mapa para las columnas de la tabla de marcas
	private static HashMap<String, String> sMarcasProjectionMap;
	
	/**
	 * Name of the file SQLiteOpenHelper opens in the app's database directory; changing it makes
	 * the helper create a new, empty database.
	 */
	private static final String DATABASE_NAME = "puublix_products.db";
	/**
	 * Passed to SQLiteOpenHelper, which compares it with the version stored in the database file
	 * to decide whether to call onCreate or onUpgrade.
	 */
	private static final int DATABASE_VERSION = 5;
	
	/**
	 * Created once in onCreate and shared by every query, insert, update and delete; it opens the
	 * database lazily on the first getReadableDatabase or getWritableDatabase call.
	 */
	private productsDBHelper mDBHeper;
	
	static {
		// Every map sends each column to itself; SQLiteQueryBuilder uses it to translate requested
		// columns, and when the caller passes a null projection, the columns returned are taken
		// from the map.
		sProductsProjectionMap = new HashMap<String, String>();
		sProductsProjectionMap.put("_id", "_id");		
		sProductsProjectionMap.put("sku", "sku");		
		sProductsProjectionMap.put("title", "title");		
		sProductsProjectionMap.put("description", "description");		
		sProductsProjectionMap.put("price", "price");		
		sProductsProjectionMap.put("saleprice", "saleprice");		
		sProductsProjectionMap.put("stock", "stock");		
		sProductsProjectionMap.put("link", "link");		
		sProductsProjectionMap.put("id_category", "id_category");		
		
		sProductsTopProjectionMap = new HashMap<String, String>();
		sProductsTopProjectionMap.put("_id", "_id");		
		sProductsTopProjectionMap.put("sku", "sku");		
		sProductsTopProjectionMap.put("title", "title");		
		sProductsTopProjectionMap.put("description", "description");		
		sProductsTopProjectionMap.put("price", "price");		
		sProductsTopProjectionMap.put("saleprice", "saleprice");		
		sProductsTopProjectionMap.put("stock", "stock");		
		sProductsTopProjectionMap.put("link", "link");		
		sProductsTopProjectionMap.put("id_category", "id_category");		
		
		sProductsWishProjectionMap = new HashMap<String, String>();
		sProductsWishProjectionMap.put("_id", "_id");		
		sProductsWishProjectionMap.put("sku", "sku");		
		sProductsWishProjectionMap.put("title", "title");		
		sProductsWishProjectionMap.put("description", "description");		
		sProductsWishProjectionMap.put("price", "price");		
		sProductsWishProjectionMap.put("saleprice", "saleprice");		
		sProductsWishProjectionMap.put("stock", "stock");		
		sProductsWishProjectionMap.put("link", "link");				
		
		sCategoriasProjectionMap = new HashMap<String, String>();
		sCategoriasProjectionMap.put("_id", "_id");		
		sCategoriasProjectionMap.put("id_categoria", "id_categoria");		
		sCategoriasProjectionMap.put("name", "name");		
		
		sMarcasProjectionMap = new HashMap<String, String>();
		sMarcasProjectionMap.put("_id", "_id");		
		sMarcasProjectionMap.put("id_marca", "id_marca");		
		sMarcasProjectionMap.put("name", "name");		
	}
	
	@Override
	public boolean onCreate() {
		// Only the helper is built here, so the database file is not opened or created until the
		// first data call; returning true reports that the provider loaded.
		mDBHeper = new productsDBHelper(getContext());

		return true;
	}

	@Override
	public String getType(Uri uri) {
		String result = "";
		
		// match returns UriMatcher.NO_MATCH for any Uri not registered above, which falls to the
		// default branch and throws.
		switch ( sUriMatcher.match(uri) ) {
		case PRODUCTS:
			result = "vnd.android.cursor.dir/vnd.publiapp.products";
			break;
		case PRODUCT_ID:
			result = "vnd.android.cursor.item/vnd.publiapp.products";
			break;
		case CATEGORIAS:
			result = "vnd.android.cursor.dir/vnd.publiapp.categorias";
			break;
		case CATEGORIAS_ID:
			result = "vnd.android.cursor.item/vnd.publiapp.categorias";
			break;
		case MARCAS:
			result = "vnd.android.cursor.dir/vnd.publiapp.marcas";
			break;
		case MARCAS_ID:
			result = "vnd.android.cursor.item/vnd.publiapp.marcas";
			break;
		case PRODUCTS_WISH:
			result = "vnd.android.cursor.dir/vnd.publiapp.productswish";
			break;
		case PRODUCT_WISH_ID:
			result = "vnd.android.cursor.item/vnd.publiapp.productswish";
			break;
		case PRODUCTS_TOP:
			result = "vnd.android.cursor.dir/vnd.publiapp.productstop";
			break;
		case PRODUCT_TOP_ID:
			result = "vnd.android.cursor.item/vnd.publiapp.productstop";
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}
		
		return result;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase dataBase = mDBHeper.getWritableDatabase();
		
		// Starts as a table-wide delete; only the *_ID cases below switch it to a delete by row
		// id.
		boolean deleteMultipleRecords = true;
		String ColumIdName = "";
		int uriMatched = sUriMatcher.match(uri);
		String tagetTable = "";
		
		switch ( uriMatched ) {
		case PRODUCTS:
		case PRODUCT_ID:
			tagetTable = "tbl_products";
			if ( uriMatched == PRODUCT_ID ) {
				deleteMultipleRecords = false;
				ColumIdName = "_id";
			}
			break;
		case CATEGORIAS:
		case CATEGORIAS_ID:
			tagetTable = "tbl_categorias";
			if ( uriMatched == CATEGORIAS_ID ) {
				deleteMultipleRecords = false;
				ColumIdName = "_id";
			}
			break;
		case MARCAS:
		case MARCAS_ID:
			tagetTable = "tbl_marcas";
			if ( uriMatched == MARCAS_ID ) {
				deleteMultipleRecords = false;
				ColumIdName = "_id";
			}
			break;
		case PRODUCTS_WISH:
		case PRODUCT_WISH_ID:
			tagetTable = "tbl_wish";
			if ( uriMatched == PRODUCT_WISH_ID ) {
				deleteMultipleRecords = false;
				ColumIdName = "_id";
			}
			break;
		case PRODUCTS_TOP:
		case PRODUCT_TOP_ID:
			tagetTable = "tbl_products_top";
			if ( uriMatched == PRODUCT_TOP_ID ) {
				deleteMultipleRecords = false;
				ColumIdName = "_id";
			}
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}
		
		int count = 0;
		
		//Si es un borrado simple usamos el parametro where y whereArgs
		if ( deleteMultipleRecords ) {
			count = dataBase.delete(tagetTable, where, whereArgs);
		}
		//Si es borrado por id (row id)
		else {
			// For an id Uri the path is "<table>/<digits>", so segment 1 is the row id, e.g. "7"
			// for marcas/7.
			String itemID = uri.getPathSegments().get(1);
			// The caller's where is wrapped in parentheses and ANDed after the id test so that an
			// OR inside it cannot reach rows beyond this id; e.g. marcas/7 with where "name=?"
			// becomes "_id=7 AND (name=?)", and an empty where leaves just "_id=7".
			count = dataBase.delete(
					tagetTable,
					ColumIdName + "=" + itemID +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs
					);
		}
		
		//Notificación de cambios en el contenedor y devolver el número filas afectadas.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only table Uris are accepted; an id Uri such as products/5 has no case here and throws.
		SQLiteDatabase db = mDBHeper.getWritableDatabase();
		int uriMatched = sUriMatcher.match(uri);
		String targetTable = "";
		
		switch ( uriMatched ) {
		case PRODUCTS:
			targetTable = "tbl_products";
			break;
		case PRODUCTS_TOP:
			targetTable = "tbl_products_top";
			break;
		case PRODUCTS_WISH:
			targetTable = "tbl_wish";
			break;
		case CATEGORIAS:
			targetTable = "tbl_categorias";
			break;
		case MARCAS:
			targetTable = "tbl_marcas";
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: " + uri);
		}
		
		// A null nullColumnHack is passed; SQLiteDatabase.insert returns -1 on failure, which
		// fails the rowId check below and leads to the SQLException.
		long rowId = db.insert(targetTable, null, values);
		
		//Si se ha insertado correctamente una fila devolvemos la Uri al registro.
		if ( rowId > 0 ) {
			// The product tables key rows by a TEXT _id, so when the caller supplies _id the new
			// Uri uses that value (e.g. "A12" gives products/A12); otherwise the SQLite row id is
			// appended, as for categorias rows whose _id is generated.
			Uri shareUri = values != null && values.containsKey("_id")
					? Uri.withAppendedPath(uri, values.getAsString("_id"))
					: ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(shareUri, null);
			return shareUri;
		}
		
		//Si no se ha insertado lanzamos una excepción.
		throw new SQLException("Error al insertar fila en " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {		
		// Runs first so that an unknown Uri or a column absent from the table fails with
		// IllegalArgumentException before any database work.
		checkColumns(uri, projection);
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		int uriMatched = sUriMatcher.match(uri);
		//Configuración de las tablas y las columnas de cada tabla de la base de datos.
		
		switch ( uriMatched ) {
		case PRODUCTS:
		case PRODUCT_ID:
			queryBuilder.setTables("tbl_products");
			queryBuilder.setProjectionMap(sProductsProjectionMap);
			if ( uriMatched == PRODUCT_ID ) {
				// appendWhere holds the id filter apart from the caller's selection, which the
				// builder then ANDs with it; e.g. products/42 with selection "stock>?" queries
				// rows where _id=42 AND (stock>?).
				queryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			}
			break;
		case PRODUCTS_TOP:
		case PRODUCT_TOP_ID:
			queryBuilder.setTables("tbl_products_top");
			queryBuilder.setProjectionMap(sProductsTopProjectionMap);
			if ( uriMatched == PRODUCT_TOP_ID ) {
				queryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			}
			break;
		case PRODUCTS_WISH:
		case PRODUCT_WISH_ID:
			queryBuilder.setTables("tbl_wish");
			queryBuilder.setProjectionMap(sProductsWishProjectionMap);
			if ( uriMatched == PRODUCT_WISH_ID ) {
				queryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			}
			break;
		case CATEGORIAS:
		case CATEGORIAS_ID:
			queryBuilder.setTables("tbl_categorias");
			queryBuilder.setProjectionMap(sCategoriasProjectionMap);
			if ( uriMatched == CATEGORIAS_ID ) {
				queryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			}
			break;
		case MARCAS:
		case MARCAS_ID:
			queryBuilder.setTables("tbl_marcas");
			queryBuilder.setProjectionMap(sMarcasProjectionMap);
			if ( uriMatched == MARCAS_ID ) {
				queryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
			}
			break;
		default:
			throw new IllegalArgumentException("URI desconocida " + uri);			
		}
		
		//Realizar la consulta.
		SQLiteDatabase dataBase = mDBHeper.getReadableDatabase();
		// The two nulls are groupBy and having; sortOrder is passed through unchanged, so a null
		// order leaves row order to SQLite.
		Cursor cursor = queryBuilder.query(
				dataBase, projection, selection, selectionArgs, null, null, sortOrder);
		//Notifica al cursor si hay cambios.
		cursor.setNotificationUri( getContext().getContentResolver(), uri );
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = mDBHeper.getWritableDatabase();
		int count;
		// Table Uris update with the caller's where as given; each id Uri prepends "_id=<segment>"
		// and keeps the caller's where in parentheses, the same way delete does.
		switch ( sUriMatcher.match(uri) ) {
		case PRODUCTS:
			count = db.update("tbl_products", values, where, whereArgs);
			break;
		case PRODUCT_ID:
			// e.g. products/42 with where "price>?" updates only the row where _id=42 AND
			// (price>?), and whereArgs still fill only the caller's placeholders.
			String id = uri.getPathSegments().get(1);
			count = db.update(
					"tbl_products",
					values,
					"_id" + "=" + id +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case PRODUCTS_TOP:
			count = db.update("tbl_products_top", values, where, whereArgs);
			break;
		case PRODUCT_TOP_ID:
			String id3 = uri.getPathSegments().get(1);
			count = db.update(
					"tbl_products_top",
					values,
					"_id" + "=" + id3 +
					(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
					whereArgs);
			break;
		case PRODUCTS_WISH:
			count = db.update("tbl_wish", values, where, whereArgs);
			break;
		case PRODUCT_WISH_ID:
			String id2 = uri.getPathSegments().get(1);
			count = db.update(
					"tbl_wish",
					values,
					"_id"+"=" + id2 +
					(!TextUtils.isEmpty(where)?" AND ("+where+')':""),
					whereArgs);
			break;
		case CATEGORIAS:
			count = db.update("tbl_categorias", values, where, whereArgs);
			break;
		case CATEGORIAS_ID:
			String id1 = uri.getPathSegments().get(1);
			count = db.update(
					"tbl_categorias",
					values,
					"_id"+"=" + id1 +
					(!TextUtils.isEmpty(where)?" AND ("+where+')':""),
					whereArgs);
			break;
		case MARCAS:
			count = db.update("tbl_marcas", values, where, whereArgs);
			break;
		case MARCAS_ID:
			String id4 = uri.getPathSegments().get(1);
			count = db.update(
					"tbl_marcas",
					values,
					"_id"+"=" + id4 +
					(!TextUtils.isEmpty(where)?" AND ("+where+')':""),
					whereArgs);
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: "+uri);
		}
		
		//Notificar de cambios al contenido a quién lo tuviera interés y devuelve las
		//filas afectadas.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	/**
	 * Inner helper bound to this provider; SQLiteOpenHelper calls onCreate when the database file
	 * does not yet exist, and onUpgrade when the stored version is lower than DATABASE_VERSION.
	 */
	private class productsDBHelper extends SQLiteOpenHelper {

		public productsDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Debug.Log("Creando base de datos...");
			StringBuilder sqlSentenceBuffer = new StringBuilder();
			
			// _id is TEXT NOT NULL PRIMARY KEY, so every insert into tbl_products must carry a
			// unique, non-null _id; a duplicate or missing one makes insert return -1.
			sqlSentenceBuffer.append("CREATE TABLE ")
			.append("tbl_products")
			.append(" (").append("_id")
			.append(" TEXT NOT NULL PRIMARY KEY,")
			.append("sku").append(" TEXT,")
			.append("title").append( " TEXT,")
			.append("description").append( " TEXT,")
			.append("price").append(" DECIMAL,")
			.append("saleprice").append(" DECIMAL,")
			.append("stock").append(" INTEGER,")
			.append("link").append(" TEXT,")
			.append("id_category").append(" TEXT);");
			
			// Each statement runs before the buffer is cleared with setLength(0) and reused, so
			// the five CREATE TABLE statements run one at a time in this order.
			db.execSQL(sqlSentenceBuffer.toString());
			Debug.Log( sqlSentenceBuffer.toString() );
			sqlSentenceBuffer.setLength(0);
			
			sqlSentenceBuffer.append("CREATE TABLE ")
			.append("tbl_products_top")
			.append(" (").append("_id")
			.append(" TEXT NOT NULL PRIMARY KEY,")
			.append("sku").append(" TEXT,")
			.append("title").append( " TEXT,")
			.append("description").append( " TEXT,")
			.append("price").append(" DECIMAL,")
			.append("saleprice").append(" DECIMAL,")
			.append("stock").append(" INTEGER,")
			.append("link").append(" TEXT,")
			.append("id_category").append(" TEXT);");
			
			db.execSQL(sqlSentenceBuffer.toString());
			Debug.Log( sqlSentenceBuffer.toString() );
			sqlSentenceBuffer.setLength(0);
			
			sqlSentenceBuffer.append("CREATE TABLE ")
			.append("tbl_wish")
			.append(" (").append("_id")
			.append(" TEXT NOT NULL PRIMARY KEY,")
			.append("sku").append(" TEXT,")
			.append("title").append( " TEXT,")
			.append("description").append( " TEXT,")
			.append("price").append(" DECIMAL,")
			.append("saleprice").append(" DECIMAL,")
			.append("stock").append(" INTEGER,")
			.append("link").append(" TEXT);");
			
			db.execSQL(sqlSentenceBuffer.toString());
			Debug.Log( sqlSentenceBuffer.toString() );
			sqlSentenceBuffer.setLength(0);
			
			// Categories and brands instead get an INTEGER AUTOINCREMENT _id that SQLite
			// generates, so inserts may leave _id out and the returned Uri carries the new row id.
			sqlSentenceBuffer.append("CREATE TABLE ")
			.append("tbl_categorias")
			.append(" (").append("_id")
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("id_categoria").append(" TEXT,")
			.append("name").append( " TEXT);");
			
			db.execSQL(sqlSentenceBuffer.toString());
			Debug.Log( sqlSentenceBuffer.toString() );
			sqlSentenceBuffer.setLength(0);
			
			sqlSentenceBuffer.append("CREATE TABLE ")
			.append("tbl_marcas")
			.append(" (").append("_id")
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
			.append("id_marca").append(" TEXT,")
			.append("name").append( " TEXT);");
			
			db.execSQL(sqlSentenceBuffer.toString());
			Debug.Log( sqlSentenceBuffer.toString() );
			sqlSentenceBuffer.setLength(0);
			Debug.Log("Base de datos creada correctamente.");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
		
	}

	/**
	 * Rejects a projection naming any column the target table lacks; these lists must stay in step
	 * with the CREATE TABLE statements and the projection maps, or valid queries fail here. For
	 * example, {"_id","name"} on marcas passes, while {"price"} on marcas throws.
	 */
	private void checkColumns(Uri uri, String[] projection) {
		String[] fieldsAvailable = {};
		switch ( sUriMatcher.match(uri) ) {
		case PRODUCTS:
		case PRODUCT_ID:
			fieldsAvailable = new String[] {
					"_id",
					"sku",
					"title",
					"description",
					"price",
					"saleprice",
					"stock",
					"link",
					"id_category"
			};
			break;
		case PRODUCTS_TOP:
		case PRODUCT_TOP_ID:
			fieldsAvailable = new String[] {
					"_id",
					"sku",
					"title",
					"description",
					"price",
					"saleprice",
					"stock",
					"link",
					"id_category"
			};
			break;
		case PRODUCTS_WISH:
		case PRODUCT_WISH_ID:
			fieldsAvailable = new String[] {
					"_id",
					"sku",
					"title",
					"description",
					"price",
					"saleprice",
					"stock",
					"link"
			};
			break;
		case CATEGORIAS:
		case CATEGORIAS_ID:
			fieldsAvailable = new String[] {
					"_id",
					"id_categoria",
					"name"				
			};
			break;
		case MARCAS:
		case MARCAS_ID:
			fieldsAvailable = new String[] {
					"_id",
					"id_marca",
					"name"				
			};
			break;
		default:
			throw new IllegalArgumentException("URI desconocida: "+uri);
		}
		// A null projection skips the check and means all mapped columns; an empty array also
		// passes, since every set contains the empty set.
		if ( projection != null ) {
			// Both lists become sets, so a projection that repeats a column passes as long as the
			// column itself exists.
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(fieldsAvailable));
			//Comprobar que las columnas solicitadas estén disponibles.
			if( !availableColumns.containsAll(requestedColumns) ) {
				throw new IllegalArgumentException("Columnas desconocidas en la proyeccion de " + uri);
			}
		}
	}
}
