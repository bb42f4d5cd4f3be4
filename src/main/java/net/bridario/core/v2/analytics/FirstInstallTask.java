/*
 * Reports the app's first install to the analytics endpoint as one form-encoded POST and, once the
 * server answers 200, records that in the default shared preferences and starts an OpenAppTask.
 * Callers set the context, UDID and coordinates through the setters before execute(). onPreExecute
 * then reads the API key, doInBackground sends the request and maps the HTTP status into
 * opcionDevuelta, and onPostExecute acts on that code on the main thread. The preferences handle
 * and the result code are fields shared across these three steps.
 */
package net.bridario.core.v2.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;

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
 * Registra en la API la primera instalacion de la aplicacion
 */
public class FirstInstallTask extends AsyncTask<String, String, String> {

    private int RESPONSE_OK = 200;
    private int RESPONSE_PARAMETERS_ERROR = 400; //Bad Request
    private int RESPONSE_ERROR = 401; //unauthorized
    /**
     * Result code for onPostExecute: 0 after a 200, 1 after a 400, 2 after a 401, 3 after any
     * other status or a failed request.
     */
    private int opcionDevuelta = 0;
    //url a la que se llama (analytics)
    private String url = "https://www.appbackend.example/api/analytics/appLog/format/json";
    /**
     * Read in onPreExecute from the "X-API-KEY" preference, empty when unset, and sent as the
     * request header of the same name.
     */
    private String x_api_key;
    // UDID identificador unico
    private String udid;
    /**
     * Posted as "lat" and "lon" exactly as set; nothing here parses or checks them.
     */
    private String latitud;
    private String longitud;
    private SharedPreferences mPreferences;
    Context mContext;

    //Gets y Sets

    public Context getmContext() {
        return mContext;
    }

    /**
     * Must be called before execute(): onPreExecute resolves the preferences from this context,
     * and onPostExecute hands it on to the follow-up OpenAppTask.
     */
    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }


    public String getUrl() {
        return url;
    }

    /**
     * Takes effect only if called before execute(), because doInBackground reads the field when it
     * builds the request.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getUdid() {
        return udid;
    }

    /**
     * Unlike the other analytics tasks, this one does not compute the UDID itself; the value set
     * here is what gets posted as "udid".
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }


    /*
* Antes de Ejecutar esto.
* Recoges los parametros del Shared
 */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the thread that calls execute(), so the handle is ready before the background
        // work starts and both later steps reuse it.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(getmContext());
        x_api_key = mPreferences.getString("X-API-KEY", "");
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

            List<NameValuePair> nameValuePairs;
            nameValuePairs = new ArrayList<>(2);

            nameValuePairs.add(new BasicNameValuePair("idApplication", idApp)); //este es el id de la app
            nameValuePairs.add(new BasicNameValuePair("udid", getUdid()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("action", "firstInstall"));
            nameValuePairs.add(new BasicNameValuePair("lat", getLatitud()));
            nameValuePairs.add(new BasicNameValuePair("lon", getLongitud()));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // ejecutamos la peticion
            response = httpclient.execute(httppost);
            // Reading the body comes before the status check, so onPostExecute receives the server
            // text for every status that arrives.
            responseString = EntityUtils.toString(response.getEntity());


            //Get the status line
            StatusLine statusline = response.getStatusLine();


            if ((statusline.getStatusCode()) == (RESPONSE_OK)) {
                opcionDevuelta = 0;
            } else if ((statusline.getStatusCode()) == (RESPONSE_PARAMETERS_ERROR)) {
                opcionDevuelta = 1;
            } else if ((statusline.getStatusCode()) == (RESPONSE_ERROR)) {
                opcionDevuelta = 2;
            } else {
                opcionDevuelta = 3;
            }

        } catch (ClientProtocolException e) {
            opcionDevuelta = 3;
        } catch (IOException e) {
            opcionDevuelta = 3;
        } finally {
            // Runs on success and on exception alike; each task builds its own client, so no
            // connection outlives the call.
            httpclient.getConnectionManager().shutdown();
        }

        // Empty string when the request or reading the body threw, since responseString keeps its
        // initial value.
        return responseString;
    }


/*Despues de enviar*/

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        switch (opcionDevuelta) {
            case 0:
                //guardar que la primera instalacion ya se registro

                SharedPreferences.Editor editor = mPreferences.edit();
                // Only a 200 reaches this branch, so after any other result the flag keeps its
                // previous value.
                editor.putBoolean("is_first_install_analytics", true);
                SharedPreferencesCompat.apply(editor);

                //Ahora enviar un OPEN Mediante un asincrono
                OpenAppTask open = new OpenAppTask();
                open.setmContext(mContext);
                // Chains an open event right after the install is recorded, started from the main
                // thread with the same context.
                open.execute();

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
