/*
 * Wraps a WebView in a RelativeLayout that stacks a configurable head bar over an inflated frame
 * holding the page and a full-screen container. Callers place getLayout() on screen. The
 * constructor needs an Activity context and reads WebActivity.titulo for the bar text. A one-time
 * layout listener measures the head bar, then enlarges the frame and pads it by that height.
 * Scrolling slides the head bar out or back in together with the frame, and a shared flag blocks
 * overlapping slides. A custom WebChromeClient swaps the page for full-screen custom views and
 * asks about geolocation, while a WebViewClient handles load and SSL errors with a toast or
 * dialog.
 */
package net.bridario.core.v1.commons.util;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.http.SslError;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Esta clase extiende el funcionamiento del webview con HTML5.
 * 
 *
 */
public class HTML5WebView extends WebView {
	static final String LOGTAG = "HTML5WebView";
	private RelativeLayout mLayout; 
	private FrameLayout mContentView, mCustomViewContainer;
    private FrameLayout mBrowserFrameLayout;// fullscreen video feature
    private View mCustomView, mLayoutHeader;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private MyWebChromeClient mWebChromeClient;
    private Context mContext;
    private Activity activity;
    private TextView titleScreen;
    private ImageView mImagenLogo;
    /**
     * 0 while the head bar is shown and originalHeadBarHeight once a hide animation has ended;
     * onScrollChanged compares against it to decide whether a hide may start.
     */
    public int offsetHeadBar=0;
    private SharedPreferences mPreferences;

    private View logoEmpresa;
    /**
     * Subtracted from the enlarged frame height in the layout listener.
     */
    private static final int ADDITIONAL_MARGIN_TO_BROWSER = 40;
    /**
     * Applied as the duration, in milliseconds, of every head bar and frame slide; start delays
     * are always set to 0.
     */
    private static final int DELAY_FOR_ANIMATION = 500;
    /**
     * Display size in pixels, captured once in init and reused when the frame height is computed.
     */
    private Point size;
    /**
     * Stays 0 until the first global layout measures the head bar, so slides triggered before then
     * move by 0.
     */
    protected int originalHeadBarHeight;


    /**
     * Each of the three constructors hands off to init, which needs the context to be an Activity.
     */
    public HTML5WebView(Context context) {
		super(context);
		init( context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init( context);
	}
	
	
	private void init(Context context) {
        mContext = context;
		// The cast throws ClassCastException for any non-Activity context, since the window
		// manager, layout inflater and finish() all come from the activity.
		activity = (Activity) mContext;
		/* Get preferences screen, use to get saved user information */
        mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        
        Display display = activity.getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);

		
        /* Layout principal para la transicion de la vista en movimiento.*/
        mLayout = new RelativeLayout(context); // contenedor de la vista
		// The custom_screen layout must supply the main_content and fullscreen_custom_content
		// frames looked up below.
		mBrowserFrameLayout = (FrameLayout) LayoutInflater.from(activity)
				.inflate(R.layout.custom_screen, null);
		mContentView = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mBrowserFrameLayout.findViewById(R.id.fullscreen_custom_content);        
		
		/* Creamos el head bar  de la webView.-*/
		mLayoutHeader = setWebViewHeadBar();
		
		/* Añadimos las vistas al layout propio de animación.*/
		mLayout.addView(mBrowserFrameLayout);
		// The head bar is added after the frame, so it is drawn on top of the page as it slides.
		mLayout.addView(mLayoutHeader);

		/*
		 * Set code to delay the modification of webview and headbar height until
		 * the layout method has been called.
		 */
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					// Runs on the first layout pass, once the head bar has a measured height. For
					// example, with a 1920 px display and a 150 px bar, both heights become 1920 +
					// 150 - 40 = 2030, and the frame gets 150 px top padding so the page starts
					// under the bar.
					@Override
					public void onGlobalLayout() {

						originalHeadBarHeight = mLayoutHeader.getMeasuredHeight();
						
						/* Aqui se hace un resize de la altura de la ventana de la webview,
						 * para que se ajuste mejor a la vista en movimiento.*/
						mLayout.getLayoutParams().height = size.y+ originalHeadBarHeight - ADDITIONAL_MARGIN_TO_BROWSER;
						mBrowserFrameLayout.getLayoutParams().height = size.y+ originalHeadBarHeight- ADDITIONAL_MARGIN_TO_BROWSER;						
						mBrowserFrameLayout.setPadding(0, originalHeadBarHeight, 0, 0);
						// Removing the listener makes the resize happen only once, even though
						// layout passes repeat.
						mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
		
		/*
		 * Set Settings to Browser Object.
		 */
		setWebviewSettings();
		
		/* 
		 * Agregar la vista web al layout del proyecto.
		 */
		mContentView.addView(this);
	}
	
	private void setWebviewSettings() {
		WebSettings s = getSettings();

		/*
		 * Special Settings to zooming pages. 
		 */
		s.setBuiltInZoomControls(true);
		// NARROW_COLUMNS, a wide viewport and overview mode together load pages zoomed out to fit
		// the screen width.
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);

		/*
		 * Support for password and Form.
		 * Saved password and forms.
		 * Involve also other web conditioned modules.
		 */
		s.setSaveFormData(true);
		
		/*
		 * Set Java script by default 
		 */
		s.setJavaScriptEnabled(true);

		/*
		 * Sets whether the DOM storage API is enabled.
		 */
		s.setDomStorageEnabled(true);
		
		/*
		 * Set WebChromeClient and WebViewClient. 
		 */
		mWebChromeClient = new MyWebChromeClient();
	    // The client is kept in a field because hideCustomView calls it directly.
	    setWebChromeClient(mWebChromeClient);
	    setWebViewClient(new CustomWebViewClient());
	    
	    setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
	    
	}
	
	/**
	 * The helper must run first, because mLayoutHeader and logoEmpresa are null until it inflates
	 * the chosen layout.
	 */
	private View setWebViewHeadBar() {

		/* Segun el tipo de interfaz cargamos una cabecera u otra.*/
		setHeadBarTypeAndLogoEmpresaTypeForModelApplication();
		
		/* Set Color of main title.-*/
		mLayoutHeader.setBackgroundColor(Color
				.parseColor(Util.getCfg(mContext).mainColorHEX));
		
		/* Set Title of screen*/
		titleScreen = (TextView) mLayoutHeader.findViewById(R.id.titleScreen);
		titleScreen.setText(WebActivity.titulo);
		titleScreen.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		
		// Tapping the logo area finishes the hosting activity directly, without the back-history
		// handling.
		logoEmpresa.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sirve para cerrar el WebActivity.
				((Activity)mContext).finish();
			}
		});

		return mLayoutHeader;
	}
	
	@SuppressWarnings("deprecation")
	private void setHeadBarTypeAndLogoEmpresaTypeForModelApplication(){
		// tipoInterfaz values 1 to 4 select head_bar_m1 to m4, and any other value falls back to
		// m1. Type 3's logoEmpresa is cast to RelativeLayout and the others to LinearLayout, so
		// the layouts must match or the cast throws.
		if (Util.getCfg(activity).tipoInterfaz == 1) {
			mLayoutHeader = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.head_bar_m1,null);
			logoEmpresa = (LinearLayout)mLayoutHeader.findViewById(R.id.logoEmpresa);
		}else if (Util.getCfg(activity).tipoInterfaz == 2) {
			mLayoutHeader = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.head_bar_m2,null);
			logoEmpresa = (LinearLayout)mLayoutHeader.findViewById(R.id.logoEmpresa);
		}else if (Util.getCfg(activity).tipoInterfaz == 3) {
			mLayoutHeader = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.head_bar_m3,null);
			logoEmpresa = (RelativeLayout)mLayoutHeader.findViewById(R.id.logoEmpresa);
		}else if (Util.getCfg(activity).tipoInterfaz == 4) {
			mLayoutHeader = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.head_bar_m4,null);
			logoEmpresa = (LinearLayout)mLayoutHeader.findViewById(R.id.logoEmpresa);
		}else{
			mLayoutHeader = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.head_bar_m1,null);
			logoEmpresa = (LinearLayout)mLayoutHeader.findViewById(R.id.logoEmpresa);
		}
	}
	
	/**
	 * A growing t means the page was scrolled further down. For example, oldt 100 and t 140 with
	 * offsetHeadBar 0 and a 150 px bar hides the bar, while oldt 140 and t 100 shows it. Equal
	 * values do nothing.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Scroll contenido subiendo
		if (oldt < t) { // Cuando se detecta que el scroll es hacia abajo.
			// The flag is set here, before the animators start, and is cleared only when the head
			// bar animation ends.
			if (offsetHeadBar < originalHeadBarHeight && !animationInProcess) {

				// Evita lanzar otra animacion mientras dura esta.
				 animationInProcess = true;

				// Desplaza la webview para ocupar el hueco de la cabecera.
				fillHeadBarGapWithWebview();
				
				translateHeadBarToHide();
			}
		}
		
		// Scroll contenido bajando
		else if (oldt > t) {
			// offsetHeadBar is always 0 or the bar height, so this holds on any upward scroll
			// while no slide is running, even when the bar is already shown.
			if (offsetHeadBar >= 0 && !animationInProcess) {
				
				// Evita lanzar otra animacion mientras dura esta.
				 animationInProcess = true;
				
				leaveHeadBarGapWithWebview();
				translateHeadBarToShow();
			}
		}
		
	}
	
	private void fillHeadBarGapWithWebview() {
		// getY() includes any current translation, so from an untranslated frame at top 0 with a
		// 150 px bar the target is -150, sliding the page up into the bar's gap.
		ViewPropertyAnimator bodyPropertyAnimator = mBrowserFrameLayout.animate()
				.translationY(0 + (mBrowserFrameLayout.getY() - originalHeadBarHeight))
				.setDuration((long) DELAY_FOR_ANIMATION);
		bodyPropertyAnimator.setStartDelay(0).start();
	}

	private void leaveHeadBarGapWithWebview() {
		// Returns the frame to its laid-out position, reopening the gap for the bar.
		ViewPropertyAnimator bodyPropertyAnimator = mBrowserFrameLayout.animate()
				.translationY(0).setDuration((long) DELAY_FOR_ANIMATION);
		bodyPropertyAnimator.setStartDelay(0).start();
	}
	
	/**
	 * Shared by both slide directions so a scroll during a running slide cannot start another one.
	 */
	private boolean animationInProcess =false;
	@SuppressLint("NewApi")
	private void translateHeadBarToHide() {
		ViewPropertyAnimator headbarPropertyAnimator = mLayoutHeader.animate().translationY(-originalHeadBarHeight).setDuration(
				(long) DELAY_FOR_ANIMATION);
		headbarPropertyAnimator.setStartDelay(0).start();
		// On end, the listener clears the busy flag and records the bar as fully hidden by setting
		// the offset to its height.
		headbarPropertyAnimator.setListener(new Animator.AnimatorListener() {
			
			@Override
		    public void onAnimationStart(Animator animation) {
				 animationInProcess = true;
			}
		    
		    @Override
		    public void onAnimationRepeat(Animator animation) {
		 
		    }
		    
		    @Override
		    public void onAnimationEnd(Animator animation) {
		    	 animationInProcess = false;
		    	 offsetHeadBar = originalHeadBarHeight;

		    }
		    
		    @Override
		    public void onAnimationCancel(Animator animation) {
		 
		    }
		});
	}
	
	@SuppressLint("NewApi")
	private void translateHeadBarToShow() {
		ViewPropertyAnimator headbarPropertyAnimator = mLayoutHeader.animate()
				.translationY(0).setDuration((long) DELAY_FOR_ANIMATION);
		headbarPropertyAnimator.setStartDelay(0).start();
		
		// On end, the listener clears the busy flag and records the bar as fully shown with offset
		// 0.
		headbarPropertyAnimator.setListener(new Animator.AnimatorListener() {
			
			@Override
		    public void onAnimationStart(Animator animation) {
				 animationInProcess = true;
			}
		    
		    @Override
		    public void onAnimationRepeat(Animator animation) {
		 
		    }
		    
		    @Override
		    public void onAnimationEnd(Animator animation) {
		    	 animationInProcess = false;
		    	 offsetHeadBar = 0;

		    }
		    
		    @Override
		    public void onAnimationCancel(Animator animation) {
		 
		    }
		});
	}

	/**
	 * The root view to put on screen; the web view itself sits inside its content frame.
	 */
	public RelativeLayout getLayout() {
		return mLayout;
	}

	/**
	 * Indicates if the video is being displayed using a custom view (typically
	 * full-screen)
	 * 
	 * @return true it the video is being displayed using a custom view
	 *         (typically full-screen)
	 */
	public boolean inCustomView() {
		return (mCustomView != null);
	}

	/**
	 * Hides a custom/full-screen video being displayed.
	 */
	public void hideCustomView() {
		mWebChromeClient.onHideCustomView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here only when no custom view is showing and there is history to return
		// to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mCustomView == null && canGoBack()) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private class MyWebChromeClient extends WebChromeClient {

		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {

			// The page is hidden even when the new view is about to be rejected below.
			HTML5WebView.this.setVisibility(View.GONE);

			// if a view already exists then immediately terminate the new one
			if (mCustomView != null) {
				// Only one custom view is kept; a second request is told at once that it was
				// hidden.
				callback.onCustomViewHidden();
				return;
			}

			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;

			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			
			// Does nothing when no custom view is showing, so a repeated hide call is harmless.
			if (mCustomView == null) {
				return;
			}

			// Hide the custom view.
			mCustomView.setVisibility(View.GONE);

			// Remove the custom view from its container.
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// WebView is told after the view has been removed and the container hidden; the page
			// is shown again last.
			mCustomViewCallback.onCustomViewHidden();

			HTML5WebView.this.setVisibility(View.VISIBLE);

		}

		@Override
		public View getVideoLoadingProgressView() {

			// Inflated on first request and the same view is returned on every later call.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			((Activity) mContext).setTitle(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) mContext).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Shows the requesting origin. OK grants access and Cancel or dismissal denies it; the
			// final false means the choice is not retained.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(origin);
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					callback.invoke(origin, false, false);
				}
			});
			builder.create().show();
		}

	}

	private class CustomWebViewClient extends WebViewClient {

		public CustomWebViewClient() {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {

			// Returning false lets the WebView load every navigated link itself instead of handing
			// it to another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			// Makes the view visible again on each page start, undoing a hide set by
			// onReceivedError.
			view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {			
			String message = "Error" + description;
			Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			// The failed page is hidden after the toast; the next page start shows it again.
			view.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.notification_error_ssl_cert_invalid);
			// OK lets the load continue despite the certificate error, while Cancel or dismissing
			// the dialog stops it.
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.proceed();
						}
					});
			builder.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					handler.cancel();
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

}
