/*
 * Shows one category's surveys on a tablet screen, fetched from a survey web service. onCreateView
 * inflates the layout and binds the widgets. onResume then reads device identifiers and the API
 * key from default shared preferences, builds the survey URL, applies fonts and the head bar and,
 * when a network is available, starts HayEncuestas. That task asks whether surveys exist; on the
 * exact body "true" it chains GetEncuestas, which parses the JSON into Encuesta and Pregunta
 * objects and hands them to EncuestasTabletAdapter. Both tasks write the shared fields
 * opcionDevuelta and progress, which stays consistent because the second task starts only from the
 * first one's onPostExecute.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Encuesta;
import net.bridario.core.v2.model.Pregunta;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.adapters.EncuestasTabletAdapter;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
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

/**
 * Acts as a click listener, but the drawer toggle uses its own anonymous listener built in
 * setHeadBar.
 */
public class ListEncuestasTabletFragment extends Fragment implements View.OnClickListener {

	private ListView 								mListViewEncuestas;

	private ViewGroup								mLayoutParent;

	private TextView								mTitleView, mNoEncuestas;
	private View 									mHeadBarView;
	private RelativeLayout							mHeadBar;

	/**
	 * Category key read from the fragment arguments, with 0 as the default. It selects the title
	 * from the config's category map and is passed to the adapter.
	 */
	private int 									catId;

	private Context 								mContext = getActivity();

	private EncuestasTabletAdapter 					adapter;

	/**
	 * Kept across resumes, so surveys loaded earlier stay listed when a later availability check
	 * fails or answers anything other than "true".
	 */
	private ArrayList<Encuesta> 					mEncuestas = new ArrayList<Encuesta>();

	/**
	 * Replaced with a fresh list for each parsed survey, so every Encuesta holds its own question
	 * list rather than one shared instance.
	 */
	private ArrayList<Pregunta> 					mPreguntas = new ArrayList<Pregunta>();

	ProgressDialog									progress;

	/**
	 * The identifiers feed both request URLs, and x_api_key is sent as the X-API-KEY header.
	 * hayEncuestas holds the raw availability body, and idEncuesta ends up holding the id of the
	 * last survey parsed.
	 */
	private String 									x_api_key = "", udid = "", idUserDevice = "", hayEncuestas = "", idEncuesta = "";

	private String 									titulo = "", urlWs = "";
	/**
	 * Result code written by whichever task ran last: 1 after an HTTP 200, 2 after a failure, 0
	 * before any request.
	 */
	private int 									opcionDevuelta = 0;

	private SharedPreferences 						preferences;

	private ImageView 								imageView;
	private DrawerArrowDrawable                     drawerArrowDrawable;

	@Override
	public void onResume() {
		super.onResume();
		if (isAdded()){
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			udid = preferences.getString("udid", "");
			idUserDevice = preferences.getString("id_device", "");
			if (udid.equals("")){
				// Used when preferences hold no udid. "35" + int turns the expression into string
				// concatenation, so each term appends one digit: a field's length mod 10. A
				// seven-character BOARD adds "7" and a twelve-character one adds "2". The thirteen
				// Build fields give a 15-character id. Nothing here stores the id, so it is
				// rebuilt on each resume while the stored value stays empty.
				udid = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 +
						Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 +
						Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
			}
			x_api_key = preferences.getString("X-API-KEY", "");

			// The arguments must carry this category id, and the config map must contain it;
			// otherwise the lookup on the next line yields null and .title throws.
			catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
			titulo = Util.getCfg(getActivity()).categoryMapById.get(catId).title;

			// The idUserDevice path segment is added only when preferences hold a non-empty
			// id_device.
			if (idUserDevice.equals(""))urlWs = "https://api.surveys.example/api/surveys/getsurveys/idAdvertiser/" + Util.getCfg(getActivity()).idAdvertiser + "/udid/" + udid + "/format/json";
			else urlWs = "https://api.surveys.example/api/surveys/getsurveys/idAdvertiser/" + Util.getCfg(getActivity()).idAdvertiser + "/udid/" + udid + "/idUserDevice/" + idUserDevice + "/format/json";
		}
		if(isAdded()){
			// Without a network neither task runs, and the list and the empty-message views keep
			// their current visibility.
			if (Utils.networkAvailable(getActivity())){
				try{
					// The availability check runs first. Its onPostExecute starts GetEncuestas
					// only when the server answers "true", so the two tasks never run at the same
					// time and can share opcionDevuelta and progress.
					HayEncuestas hayEncuestas = new HayEncuestas();
					hayEncuestas.setShowProgressDialog(true);
					hayEncuestas.execute();
				} catch (Exception e) {
				}
			}else{
				Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
			}
		}
		// Interface types 1, 2, 4, 7 and 9 use Roboto Regular, type 3 uses Roboto Light, and any
		// other type leaves the fonts alone. mLayoutParent was set in onCreateView, which runs
		// before onResume.
		switch (Util.getCfg(getActivity()).tipoInterfaz) {
			case 1: {
				FontUtils.setTypeFace(getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
	
		    	break;
			}
			case 2: {
				FontUtils.setTypeFace(getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
		
		    	break;
			}
			case 3: {
				FontUtils.setTypeFace(getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_LIGHT, true, false);
		
		    	break;
			}
			case 4: {
				FontUtils.setTypeFace(getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
		
		    	break;
			}
			case 7: {
				FontUtils.setTypeFace(getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
	
		    	break;
			}
			case 9: {
				FontUtils.setTypeFace(getActivity(), mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
	
		    	break;
		    }
			default: {
		    	break;
	    	}
	    }
		if (isAdded()){
			setHeadBar();
			// Records this fragment's id_fragment argument as the last shown fragment and pushes
			// the category title to the activity's screen title.
			ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
			((MainActivityTablet)getActivity()).setTitleScreen(titulo);
		}
	}
	
	/**
	 * Asks the server whether surveys exist for this advertiser and udid. On 200 the body is
	 * returned and opcionDevuelta becomes 1. Any other status sets it to 2, closes the stream and
	 * returns null.
	 */
	public class HayEncuestas extends AsyncTask<String, String, String> {
		/**
		 * Defaults to false; onResume sets it to true before execute so the progress dialog
		 * appears.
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
			if (isAdded() && showProgressDialog){
				// Writes the fragment-level progress field, so the dialog created here is the one
				// both tasks' onPostExecute dismisses.
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.check_surveys));
				progress.setMessage(getActivity().getResources().getString(R.string.procesando));
				progress.show();
			}
		}


		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			// Uses the advertiser id and udid but not idUserDevice, unlike the survey list URL
			// built in onResume.
			HttpGet httpget  = new HttpGet("https://api.surveys.example/api/surveys/isavailable/idAdvertiser/" + Util.getCfg(getActivity()).idAdvertiser + "/udid/" + udid + "/format/json");
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// ByteArrayOutputStream.toString() decodes the body with the platform default
					// charset.
					responseString = out.toString();
				} else{
					//Closes the connection.
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					// Throwing here skips the body read, so responseString stays null and
					// onPostExecute takes the no-surveys branch.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				// Runs on every path, including the thrown IOException, so each request's client
				// is shut down before the result is returned.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progress != null && isAdded()) {
				progress.dismiss();
			}

			// After a 200 the body is non-null with code 1, and after a failure the code is 2, so
			// both outcomes enter the switch.
			if(result != null || opcionDevuelta == 2){
				switch (opcionDevuelta) {
					case 1:

						hayEncuestas = result;
						// The body must equal "true" exactly; any other text, even with extra
						// whitespace, goes to the no-surveys branch.
						if (hayEncuestas.equals("true")) {

							GetEncuestas getEncuestas = new GetEncuestas();
							getEncuestas.setShowProgressDialog(true);
							getEncuestas.execute();
						}else{
							// The empty message is shown only when nothing is listed yet. A list
							// from an earlier resume stays visible instead of being hidden.
							if (mEncuestas.size() == 0){
								mNoEncuestas.setVisibility(View.VISIBLE);
								mListViewEncuestas.setVisibility(View.GONE);
							}else{
								mNoEncuestas.setVisibility(View.GONE);
							}
						}

						break;
					case 2:
						if (mEncuestas.size() == 0){
							mNoEncuestas.setVisibility(View.VISIBLE);
							mListViewEncuestas.setVisibility(View.GONE);
						}else{
							mNoEncuestas.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			}
		}

	}


	/**
	 * Downloads the surveys from urlWs. A 200 returns the body. A 404 sets opcionDevuelta to 2 and
	 * returns null. Any other status also returns null without changing opcionDevuelta.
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
			if (isAdded() && showProgressDialog){
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.check_surveys));
				progress.setMessage(getActivity().getResources().getString(R.string.procesando));
				progress.show();
			}
		}


		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget  = new HttpGet(urlWs);
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				// GetEncuestas runs only after HayEncuestas got a 200, so opcionDevuelta is
				// already 1 here. A status other than 200 or 404 returns null with code 1, and
				// onPostExecute then skips the switch and leaves the views unchanged.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else if(statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND){
					//Closes the connection.
					opcionDevuelta = 2;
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
			if(progress != null && isAdded()) {
				progress.dismiss();
			}

			// A 200 yields a body with code 1, and a 404 or transport error yields code 2. Both
			// enter the switch.
			if(result != null || opcionDevuelta == 2){
				//Cargo Resutados JSON
				switch (opcionDevuelta) {
					case 1:
						if (isAdded())
						{
							// Cleared before parsing so a repeated load replaces the list rather
							// than appending duplicates.
							mEncuestas.clear();
							try { 
								JSONObject jObject = new JSONObject(result);
								// The body is one JSON object. Each value under any key is a
								// survey with id, title, description, start, end and a questions
								// array; the key names themselves are not used.
								Iterator<String> i = jObject.keys();
								while (i.hasNext()){

									String s = i.next();
									JSONObject jObjectProducto = jObject.getJSONObject(s);
									String idSurvey = jObjectProducto.getString("id");
									idEncuesta = idSurvey;
									String title = jObjectProducto.getString("title");
									String description = jObjectProducto.getString("description");
									String start = jObjectProducto.getString("start");
									String end = jObjectProducto.getString("end");
									JSONArray jArray = jObjectProducto.getJSONArray("questions");
									// A question missing any required field, or a type-1 question
									// lacking options or maxselect, throws inside the inner try.
									// Only that question is skipped and its survey is still added.
									mPreguntas = new ArrayList<Pregunta>();
									for (int j=0; j<jArray.length(); j++){
										try {
											JSONObject oneObject = jArray.getJSONObject(j);
											String idQuestion = oneObject.getString("id");// Pulling items from the array
											String question = oneObject.getString("question");
											String hasnsnc = oneObject.getString("hasnsnc");
											String idPollType = oneObject.getString("idPollType");
											Pregunta pregunta = new Pregunta();
											// Only poll type "1" carries an options array and a
											// maxselect value. Other types get just the common
											// fields.
											switch (idPollType){
												case "1":
													JSONArray jArrayOptions = oneObject.getJSONArray("options");
													ArrayList<String> mOptions = new ArrayList<String>();
													String option;
													for (int o=0; o<jArrayOptions.length(); o++){
														option = jArrayOptions.getString(o);
														mOptions.add(option);
													}
													pregunta.setmOptions(mOptions);

													String maxselect = oneObject.getString("maxselect");
													pregunta.setmMaxSelect(maxselect);

													break;
												default:
													break;
											}
											pregunta.setmIdQuestion(idQuestion);
											pregunta.setmIdPollType(idPollType);
											pregunta.setmQuestion(question);
											pregunta.setmNSNC(hasnsnc);
											mPreguntas.add(pregunta);
										} catch (JSONException e) {
											
										}
									}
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
								// A survey missing id, title, description, start, end or questions
								// ends the whole loop. Surveys added before it stay in mEncuestas
								// and the adapter is still built below.
								e.printStackTrace();
							}
							if (isAdded())
							{
								// A new adapter is built on every load from the same mEncuestas
								// list, and the list view is shown whether or not parsing produced
								// any surveys.
								adapter = new EncuestasTabletAdapter(getActivity(), mEncuestas, catId, udid, idUserDevice);
								mListViewEncuestas.setAdapter(adapter);
								mNoEncuestas.setVisibility(View.GONE);
								mListViewEncuestas.setVisibility(View.VISIBLE);
							}
						}
						break;
					case 2:
						if (isAdded())
						{
							// Unlike HayEncuestas, a 404 or error here hides the list even when
							// mEncuestas holds surveys from an earlier load.
							mNoEncuestas.setVisibility(View.VISIBLE);
							mListViewEncuestas.setVisibility(View.GONE);
						}
						break;
					default:
						break;
				}
			}
		}

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Looks up the fragment under this fragment's own tag and removes it in a transaction
			// on the activity's support fragment manager. Any exception on the way is swallowed.
			if (getFragmentManager().findFragmentByTag(getTag()) != null) {
				Fragment fragment = getFragmentManager().findFragmentByTag(getTag());
				FragmentTransaction ft;
				ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.remove(fragment);
				ft.commit();
			}
		}
		catch (Exception e) {
		}
	}

	private void setHeadBar(){
		if (isAdded())
			if ((MainActivityTablet)getActivity() != null){
				// Orientation 1 gets the animated drawer arrow. Any other value hides the
				// indicator.
				if (UtilTablet.getOrientacionPantalla(getActivity()) == 1)
				{
					drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
					drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
					imageView.setImageDrawable(drawerArrowDrawable);
					// setDrawerListener replaces any listener already set on the drawer. If
					// getDrawer() yields null, the NullPointerException is swallowed, and no slide
					// listener or click handler is installed.
					try {
						((MainActivityTablet)getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
								
							private float offset;
						    private boolean flipped;
									
							@Override
							public void onDrawerSlide(View drawerView, float slideOffset) {
								offset = slideOffset;
								
	
								// Sometimes slideOffset ends up so close to but not quite 1 or 0.
								if (slideOffset >= .995) {
								    flipped = true;
								    drawerArrowDrawable.setFlip(flipped);
								} else if (slideOffset <= .005) {
								    flipped = false;
								    drawerArrowDrawable.setFlip(flipped);
								}
							                
								// slideOffset runs from 0 (closed) to 1 (open) and drives the
								// arrow's morph. The flip state changes only near the ends, so the
								// arrow points one way while opening and the other while closing.
								drawerArrowDrawable.setParameter(offset);
							             }
						});
						
						imageView.setOnClickListener(new View.OnClickListener() {
						    		@Override
						            	public void onClick(View v) {
							                // Toggles the drawer: closes it when any part of it is
							                // visible, otherwise opens it from the start edge.
							                if (((MainActivityTablet)getActivity()).getDrawer().isDrawerVisible(GravityCompat.START))
							                {
							                	((MainActivityTablet)getActivity()).getDrawer().closeDrawer(GravityCompat.START);
							                }
							                else
							                {
							                	((MainActivityTablet)getActivity()).getDrawer().openDrawer(GravityCompat.START);
							                }     
							      }
						      	});
						}
						catch (NullPointerException e) {}
				}
				else
				{
					// In the other orientation the indicator is removed from the layout instead of
					// showing an inert icon.
					imageView.setVisibility(View.GONE);
				}
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(Util.getListEncuestasActivityLayoutResId(getActivity()), container,false);

		// Read here as well as in onResume because setupWidgets needs the title before onResume
		// runs.
		catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
		titulo = Util.getCfg(getActivity()).categoryMapById.get(catId).title;
        setupWidgets(v);
		return v;
	}

	/*
	 * Inicializar vistas de la pantalla
	 */

	private void setupWidgets(View v) {
		mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);
		mTitleView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleView.setText(titulo);
		mTitleView.setTextColor(getResources().getColor(R.color.white));
		mTitleView.setTypeface(Util.getRobotoBoldFont(getActivity()));

		// In orientation 2 the screen title in the head bar is hidden. The activity still receives
		// the title through setTitleScreen in onResume.
		if (UtilTablet.getOrientacionPantalla(getActivity()) == 2){
			mTitleView.setVisibility(View.GONE);
		}	
		mNoEncuestas = (TextView) v.findViewById(R.id.txtEncuestas);
		mHeadBarView = v.findViewById(R.id.logoEmpresa);
		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		// mainColorHEX must be a color string that Color.parseColor accepts, such as "#RRGGBB";
		// otherwise parseColor throws while the view is being created.
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		mListViewEncuestas = (ListView) v.findViewById(R.id.encuestasList);
		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
	}

	/**
	 * Does nothing. Clicks handled on this screen go through the anonymous listener on the drawer
	 * indicator.
	 */
	@Override
	public void onClick(View view) {

	}
}
