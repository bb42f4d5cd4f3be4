package net.bridario.core.v1.commons.model;

import java.io.Serializable;

/**
 * Partes de la consulta al ContentProvider de notificaciones (selection, selectionArgs y
 * sortOrder) que una pantalla pasa a otra para mostrar una lista.
 */
public class NotificationFilter implements Serializable {

	private String selection;
	private String[] selectionArgs;
	private String sortOrder;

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

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}
}
