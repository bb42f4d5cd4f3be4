package net.bridario.core.v2.util;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The "depth" ViewPager transition: the page moving left slides over as usual, while the page on
 * the right fades and shrinks in place.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1) {
			// Off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 0) {
			// The page moving left slides with no effect.
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else if (position <= 1) {
			// The page on the right fades and, by countering the pager's scroll, stays in place
			// while it shrinks towards MIN_SCALE.
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		} else {
			// Off-screen to the right.
			view.setAlpha(0);
		}
	}
}
