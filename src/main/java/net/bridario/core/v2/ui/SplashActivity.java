/*
 * Splash screen that picks the app's startup route from stored preferences, showing a bundled or
 * cached look while it decides. When no config has been stored yet, it loads the config bundled in
 * the assets and opens SyncDialog; otherwise it shows the stored background and company logo. With
 * a network, ReadJSONUpdated fetches any newer config, refreshes the background and
 * registration-field state, then waits 4.5 s before starting push, the sync service and the next
 * screen. Without a network, a timer picks the next screen at once. On first run, GetApiKey stores
 * an API key and reports the first install. All of these share state through fields such as
 * isFirstAppRun and emptyRegistrationFields and through the default SharedPreferences.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.xtify.sdk.api.XtifySDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.ui.SyncDialog;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.FirstInstallTask;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.util.Util;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{
    /**
     * Set in onCreate before setupImageWorker runs; the inner tasks and timers use it after
     * onCreate returns.
     */
    private Context mContext;

    private GoogleCloudMessaging gcm;

    /**
     * Holds the "xtify" preference; when it is empty, push setup uses requestTokenPushIfNeeded
     * instead of XtifySDK, both in the timer and in GetApiKey.onPostExecute.
     */
    private String xtifyConst = "";

    private Animation animation;
    private String parentId = "";
    private String update = "";

    private String colorMain = "";
    private String idAdvertiser = "";
    private String versionJSON = "";
    private String register_needed = "";

    private String jsonForRegister = "";
    public SharedPreferences preferences;

    private View mLogoAdvertiserView;
    private ImageView mImageLogoEmpresa;
    private ImageView mImageBackground;
    private RelativeLayout mLayoutRootNode;

    private boolean hasParent;
    private boolean isAppConfigured;
    private boolean isUserRegistered;
    private boolean isFirstAppRun;
    /**
     * Only ReadJSONUpdated.onPostExecute sets this, so on the offline path it stays false and the
     * need_register flag alone decides whether PreRegisterActivity opens.
     */
    private boolean emptyRegistrationFields;

    private boolean isTablet = false;

    ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only phones are locked to portrait; tablets keep any orientation and later get a plain
        // color background instead of the image.
        this.isTablet = Util.isTabletDevice(this);
        if (!this.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);

        // Lifts all thread-policy checks so that changeBg, called below on the UI thread, can
        // download the background image synchronously.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        mContext = this;

        // Must come after mContext is assigned, because the loader configuration is built from it.
        setupImageWorker();

        mLayoutRootNode = (RelativeLayout) findViewById(R.id.rootNode);
        mLogoAdvertiserView = findViewById(R.id.logo_bridario);
        mImageLogoEmpresa = (ImageView) findViewById(R.id.logo_empresa);
        mImageBackground = (ImageView) findViewById(R.id.background);

        animation = AnimationUtils.loadAnimation(mContext, R.anim.fadein);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Defaults for a fresh install: not registered, first run, not configured. The last one
        // sends control into the asset-config branch.
        this.isUserRegistered = preferences.getBoolean("is_user_registered", false);
        this.isFirstAppRun = preferences.getBoolean("is_first_app_run", true);
        this.isAppConfigured = preferences.getBoolean("is_app_configured", false);

        //si la app no está configurada, se carga la configuración incluida en los assets
        if (!this.isAppConfigured) {

            mLogoAdvertiserView.setVisibility(View.GONE);

            // SyncDialog starts as a separate activity on top; this activity keeps running and
            // still performs the timed transition below.
            Intent intentDialog = new Intent(mContext, SyncDialog.class);
            startActivity(intentDialog);

            // If the asset read fails, this is null and readNewJson receives null.
            String jsonConfig = loadJSONFromAsset();

            Util.readNewJson(mContext, jsonConfig);

            //Load stored color main/id
            this.colorMain = preferences.getString("colorMain", "");
            // The preference reads from here on expect readNewJson to have stored colorMain, id,
            // version, has_parent and fullNewJsonConfig. Color.parseColor throws on an empty or
            // malformed value, so colorMain must be a string such as "#1A2B3C".
            this.mLayoutRootNode.setBackgroundColor(Color.parseColor(colorMain));

            this.mImageBackground.setVisibility(View.INVISIBLE);

            this.idAdvertiser = preferences.getString("id", "");
            this.versionJSON = preferences.getString("version", "");

            this.hasParent = preferences.getBoolean("has_parent", false);
            this.jsonForRegister = preferences.getString("fullNewJsonConfig", "");
        }
        else {

            // The advertiser logo only fades in for an already configured app; in the first branch
            // it is hidden.
            if (this.mLogoAdvertiserView != null)
                this.mLogoAdvertiserView.startAnimation(animation);


            this.versionJSON = preferences.getString("version", "");
            this.idAdvertiser = preferences.getString("id", "");

            //Mostrar un popup mientras se actualiza el fondo (ha cambiado de versión)
            int versionOldBg = Integer.valueOf(preferences.getString("bgOldVersion", "1"));
            int versionStoredBg = Integer.valueOf(preferences.getString("versionBg", "1"));

            if (versionOldBg != versionStoredBg) {
                progress = new ProgressDialog(mContext);
                progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
                progress.setTitle(mContext.getResources().getString(com.caldroid.R.string.app_name));
                progress.setMessage(mContext.getResources().getString(R.string.changing_bg));
                progress.setCancelable(false);
                progress.show();
            }

            //Cargar la imagen de background
            try {
                // A failed download or decode inside changeBg throws here; catching it lets the
                // splash continue with whatever background is already set.
                changeBg();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            //Mostrar el logo de la empresa
            String logoEmpresa = preferences.getString("logoB", "");
            this.mImageLogoEmpresa.setVisibility(View.VISIBLE);

            // The company logo is stored as Base64 text under "logoB"; when it is empty the view
            // is shown without a bitmap.
            if(!logoEmpresa.equals(""))
            {
                byte[] decodedString = Base64.decode(logoEmpresa, Base64.DEFAULT);
                Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                this.mImageLogoEmpresa.setImageBitmap(logoEmpresaBitmap);
            }

        }

        //Establecer fondo de color/ocultar el fondo en caso de tablets
        if (this.isTablet) {
            // Tablets drop the background image entirely and use the configured main color, which
            // must also parse as a color.
            this.mImageBackground.setVisibility(View.GONE);
            this.colorMain = preferences.getString("colorMain", "");
            this.mLayoutRootNode.setBackgroundColor(Color.parseColor(colorMain));
        }



        //Se debe ir al método ReadJSONUpdated para comprobar si hay algún cambio en la ultima versión del JSON
        if (Utils.networkAvailable(mContext)) {
            try {
                // The advertiser id and the current config version are sent in the request path so
                // the server can answer with changes since that version. Any outcome, including a
                // null body, leads to the timed transition in onPostExecute.
                new ReadJSONUpdated().execute("http://backend.example/api/appchanges/adv/" + this.idAdvertiser + "/vson/" + this.versionJSON);
            } catch (Exception e) {
            }
        } else { //No hay cobertura
            //Get xtify if exists
            this.xtifyConst = preferences.getString("xtify", "");
            String xtifyConst = preferences.getString("xtify", "");
            if (!xtifyConst.equals("")) {
                // Offline, Xtify starts immediately with the stored key and PROJECT_NUMBER as the
                // sender id. The timer below repeats this start.
                XtifySDK.start(mContext, xtifyConst, PROJECT_NUMBER);
            }

            // A 4.5 s delay before leaving the splash; onTick does nothing, so only onFinish
            // matters.
            new CountDownTimer(4500L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Intent intentActivity = new Intent();
                    //Get xtify if exists
                    String xtifyConst = preferences.getString("xtify", "");
                    if (!xtifyConst.equals("")) {
                        XtifySDK.start(mContext, xtifyConst, PROJECT_NUMBER);
                    }

                    //Primer arranque: se comprueba si hace falta el registro
                    if (isFirstAppRun) {

                        // The first-run flag is cleared before navigating, so the next launch
                        // takes the non-first-run branch even if registration is skipped now.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("is_first_app_run", false);
                        SharedPreferencesCompat.apply(editor);

                        register_needed = preferences.getString("need_register", "");

                        // Registration is offered only when need_register is exactly "1" and
                        // registration fields are not known to be empty. Tablets go straight to
                        // MainActivityTablet in this case, without the clear flags or the sync
                        // extra.
                        if (register_needed.equals("1") && !emptyRegistrationFields) {
                            if (isTablet) {
                                Intent intentActivity1 = new Intent(mContext, MainActivityTablet.class);
                                startActivity(intentActivity1);
                            } else {
                                intentActivity = new Intent(mContext, PreRegisterActivity.class);
                                startActivity(intentActivity);
                            }
                        } else {
                            if (isTablet) {
                                intentActivity.setClass(mContext, MainActivityTablet.class);
                            } else {
                                intentActivity.setClass(mContext, MainActivity.class);
                            }
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The force_sync extra asks the main screen to sync content; on the
                            // phone PreRegisterActivity path it is not sent.
                            intentActivity.putExtra("com.bridario.puublix2.extra.force_sync", true);
                            startActivity(intentActivity);
                        }
                    } else { //No es el primer run, se llama directamente a MainActivity

                        if (isTablet) {
                            intentActivity.setClass(mContext, MainActivityTablet.class);
                        } else {
                            intentActivity.setClass(mContext, MainActivity.class);
                        }
                        intentActivity.putExtra("com.bridario.puublix2.extra.force_sync",
                                true);
                        intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentActivity);
                    }

                    // Finishing removes the splash, so Back from the next screen does not return
                    // to it.
                    finish();
                }
            }.start();
        }
    }

    /**
     * Passed as the sender id wherever XtifySDK.start is called.
     */
    private static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

    /**
     * Downloads the updated app config JSON.
     */
    public class ReadJSONUpdated extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {
            // Runs off the UI thread; the result is the raw config JSON text, or null when the
            // request fails.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                // Both 200 and 202 carry a body that is used as the result. The bytes are turned
                // into text with the platform default charset.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else if (statusLine.getStatusCode() == 202) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    // Closes the connection.
                    response.getEntity().getContent().close();
                    // Any other status becomes an IOException, which the catch below swallows, so
                    // the method returns null.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                // Shutting the connection manager down in finally releases the client's
                // connections on every path, including the swallowed failures.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result skips every config update, but the transition timer below still
            // starts, so the app proceeds with its cached or bundled config.
            if (result != null) {
                Util.readNewJson(mContext, result);
                // When the app was unconfigured, the bundled color was already applied in
                // onCreate; the new config's main color replaces it here.
                if (!isAppConfigured) //No teniamos cache en primera
                    mLayoutRootNode.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
                //En caso de cambio de imagen de background
                try {
                    // Runs again after the new config is read, because that config can raise
                    // versionBg; errors are ignored so the transition still happens.
                    changeBg();
                } catch(Exception e){};


                jsonForRegister = preferences.getString("fullNewJsonConfig", "");
                try {
                    JSONObject obj = new JSONObject(jsonForRegister);
                    // The registration-field state changes only when the stored config contains
                    // "categoriesNew". Without that key, emptyRegistrationFields keeps its
                    // previous value.
                    if (obj.has("categoriesNew")) {
                        JSONArray registrationFields = obj.getJSONArray("registrationField");
                        // For example, a config with "categoriesNew" and "registrationField": []
                        // sets emptyRegistrationFields true and stores registration_fields_set as
                        // false, so the timer skips PreRegisterActivity.
                        if (registrationFields.length() == 0) {
                            emptyRegistrationFields = true;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("registration_fields_set", false);
                            SharedPreferencesCompat.apply(editor);

                        }
                        else {
                            emptyRegistrationFields = false;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("registration_fields_set", true);
                            SharedPreferencesCompat.apply(editor);
                        }
                    }

                } catch (Exception ex) {
                    // Any parse problem, such as an empty stored config or a missing
                    // "registrationField" array, counts as having no registration fields.
                    emptyRegistrationFields = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("registration_fields_set", false);
                    SharedPreferencesCompat.apply(editor);
                }
            }

                // retardo antes de la transición
                new CountDownTimer(4500L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                        // Reading the field here, rather than a local, lets
                        // GetApiKey.onPostExecute later check the same value.
                        xtifyConst = preferences.getString("xtify", "");

                        //Se registra Xtify (si hay)
                        if (!xtifyConst.equals("")) {
                            XtifySDK.start(mContext, xtifyConst, PROJECT_NUMBER);
                        } else if (!preferences.getString("X-API-KEY", "").equals("")) {
                            //Run it if has local API key, if not later when installs.
                            requestTokenPushIfNeeded();
                        }

                        Intent intentService = new Intent(getApplicationContext(), ContentSyncService.class);
                        // The extra marks the sync as requested by an activity; getCfgUpdate runs
                        // right after starting the service.
                        intentService.putExtra("intent.extra.activity_request", true);
                        startService(intentService);
                        Util.getCfgUpdate(mContext);

                        Intent intentActivity = new Intent();

                        //Primer arranque: se comprueba si hace falta el registro
                        if (isFirstAppRun) {

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("is_first_app_run", false);
                            SharedPreferencesCompat.apply(editor);

                            // The API-key request runs asynchronously and is not awaited; the next
                            // screen opens and this activity finishes while it is still in flight.
                            GetApiKey getApiKey = new GetApiKey();
                            getApiKey.execute("https://www.backend.example/api/login/getapikey");

                            register_needed = preferences.getString("need_register", "");

                            // Same routing as the offline timer, except that
                            // emptyRegistrationFields may have been set by the config just read.
                            if (register_needed.equals("1") && !emptyRegistrationFields) {
                                if (isTablet) {
                                    Intent intentActivity1 = new Intent(mContext, MainActivityTablet.class);
                                    startActivity(intentActivity1);
                                } else {
                                    intentActivity = new Intent(mContext, PreRegisterActivity.class);
                                    startActivity(intentActivity);
                                }
                            } else {
                                if (isTablet) {
                                    intentActivity.setClass(mContext, MainActivityTablet.class);
                                } else {
                                    intentActivity.setClass(mContext, MainActivity.class);
                                }
                                intentActivity.putExtra("com.bridario.puublix2.extra.force_sync",
                                        true);
                                intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intentActivity);
                            }
                        } else { //No es el primer run, se llama directamente a MainActivity

                            if (isTablet) {
                                intentActivity.setClass(mContext, MainActivityTablet.class);
                            } else {
                                intentActivity.setClass(mContext, MainActivity.class);
                            }
                            intentActivity.putExtra("com.bridario.puublix2.extra.force_sync",
                                    true);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intentActivity);
                        }

                        finish();
                    }

                }.start();
        }
    }

    private void requestTokenPushIfNeeded() {
        // Stores the GCM instance in the field. A token is requested in the background only when
        // no registration id is stored yet, so repeated calls do not register again.
        gcm = GoogleCloudMessaging.getInstance(mContext);
        String regid = Util.getRegistrationId(mContext);

        if (regid.isEmpty()) {
            Log.d("TAG", "Request a token push");
            Util.registerInBackground(getApplicationContext());
        } else {
            Log.d("TAG", "Token push already available");
        }
    }

    /***
     * GetApiKey from host
     */
    public class GetApiKey extends AsyncTask<String, String, String> {
        /**
         * Only the getter and setter use this flag.
         */
        private boolean showProgressDialog = false;
        private String x_api_key = "";
        /**
         * Outcome code read by onPostExecute: 0 means the request failed with an exception, 1
         * means HTTP 200, 2 means any other status.
         */
        int opcionDevuelta = 0;

        public boolean isShowProgressDialog() {
            return showProgressDialog;
        }

        public void setShowProgressDialog(boolean showProgressDialog) {
            this.showProgressDialog = showProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            //x-api-key
            httppost.addHeader("X-API-KEY", "YOUR_API_KEY");
            HttpResponse response;
            String result = "";
            try {
                // The advertiser id is read from preferences on the background thread and sent as
                // a UTF-8 form field.
                String idAdvertiser = preferences.getString("id", "");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser", idAdvertiser));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
                // The body is read before the status is checked, so result holds the server's text
                // for any status. On an exception it stays "" and opcionDevuelta stays 0.
                result = EntityUtils.toString(response.getEntity());

                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == 200) {


                    opcionDevuelta = 1;

                } else {
                    opcionDevuelta = 2;
                }


            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                // Only outcome 1 does any work; 0 and 2 leave preferences untouched.
                switch (opcionDevuelta) {
                    case 1:
                        try {
                            JSONObject ob = new JSONObject(result);
                            // If the body is not JSON or lacks "key", x_api_key stays "" and that
                            // empty value is still stored below.
                            x_api_key = ob.getString("key");
                        } catch (JSONException e) {
                        }

                        //Store in preferences
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("X-API-KEY", x_api_key);
                        SharedPreferencesCompat.apply(editor);

                        // Without an Xtify key, the push token is requested now that the API key
                        // exists, completing the step the timer postponed on first run.
                        if (xtifyConst.equals("")) {
                            requestTokenPushIfNeeded();
                        }
                        /*Store install to server.*/
                        try {
                            LatLng myPositionForFirsInstall = trySetLocation();

                            // The install report is sent only while is_first_install_analytics is
                            // false, its default. Whether it is set afterwards is up to
                            // FirstInstallTask.
                            boolean isFirstInstall = preferences.getBoolean("is_first_install_analytics", false);
                            if (!isFirstInstall) {
                                FirstInstallTask firstInstall = new FirstInstallTask();
                                firstInstall.setmContext(mContext);
                                firstInstall.setUdid(Utils.getUDID(mContext));
                                // Without a last known location, empty latitude and longitude
                                // strings are sent instead.
                                if (myPositionForFirsInstall == null) {
                                    firstInstall.setLatitud("");
                                    firstInstall.setLongitud("");
                                } else {
                                    firstInstall.setLatitud(String.valueOf(myPositionForFirsInstall.latitude));
                                    firstInstall.setLongitud(String.valueOf(myPositionForFirsInstall.longitude));
                                }
                                firstInstall.execute();
                            }
                        } catch (Exception e) {
                            //No hay permisos
                        }
                        break;
                    case 2:
                        break;
                }
            }

        }
    }

    public String loadJSONFromAsset() {
        String json = null;
        try {

            // Reads the bundled config from assets/json.json in one go, sizing the buffer with
            // available() and doing a single read call.
            InputStream is = getAssets().open("json.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            // The bytes are decoded as UTF-8, re-encoded and decoded again, which yields the same
            // text as the first decode.
            byte[] aux_bytes = new String(buffer, "UTF-8").getBytes("UTF-8");
            json = new String(aux_bytes, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            // On any I/O error the caller gets null instead of an exception.
            return null;
        }
        return json;
    }

    private LatLng trySetLocation() {
        // Returns only the network provider's cached last fix; it requests no new fix, so the
        // result is null when the provider has none.
        LatLng myPositionToSave = null;

        String providerStr = LocationManager.NETWORK_PROVIDER;
        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location fastLocationResult = locationManager.getLastKnownLocation(providerStr);//Se crea un objeto tipo Location para
        //guardar la posicion, actualizada segun el provider
        if (fastLocationResult != null) {
            double lat, lng;
            lat = fastLocationResult.getLatitude();
            lng = fastLocationResult.getLongitude();
            myPositionToSave = new LatLng(lat,lng);
        }

        return myPositionToSave;
    }

    /**
     * Shared image-loader singleton; it must be initialised by setupImageWorker before any display
     * call.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    DisplayImageOptions options;
    private void setupImageWorker(){
        // Uses the library's default configuration tied to mContext, so it has to run after
        // mContext is set in onCreate.
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        // Both an empty URI and a failed load fall back to R.drawable.bg. RGB_565 uses 2 bytes per
        // pixel instead of ARGB_8888's 4, halving bitmap memory at the cost of alpha.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg)
                .showImageOnFail(R.drawable.bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    private void changeBg(){

        // Compares the last background version shown with the one in the current config to choose
        // between the cached image, a fresh download or doing nothing.
        int versionOldBg = Integer.valueOf(preferences.getString("bgOldVersion", "1"));
        int versionStoredBg = Integer.valueOf(preferences.getString("versionBg", "1"));

        String bundleName = preferences.getString("bundle", "");
        // The image address is built from the upper-cased bundle name and the device density, so
        // each density fetches its own PNG.
        String background = "http://www.media.example/resources/android/" + bundleName.toUpperCase() + "/bg_" + Util.getDensityDevice(mContext) + ".png";

        if (versionOldBg == versionStoredBg)
        {
            // On first run with equal versions, the image is downloaded and cached as Base64
            // through encodeBitmapToBase64, but it is not set on the view during this launch.
            if(isFirstAppRun)
            {
                Bitmap bmpBg = getBitmapFromURL(background);
                String bgBase64 = encodeBitmapToBase64(bmpBg);
            }
            else //Load bitmap from base64
            {
                // Later runs decode the cached Base64. An empty cache decodes to zero bytes,
                // decodeByteArray returns null and the view is cleared.
                String bgBase64 = preferences.getString("bgBase64", "");
                byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
                Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                this.mImageBackground.setImageBitmap(logoEmpresaBitmap);
            }
        }
        else if (versionOldBg < versionStoredBg)
        {
            // For example, bgOldVersion 1 and versionBg 2: the new image is downloaded, cached and
            // shown, and 2 is stored below as the old version. If the download returns null,
            // encoding throws before that write, so the next launch tries again.
            Bitmap bmpBg = getBitmapFromURL(background);
            String bgBase64 = encodeBitmapToBase64(bmpBg);

            //mostrarla
            byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
            Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

            this.mImageBackground.setImageBitmap(logoEmpresaBitmap);
        }

        // Recording the stored version as the old one makes the next launch take the equal-version
        // branch. When the old version is greater than the stored one, nothing is shown but the
        // value is still overwritten.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bgOldVersion", String.valueOf(versionStoredBg));
        SharedPreferencesCompat.apply(editor);
    }

    //Obtiene la bitmap de la URL remota y la devuelve
    private Bitmap getBitmapFromURL(String src) {
        // Blocking download that returns null on any I/O error. decodeStream can also return null
        // when the data is not an image.
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();

            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting in finally frees the connection on both success and failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //Codifica la bitmap a base 64 string
    private String encodeBitmapToBase64(Bitmap bmp) {
        ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect. A null bitmap throws
        // here, and the exception reaches changeBg's caller.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
        byte[] b = byteArrayBitmapStream.toByteArray();

        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        // Besides returning the text, this persists it as "bgBase64", which is how both download
        // branches of changeBg fill the cache.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("bgBase64", encodedImage);
        SharedPreferencesCompat.apply(editor);

        return encodedImage;
    }
}
