/*
 * Application subclass that starts and stops usage analytics as the app moves between foreground
 * and background. onCreate stores itself in a static context, loads the default preferences and
 * registers a Foreground listener. When the app comes to the foreground, the listener sends an
 * OpenAppTask and starts a per-session timer. If no API key is stored, it first runs GetApiKey,
 * whose onPostExecute saves the key and then does the same start. Going to the background sends a
 * CloseAppTask and stops the timer, and the inForeground flag is shared between the listener and
 * GetApiKey.
 */
package net.bridario.core.v1.commons.components;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v2.analytics.CloseAppTask;
import net.bridario.core.v2.analytics.OpenAppTask;
import net.bridario.core.v2.analytics.StorageAnalitycSecondsPerSession;
import net.bridario.core.v2.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AppGlobals extends Application {
    /**
     * Set in onCreate, so this field and context() return null if read before the Application has
     * been created.
     */
    public static Context mContext;
    /**
     * Stays null until the first foreground entry that finds an API key, which is why
     * onBecameBackground checks it before stopping it.
     */
    private StorageAnalitycSecondsPerSession analitycSessionStorage;
    public Foreground appForeground;
    public Foreground.Listener foregroundListener;
    public SharedPreferences mPreferences;
    private boolean inForeground;

    public StorageAnalitycSecondsPerSession getAnalitycSessionStorage() {
        return this.analitycSessionStorage;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Runs after mPreferences is set, because the foreground callback reads the stored key
        // from it.
        initForeground();
    }

    private void initForeground() {
        this.appForeground = Foreground.get(this);
        this.foregroundListener = new Foreground.Listener() {

            @Override
            public void onBecameForeground() {
                AppGlobals.this.inForeground = true;
                // Without a stored API key, fetch one first; the task starts the session tracking itself
                if (AppGlobals.this.mPreferences.getString("X-API-KEY", "").isEmpty()) {
                    new GetApiKey().execute("https://www.appbuilder.example/api/login/getapikey");
                    return;
                }
                OpenAppTask openApp = new OpenAppTask();
                openApp.setmContext(AppGlobals.this.getApplicationContext());
                openApp.execute(new String[0]);
                AppGlobals.this.analitycSessionStorage = new StorageAnalitycSecondsPerSession(AppGlobals.mContext);
                AppGlobals.this.analitycSessionStorage.start();
            }

            @Override
            public void onBecameBackground() {
                AppGlobals.this.inForeground = false;
                CloseAppTask closeApp = new CloseAppTask();
                closeApp.setmContext(AppGlobals.this.getApplicationContext());
                closeApp.execute(new String[0]);
                // A background event can arrive before any session storage exists, for example
                // while GetApiKey is still waiting for its reply.
                if (AppGlobals.this.analitycSessionStorage != null) {
                    AppGlobals.this.analitycSessionStorage.killThread();
                }
            }
        };
        this.appForeground.addListener(this.foregroundListener);
    }

    public class GetApiKey extends AsyncTask<String, String, String> {
        /**
         * The value is 0 when the request threw before finishing, 1 for HTTP 200 and 2 for any
         * other status; onPostExecute acts only on 1.
         */
        int opciondeVuelta = 0;
        private boolean showProgressDialog = false;

        public boolean isShowProgressDialog() {
            return this.showProgressDialog;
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
            String responseText = "";
            try {
                List<NameValuePair> pairs = new ArrayList<>(2);
                // The request body is a single form field, the configured email, sent UTF-8
                // encoded.
                pairs.add(new BasicNameValuePair("email", Util.getCfg(AppGlobals.this.getApplicationContext()).email));
                httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                // The body is read before the status is checked, so a non-200 reply still returns
                // its text, which onPostExecute then ignores.
                responseText = EntityUtils.toString(response.getEntity());
                if (response.getStatusLine().getStatusCode() == 200) {
                    this.opciondeVuelta = 1;
                } else {
                    this.opciondeVuelta = 2;
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e2) {
            } finally {
                // Runs on success and on failure alike, releasing the client's connections.
                httpclient.getConnectionManager().shutdown();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            switch (this.opciondeVuelta) {
                case 1:
                    String x_api_key = "";
                    try {
                        // Expects a JSON object with a "key" field. If parsing fails, the empty
                        // default is stored, so the next foreground entry requests a key again.
                        x_api_key = new JSONObject(result).getString("key");
                    } catch (JSONException e) {
                    }
                    SharedPreferences.Editor editor = AppGlobals.this.mPreferences.edit();
                    editor.putString("X-API-KEY", x_api_key);
                    SharedPreferencesCompat.apply(editor);
                    OpenAppTask openApp = new OpenAppTask();
                    openApp.setmContext(AppGlobals.this.getApplicationContext());
                    openApp.execute(new String[0]);
                    // The app may have gone to the background while the request ran; checking here
                    // means no session timer starts for an app that is no longer visible.
                    if (AppGlobals.this.inForeground) {
                        AppGlobals.this.analitycSessionStorage = new StorageAnalitycSecondsPerSession(AppGlobals.mContext);
                        AppGlobals.this.analitycSessionStorage.start();
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public static Context context() {
        return mContext;
    }
}
