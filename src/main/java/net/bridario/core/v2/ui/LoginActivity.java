/*
 * Runs the login screen: the user enters an email and password, which are posted with device
 * identifiers to a login endpoint. On success a second request fetches an API key, and the
 * profile, key and logged-in flags are written to the default SharedPreferences before the shop or
 * main screen opens. Cancel and back both open PreRegisterActivity instead. At start a separate
 * task fetches a preliminary key, and a dialog can post an email to request a forgotten password.
 * The tasks share the outer fields (credentials, advertiser, x_api_key, preferences, progress),
 * and UserLoginTask's success path starts GetApiKey, whose success path closes the activity.
 */
package net.bridario.core.v2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

	private Button btnLogin;
    private Button btnCancel;
	private EditText mNombreUsuarioView;
	private EditText mPassWordView;
	private ViewGroup mLayoutRootNode;
	/**
	 * Holds the activity itself, so forgetWs can cast it back to LoginActivity when building the
	 * dialog.
	 */
	private Context mContext = this;
	private String nombreUsuario;
	private String password;
	static final int REGISTER_OK = 2;

	/**
	 * Status codes compared in the tasks: 200 succeeds, 400 and 401 get their own branch codes,
	 * and 201 counts as success only in ForgetPassword.
	 */
	private int RESPONSE_OK = 200;
	private int RESPONSE_ERROR = 401;
	private int RESPONSE_MISSING_PARAMS = 400;
	private int RESPONSE_OK_PUUBLIX = 201;

	/**
	 * Endpoint that UserLoginTask posts to, started from onClick.
	 */
	private String url = "https://www.backend.example/login/logindevice/format/json";
	/**
	 * Single dialog shared by the tasks. UserLoginTask and ForgetPassword create it in
	 * onPreExecute, and the tasks dismiss it in onPostExecute.
	 */
	ProgressDialog progress;

	/**
	 * Result code of UserLoginTask: doInBackground writes it and onPostExecute reads it. The
	 * values are 1 for 200, 2 for 400, 3 for 401, 4 for any other status, and 5 for no network or
	 * a connection error.
	 */
	private int opcionDevuelta = 0;
	private SharedPreferences preferences;
	private String advertiser;
	private boolean allOk = true;
	private String idUserDevice;

	private RelativeLayout layoutBar;
	private ImageView barBackIcon;
	private boolean isUserRegistered;

	/**
	 * Read from the "Vengo" and "Vengo2" extras; a non-empty vengo_de2 sends a successful login to
	 * the shop screen.
	 */
	private String vengo_de = "";

	private String vengo_de2 = "";

	private TextView textApp;

	/**
	 * Starts as the stored "X-API-KEY" (empty if none), is replaced by GetSimpleApiKey or
	 * GetApiKey, and is sent as a header by UserLoginTask.
	 */
	private String x_api_key;

	private TextView textOlvidada;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Set status bar color only in Lollipop and up.
		if (Build.VERSION.SDK_INT >= 21) {
			// Let the window draw the system bar background
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Darkens the configured main color for the status bar. Only the HSV value is scaled,
			// so a value of 1.0 becomes 0.8 while hue and saturation stay the same.
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f; // value component
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}

		// Must be set before setupWidgets, which reads the stored API key from it.
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		setupWidgets();
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		isUserRegistered = preferences.getBoolean("is_user_registered", false);
		// getExtras() is null when no extras were passed, and that exception is swallowed so both
		// fields keep "". A missing key inside the extras yields null instead, which is why
		// closeActivityWithLogin checks vengo_de2 for null.
		try{
			
			Intent i = getIntent();
			vengo_de = i.getExtras().getString("Vengo");
			vengo_de2 = i.getExtras().getString("Vengo2");
			
		}catch(Exception e){
			
		}
		
		

		// Advertiser id sent as idAdvertiser by the login, API-key and forgotten-password
		// requests; empty if never stored.
		advertiser = preferences.getString("id", "");
		
		
		// Conexion ASINCRONA
		if (Utils.networkAvailable(getApplicationContext())) {
			try {
				// Fetches a key with only the configured email, so a fresh key can be in place
				// before the user taps login; skipped entirely when offline.
				GetSimpleApiKey api = new GetSimpleApiKey();
				api.setShowProgressDialog(true);
				api.execute("https://www.backend.example/api/login/getapikey");

			} catch (Exception e) {
			}
		}
		
		// Applies fonts under the root found in setupWidgets, so it must run after that call.
		// Interface type 3 gets the light font, types 1, 2, 4, 7 and 9 get the regular font, and
		// any other type keeps the layout's own fonts.
		switch (Util.getCfg(mContext).tipoInterfaz) {
		
		case 1:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;

		case 2:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
			
		case 3:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;
			
		case 4:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
			
		case 7:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
			
		case 9:
			FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
			
		}

	}

	private void setupWidgets() {
		
		
		
		// Login button states use the configured main and hover colors, each with a foreground
		// stroke.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
        GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
        // Cancel button uses identical grey drawables for normal and pressed, so pressing it shows
        // no color change.
        GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#DEDEDE", "#808080", 
        		1f, 2f);
        GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#DEDEDE", "#808080", 
        		1f, 2f);
        
        
        StateListDrawable stateDrawableCancel = Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel);
        StateListDrawable stateDrawable1 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		
		mNombreUsuarioView = (EditText) findViewById(R.id.editTextNombreUsuario);
		mPassWordView = (EditText) findViewById(R.id.editTextPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnLogin.setBackgroundDrawable(stateDrawable1);
		btnLogin.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setBackgroundDrawable(stateDrawableCancel);
		
		
		textApp = (TextView) findViewById(R.id.textNameApp);
		textApp.setText(Util.getCfg(mContext).title);
		
		textOlvidada = (TextView) findViewById(R.id.textOlvidada);
		textOlvidada.setOnClickListener(forgetWs);
		
		mLayoutRootNode = (ViewGroup) findViewById(R.id.home_rootNode);
		
		// May be "" on a first run, until GetSimpleApiKey's response is stored.
		x_api_key = preferences.getString("X-API-KEY", "");

	}

	@Override
	public void onClick(View v) {
		if (v == btnLogin) {
			// Reset on every tap. Both fields are checked without stopping early, so each empty
			// field gets a red hint at once.
			allOk = true;

			if (TextUtils.isEmpty(mNombreUsuarioView.getText().toString())) {
				mNombreUsuarioView.setHintTextColor(getResources().getColor(R.color.redHint));
				allOk = false;
			}
			if (TextUtils.isEmpty(mPassWordView.getText().toString())) {
			
            	mPassWordView.setHintTextColor(getResources().getColor(R.color.redHint));
				allOk = false;
			}

			if (allOk) {
				
				/*comprobacion para si el usuario ha instalado la aplicacion*/
				/*de forma correcta respecto a lo esperado para producto*/
				
				nombreUsuario = mNombreUsuarioView.getText().toString();

				password = mPassWordView.getText().toString();
				// When a non-empty "xtify" preference is stored, login needs a non-empty "xid"
				// preference as well; otherwise only the error toast is shown.
				String xtify = preferences.getString("xtify", "");
				
				if(xtify.equals("")){
					
					UserLoginTask authTask = new UserLoginTask();
					authTask.setShowProgressDialog(true);
					authTask.execute(url);

					
				}else{
					if(!preferences.getString("xid","").equals("") && preferences.getString("xid","")!= null){
						UserLoginTask authTask = new UserLoginTask();
						authTask.setShowProgressDialog(true);
						authTask.execute(url);
				    }else{
				    	Toast.makeText(mContext, R.string.error_no_xid,Toast.LENGTH_LONG).show();
				    }
					
				}
				
			} else {
				Toast.makeText(mContext, "Rellene todos los parámetros",
						Toast.LENGTH_SHORT).show();
			}

		} 
		else if(v == barBackIcon){
			
			closeActivityWithoutLogin();
			
		}
		
		else if(v == btnCancel){
			
			closeActivityWithoutLogin();
			
		}

	}

	@Override
	public void onBackPressed() {

		// Back never returns to the previous screen; it always leaves through PreRegisterActivity.
		closeActivityWithoutLogin();

	}

	/**
	 * cierra la Activity con usuario logeado y abre la tienda o MainActivity
	 */
	private void closeActivityWithLogin() {

		// Finishes first and then starts the next screen with the close animation. A non-empty
		// vengo_de2 goes to the shop with "Vengo"="Login"; otherwise MainActivity opens.
		Utils.vibrate(mContext);
		// finish actividad actual con efectos
		this.finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
		
		if(vengo_de2 != null && !vengo_de2.isEmpty()){
			Intent i = new Intent(this, PrincipalActivityShop.class);
			i.putExtra("Vengo", "Login");
			Util.startActivityWithTransition(this, i);
			
		}else{
			// The force_sync extra is set to true, and NEW_TASK plus CLEAR_TASK drops the existing
			// back stack, so MainActivity becomes the only screen.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			
		}

	}

	/**
	 * cierra la Activity sin usuario logeado y abre PreRegisterActivity
	 */
	private void closeActivityWithoutLogin() {
		this.finish();

		// Opened after every exit that has no login: the cancel button, the back key and
		// barBackIcon.
		Intent i = new Intent(this, PreRegisterActivity.class);
		startActivity(i);
	}

	/**
	 * Posts the credentials and device data to the login endpoint. It reports its outcome through
	 * the outer opcionDevuelta, and on success it stores the profile and starts GetApiKey.
	 */
	private class UserLoginTask extends AsyncTask<String, String, String> {
		
		
		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean pShowProgressDialog) {
			this.showProgressDialog = pShowProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is created only when the flag is set; onPostExecute dismisses the shared
			// dialog in every case.
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.check_login));
				progress.setMessage(mContext.getResources().getString(R.string.checking));
				progress.show();
				
				

			}
		}

		@Override
		protected String doInBackground(String... uri) {
			// A new client is made for each call, and the finally block shuts its connection
			// manager down on every path.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			httppost.addHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String result = "";
			try {
				
				// Checked again on the background thread. The result becomes a user-facing message
				// with code 5, which onPostExecute shows through its default branch.
				if(!Utils.networkAvailable(mContext)){
					opcionDevuelta = 5;
					result = "No dispone de conexión a internet";
					
				}else{
					
					if(!preferences.getString("xtify","").equals("")){
						XtifySDK.getXidKey(mContext);
					}
					// The capacity of 2 is only an initial size; the list grows to six form
					// fields.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

					nameValuePairs.add(new BasicNameValuePair("email",
							nombreUsuario));
					nameValuePairs.add(new BasicNameValuePair("password",
							password));
					nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
							advertiser));
					nameValuePairs.add(new BasicNameValuePair("XID",
							XtifySDK.getXidKey(mContext)));
					nameValuePairs.add(new BasicNameValuePair("arn",
							preferences.getString("pref_registration_arn", "")));
					nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
					
					response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());

					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() == RESPONSE_OK) {
						opcionDevuelta = 1;

					} else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
						opcionDevuelta = 2;
					}

					else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
						
						opcionDevuelta = 3;
					} else {
						

						opcionDevuelta = 4;
					}
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 5;
				result = "Error de conexión con el servidor";
			} catch (IOException e) {
				opcionDevuelta = 5;
				result = "Error de conexión con el servidor";
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			SharedPreferences.Editor edit = preferences.edit();
			progress.dismiss();
			if (result != null) {
				// Code 1 parses the profile. Code 4 shows the body with quotes stripped. Codes 2,
				// 3 and 5 fall to default, where the body is HTML-decoded before it is shown.
				switch (opcionDevuelta) {

				case 1:
									
					try {

						// Any missing key makes getString throw before edit1 is applied. Nothing
						// is stored, GetApiKey never starts, and the catch shows the
						// processing-error toast.
						JSONObject jObject = new JSONObject(result);

						// extract data from the JSON response
						String name = jObject.getString("name");
						String surname = jObject.getString("surname");
						String email = jObject.getString("email");
						// these fields must be present, otherwise the login is aborted
						jObject.getString("phone_number");
						jObject.getString("cp");
						jObject.getString("locality");
						String id = jObject.getString("idAdvertiser");
						jObject.getString("address");
						jObject.getString("city");
						jObject.getString("country");
						jObject.getString("dni");

						// Stores the profile and the typed password, marks the user as logged in,
						// and clears the Facebook-login flag.
						SharedPreferences.Editor edit1 = preferences.edit();

						edit1.putString("emailRegistro", email);
						edit1.putString("password", password);
						edit1.putString("usuarioRegistro", name);
						edit1.putString("apellidoRegistro", surname);
						edit1.putString("idRegistro", id);
						edit1.putBoolean("is_user_logged", true);
						edit1.putBoolean("user_logged_fb", false);
						SharedPreferencesCompat.apply(edit1);

						XtifySDK.getXidKey(mContext);
						
						// Builds a 15-character id: "35" followed by the last digit of the length
						// of each of 13 Build strings. For example, a MODEL of length 7 adds 7 and
						// a BOARD of length 12 adds 2.
						String m_szDevIDShort =  "35" + (Build.BOARD.length() % 10)
								 							+ (Build.BRAND.length() % 10)
								 							+ (Build.CPU_ABI.length() % 10)
								 							+ (Build.DEVICE.length() % 10)
								 							+ (Build.DISPLAY.length() % 10)
								 							+ (Build.HOST.length() % 10)
								 							+ (Build.ID.length() % 10)
								 							+ (Build.MANUFACTURER.length() % 10)
								 							+ (Build.MODEL.length() % 10)
								 							+ (Build.PRODUCT.length() % 10)
								 							+ (Build.TAGS.length() % 10)
								 							+ (Build.TYPE.length() % 10)
								 							+ (Build.USER.length() % 10) ;
						// The editor is applied a second time, now with the derived udid added.
						SharedPreferencesCompat.apply(edit1.putString("udid", m_szDevIDShort));

						// Chained key request that also closes the activity on success; the name
						// is passed along for its welcome toast.
						GetApiKey api2 = new GetApiKey();
						api2.setNombre(name);
						api2.setShowProgressDialog(true);
						api2.execute("https://www.backend.example/api/login/getapikey");

					} catch (Exception e) {
						Toast.makeText(mContext, "Error al procesar la respuesta del servidor",
								Toast.LENGTH_SHORT).show();
					}

					break;

				case 4:

					// Clears any stored email, password and logged-in flag, so a rejected login
					// leaves no stale session.
					edit = preferences.edit();
					edit.putString("emailRegistro", "");
					edit.putString("password", "");
					edit.putBoolean("is_user_logged", false);
					SharedPreferencesCompat.apply(edit);

					// The body is shown as text once quotes are stripped, the ends trimmed and
					// Java escapes undone; for example, "Bad login" with its quotes is shown as
					// Bad login.
					result = result.replace("\"", "");
					result = result.trim();
					Toast.makeText(mContext,
							StringEscapeUtils.unescapeJava(result),
							Toast.LENGTH_SHORT).show();

					break;

				default:

					edit = preferences.edit();
					edit.putString("emailRegistro", "");
					edit.putString("password", "");
					edit.putBoolean("is_user_logged", false);
					SharedPreferencesCompat.apply(edit);
					result = result.replace("\"", "");
					result = result.trim();
					// Two passes of HTML decoding: the first turns "&lt;b&gt;Hi&lt;/b&gt;" into
					// "<b>Hi</b>", and the second removes the tags to leave "Hi". Java escapes are
					// then undone before the toast.
					Spanned editable = Html
							.fromHtml(Html.fromHtml(result).toString());
					Toast.makeText(mContext,
							StringEscapeUtils.unescapeJava(editable.toString()),
							Toast.LENGTH_SHORT).show();

					break;
				}
			}
		}
	}

	/**
	 * Called after a successful login. It posts the credentials and advertiser id with a fixed
	 * header. On 200 it stores the returned key and device id, marks the user as registered,
	 * greets them by name and closes the activity with login.
	 */
	public class GetApiKey extends AsyncTask<String, String, String> {
		String nombre;

		public String getNombre() {
			return nombre;
		}

		public void setNombre(String nombre) {
			this.nombre = nombre;
		}

		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean pShowProgressDialog) {
			this.showProgressDialog = pShowProgressDialog;
		}

		int opcionDEVuelta = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			// Sent with a fixed literal value, unlike UserLoginTask, which sends the stored key.
			httppost.addHeader("X-API-KEY", "YOUR_X_API_KEY");
			HttpResponse response;
			String result = "";
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("email",
						nombreUsuario));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair(
						"idAdvertiser", advertiser));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == RESPONSE_OK) {
					opcionDEVuelta = 1;

				} else {
					opcionDEVuelta = 2;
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
			progress.dismiss();

			if (result != null) {
				switch (opcionDEVuelta) {

				case 1:

					try {

						// If parsing fails, x_api_key and idUserDevice keep their earlier values.
						// Those values are still stored, and the activity still closes.
						JSONObject jObject = new JSONObject(result);
						x_api_key = jObject.getString("key");
						idUserDevice = jObject.getString("idUserDevice");
					} catch (JSONException e) {
					}

					SharedPreferences.Editor edit1 = preferences.edit();

					edit1.putString("X-API-KEY", x_api_key);
					edit1.putString("id_device", idUserDevice);
					edit1.putBoolean("is_user_registered", true);
					SharedPreferencesCompat.apply(edit1);

					Toast.makeText(mContext, "Bienvenido " + getNombre(),
							Toast.LENGTH_SHORT).show();

					// Cerrar login
					closeActivityWithLogin();

					break;

				case 2:
					Toast.makeText(
							mContext,
							mContext.getResources().getString(R.string.error_getting_api_key),
							Toast.LENGTH_SHORT).show();

					break;

				}
			}
		}
	}
	
	/**
	 * Started from onCreate. It posts only the configured email with no key header; on 200 it
	 * stores the returned key, and any other outcome is silent.
	 */
	public class GetSimpleApiKey extends AsyncTask<String, String, String> {
		

		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean pShowProgressDialog) {
			this.showProgressDialog = pShowProgressDialog;
		}

		int opcionDEVuelta = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			HttpResponse response;
			String result = "";
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("email",
						String.valueOf(Util.getCfg(mContext).email)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == RESPONSE_OK) {
					opcionDEVuelta = 1;

				} else {
					opcionDEVuelta = 2;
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
				switch (opcionDEVuelta) {

				case 1:

					try {

						JSONObject jObject = new JSONObject(result);
						x_api_key = jObject.getString("key");
					} catch (JSONException e) {
					}

					// Persisting here lets the next setupWidgets call start with this key.
					SharedPreferences.Editor edit1 = preferences.edit();

					edit1.putString("X-API-KEY", x_api_key);
					SharedPreferencesCompat.apply(edit1);

					

					break;
					

				}
			}
		}
	}
	
	/**
	 * Shows ForgetDialog. When the dialog reports that the password was forgotten and the network
	 * is available, it starts ForgetPassword for the entered email.
	 */
	View.OnClickListener forgetWs = new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {

	        final ForgetDialog.OnEmailAcceptedListener eal = new ForgetDialog.OnEmailAcceptedListener() {           
	            @Override
	             public void onEmailAccepted(Boolean olvidado, String email){        
	                 if (olvidado) {
	                     if (Utils.networkAvailable(getApplicationContext())) {
	                         try {
	                        	 
	                        	 
	                        	 ForgetPassword forgotten = new ForgetPassword();
	                             forgotten.setShowProgressDialog(true);
	                             forgotten.setEmail(email);
	                             forgotten.execute("https://www.backend.example/login/changepassword");
	                             
	                         } catch (Exception ex) {
	                         }
	                     }
	                 } 
	         }
	      };
	       Dialog dialog = ForgetDialog.createDialog((LoginActivity)mContext, eal);
	       // A transparent window background lets the dialog's own layout define its visible
	       // shape.
	       dialog.getWindow().setBackgroundDrawable( new
	        ColorDrawable(android.graphics.Color.TRANSPARENT) );
	       dialog.show();  
	    }
	};

	/**
	 * Posts the email and advertiser id to the change-password endpoint. Either 200 or 201 counts
	 * as success, and the outcome is shown as a toast.
	 */
	public class ForgetPassword extends AsyncTask<String, String, String> {
		
		
		private boolean showProgressDialog = false;
		String email ;

		public String getEmail() {
			return email;
		}

		public void setEmail(String pEmail) {
			this.email = pEmail;
		}

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean pShowProgressDialog) {
			this.showProgressDialog = pShowProgressDialog;
		}

		/**
		 * Shadows the outer field of the same name, so this task never changes the login result
		 * code.
		 */
		int opcionDevuelta = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.retrieving));
				progress.setMessage(mContext.getResources().getString(R.string.procesando));
				// Cannot be dismissed by the user, so it stays up until onPostExecute.
				progress.setCancelable(false);
				progress.show();

			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			HttpResponse response;
			String result = "";

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		
				response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == RESPONSE_OK ) {
					opcionDevuelta = 1;

				} else if(statusLine.getStatusCode() == RESPONSE_OK_PUUBLIX){
					opcionDevuelta = 1;
				}else {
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
			progress.dismiss();
			if (result != null) {
				
				// A connection exception leaves the code at 0, so the default branch shows no
				// message.
				switch (opcionDevuelta) {

				case 1:
					
									
						Toast.makeText(mContext, mContext.getResources().getString(R.string.success_retrieving),
								Toast.LENGTH_LONG).show();
						
										

					break;

				case 2:
						
						Toast.makeText(mContext, mContext.getResources().getString(R.string.error_retrieving),
								Toast.LENGTH_LONG).show();
						
	
					break;

				default:
					break;

				}
			}
		}

	}

	
	
}
