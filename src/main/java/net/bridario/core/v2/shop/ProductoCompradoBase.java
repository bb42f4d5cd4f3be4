/*
 * Holds one purchased product line, meaning the catalogue fields plus a quantity and a selected
 * option, and stores it through the platform ContentResolver in the ProductosCompradosContract
 * products table. Rows are addressed by appending mId to that table's CONTENT_URI, and setContext
 * must be called before any persistence method. As a Parcelable it carries every field but the
 * context, in a fixed order shared by readFromParcel and writeToParcel.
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

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;

public class ProductoCompradoBase implements Parcelable{
	
	/**
	 * Source of the ContentResolver; null until setContext is called and never carried through a
	 * Parcel.
	 */
	private Context mContext;
	private int mId;
	private String mNombre;
	private String mSku;
	private String mDescripcion;
	private float mPrecio;
	private float mPrecioOferta;
	private int mStock;
	private String link_img;
	/**
	 * Units of this product in the line; written to the "quantity" column.
	 */
	private int quantity;
	/**
	 * Selected option, written to the "option_selected" column.
	 */
	private String mOption;
	
	public ProductoCompradoBase() {
		
	}
	
	private ProductoCompradoBase(Parcel in) {
		readFromParcel(in);
	}

	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}
	
	public int getQuantity() {
		return quantity;
	}

	public String getmNombre() {
		return mNombre;
	}

	public String getmSku() {
		return mSku;
	}

	public void setmSku(String mSku) {
		this.mSku = mSku;
	}

	public float getmPrecioOferta() {
		return mPrecioOferta;
	}

	public void setmPrecioOferta(float mPrecioOferta) {
		this.mPrecioOferta = mPrecioOferta;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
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

	public int getmStock() {
		return mStock;
	}

	public void setmStock(int mStock) {
		this.mStock = mStock;
	}

	public String getLink_img() {
		return link_img;
	}

	public void setLink_img(String link_img) {
		this.link_img = link_img;
	}
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public String getmOption() {
		return mOption;
	}

	public void setmOption(String mOption) {
		this.mOption = mOption;
	}

	/**
	 * Overwrites every column except _id on the row whose id is mId; returns true when at least
	 * one row changed, and false, without inserting, when no such row exists.
	 */
	public boolean update() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		ContentResolver contentResolver = mContext.getContentResolver();
		  
		Uri updateUri = ContentUris.withAppendedId(ProductosCompradosContract.Productos.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		ContentValues updateValue = new ContentValues();
		updateValue.put("quantity", getQuantity());
		updateValue.put("title", getmNombre());
		updateValue.put("sku", getmSku());
		updateValue.put("description", getmDescripcion());
		updateValue.put("price", getmPrecio());
		updateValue.put("saleprice", getmPrecioOferta());
		updateValue.put("stock", getmStock());
		updateValue.put("link", getLink_img());
		updateValue.put("option_selected", getmOption());  
		
		int update = contentResolver.update(updateUri, updateValue, null, null);
		Debug.Log("Registro actualizado: " + (update > 0));
		
		return update > 0;
	}
	
	
	/**
	 * Queries only _id for this id's URI; true when the cursor holds at least one row.
	 */
	public boolean alreadyExist() {
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		boolean existe = false;
		final String[] projection = new String[] {
				"_id"
				            };
		
		Uri updateUri = ContentUris.withAppendedId(ProductosCompradosContract.Productos.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
				Cursor mCursor = mContext.getContentResolver().query(updateUri, projection, null, null, null);
		
		// Read before close, since a closed cursor can no longer be queried.
		existe = mCursor.getCount() > 0;
		
		if (mCursor != null) {
		    mCursor.close();
		}
		return existe;
		
	}
	
	/**
	 * Removes the row for mId; returns false when nothing had that id.
	 */
	public boolean delete() {
		
		if (mContext == null)  throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		
		Uri deleteUri = ContentUris.withAppendedId(ProductosCompradosContract.Productos.CONTENT_URI,
		Long.parseLong(String.valueOf(getmId())));
		int delete = mContext.getContentResolver().delete(deleteUri, null, null);
		
		return delete > 0;
	}
	
	
	/**
	 * Inserts a full row with an explicit _id and returns the id parsed from the result URI's last
	 * path segment, e.g. 42 from a URI ending in "/42"; there is no context guard here, so
	 * setContext must already have been called.
	 */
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

		Debug.Log("Registro insertado en la tabla tbl_Productos con id " + newProductoID);
		return newProductoID;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Order must match writeToParcel exactly: quantity comes second, right after mId, and mOption
	 * comes last.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		quantity = in.readInt();
		mNombre = in.readString();
		mSku =  in.readString();
		mDescripcion = in.readString();
		mPrecio =  in.readFloat();
		mPrecioOferta =  in.readFloat();
		mStock = in.readInt();
		link_img =  in.readString();
		mOption =  in.readString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeInt(mId);
		dest.writeInt(quantity);
		dest.writeString(mNombre);
		dest.writeString(mSku);
		dest.writeString(mDescripcion);
		dest.writeFloat(mPrecio);
		dest.writeFloat(mPrecioOferta);
		dest.writeInt(mStock);
		dest.writeString(link_img);
		dest.writeString(mOption);
	}
	
	/**
	 * Required by the platform to rebuild ProductoCompradoBase instances from a Parcel.
	 */
	public static final Parcelable.Creator<ProductoCompradoBase> CREATOR = new Parcelable.Creator<ProductoCompradoBase>() {
		@Override
		public ProductoCompradoBase createFromParcel(Parcel source) {
			return new ProductoCompradoBase(source);
		}
		
		@Override
		public ProductoCompradoBase[] newArray(int size) {
			return new ProductoCompradoBase[size];
		}
	};

	@Override
	public String toString() {
		return "ProductoCompradoBase [mId=" + mId + ", mNombre=" + mNombre
				+ ", mSku=" + mSku + ", mDescripcion=" + mDescripcion
				+ ", mPrecio=" + mPrecio + ", mPrecioOferta=" + mPrecioOferta
				+ ", mStock=" + mStock + ", link_img=" + link_img
				+ ", quantity=" + quantity + ", mOption=" + mOption + "]";
	}

}
