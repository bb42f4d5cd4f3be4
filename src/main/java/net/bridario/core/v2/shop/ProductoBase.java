/*
 * Holds one catalogue product's fields and stores them through the platform ContentResolver in
 * three tables reached by ProductosContract URIs: the main products table, the wish list
 * (ProductosDeseados) and the top list (ProductosTop). Each row is addressed by appending mId to
 * that table's CONTENT_URI, so one id ties an instance to its row in any of the tables. setContext
 * must be called before any update, exists, delete or save method, since all of them get the
 * resolver from mContext. Instances also travel between components as a Parcelable, which carries
 * every field except the context.
 */
package net.bridario.core.v2.shop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import net.bridario.core.v1.commons.components.provider.ProductosContract;
import net.bridario.core.v1.commons.util.Debug;

public class ProductoBase implements Parcelable{
	/**
	 * Source of the ContentResolver for every persistence method; null until setContext is called,
	 * and never written to or restored from a Parcel.
	 */
	private Context mContext;
	/**
	 * Row key: sent as the _id column on insert and appended as the last URI path segment for
	 * update, query and delete.
	 */
	private int mId;
	private String mNombre;
	private String mSku;
	private String mDescripcion;
	private float mPrecio;
	private float mPrecioOferta;
	private int mStock;
	/**
	 * Stored in the "link" column of each table.
	 */
	private String link_img;
	/**
	 * Written by update, save and saveTop but left out by updateWish and saveWish, so wish rows
	 * never get this column from here.
	 */
	private String id_category;
	
	/**
	 * Leaves every field at its default (0 for numbers, null for strings and context), so setters
	 * and setContext must run before persisting.
	 */
	public ProductoBase() {
		
	}
	
	/**
	 * Used only by CREATOR to rebuild an instance from a Parcel.
	 */
	private ProductoBase(Parcel in) {
		readFromParcel(in);
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getmNombre() {
		return mNombre;
	}

	public void setmSku(String mSku) {
		this.mSku = mSku;
	}

	public String getmSku() {
		return mSku;
	}

	public void setmNombre(String mNombre) {
		this.mNombre = mNombre;
	}

	public String getmDescripcion() {
		return mDescripcion;
	}

	public void setmDescripcion(String mDescripcion) {
		this.mDescripcion = mDescripcion;
	}

	public float getmPrecio() {
		return mPrecio;
	}

	public void setmPrecio(float mPrecio) {
		this.mPrecio = mPrecio;
	}

	public float getmPrecioOferta() {
		return mPrecioOferta;
	}

	public void setmPrecioOferta(float mPrecioOferta) {
		this.mPrecioOferta = mPrecioOferta;
	}

	public int getmStock() {
		return mStock;
	}

	public void setmStock(int mStock) {
		this.mStock = mStock;
	}

	public String getLink_img() {
		return link_img;
	}
	
	public String getId_category() {
		return id_category;
	}

	public void setId_category(String id_category) {
		this.id_category = id_category;
	}

	public void setLink_img(String link_img) {
		this.link_img = link_img;
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Overwrites every column except _id on the main-table row whose id is mId; returns true when
	 * the resolver reports at least one row changed, and false when no such row exists, since
	 * nothing is inserted here.
	 */
	public boolean update() {
		// Guard shared by the update, exists and delete methods; the save methods have no such
		// check and reach mContext directly.
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		ContentResolver contentResolver = mContext.getContentResolver();
		  
		// Long.parseLong(String.valueOf(...)) turns the int id into the long withAppendedId needs;
		// an id of 42 gives the table URI with "/42" appended.
		Uri updateUri = ContentUris.withAppendedId(ProductosContract.Productos.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		ContentValues updateValue = new ContentValues();
		updateValue.put("title", getmNombre());
		updateValue.put("sku", getmSku());
		updateValue.put("description", getmDescripcion());
		updateValue.put("price", getmPrecio());
		updateValue.put("saleprice", getmPrecioOferta());
		updateValue.put("stock", getmStock());
		updateValue.put("link", getLink_img());
		updateValue.put("id_category", getId_category());
		  
		// Null selection and arguments: the row is picked by the id in the URI alone.
		int update = contentResolver.update(updateUri, updateValue, null, null);
		Debug.Log("Registro actualizado: " + (update > 0));
		
		return update > 0;
	}
	
	/**
	 * Same as update but on the wish table and without id_category, so that column keeps whatever
	 * value the row already had.
	 */
	public boolean updateWish() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		ContentResolver contentResolver = mContext.getContentResolver();
		  
		Uri updateUri = ContentUris.withAppendedId(ProductosContract.ProductosDeseados.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		ContentValues updateValue = new ContentValues();
		updateValue.put("title", getmNombre());
		updateValue.put("sku", getmSku());
		updateValue.put("description", getmDescripcion());
		updateValue.put("price", getmPrecio());
		updateValue.put("saleprice", getmPrecioOferta());
		updateValue.put("stock", getmStock());
		updateValue.put("link", getLink_img());
		
		  
		int update = contentResolver.update(updateUri, updateValue, null, null);
		Debug.Log("Registro actualizado: " + (update > 0));
		
		return update > 0;
	}
	
	/**
	 * Queries only the _id column for this id's URI; true when the cursor holds at least one row.
	 */
	public boolean alreadyExist() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		boolean existe = false;
		final String[] projection = new String[] {
				"_id"
				            };
		
		Uri updateUri = ContentUris.withAppendedId(ProductosContract.Productos.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
				Cursor mCursor = mContext.getContentResolver().query(updateUri, projection, null, null, null);
		
		// The count is read before the cursor is closed, because a closed cursor can no longer be
		// read.
		existe = mCursor.getCount() > 0;
		
		if (mCursor != null) {
		    mCursor.close();
		}
		return existe;
		
	}
	
	/**
	 * Same check as alreadyExist, against the wish table.
	 */
	public boolean wishAlreadyExist() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		boolean existe = false;
		final String[] projection = new String[] {
				"_id"
				            };
		
		Uri updateUri = ContentUris.withAppendedId(ProductosContract.ProductosDeseados.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
				Cursor mCursor = mContext.getContentResolver().query(updateUri, projection, null, null, null);
		
		existe = mCursor.getCount() > 0;
		
		if (mCursor != null) {
		    mCursor.close();
		}
		return existe;
		
	}
	
	/**
	 * Removes the main-table row for mId; returns false when no row had that id.
	 */
	public boolean delete() {		
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		Uri deleteUri = ContentUris.withAppendedId(ProductosContract.Productos.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		int delete = mContext.getContentResolver().delete(deleteUri, null, null);
		
		return delete > 0;
	}
	
	/**
	 * Same as delete, against the wish table.
	 */
	public boolean deleteWish() {		
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		Uri deleteUri = ContentUris.withAppendedId(ProductosContract.ProductosDeseados.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		int delete = mContext.getContentResolver().delete(deleteUri, null, null);
		
		return delete > 0;
	}
	
	/**
	 * Same as delete, against the top table.
	 */
	public boolean deleteTop() {		
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		Uri deleteUri = ContentUris.withAppendedId(ProductosContract.ProductosTop.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		int delete = mContext.getContentResolver().delete(deleteUri, null, null);
		
		return delete > 0;
	}
	
	/**
	 * Inserts a full row, including an explicit _id, and returns the id parsed from the last
	 * segment of the URI the provider returns; a result URI ending in "/42" gives 42.
	 */
	public long save() {	
		ContentResolver contentResolver = mContext.getContentResolver();
		
		ContentValues basicProductoInfo = new ContentValues();
		basicProductoInfo.put("_id", getmId());
		basicProductoInfo.put("title", getmNombre());
		basicProductoInfo.put("sku", getmSku());
		basicProductoInfo.put("description", getmDescripcion());
		basicProductoInfo.put("price", getmPrecio());
		basicProductoInfo.put("saleprice", getmPrecioOferta());
		basicProductoInfo.put("stock", getmStock());
		basicProductoInfo.put("link", getLink_img());
		basicProductoInfo.put("id_category", getId_category());

		
		Uri productUri = contentResolver.insert(ProductosContract.Productos.CONTENT_URI,
		basicProductoInfo);
		long newProductoID = Long.parseLong(productUri.getLastPathSegment());

		Debug.Log("Registro insertado en la tabla tbl_Productos con id " + newProductoID);
		return newProductoID;
	}
	
	/**
	 * Same as save, targeting the top table.
	 */
	public long saveTop() {	
		ContentResolver contentResolver = mContext.getContentResolver();
		
		ContentValues basicProductoInfo = new ContentValues();
		basicProductoInfo.put("_id", getmId());
		basicProductoInfo.put("title", getmNombre());
		basicProductoInfo.put("sku", getmSku());
		basicProductoInfo.put("description", getmDescripcion());
		basicProductoInfo.put("price", getmPrecio());
		basicProductoInfo.put("saleprice", getmPrecioOferta());
		basicProductoInfo.put("stock", getmStock());
		basicProductoInfo.put("link", getLink_img());
		basicProductoInfo.put("id_category", getId_category());

		
		Uri productUri = contentResolver.insert(ProductosContract.ProductosTop.CONTENT_URI,
		basicProductoInfo);
		long newProductoID = Long.parseLong(productUri.getLastPathSegment());

		Debug.Log("Registro insertado en la tabla tbl_Productos_Top con id " + newProductoID);
		return newProductoID;
	}
	
	/**
	 * Same as save, targeting the wish table and without id_category.
	 */
	public long saveWish() {	
		ContentResolver contentResolver = mContext.getContentResolver();
		
		ContentValues basicProductoInfo = new ContentValues();
		basicProductoInfo.put("_id", getmId());
		basicProductoInfo.put("title", getmNombre());
		basicProductoInfo.put("sku", getmSku());
		basicProductoInfo.put("description", getmDescripcion());
		basicProductoInfo.put("price", getmPrecio());
		basicProductoInfo.put("saleprice", getmPrecioOferta());
		basicProductoInfo.put("stock", getmStock());
		basicProductoInfo.put("link", getLink_img());

		
		Uri productUri = contentResolver.insert(ProductosContract.ProductosDeseados.CONTENT_URI,
		basicProductoInfo);
		long newProductoID = Long.parseLong(productUri.getLastPathSegment());

		Debug.Log("Registro insertado en la tabla tbl_Productos con id " + newProductoID);
		return newProductoID;
	}

	/**
	 * No file descriptors are written, so 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Must read the fields in exactly the order writeToParcel writes them; a field added to one
	 * method needs the same position in the other.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		mNombre = in.readString();
		mSku =  in.readString();
		mDescripcion = in.readString();
		mPrecio =  in.readFloat();
		mPrecioOferta =  in.readFloat();
		mStock = in.readInt();
		link_img =  in.readString();
		id_category =  in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mId);
		dest.writeString(mNombre);
		dest.writeString(mSku);
		dest.writeString(mDescripcion);
		dest.writeFloat(mPrecio);
		dest.writeFloat(mPrecioOferta);
		dest.writeInt(mStock);
		dest.writeString(link_img);
		dest.writeString(id_category);
	}
	
	/**
	 * Required by the platform to rebuild ProductoBase instances from a Parcel.
	 */
	public static final Parcelable.Creator<ProductoBase> CREATOR = new Parcelable.Creator<ProductoBase>() {
		@Override
		public ProductoBase createFromParcel(Parcel source) {
			return new ProductoBase(source);
		}
		
		@Override
		public ProductoBase[] newArray(int size) {
			return new ProductoBase[size];
		}
	};

	@Override
	public String toString() {
		return "ProductoBase [mContext=" + mContext + ", mId=" + mId
				+ ", mNombre=" + mNombre + ", mSku=" + mSku
				+ ", mDescripcion=" + mDescripcion + ", mPrecio=" + mPrecio
				+ ", mPrecioOferta=" + mPrecioOferta + ", mStock=" + mStock
				+ ", link_img=" + link_img + ", id_category=" + id_category
				+ "]";
	}

}
