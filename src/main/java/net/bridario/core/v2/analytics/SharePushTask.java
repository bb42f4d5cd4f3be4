/*
 * Reports a share of a push notification to the analytics log endpoint as a background form POST.
 * onPreExecute reads the API key, the stored device id and the UDID on the UI thread.
 * doInBackground then builds and sends the form from those values plus the notification id and
 * social network set beforehand. onPostExecute acts on the status recorded in opcionDevuelta.
 * setmContext, setIdNotification and setRedSocial must be called before execute, because
 * onPreExecute and doInBackground read them.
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
import net.bridario.core.v2.util.Util;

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

public class SharePushTask extends AsyncTask<String, String, String> {

	Context mContext;

	private SharedPreferences mPreferences;
	private String x_api_key;
	private String udid;
	private String idUserDevice;
	/**
	 * Status codes compared in doInBackground to choose opcionDevuelta; any other code matches
	 * none of them.
	 */
	private int RESPONSE_OK = 200, RESPONSE_PARAMETERS_ERROR = 400,
			RESPONSE_ERROR = 401;
	private String idNotification;
	private String redSocial;
	/**
	 * Written on the worker thread in doInBackground and read in onPostExecute, which AsyncTask
	 * runs afterwards on the UI thread.
	 */
	private int opcionDevuelta = 0;
	private String url = "https://www.apphost.example/api/analytics/appLog/format/json";

	public String getIdNotification() {
		return idNotification;
	}

	public void setIdNotification(String idNotification) {
		this.idNotification = idNotification;
	}

	public String getRedSocial() {
		return redSocial;
	}

	public void setRedSocial(String redSocial) {
		this.redSocial = redSocial;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Empty string is the fallback for both keys, so a missing key is sent as an empty header
		// and a missing device id is left out of the form.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getmContext());
		x_api_key 		= mPreferences.getString("X-API-KEY","");
		this.udid = Utils.getUDID(mContext);
		this.idUserDevice = mPreferences.getString("id_device","");
	}

	@Override
	protected String doInBackground(String... uri) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		// Header value comes from onPreExecute, which AsyncTask runs before this method.
		httppost.addHeader("X-API-KEY", x_api_key);
		HttpResponse response;
		String result = "";

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("idApplication", String
					.valueOf(Util.getCfg(mContext).idApplication)));
			nameValuePairs.add(new BasicNameValuePair("udid", udid));
			nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
			// The network code is appended to the word, so redSocial "FB" gives action "shareFB".
			nameValuePairs.add(new BasicNameValuePair("action", "share"
					+ getRedSocial()));
			nameValuePairs.add(new BasicNameValuePair("idPush",
					getIdNotification()));

			// Comprobamos que no se encuentra vacio el idDevice.
			if (!idUserDevice.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("idUserDevice",
						idUserDevice));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);
			// The body is read before the status is checked, so result holds the server's text for
			// every status; it stays "" if the request throws.
			result = EntityUtils.toString(response.getEntity());
			// opcionDevuelta becomes 0 for 200, 1 for 400 and 2 for 401. Any other status, or an
			// exception before this point, leaves it at its starting value of 0.
			StatusLine statusLine = response.getStatusLine();
			
			// Si el código comprobado  es el correcto indicamos opción 0.
			if (statusLine.getStatusCode() == RESPONSE_OK) {
				opcionDevuelta = 0;
			// En caso de error de parámetros erroneos o no existe el usuario el códido es distinto puede ser 401 o 400.
			} else if (statusLine.getStatusCode() == RESPONSE_PARAMETERS_ERROR) {
				opcionDevuelta = 1;
				// Podria ser error de acceso también.
			} else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
				opcionDevuelta = 2;
			}

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only 400 (case 1) and 401 (case 2) have branches; a value of 0 passes through the switch
		// with no action.
		switch (opcionDevuelta) {
		case 1:
			StringEscapeUtils.unescapeJava(result);
			
			break;
		case 2:
			StringEscapeUtils.unescapeJava(result);
		
			break;
		}
	}

}
