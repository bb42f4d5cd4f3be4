/*
 * Represents a product category that can be inserted into, updated in, looked up in and removed
 * from the categories table of the product content provider, and passed between components as a
 * Parcelable. Every letter c in the id is stripped before use, so "c12" becomes row 12. setContext
 * must be called before any provider method, since each one goes through the context's
 * ContentResolver. Only the id and name travel in the parcel.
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

public class CategoriaBase implements Parcelable {

	private Context mContext;
	private String mId;
	private String mNombre;
	/**
	 * The parent id is kept in memory only; it is neither saved to the provider nor written to the
	 * parcel.
	 */
	private String idParent;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmNombre() {
		return mNombre;
	}

	public void setmNombre(String mNombre) {
		this.mNombre = mNombre;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public String getIdParent() {
		return idParent;
	}

	public void setIdParent(String idParent) {
		this.idParent=idParent;
	}
	
    public boolean update() {
		
		boolean success=true;
		
		if(mContext == null) {
            throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

		ContentResolver contentResolver = mContext.getContentResolver();
		
		// Removing every "c" leaves the digits, so "c12" addresses row 12; an id with any other
		// non-digit text throws NumberFormatException.
		Uri updateUri = ContentUris.withAppendedId(ProductosContract.Categorias.CONTENT_URI, Long.parseLong(String.valueOf(getmId().replace("c", ""))));
 
		// Creates a ContentValues object for updating data
		ContentValues updateValue = new ContentValues();
		// Only the name column is updated, and the result is true when at least one row changed.
		updateValue.put("name",
				getmNombre());

		int update = contentResolver.update(updateUri, updateValue,
				null, null);
		Debug.Log("Registro actualizado: " + (update > 0));

		if (update <= 0) {
			success=false;
		}
		return success;
	}

	/**
	 * Queries only the _id column of the single-row URI and reports whether any row came back.
	 */
	public boolean alreadyExist() {
		boolean isPresent = true;

		if (mContext == null) {
			throw new IllegalStateException(
					"Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
		}
		String[] mProjection = {
				"_id"
		};

		Uri mUri = ContentUris.withAppendedId(ProductosContract.Categorias.CONTENT_URI ,
				Long.parseLong(String.valueOf(getmId().replace("c", "")))
				);

		Cursor mCursor = mContext.getContentResolver().query(mUri, mProjection, null, null, null);
				
		if (mCursor.getCount() <= 0) {
			isPresent = false;
		}

		if (mCursor != null) {
			mCursor.close();
		}

		return isPresent;
	}
    
    public boolean delete() {
		
		if(mContext == null) {
            throw new IllegalStateException("Antes de invocar al metodo debe asociar un contexto a la instancia de Producto a traves del metodo setContext(Context)");
        }

		boolean success=true;
		
		Uri deleteUri = ContentUris.withAppendedId(ProductosContract.Categorias.CONTENT_URI, Long.parseLong(String.valueOf(getmId().replace("c", ""))));
 
		int rowsDeleted = mContext.getContentResolver().delete(deleteUri, null, null);
		
		if (rowsDeleted <= 0) {
			success=false;
		}
		
		return success;
	}

	/**
	 * Needs setContext first like the others, but has no explicit check, so without a context it
	 * fails on the first line with a NullPointerException.
	 */
	public long save() {
		ContentResolver contentResolver = mContext.getContentResolver();

		// Create a ContentValues, add appropriate column-value pairs
		ContentValues basicCategoriaInfo = new ContentValues();

		// The stripped id goes in twice: as the integer primary key and as the id_categoria text
		// column.
		basicCategoriaInfo.put("_id",
				Integer.valueOf(getmId().replace("c", "")));
		basicCategoriaInfo.put("id_categoria",
				getmId().replace("c", ""));
		basicCategoriaInfo.put("name",
				getmNombre());
		
		Uri productUri = contentResolver.insert(
				ProductosContract.Categorias.CONTENT_URI, basicCategoriaInfo);
		// The returned id is read from the last segment of the inserted row's URI.
		long newCategoriaID = Long.parseLong(productUri.getLastPathSegment());

		Debug.Log("Registro insertado en la tabla tbl_Categorias con id "
				+ newCategoriaID);
		return newCategoriaID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them: id, then name.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readString();
		mNombre = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(mId);
		dest.writeString(mNombre);

	}

	public static final Parcelable.Creator<CategoriaBase> CREATOR = new Parcelable.Creator<CategoriaBase>() {

		@Override
		public CategoriaBase createFromParcel(Parcel source) {
			return new CategoriaBase(source);
		}

		@Override
		public CategoriaBase[] newArray(int size) {
			return new CategoriaBase[size];
		}
	};
	


	public CategoriaBase() {

	}

	/**
	 * Used only by CREATOR; the rebuilt instance has no context, so setContext is needed before
	 * any provider call.
	 */
	private CategoriaBase(Parcel in) {
		readFromParcel(in);
	}

}
