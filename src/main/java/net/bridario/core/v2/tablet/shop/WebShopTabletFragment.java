/*
 * Shows a store policy in a WebView: the page from the "link" argument when one is given,
 * otherwise HTML text read from the default shared preferences. The views are looked up in
 * onCreateView, and the content is loaded in onActivityCreated, once the view exists.
 */
package net.bridario.core.v2.tablet.shop;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import net.bridario.tienda5334id2420.R;

/**
 * Politica de la tienda en tablet (privacidad, envio o ventas), elegida por el argumento "titulo".
 * Los textos son los que ShopTabletActivity guarda de la configuracion de la tienda (SHIP_PRIVACY,
 * SHIP_POLICY, SHIP_SALES); si "link" trae una direccion, se carga esa pagina.
 */
public class WebShopTabletFragment extends Fragment {

	private ViewGroup mLayoutRootNode;
	private WebView mWebView;
	private SharedPreferences mPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_fragment, container, false);
		mLayoutRootNode = (ViewGroup) view.findViewById(R.id.rootNode);
		mWebView = (WebView) view.findViewById(R.id.webview);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String link = getArguments().getString("link");
		String titulo = getArguments().getString("titulo");

		// An empty link counts as no link, so the stored policy text is used.
		if (link != null && !link.equals("")) {
			mWebView.loadUrl(link);
		} else {
			String texto = "";
			// The "titulo" argument must equal one of the three localized policy strings exactly;
			// any other title leaves the body empty.
			if (getString(R.string.privacy_policy).equals(titulo)) {
				texto = mPreferences.getString("SHIP_PRIVACY", "");
			} else if (getString(R.string.send_policy).equals(titulo)) {
				texto = mPreferences.getString("SHIP_POLICY", "");
			} else if (getString(R.string.sales_policy).equals(titulo)) {
				texto = mPreferences.getString("SHIP_SALES", "");
			}

			// The stored text goes into the body as it is, so any markup in it is rendered as
			// HTML.
			String html = "<html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1'></head>"
					+ "<body style='text-align:justify;color:black;font-size:16;margin: 0px 0px 0px 0px; padding:10px !important;'>"
					+ texto + "</body></html>";
			// The HTML is passed as a string with a null base URL and an explicit UTF-8 encoding.
			mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}
}
