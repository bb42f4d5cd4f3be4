/*
 * Drives a tablet login screen for a shop: it fetches a store-wide API key, checks and posts the
 * user's email and password, then fetches a per-user API key and asks the hosting
 * ShopTabletActivity to re-check the login. onCreateView starts GetSimpleApiKey, which saves the
 * store key in x_api_key and in preferences; onClick starts UserLoginTask, which sends that key as
 * the X-API-KEY header. After a 200 reply whose JSON holds every expected field, UserLoginTask
 * starts GetApiKey, which overwrites x_api_key, stores the device id and calls
 * closeActivityWithLogin. The tasks share the outer fields progress, x_api_key, the entered
 * credentials and preferences. A separate link opens ForgetDialog and runs ForgetPassword.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.ShopTabletActivity;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.ForgetDialog;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginShopTabletFragment extends Fragment implements View.OnClickListener {

	// UI elements
	ProgressDialog progress;

	// Variables utilizadas
	Activity act = null;
	private String vengo_de = "";
	private String vengo_de2 = "";
	/**
	 * HTTP status codes compared with the reply's status line; UserLoginTask maps 200, 400 and 401
	 * to separate outcome codes.
	 */
	private int RESPONSE_OK = 200;
	private int RESPONSE_ERROR = 401;
	private int RESPONSE_MISSING_PARAMS = 400;
	/**
	 * 201 counts as success only in ForgetPassword, where it is accepted alongside 200.
	 */
	private int RESPONSE_OK_PUUBLIX = 201;
	/**
	 * Login endpoint; onClick passes it to UserLoginTask.execute, and doInBackground posts to
	 * uri[0].
	 */
	private String url = "https://www.shop-backend.example/login/logindevice/format/json";	

	// Login
	static final int REGISTER_OK = 2;
	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;

	private String nombreUsuario;
	private String password;
	private String advertiser;
	/**
	 * Reset to true on every login click and cleared when either field is empty, so a failed
	 * attempt does not block the next one.
	 */
	private boolean allOk = true;
	private SharedPreferences preferences;

	private boolean isUserRegistered;
	private EditText mNombreUsuarioView;
	private EditText mPassWordView;

	/**
	 * Starts as the stored X-API-KEY preference. GetSimpleApiKey replaces it with the store key
	 * and GetApiKey later with the user key. UserLoginTask reads whatever value it holds when
	 * doInBackground runs, so a login started before GetSimpleApiKey finishes sends the older
	 * stored key.
	 */
	private String x_api_key;
	private String idUserDevice;
	private Button btnLogin;
	private Button btnCancel;
	private RelativeLayout layoutBar;
	private ImageView barBackIcon;

	private TextView txtLoginIcon;
	private TextView textOlvidada;

	private ViewGroup mLayoutRootNode;

	private TextView mTitleTextView;

	private TextView mTitleView;

	private LinearLayout mHeadBar;

	private Context mContext = this.getActivity();

	/**
	 * Outcome code written by UserLoginTask.doInBackground and read in its onPostExecute: 1 for
	 * 200, 2 for 400, 3 for 401, 4 for any other status, 5 for no network or an I/O failure.
	 */
	private int opcionDevuelta = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View v = inflater.inflate(R.layout.login_tablet_fragment, container, false);
		// Preferences must be loaded before setupWidgets, which reads the stored X-API-KEY from
		// them.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		getArguments().getClass();

		setupWidgets(v);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// GetApiKey sets this preference to true after it fetches a user key.
		this.isUserRegistered = preferences.getBoolean("is_user_registered", false);
		try {
			this.vengo_de = getArguments().getString("Vengo");
			this.vengo_de2 = getArguments().getString("Vengo2");
		} catch (Exception e) {
		}	
		// The advertiser id is sent with every login, user-key and password-change request; it is
		// the empty string when no "id" preference exists.
		this.advertiser = preferences.getString("id", "");

		// The store key is requested only when the network is available at creation; otherwise
		// x_api_key keeps the value setupWidgets loaded.
		if (Utils.networkAvailable(getActivity())) {
			try {
				GetSimpleApiKey getSimpleApi = new GetSimpleApiKey();
				getSimpleApi.setShowProgressDialog(true);
				getSimpleApi.execute("https://www.shop-backend.example/api/login/getapikey");
			} catch (Exception e) {
			}
		}
		return v;
	}

	private void setupWidgets(View v) {

		this.mHeadBar  = (LinearLayout) v.findViewById(R.id.head_bar);
		// The head bar takes the configured main colour but is then hidden.
		this.mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		this.mHeadBar.setVisibility(View.GONE);

		// Button backgrounds
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX,Util.getCfg(getActivity()).foregroundHEX);
		// The pressed state uses the hover colour and the same foreground stroke as the normal
		// state.
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX,Util.getCfg(getActivity()).foregroundHEX);

		GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(getActivity(), "#DEDEDE","#808080", 1.0f, 2.0f);
		GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(getActivity(), "#DEDEDE","#808080", 1.0f, 2.0f);

		Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel); 
		// The state list built from the main and hover colours becomes the login button background
		// below.
		StateListDrawable sd = Util.createM4ButtonStateListDrawable(normalState, pressedState); 

		this.mNombreUsuarioView = (EditText) v.findViewById(R.id.editTextNombreUsuario);
		this.mPassWordView = (EditText)v.findViewById(R.id.editTextPassword);

		btnLogin = (Button) v.findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnLogin.setBackgroundDrawable(sd);
		btnLogin.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));

		this.textOlvidada = (TextView) v.findViewById(R.id.textOlvidada);
		// Tapping the forgotten-password text opens ForgetDialog through forgetWs rather than
		// through this fragment's onClick.
		this.textOlvidada.setOnClickListener(this.forgetWs);
		
		this.mLayoutRootNode = (ViewGroup) v.findViewById(R.id.home_rootNode);

		this.txtLoginIcon = (TextView) v.findViewById(R.id.txtInicioSesionIcon);
		this.txtLoginIcon.setTypeface(Util.getCategoriasFont(getActivity()));
		this.txtLoginIcon.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		// An empty string when no key has been stored yet; UserLoginTask then sends an empty
		// header unless GetSimpleApiKey has already replaced it.
		x_api_key = preferences.getString("X-API-KEY", "");

		this.imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		this.mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		// The title text is set only when UtilTablet.getOrientacionPantalla returns 1; otherwise
		// the layout's own text stays.
		if(UtilTablet.getOrientacionPantalla(getActivity()) == 1 ){
			this.mTitleTextView.setText(getActivity().getString(R.string.REGISTER_LOGIN_NORMAL));
		}
	}

	@Override
	public void onClick(View view) {

		if (view == btnLogin) {
			allOk = true;
			// An empty field turns its hint red. For example, with the email filled and the
			// password empty, only the password hint changes and allOk ends false, so a toast is
			// shown instead of a request.
			if (TextUtils.isEmpty(mNombreUsuarioView.getText().toString())) {
				mNombreUsuarioView.setHintTextColor(getResources().getColor(R.color.redHint));
				allOk = false;
			}
			if (TextUtils.isEmpty(mPassWordView.getText().toString())) {
				mPassWordView.setHintTextColor(getResources().getColor(R.color.redHint));
				allOk = false;
			}

			// Credentials are copied into fields because the login and user-key tasks read them
			// later from their background threads.
			if (allOk) {
				// Se introducen los datos correctamente
				nombreUsuario = mNombreUsuarioView.getText().toString();
				password = mPassWordView.getText().toString();

				LoginShopTabletFragment.UserLoginTask checkLogin = new UserLoginTask();
				checkLogin.setShowProgressDialog(true);
				checkLogin.execute(url);

			} else {
				// Se avisa al usuario para que rellene todos los campos
				Toast.makeText(getActivity(), "Rellene todos los parámetros", 0).show();
			}
		} else if (view == barBackIcon) {
			closeActivityWithoutLogin();
		} else if (view == btnCancel) {
			closeActivityWithoutLogin();
		}
	}

	/**
	 * Lets the hosting activity re-check the login state after a successful login.
	 */
	private void closeActivityWithLogin() {
		((ShopTabletActivity) getActivity()).checkLogin();
	}

	/**
	 * Called when the user cancels; does nothing.
	 */
	private void closeActivityWithoutLogin() {

	}

	// Tareas asincronas

	/*
	 * Comprueba si existe el usuario
	 */
	private class UserLoginTask extends AsyncTask<String, String, String> {

		/**
		 * When true, onPreExecute creates and shows the shared progress dialog; onClick always
		 * sets it.
		 */
		private boolean showProgressDialog = false;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog goes into the outer progress field so that this task's onPostExecute and
			// GetApiKey's onPostExecute can both dismiss it.
			if (showProgressDialog) {
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.check_login));
				progress.setMessage(getActivity().getResources().getString(R.string.checking));
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			// Sends the key loaded at setup or fetched by GetSimpleApiKey, whichever x_api_key
			// holds at this moment.
			httppost.addHeader("X-API-KEY", x_api_key);

			HttpResponse response;
			String responseString = "";
			try {
				// Without a network no request is made; outcome 5 and a no-connection message go
				// to onPostExecute.
				if (Utils.networkAvailable(getActivity())) {
					// Add your data
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("email", nombreUsuario));
					nameValuePairs.add(new BasicNameValuePair("password", password));
					nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
					// The Xtify device id is sent so the server can link the login to this
					// device's push registration.
					nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(LoginShopTabletFragment.this.getActivity())));
					nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
					
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					
					response = httpclient.execute(httppost);
					// The body is read before the status is checked, so onPostExecute gets the
					// server's text for every status, including error messages.
					responseString = EntityUtils.toString(response.getEntity());

					StatusLine statusLine = response.getStatusLine();

					// For example, a 401 reply sets outcome 3, which onPostExecute handles in its
					// default branch with the server's message.
					if (statusLine.getStatusCode() == RESPONSE_OK) {
						opcionDevuelta = 1;
					} else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
						opcionDevuelta = 2;
					} else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
						opcionDevuelta = 3;
					} else {
						opcionDevuelta = 4;
					}
				} else {
					opcionDevuelta = 5;
					responseString = "No dispone de conexión a internet";
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 5;
				responseString = "No dispone de conexión a internet";
			} catch (IOException e) {
				opcionDevuelta = 5;
				responseString = "No dispone de conexión a internet";
			} finally {
				// Runs after success and after failure, so the client's connections are released
				// in every case.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			preferences.edit();
			// The dialog exists because onClick always requests it before execute.
			progress.dismiss();
			SharedPreferences.Editor editor;
			// Outcomes 2, 3 and 5 have no case of their own and all reach the default branch.
			switch (opcionDevuelta) {
			// Correcto
			case 1:
				JSONObject jObject;
				try {
					// getString throws JSONException when any listed key is missing; the catch
					// below then swallows it, so no user data is saved and GetApiKey is never
					// started.
					jObject = new JSONObject(result);

					String name = jObject.getString("name");
					String surname = jObject.getString("surname");
					String email = jObject.getString("email");
					String phone_number = jObject.getString("phone_number");
					String cp = jObject.getString("cp");
					String locality = jObject.getString("locality");
					String idAdvertiser = jObject.getString("idAdvertiser");
					String address = jObject.getString("address");
					String city = jObject.getString("city");
					String country = jObject.getString("country");
					String dni = jObject.getString("dni");

					// Saves the entered password and the reply's email, name, surname and
					// advertiser id, and marks the user as logged in without Facebook.
					SharedPreferences.Editor userEditor = preferences.edit();
					userEditor.putString("emailRegistro", email);
					userEditor.putString("password", password);
					userEditor.putString("usuarioRegistro", name);
					userEditor.putString("apellidoRegistro", surname);
					userEditor.putString("idRegistro", idAdvertiser);
					userEditor.putBoolean("is_user_logged", true);
					// Un booleano que indique si ha iniciado sesión con FB o no
					userEditor.putBoolean("user_logged_fb", false);
					SharedPreferencesCompat.apply(userEditor);

					String XID = XtifySDK.getXidKey(LoginShopTabletFragment.this.getActivity());

					// "35" followed by 13 digits
					String devideIndicator = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
							+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
							+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
							+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
							+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

					// The login finishes only when GetApiKey succeeds, since it is GetApiKey that
					// calls closeActivityWithLogin.
					GetApiKey getApi = new GetApiKey();
					getApi.setNombre(name);
					getApi.setShowProgressDialog(true);
					getApi.execute("https://www.shop-backend.example/api/login/getapikey");

				} catch (Exception e) {
				}

				break;
			// Otro código de respuesta
			case 4:
				// Any other status clears the saved email and password and the logged-in flag
				// before showing the reply.
				editor = preferences.edit();
				editor.putString("emailRegistro", "");
				editor.putString("password", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);
				// Quotes are stripped and Java escapes resolved, so a JSON string body such as
				// "Cuenta bloqueada" appears without its quotes.
				result = result.replace("\"", "").trim();
				result = StringEscapeUtils.unescapeJava(result);
				Toast.makeText(getActivity(), result, 0).show();
				break;
			// Faltan parametros, error o sin conexión
			default:
				editor = preferences.edit();
				editor.putString("emailRegistro", "");
				editor.putString("password", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);
				result = result.replace("\"", "").trim();
				// HTML is decoded twice, so doubly encoded entities become plain text:
				// "&amp;eacute;" becomes "&eacute;" after the first pass and "é" after the second.
				// Java escapes are resolved last. For outcome 5 this shows the no-connection
				// message.
				Toast.makeText(getActivity(), StringEscapeUtils.unescapeJava(Html.fromHtml(Html.fromHtml(result).toString()).toString()), 0).show();
				break;
			}
		}
	}

	/*
	 * Obtiene la API key del usuario
	 */
	public class GetApiKey extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		/**
		 * Stays 0 when the request throws, and then onPostExecute matches neither case and shows
		 * nothing.
		 */
		int opcionDEVuelta = 0;

		String nombre;

		public String getNombre() {
			return nombre;
		}

		public void setNombre(String nombre) {
			this.nombre = nombre;
		}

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

			HttpResponse response;
			String responseString = "";
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Posts the same credentials as the login, but without an X-API-KEY header.
				nameValuePairs.add(new BasicNameValuePair("email", nombreUsuario));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				response = httpclient.execute(httppost);					
				responseString = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();

				// Any status other than 200 leads to the error toast in onPostExecute.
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
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismisses the dialog held in the outer progress field, the one UserLoginTask
			// created; this task creates none of its own.
			progress.dismiss();
			switch (opcionDEVuelta) {
			case 1:
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					// A JSONException leaves x_api_key and idUserDevice at their previous values,
					// and the editor below still writes them and the registered flag.
					x_api_key = jObject.getString("key");
					idUserDevice = jObject.getString("idUserDevice");
				} catch (JSONException e) {
				}

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("X-API-KEY", x_api_key);
				editor.putString("id_device", idUserDevice);
				editor.putBoolean("is_user_registered", true);
				SharedPreferencesCompat.apply(editor);
				// When the fragment has been detached, the task stops after saving the
				// preferences, since the toast and checkLogin need the activity.
				if (getActivity() == null) {
					break;
				}

				Toast.makeText(getActivity(), "Bienvenido " + getNombre(), 0).show();

				// Asks the host to re-check the login, which reads the preferences saved above.
				closeActivityWithLogin();

				break;

			case 2:
				// Shown for every status other than 200.
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_getting_api_key), 0).show();
			}
		}
	}

	/*
	 * Obtiene la API key de la tienda
	 */
	public class GetSimpleApiKey extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		int opcionDEVuelta = 0;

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

			HttpResponse response;
			String responseString = "";
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The store's own email from the app configuration identifies which store key to
				// return; no user data is sent.
				nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(Util.getCfg(getActivity()).email)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				response = httpclient.execute(httppost);					
				responseString = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();

				// On a status other than 200, or after an exception, nothing is saved and the
				// previous key stays in use.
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
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch (opcionDEVuelta) {
			case 1:
				JSONObject jObject;
				try {
					jObject = new JSONObject(result);
					// On a JSONException the key saved below is the previous x_api_key value.
					x_api_key = jObject.getString("key");
				} catch (JSONException e) {
				}

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("X-API-KEY", x_api_key);
				SharedPreferencesCompat.apply(editor);

				break;
			case 2:
				break;
			}
		}
	}

	/*
	 * Solicita el cambio de contraseña olvidada
	 */
	public class ForgetPassword extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		/**
		 * This task's own outcome code, which shadows the outer opcionDevuelta so the two tasks do
		 * not overwrite each other's result.
		 */
		int opcionDevuelta = 0;

		String email;

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user waits for onPostExecute to dismiss it.
			if (showProgressDialog) {
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.retrieving));
				progress.setMessage(getActivity().getResources().getString(R.string.procesando));
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);

			HttpResponse response;
			String responseString = "";
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The email comes from ForgetDialog through setEmail, not from the login form.
				nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// Execute HTTP Post Request
				response = httpclient.execute(httppost);					
				responseString = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();

				// For example, a 201 reply sets 1 and shows the success toast; a 500 reply or an
				// exception sets 2 and shows the error toast.
				if (statusLine.getStatusCode() == RESPONSE_OK || statusLine.getStatusCode() == RESPONSE_OK_PUUBLIX) {
					opcionDevuelta = 1;
				} else {
					opcionDevuelta = 2;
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
			// Always set because forgetWs requests the dialog before execute.
			progress.dismiss();
			switch (opcionDevuelta) {
			case 1:
				// A duration of 1 is Toast.LENGTH_LONG, so these messages stay longer than the
				// login toasts, which use 0.
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.success_retrieving), 1).show();
				break;
			case 2:
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_retrieving), 1).show();
				break;
			}
		}
	}
	
	/*************************
	 * CONTRASEÑA OLVIDADA *
	 *************************/

	View.OnClickListener forgetWs = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ForgetDialog.OnEmailAcceptedListener eal = new ForgetDialog.OnEmailAcceptedListener() {
				@Override
				public void onEmailAccepted(Boolean emailOlvidado, String email) {
					// The request is sent only when the dialog reports acceptance and the network
					// is available; any exception while starting the task is swallowed.
					if (emailOlvidado && Utils.networkAvailable(getActivity())) {
						try {
							ForgetPassword rememberPassword = new ForgetPassword();
							rememberPassword.setShowProgressDialog(true);
							rememberPassword.setEmail(email);
							rememberPassword.execute("https://www.shop-backend.example/login/changepassword");
						} catch (Exception e) {}
					}
				}
			};
			// ForgetDialog.createDialog takes a MainActivityTablet, so this cast needs the hosting
			// activity to be one; any other host throws ClassCastException.
			Dialog dialog = ForgetDialog.createDialog((MainActivityTablet) getActivity(), eal);
			// The window background is made transparent, so only the dialog's own layout is drawn.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
		}

	};

	
}
