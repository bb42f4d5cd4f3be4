/*
 * Downloads geomarketing alerts newer than the last stored version code and stores them through
 * the alerts content provider. onPreExecute reads the API key and last version code from default
 * shared preferences. doInBackground sends a GET for that advertiser and version and returns the
 * body only on HTTP 200. onPostExecute parses each alert, builds thumbnail image URLs, then saves
 * new alerts or updates known ones whose version went up. ObtenerAlerta loads the stored copy used
 * for that comparison. setmContext must be called before execute.
 */
package net.bridario.core.v2.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.model.Posicion;
import net.bridario.core.v2.util.EncodingUtil;
import net.bridario.core.v2.util.Util;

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

public class GetAlertsGeoMarketingTask extends AsyncTask<String, String, String>
{
	Context mContext;
	ProgressDialog progress;
	private String x_api_key ;
	private int RESPONSE_OK = 200, RESPONSE_ERROR = 500;
	/**
	 * 1 means HTTP 200 with a body and 2 any other status; it stays 0 if the request throws.
	 */
	private int opcionDevuelta = 0;
	private String url = "https://www.apphost.example/api/positions/getallalerts/format/json/idadvertiser/";
	private String idPosition;
	private Posicion mPosicion;
	private String last_version_code_alert;
	private SharedPreferences preferences;
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	
	
	public String getIdPosition() {
		return idPosition;
	}

	public void setIdPosition(String idPosition) {
		this.idPosition = idPosition;
	}

	public Posicion getmPosicion() {
		return mPosicion;
	}

	public void setmPosicion(Posicion mPosicion) {
		this.mPosicion = mPosicion;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getmContext());
		x_api_key 		= preferences.getString("X-API-KEY","");
		// Defaults to "0" when nothing has been stored yet, so the first request asks from version
		// 0.
		last_version_code_alert 		= preferences.getString("last_version_code_alert","0");
	}

	@Override
	protected String doInBackground(String... uri) {
		
        HttpClient httpclient = new DefaultHttpClient();
        // For example, idAdvertiser 7 and last version "12" give
        // .../idadvertiser/7/versioncode/12.
        HttpGet httpget = new HttpGet(url + Util.getCfg(mContext).idAdvertiser  + "/versioncode/" + last_version_code_alert);
        httpget.setHeader("X-API-KEY", x_api_key);
        HttpResponse response;
        String responseString = null;
        try {
            response = httpclient.execute(httpget);
            StatusLine statusLine = response.getStatusLine();
            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
            	opcionDevuelta=1;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                responseString = out.toString();
            } else{
            	opcionDevuelta=2;
                //Closes the connection.
                response.getEntity().getContent().close();
                // The entity content is closed first; this exception is swallowed by the catch
                // below, leaving responseString null.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
        
        

        return responseString;
		
    }
	
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		// A null result, from a non-200 status or a failed request, skips all parsing.
		if(result!=null)
		{
		switch (opcionDevuelta)
		{
			case 1:
				
				try 
				{
					
					JSONObject jObject = new JSONObject(result);
				    JSONArray jArray = jObject.getJSONArray("alerts");   

				    
					
					for(int i = 0 ; i < jArray.length();i++)
					{
						Alert alerta = new Alert();
						List<String> mListaImegesAlerta = new ArrayList<String>();
						List<AlertLocation> mListaLocationsAlerta = new ArrayList<AlertLocation>();
						
						// A JSONException for one alert drops just that alert; later alerts are
						// still processed.
						try 
						{
							
								JSONObject oneObject = jArray.getJSONObject(i);
								
								String idAlert 			= oneObject.getString("id");
								alerta.set_id(idAlert);
								
								String title 			= oneObject.getString("title");
								alerta.setTitle(title);
								
								String range 			= oneObject.getString("range");
								alerta.setRange(range);
								
								String description 			= oneObject.getString("description");
								alerta.setDescription(description);
								
								String versionCode 			= oneObject.getString("versioncode");
								alerta.setVersionCode(Integer.parseInt(versionCode));
								
								alerta.setDate_insert_bd(String.valueOf(System.currentTimeMillis()));
								
								
								// Each alert gets exactly one location built from its "lat" and
								// "lon" strings.
								AlertLocation locationAlert = new AlertLocation();
								locationAlert.setLatitude(oneObject.getString("lat"));
								locationAlert.setLongitude(oneObject.getString("lon"));
								
								
								mListaLocationsAlerta.add(locationAlert);
								alerta.setLocations(mListaLocationsAlerta);
								
								
								
								JSONArray jArrayImages = oneObject.getJSONArray("images");
								
								
								for(int j = 0 ; j < jArrayImages.length();j++)
								{
									
									try 
									{
										
										JSONObject oneObjectImage 	= jArrayImages.getJSONObject(j);
										
										
										oneObjectImage.getString("id");
										
										String urlAlertImage 		= EncodingUtil.encodeURIComponent(oneObjectImage.getString("url"));
										
										// Both splits use the first dot, so an encoded url
										// "img/a.png" becomes "img/a_thumb.png" and "a.b.png"
										// becomes "a_thumb.b.png". With no dot, indexOf returns
										// -1, substring throws, and the catch below skips that
										// image.
										String ext = urlAlertImage.substring(urlAlertImage.indexOf("."), urlAlertImage.length());
										
										String image_without_ext = urlAlertImage.substring(0, urlAlertImage.indexOf(".")) + "_thumb";
										
										urlAlertImage = image_without_ext + ext;
										
										// The thumbnail path is joined to the host root.
										mListaImegesAlerta.add("https://www.apphost.example/" + urlAlertImage);
									
									} 
									catch (Exception e) 
									{
										
									}
								
								}
								
								alerta.setImages(mListaImegesAlerta);
								
							alerta.setContext(mContext);
							
							// New alerts are saved outright; known ones are updated only when the
							// downloaded versioncode is greater than the stored one.
							if(!alerta.alreadyExist())
							{
								alerta.save();
								
								SharedPreferences.Editor editor = preferences.edit();
								                // Each saved or updated alert overwrites the stored
								                // version. After the loop it holds the version of
								                // the last such alert in array order, which the next
								                // request sends.
								                editor.putString("last_version_code_alert", versionCode);
								
								SharedPreferencesCompat.apply(editor);
							}
							else
							{
								Alert oldAlerta = ObtenerAlerta(idAlert);
								
								
								// A downloaded "15" against a stored 12 triggers an update; "12"
								// leaves the row alone.
								if(Long.parseLong(versionCode)>oldAlerta.getVersionCode())
								{
									
									alerta.update();
									
									SharedPreferences.Editor editor = preferences.edit();
									                editor.putString("last_version_code_alert", versionCode);
									
									SharedPreferencesCompat.apply(editor);
								}
							}
							
						} catch (JSONException e) 
						{
							
						}
					}
					
				} catch (JSONException e) 
				{
					e.printStackTrace();
				} 
				break;	
		}
		}
	}
	
	
	
/**
 * Fills an Alert from the provider row whose _id matches. If several rows match the last one wins,
 * if none match the fresh Alert is returned unfilled, and any query error is logged and the partly
 * filled Alert returned.
 */
public Alert ObtenerAlerta(String idAlerta)
	{
		Alert alerta = new Alert();
		
		String[] projection =
		    {
				"_id", "version",
				"title", "description"
				, "range", "insert_date_db", "is_new"
	         };
		
		 Cursor cursor = null;
		 
		 try{
		 
			 cursor = mContext.getContentResolver().query(
					  		AlertContract.Alerts.CONTENT_URI,
					  		projection,
					  		"_id = ?",
						    new String[] {idAlerta},
					 		null
					 	);

			 while(cursor.moveToNext()){
				  
				  alerta.set_id(cursor.getString(cursor.getColumnIndex("_id")));
				  alerta.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				  alerta.setDescription(cursor.getString(cursor.getColumnIndex("description")));
				  alerta.setRange(cursor.getString(cursor.getColumnIndex("range")));
				  alerta.setDate_insert_bd(cursor.getString(cursor.getColumnIndex("insert_date_db")));
				  alerta.setVersionCode(cursor.getInt(cursor.getColumnIndex("version")));
				  alerta.isNew(cursor.getInt(cursor.getColumnIndex("is_new"))>0);
			 
			 }
		 }
		 catch(Exception ex){
			 
			 Debug.LogError(ex);
		 }
		 finally{
			// The cursor is closed on every path, including errors.
			if (cursor != null) {
				cursor.close();
			}
		 }
		 
		 return alerta;
	}
}
