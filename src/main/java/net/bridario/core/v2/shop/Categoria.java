package net.bridario.core.v2.shop;

import java.util.ArrayList;

/**
 * Categoría de la tienda con la lista de sus subcategorías. Los hijos no viajan en el Parcel ni
 * se guardan en el ContentProvider.
 */
public class Categoria extends CategoriaBase {

	private ArrayList<Categoria> mHijos;

	public ArrayList<Categoria> getmHijos() {
		return mHijos;
	}

	public void setmHijos(ArrayList<Categoria> mHijos) {
		this.mHijos = mHijos;
	}
}
