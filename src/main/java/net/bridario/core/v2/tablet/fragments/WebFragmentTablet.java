/*
 * Shows one web page inside a tablet layout: a header bar coloured from the configuration, a
 * title, a drawer toggle in portrait, and an HTML5WebViewTablet. onCreateView reads the title, URL
 * and static HTML from the arguments. onActivityCreated then picks what to load: the privacy page
 * (online, or a bundled asset when offline), the given URL when a network is available, the static
 * HTML wrapped in a responsive page, or the bundled licences page when the title matches the
 * thanks string. The web view is also kept in a static field so that the static onKeyDown can
 * close a full-screen custom view, while mOwnWebView keeps this instance's view for destroy.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.tablet.HTML5WebViewTablet;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class WebFragmentTablet extends Fragment {
	
	/**
	 * Static, so it points at the web view of whichever instance last ran onCreateView.
	 */
	private static HTML5WebViewTablet mWebView;
	/**
	 * Per-instance reference. onDestroy destroys this one rather than the static view, which a
	 * newer fragment may have replaced.
	 */
	private HTML5WebViewTablet mOwnWebView;
	private String titulo;
	private String url;
	private String staticData;
	private ViewGroup mLayoutParent;
    private View logoEmpresa;
    private ImageView imageView;
    private DrawerArrowDrawable drawerArrowDrawable;
    private Context mContext = getActivity();
	
	@Override
	public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {

        View v = li.inflate(Util.getWebActivityLayoutResId(getActivity()), null);
        mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);
	    // url and staticData may be absent. A null value makes onActivityCreated skip that branch.
	    titulo = getArguments().getString("com.bridario.puublix2.extra.web_activity_titulo");
	    url = getArguments().getString("com.bridario.puublix2.extra.web_activity_url");
        staticData = getArguments().getString("com.bridario.puublix2.extra.web_activity_static_data");

        View mHeadBarFull = (RelativeLayout)v.findViewById(R.id.headBar);
        mHeadBarFull.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

        TextView mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
        mTitleTextView.setText(titulo);
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
        mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));

        // In landscape the title text is hidden. The activity still receives the title through
        // setTitleScreen in onResume, in both orientations.
        if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE)
            mTitleTextView.setVisibility(View.GONE);

	    mWebView = (HTML5WebViewTablet) v.findViewById(R.id.webViewHtml);
	    mOwnWebView = mWebView;

        imageView  = (ImageView) v.findViewById(R.id.drawer_indicator);

        if (isAdded()) {
            setHeadBar();
        }

	    return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The checks run in order, so the privacy URL takes precedence over the generic URL
		// branch. Without a network, the privacy page falls back to the bundled asset rather than
		// hiding the view as other URLs do.
		if ("http://www.bridario.com/main/privacy".equals(url)) {
            mWebView.setVisibility(View.VISIBLE);
            if (Utils.networkAvailable(getActivity())) {
                mWebView.loadUrl("http://www.bridario.com/main/privacy");
            } else {
                mWebView.loadUrl("file:///android_asset/lopd.html");
            }
		} else if (url != null){
            mWebView.setVisibility(View.VISIBLE);

            if (Utils.networkAvailable(getActivity())) {
			    mWebView.loadUrl(url);
            } else {
                mWebView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
            }
		} else if (staticData != null){
            mWebView.setVisibility(View.VISIBLE);

            // The static HTML is wrapped in a page with a mobile viewport and two CSS classes.
            // imgresponsive scales images to the full width. videoWrapper keeps a 16:9 box for
            // embedded iframes, since 56.25% bottom padding is 9/16 of the width.
            String html = "<html><meta charset='UTF-8'><head><meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1'>" +
                    "" +
                    "<style>" +
                    ".imgresponsive { " +
                    "width:100%; " +
                    "height:auto; " +
                    "} " +
                    ".videoWrapper { " +
                    "position: relative; " +
                    "padding-bottom: 56.25%; " +
                    "padding-top: 25px; " +
                    "height: 0; " +
                    "} " +
                    ".videoWrapper iframe { " +
                    "position: absolute; " +
                    "top: 0; " +
                    "left: 0; " +
                    "width: 100%; " +
                    "height: 100%; " +
                    "}" +
                    "</style></head>" +
                    "" +
                    "<body style='text-align:justify;color:black;font-size:16;margin: 0px 0px 0px 0px; padding:10px !important;'>" + staticData +
                    "</body></html>";
            // With a null base URL, relative links inside staticData have no page address to
            // resolve against.
            mWebView.loadDataWithBaseURL(null, html, "text/html",  "UTF-8", null);
        } else if (titulo.equals(getActivity().getResources().getString(R.string.thanks))) {
			// Reached only when both url and staticData are null.
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl("file:///android_asset/licencias.html");
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Records this fragment's "id_fragment" argument as the last fragment shown. This requires
		// the host activity to be MainActivityTablet.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(titulo);
	}

    /**
     * In portrait, an animated drawer-arrow icon follows the drawer slide through the listener and
     * toggles the start drawer on click. A NullPointerException, for example from a missing
     * drawer, is caught and ignored, leaving the icon without behaviour.
     */
    private void setHeadBar() {
        if (isAdded() && ((MainActivityTablet) getActivity()) != null) {

            if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
                drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
                imageView.setImageDrawable(drawerArrowDrawable);

                try {
                    ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                        private float offset;
                        private boolean flipped;

                        // At an offset of 0.995 or more the arrow is flipped, and at 0.005 or less
                        // it is unflipped. Between those values the flip keeps its last state,
                        // while the parameter still tracks the raw offset.
                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                            offset = slideOffset;

                            // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                            if (slideOffset >= .995) {
                                flipped = true;
                                drawerArrowDrawable.setFlip(flipped);
                            } else if (slideOffset <= .005) {
                                flipped = false;
                                drawerArrowDrawable.setFlip(flipped);
                            }

                            drawerArrowDrawable.setParameter(offset);
                        }
                    });

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START))
                                ((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
                            else
                                ((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
                        }
                    });
                } catch (NullPointerException e) {
                }
            } else {
                // This will remove the "hamburger" button if not in portrait orientation
                imageView.setVisibility(View.GONE);
            }
        }
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves the static web view, which is the one from the most recent onCreateView, and only
		// while the fragment is attached.
		if (isAdded()) {
			mWebView.saveState(outState);
		}
	}
	
	@Override
	public void onStop() {
        super.onStop();
        // Loading is halted while the fragment is not visible. The view itself survives until
        // onDestroy.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
        super.onDestroy();
        if (mOwnWebView != null) {
            mOwnWebView.destroy();
        }
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		try {
			// On view teardown the fragment removes itself by its tag in a new transaction. Any
			// exception, such as a missing activity or a null fragment, is ignored.
			Fragment fragment = getFragmentManager().findFragmentByTag(getTag());	
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		} catch (Exception e) {}
	}
	
	/**
	 * Utilizado para aceptar los eventos BACK de la tecla 
	 * Del home
	 */
	public static void onKeyDown(int keyCode, KeyEvent event) {
            // check if the key event was the Back button and a custom view is shown
            if ((keyCode == KeyEvent.KEYCODE_BACK ) && mWebView.inCustomView()) {
                // When Back is pressed and the static web view shows a full-screen custom view,
                // that view is closed. Otherwise the method does nothing, and the caller's Back
                // handling is unaffected.
                mWebView.hideCustomView();
            }
        }
        
}
