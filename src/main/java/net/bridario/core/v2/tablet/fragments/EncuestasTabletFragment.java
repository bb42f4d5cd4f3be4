/*
 * Fetches one survey from a remote web service, builds an answer form for its questions, and posts
 * the answers back. onCreateView reads identifiers from the arguments and preferences, builds the
 * GET address and starts GetEncuestas. Its onPostExecute parses the JSON into Pregunta objects and
 * inflates one view per question type (option checkboxes, free text, star rating), each bound to a
 * RespuestaEncuesta that its listeners keep current. The finish button first checks
 * hashFlagsChecks for unanswered option questions, then SendSurvey serialises mRespuestas into a
 * JSON string and posts it. Both tasks share the progress field, and each picks its result branch
 * from an opcionDevuelta value written on the background thread and read in onPostExecute.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.Encuesta;
import net.bridario.core.v2.model.Pregunta;
import net.bridario.core.v2.model.RespuestaEncuesta;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.commons.lang3.StringEscapeUtils;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for both the header logo and the finish button, but onClick only does
 * work for the finish button.
 */
public class EncuestasTabletFragment extends Fragment implements OnClickListener{

	// 1. Recupera la encuesta segun el udid y x-api-key
	// 2. Pinta las encuestas que han respondido/no respondiendocomunicando si han salido puntos por responder.
	private TextView mTitleSurvey;
	private TextView mDescriptionSurvey;
	private TextView mDateSurvey;
	private Button btnTerminar;
	private LinearLayout layoutEncuestas;
	private LinearLayout layoutTerminar;
	private TextView mTitleTextView;
	private RelativeLayout mHeadBar;
	private View mHeadBarView;
	private ViewGroup mLayoutParent;
	private SharedPreferences preferences;
    /**
     * Category id from the arguments, used only to look up the screen title in the config's
     * categoryMapById.
     */
    private int catId = 0;
	private String titulo ="";
	private Context mContext =getActivity();	
	/**
	 * Written by GetEncuestas.doInBackground: 1 on HTTP 200, 2 on HTTP 404, otherwise left at 0.
	 * GetEncuestas.onPostExecute switches on it to choose between rendering the form and showing
	 * the already-answered message.
	 */
	private int opcionDevuelta = 0;
	private String x_api_key = "";
	private String udid = "";
	/**
	 * Survey GET address, built in onCreateView before GetEncuestas runs, which reads it.
	 */
	private String urlWs = "";
	private DrawerArrowDrawable drawerArrowDrawable;
	private ImageView imageView;
	private EditText mRespuestaText;
	/**
	 * One entry per rendered question of type "1", "2" or "3", in display order; SendSurvey turns
	 * this list into the posted answers JSON.
	 */
	private ArrayList<RespuestaEncuesta> mRespuestas  = new ArrayList<RespuestaEncuesta>();
	/**
	 * Filled by GetEncuestas while parsing; a question with an unknown poll type is still added
	 * here but gets no view or answer entry.
	 */
	private ArrayList<Pregunta> mPreguntas  = new ArrayList<Pregunta>();
	private String hayEncuestas="";
	private String idEncuesta = "";
	private String idUserDevice = "";
	/**
	 * Scratch flag for the scan in onClick; it is reset to false after the warning toast so the
	 * next press starts clean.
	 */
	private  boolean checkVacio=false;
	/**
	 * Set true as soon as any type "1" question is rendered, which switches onClick to the
	 * completeness check.
	 */
	private boolean hay_pregunta_con_check=false;
	/**
	 * Keyed by question id of each type "1" question. It starts false when the question is
	 * rendered. Any tap on one of the options, or checking NSNC, sets it true. Unchecking NSNC
	 * recomputes it from the option boxes.
	 */
	private  HashMap<String, Boolean> hashFlagsChecks = new HashMap<String, Boolean>();
	private LinearLayout layEncuestasHeader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout resource is chosen by Util for the hosting activity rather than fixed here.
		View v = inflater.inflate(Util.getEncuestasActivityLayoutResId(getActivity()), container,false);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The arguments must hold "udid", "idSurvey" and "id_device"; idUserDevice cannot be null,
		// because equals is called on it just below.
		this.udid = getArguments().getString("udid");
		x_api_key = preferences.getString("X-API-KEY", "");
		catId = getArguments().getInt("com.bridario.puublix2.extra.category_id", 0);
		idEncuesta=getArguments().getString("idSurvey");
		idUserDevice= getArguments().getString("id_device");
		
		// An empty user-device id leaves the idUserDevice path segment out of the address;
		// otherwise it is inserted between udid and idsurvey.
		if(idUserDevice.equals("")){
			urlWs="https://www.encuestas.example/api/surveys/getsurvey/idAdvertiser/"+Util.getCfg(getActivity()).idAdvertiser+"/udid/"+udid+"/idsurvey/"+idEncuesta+"/format/json";
		}else{
			urlWs="https://www.encuestas.example/api/surveys/getsurvey/idAdvertiser/"+Util.getCfg(getActivity()).idAdvertiser+"/udid/"+udid+"/idUserDevice/"+idUserDevice+"/idsurvey/"+idEncuesta+"/format/json";
		}

		// catId must be a key of categoryMapById, because the title field is read straight off the
		// looked-up entry.
		titulo = Util.getCfg(getActivity()).categoryMapById.get(catId).title;
		setupWidgets(v);
		
		if (isAdded())
		{
			if (Utils.networkAvailable(getActivity()))
			{
				try
				{
					// The request only starts when the fragment is attached and the network is up;
					// otherwise the form area stays empty.
					GetEncuestas getEncuestas = new GetEncuestas();
					getEncuestas.setShowProgressDialog(true);
					getEncuestas.execute();
				} catch (Exception e) {

				}
			} else {
				// Without a connection only this toast appears and no survey is requested.
				Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
			}
		}
		return v;
	}
	

	@Override public void onDestroyView() {
		super.onDestroyView();
		try{
			// Removes this fragment from the activity's support manager by its own tag in a fresh
			// transaction; any exception, such as a missing tag or a detached activity, is
			// swallowed.
			Fragment fragment =(getFragmentManager().findFragmentByTag(getTag()));
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}catch(Exception e){
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Stores this fragment's "id_fragment" argument in the shared static and pushes the title
		// to the host, which must be a MainActivityTablet for the cast to succeed.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet)getActivity()).setTitleScreen(titulo);
	}
	//Asigna los valores de los widgets
	private void setupWidgets(View v) {

		// Binds the views and paints them with the config's colours. It runs before GetEncuestas
		// starts, because onPostExecute writes into these fields.
		mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);
		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
		// In landscape the in-fragment title is hidden.
		if (UtilTablet.getOrientacionPantalla(getActivity())==Configuration.ORIENTATION_LANDSCAPE) {
			mTitleTextView.setVisibility(View.GONE);

		}
		mHeadBarView = v.findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);
		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		btnTerminar = (Button) v.findViewById(R.id.btnTerminar);
		btnTerminar.setOnClickListener(this);
		btnTerminar.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		
		// The finish button background switches between two rounded, stroked shapes: main colour
		// when idle and hover colour when pressed, both stroked in the foreground colour.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), 
				Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), 
				Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		btnTerminar.setBackgroundDrawable(stateDrawable);
		layoutEncuestas = (LinearLayout) v.findViewById(R.id.layoutSurveys);
		layoutTerminar =  (LinearLayout) v.findViewById(R.id.layoutTerminar);
		mTitleSurvey = (TextView) v.findViewById(R.id.titleSurvey);
		mDescriptionSurvey = (TextView) v.findViewById(R.id.descriptionSurvey);
		mDateSurvey = (TextView) v.findViewById(R.id.dateSurvey);		
		layEncuestasHeader = (LinearLayout) v.findViewById(R.id.layEncuestasHeader);
		layEncuestasHeader.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		mTitleSurvey.setTypeface(Util.getRobotoMediumFont(getActivity()));	
		mTitleSurvey.setTextSize(24);
		mDescriptionSurvey.setTypeface(Util.getRobotoLightFont(getActivity()));
		mDescriptionSurvey.setTextColor(getActivity().getResources().getColor(R.color.white));
		mDescriptionSurvey.setTextSize(16);
		
		
			
		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
	
		if (isAdded()) {
			setHeadBar();
		}
	}
	/**
	 * Drawer arrow setup. It needs imageView from setupWidgets and a MainActivityTablet host with
	 * a drawer.
	 */
	private void setHeadBar() {
		
		// Only portrait shows the drawer arrow and wires it to the drawer; landscape hides the
		// icon.
		if (UtilTablet.getOrientacionPantalla(getActivity())==Configuration.ORIENTATION_PORTRAIT) 
		{
			// provides the generation of the Drawable
			drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());			
			drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
			imageView.setImageDrawable(drawerArrowDrawable);
			
			// If the drawer access throws a NullPointerException, the arrow stays drawn but
			// neither listener is installed.
			try {
				((MainActivityTablet)getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
					
					private float offset; 
					private boolean flipped;
					
					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
						offset = slideOffset;
						// The arrow flips only near the ends of the slide, at 0.995 and above or
						// 0.005 and below. Between those values only the parameter changes, so a
						// drawer closing from fully open through 0.5 keeps flipped true until it
						// reaches 0.005.
						if (slideOffset >= .995) {
							flipped = true;
							drawerArrowDrawable.setFlip(flipped);
							
						} else if (slideOffset <= .005) {
							flipped = false;
							drawerArrowDrawable.setFlip(flipped);
						}
						drawerArrowDrawable.setParameter(offset);
					}
				});
				
				imageView.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Tapping the arrow toggles the start drawer based on whether it is
						// currently visible.
						if (((MainActivityTablet)getActivity()).getDrawer().isDrawerVisible(GravityCompat.START)) {
							((MainActivityTablet)getActivity()).getDrawer().closeDrawer(GravityCompat.START);
						} else {
							((MainActivityTablet)getActivity()).getDrawer().openDrawer(GravityCompat.START);
						}
					}
				});
			} catch (NullPointerException npe) {}
		} else {
			
			imageView.setVisibility(View.GONE);
		}

	}


	@Override
	public void onClick(View v) {
		
		if(v==btnTerminar){
			// With option questions present, every entry of hashFlagsChecks must be true before
			// sending. For example, {q1=true, q2=false} sets checkVacio, shows the check_vacio
			// toast and sends nothing.
			if(hay_pregunta_con_check){
				for (Map.Entry<String, Boolean> entry : hashFlagsChecks.entrySet()) {
					String key = entry.getKey();
					Boolean check = entry.getValue();
					if(check==false){
						checkVacio=true;
					}
				}
				if(checkVacio){
					Toast.makeText(getActivity(), R.string.check_vacio, Toast.LENGTH_SHORT).show();
					// Cleared here so that a later press, after the user completes the form, can
					// pass the scan.
					checkVacio=false;
				}else{
					if (isAdded())
					{
						if (Utils.networkAvailable(getActivity()))
						{
							try
							{
								SendSurvey enviarEncuesta = new SendSurvey();
								enviarEncuesta.setShowProgressDialog(true);
								enviarEncuesta.execute();
							} catch (Exception e) {

							}
						}else{
							Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
						}
						
					} 
				}
			}else{
				
				// Without option questions the form is sent at once, since text and rating answers
				// already hold the defaults "nsnc" and "1".
				if (isAdded())
				{
					if (Utils.networkAvailable(getActivity()))
					{
						try
						{
							SendSurvey enviarEncuesta = new SendSurvey();
							enviarEncuesta.setShowProgressDialog(true);
							enviarEncuesta.execute();
						} catch (Exception e) {

						}
					}else{
						Toast.makeText(getActivity(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
			
		}
	}

	/**
	 * Shared by both tasks: each onPreExecute replaces it and each onPostExecute dismisses
	 * whatever it holds.
	 */
	ProgressDialog progress;
	/**
	 * Downloads the survey JSON from urlWs and builds the question views. It must run after
	 * setupWidgets and writes the outer opcionDevuelta.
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

			// The dialog is shown only when the caller asked for it and the fragment is still
			// attached.
			if (isAdded() && this.showProgressDialog) {
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.check_surveys));
				progress.setMessage(getActivity().getResources().getString(R.string.procesando));

				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {

			// A new client per run, with the API key from preferences sent as the X-API-KEY
			// header.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(urlWs);
			httpget.setHeader("X-API-KEY",x_api_key);

			HttpResponse response;
			String responseString = null;

			try {

				// Codigos de respuesta del servicio web
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();

				// On 200 the whole body is buffered and converted with the platform default
				// charset.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta=1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else if (statusLine.getStatusCode()==HttpStatus.SC_NOT_FOUND) {
					opcionDevuelta=2;
					responseString = "";
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Runs on every path, including the thrown 404 exception, so the client's
				// connections are released.
				httpclient.getConnectionManager().shutdown();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			
			if (progress != null && isAdded()) {
				progress.dismiss();
			}
			
			// A null result means neither the 200 nor the 404 branch completed, and nothing is
			// shown.
			if (result != null) {
				switch (opcionDevuelta) {
				case 1:
					if (isAdded())
					{
						// Parsed fields start empty, so if parsing fails part-way the views below
						// still render with whatever was set.
						Encuesta survey = new Encuesta();
						String idSurvey ="";
						String title ="";
						String description ="";
						String start ="";
						String end ="";
						String idQuestion ="";
						String question ="";
						String hasnsnc ="";
						String idPollType ="";

						// Informacion actual de la encuesta
						try {

							// Obtener constructor del JSon
							JSONObject jObject = new JSONObject(result);
							// The top-level object needs "id", "title", "description", "start",
							// "end" and "questions"; a missing key jumps to the outer catch and
							// skips the remaining survey setters.
							idSurvey = jObject.getString("id"); // Obtiene idSurvey
							title = jObject.getString("title");  // Obtiene el titulo de la encuesta
							description = jObject.getString("description"); // Obtiene la descripcion de la encuesta
							start = jObject.getString("start"); // Obtiene el comienzo de la encuesta
							end = jObject.getString("end"); // Obtiene el fin de la encuesta

							// Leer preguntas (array de objetos json)
							JSONArray jArray = jObject.getJSONArray("questions");

							// Ahora recorremos el jArray y leemos las preguntas
							for (int i = 0; i < jArray.length(); i++) {
								// Each question is parsed in its own try, so a malformed question
								// is dropped alone; it is added to mPreguntas only after all its
								// fields were read.
								try {
									JSONObject oneObject = jArray.getJSONObject(i);

									// Inicializar pregunta
									idQuestion = oneObject.getString("id"); // Obtenemos el id de la pregunta
									question = oneObject.getString("question"); // Obtenemos la pregunta
									hasnsnc = oneObject.getString("hasnsnc"); // Obtenemos info de si tiene opcion nsnc la pregunta
									idPollType = oneObject.getString("idPollType");

									// Leer tipo de pregunta
									Pregunta pregunta = new Pregunta();
									// Only type "1" carries "options" and "maxselect"; other types
									// keep only the common fields set after the switch.
									switch (idPollType) {

									// Select Maxselect
									case "1":
										JSONArray jArrayOptions = oneObject.getJSONArray("options"); 
										ArrayList<String> mOptions = new ArrayList<String>();

										// Ahora recorremos el mArray y leemos las opciones
										for (int j = 0; j < jArrayOptions.length(); j++) {

											String option = jArrayOptions.getString(j);
											mOptions.add(option);
										}

										pregunta.setmOptions(mOptions);

										String maxselect = oneObject.getString("maxselect");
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
							}
							// If the fragment detached while parsing, this break leaves the outer
							// switch and skips all view building.
							if (!isAdded())
							{
								break;
							}
							survey.setmIdSurvey(idSurvey);
							survey.setmTitle(title);
							survey.setmDescription(description);
							survey.setmStart(start);
							survey.setmEnd(end);
							survey.setmQuestions(mPreguntas);
						} catch (JSONException e) {

							e.printStackTrace();
						}
						// Header shows the survey title and description, then the validity line:
						// R.string.valido, formatted start, R.string.hasta, formatted end.
						mTitleSurvey.setText(survey.getmTitle());	
						mTitleSurvey.setTypeface(Util.getRobotoBoldFont(mContext));	
						mDescriptionSurvey.setText(survey.getmDescription());
						mDescriptionSurvey.setTypeface(Util.getRobotoLightFont(mContext));	
						mDateSurvey.setText(getActivity().getResources().getString(R.string.valido)+Utils.formatTimeString4(survey.getmStart())+getActivity().getResources().getString(R.string.hasta)+Utils.formatTimeString4(survey.getmEnd()));
						mDateSurvey.setTypeface(Util.getRobotoBoldFont(mContext));	
						// Ahora recorremos el mPreguntas                                        
						for (int i = 0; i < mPreguntas.size(); i++) {

							// Builds one block per question in parse order and adds each block's
							// answer to mRespuestas; poll types other than "1", "2" and "3"
							// produce no view and no answer.
							final Pregunta pregunta = mPreguntas.get(i);

							switch (pregunta.getmIdPollType()) {

							// Select Maxselect
							case "1":		
								
								// Registers this question as unanswered until an option tap or
								// NSNC marks it.
								hashFlagsChecks.put(pregunta.getmIdQuestion(), false);
								hay_pregunta_con_check=true;
								
								// respuesta holds the comma-joined ids of the chosen options.
								// listIdCheckOptions holds the checked CheckBox objects, and
								// listAnswersCheckOptions holds their ids as strings, in tap
								// order.
								final RespuestaEncuesta respuesta = new RespuestaEncuesta();
								final List<Object> listIdCheckOptions = new ArrayList<Object>();
								final List<String> listAnswersCheckOptions = new ArrayList<String>();

								// Inicializar respuesta
								respuesta.setmIdQuestion(pregunta.getmIdQuestion());

								// Crear check para cada opcion de la pregunta
								ArrayList<String> mOptionsRespuesta = pregunta.getmOptions();

								// Each question gets its own inflated block, so layoutQuestions
								// below is local to this question.
								View childEspacio = getActivity().getLayoutInflater().inflate(R.layout.list_item_survey_questions_tablet, null);	            				
								final LinearLayout layoutQuestions = (LinearLayout) childEspacio.findViewById(R.id.layoutQuestions);       

								TextView txtTitleQuestion = (TextView) childEspacio.findViewById(R.id.titleSurvey);
								txtTitleQuestion.setText(pregunta.getmQuestion());
								txtTitleQuestion.setTypeface(Util.getRobotoBoldFont(getActivity()));	
								txtTitleQuestion.setTextSize(15);
								TextView txtMaxAnswersQuestion = (TextView) childEspacio.findViewById(R.id.maxAnswersSurvey);
								txtMaxAnswersQuestion.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
								txtMaxAnswersQuestion.setText(getActivity().getResources().getString(R.string.max)+mPreguntas.get(i).getmMaxSelect());
	
							final	CheckBox checkNSNC = (CheckBox) childEspacio.findViewById(R.id.checkNSNC);
								
								// Only an NSNC value of exactly "0" hides the opt-out box; any
								// other value shows it.
								if(pregunta.getmNSNC().equals("0")){
									checkNSNC.setVisibility(View.GONE);
								}else{
									checkNSNC.setVisibility(View.VISIBLE);
								}
								checkNSNC.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// Unchecking NSNC rebuilds the answer from the checked
										// option boxes; the spacer Views fail the cast and are
										// skipped by the catch. Boxes 1 and 3 checked give "1,3",
										// without a space. With none checked, the flag stays false
										// and the stored answer is left as it was.
										if(!checkNSNC.isChecked()){
											String respuestaAnterior ="";
											hashFlagsChecks.put(pregunta.getmIdQuestion(), false);
											for(int j=0; j < layoutQuestions.getChildCount(); j++){
												
												View child = layoutQuestions.getChildAt(j);
												try{
													CheckBox check = (CheckBox)child;
													if(check.isChecked()){
														respuestaAnterior+=check.getId()+","; 
														hashFlagsChecks.put(pregunta.getmIdQuestion(), true);
													}
												}catch(Exception e){
												}
											}
											if(!respuestaAnterior.equals("")){
												respuestaAnterior = respuestaAnterior.substring(0, respuestaAnterior.length()-1);
												respuesta.setmAnswer(respuestaAnterior);
											}
											layoutQuestions.setVisibility(View.VISIBLE);
										}else{
											// Checking NSNC stores "nsnc", hides the options and
											// counts the question as answered.
											respuesta.setmAnswer("nsnc");
											layoutQuestions.setVisibility(View.GONE);
											hashFlagsChecks.put(pregunta.getmIdQuestion(), true);
										}
									}
								});
								// One checkbox per option, with id j+1, so the first option is
								// sent as 1; these ids are what end up in the answer.
								for (int j = 0; j < mOptionsRespuesta.size(); j++) {
									
									final CheckBox checkOption = new CheckBox(getActivity());
									checkOption.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.selector_option_tablet));
									
								  	// Adds 2dp of left padding converted to pixels with rounding:
								  	// at density 2.0, (int)(4.0 + 0.5) = 4 px.
								  	float scale = getActivity().getResources().getDisplayMetrics().density;
									checkOption.setPadding(checkOption.getPaddingLeft() + (int)(2.0f * scale + 0.5f),
									checkOption.getPaddingTop(),
									checkOption.getPaddingRight(),
									checkOption.getPaddingBottom());									
									checkOption.setText(mOptionsRespuesta.get(j));
									checkOption.setTextSize(13);
									checkOption.setTextColor(Color.parseColor("#808080"));
									checkOption.setId(j+1);
									checkOption.setTypeface(Util.getRobotoMediumFont(getActivity()));
									checkOption.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Quedarnos con las respuestas que quiere el usuario
											boolean checkUsed = false;
											// Any tap on an option marks the question answered in
											// hashFlagsChecks, whatever the tap does to the
											// selection.
											hashFlagsChecks.put(pregunta.getmIdQuestion(), true);
											CheckBox chbStored = null;
				                            //Arbol de decicion si ya se encuentra check marcado
											for (int k = 0; k < listIdCheckOptions.size(); k++) {
												// After the loop, checkUsed tells whether this box
												// is already stored. chbStored holds the match, or
												// else the last stored box, or null if none are
												// stored.
												chbStored = (CheckBox) listIdCheckOptions.get(k);

												if (chbStored.getId() == checkOption.getId()) {
													checkUsed = true;
													break;
												}
											}
											// Cuando el maxselect solo es uno el la logica cambia
											if(Integer.valueOf(pregunta.getmMaxSelect())==1){
												// Single choice (maxselect 1): a tap that unchecked
												// the box is undone, so the choice cannot be
												// cleared. A new check removes and unchecks the
												// stored box and stores this one; with option 2
												// chosen, tapping option 4 leaves the answer "4".
												if (!checkOption.isChecked()){
													checkOption.setChecked(true);
												}else {
													if(chbStored!= null){
														chbStored.setChecked(false);
														listIdCheckOptions.remove(chbStored);
														listAnswersCheckOptions.remove(String.valueOf(chbStored.getId()));
														respuesta.setmAnswer(listAnswersCheckOptions.toString().replace("[", "").replace("]", ""));
													}
													// Marcamos el check
													checkOption.setChecked(true);
													listIdCheckOptions.add(checkOption);
													listAnswersCheckOptions.add(String.valueOf(checkOption.getId()));
													respuesta.setmAnswer(listAnswersCheckOptions.toString().replace("[", "").replace("]", ""));
												}
												// Cuando el maxselect es mayor que uno
											}else{
												// Multiple choice, when the tap just unchecked the
												// box. If the box was stored and is the only one, it
												// is re-checked so at least one stays. Otherwise
												// both branches remove it; with max 3 and ids [1,
												// 3], tapping 3 leaves "1". maxselect must parse as
												// an integer.
												if (!checkOption.isChecked()) {
													if (checkUsed) {
														if (listIdCheckOptions.size() == 1) {
															checkOption.setChecked(true);
														} else if (listIdCheckOptions.size() == Integer.valueOf(pregunta.getmMaxSelect())) {

															listIdCheckOptions.remove(checkOption);
															checkOption.setChecked(false);

															listAnswersCheckOptions.remove(String.valueOf(checkOption.getId()));

															// Guardar en el objeto los id de las opciones elegidas para enviar por POST
															respuesta.setmAnswer(listAnswersCheckOptions.toString().replace("[", "").replace("]", ""));

														} else {
															listIdCheckOptions.remove(checkOption);
															checkOption.setChecked(false);
															listAnswersCheckOptions.remove(String.valueOf(checkOption.getId()));
															// Guardar en el objeto los id de las opciones elegidas para enviar por POST
															respuesta.setmAnswer(listAnswersCheckOptions.toString().replace("[", "").replace("]", ""));
														}
													}
												} else {
													// A new check is kept only below the limit. With max
													// 2 and ids [1, 3], tapping 5 unchecks it again and
													// the answer stays "1, 3". The list's toString puts
													// a space after each comma.
													if (listIdCheckOptions.size() < Integer.valueOf(pregunta.getmMaxSelect())) {
														listIdCheckOptions.add(checkOption);//lo meto
														checkOption.setChecked(true);

														listAnswersCheckOptions.add(String.valueOf(checkOption.getId()));
														// Guardar en el objeto los id de las opciones elegidas para enviar por POST
														respuesta.setmAnswer(listAnswersCheckOptions.toString().replace("[", "").replace("]", ""));
													} else {
														checkOption.setChecked(false);
													}
												}
											}
										}
									});
									// A 30 px white spacer follows each option inside the question
									// block.
									layoutQuestions.addView(checkOption);
									View v = new View(getActivity());
								    v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 30));
							        v.setBackgroundColor(Color.parseColor("#FFFFFF"));
							        layoutQuestions.addView(v);	
								}

								// The answer is added even before any tap, with its answer still
								// unset at this point.
								mRespuestas.add(respuesta);
								layoutEncuestas.addView(childEspacio);
								// A 1 px grey divider separates this question block from the next.
								View v = new View(getActivity());
							    v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
						        v.setBackgroundColor(Color.parseColor("#CCCCCC"));
						        layoutEncuestas.addView(v);	
								break;

							// Text	
							case "2":
							
								// Text answers start as "nsnc", so an untouched field is sent as
								// "nsnc".
								final RespuestaEncuesta respuestaText = new RespuestaEncuesta();
								respuestaText.setmIdQuestion(pregunta.getmIdQuestion());
								respuestaText.setmAnswer("nsnc");
								View childEspaciotxt = getActivity().getLayoutInflater().inflate(R.layout.list_item_survey_texfield_tablet, null);
								final EditText mRespuestaText = (EditText) childEspaciotxt.findViewById(R.id.editTextRespuesta);
								mRespuestaText.setTag(respuestaText);
								mRespuestaText.setTypeface(Util.getRobotoMediumFont(getActivity()));
								mRespuestaText.setTextSize(13);
								mRespuestaText.addTextChangedListener(new TextWatcher() {							    
									
									@Override  
									public void onTextChanged(CharSequence s, int start, int before, int count) {  
									}
									@Override  
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
									}
									@Override  
									public void afterTextChanged(Editable s) {  
										// Clearing the field back to empty restores the "nsnc"
										// answer.
										if(s.length()>0){
											respuestaText.setmAnswer(s.toString());
										}else if(s.length()==0){
											respuestaText.setmAnswer("nsnc");
										}
									}  
								}); 	
								
								
								
								final LinearLayout layout = (LinearLayout) childEspaciotxt.findViewById(R.id.layoutQuestions);       

								TextView txtTitleQuestiontxt = (TextView) childEspaciotxt.findViewById(R.id.titleSurvey);
								txtTitleQuestiontxt.setText(pregunta.getmQuestion());
								txtTitleQuestiontxt.setTypeface(Util.getRobotoBoldFont(getActivity()));	
								txtTitleQuestiontxt.setTextSize(15);
								final	CheckBox checkNSNCtxt = (CheckBox) childEspaciotxt.findViewById(R.id.checkNSNC);
								if(pregunta.getmNSNC().equals("0")){
									checkNSNCtxt.setVisibility(View.GONE);
								}else{
									checkNSNCtxt.setVisibility(View.VISIBLE);
								}
								checkNSNCtxt.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
									
										// Checking NSNC stores "nsnc" and hides the field.
										// Unchecking copies the current text back, which is "" if
										// the field is empty.
										if(checkNSNCtxt.isChecked()){
											respuestaText.setmAnswer("nsnc");
											mRespuestaText.setVisibility(View.GONE);
										}else{
											mRespuestaText.setVisibility(View.VISIBLE);
											respuestaText.setmAnswer(mRespuestaText.getText().toString());
										}
									}
								});
			
								layoutEncuestas.addView(childEspaciotxt);
								mRespuestas.add(respuestaText);
								
								View x = new View(getActivity());
								x.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
								x.setBackgroundColor(Color.parseColor("#CCCCCC"));
								layoutEncuestas.addView(x);	
								
								break;

							// Puntuacion
							case "3":

								// Meter en layout padre linearSurveys la vista infladora para las estrellas
								View childEspacioStar = getActivity().getLayoutInflater().inflate(R.layout.list_item_survey_puntuation_tablet, null);

								// Inicializar respuesta
								final RespuestaEncuesta respuestaStars = new RespuestaEncuesta();
								respuestaStars.setmIdQuestion(pregunta.getmIdQuestion());
								// Rating answers start at "1" until the bar is touched.
								respuestaStars.setmAnswer("1");

								TextView txtTitleQuestionStars = (TextView) childEspacioStar.findViewById(R.id.titleSurvey);
								txtTitleQuestionStars.setText(pregunta.getmQuestion());
								txtTitleQuestionStars.setTypeface(Util.getRobotoBoldFont(getActivity()));	
								txtTitleQuestionStars.setTextSize(15);

								final RatingBar ratingBar = (RatingBar) childEspacioStar.findViewById(R.id.ratingBar);
								final LinearLayout layoutContainer = new LinearLayout(getActivity());
								layoutContainer.setLayoutParams(new ViewGroup.LayoutParams(
						                ViewGroup.LayoutParams.MATCH_PARENT,
						                ViewGroup.LayoutParams.WRAP_CONTENT));
								layoutContainer.setOrientation(LinearLayout.VERTICAL);
								layoutContainer.setGravity(Gravity.CENTER);
								
								// The bar starts at half a star with max 5; the stored default
								// remains "1".
								ratingBar.setRating(0.5f);
								ratingBar.setMax(5);
								ratingBar.setTag(respuestaStars);
								// Touches go to onTouchClickListener, which finds this question's
								// answer through the tag set just above.
								ratingBar.setOnTouchListener(onTouchClickListener);
								final	CheckBox checkNSNCStar = (CheckBox) childEspacioStar.findViewById(R.id.checkNSNC);
								
								if(pregunta.getmNSNC().equals("0")){
									checkNSNCStar.setVisibility(View.GONE);
								}else{
									checkNSNCStar.setVisibility(View.VISIBLE);
								}
								checkNSNCStar.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										if(checkNSNCStar.isChecked()){
											respuestaStars.setmAnswer("nsnc");
											ratingBar.setVisibility(View.GONE);
										}else{
											ratingBar.setVisibility(View.VISIBLE);
											// Unchecking NSNC restores the bar's value with a
											// floor of 1: the initial 0.5 truncates to 0 and is
											// stored as "1".
											respuestaStars.setmAnswer(String.valueOf(Math.max(1, (int) ratingBar.getRating())));
										}
									}
								});
								mRespuestas.add(respuestaStars);
								layoutEncuestas.addView(childEspacioStar);
								View y = new View(getActivity());
								y.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
								y.setBackgroundColor(Color.parseColor("#CCCCCC"));
								layoutEncuestas.addView(y);	
			
								break;
							default:
								break;
							} //End Switch
							
				    	}// For
					}
				
							// Leaves the case-1 branch after rendering, or after a JSON failure
							// with a partial form.
							break;
				// On 404 the finish area and description are hidden and the title shows the
				// already-answered text.
				case 2:
					// Mostrar layout responde encuesta, pero con mensaje gracias
					layoutTerminar.setVisibility(View.GONE);
					mDescriptionSurvey.setVisibility(View.GONE);
					mTitleSurvey.setText(getActivity().getResources().getString(R.string.already_answer));			
					break;


				default:
					break;
				}	

			}

		}
	}



	/**
	 * Posts the collected answers. Its own opcionDevuelta hides the outer field: 1 on HTTP 200, 2
	 * on HTTP 401, otherwise 0.
	 */
	public class SendSurvey extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		/**
		 * Separate from the fragment's field, so sending never changes the value GetEncuestas
		 * relied on.
		 */
		int opcionDevuelta = 0;


		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (isAdded() && this.showProgressDialog) {
				
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.send_surveys));
				progress.setMessage(getActivity().getResources().getString(R.string.procesando));

				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			String result = "";
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("https://www.encuestas.example/api/surveys/saveresult/format/json");
			httppost.setHeader("X-API-KEY", x_api_key);

			HttpResponse response;
			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// Form fields sent: idAdvertiser, udid, idUserDevice, idPoll and answers.
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(getActivity()).idAdvertiser)));
				nameValuePairs.add(new BasicNameValuePair("udid", udid));
				nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));
				nameValuePairs.add(new BasicNameValuePair("idPoll", idEncuesta));
				// Aqui va el JSon
				String JSONRespuestasInicio = "{";
				// Builds the answers object by hand. Answers "2, 4" for question 7 and "nsnc" for
				// question 9 give {"7":{"idQuestion":"7","answer":"2,
				// 4"},"9":{"idQuestion":"9","answer":"nsnc"}}. Only the answer is escaped, by
				// JSONObject.quote.
				String JSONRespuestas = "";
				String JSONRespuestasFinal = "}";

				// Leer todas las respuestas de la encuesta segun el tipo de pregunta

				for (int i = 0; i < mRespuestas.size(); i++) {
					// Obtener las respuestas del usuario segun el layout
					String idQuestion = String.valueOf(mRespuestas.get(i).getmIdQuestion());
					// String.valueOf turns an answer that was never set into the text "null".
					String answer = String.valueOf(mRespuestas.get(i).getmAnswer());
					// One trailing comma is stripped, then the answer is trimmed when quoted.
					if (answer.endsWith(",")) {
						answer= answer.substring(0,answer.length() - 1);
					}
					JSONRespuestas += "\"" + idQuestion + "\":{\"idQuestion\":\"" + idQuestion + "\",\"answer\":" + JSONObject.quote(answer.trim()) + "}";
					// Commas go between entries only; an empty mRespuestas yields "{}".
					if (i != mRespuestas.size()-1) {
						JSONRespuestas += ",";
					}
				}

				// Concatenar todo para formar el JSON
				String respuestas = JSONRespuestasInicio + JSONRespuestas + JSONRespuestasFinal;

				// Anadir parametro con las respuestas del usuario en formato JSon creadas dinamicamente
				nameValuePairs.add(new BasicNameValuePair("answers", respuestas));

				// The form body is URL-encoded as UTF-8.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));

				// Execute HTTP Post Request
				response = httpclient.execute(httppost);
				// The body is read before the status is checked. result starts as "", so a network
				// exception still reaches onPostExecute with "" and opcionDevuelta 0, which shows
				// the error toast.
				result=EntityUtils.toString(response.getEntity());
			
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta=1;
				}else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					opcionDevuelta=2;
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
		
			if (progress != null && isAdded()) {
				progress.dismiss();
			}

			if (result != null) {
				switch (opcionDevuelta) {
				case 1:			    

					// The body is Java-unescaped before parsing and must contain "points" and
					// "pointsAdded"; any parse failure is swallowed.
					String unescaped = StringEscapeUtils.unescapeJava(result);
					String points="";
					try {
						// Construir constructor del Json
						JSONObject jObject = new JSONObject(unescaped);

						// Mostrar puntos segun config
						points = jObject.getString("points");
						Boolean pointsAdded = jObject.getBoolean("pointsAdded");


						// Enviar notificacion consiguiendo puntos si se pueden enviar al usuario
						if (pointsAdded && !idUserDevice.equals("")) {

							// The points dialog opens only when the server reports points were
							// added and there is a user-device id.
							Intent intentShared = new Intent(getActivity(), SharedDialog.class);
							intentShared.putExtra("Points", points);
							getActivity().startActivity(intentShared);

						}
						
					} catch (Exception e) {
					}
					
					
					// Toast
					Toast.makeText(getActivity(), getActivity().getResources()
							.getString(R.string.survey_ok), Toast.LENGTH_SHORT).show();
					
					((MainActivityTablet)getActivity()).onBackPressed();

					// Success shows the toast and calls the host's onBackPressed even if parsing
					// the points failed.
					break;
				case 2:		
					String unescaped2 = StringEscapeUtils.unescapeJava(result);
					Toast.makeText(getActivity(), getActivity().getResources()
							.getString(R.string.already_answer), Toast.LENGTH_SHORT).show();
					break;
				default:
					// Any status other than 200 or 401, including a failed connection, ends here.
					if (isAdded()) {
						Toast.makeText(getActivity(), R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio, Toast.LENGTH_SHORT).show();
					}
					break;

				}
			}
		}
	}
	/*********************************************
	 * Evento para puntuar y mostrar las estrellas
	 *********************************************/
	OnTouchListener onTouchClickListener  = new OnTouchListener() {

		// Maps the touch's x position to a whole star count and stores it as the answer in the
		// RespuestaEncuesta held in the bar's tag.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		
			RespuestaEncuesta respuesta = (RespuestaEncuesta) v.getTag();
			float touchPositionX = event.getX();
			float width = v.getWidth();
			// stars = (int)(x / width × 5) + 1: on a 500 px bar, x = 230 gives 2.3, so 3 stars.
			float starsf = (touchPositionX / width) * 5.0f;
			int stars = (int)starsf + 1;
	
			((RatingBar) v).setRating(stars);

			// Guardar en el objeto la informacion para enviarla por POST y que genere las estrellas
			if ((int) ((RatingBar)v).getRating()==0) {
				// A rating that reads back as 0 is stored as "1", matching the floor used by the
				// NSNC handler.
				respuesta.setmAnswer("1");
			}else
			{
				respuesta.setmAnswer(String.valueOf((int) ((RatingBar)v).getRating()));
			}

			// Returning true consumes each touch event, so the bar's own touch handling does not
			// run.
			return true;
		} 
	};
}
