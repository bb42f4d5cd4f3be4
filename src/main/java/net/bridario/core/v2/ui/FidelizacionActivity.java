/*
 * Lists the loyalty gifts the signed-in user can exchange and shows the user's current point
 * balance. onCreate tints the status bar, looks up the screen title from the category id in the
 * intent, and calls setupWidgets, which binds the views and reads the stored email, password and
 * API key from the default shared preferences. If the network is available it then starts
 * GetProducts, which fetches the gift list, fills mListRegalos and the ListView, and then starts
 * GetUserData, which posts the credentials and fills mUser and the points label. Both tasks share
 * the activity's progress field: each onPreExecute creates the dialog and each onPostExecute
 * dismisses it.
 */
package net.bridario.core.v2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.RegalosAdapter;
import net.bridario.core.v2.model.Regalo;
import net.bridario.core.v2.model.Usuario;
import net.bridario.core.v2.util.EncodingUtil;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <b>FidelizacionActivity</b> 
 * Clase encargada de obtener los datos de los usuarios mediante el WS.
 * Tambien obtiene el Listado de productos que puede adquirir el usuario dependiendo de sus puntos de fidelizacion.
 */
public class FidelizacionActivity extends FragmentActivity implements View.OnClickListener {


	/**
	 * The activity itself, used as the context for toasts, dialogs, resources and the config
	 * lookup.
	 */
	private Context mContext = this; 
	/**
	 * Set only by GetUserData after a successful response, so it stays null until that task
	 * finishes.
	 */
	private Usuario mUser;
	private SharedPreferences mPreferences;

	/**
	 * Shared by both tasks: onPreExecute replaces it with a new dialog and onPostExecute dismisses
	 * whatever it holds, so every task here is started with the dialog turned on.
	 */
	private ProgressDialog progress;
	/**
	 * The three credentials are filled in setupWidgets from shared preferences and fall back to an
	 * empty string when a key is absent; they are sent as the X-API-KEY header and as login form
	 * fields.
	 */
	private String emailUser = "";
	private String passwordUser = "";
	private String x_api_key ="";

	/**
	 * GetProducts only appends to this list, so refreshData clears it first to avoid duplicate
	 * gifts.
	 */
	private ArrayList<Regalo> mListRegalos = new ArrayList<Regalo>();
	private RegalosAdapter adapter;

	private String titulo = "";
	/**
	 * Read from the intent extra with a default of 0 and used as the key into categoryMapById to
	 * get the title.
	 */
	private int catId;

	private TextView mTextPoints;
	private TextView mTotalRegalos;
	private ListView mListViewRegalos;
	private TextView mTitleView;
	private View mHeadBarView;
	private RelativeLayout mHeadBar;
	private ViewGroup mLayoutParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getFidelizacionctivityLayoutResId(this));
		// teñir barra superior 5.0+
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// Scaling the HSV value darkens the main color while keeping its hue, e.g. a value of
			// 1.0 becomes 0.8.
			hsv[2] *= 0.8f; // value component
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		Intent i = getIntent();
		catId = i.getIntExtra("com.bridario.puublix2.extra.category_id", 0);
		titulo = Util.getCfg(this).categoryMapById.get(catId).title;

		// Must run before the fetch below, because the tasks read the credentials it loads and the
		// title it shows comes from titulo set just above.
		setupWidgets();
		if(Utils.networkAvailable(mContext)){
			try {
				GetProducts getProductos = new GetProducts();
				getProductos.setShowProgressDialog(true);
				// The gift list URL embeds the advertiser id from the app config; any exception
				// while starting the task is swallowed.
				getProductos.execute("https://www.loyalty-points.example/api/points/getitemstoexchange/idAdvertiser/"+ Util.getCfg(mContext).idAdvertiser +"/format/json");
			} catch (Exception e) {

			}
		} else {
			// Without a network only this toast appears and the list stays empty.
			Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet_para_obtener_la_informacion, Toast.LENGTH_SHORT).show();
		}
		// Fonts are applied after setupWidgets because mLayoutParent is bound there; style 3 gets
		// the light font, 1, 2, 4, 7 and 9 get the regular font, and any other value keeps the
		// layout's fonts.
		switch (Util.getCfg(mContext).tipoInterfaz) {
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
	
	private void setupWidgets() {
		mLayoutParent = (ViewGroup)findViewById(R.id.rootNode);
		mTitleView = (TextView) findViewById(R.id.titleScreen);
		mTitleView.setText(titulo);
		mTitleView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);
		mHeadBar = (RelativeLayout)findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		emailUser			=  mPreferences.getString("emailRegistro","");
		passwordUser	 	=  mPreferences.getString("password","");
		x_api_key			=  mPreferences.getString("X-API-KEY","");
		// Rounded badge with the main color fill and the foreground color stroke, used behind the
		// gift count.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable( mContext, Util.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX, 1f, 14);
		mTextPoints = (TextView) findViewById(R.id.textPoints);
		mTotalRegalos = (TextView) findViewById(R.id.textCountRegalos);
		mTotalRegalos.setBackgroundDrawable(normalState);
		mTotalRegalos.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));		
		mListViewRegalos = (ListView) findViewById(R.id.fidelizacionList);
		
	}
	
	
	@Override
	public void onClick(View v) {
		// Only the logo view in the header closes the screen.
		if (v == mHeadBarView) {
			closeActivity();
		}
	}
	
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Shared by the back key and the logo; overridePendingTransition is called right after finish
	 * so the custom close animations replace the default ones.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Reloads from scratch: clears the list and restarts the same fetch, which on success also
	 * refreshes the user data again.
	 */
	public void refreshData(){
		mListRegalos.clear();
		if(Utils.networkAvailable(mContext)){
			try {
				GetProducts getProductos = new GetProducts();
				getProductos.setShowProgressDialog(true);
				getProductos.execute("https://www.loyalty-points.example/api/points/getitemstoexchange/idAdvertiser/"+ Util.getCfg(mContext).idAdvertiser +"/format/json");
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet_para_obtener_la_informacion, Toast.LENGTH_SHORT).show();
		}

	}




	//    *********************************************************************
	//    *************** Lee los productos del servidor  *********************
	//    *********************************************************************
	/**
	 * 
	 * <b>Obtener los productos por el Web services</b>   
	 */
	public class GetProducts extends AsyncTask<String, String, String> {
		/**
		 * 0 before the request, 1 on HTTP 200 and 2 on HTTP 404; any other status keeps 0 and
		 * leaves the response null.
		 */
		int opcionDevuelta=0;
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
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.geting_products));
				progress.setMessage(mContext.getResources().getString(R.string.procesando));
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);

			String responseString = null;
			try {
				HttpResponse response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();

				// On 200 the whole body is copied into memory and turned into a String with the
				// platform default charset.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else if(statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND){
					// On 404 the content stream is closed to release the connection and the thrown
					// IOException is caught below, so responseString stays null and onPostExecute
					// shows the error toast.
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} finally {
				// Runs on every outcome, so each request's client is shut down before the result
				// is returned.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();

			if(result!=null){

				switch (opcionDevuelta) {
				case 1: 
					try {
						JSONObject jObject = new JSONObject(result);
						// The response is a JSON object whose values are product objects; the keys
						// themselves are not used, and every entry is turned into a Regalo.
						Iterator<?> keys = jObject.keys();

						while( keys.hasNext() ) {

							String key = (String) keys.next();
							JSONObject jObjectProducto = jObject.getJSONObject(key);	

							// getString throws if a field is missing; the catch below then shows a
							// toast, but the products added before the failing one stay in the
							// list.
							String idProducto = jObjectProducto.getString("id");
							String nameProducto = jObjectProducto.getString("itemName");
							String stockProducto = jObjectProducto.getString("stock");
							String points = jObjectProducto.getString("points");
							String descripcionProducto = jObjectProducto.getString("itemDescription");
							String idAvertiserProducto = jObjectProducto.getString("idAdvertiser");
							String imageUri = jObjectProducto.getString("imageUri");
							// Builds the thumbnail path by inserting _thumb before the last dot,
							// e.g. items/gift.jpg gives ext .jpg, stem items/gift_thumb, result
							// items/gift_thumb.jpg; a path without a dot makes substring throw,
							// which the catch below handles.
							if(!imageUri.equals("")){
								String ext = imageUri.substring(imageUri.lastIndexOf("."), imageUri.length());
								String image_without_ext = imageUri.substring(0, imageUri.lastIndexOf("."))+"_thumb";
								imageUri = image_without_ext+ext;
							} else {
								//Imagen por defecto si no se ha asignado una al producto
								imageUri = "http://i.imgur.com/g2f7fBT.png";
							}								                     
							// The path is encoded before the host prefix is added, so only the
							// path part is encoded.
							imageUri = EncodingUtil.encodeURIComponent(imageUri);
							Regalo mRegalo = new Regalo();	
							mRegalo.setmId(idProducto);
							mRegalo.setmName(nameProducto);
							mRegalo.setmStock(stockProducto);
							mRegalo.setmPoints(points);
							mRegalo.setmDescription(descripcionProducto);
							mRegalo.setmIdAdvertiser(idAvertiserProducto);
							// Relative image paths get the service base prepended, while the fixed
							// default image is used as is.
							if (!imageUri.equals("http://i.imgur.com/g2f7fBT.png")){
								mRegalo.setmImage("http://www.loyalty-points.example/" + imageUri);
							}else{
								mRegalo.setmImage(imageUri);
							}

							mListRegalos.add(mRegalo);
						}
					} catch (Exception e) {
						Toast.makeText(mContext, R.string.error_al_obtener_los_productos, Toast.LENGTH_SHORT).show();
					}
					// The count label and adapter are set up even after a parse error, showing
					// whatever was parsed before it.
					mTotalRegalos.setText(mListRegalos.size()  +" "+mContext.getResources().getString(R.string.gift_available));
					// The adapter receives mUser as it is at this moment, since GetUserData is
					// only started below.
					adapter = new RegalosAdapter(FidelizacionActivity.this, mListRegalos,mUser, getSupportFragmentManager());
					mListViewRegalos.setAdapter(adapter);
					adapter.notifyDataSetChanged();

					// User data is fetched only after a 200 response for the gift list, so the
					// points label stays empty when the product request fails.
					GetUserData getUserData = new GetUserData();
					getUserData.setShowProgressDialog(true); 
					getUserData.execute("https://www.loyalty-points.example/login/logindevice/format/json"); 

					break;
				case 2: 
					Toast.makeText(mContext, R.string.error_al_obtener_los_productos, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} else {
				Toast.makeText(mContext, R.string.error_al_obtener_los_productos, Toast.LENGTH_SHORT).show();
			}

		}	
	} 




	//    *********************************************************************
	//    *************** Lee del servidor los datos del usuario  *************
	//    *********************************************************************
	/**
	 * 
	 * <b>Clase que obtiene los datos de usuario.</b>   
	 * Clase que obtiene los datos de usuario mediante el Web services.
	 */
	public class GetUserData extends AsyncTask<String, String, String> {
		/**
		 * 1 on HTTP 200; 2 on any other status or on an I/O or protocol failure.
		 */
		int opcionDevuelta=0;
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
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.geting_user));
				progress.setMessage(mContext.getResources().getString(R.string.procesando));
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			// Login is a form-encoded POST in UTF-8 with the email, password and advertiser id,
			// plus the API key header.
			HttpPost httppost = new HttpPost(uri[0]);
			httppost.addHeader("X-API-KEY", x_api_key);     
			String result = "";
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", emailUser));
				nameValuePairs.add(new BasicNameValuePair("password", passwordUser));
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(mContext).idAdvertiser)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				// The body is read before the status is checked, so result holds the server's
				// reply for error statuses too; result starts as an empty string, so after a
				// failure it is empty rather than null.
				result = EntityUtils.toString(response.getEntity()); 
				StatusLine statusLine = response.getStatusLine();

				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					opcionDevuelta = 1;
				}
				else{
					opcionDevuelta = 2;
				}                    

			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			if(result!=null){

				switch (opcionDevuelta) {
				case 1: 

					try {
						JSONObject jObject = new JSONObject(result);
						// mUser is only replaced after all six fields have been read; a missing
						// field raises JSONException, leaving the previous mUser and showing a
						// toast.
						String idUserDevice = jObject.getString("idUserDevice");
						String nombre = jObject.getString("name");
						String apellido = jObject.getString("surname");
						String email = jObject.getString("email");
						String telefono = jObject.getString("phone_number");
						String puntos_actuales = jObject.getString("currentPoints");
						mUser = new Usuario();
						mUser.setmIdUser(idUserDevice);
						mUser.setmName(nombre);
						mUser.setmSurname(apellido);
						mUser.setmEmail(email);
						mUser.setmPhone(telefono);
						mUser.setmPoints(puntos_actuales);
						// Shows the balance followed by the localized points label, e.g. 120
						// points.
						mTextPoints.setText(mUser.getmPoints() +" "+mContext.getResources().getString(R.string.points));

					} catch (JSONException e) {
						Toast.makeText(mContext, R.string.error_al_obtener_los_datos_del_usuario, Toast.LENGTH_SHORT).show();
					}

					break;
				case 2: 
					Toast.makeText(mContext, R.string.error_al_obtener_los_datos_del_usuario, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		}	
	} 
}
