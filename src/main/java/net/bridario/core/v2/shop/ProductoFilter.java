package net.bridario.core.v2.shop;

import java.io.Serializable;

/**
 * Selection y selectionArgs de una consulta a los ContentProvider de productos y del carrito.
 */
public class ProductoFilter implements Serializable {

	private String selection;
	private String[] selectionArgs;

	public String getSelection() {
		return selection;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

	public void setSelectionArgs(String[] selectionArgs) {
		this.selectionArgs = selectionArgs;
	}
}
