/*
 * Holds a category's display data in final fields, on top of the id kept by BaseData. Each
 * instance also gets its own map for extra values, and a check on its protection string.
 */
package net.bridario.core.v2.model;

import java.util.HashMap;
import java.util.Map;

import net.bridario.core.v2.util.menu.base.BaseData;

public class Categoria extends BaseData {

	public final boolean hasBanner;
	public final String type;
	public final String title;
	public final String protectedStr;
	public final String icon;
	public final boolean enabled;
	public final Map<String, Object> extraData;

	public Categoria(int id, boolean hasBanner, String type, String title, String protectedStr, String icon,
			boolean enabled) {
		super(id);
		this.hasBanner = hasBanner;
		this.type = type;
		this.title = title;
		this.protectedStr = protectedStr;
		this.icon = icon;
		this.enabled = enabled;
		extraData = new HashMap<String, Object>();
	}

	/**
	 * Null, empty and "0" count as unprotected; any other value, such as "1" or "abc", counts as
	 * protected.
	 */
	public boolean isPasswordProtected() {
		return !(protectedStr == null || "".equals(protectedStr) || "0".equals(protectedStr));
	}

	@Override
	public String toString() {
		return "Categoria [hasBanner=" + hasBanner + ", type=" + type + ", title=" + title + ", protectedStr="
				+ protectedStr + ", icon=" + icon + ", enabled=" + enabled + ", extraData=" + extraData + "]";

	}

}
