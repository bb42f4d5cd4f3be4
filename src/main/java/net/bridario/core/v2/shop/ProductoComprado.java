/*
 * Specialises the purchased-product record with its own context field and its own persistence
 * methods against the ProductosCompradosContract products table, and orders instances by id.
 * Because setContext is overridden to set only this class's mContext, the inherited context stays
 * null; update, alreadyExist, delete and save are all overridden here, so every database call
 * reads this class's field instead.
 */
package net.bridario.core.v2.shop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;

public class ProductoComprado extends ProductoCompradoBase implements Comparable<ProductoComprado>{
	
	/**
	 * Separate from the inherited private field of the same name; it is the only context this
	 * class's methods read.
	 */
	private Context mContext;
	
	public ProductoComprado() {

	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	
	
	@Override
	public boolean update() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		ContentResolver contentResolver = mContext.getContentResolver();
		  
		Uri updateUri = ContentUris.withAppendedId(ProductosCompradosContract.Productos.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		ContentValues updateValue = new ContentValues();
		updateValue.put("quantity", String.valueOf(getQuantity()));
		updateValue.put("title", getmNombre());
		updateValue.put("sku", getmSku());
		updateValue.put("description", getmDescripcion());
		updateValue.put("price", getmPrecio());
		updateValue.put("saleprice", getmPrecioOferta());
		updateValue.put("stock", String.valueOf(getmStock()));
		updateValue.put("link", getLink_img());
		updateValue.put("option_selected", getmOption());  
		
		int update = contentResolver.update(updateUri, updateValue, null, null);
		Debug.Log("Registro actualizado: " + (update > 0));
		
		return update > 0;
	}

	@Override
	public boolean alreadyExist() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		boolean existe = false;
		final String[] projection = new String[] {
				"_id"
				            };
		
		Uri updateUri = ContentUris.withAppendedId(ProductosCompradosContract.Productos.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
				Cursor mCursor = mContext.getContentResolver().query(updateUri, projection, null, null, null);
		
		existe = mCursor.getCount() > 0;
		
		if (mCursor != null) {
		    mCursor.close();
		}
		return existe;
		
	}

	@Override
	public boolean delete() {
		
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		Uri deleteUri = ContentUris.withAppendedId(ProductosCompradosContract.Productos.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		int delete = mContext.getContentResolver().delete(deleteUri, null, null);
		
		return delete > 0;
	}

	@Override
	public long save() {	
		ContentResolver contentResolver = mContext.getContentResolver();
		
		ContentValues basicProductoInfo = new ContentValues();
		basicProductoInfo.put("_id", getmId());
		basicProductoInfo.put("quantity", getQuantity());
		basicProductoInfo.put("title", getmNombre());
		basicProductoInfo.put("sku", getmSku());
		basicProductoInfo.put("description", getmDescripcion());
		basicProductoInfo.put("price", getmPrecio());
		basicProductoInfo.put("saleprice", getmPrecioOferta());
		basicProductoInfo.put("stock", getmStock());
		basicProductoInfo.put("link", getLink_img());
		basicProductoInfo.put("option_selected", getmOption());  

		Uri productUri = contentResolver.insert(ProductosCompradosContract.Productos.CONTENT_URI,
		basicProductoInfo);
		long newProductoID = Long.parseLong(productUri.getLastPathSegment());

		Debug.Log("Registro insertado en la tabla tbl_ProductosComprados con id " + newProductoID);
		return newProductoID;
	}

	@Override
    public int compareTo(ProductoComprado productoComprado) {

		Integer comparador = (Integer.valueOf(getmId()).intValue() -  Integer.valueOf(productoComprado.getmId()).intValue());
  
        // A nonzero difference is returned as is; equal ids fall through to 0.
        if (comparador.intValue() != 0) return comparador.intValue();
        
        return 0;
    }
	
	@Override
	public String toString() {
		return getmNombre().toLowerCase();
	}

}
