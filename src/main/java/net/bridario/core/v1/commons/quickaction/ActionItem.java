package net.bridario.core.v1.commons.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id reported when it is tapped, its title and its icon.
 */
public class ActionItem {

	private final int mActionId;
	private final String mTitle;
	private final Drawable mIcon;

	public ActionItem(int actionId, String title, Drawable icon) {
		mActionId = actionId;
		mTitle = title;
		mIcon = icon;
	}

	public int getActionId() {
		return mActionId;
	}

	public String getTitle() {
		return mTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}
}
