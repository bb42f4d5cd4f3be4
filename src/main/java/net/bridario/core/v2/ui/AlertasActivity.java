/*
 * Shows the stored geolocated alerts in a list and, when a network is available, first syncs them
 * with the server. onCreate reads the X-API-KEY preference, looks up the views, and then either
 * starts GetGeoAlerts or reads the stored alerts directly. The task downloads the alert JSON,
 * parses it into mAlerts, and deletes stored rows whose ids are absent from it. On both the online
 * and offline paths, the screen then shows the stored rows with is_new = 0, read through the
 * content provider. mAlerts is shared between the task and ObtenerAlertasLeidas, which clears and
 * refills it in place.
 */
package net.bridario.core.v2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.AlertasAdapter;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.util.EncodingUtil;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertasActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * The activity itself serves as the context for preferences, the content resolver and the
     * progress dialog.
     */
    private Context mContext = AlertasActivity.this;
    private SharedPreferences preferences;
    /**
     * Read in onCreate before the task starts and sent by doInBackground as a request header; it
     * is an empty string when the preference has not been set.
     */
    private String x_api_key;

    private View mHeadBarView;
    private TextView mTitleView;
    private TextView mNoAlerts;
    private ViewGroup mLayoutParent;
    private RelativeLayout mHeadBar;
    private ListView mListViewAlertas;
    /**
     * A single list instance is reused: the task appends parsed alerts to it, and
     * ObtenerAlertasLeidas clears it and returns the same object.
     */
    private ArrayList<Alert> mAlerts = new ArrayList<Alert>();

    /**
     * Base request address; onCreate appends the advertiser id and "/versioncode/0", so advertiser
     * 42 gives ".../idadvertiser/42/versioncode/0".
     */
    private String url = "https://www.backend.example/api/positions/getallalerts/format/json/idadvertiser/";

    private AlertasAdapter adapter;

    /**
     * setupWidgets must run before the loading branch, because both branches change the visibility
     * of mNoAlerts and mListViewAlertas and set the adapter.
     */
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Util.getAlertasActivityLayoutResId(this));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Darkens the main color for the status bar by scaling the HSV value by 0.8; for
            // example, #FF0000 has value 1.0, which becomes 0.8 and gives about #CC0000.
            float hsv[] = new float[3];
            int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            color = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(color);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The empty default means the request is still sent when no key is stored, with an empty
        // header value.
        x_api_key = preferences.getString("X-API-KEY", "");

        //Obtenemos las referencias
        setupWidgets();

        // Obtenemos las alertas (bien por consulta a servidor o bien desde la BBDD)
        if(Utils.networkAvailable(mContext)){
            // On this path the list is filled later, in onPostExecute on the UI thread; an
            // exception while creating or starting the task is caught and ignored here.
            try {
                GetGeoAlerts alerts = new GetGeoAlerts();
                alerts.execute(url + Util.getCfg(mContext).idAdvertiser + "/versioncode/" + "0");
            } catch (Exception e) {
            }
        }else{
            // Offline: only the locally stored alerts with is_new = 0 are shown, with no server
            // sync or deletion.
            mAlerts = ObtenerAlertasLeidas();
            // An empty result shows the "no alerts" text and hides the list; otherwise the list is
            // shown and the text is hidden.
            if(mAlerts.size() == 0){
                mNoAlerts.setVisibility(View.VISIBLE);
                mListViewAlertas.setVisibility(View.GONE);
            }else{
                mNoAlerts.setVisibility(View.GONE);
                mListViewAlertas.setVisibility(View.VISIBLE);
            }
            adapter = new AlertasAdapter(this, mAlerts, getSupportFragmentManager());
            mListViewAlertas.setAdapter(adapter);
        }

        // tipoInterfaz 3 applies ROBOTO_LIGHT to the whole root layout; 1, 2, 4, 7 and 9 apply
        // ROBOTO_REGULAR; any other value leaves the layout's fonts unchanged.
        switch (Util.getCfg(mContext).tipoInterfaz){
            case 1:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 2:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 3:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_LIGHT, true, false);
                break;
            case 4:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 7:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 9:
                FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the views used by the rest of the activity, colors the title with the configured
     * foreground color and the head bar with the main color, and makes the logo the close button.
     */
    private void setupWidgets() {
        mLayoutParent = (ViewGroup) this.findViewById(R.id.rootNode);
        mTitleView = (TextView) this.findViewById(R.id.titleScreen);
        mTitleView.setText(mContext.getResources().getString(R.string.menu_geopromo));
        mTitleView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));

        mNoAlerts = (TextView) this.findViewById(R.id.txtAlerts);

        // Botones de la barra de arriba
        mHeadBarView = this.findViewById(R.id.logoEmpresa);
        // Clicks on the logo reach onClick, which compares the view by reference.
        mHeadBarView.setOnClickListener(this);
        // Color a la barra de arriba
        mHeadBar = (RelativeLayout) this.findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

        mListViewAlertas = (ListView) this.findViewById(R.id.alertasList);
    }

    @Override
    public void onClick(View v) {
        // Only the logo view closes the screen; clicks from any other view are ignored.
        if(v == mHeadBarView){
            this.closeActivity();
        }
    }

    /**
     * Back goes through closeActivity, so it plays the same custom transition as the logo.
     */
    public void onBackPressed (){
        this.closeActivity();
    }

    private void closeActivity() {
        this.finish();
        // Called right after finish() so the exit uses these animations instead of the default
        // ones.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    }

    /**
     * Queries the provider for rows whose is_new equals "0", newest insert_date_db first, and
     * rebuilds mAlerts from them. If an exception occurs, it is logged and the alerts read up to
     * that point are returned.
     */
    public ArrayList<Alert> ObtenerAlertasLeidas(){
        mAlerts.clear();
        String[] projection = { "_id", "version", "title", "description", "range", "insert_date_db", "is_new" };
        try{
            Cursor c = mContext.getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection, "is_new = ?", new String[] { "0" }, "insert_date_db desc");
            while (c.moveToNext()){
                Alert alerta = new Alert();
                alerta.set_id (c.getString(c.getColumnIndex("_id")));
                alerta.setTitle(c.getString(c.getColumnIndex("title")));
                alerta.setDescription(c.getString(c.getColumnIndex("description")));
                alerta.setRange(c.getString(c.getColumnIndex("range")));
                alerta.setDate_insert_bd(c.getString(c.getColumnIndex("insert_date_db")));
                alerta.setVersionCode(c.getInt(c.getColumnIndex("version")));
                // Any stored value above 0 counts as new; the selection used here requests rows
                // with is_new 0.
                alerta.isNew(c.getInt(c.getColumnIndex("is_new")) > 0);
                mAlerts.add(alerta);
            }
            c.close();
        }catch(Exception ex){
            Debug.LogError(ex);
        }
        return mAlerts;
    }
    /**
     * Fills one Alert from the row matching idAlerta. When no row matches, a fresh empty Alert is
     * returned; when several match, the last row's values are kept.
     */
    public Alert ObtenerAlerta(String idAlerta){
        Alert alerta = new Alert();
        String[] projection = { "_id", "version", "title", "description", "range", "insert_date_db", "is_new" };
        try{
            Cursor c = mContext.getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection, "_id = ?", new String[] { idAlerta }, null);
            while (c.moveToNext()){
                alerta.set_id (c.getString(c.getColumnIndex("_id")));
                alerta.setTitle(c.getString(c.getColumnIndex("title")));
                alerta.setDescription(c.getString(c.getColumnIndex("description")));
                alerta.setRange(c.getString(c.getColumnIndex("range")));
                alerta.setDate_insert_bd(c.getString(c.getColumnIndex("insert_date_db")));
                alerta.setVersionCode(c.getInt(c.getColumnIndex("version")));
                alerta.isNew(c.getInt(c.getColumnIndex("is_new")) > 0);
            }
            c.close();
        }catch(Exception ex){
            Debug.LogError(ex);
        }
        return alerta;
    }

    /**
     * Reads every stored row with no filter into a new list, so mAlerts, which checkAlertsDeleted
     * receives as its argument, is not changed while it is compared.
     */
    public ArrayList<Alert> ObtenerTodasAlertas(){
        ArrayList<Alert> mDataBaseAlerts = new ArrayList<Alert>();
        String[] projection = { "_id", "version", "title", "description", "range", "insert_date_db", "is_new" };
        try{
            Cursor c = mContext.getContentResolver().query(AlertContract.Alerts.CONTENT_URI, projection, null, null, null);
            while (c.moveToNext()){
                Alert alerta = new Alert();
                alerta.set_id (c.getString(c.getColumnIndex("_id")));
                alerta.setTitle(c.getString(c.getColumnIndex("title")));
                alerta.setDescription(c.getString(c.getColumnIndex("description")));
                alerta.setRange(c.getString(c.getColumnIndex("range")));
                alerta.setDate_insert_bd(c.getString(c.getColumnIndex("insert_date_db")));
                alerta.setVersionCode(c.getInt(c.getColumnIndex("version")));
                alerta.isNew(c.getInt(c.getColumnIndex("is_new")) > 0);
                mDataBaseAlerts.add(alerta);
            }
            c.close();
        }catch(Exception e){
            Debug.LogError(e);
        }
        return mDataBaseAlerts;
    }
    // Borra de la BBDD las alertas que ya no vienen en la lista activa
    private void checkAlertsDeleted(ArrayList<Alert> mListActiveAlertsJson){
        // Each row's deletion is deferred to the start of the next iteration, and the final row is
        // handled after the loop. Example: stored A, B, C with active [B] gives A not found
        // (deleted in step 2), B found, C not found (deleted after the loop). With no stored rows
        // the flag stays false and nothing is deleted.
        boolean alertNotFound = false;
        ArrayList<Alert> mListAllAlerts = ObtenerTodasAlertas();
        Alert mAlertActiveJson;
        Alert mAlertDataBase = null;
        for(int i=0; i<mListAllAlerts.size();i++){
            if(alertNotFound){
                // The Alert is given the activity context before delete() is called on it.
                mAlertDataBase.setContext(mContext);
                mAlertDataBase.delete();
            }
            alertNotFound = true;
            mAlertDataBase = mListAllAlerts.get(i);
            // The flag stays true unless this loop finds a matching id. When the active list is
            // empty, every stored row is deleted.
            for(int j=0; j<mListActiveAlertsJson.size();j++){
                mAlertActiveJson = mListActiveAlertsJson.get(j);
                if(mAlertDataBase.get_id().equals(mAlertActiveJson.get_id())){
                    alertNotFound = false;
                    break;
                }else{
                    alertNotFound = true;
                }
            }
        }
        // Handles the last stored row, whose result the loop never gets to act on.
        if(alertNotFound){
            mAlertDataBase.setContext(mContext);
            mAlertDataBase.delete();
        }
    }

    /**
     * Runs the sync as an AsyncTask. onPreExecute shows a blocking dialog on the UI thread, and
     * doInBackground performs the GET on a worker thread and records the outcome in
     * opcionDevuelta. onPostExecute dismisses the dialog and renders the result. Being an inner
     * class, it reads and writes the activity's fields directly.
     */
    public class GetGeoAlerts extends AsyncTask<String, String, String> {
        ProgressDialog progress;
        private boolean showProgressDialog = false;

        public boolean isShowProgressDialog() {
            return showProgressDialog;
        }
        public void setShowProgressDialog(boolean showProgressDialog) {
            this.showProgressDialog = showProgressDialog;
        }
        /**
         * This is 1 when the server answered 200 and 2 for any other status or a failed request.
         */
        int opcionDevuelta = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot dismiss the dialog while the request runs; only
            // onPostExecute dismisses it.
            progress = new ProgressDialog(mContext);
            progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
            progress.setTitle(mContext.getResources().getString(R.string.get_geoalerts));
            progress.setMessage(mContext.getResources().getString(R.string.procesando));
            progress.setCancelable(false);
            progress.show();
        }

        /**
         * Only the first argument is used as the URL. A 200 response body is buffered and returned
         * as a string. Any other status closes the body and throws, so it joins the I/O failure
         * path and returns null. The connection manager is shut down in every case, so each run
         * uses its own client.
         */
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(uri[0]);
            httpget.setHeader("X-API-KEY", x_api_key);
            HttpResponse response;
            String responseString = null;
            try {
                response = httpclient.execute(httpget);
                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    opcionDevuelta = 1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // ByteArrayOutputStream.toString decodes the bytes with the platform default
                    // charset.
                    responseString = out.toString();
                } else{
                    //Closes the connection.
                    opcionDevuelta = 2;
                    // Closing the content stream releases the response before the exception is
                    // thrown.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                opcionDevuelta = 2;
            } catch (IOException e) {
                opcionDevuelta = 2;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed first, whatever the outcome.
            progress.dismiss();
            // A non-200 answer or an I/O failure leaves the result null and takes case 2.
            if (result != null || opcionDevuelta == 2) {
                switch (opcionDevuelta) {
                    case 1:
                        try {
                            // The body must be an object holding an "alerts" array. Invalid JSON
                            // or a missing array jumps to the outer catch, which skips
                            // checkAlertsDeleted, so no rows are deleted, but the stored list is
                            // still shown.
                            JSONObject jObject = new JSONObject(result);
                            JSONArray jArray = jObject.getJSONArray("alerts");
                            // When the task is started from onCreate, mAlerts is still empty here,
                            // so after this loop it holds exactly the server's alerts.
                            for (int i = 0; i < jArray.length(); i++) {
                                Alert alerta = new Alert();
                                List<String> mListaImegesAlerta = new ArrayList();

                                List<AlertLocation> mListaLocationsAlerta = new ArrayList();
                                // Each alert is parsed in its own try block. An entry missing a
                                // field is still kept in the list, so its stored row is not
                                // deleted, and the remaining entries are still read.
                                try {

                                    JSONObject oneObject = jArray.getJSONObject(i);
                                    String idAlert = oneObject.getString("id");
                                    alerta.set_id(idAlert);

                                    String title = oneObject.getString("title");
                                    alerta.setTitle(title);

                                    String range = oneObject.getString("range");
                                    alerta.setRange(range);

                                    String description = oneObject.getString("description");
                                    alerta.setDescription(description);

                                    String versionCode = oneObject.getString("versioncode");
                                    alerta.setVersionCode(Integer.parseInt(versionCode));

                                    // Each alert gets a single location, built from the "lat" and
                                    // "lon" strings.
                                    AlertLocation locationAlert = new AlertLocation();
                                    locationAlert.setLatitude(oneObject.getString("lat"));
                                    locationAlert.setLongitude(oneObject.getString("lon"));
                                    mListaLocationsAlerta.add( locationAlert);
                                    alerta.setLocations(mListaLocationsAlerta);

                                    JSONArray jArrayImages = oneObject.getJSONArray("images");
                                    for (int j = 0; j < jArrayImages.length(); j++) {
                                        try {
                                            JSONObject oneObjectImage = jArrayImages.getJSONObject(j);
                                            // The value is discarded, but getString throws when
                                            // "id" is missing, so such an image is skipped by the
                                            // catch below.
                                            oneObjectImage.getString("id");
                                            String urlAlertImage = oneObjectImage.getString("url");
                                            // The URL is encoded before "_thumb" is inserted, so
                                            // the '.' searched for below is located in the encoded
                                            // string.
                                            urlAlertImage = EncodingUtil.encodeURIComponent(urlAlertImage);
                                            // "_thumb" is inserted before the last '.' of the
                                            // encoded path. For example, "photo.jpg" becomes
                                            // "photo_thumb.jpg", and "a.b.jpg" becomes
                                            // "a.b_thumb.jpg". A name without a '.' makes
                                            // substring throw, and the catch below skips that
                                            // image.
                                            String ext = urlAlertImage.substring(urlAlertImage.lastIndexOf("."),urlAlertImage.length());
                                            String image_without_ext = urlAlertImage.substring(0,urlAlertImage.lastIndexOf("."));
                                            image_without_ext += "_thumb";
                                            urlAlertImage = image_without_ext + ext;
                                            // The thumbnail path is made absolute by prefixing the
                                            // server's base address.
                                            mListaImegesAlerta.add("https://www.backend.example/" + urlAlertImage);
                                        } catch (Exception e) {}
                                    }
                                    alerta.setImages(mListaImegesAlerta);
                                    alerta.setContext(mContext);

                                    mAlerts.add(alerta);
                                } catch (JSONException e) {
                                    // A partially filled alert is still added, which protects its
                                    // id from deletion.
                                    mAlerts.add(alerta);
                                }
                            }
                            // The parsed server alerts decide which stored rows survive.
                            checkAlertsDeleted(mAlerts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The screen then shows the re-read stored alerts with is_new = 0, not the
                        // parsed list.
                        mAlerts = ObtenerAlertasLeidas();
                        // The visibility and adapter handling matches the offline branch of
                        // onCreate, so both paths leave the views in the same states.
                        if(mAlerts.size() == 0){
                            mNoAlerts.setVisibility(View.VISIBLE);
                            mListViewAlertas.setVisibility(View.GONE);
                        }else{
                            mNoAlerts.setVisibility(View.GONE);
                            mListViewAlertas.setVisibility(View.VISIBLE);
                        }
                        adapter = new AlertasAdapter(AlertasActivity.this, mAlerts, getSupportFragmentManager());
                        mListViewAlertas.setAdapter(adapter);
                        break;
                    case 2:
                        // The stored read alerts are shown, as with no network.
                        mAlerts = ObtenerAlertasLeidas();
                        if(mAlerts.size() == 0){
                            mNoAlerts.setVisibility(View.VISIBLE);
                            mListViewAlertas.setVisibility(View.GONE);
                        }else{
                            mNoAlerts.setVisibility(View.GONE);
                            mListViewAlertas.setVisibility(View.VISIBLE);
                        }
                        adapter = new AlertasAdapter(AlertasActivity.this, mAlerts, getSupportFragmentManager());
                        mListViewAlertas.setAdapter(adapter);
                        break;
                }
            }
        }
    }
}
