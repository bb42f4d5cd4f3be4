/*
 * Persists a catalog product, with fields from ProductoBase, to three tables of the product
 * content provider: the main products table, a top products table and a wish list table. Each
 * table has its own insert, update, existence check and delete, addressed by the numeric product
 * id appended to that table's content URI. setContext must be called first: the update, exist and
 * delete methods throw IllegalStateException without it, and the save methods fail with a
 * NullPointerException. Text prices and stock are parsed on the way in, and products sort by
 * ascending numeric id.
 */
package net.bridario.core.v2.shop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.bridario.core.v1.commons.components.provider.ProductosContract;
import net.bridario.core.v1.commons.util.Debug;

/**
 * Clase utilizada para el manejo de la info de producto del catalogo
 * 
 */
public class Producto extends ProductoBase implements Comparable<Producto> {

    /**
     * Set through setContext and read by every provider call below; a new instance starts without
     * one.
     */
    private Context mContext;

    /**
     * Overrides the base setter, so the context is stored in this class's own field.
     */
    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Rewrites the main-table row for this id with the current title, sku, description, prices,
     * stock, image link and category. Returns false when no row matched, for example when the
     * product was never saved.
     */
    @Override
    public boolean update() {

        boolean success = true;

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

        ContentResolver contentResolver = mContext.getContentResolver();

        // getmId must hold a plain decimal number such as "42", which gives a URI ending in /42;
        // any other text throws NumberFormatException.
        Uri updateUri = ContentUris.withAppendedId(
                ProductosContract.Productos.CONTENT_URI, Long.parseLong(String
                        .valueOf(getmId())));

        // Creates a ContentValues object for updating data
        ContentValues updateValue = new ContentValues();
        updateValue.put("title",
                getmNombre());
        updateValue.put("sku",
                getmSku());
        updateValue.put("description",
                getmDescripcion());
        // Float.valueOf parses the text price, so "9.95" is stored as a float; a null or
        // non-numeric price throws before anything is written.
        updateValue.put("price",
                Float.valueOf(getmPrecio()));
        updateValue.put(
                "saleprice",
                Float.valueOf(getmPrecioOferta()));
        // Stock must be an integer string; "3.0" or an empty string throws NumberFormatException.
        updateValue.put("stock",
                Integer.valueOf(getmStock()));
        updateValue
                .put("link",
                        getLink_img());
        // The category is written only to the main and top tables by the insert methods, and only
        // here among the updates; the wish methods never write it.
        updateValue
        .put("id_category",
                getId_category());

        // No selection is passed, so the row is chosen by the id in the URI alone.
        int update = contentResolver.update(updateUri, updateValue,
                null, null);
        Debug.Log("Registro actualizado: " + (update > 0));

        // A count of zero means no row had this id; the count itself is not returned.
        if (update <= 0) {
            success = false;
        }
        return success;
    }
    
    /**
     * Writes the same fields as update, without the category, to the wish list table.
     */
    @Override
    public boolean updateWish() {

        boolean success = true;

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

        ContentResolver contentResolver = mContext.getContentResolver();

        // The wish list row is addressed by the same product id as the main table, so one id
        // identifies the product in all three tables.
        Uri updateUri = ContentUris.withAppendedId(
                ProductosContract.ProductosDeseados.CONTENT_URI, Long.parseLong(String
                        .valueOf(getmId())));

        // Creates a ContentValues object for updating data
        ContentValues updateValue = new ContentValues();
        updateValue.put("title",
                getmNombre());
        updateValue.put("sku",
                getmSku());
        updateValue.put("description",
                getmDescripcion());
        updateValue.put("price",
                Float.valueOf(getmPrecio()));
        updateValue.put(
                "saleprice",
                Float.valueOf(getmPrecioOferta()));
        updateValue.put("stock",
                Integer.valueOf(getmStock()));
        updateValue
                .put("link",
                        getLink_img());

        int update = contentResolver.update(updateUri, updateValue,
                null, null);
        Debug.Log("Registro actualizado: " + (update > 0));

        if (update <= 0) {
            success = false;
        }
        return success;
    }
    
    /**
     * Top-table counterpart of update; like updateWish, it leaves the category column untouched.
     */
    public boolean updateTop() {

        boolean success = true;

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

        ContentResolver contentResolver = mContext.getContentResolver();

        Uri updateUri = ContentUris.withAppendedId(
                ProductosContract.ProductosTop.CONTENT_URI, Long.parseLong(String
                        .valueOf(getmId())));

        // Creates a ContentValues object for updating data
        ContentValues updateValue = new ContentValues();
        updateValue.put("title",
                getmNombre());
        updateValue.put("sku",
                getmSku());
        updateValue.put("description",
                getmDescripcion());
        updateValue.put("price",
                Float.valueOf(getmPrecio()));
        updateValue.put(
                "saleprice",
                Float.valueOf(getmPrecioOferta()));
        updateValue.put("stock",
                Integer.valueOf(getmStock()));
        updateValue
                .put("link",
                        getLink_img());

        int update = contentResolver.update(updateUri, updateValue,
                null, null);
        Debug.Log("Registro actualizado: " + (update > 0));

        if (update <= 0) {
            success = false;
        }
        return success;
    }

    /**
     * Queries the main table for just the _id column at this id and reports whether the cursor has
     * any row; the cursor is closed before returning.
     */
    @Override
    public boolean alreadyExist() {
        boolean isPresent = true;

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }
        String[] mProjection = {"_id"};

        Uri mUri = ContentUris
                .withAppendedId(
                        ProductosContract.Productos.CONTENT_URI,
                        Long.parseLong(String.valueOf(getmId())));

        // The query passes no selection, arguments or sort order; the id in the URI alone picks
        // the row.
        Cursor mCursor = mContext.getContentResolver().query(mUri, mProjection,
                null, null, null);

        if (mCursor.getCount() <= 0) {
            isPresent = false;
        }

        if (mCursor != null) {
            mCursor.close();
        }

        return isPresent;
    }
    
    /**
     * Same existence check as alreadyExist, against the top table.
     */
    public boolean alreadyTopExist() {
        boolean isPresent = true;

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }
        String[] mProjection = {"_id"};

        Uri mUri = ContentUris
                .withAppendedId(
                		ProductosContract.ProductosTop.CONTENT_URI,
                        Long.parseLong(String.valueOf(getmId())));

        Cursor mCursor = mContext.getContentResolver().query(mUri, mProjection,
                null, null, null);

        if (mCursor.getCount() <= 0) {
            isPresent = false;
        }

        if (mCursor != null) {
            mCursor.close();
        }

        return isPresent;
    }
    
    /**
     * Same existence check, against the wish list table.
     */
    @Override
    public boolean wishAlreadyExist() {
        boolean isPresent = true;

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }
        String[] mProjection = {"_id"};

        Uri mUri = ContentUris
                .withAppendedId(
                        ProductosContract.ProductosDeseados.CONTENT_URI,
                        Long.parseLong(String.valueOf(getmId())));

        Cursor mCursor = mContext.getContentResolver().query(mUri, mProjection,
                null, null, null);

        if (mCursor.getCount() <= 0) {
            isPresent = false;
        }

        if (mCursor != null) {
            mCursor.close();
        }

        return isPresent;
    }

    /**
     * Deletes the main-table row for this id only; top and wish rows for the same product stay in
     * place. Returns false when nothing was deleted.
     */
    @Override
    public boolean delete() {

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

        boolean success = true;
        // The id is parsed the same way as in update, so a non-numeric id throws before any
        // delete.
        Uri deleteUri = ContentUris.withAppendedId(ProductosContract.Productos.CONTENT_URI, Long.parseLong(String.valueOf(getmId())));
        int rowsDeleted = mContext.getContentResolver().delete(deleteUri,
                null, null);
        if (rowsDeleted <= 0) {
            success = false;
        }
        return success;
    }
    
    /**
     * Removes the product from the wish list table only.
     */
    @Override
    public boolean deleteWish() {

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

        boolean success = true;
        Uri deleteUri = ContentUris.withAppendedId(ProductosContract.ProductosDeseados.CONTENT_URI, Long.parseLong(String.valueOf(getmId())));
        int rowsDeleted = mContext.getContentResolver().delete(deleteUri,
                null, null);
        if (rowsDeleted <= 0) {
            success = false;
        }
        return success;
    }

    /**
     * Removes the product from the top table only.
     */
    @Override
    public boolean deleteTop() {

        if (mContext == null) {
            throw new IllegalStateException(
                    "Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

        boolean success = true;
        Uri deleteUri = ContentUris.withAppendedId(ProductosContract.ProductosTop.CONTENT_URI, Long.parseLong(String.valueOf(getmId())));
        int rowsDeleted = mContext.getContentResolver().delete(deleteUri,
                null, null);
        if (rowsDeleted <= 0) {
            success = false;
        }
        return success;
    }

    /**
     * Inserts a new main-table row with the product id as _id, together with every field that
     * update writes.
     */
    @Override
    public long save() {
        ContentResolver contentResolver = mContext.getContentResolver();
        
        // Create a ContentValues, add appropriate column-value pairs
        ContentValues basicProductoInfo = new ContentValues();
        // The product id is sent as the _id value, so the row key comes from the catalog and is
        // not left for the table to generate.
        basicProductoInfo.put("_id",
                Integer.valueOf(getmId()));
        basicProductoInfo.put("title",
                getmNombre());
        basicProductoInfo.put("sku",
                getmSku());
        basicProductoInfo.put(
                "description",
                getmDescripcion());
        // As in update, the price is parsed to a Float here, so a malformed value throws before
        // the insert and no row is written.
        basicProductoInfo.put("price",
                Float.valueOf(getmPrecio()));
        basicProductoInfo.put(
                "saleprice",
                Float.valueOf(getmPrecioOferta()));
        basicProductoInfo.put("stock",
                Integer.valueOf(getmStock()));
        basicProductoInfo
                .put("link",
                        getLink_img());
        basicProductoInfo
        .put("id_category",
                getId_category());

        Uri productUri = contentResolver.insert(
                ProductosContract.Productos.CONTENT_URI, basicProductoInfo);
        // The new row id is parsed from the last segment of the URI the provider returns; a URI
        // ending in /42 gives 42.
        long newProductoID = Long.parseLong(productUri.getLastPathSegment());

        Debug.Log("Registro insertado en la tabla tbl_Productos con id "
                + newProductoID);

        return newProductoID;
    }
    
    /**
     * Same insert as save, but into the top table.
     */
    @Override
    public long saveTop() {
        ContentResolver contentResolver = mContext.getContentResolver();
        
        // Create a ContentValues, add appropriate column-value pairs
        ContentValues basicProductoInfo = new ContentValues();
        basicProductoInfo.put("_id",
                Integer.valueOf(getmId()));
        basicProductoInfo.put("title",
                getmNombre());
        basicProductoInfo.put("sku",
                getmSku());
        basicProductoInfo.put(
                "description",
                getmDescripcion());
        basicProductoInfo.put("price",
                Float.valueOf(getmPrecio()));
        basicProductoInfo.put(
                "saleprice",
                Float.valueOf(getmPrecioOferta()));
        basicProductoInfo.put("stock",
                Integer.valueOf(getmStock()));
        basicProductoInfo
                .put("link",
                        getLink_img());
        basicProductoInfo
        .put("id_category",
                getId_category());

        // Same column set as save, category included, sent to the top table's content URI.
        Uri productUri = contentResolver.insert(
                ProductosContract.ProductosTop.CONTENT_URI, basicProductoInfo);
        long newProductoID = Long.parseLong(productUri.getLastPathSegment());

        // The log names the top table so its inserts can be told apart from main-table ones.
        Debug.Log("Registro insertado en la tabla tbl_Productos_Top con id "
                + newProductoID);

        return newProductoID;
    }
    
    /**
     * Inserts into the wish list table, writing the same fields as saveTop except the category.
     */
    @Override
    public long saveWish() {
        ContentResolver contentResolver = mContext.getContentResolver();
        
        // Create a ContentValues, add appropriate column-value pairs
        ContentValues basicProductoInfo = new ContentValues();
        basicProductoInfo.put("_id",
                Integer.valueOf(getmId()));
        basicProductoInfo.put("title",
                getmNombre());
        basicProductoInfo.put("sku",
                getmSku());
        basicProductoInfo.put(
                "description",
                getmDescripcion());
        basicProductoInfo.put("price",
                Float.valueOf(getmPrecio()));
        basicProductoInfo.put(
                "saleprice",
                Float.valueOf(getmPrecioOferta()));
        basicProductoInfo.put("stock",
                Integer.valueOf(getmStock()));
        basicProductoInfo
                .put("link",
                        getLink_img());

        // The wish list insert leaves out id_category, matching updateWish.
        Uri productUri = contentResolver.insert(
                ProductosContract.ProductosDeseados.CONTENT_URI, basicProductoInfo);
        long newProductoID = Long.parseLong(productUri.getLastPathSegment());
     
        Debug.Log("Registro insertado en la tabla tbl_Productos con id "
                + newProductoID);

        return newProductoID;
    }

    /**
     * Sorts by ascending numeric id: ids "7" and "12" give 7 - 12 = -5, so product 7 comes first.
     * Both ids must parse as integers.
     */
    @Override
    public int compareTo(Producto another) {
        Integer cmp = Integer.valueOf(this.getmId()) - Integer.valueOf(another.getmId());
        return cmp != 0 ? cmp : 0;
    }
}
