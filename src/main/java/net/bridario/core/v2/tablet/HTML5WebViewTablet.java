/*
 * Enables JavaScript and installs a chrome client whose show and hide callbacks swap the page for
 * a full-screen view added to the activity content. mCustomView is the single shared state:
 * hideCustomView undoes the swap and inCustomView reports whether one is showing.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView del fragmento web de tablet, declarado en su layout. Los videos HTML5 a pantalla
 * completa se muestran sobre el contenido de la actividad hasta que se ocultan.
 */
public class HTML5WebViewTablet extends WebView {

	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public HTML5WebViewTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Only one custom view is kept: a second request is refused at once by reporting
				// it hidden.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// The context must be an Activity, since the view is added to that activity's
				// content layout.
				mCustomView = view;
				mCustomViewCallback = callback;
				((ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content)).addView(view);
				// The WebView itself is hidden while the custom view covers the content.
				setVisibility(View.GONE);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
		});
	}

	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		if (mCustomView == null) {
			return;
		}
		((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
		mCustomView = null;
		mCustomViewCallback.onCustomViewHidden();
		setVisibility(View.VISIBLE);
	}
}
