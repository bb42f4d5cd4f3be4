/*
 * Tells the points endpoint that a notification was shared on Twitter or Facebook and shows the
 * outcome. onPreExecute reads the device id and API key from default shared preferences.
 * doInBackground posts them with the version code and a per-network flag. onPostExecute either
 * opens SharedDialog with the points returned or shows a toast when the server answers 405.
 * setmContext, setIdVersionCode and setRedSocial must be called before execute.
 */
package net.bridario.core.v2.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.tienda5334id2420.R;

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
import org.json.JSONObject;

public class ShareNotificationTask extends AsyncTask<String, String, String> {

	Context mContext;
	ProgressDialog progress;
	private String x_api_key, idUserDevice;
	private int RESPONSE_OK = 200, RESPONSE_ERROR = 405;
	/**
	 * 0 for HTTP 200 and 1 for 405; any other status or a failed request leaves it at 0, so
	 * onPostExecute tries to parse the body as a success.
	 */
	private int opcionDevuelta = 0;
	private String url = "https://www.apphost.example/api/points/sharenotification/format/json";
	private SharedPreferences preferences;
	private String idVersionCode;
	private String redSocial;

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getIdVersionCode() {
		return idVersionCode;
	}

	public void setIdVersionCode(String idVersionCode) {
		this.idVersionCode = idVersionCode;
	}

	public String getRedSocial() {
		return redSocial;
	}

	public void setRedSocial(String redSocial) {
		this.redSocial = redSocial;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getmContext());
		idUserDevice = preferences.getString("id_device", "");
		x_api_key = preferences.getString("X-API-KEY", "");
		idVersionCode = getIdVersionCode();
		redSocial = getRedSocial();
	}

	@Override
	protected String doInBackground(String... uri) {

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.addHeader("X-API-KEY", x_api_key);
		HttpResponse response;
		String result = "";

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("idUserDevice",
					idUserDevice));
			nameValuePairs.add(new BasicNameValuePair("idVersionCode",
					idVersionCode));

			// Only "TW" or "FB" adds a flag field; any other value sends the request without one.
			if (redSocial.equals("TW")) {
				nameValuePairs.add(new BasicNameValuePair("TW_shared", "1"));
			} else if (redSocial.equals("FB")) {
				nameValuePairs.add(new BasicNameValuePair("FB_shared", "1"));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					"UTF-8"));

			// Execute HTTP Post Request
			response = httpclient.execute(httppost);
			// The body is kept for every status; if the request throws, result stays "" and the
			// JSON parse in onPostExecute fails silently.
			result = EntityUtils.toString(response.getEntity());
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == RESPONSE_OK) {

				opcionDevuelta = 0;
			} else if (statusLine.getStatusCode() == RESPONSE_ERROR) {

				opcionDevuelta = 1;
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

		if (result != null) {
			switch (opcionDevuelta) {
			case 0:
				try {
					// The success body needs "points" and a boolean "pointsAdded"; a missing field
					// or bad JSON is swallowed by the catch below.
					JSONObject jObject = new JSONObject(result);
					String points = jObject.getString("points");

					boolean pointAdded = jObject.getBoolean("pointsAdded");

					if (pointAdded) {
						// The dialog opens only when points were added and a device id was stored;
						// an empty id shows nothing.
						if (!idUserDevice.equals("")) {
							Intent intentShared = new Intent(mContext,
									SharedDialog.class);
							intentShared.putExtra("Points", points);
							mContext.startActivity(intentShared);
						}
					}

				} catch (Exception e) {
				}
				break;
			// 405 is treated as a repeat share on the same network, as the toast text says.
			case 1:
				StringEscapeUtils.unescapeJava(result);

				Toast.makeText(
						mContext,
						R.string.no_se_puede_compartir_mas_de_una_vez_la_misma_red_social,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
