/*
 * Shows web content in a full-screen HTML5WebView whose head bar title comes from the static
 * titulo field, which must be set from the intent before the view is built. onCreate tints the
 * status bar and reads three intent extras. It then loads one of four sources: a bundled legal
 * page, a remote URL (only when the network is available), caller-supplied HTML wrapped in a
 * styled page, or a bundled licences page. The lifecycle methods stop loading on stop and destroy
 * the web view on destroy. Back first leaves a full-screen custom view, then steps back through
 * page history, and only then closes the activity.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.bridario.core.v1.commons.util.HTML5WebView;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class WebActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Static so that HTML5WebView can read it as WebActivity.titulo while its head bar is being
	 * built; the latest activity to run onCreate overwrites it.
	 */
	public static String titulo;
	private String url;
	private String staticData;
	private Context mContext = this;
	private HTML5WebView mWebViewHTML5; // Webview, prueba con HTML 5
	private WebView mWebView;
	private ProgressBar prgBar;			// Progress Bar
	private ViewGroup mLayoutParent;
	private View logoEmpresa;

	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Colorear la barra de estado con el color principal oscurecido.*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// permitir dibujar el fondo de las barras del sistema:
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			float hsv[] = new float[3];
			// Darkens the configured main colour by scaling only its HSV value. For example,
			// "#3366CC" has value 204/255 = 0.8, which becomes 0.64, so the brightest channel
			// drops to about 163 while hue and saturation stay the same.
			int statusBarDarkerColor = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(statusBarDarkerColor, hsv);
			hsv[2] *= 0.8f; // value component
			statusBarDarkerColor = Color.HSVToColor(hsv);
			// finally change the color
			window.setStatusBarColor(statusBarDarkerColor);
		}
		
		// The extras must be read before HTML5WebView is constructed, because its constructor sets
		// the head bar text from titulo.
		titulo = getIntent().getStringExtra(
				"com.bridario.puublix2.extra.web_activity_titulo");
		url = getIntent().getStringExtra("com.bridario.puublix2.extra.web_activity_url");
		staticData = getIntent().getStringExtra(
				"com.bridario.puublix2.extra.web_activity_static_data");
		
		mWebViewHTML5 = new HTML5WebView(mContext);
	    mWebViewHTML5.getSettings().setSupportZoom(true);
	    // Built-in zoom is on but the on-screen zoom buttons are hidden, which leaves
	    // pinch-to-zoom only.
	    mWebViewHTML5.getSettings().setBuiltInZoomControls(true);
	    mWebViewHTML5.getSettings().setDisplayZoomControls(false);

	    
	    // The content view is the wrapper layout holding the head bar and the browser frame, not
	    // the web view itself.
	    setContentView(mWebViewHTML5.getLayout());

	    // The branches are tried in order, so the legal-notice title wins over any URL or static
	    // data. The licences page loads only when neither a URL nor static data was passed.
	    if (titulo.equals(mContext.getResources().getString(R.string.avisoLegal))) {
	    	/* Cargar web LOPD desde los recursos de la app y no desde la web.*/	    	
			mWebViewHTML5.loadUrl("file:///android_asset/lopd.html");
		}
	    else if (url != null){
			/* Estamos cargando una URL */
			if(Utils.networkAvailable(this)){
				/* Cargar url.*/
				mWebViewHTML5.loadUrl(url);
			}
			else{
				/* No dispone de conexión de internet*/
				mWebViewHTML5.setVisibility(View.GONE);
				if (prgBar != null) {
					prgBar.setVisibility(View.GONE);
				}
				// Offline, nothing is loaded; the web view is hidden and a short toast explains
				// why.
				Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
			}
		}else if(staticData != null){
			
			/* 
			 * Cargar datos estaticos. Pasarlos a la web.
			 * 
			 * */
	    	
			String dataToLoad = "<html>"
					+ "<meta charset='UTF-8'>"
					+ "<head>"
					+ "<meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1'>"
					+ "<style>"
					+ ".imgresponsive { "
					+ "width:100%; "
					+ "height:auto; "
					+ "} "
					+ ".videoWrapper { "
					+ "position: relative; "
					+ "padding-bottom: 56.25%; "
					+ "padding-top: 25px; "
					+ "height: 0; "
					+ "} "
					+ ".videoWrapper iframe { "
					+ "position: absolute; "
					+ "top: 0; "
					+ "left: 0; "
					+ "width: 100%; "
					+ "height: 100%; "
					+ "}"
					+ "</style>"
					+ "</head>"
					+ "<body style='text-align:justify;color:black;font-size:16;margin: 0px 0px 0px 0px; padding:10px !important;'>"
					+ staticData + "<br><br>"
					+ "<br></body>" + "</html>";
			// A null base URL and explicit UTF-8 are used. The wrapper's 56.25% bottom padding,
			// which is relative to width, keeps embedded iframes at 9/16 of the page width.
			mWebViewHTML5.loadDataWithBaseURL(null, dataToLoad, "text/html",
					"UTF-8", null);
		}else if(titulo.equals(mContext.getResources().getString(R.string.thanks))){
			/* Licencias de las librerias usadas.*/
			mWebViewHTML5.loadUrl("file:///android_asset/licencias.html");
		}
	}
		
	@Override
	public void onBackPressed() {
		// Page history is consumed before the activity is allowed to close.
		if (mWebViewHTML5 != null && mWebViewHTML5.canGoBack()) {
			mWebViewHTML5.goBack();
		} else {
			super.onBackPressed();
			// Runs after the default back handling so that the custom exit animation and the
			// vibration still apply.
			closeActivity();
		}
	}

	private void closeActivity() {
		// Cerrar activity con animacion de salida.
		finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_open_exit);
		Utils.vibrate(WebActivity.this);
	}

	@Override
	public void onClick(View v) {
	}

	/*
	 * SAVE ANY INSTANCE STATE.-
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the web view's back/forward list into the bundle next to the activity's own
		// state.
		mWebViewHTML5.saveState(outState);
	}
	
	@Override
	public void onStop() {

		super.onStop();
		if (mWebViewHTML5 != null) {
			// Halts any page load still running once the activity is no longer visible.
			mWebViewHTML5.stopLoading();
		}
	}

	/*
	 * ON CONFIGURATION CHANGED.-
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * ON DESTROY.-
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebViewHTML5 != null) {
			// Releases the web view's resources; the null check covers an onCreate that never
			// reached its construction.
			mWebViewHTML5.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a full-screen custom view is showing, Back only closes it and consumes the key, so
		// neither history navigation nor the activity close happens.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& mWebViewHTML5.inCustomView()) {
			mWebViewHTML5.hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
