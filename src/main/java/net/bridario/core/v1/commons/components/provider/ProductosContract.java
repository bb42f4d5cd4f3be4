/*
 * Gathers the public names that clients use to address product, wish-list, top-product, category
 * and brand tables behind a single content authority. Each nested class holds one table's content
 * URI, its MIME types for a list of rows and for one row, its table name and its column names. The
 * outer class only holds these constants and cannot be created. Its authority differs from the one
 * ProductosCompradosProvider adds to its matcher, so that provider does not answer these URIs.
 */
package net.bridario.core.v1.commons.components.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class ProductosContract {
	
    /**
     * The private constructor keeps the class a pure holder of constants.
     */
    private ProductosContract(){}
     
    /**
     * Prefixes every CONTENT_URI below, so each nested class addresses one path under this
     * authority.
     */
    public static final String AUTHORITY = "net.bridario.provider.tienda5334id2420.products";

    
    /**
     * Implementing BaseColumns adds _ID ("_id") and _COUNT to each nested class, so ID here
     * (id_producto) is a separate column name from the _id key that cursor adapters expect.
     */
    public static final class Productos implements BaseColumns {
     
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/products");
        /**
         * CURSOR_DIR_BASE_TYPE is vnd.android.cursor.dir and marks a set of rows, while
         * CURSOR_ITEM_BASE_TYPE below marks one row with the same subtype.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.publiapp.products";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.publiapp.products";
        public static final String TABLE_NAME = "tbl_products";       
        public static final String ID = "id_producto";
        public static final String ID_CATEGORY = "id_category";
        public static final String TITLE = "title";
        public static final String SKU = "sku";
        public static final String DESCRIPTION = "description";
        public static final String PRICE = "price";
        public static final String SALE_PRICE = "saleprice";
        public static final String STOCK = "stock";
        public static final String LINK = "link";
        
    }

    /**
     * Same columns as Productos except for the category column, under its own path and table.
     */
    public static final class ProductosDeseados implements BaseColumns {
     
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/productswish");
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.publiapp.productswish";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.publiapp.productswish";
        public static final String TABLE_NAME = "tbl_wish";       
        public static final String ID = "id_producto";
        public static final String TITLE = "title";
        public static final String SKU = "sku";
        public static final String DESCRIPTION = "description";
        public static final String PRICE = "price";
        public static final String SALE_PRICE = "saleprice";
        public static final String STOCK = "stock";
        public static final String LINK = "link";
        
    }
    
    /**
     * Same column set as Productos, including the category column, but under its own path and
     * table.
     */
    public static final class ProductosTop implements BaseColumns {
     
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/productstop");
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.publiapp.productstop";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.publiapp.productstop";
        public static final String TABLE_NAME = "tbl_products_top";       
        public static final String ID = "id_producto";
        public static final String ID_CATEGORY = "id_category";
        public static final String TITLE = "title";
        public static final String SKU = "sku";
        public static final String DESCRIPTION = "description";
        public static final String PRICE = "price";
        public static final String SALE_PRICE = "saleprice";
        public static final String STOCK = "stock";
        public static final String LINK = "link";
        
    }
    
    /**
     * Holds only an id and a name beyond the BaseColumns fields.
     */
    public static final class Categorias implements BaseColumns {
     
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/categorias");
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.publiapp.categorias";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.publiapp.categorias";
        public static final String TABLE_NAME = "tbl_categorias";       
        public static final String ID_CATEGORIA = "id_categoria";
        public static final String NAME = "name";
      
        
    }
    
    /**
     * Same shape as Categorias: an id and a name, under its own path and table.
     */
    public static final class Marcas implements BaseColumns {
     
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/marcas");
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.publiapp.marcas";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.publiapp.marcas";
        public static final String TABLE_NAME = "tbl_marcas";       
        public static final String ID_MARCA = "id_marca";
        public static final String NAME = "name";
      
        
    }
}
