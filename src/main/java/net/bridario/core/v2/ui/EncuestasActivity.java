/*
 * Fetches one survey from the web service, builds a view for each question, keeps the answers up
 * to date as the user acts, and posts them. onCreate builds the request URL from the intent extras
 * and the X-API-KEY preference, then runs GetEncuestas. Its onPostExecute parses the questions
 * into mPreguntas and calls addQuestions, which adds one RespuestaEncuesta per shown question to
 * mRespuestas; listeners then keep each one updated. The finish button checks hashFlagsChecks
 * before running SendSurvey, which serialises mRespuestas to JSON. Both tasks store their dialog
 * in the shared progress field.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import net.bridario.core.v2.util.FontUtils;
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
 * Responder una encuesta (desde la lista de ListEncuestasActivity; extras "idSurvey",
 * "com.bridario.puublix2.extra.category_id", "udid" e "id_device"): pide la encuesta al servicio,
 * pinta sus preguntas (opciones con un maximo de respuestas, texto libre o estrellas, cada una con
 * "no sabe / no contesta" si la encuesta lo permite) y envia las respuestas. Si la encuesta da
 * puntos, se muestran con SharedDialog.
 */
public class EncuestasActivity extends Activity implements OnClickListener {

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
	private LinearLayout layEncuestasHeader;
	private SharedPreferences preferences;
	private int catId = 0;
	private String titulo = "";
	private Context mContext = this;
	/**
	 * Result of GetEncuestas: 1 for status 200, 2 for 404, and 0 otherwise. SendSurvey keeps its
	 * own field with the same name.
	 */
	private int opcionDevuelta = 0;
	private String x_api_key = "";
	private String udid = "";
	private String urlWs = "";
	/**
	 * Holds one entry per question of type 1, 2 or 3, in display order; SendSurvey sends all of
	 * them.
	 */
	private ArrayList<RespuestaEncuesta> mRespuestas = new ArrayList<RespuestaEncuesta>();
	private ArrayList<Pregunta> mPreguntas = new ArrayList<Pregunta>();
	private String idEncuesta = "";
	private String idUserDevice = "";
	/**
	 * Set during the finish-button check when an option question has no answer, and reset once the
	 * warning has been shown.
	 */
	private boolean checkVacio = false;
	/**
	 * Becomes true once any option question is shown; only then is hashFlagsChecks consulted.
	 */
	private boolean hay_pregunta_con_check = false;
	/**
	 * Maps each option question's id to whether it has a ticked option or "no sabe / no contesta"
	 * ticked. Any false entry blocks sending.
	 */
	private HashMap<String, Boolean> hashFlagsChecks = new HashMap<String, Boolean>();
	ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getEncuestasActivityLayoutResId(this));

		// From Lollipop the status bar takes the main colour darkened: its HSV value is multiplied
		// by 0.8, so a value of 1.0 becomes 0.8, with hue and saturation kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f;
			getWindow().setStatusBarColor(Color.HSVToColor(hsv));
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		udid = getIntent().getStringExtra("udid");
		x_api_key = preferences.getString("X-API-KEY", "");
		catId = getIntent().getIntExtra("com.bridario.puublix2.extra.category_id", 0);
		idEncuesta = getIntent().getStringExtra("idSurvey");
		idUserDevice = getIntent().getStringExtra("id_device");
		// A missing id_device becomes "". The request URL then has no idUserDevice segment, and no
		// points dialog is shown after sending.
		if (idUserDevice == null) {
			idUserDevice = "";
		}

		if (idUserDevice.equals("")) {
			urlWs = "https://www.encuestas.example/api/surveys/getsurvey/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser + "/udid/" + udid + "/idsurvey/" + idEncuesta + "/format/json";
		} else {
			urlWs = "https://www.encuestas.example/api/surveys/getsurvey/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser + "/udid/" + udid + "/idUserDevice/" + idUserDevice + "/idsurvey/" + idEncuesta + "/format/json";
		}

		// The screen title is the title of the category with the id from the extra, so that id
		// must be a key in categoryMapById.
		titulo = Util.getCfg(mContext).categoryMapById.get(catId).title;
		setupWidgets();

		if (Utils.networkAvailable(mContext)) {
			GetEncuestas getEncuestas = new GetEncuestas();
			// The screen stays empty behind the progress dialog until the survey arrives.
			getEncuestas.setShowProgressDialog(true);
			getEncuestas.execute();
		} else {
			Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
		}
	}

	//Asigna los valores de los widgets
	private void setupWidgets() {

		mLayoutParent = (ViewGroup) findViewById(R.id.rootNode);
		// Interface type 3 uses Roboto Light for the body text; every other type uses Roboto
		// Regular.
		FontUtils.setTypeFace(mContext, mLayoutParent,
				Util.getCfg(mContext).tipoInterfaz == 3 ? FontUtils.Font.ROBOTO_LIGHT : FontUtils.Font.ROBOTO_REGULAR, true, false);

		mTitleTextView = (TextView) findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(mContext));
		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);
		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		btnTerminar = (Button) findViewById(R.id.btnTerminar);
		btnTerminar.setOnClickListener(this);
		btnTerminar.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

		// The finish button gets a state-list background built from the main colour normally and
		// the hover colour when pressed, each combined with the foreground colour.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext,
				Util.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext,
				Util.getCfg(mContext).hoverColorHEX, Util.getCfg(mContext).foregroundHEX);
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		btnTerminar.setBackgroundDrawable(stateDrawable);
		layoutEncuestas = (LinearLayout) findViewById(R.id.layoutSurveys);
		layoutTerminar = (LinearLayout) findViewById(R.id.layoutTerminar);
		mTitleSurvey = (TextView) findViewById(R.id.titleSurvey);
		mDescriptionSurvey = (TextView) findViewById(R.id.descriptionSurvey);
		mDateSurvey = (TextView) findViewById(R.id.dateSurvey);
		layEncuestasHeader = (LinearLayout) findViewById(R.id.layEncuestasHeader);
		layEncuestasHeader.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		mTitleSurvey.setTypeface(Util.getRobotoMediumFont(mContext));
		mTitleSurvey.setTextSize(24);
		mDescriptionSurvey.setTypeface(Util.getRobotoLightFont(mContext));
		mDescriptionSurvey.setTextColor(getResources().getColor(R.color.white));
		mDescriptionSurvey.setTextSize(16);
	}

	@Override
	public void onClick(View v) {
		// The company logo in the header closes the screen the same way Back does.
		if (v == mHeadBarView) {
			closeActivity();
		} else if (v == btnTerminar) {
			// Las preguntas de opciones sin respuesta (ni "no sabe / no contesta") impiden el envio
			if (hay_pregunta_con_check) {
				// Any question still false marks the form incomplete. Text and star questions are
				// never put in the map, so they never block sending.
				for (Map.Entry<String, Boolean> entry : hashFlagsChecks.entrySet()) {
					if (!entry.getValue()) {
						checkVacio = true;
					}
				}
			}
			if (checkVacio) {
				Toast.makeText(mContext, R.string.check_vacio, Toast.LENGTH_SHORT).show();
				// Reset so that the next tap checks again from scratch.
				checkVacio = false;
			} else if (Utils.networkAvailable(mContext)) {
				SendSurvey enviarEncuesta = new SendSurvey();
				enviarEncuesta.setShowProgressDialog(true);
				enviarEncuesta.execute();
			} else {
				Toast.makeText(mContext, R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}

	/**
	 * Pinta las preguntas de la encuesta, cada una con su forma de respuesta.
	 */
	private void addQuestions() {
		// Ahora recorremos el mPreguntas
		for (int i = 0; i < mPreguntas.size(); i++) {

			final Pregunta pregunta = mPreguntas.get(i);

			// Poll type "1" is options with a maximum, "2" is free text and "3" is stars. Any
			// other type is skipped and gets no entry in mRespuestas.
			switch (pregunta.getmIdPollType()) {

			// Select Maxselect
			case "1":

				// Starts as unanswered, so sending is blocked until an option or "no sabe / no
				// contesta" is ticked.
				hashFlagsChecks.put(pregunta.getmIdQuestion(), false);
				hay_pregunta_con_check=true;

				final RespuestaEncuesta respuesta = new RespuestaEncuesta();
				// listIdCheckOptions holds the ticked CheckBox views and listAnswersCheckOptions
				// their ids as strings, both in the order ticked. The answer is the id list with
				// its brackets stripped, e.g. [1, 3] becomes "1, 3".
				final List<Object> listIdCheckOptions = new ArrayList<Object>();
				final List<String> listAnswersCheckOptions = new ArrayList<String>();

				// Inicializar respuesta
				respuesta.setmIdQuestion(pregunta.getmIdQuestion());

				// Crear check para cada opcion de la pregunta
				ArrayList<String> mOptionsRespuesta = pregunta.getmOptions();

				View childEspacio = getLayoutInflater().inflate(R.layout.list_item_survey_questions, null);
				final LinearLayout layoutQuestions = (LinearLayout) childEspacio.findViewById(R.id.layoutQuestions);

				TextView txtTitleQuestion = (TextView) childEspacio.findViewById(R.id.titleSurvey);
				txtTitleQuestion.setText(pregunta.getmQuestion());
				txtTitleQuestion.setTypeface(Util.getRobotoBoldFont(mContext));
				txtTitleQuestion.setTextSize(15);
				TextView txtMaxAnswersQuestion = (TextView) childEspacio.findViewById(R.id.maxAnswersSurvey);
				txtMaxAnswersQuestion.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
				txtMaxAnswersQuestion.setText(getResources().getString(R.string.max)+mPreguntas.get(i).getmMaxSelect());

				final CheckBox checkNSNC = (CheckBox) childEspacio.findViewById(R.id.checkNSNC);

				// A hasnsnc of "0" hides the "no sabe / no contesta" box; any other value shows
				// it.
				if(pregunta.getmNSNC().equals("0")){
					checkNSNC.setVisibility(View.GONE);
				}else{
					checkNSNC.setVisibility(View.VISIBLE);
				}
				checkNSNC.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Unticking the box rebuilds the answer from the options still ticked,
						// joined by commas without spaces, e.g. "1,3". The question counts as
						// answered only if at least one option is ticked.
						if(!checkNSNC.isChecked()){
							String respuestaAnterior ="";
							hashFlagsChecks.put(pregunta.getmIdQuestion(), false);
							for(int j=0; j < layoutQuestions.getChildCount(); j++){

								View child = layoutQuestions.getChildAt(j);
								// The container also holds the spacer View placed after each
								// option; casting a spacer to CheckBox throws, and the catch skips
								// it.
								try{
									CheckBox check = (CheckBox)child;
									if(check.isChecked()){
										respuestaAnterior+=check.getId()+",";
										hashFlagsChecks.put(pregunta.getmIdQuestion(), true);
									}
								}catch(Exception e){
								}
							}
							// With no option ticked, the answer keeps its previous value, and the
							// flag stays false, so sending remains blocked.
							if(!respuestaAnterior.equals("")){
								respuestaAnterior = respuestaAnterior.substring(0, respuestaAnterior.length()-1);
								respuesta.setmAnswer(respuestaAnterior);
							}
							layoutQuestions.setVisibility(View.VISIBLE);
						}else{
							// Ticking the box sets the answer to "nsnc", hides the options and
							// counts the question as answered.
							respuesta.setmAnswer("nsnc");
							layoutQuestions.setVisibility(View.GONE);
							hashFlagsChecks.put(pregunta.getmIdQuestion(), true);
						}
					}
				});
				for (int j = 0; j < mOptionsRespuesta.size(); j++) {

					final CheckBox checkOption = new CheckBox(mContext);
					checkOption.setButtonDrawable(getResources().getDrawable(R.drawable.selector_option));

				  	// Adds 2dp of left padding, converted to pixels with the screen density and
				  	// rounded: at a density of 2.0 that is (int)(4.0 + 0.5) = 4 px.
				  	float scale = getResources().getDisplayMetrics().density;
					checkOption.setPadding(checkOption.getPaddingLeft() + (int)(2.0f * scale + 0.5f),
					checkOption.getPaddingTop(),
					checkOption.getPaddingRight(),
					checkOption.getPaddingBottom());
					checkOption.setText(mOptionsRespuesta.get(j));
					checkOption.setTextSize(13);
					checkOption.setTextColor(Color.parseColor("#808080"));
					// The view id is the option's 1-based position in the list, and that id is
					// what the answer sends.
					checkOption.setId(j+1);
					checkOption.setTypeface(Util.getRobotoMediumFont(mContext));
					checkOption.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Quedarnos con las respuestas que quiere el usuario
							boolean checkUsed = false;
							// Any tap on an option marks the question answered, whatever state the
							// option ends in.
							hashFlagsChecks.put(pregunta.getmIdQuestion(), true);
							// The loop below sets checkUsed when this option is already stored.
							// When it is not, chbStored ends on the last stored option, which for
							// a single-choice question is the current selection.
							CheckBox chbStored = null;
	                            //Arbol de decicion si ya se encuentra check marcado
							for (int k = 0; k < listIdCheckOptions.size(); k++) {
								chbStored = (CheckBox) listIdCheckOptions.get(k);

								if (chbStored.getId() == checkOption.getId()) {
									checkUsed = true;
									break;
								}
							}
							// Cuando el maxselect solo es uno el la logica cambia
							if(Integer.valueOf(pregunta.getmMaxSelect())==1){
								// With maxselect 1, a tap on the ticked option ticks it again, so
								// a selection can only be replaced, never cleared. The value is
								// parsed with Integer.valueOf, which throws on a non-numeric
								// value.
								if (!checkOption.isChecked()){
									checkOption.setChecked(true);
								}else {
									// A tap on another option unticks and removes the previous
									// one, then stores the tapped one. E.g. with option 2 chosen,
									// tapping 3 leaves both lists as [3] and the answer "3".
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
								// For maxselect above 1, isChecked already reflects the tap, so
								// false here means the user has just unticked an option.
								if (!checkOption.isChecked()) {
									if (checkUsed) {
										// The only ticked option cannot be unticked: it is ticked
										// again, so at least one option stays selected.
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
									// The tap ticked an option, which is kept only while fewer
									// than maxselect are stored. E.g. with maxselect 2 and options
									// 1 and 3 stored, tapping 4 unticks it and the answer stays
									// "1, 3".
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
					layoutQuestions.addView(checkOption);
					// Each option is followed by a 30 px white spacer in the same container.
					View v = new View(mContext);
				    v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 30));
			        v.setBackgroundColor(Color.parseColor("#FFFFFF"));
			        layoutQuestions.addView(v);
				}

				// The answer object is added now, and the listeners above keep changing it until
				// the survey is sent.
				mRespuestas.add(respuesta);
				layoutEncuestas.addView(childEspacio);
				// A 1 px grey line separates this question from the next.
				View v = new View(mContext);
			    v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		        v.setBackgroundColor(Color.parseColor("#CCCCCC"));
		        layoutEncuestas.addView(v);
				break;

			// Text
			case "2":

				final RespuestaEncuesta respuestaText = new RespuestaEncuesta();
				respuestaText.setmIdQuestion(pregunta.getmIdQuestion());
				// A text answer starts as "nsnc" and returns to it whenever the field is emptied,
				// so an untouched text question sends "nsnc".
				respuestaText.setmAnswer("nsnc");
				View childEspaciotxt = getLayoutInflater().inflate(R.layout.list_item_survey_texfield, null);
				final EditText mRespuestaText = (EditText) childEspaciotxt.findViewById(R.id.editTextRespuesta);
				mRespuestaText.setTag(respuestaText);
				mRespuestaText.setTypeface(Util.getRobotoMediumFont(mContext));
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
						if(s.length()>0){
							respuestaText.setmAnswer(s.toString());
						}else if(s.length()==0){
							respuestaText.setmAnswer("nsnc");
						}
					}
				});



				TextView txtTitleQuestiontxt = (TextView) childEspaciotxt.findViewById(R.id.titleSurvey);
				txtTitleQuestiontxt.setText(pregunta.getmQuestion());
				txtTitleQuestiontxt.setTypeface(Util.getRobotoBoldFont(mContext));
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

						// Ticking the box hides the field and sends "nsnc". Unticking shows the
						// field again and sends its current text, which may be "".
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

				View x = new View(mContext);
				x.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
				x.setBackgroundColor(Color.parseColor("#CCCCCC"));
				layoutEncuestas.addView(x);

				break;

			// Puntuacion
			case "3":

				// Meter en layout padre linearSurveys la vista infladora para las estrellas
				View childEspacioStar = getLayoutInflater().inflate(R.layout.list_item_survey_puntuation, null);

				// Inicializar respuesta
				final RespuestaEncuesta respuestaStars = new RespuestaEncuesta();
				respuestaStars.setmIdQuestion(pregunta.getmIdQuestion());
				// A star answer starts as "1" while the bar shows half a star, so an untouched
				// question sends 1.
				respuestaStars.setmAnswer("1");

				TextView txtTitleQuestionStars = (TextView) childEspacioStar.findViewById(R.id.titleSurvey);
				txtTitleQuestionStars.setText(pregunta.getmQuestion());
				txtTitleQuestionStars.setTypeface(Util.getRobotoBoldFont(mContext));
				txtTitleQuestionStars.setTextSize(15);

				final RatingBar ratingBar = (RatingBar) childEspacioStar.findViewById(R.id.ratingBar);
				final LinearLayout layoutContainer = new LinearLayout(mContext);
				layoutContainer.setLayoutParams(new ViewGroup.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT,
		                ViewGroup.LayoutParams.WRAP_CONTENT));
				layoutContainer.setOrientation(LinearLayout.VERTICAL);
				layoutContainer.setGravity(Gravity.CENTER);

				ratingBar.setRating(0.5f);
				// Five is the top of the bar's range; onTouchClickListener only ever sets whole
				// stars.
				ratingBar.setMax(5);
				ratingBar.setTag(respuestaStars);
				// Touches go to onTouchClickListener, which sets both the rating and the answer.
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
							// Unticking sends the rating truncated to a whole number, e.g. the
							// initial 0.5 becomes "0".
							respuestaStars.setmAnswer(String.valueOf((int) ratingBar.getRating()));
						}
					}
				});
				mRespuestas.add(respuestaStars);
				layoutEncuestas.addView(childEspacioStar);
				View y = new View(mContext);
				y.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
				y.setBackgroundColor(Color.parseColor("#CCCCCC"));
				layoutEncuestas.addView(y);

				break;
			default:
				break;
			} //End Switch

		}// For
	}

	public class GetEncuestas extends AsyncTask<String, String, String> {

		/**
		 * Controls whether onPreExecute shows the shared progress dialog; onCreate always sets it
		 * to true.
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
			if (this.showProgressDialog) {
				// Stored in the activity field so that onPostExecute can dismiss it.
				progress = new ProgressDialog(mContext);
				progress.setIcon(getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getResources().getString(R.string.check_surveys));
				progress.setMessage(getResources().getString(R.string.procesando));
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			// The URL and API key come from onCreate; the arguments passed to execute are not
			// used.
			HttpGet httpget = new HttpGet(urlWs);
			httpget.setHeader("X-API-KEY", x_api_key);

			HttpResponse response;
			String responseString = null;

			try {
				// Codigos de respuesta del servicio web
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();

				// For status 200 the body is copied into a byte buffer and turned into a string
				// with the platform default charset.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
					// Encuesta ya respondida
					opcionDevuelta = 2;
					// "" instead of null lets onPostExecute skip the connection-error branch and
					// reach case 2.
					responseString = "";
					response.getEntity().getContent().close();
				} else {
					// Any other status, or an exception, leaves the result null, which
					// onPostExecute reports as a connection error.
					response.getEntity().getContent().close();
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

			if (progress != null) {
				progress.dismiss();
			}
			// The screen may have been closed during the request; in that case only the dialog is
			// dismissed.
			if (isFinishing()) {
				return;
			}
			if (result == null) {
				Toast.makeText(mContext, R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio, Toast.LENGTH_SHORT).show();
				return;
			}

			switch (opcionDevuelta) {
			case 1:
				Encuesta survey = new Encuesta();
				// Informacion actual de la encuesta
				try {
					JSONObject jObject = new JSONObject(result);
					String idSurvey = jObject.getString("id");
					String title = jObject.getString("title");
					String description = jObject.getString("description");
					String start = jObject.getString("start");
					String end = jObject.getString("end");

					// Leer preguntas (array de objetos json)
					JSONArray jArray = jObject.getJSONArray("questions");
					for (int i = 0; i < jArray.length(); i++) {
						// Each question is parsed in its own try, so a question missing a field is
						// skipped and the others still load.
						try {
							JSONObject oneObject = jArray.getJSONObject(i);

							String idQuestion = oneObject.getString("id");
							String question = oneObject.getString("question");
							String hasnsnc = oneObject.getString("hasnsnc");
							String idPollType = oneObject.getString("idPollType");

							Pregunta pregunta = new Pregunta();
							// Opciones con maximo de respuestas
							if (idPollType.equals("1")) {
								// Only option questions carry "options" and "maxselect". The order
								// of the options here gives the 1-based ids that are sent as
								// answers.
								JSONArray jArrayOptions = oneObject.getJSONArray("options");
								ArrayList<String> mOptions = new ArrayList<String>();
								for (int j = 0; j < jArrayOptions.length(); j++) {
									mOptions.add(jArrayOptions.getString(j));
								}
								pregunta.setmOptions(mOptions);
								pregunta.setmMaxSelect(oneObject.getString("maxselect"));
							}

							pregunta.setmIdQuestion(idQuestion);
							pregunta.setmIdPollType(idPollType);
							pregunta.setmQuestion(question);
							pregunta.setmNSNC(hasnsnc);
							mPreguntas.add(pregunta);

						} catch (JSONException e) {
						}
					}
					survey.setmIdSurvey(idSurvey);
					survey.setmTitle(title);
					survey.setmDescription(description);
					survey.setmStart(start);
					survey.setmEnd(end);
					survey.setmQuestions(mPreguntas);
				} catch (JSONException e) {
					// When a survey field or the questions array is missing, the header values are
					// never set on the survey. Questions parsed before the failure are still in
					// mPreguntas, and addQuestions shows them.
					e.printStackTrace();
				}
				mTitleSurvey.setText(survey.getmTitle());
				mTitleSurvey.setTypeface(Util.getRobotoBoldFont(mContext));
				mDescriptionSurvey.setText(survey.getmDescription());
				mDescriptionSurvey.setTypeface(Util.getRobotoLightFont(mContext));
				// The validity line is the "valido" label, the formatted start, the "hasta" label
				// and the formatted end.
				mDateSurvey.setText(getResources().getString(R.string.valido) + Utils.formatTimeString4(survey.getmStart())
						+ getResources().getString(R.string.hasta) + Utils.formatTimeString4(survey.getmEnd()));
				mDateSurvey.setTypeface(Util.getRobotoBoldFont(mContext));

				addQuestions();
				break;
			case 2:
				// Ya respondida: la cabecera lo dice y no hay boton de enviar
				layoutTerminar.setVisibility(View.GONE);
				mDescriptionSurvey.setVisibility(View.GONE);
				mTitleSurvey.setText(getResources().getString(R.string.already_answer));
				break;
			default:
				break;
			}
		}
	}

	public class SendSurvey extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		/**
		 * This task's own result code, separate from the activity field: 1 for 200, 2 for 401, and
		 * 0 for any other status or an exception.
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
			if (this.showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(getResources().getString(R.string.send_surveys));
				progress.setMessage(getResources().getString(R.string.procesando));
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
				// The capacity is only a hint; four fields plus the answers are added.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(mContext).idAdvertiser)));
				nameValuePairs.add(new BasicNameValuePair("udid", udid));
				nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));
				nameValuePairs.add(new BasicNameValuePair("idPoll", idEncuesta));

				// Respuestas en JSON: {"<idPregunta>":{"idQuestion":"<idPregunta>","answer":"<respuesta>"},...}
				String JSONRespuestas = "";
				for (int i = 0; i < mRespuestas.size(); i++) {
					String idQuestion = String.valueOf(mRespuestas.get(i).getmIdQuestion());
					String answer = String.valueOf(mRespuestas.get(i).getmAnswer());
					if (answer.endsWith(",")) {
						answer = answer.substring(0, answer.length() - 1);
					}
					// E.g. question 7 answered "1, 3" yields "7":{"idQuestion":"7","answer":"1,
					// 3"}. The answer goes through JSONObject.quote, which escapes quotes and
					// backslashes in free text, after any trailing comma has been removed and the
					// text trimmed.
					JSONRespuestas += "\"" + idQuestion + "\":{\"idQuestion\":\"" + idQuestion + "\",\"answer\":" + JSONObject.quote(answer.trim()) + "}";
					if (i != mRespuestas.size() - 1) {
						JSONRespuestas += ",";
					}
				}
				nameValuePairs.add(new BasicNameValuePair("answers", "{" + JSONRespuestas + "}"));

				// The form is encoded as UTF-8, so accented text answers arrive unchanged.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				response = httpclient.execute(httppost);
				// The body is read before the status is checked; the status code alone decides
				// what onPostExecute does.
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;
				} else if (statusLine.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					opcionDevuelta = 2;
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// After an exception the result is "" rather than null, so onPostExecute shows the
			// generic error toast.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (progress != null) {
				progress.dismiss();
			}
			if (isFinishing() || result == null) {
				return;
			}

			switch (opcionDevuelta) {
			case 1:
				try {
					// The body is Java-unescaped before it is parsed as JSON.
					JSONObject jObject = new JSONObject(StringEscapeUtils.unescapeJava(result));
					String points = jObject.getString("points");
					boolean pointsAdded = jObject.getBoolean("pointsAdded");

					// Puntos conseguidos, si el usuario esta registrado
					if (pointsAdded && !idUserDevice.equals("")) {
						// Opens only when the response has pointsAdded true and idUserDevice is
						// not empty; the "points" string is passed to SharedDialog as "Points".
						Intent intentShared = new Intent(mContext, SharedDialog.class);
						intentShared.putExtra("Points", points);
						startActivity(intentShared);
					}
				} catch (Exception e) {
				}

				// Runs even when the points response fails to parse, so a 200 always ends with the
				// success toast and the screen closing.
				Toast.makeText(mContext, getResources().getString(R.string.survey_ok), Toast.LENGTH_SHORT).show();
				closeActivity();
				break;
			case 2:
				// On 401 the screen stays open, so the user sees the message and can leave.
				Toast.makeText(mContext, getResources().getString(R.string.already_answer), Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(mContext, R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/*********************************************
	 * Evento para puntuar y mostrar las estrellas
	 *********************************************/
	OnTouchListener onTouchClickListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The bar's tag is its question's RespuestaEncuesta, set in addQuestions.
			RespuestaEncuesta respuesta = (RespuestaEncuesta) v.getTag();
			float touchPositionX = event.getX();
			float width = v.getWidth();
			// The touch x as a fraction of the width maps onto 0 to 5, and truncating and adding 1
			// gives whole stars. E.g. with width 500, x 230 gives 2.3, which becomes 3 stars; x
			// 500 gives 6, capped at 5.
			float starsf = (touchPositionX / width) * 5.0f;
			int stars = Math.min(5, (int) starsf + 1);

			((RatingBar) v).setRating(stars);

			// Se guarda el numero de estrellas (de 1 a 5) para enviarlo
			if ((int) ((RatingBar) v).getRating() == 0) {
				// A rating read back as 0, e.g. from a touch left of the bar, is sent as "1".
				respuesta.setmAnswer("1");
			} else {
				respuesta.setmAnswer(String.valueOf((int) ((RatingBar) v).getRating()));
			}

			// Returning true consumes every touch event, so the bar's own touch handling never
			// runs, and a drag keeps updating the rating.
			return true;
		}
	};
}
