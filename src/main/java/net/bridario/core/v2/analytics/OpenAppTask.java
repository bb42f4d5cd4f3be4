/*
 * Reports an app-open event to the analytics endpoint as a form-encoded POST and then clears the
 * stored "saved_seconds" counter. The caller sets the context and calls execute(). onPreExecute
 * loads the API key, the logged-in device id and the UDID on the calling thread. doInBackground
 * builds and sends the request and stores a result code in opcionDevuelta, which onPostExecute
 * reads on the main thread. FirstInstallTask starts one of these after a successful install
 * report.
 */
package net.bridario.core.v2.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.Utils;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Clase para el envio de analiticas cuando el usuario abre la aplicación, llamada
 * a la API
 */
public class OpenAppTask extends AsyncTask<String, String, String> {

    private int RESPONSE_OK = 200;
    private int RESPONSE_PARAMETERS_ERROR = 400; //Bad Request
    private int RESPONSE_ERROR = 401; //unauthorized
    /**
     * Starts at 0 and changes only on a 400 (to 1) or a 401 (to 2); any other status, or an
     * exception during the request, leaves it at 0. Example: a 500 response keeps 0, so
     * onPostExecute takes the same branch as a 200.
     */
    private int opcionDevuelta = 0;
    //url a la que se llama (analytics)
    private String url = "https://www.appbackend.example/api/analytics/appLog/format/json";
    private String x_api_key;
    // UDID identificador unico
    private String udid;
    private SharedPreferences mPreferences;
    Context mContext;


    /**
     * Empty when the "id_device" preference is unset, and then the request carries no
     * "idUserDevice" field.
     */
    private String idUserDevice;

//Gets y Sets

    public Context getmContext() {
        return mContext;
    }

    /**
     * Must be set before execute(), because onPreExecute derives the preferences and the UDID from
     * this context.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }


    /*
    * Antes de Ejecutar esto.
    * Recoges los parametros del Shared
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getmContext());
        x_api_key = mPreferences.getString("X-API-KEY", "");
        // Computed from the context by Utils, whereas FirstInstallTask takes the UDID from its
        // caller.
        udid = Utils.getUDID(mContext);

        idUserDevice = mPreferences.getString("id_device", "");

    }


    /* Aqui se llama a la Api
    * De Fondo envia al server
    **/
    @Override
    protected String doInBackground(String... uri) {


        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.addHeader("X-API-KEY", x_api_key);

        HttpResponse response;
        String responseString = "";

        try {
            //obtenemos el idapp
            String idApp = mPreferences.getString("idApplication", "");
            int saved_seconds = mPreferences.getInt("saved_seconds", 0);


            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>(2);

            nameValuePairs.add(new BasicNameValuePair("idApplication", idApp)); //este es el id de la app
            nameValuePairs.add(new BasicNameValuePair("udid", udid));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("action", "openApp"));

            // An open event always posts zero seconds, whatever count is stored in preferences.
            nameValuePairs.add(new BasicNameValuePair("seconds", "0"));


            //Este envia el id Device de usuario logueado
            if (!idUserDevice.equals(""))
                nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // ejecutamos la peticion
            response = httpclient.execute(httppost);
            // Reached only when execute() returned, so a failed request leaves the returned string
            // empty.
            responseString = EntityUtils.toString(response.getEntity());


            //Get the status line
            StatusLine statusline = response.getStatusLine();


            if ((statusline.getStatusCode()) == (RESPONSE_OK)) {
                opcionDevuelta = 0;
            } else if ((statusline.getStatusCode()) == (RESPONSE_PARAMETERS_ERROR)) {
                opcionDevuelta = 1;
            } else if ((statusline.getStatusCode()) == (RESPONSE_ERROR)) {
                opcionDevuelta = 2;
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Releases this task's own client whether the request succeeded or threw.
            httpclient.getConnectionManager().shutdown();
        }

        return responseString;
    }


/*Despues de enviar*/

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        switch (opcionDevuelta) {
            case 0:
                //resetear los seconds
                mPreferences.edit().putInt("saved_seconds", 0).commit();
                break;
            case 1:
                String OS1 = StringEscapeUtils.unescapeJava(result);
                break;
            case 2:
                String OS2 = StringEscapeUtils.unescapeJava(result);
                break;

        }

    }


}
