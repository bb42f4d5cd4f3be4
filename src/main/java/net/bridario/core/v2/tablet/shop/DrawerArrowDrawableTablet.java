package net.bridario.core.v2.tablet.shop;

import android.content.res.Resources;

import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;

/**
 * The drawer indicator of the tablet shop; it draws as DrawerArrowDrawable does.
 */
public class DrawerArrowDrawableTablet extends DrawerArrowDrawable {

	public DrawerArrowDrawableTablet(Resources resources) {
		super(resources);
	}
}
