package net.bridario.core.v2.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    /**
     * Target size of the M10 pull-down menu, shared by all instances. ExpandCollapseAnimation
     * copies these in its constructor, so they must be set before an animation is built. Later
     * changes don't reach an animation already created.
     */
    private static int anchoMenuDesplegableM10h;
    private static int altoMenuDesplegableM10h;

    private SharedPreferences mPreferences;
    private Locale myLocale;
    /**
     * In-memory copy of the key. GetApiKey also writes it to preferences under "X-API-KEY".
     */
    private String x_api_key = "";       //API key
    /**
     * Only IsUserRegistered changes this, and only when a 201 reply arrives. Otherwise it stays
     * false.
     */
    private boolean isUserRegister = false; //guardamos el estado del user

    /**
     * Saves the language under "language", switches the app resources to it, and then calls
     * onConfigurationChanged directly so the screen reacts to the new locale.
     */
    public void setLocale(String lang){
        SharedPreferences.Editor editor;

        editor = mPreferences.edit();
        editor.putString("language", lang);
        SharedPreferencesCompat.apply(editor);

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        //aplicamos la nueva configuracion
        onConfigurationChanged(conf);

    }

    /**
     * Shows the background stored as Base64 under "bgBase64". If the bytes don't decode to an
     * image, decodeByteArray returns null and that null is set on the view.
     */
    private void changeBg(ImageView imagenBackground) {
        String bgBase64 = mPreferences.getString("bgBase64", "");
        byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
        Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imagenBackground.setImageBitmap(logoEmpresaBitmap);
    }


    /** Este metodo intenta obtener la ultima posicion conocida del dispositivo a traves de la red */
    private LatLng trySetLocation() {
        LatLng myPosition = null;
        // Getting LocationManager object from System Service LOCATION_SERVICE
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // Only the network provider is asked, and only for its cached fix. Nothing here requests a
        // fresh location.
        String provider = LocationManager.NETWORK_PROVIDER;

        // Getting Current Location
        Location fastLocation = locationManager.getLastKnownLocation(provider);
        if(fastLocation != null){
            double latitude = fastLocation.getLatitude();
            double longitude = fastLocation.getLongitude();
            myPosition = new LatLng(latitude,longitude);
        }
        // Null when the provider had no last known location, so callers must handle null.
        return myPosition;
    }


    /**
     * Turns a sync broadcast into onActivityResult(1, RESULT_OK, intent), so a finished content
     * sync goes through the same path as request code 1.
     */
    public class ContentSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.onActivityResult(1, RESULT_OK, intent);
        }
    }

    /* Recibe los avisos de notificaciones remotas (actualizadas, borradas y añadidas) y muestra un toast */
    public class ContentUpdateReceiver extends BroadcastReceiver {

        /**
         * Actions other than the three below are ignored, and no toast is shown for them.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            //Comprobamos el tipo de acción
            if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
                Util.showToast(MainActivity.this, R.string.notify_updated_notifications);
            } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {
                Util.showToast(MainActivity.this, R.string.notify_deleted_notifications);
            } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification")) {
                Util.showToast(MainActivity.this, R.string.notify_added_notifications);
            }
        }

    }

    /**
     * Queries the URI in uri[0]. Only HTTP 201 counts as an answer, and its body is returned. Any
     * other status or a network error returns null, and onPostExecute then changes nothing.
     */
    class IsUserRegistered extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == 201) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    // Thrown only to reach the silent IOException handler below, so the task
                    // returns null.
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {

                // Stays empty when the JSON can't be parsed or has no "found", which is then
                // treated the same as not registered.
                String found = "";
                try {
                    org.json.JSONObject jObject = new org.json.JSONObject(result);
                    found = jObject.getString("found");
                } catch (JSONException e) {
                }


                // Only the exact string "true" counts. getString turns both {"found":true} and
                // {"found":"true"} into "true"; any other value is handled as not registered.
                if (found.equals("true")) {
                    isUserRegister = true;
                    registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_logout));
                } else {
                    isUserRegister = false;
                    registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_register) + " / " + getApplicationContext().getResources().getString(R.string.loginRegistro));
                    // Not registered: the stored key is blanked and is_user_logged is set to
                    // false.
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("X-API-KEY", ""); //borramos el api_key
                    editor.putBoolean("is_user_logged", false); //indicamos que no estamos registrados
                    SharedPreferencesCompat.apply(editor);
                }
                // Shown after either answer, but never when the request failed, since result is
                // then null.
                registerViewSetVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches a key for the configured email. opciondeVuelta records the outcome: 0 for a network
     * error, 1 for HTTP 200, 2 for any other status. Only 1 is acted on.
     */
    public class GetApiKey extends AsyncTask<String, String, String> {

        private boolean showProgressDialog = false;

        public boolean isShowProgressDialog() {
            return showProgressDialog;
        }

        public void setShowProgressDialog(boolean showProgressDialog) {
            this.showProgressDialog = showProgressDialog;
        }

        int opciondeVuelta = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {

            String pageresult = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", Util.getCfg(getApplicationContext()).email));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                // The body is read before the status is checked, so on a non-200 reply pageresult
                // holds the error body, which onPostExecute then ignores.
                pageresult = EntityUtils.toString(response.getEntity());
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    opciondeVuelta = 1;
                } else {
                    opciondeVuelta = 2;
                }

            } catch (ClientProtocolException e1) {
            } catch (IOException e) {
            }

            return pageresult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            switch (opciondeVuelta) {

                case 1:

                    //obtenemos el KEY-API
                    try {

                        org.json.JSONObject jObject = new org.json.JSONObject(result);
                        // If the JSON can't be parsed or has no "key", x_api_key keeps its
                        // previous value, and that value is what gets stored below.
                        x_api_key = jObject.getString("key");


                    } catch (JSONException e) {
                    }

                    //escribimos en las sharedPreferences
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("X-API-KEY", x_api_key); //guardamos el api_key
                    SharedPreferencesCompat.apply(editor);

                    //miramos si esta configurada la geolocalizacion
                    if (Util.getCfg(getApplicationContext()).geoAlerts) {

                        //arrancamos el servicio de localizacion
                        Intent intentLocation = new Intent(getApplicationContext(), LocationService.class);
                        startService(intentLocation);

                    }


                    break;


            }

        }
    }

    /**
     * Grows (type 0) or shrinks (any other type) a view between 0x0 and the M10 menu size, in
     * proportion to the interpolated time. For example, with an end width of 400 at time 0.25,
     * expanding gives 100 and collapsing gives 300.
     */
    public class ExpandCollapseAnimation extends Animation implements android.view.animation.Animation.AnimationListener {
        private View mAnimatedView;
        private int mEndHeight;
        private int mEndWidth;
        private int mType;
        private LinearLayout layoutMenuShown;
        private LinearLayout layoutMenu;

        public ExpandCollapseAnimation(View view, int duration, int type, LinearLayout layoutMenu, LinearLayout layoutMenuShown) {
            setDuration(duration);
            mAnimatedView = view;
            mEndWidth = anchoMenuDesplegableM10h;
            mEndHeight = altoMenuDesplegableM10h;
            mType = type;
            // An expand starts from 0x0 and is made visible here, before the first frame runs.
            if (mType == 0) {
                mAnimatedView.getLayoutParams().width = 0;
                mAnimatedView.getLayoutParams().height = 0;
                mAnimatedView.setVisibility(View.VISIBLE);
            }
            this.layoutMenu = layoutMenu;
            this.layoutMenuShown = layoutMenuShown;
            // Listens to itself so onAnimationEnd can switch the background once a collapse
            // finishes.
            setAnimationListener(this);
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Before the last frame, sizes are scaled by the time. The final frame sets exact
            // values, so rounding from the int casts leaves no leftover size.
            if (interpolatedTime < 1.0f) {

                if (mType == 0) {
                    mAnimatedView.getLayoutParams().height = (int) ((mEndHeight) * interpolatedTime);
                    mAnimatedView.getLayoutParams().width = (int) ((mEndWidth) * interpolatedTime);
                } else {
                    mAnimatedView.getLayoutParams().width = mEndWidth - (int) ((mEndWidth) * interpolatedTime);
                    mAnimatedView.getLayoutParams().height = mEndHeight - (int) ((mEndHeight) * interpolatedTime);
                }
                mAnimatedView.requestLayout();
            } else {

                if (mType == 0) {
                    mAnimatedView.getLayoutParams().width = mEndWidth;
                    mAnimatedView.getLayoutParams().height = (int) mEndHeight;
                } else {
                    // A collapse ends with height 0 and GONE. Width keeps whatever the last scaled
                    // frame gave it.
                    mAnimatedView.getLayoutParams().height = 0;
                    mAnimatedView.setVisibility(View.GONE);
                }

                mAnimatedView.requestLayout();
            }

        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ExpandCollapseAnimation anim = (ExpandCollapseAnimation) animation;
            // Only a collapse of type 1 changes the background. An expand leaves it as it is.
            if (anim.mType == 1) {
                layoutMenu.setBackgroundResource(R.drawable.rounded_layout_oval_collapsed_m10);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    }

    /**
     * Static, so it keeps no implicit reference to the activity. The only context it holds is the
     * one passed in. Its fields hold the views of one layout variant.
     */
    private static class M1UiHolder {

        public M1UiHolder(Context _context) {
            mContext = _context;
        }

        private SlidingMenu slidingMenu;

        private class CustomWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // With no back history, the button is disabled while the page loads.
                // onPageFinished enables it again.
                if (!mWebView.canGoBack()) {
                    mButtonSelected.setEnabled(false);
                }

                loadingPage = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mButtonSelected.isEnabled()) {
                    mButtonSelected.setEnabled(true);
                }

                // loadingPage is true only between the start and the end of a page load.
                loadingPage = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The error description is shown after the fixed prefix as a long toast.
                String errorMessage = "BUM!" + description;
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        private Button mButtonSelected;
        private boolean loadingPage = false;
        private WebView mWebView;
        private TextView mTitle;
        private TextView mDescription;
        private RelativeLayout descriptionImageContentLayout;
        private ImageView mImageBackground;

        private ImageView slidingCategoryLabelImageView;
        private ImageView slidingSocialLabelImageView;
        private Button mTwitterView;
        private Button mFacebookView;
        private Button mInstagramView;
        private Button mLinkedInView;
        private TextView mLoadPercentageView; //Barra de progreso porcentual
        private ProgressBar mProgressBar; //Barra de progreso circular

        private ViewGroup listaCategoriasLayout;
        private Button infoButton;

        //layout para añadir los botones de social buttons de la app...
        private LinearLayout mSocialContent;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;

        private ScrollView scrollView;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;

        private View.OnClickListener ocl;
    }

    /**
     * Views of another layout variant, following the same pattern as M1UiHolder.
     */
    private static class M2UiHolder {

        public M2UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private TextView tituloApp;

        private ViewGroup listaCategoriasLayout;

        private Button btnTwitter;
        private Button btnFacebook;
        private Button btnInstagram;
        private Button btnLinkedIn;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;

        private View.OnClickListener ocl;
    }

    private static class M3UiHolder {

        public M3UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;

        private ImageView mTwitterView;
        private ImageView mFacebookView;
        private ImageView mInstagramView;
        private ImageView mLinkedInView;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;

        private View.OnClickListener ocl;
    }

    private static class M4UiHolder {
        public M4UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;
        private TextView appNameText;

        private Tree.Node<Categoria> lastCategoryNode;

        private View twitterView;
        private View facebookView;
        private View instagramView;
        private View linkedinView;

        private View profileView;
        private View shopView;
        private View registerView;
        private View geoView;
        private View contactViev;
        private View unreadNotifView;

        private Context mContext;
        private View.OnClickListener ocl;
    }


    private static class M5UiHolder {

        public M5UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;
        private SlidingMenu slidingMenu;
        private LinearLayout mAppMailLayout;
        private LinearLayout mAppPhoneLayout;
        private LinearLayout mAppWebLayout;
        private ScrollView scrollView;

        private Button mButtonSelected;

        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private RelativeLayout descriptionImageContentLayout;
        private TextView mAppDescTextView;
        private TextView mAppInfoTextView;
        private TextView slidingCategoryButtoTextView;
        private TextView mAppMailTextView;
        private TextView mAppPhoneTextView;
        private TextView mAppWebTextView;

        private TextView mAppNameTextView;
        private TextView mAppTwitterTextView;
        private TextView mAppFacebookTextView;
        private TextView mAppInstagramTextView;
        private TextView mAppLinkedInTextView;


        private TextView mAppMailTextIcon;
        private TextView mAppPhoneTextIcon;
        private TextView mAppWebTextIcon;
        private View mainSeparatorView;
        private Context mContext;
        private View.OnClickListener ocl;
    }


    private static class M6UiHolder {

        public M6UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private TextView mTitle;
        private TextView mDescription;
        private TextView slidingCategoryLabelTextView;
        private ViewGroup listaCategoriasLayout;
        private SlidingMenu slidingMenu;
        private ScrollView scrollView;
        private Button infoButton;

        private LinearLayout maskLayout;
        private Button mTwitterView;
        private Button mFacebookView;
        private Button mInstagramView;
        private Button mLinkedInView;
        private ImageView mask;


        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;
        private View.OnClickListener ocl;
    }

    private static class M7UiHolder {
        public M7UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ImageView imgFooter;
        private ScrollView scrollViewm7;
        private LinearLayout mLayoutAppView;

        private TextView tituloApp;
        private TextView imageInfo;
        private ViewGroup listaCategoriasLayout;
        private LinearLayout mAuxiliarView;


        private TextView mRegisterText;
        private RelativeLayout mLayoutStickyBox;
        /**
         * M7 has no registroHolder. Registration uses this layout together with mRegisterText
         * instead.
         */
        private RelativeLayout mRegisterView;
        private RelativeLayout mTwitterView;
        private RelativeLayout mFacebookView;
        private RelativeLayout mInstagramView;
        private RelativeLayout mLinkedInView;
        public ImageView imageForFotter;


        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;
        private View.OnClickListener ocl;

        private View viewTransM7;
        private View viewTrans;

    }

    private static class M8UiHolder {
        public M8UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;
        private View profileView;
        private View shopView;
        private View registerView;
        private View geoView;
        private View contactViev;
        private View unreadNotifView;

        private TextView mAppFacebookTextView;
        private TextView mAppInstagramTextView;
        private TextView mAppLinkedInTextView;
        private TextView mAppTwitterTextView;
        private TextView mAppNameTextView;

        private Tree.Node<Categoria> lastCategoryNode;
        private TextView volverFontIcon;
        private TextView volverText;

        private LinearLayout volverLayout;
        private LinearLayout layoutEstatico1;
        private LinearLayout layoutEstatico2;
        private LinearLayout layoutEstatico3;

        private Context mContext;
        private View.OnClickListener ocl;


    }

    private static class M9UiHolder {

        public M9UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;

        private TextView tituloApp;

        private TextView txtMenu;
        private LinearLayout layoutMenu;
        private View bandaColorApp;

        private Button btnTwitter;
        private Button btnFacebook;
        private Button btnInstagram;
        private Button btnLinkedIn;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;

        private View.OnClickListener ocl;
    }

    private static class M10UiHolder {

        public M10UiHolder(Context _context) {
            mContext = _context;
        }


        private View vistaSemiTransparente;
        private ImageView mImageBackground;
        private TextView mTitle;

        private TextView mDescription;
        private LinearLayout layoutMenu;

        private Button btnTwitter;
        private Button btnFacebook;
        private Button btnInstagram;
        private Button btnLinkedIn;

        private ViewGroup listaCategoriasLayout;
        private Button infoButton;
        private LinearLayout layoutMenuWithCategories;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private TextView txtMenu;

        private TextView txtMenuPullDown;
        private LinearLayout separadorLayout;
        private LinearLayout layoutCategoriesShown;
        private android.view.View.OnClickListener ocl;
        private Context mContext;
    }
}
