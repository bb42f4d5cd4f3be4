package net.bridario.core.v2.tablet;

import android.content.Context;
import android.util.AttributeSet;

import net.bridario.core.v1.commons.util.HTML5WebView;

/**
 * The HTML5WebView of the tablet web fragment; it behaves as the phone one does.
 */
public class HTML5WebViewTablet extends HTML5WebView {

	public HTML5WebViewTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
