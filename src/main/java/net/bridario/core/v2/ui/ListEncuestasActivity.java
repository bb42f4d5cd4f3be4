/*
 * Shows the survey list for one category: each time the activity resumes it reads the device
 * identifiers and API key from the default preferences, builds the survey URL and title, binds the
 * views and, when a network is available, asks a web service whether surveys exist. That check
 * runs in HayEncuestas, whose callback starts GetEncuestas only when the body is exactly "true".
 * GetEncuestas downloads and parses the surveys into Encuesta objects with their Pregunta lists,
 * then hands them to an EncuestasAdapter. Both tasks share the progress field, the survey list and
 * opcionDevuelta, so the second task must start only after the first has finished.
 */
package net.bridario.core.v2.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.adapters.EncuestasAdapter;
import net.bridario.core.v2.model.Encuesta;
import net.bridario.core.v2.model.Pregunta;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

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

public class ListEncuestasActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Held so the inner task classes can reach the activity as a Context without qualifying it.
	 */
	private Context mContext = this;
	private ArrayList<Encuesta> mEncuestas = new ArrayList<Encuesta>();
	private ArrayList<Pregunta> mPreguntas = new ArrayList<Pregunta>();
	private ViewGroup mLayoutParent;
	private View mHeadBarView;
	private TextView mTitleView;
	private TextView mNoEncuestas;
	private ListView mListViewEncuestas;
	private EncuestasAdapter adapter;
	private RelativeLayout mHeadBar;
	private SharedPreferences preferences;
	/**
	 * Shared by both tasks: each onPreExecute that shows a dialog replaces it, and each
	 * onPostExecute dismisses whatever dialog it currently holds.
	 */
	ProgressDialog progress;

	private int catId;
	private String x_api_key = "";
	private String udid = "";
	private String idUserDevice = "";
	private String hayEncuestas = "";
	private String idEncuesta = "";
	private String titulo = "";
	private String urlWs = "";
	/**
	 * Set on the task's background thread to 1 after an HTTP 200 response and to 2 after a
	 * failure, then read in that task's onPostExecute to choose the branch.
	 */
	private int opcionDevuelta = 0;

	@Override
	protected void onResume() {
		super.onResume();

		// On API 21 and above the status bar is tinted with a darker shade of the configured main
		// colour, so the window must first be allowed to draw the system bar backgrounds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// Scaling the HSV value channel by 0.8 darkens the colour by 20% and keeps its hue,
			// e.g. a value of 1.0 becomes 0.8.
			hsv[2] *= 0.8f;
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}

		// Read on every resume, so identifiers stored in the meantime take effect on the next
		// return to this screen.
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		udid = preferences.getString("udid", "");
		idUserDevice = preferences.getString("id_device", "");

		// With no stored udid, one is built as "35" followed by one digit for each of 13 Build
		// fields, the digit being that field's length mod 10, e.g. a 12-character BOARD
		// contributes 2, giving a 15-character string. The result is not written back, so it is
		// rebuilt on each resume.
		if (udid.equals("")) {
			udid = "35" + (Build.BOARD.length() % 10)
					+ (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10)
					+ (Build.DEVICE.length() % 10)
					+ (Build.DISPLAY.length() % 10)
					+ (Build.HOST.length() % 10) + (Build.ID.length() % 10)
					+ (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10)
					+ (Build.PRODUCT.length() % 10)
					+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
					+ (Build.USER.length() % 10);
		}

		x_api_key = preferences.getString("X-API-KEY", "");
		// Falls back to 0 when the extra is missing, and that id is then looked up in the category
		// map for the title.
		catId = getIntent().getIntExtra("com.bridario.puublix2.extra.category_id",
				0);

		// The idUserDevice segment is added to the survey URL only when an id is stored; with an
		// empty id the URL carries just the advertiser and udid.
		if (idUserDevice.equals("")) {
			urlWs = "https://www.meethodo.com/api/surveys/getsurveys/idAdvertiser/"
					+ Util.getCfg(mContext).idAdvertiser
					+ "/udid/"
					+ udid
					+ "/format/json";
		} else {
			urlWs = "https://www.meethodo.com/api/surveys/getsurveys/idAdvertiser/"
					+ Util.getCfg(mContext).idAdvertiser
					+ "/udid/"
					+ udid
					+ "/idUserDevice/" + idUserDevice + "/format/json";
		}

		titulo = Util.getCfg(this).categoryMapById.get(catId).title;

		// Must run before the task starts, because both task callbacks toggle mNoEncuestas and
		// mListViewEncuestas.
		setupWidgets();

		// Offline, no request is made, so neither list nor empty message is changed from the
		// layout's defaults.
		if (Utils.networkAvailable(mContext)) {

			try {
				HayEncuestas hayEncuestas = new HayEncuestas();
				hayEncuestas.setShowProgressDialog(true);
				hayEncuestas.execute();

			} catch (Exception e) {
			}
		} else {
			Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
		}

		// Interface types 3 uses the light font and 1, 2, 4, 7 and 9 the regular one; any other
		// type leaves the layout's fonts unchanged.
		switch (Util.getCfg(mContext).tipoInterfaz) {

		case 1:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 2:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 3:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_LIGHT, true, false);
			break;
		case 4:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 7:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		case 9:
			FontUtils.setTypeFace(mContext, mLayoutParent,
					FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views are bound and data loaded in onResume, so they
		// refresh on every return to the screen.
		setContentView(Util.getListEncuestasActivityLayoutResId(this));
	}

	private void setupWidgets() {
		mLayoutParent = (ViewGroup) findViewById(R.id.rootNode);
		mTitleView = (TextView) findViewById(R.id.titleScreen);
		mTitleView.setText(titulo);
		mTitleView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
		mNoEncuestas=(TextView)findViewById(R.id.txtEncuestas);

		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);

		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		mListViewEncuestas = (ListView) findViewById(R.id.encuestasList);
	}

	/**
	 * Background check of whether surveys are available for this advertiser and udid; its result
	 * decides whether GetEncuestas runs.
	 */
	public class HayEncuestas extends AsyncTask<String, String, String> {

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
				progress.setIcon(mContext.getResources().getDrawable(
						R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(
						R.string.check_surveys));
				progress.setMessage(mContext.getResources().getString(
						R.string.procesando));
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			// Unlike urlWs, this availability URL never includes idUserDevice.
			HttpGet httpget = new HttpGet(
					"https://www.meethodo.com/api/surveys/isavailable/idAdvertiser/"
							+ Util.getCfg(mContext).idAdvertiser
							+ "/udid/"
							+ udid + "/format/json");
			httpget.setHeader("X-API-KEY", x_api_key);

			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} else {
					opcionDevuelta = 2;
					responseString = "";

					// Closing the entity and throwing sends every non-200 status into the
					// IOException catch, so all failures end with opcionDevuelta at 2 and a null
					// or empty result.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				// Runs on both paths, so the client's connections are released after success and
				// after failure.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();

			// Case 1 needs a body, while case 2 is handled even when the result is null.
			if (result != null || opcionDevuelta == 2) {

				switch (opcionDevuelta) {

				case 1:
					hayEncuestas = result;

					// Only a body of exactly "true" starts the download; any other text, such as
					// JSON-quoted "\"true\"", is treated like no surveys.
					if (hayEncuestas.equals("true")) {
						GetEncuestas getEncuestas = new GetEncuestas();
						getEncuestas.setShowProgressDialog(true);
						getEncuestas.execute();

					} else {
						
						// The list is hidden only when no surveys were loaded earlier; otherwise
						// the existing list stays and just the empty message is hidden.
						if(mEncuestas.size()==0){
							
							mNoEncuestas.setVisibility(View.VISIBLE);
							mListViewEncuestas.setVisibility(View.GONE);
							
						}else{
							
							mNoEncuestas.setVisibility(View.GONE);
							
						}
					}

					break;
				case 2:			
					
						if(mEncuestas.size()==0){
							
							mNoEncuestas.setVisibility(View.VISIBLE);
							mListViewEncuestas.setVisibility(View.GONE);
							
						}else{
							
							mNoEncuestas.setVisibility(View.GONE);
							
						}
				
					break;

				}
			}

		}

	}

	/**
	 * Downloads the surveys from urlWs, parses them and fills the list view, or shows the empty
	 * message on failure.
	 */
	public class GetEncuestas extends AsyncTask<String, String, String> {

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
				progress.setIcon(mContext.getResources().getDrawable(
						R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(
						R.string.check_surveys));
				progress.setMessage(mContext.getResources().getString(
						R.string.procesando));
				progress.setCancelable(false);
				progress.show();
			}

		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			HttpGet httpget = new HttpGet(urlWs);
			httpget.setHeader("X-API-KEY", x_api_key);

			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();

				} else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					opcionDevuelta = 2;
					responseString = "";

					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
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
			progress.dismiss();

			if (result != null || opcionDevuelta == 2) {
				JSONObject jObject;

				switch (opcionDevuelta) {
				case 1:
					// Cleared first so a repeated download replaces the surveys instead of
					// appending duplicates.
					mEncuestas.clear();

					try {
						jObject = new JSONObject(result);
						// The response is a JSON object whose values are the surveys; the keys
						// themselves are only used to reach each value.
						Iterator<String> keys = jObject.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							JSONObject jObjectProducto = jObject
									.getJSONObject(key);

							String idSurvey = jObjectProducto.getString("id");
							// Overwritten for each survey, so after the loop it holds the id of
							// the last survey in iteration order.
							idEncuesta = idSurvey;
							String title = jObjectProducto.getString("title");
							String description = jObjectProducto
									.getString("description");
							String start = jObjectProducto.getString("start");
							String end = jObjectProducto.getString("end");

							// extrae preguntas //
							mPreguntas = new ArrayList<Pregunta>();
							// A fresh list per survey, so each Encuesta keeps only its own
							// questions.
							JSONArray jArray = jObjectProducto
									.getJSONArray("questions");
							for (int i = 0; i <= jArray.length() - 1; i++) {
								// A malformed question is skipped on its own; the rest of the
								// survey's questions are still read.
								try {
									JSONObject oneObject = jArray
											.getJSONObject(i);

									String idQuestion = oneObject
											.getString("id");
									String question = oneObject
											.getString("question");
									String hasnsnc = oneObject
											.getString("hasnsnc");
									String idPollType = oneObject
											.getString("idPollType");

									Pregunta pregunta = new Pregunta();
									// Only type "1" reads "options" and "maxselect"; every other
									// type keeps just the common fields set below.
									switch (idPollType) {
									case "1": // multiple option
										JSONArray jArrayOptions = oneObject
												.getJSONArray("options");
										ArrayList<String> mOptions = new ArrayList<String>();

										for (int j = 0; j <= jArrayOptions
												.length() - 1; j++) {
											String option = jArrayOptions
													.getString(j);
											mOptions.add(option);
										}
										pregunta.setmOptions(mOptions);

										String maxselect = oneObject
												.getString("maxselect");
										pregunta.setmMaxSelect(maxselect);
										break;
									}

									pregunta.setmIdQuestion(idQuestion);
									pregunta.setmIdPollType(idPollType);
									pregunta.setmQuestion(question);
									pregunta.setmNSNC(hasnsnc);
									mPreguntas.add(pregunta);

								} catch (JSONException e) {
								}
							} // fin extracion preguntas //

							Encuesta survey = new Encuesta();
							survey.setmIdSurvey(idSurvey);
							survey.setmTitle(title);
							survey.setmDescription(description);
							survey.setmStart(start);
							survey.setmEnd(end);
							survey.setmQuestions(mPreguntas);

							mEncuestas.add(survey);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The adapter also receives catId, udid and idUserDevice along with the parsed
					// surveys.
					adapter = new EncuestasAdapter(
							ListEncuestasActivity.this, mEncuestas, catId,
							udid, idUserDevice);
					mListViewEncuestas.setAdapter(adapter);
					mListViewEncuestas.setVisibility(View.VISIBLE);
					mNoEncuestas.setVisibility(View.GONE);
					break;
					

				case 2:
					
					mNoEncuestas.setVisibility(View.VISIBLE);
					mListViewEncuestas.setVisibility(View.GONE);

					break;

				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only the logo in the head bar is wired to this listener, and it acts like the back
		// button.
		if (v == mHeadBarView) {
			closeActivity();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		// Called after finish() so the closing animation replaces the default exit transition.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

}
