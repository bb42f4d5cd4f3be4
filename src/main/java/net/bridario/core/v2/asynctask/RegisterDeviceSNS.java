/*
 * Runs one registration call across the AsyncTask threads. onPreExecute reads the API key, the
 * device id and the advertiser id on the thread that calls execute. doInBackground posts them with
 * the token and hands back the raw body, and onPostExecute stores the endpoint on the UI thread.
 * The HTTP status reaches onPostExecute only through opcionDevuelta, because doInBackground
 * returns just the body.
 */
package net.bridario.core.v2.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.Consts;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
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

/**
 * Registers the device's push token with the backend, which creates its SNS endpoint. Form:
 * token, idAdvertiser, udid, platform=Android, with the X-API-KEY header. On HTTP 200 the answer
 * {"arn": endpoint ARN} is stored under pref_registration_arn, which login and registration send
 * as "arn". setmContext and setToken must be called before execute.
 */
public class RegisterDeviceSNS extends AsyncTask<String, String, String> {

	private int RESPONSE_OK = 200;
	/**
	 * 1 after an HTTP 200; the body is only read then.
	 */
	private int opcionDevuelta = 0;
	private String url = Consts.WS_REGISTER_DEVICE_SNS;
	private Context mContext;
	private String token;
	private String x_api_key;
	private String udid;
	private int idAdvertiser;
	/**
	 * Loaded in onPreExecute and reused in onPostExecute for the write, so it stays null until the
	 * task has started.
	 */
	private SharedPreferences mPreferences;

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing key is sent as an empty header value; the header is still added.
		x_api_key = mPreferences.getString("X-API-KEY", "");
		udid = Utils.getUDID(mContext);
		idAdvertiser = Util.getCfg(mContext).idAdvertiser;
	}

	@Override
	protected String doInBackground(String... uri) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("X-API-KEY", x_api_key);
		String responseString = "";

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("token", token));
			nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(idAdvertiser)));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			HttpResponse response = httpclient.execute(httppost);
			// The body is read before the status check, so a non-200 reply still comes back as
			// result, but onPostExecute ignores it because opcionDevuelta stays 0.
			responseString = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() == RESPONSE_OK) {
				opcionDevuelta = 1;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			// Runs on success and failure alike. After either caught exception responseString is
			// still empty and opcionDevuelta stays 0, so onPostExecute only logs.
			httpclient.getConnectionManager().shutdown();
		}

		return responseString;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		switch (opcionDevuelta) {
			case 1:
				try {
					// Throws JSONException when the body is not a JSON object or has no "arn", for
					// example an HTTP 200 with an empty body; nothing is then written and any
					// stored arn is kept.
					String arn = new JSONObject(result).getString("arn");
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString("pref_registration_arn", arn);
					SharedPreferencesCompat.apply(editor);
				} catch (JSONException e) {
					Debug.Log("Respuesta de registro SNS no valida: " + result);
				}
				break;
			default:
				Debug.Log("No se ha podido registrar el dispositivo en SNS");
				break;
		}
	}
}
