package net.bridario.core.v1.commons.components.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contrato de datos para el ContentProvider de los productos comprados y su identificacion en la base de datos local
 * Arhovo: ProductosCompradosContract.java<br/>
 *
 */
public final class ProductosCompradosContract {

    // Nombre de contrato para ContentProvider
    public static final String AUTHORITY = "net.bridario.provider.tienda5334id2420.productscarrito";

    /**
     * Constructor privado evita que esta clase sea instanciada de forma accidental.
     */
    private ProductosCompradosContract() {}

    /**
     * Clase que define las propiedades inherentes a la tabla productos
     */
    public static final class Productos implements BaseColumns {

        // Nombre de la tabla productos
        public static final String TABLE_NAME = "tbl_products_carrito";

        //-- Propiedades ---------------------------------------------------------------------------
        public static final String ID_PRODUCTO  = "id_producto";
        /**
         * Some Java names differ from the stored column names, e.g. SALE_PRICE is "saleprice" and
         * OPTION is "option_selected". Always go through these constants.
         */
        public static final String TITLE        = "title";
        public static final String DESCRIPTION  = "description";
        public static final String PRICE        = "price";
        /**
         * PRICE and SALE_PRICE are two separate columns, so each must be written and read on its
         * own.
         */
        public static final String SALE_PRICE   = "saleprice";
        public static final String SKU          = "sku";
        public static final String STOCK        = "stock";
        public static final String LINK         = "link";
        public static final String OPTION       = "option_selected";
        public static final String QUANTITY     = "quantity";

        // Uri base para contrato
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/productscarrito");

        // Tipo MIME de colección
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.publiapp.productscarrito";

        // Tipo MIME del objeto
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.publiapp.productscarrito";

    }
}
