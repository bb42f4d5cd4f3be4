/*
 * Shows a registration form whose fields are built at runtime from the registrationField array of
 * the JSON config stored in default shared preferences, with some fields prefilled from intent
 * extras. When the send button is pressed, checkValuesEditText, checkValuesButton and the password
 * check collect values into mPostValues, keyed by each field's post name. If all three pass, a
 * device ID is derived and UserRegisterFidelizacionTask posts those values with device data as a
 * URL-encoded form. On a 200 reply the user data is written to shared preferences, either at once
 * or after SharedDialog returns, and the user is then sent to MainActivity with a sync flag.
 * setupWidgets must bind mLayoutFields before populateRegistrationFields adds views, and the check
 * methods only read views that were added there.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xtify.sdk.api.XtifySDK;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.RegistrationField;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration form that sends the user data to the server and stores it
 * in the shared preferences
 */
public class RegisterSinglePush extends Activity implements View.OnClickListener {
    private Button btnRegistrar, btnCancelar;
	private LinearLayout mLayoutFields;
	private Context mContext = this;
	/**
	 * HTTP status codes compared in doInBackground. 200, 400, 401 and 500 map to opcionDevuelta 1,
	 * 2, 3 and 4; no comparison uses the 201 constant.
	 */
	private int RESPONSE_OK = 200;
	private int RESPONSE_OK_PUUBLIX = 201;
	private int RESPONSE_ERROR = 500;
	private int RESPONSE_MISSING_PARAMS = 400;
	private int RESPONSE_USER_EXIST = 401;
	/**
	 * Outcome code written on the background thread by doInBackground and read on the UI thread by
	 * onPostExecute: 1 means stored, 2 missing parameters, 3 user exists, and 4 error or no usable
	 * reply.
	 */
	private int opcionDevuelta = 0;
	/**
	 * Values prefilled from intent extras. checkFieldsRegisterForFacebook turns nulls into empty
	 * strings, because later code calls equals on genre and sends these values as form fields.
	 */
	private String nombre = "";
	private String apellido = "";
	private String email = "";
	private String platform = "Android";
	private String telefono;
	private String password = "";
	private String genre = "";
	private SharedPreferences preferences;
	/**
	 * Results of the last send-button validation; the request is sent only when all three are
	 * true.
	 */
	private boolean passWordOk = true;
	private boolean editTextOk = true;
	private boolean dateOk = true;
	ProgressDialog progress;
	String title = "";
	/**
	 * Advertiser id read from the id preference; it is sent as idAdvertiser and stored as
	 * idRegistro.
	 */
	String advertiser = "";
	/**
	 * Server id taken from a successful reply and persisted as id_device.
	 */
	private String idUserDevice;
	private boolean isFacebook = false;
	/**
	 * Field definitions parsed in onCreate, in config order, which is also their order on screen.
	 */
	private ArrayList<RegistrationField> mFieldsList = new ArrayList<RegistrationField>();
	private ArrayList<RegistrationField> mFieldsListToSend = new ArrayList<RegistrationField>();
	private String vengo_de = "";
	private ViewGroup mLayoutParent;
	/**
	 * Form values keyed by post name. The check methods, the sex checkboxes and the password check
	 * fill it; the task posts every entry, and onPostExecute or onActivityResult persist some of
	 * them.
	 */
	private HashMap<String, String> mPostValues = new HashMap<String, String>();
    private TextView mTitle ;
	/**
	 * The password pair is assigned whenever the config has a password field, even when the pair
	 * is not shown. A null here therefore means the config has no password field at all.
	 */
	private EditText mPasswordView ;
	private EditText mPasswordConfirm ;
	private TextView textApp,txtInfo;
	/**
	 * xid and devId are set just before the request is sent and later persisted as xid and udid.
	 */
	private String x_api_key,devId, xid;

	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_single_notifications);

		// On Lollipop and later, the status bar gets a darker shade of the config's main color.
		// The HSV value is scaled by 0.8, so a value of 1.0 becomes 0.8 while hue and saturation
		// stay the same.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			float[] hsv = new float[3];
			int color = Color.parseColor((Util.getCfg(getApplicationContext()).mainColorHEX));

			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f; // value component
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		try{
			// getStringExtra yields null when the extra is absent, and closeActivity branches on
			// whether this value is null.
			vengo_de = getIntent().getStringExtra("Vengo");
		} catch(Exception e){
			vengo_de = "";
		}
		title = Util.getCfg(this).title;	
		advertiser = preferences.getString("id", "");
		// Fields are parsed only when the config has a categoriesNew key. Any failure, such as an
		// empty config string or a missing key, is swallowed; fields added before the failure are
		// kept, so the form may show fewer fields or none.
		String jsonForRegister = preferences.getString("fullNewJsonConfig", "");
		try {
			JSONObject obj = new JSONObject(jsonForRegister);
			
			if(obj.has("categoriesNew")){
				 
				 JSONArray registrationFields = obj.getJSONArray("registrationField");
				 JSONObject jRegFieldObj;
				 
                 // Each entry must have name, type, post and required. getString and getBoolean
                 // throw on a missing key, which ends the loop through the catch below.
                 for (int i = 0; i < registrationFields.length(); i++)
				 {
					 jRegFieldObj = registrationFields.getJSONObject(i);	
					 
					 RegistrationField regField = new RegistrationField();
					 
					 String name = jRegFieldObj.getString("name");
					 String type = jRegFieldObj.getString("type");
					 String post = jRegFieldObj.getString("post");
					 boolean required = jRegFieldObj.getBoolean("required");
					 
					 regField.setName(name);
					 regField.setType(type);
					 regField.setPost(post);
					 regField.setRequired(required);
					 
					 mFieldsList.add(regField);
				 }				
			} 
		} catch (Exception ex) {

		}
        // Widgets must be bound first, because populateRegistrationFields adds views to
        // mLayoutFields and the code below writes to txtInfo.
        setupWidgets();
		try{    		    		
			nombre = getIntent().getStringExtra("usuarioRegistro");
			apellido = getIntent().getStringExtra("apellidoRegistro");
			email = getIntent().getStringExtra("emailRegistro");
			password = getIntent().getStringExtra("password");
			genre = getIntent().getStringExtra("Sexo");    		
			isFacebook = getIntent().getBooleanExtra("Facebook", false);
		} catch (Exception ex){
			nombre = "";
			apellido = "";
			email = "";
			password = "";
			genre = "";
			isFacebook = false;
		}
		// Turns absent extras into empty strings before populateRegistrationFields and the task
		// read them.
		checkFieldsRegisterForFacebook(nombre, apellido, email, password, genre);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		populateRegistrationFields(nombre, apellido, email, isFacebook, genre);
		// Replaces the info text set in setupWidgets, since txtInfo and mTitle reference the same
		// view.
		if(Util.getCfg(mContext).registerWizard){
			txtInfo.setText(mContext.getResources().getString(R.string.infoRegistro));
		} else {
			txtInfo.setText(mContext.getResources().getString(R.string.infoRegistroNoLogin));
		}
		// Interface type 3 uses the light font, and types 1, 2, 4, 7 and 9 use the regular one.
		// Any other value leaves the layout fonts unchanged.
		switch (Util.getCfg(mContext).tipoInterfaz)
		{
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
		}		
	}

	/**
	 * Replaces the user data missing from the intent with empty values
	 * @param nombreCheck user name
	 * @param apellidoCheck user last name
	 * @param emailCheck user email
	 * @param passwordCheck user password
	 * @param genreCheck user genre
	 */
	private void checkFieldsRegisterForFacebook(String nombreCheck, String apellidoCheck, String emailCheck, 
			String passwordCheck, String genreCheck) {
		// Each test reads a parameter but assigns the matching field. onCreate passes the fields
		// themselves, so the parameter and field always hold the same value.
		if (nombreCheck == null){
			nombre = "";
		}
		if (apellidoCheck == null){
			apellido = "";
		}
		if (emailCheck == null){
			email = "";
		}
		if (passwordCheck == null){
			password = "";
		}
		if (genreCheck == null){
			genre = "";
		}
	}

	/**
	 * Inserts the registration fields using EditTexts, buttons and checkBoxes
	 * @param nombre user name
	 * @param apellido user last name
	 * @param email user email
	 * @param isFacebook boolean to check if the user logged in using facebook
	 * @param genre user genre
	 */
	@SuppressWarnings("deprecation")
	private void populateRegistrationFields(String nombre, String apellido, String email, boolean isFacebook, String genre) {	
		EditText mEditFielf;		
		// Each field becomes views appended to mLayoutFields in config order, followed by a
		// 20-unit white spacer; the spacer is added even for types not matched below. An EditText
		// is built for every field but added only for number, text, email and phone. Those are the
		// only direct EditText children that checkValuesEditText can read.
		for (int i=0; i < mFieldsList.size(); i++){

			final RegistrationField field = mFieldsList.get(i);  
			mEditFielf = new EditText(mContext);
			mEditFielf.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)Util.dipToPixels(mContext, 50)));
			mEditFielf.setTextSize(14);
			mEditFielf.setHintTextColor(Color.parseColor("#666666"));
			mEditFielf.setPadding(25, 0, 0, 0);
			mEditFielf.setBackgroundResource(R.drawable.bg_app_button_with_rounded_white_corners);
			mEditFielf.setTag(field);
			mEditFielf.setHint(field.getName());

			switch (field.getType()) {
			case "number":
				mEditFielf.setInputType(InputType.TYPE_CLASS_PHONE);
				mLayoutFields.addView(mEditFielf);
				break;
			case "sex":
				final LinearLayout layoutContainerSex = new LinearLayout(mContext);
				LinearLayout.LayoutParams paramLayoutSex = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				paramLayoutSex.gravity = Gravity.CENTER;
				layoutContainerSex.setOrientation(LinearLayout.VERTICAL);
				layoutContainerSex.setPadding(10, 10, 10, 10);
				layoutContainerSex.setBackgroundResource(R.drawable.bg_app_button_with_rounded_white_corners);
				layoutContainerSex.setLayoutParams(paramLayoutSex);
				mLayoutFields.addView(layoutContainerSex);

				final TextView textCabecera = new TextView(mContext);
				textCabecera.setTextSize(14);
				textCabecera.setText(R.string.sexo_);
				textCabecera.setTextColor(Color.parseColor("#1a1a1a"));

				textCabecera.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				textCabecera.setGravity(Gravity.CENTER_HORIZONTAL);

				layoutContainerSex.addView(textCabecera);

				final View vText = new View(mContext);
				vText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 20));
				vText.setBackgroundColor(Color.parseColor("#FFFFFF"));
				layoutContainerSex.addView(vText);

				// Two options are created with ids 1 and 2. An empty or male genre preselects the
				// first and records Hombre; female preselects the second and records Mujer. A
				// known genre disables both options so they cannot be changed.
				for (int k=0;k<2;k++) {	

					CheckBox checkOption = new CheckBox(mContext);          
					checkOption.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.selector_option));
					checkOption.setPadding(25, 0, 0, 0);

					if (k==0) {
						checkOption.setText(mContext.getResources().getString(R.string.hombre));
						if (genre.equals("male") || genre.equals("")) {        				
							checkOption.setChecked(true);
							mPostValues.put(field.getPost(), "Hombre");
						}           		
					} else {
						checkOption.setText(mContext.getResources().getString(R.string.mujer));
						if (genre.equals("female")) {        				
							checkOption.setChecked(true);
							mPostValues.put(field.getPost(), "Mujer");
						}           		
					}
					if (genre.equals("female") || genre.equals("male")){
						checkOption.setEnabled(false);
					} 
					checkOption.setTag(field);
					checkOption.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
					checkOption.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CheckBox check = (CheckBox) v;
							final int idCheck = check.getId();
							CheckBox checkOther;

							// The partner box is found by the fixed ids 1 and 2. Whether the click
							// checked or cleared the tapped box, it ends checked and the other is
							// cleared, so the pair acts like radio buttons. The posted value then
							// becomes the tapped box's label text rather than Hombre or Mujer.
							if (idCheck == 1) {
								checkOther = (CheckBox) findViewById (2);
							} else {
								checkOther = (CheckBox) findViewById (1);
							} 
							if (check.isChecked()) {

								check.setChecked(true);
								mPostValues.put(field.getPost(), check.getText().toString());
								checkOther.setChecked(false);

							} else {
								check.setChecked(true);
								mPostValues.put(field.getPost(), check.getText().toString());
								checkOther.setChecked(false);       			   
							}
						}            		
					});
					checkOption.setTextSize(14);
					checkOption.setId(k+1);

					layoutContainerSex.addView(checkOption);

					final View v = new View(mContext);
					v.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 20));
					v.setBackgroundColor(Color.parseColor("#FFFFFF"));
					layoutContainerSex.addView(v);
				} 
				break;

			// The date button starts with the birth-date placeholder text. checkValuesButton
			// compares against that text to tell whether a date was chosen, and onActivityResult
			// replaces it with the picked date.
			case "date":
				GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), 
						Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
				GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), 
						Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
				StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);

				btnFecha = new Button(mContext);
				btnFecha.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				btnFecha.setText(R.string.fecha_de_nacimiento);
				btnFecha.setTextSize(11);
				btnFecha.setShadowLayer(1, 0, 1, Color.BLACK);
				btnFecha.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
				btnFecha.setTag(field);
				btnFecha.setPadding(20, 25, 20, 25);
				btnFecha.setBackgroundDrawable(stateDrawable);
				btnFecha.setGravity(Gravity.CENTER);
				btnFecha.setOnClickListener(this);
				mLayoutFields.addView(btnFecha);
				break;
			case "text":
				mEditFielf.setInputType(InputType.TYPE_CLASS_TEXT);
				// Only fields with post name name or surname are prefilled; when isFacebook is
				// set, those two are also locked.
				if (field.getPost().equals("name")) {
					mEditFielf.setText(nombre);
				} else if (field.getPost().equals("surname")) {
					mEditFielf.setText(apellido);
				} 
				if (isFacebook &&  (field.getPost().equals("name") || field.getPost().equals("surname"))) {
					mEditFielf.setEnabled(false);
				}
				mLayoutFields.addView(mEditFielf);
				break;
			case "email":
				mEditFielf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				// Every email-type field gets the email extra, but only one whose post name is
				// email is locked when isFacebook is set.
				mEditFielf.setText(email);
				if (isFacebook && field.getPost().equals("email")) {
					mEditFielf.setEnabled(false);
				} 
				mLayoutFields.addView(mEditFielf);
				break;
			case "phone":
				mEditFielf.setInputType(InputType.TYPE_CLASS_PHONE);
				mLayoutFields.addView(mEditFielf);
				break;
			case "password":
				final LinearLayout layoutContainer = new LinearLayout(mContext);
				layoutContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				layoutContainer.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout layoutLeft = new LinearLayout(mContext);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1.0f);
				layoutLeft.setOrientation(LinearLayout.VERTICAL);
				layoutLeft.setLayoutParams(param);		

				LinearLayout layoutRight = new LinearLayout(mContext);
				layoutRight.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
				LinearLayout.LayoutParams paramCheckPassword = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				paramCheckPassword.gravity = Gravity.CENTER_VERTICAL;
				// Checked means masked. The box starts checked to match the password input type
				// given to both fields below.
				final CheckBox checkPassword = new CheckBox(mContext); 
				checkPassword.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.show_pass));
				checkPassword.setText(R.string.hide_password);
				checkPassword.setPadding(10, 10, 10, 10);		
				checkPassword.setLayoutParams(paramCheckPassword);

				checkPassword.setChecked(true);
				checkPassword.setOnClickListener(new View.OnClickListener() {

					@Override 
					public void onClick(View v) {
						if (checkPassword.isChecked()) {
							mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {      					
							mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT);
							mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT);
						}
					}
				});      
				layoutRight.addView(checkPassword);
				mPasswordView = new EditText(mContext);
				mPasswordView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)Util.dipToPixels(mContext, 50)));
				mPasswordView.setTextSize(14);
				mPasswordView.setHintTextColor(Color.parseColor("#666666"));
				mPasswordView.setPadding(25, 0, 0, 0);
				mPasswordView.setBackgroundResource(R.drawable.bg_app_button_with_rounded_white_corners);
				mPasswordView.setTag(field);
				mPasswordView.setHint(mContext.getResources().getString(R.string.password));
				mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				layoutLeft.addView(mPasswordView);								

				final View v = new View(mContext);
				v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 20));
				v.setBackgroundColor(Color.parseColor("#FFFFFF"));
				layoutLeft.addView(v);

				mPasswordConfirm = new EditText(mContext);
				mPasswordConfirm.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)Util.dipToPixels(mContext, 50)));
				mPasswordConfirm.setTextSize(14);
				mPasswordConfirm.setHintTextColor(Color.parseColor("#666666"));		
				mPasswordConfirm.setPadding(25, 0, 0, 0);
				mPasswordConfirm.setBackgroundResource(R.drawable.bg_app_button_with_rounded_white_corners);
				// The confirm field carries a String tag rather than a RegistrationField, so it is
				// never collected as a field; onClick reads its text directly.
				mPasswordConfirm.setTag("ConfirmarPass");
				mPasswordConfirm.setHint(mContext.getResources().getString(R.string.confirm_password));
				mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

				layoutLeft.addView(mPasswordConfirm);				

				layoutContainer.addView(layoutLeft);
				layoutContainer.addView(layoutRight);
				// When isFacebook is set, the pair is built but not shown. mPasswordView stays
				// non-null, and validPassword returns true in that case.
				if(!isFacebook){
					mLayoutFields.addView(layoutContainer);
				}
				break;
			}
			final View v = new View(mContext);
			v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 20));
			v.setBackgroundColor(Color.parseColor("#FFFFFF"));
			mLayoutFields.addView(v);
		}   	
	}

	private Button btnFecha;

	/**
	 * Initialize widgets according to the customer template
	 */
	@SuppressWarnings("deprecation")
	private void setupWidgets() {

		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), 
				Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), 
				Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);

		GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#EEEEEE", "#808080", 1, 2);
		GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#EEEEEE", "#808080", 1, 2);
		StateListDrawable stateDrawableCancel = Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel);

		StateListDrawable stateDrawableBtn = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		StateListDrawable stateDrawable2 = Util.createM4ButtonStateListDrawable(normalState, pressedState);		
		StateListDrawable stateDrawable3 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		// rootNode is the layout passed to FontUtils in onCreate; layoutFields receives the
		// dynamic field views.
		mLayoutParent = (ViewGroup) findViewById(R.id.rootNode);
		mLayoutFields = (LinearLayout) findViewById(R.id.layoutFields);
		btnRegistrar = (Button) findViewById(R.id.btnEnviar);
		btnRegistrar.setOnClickListener(this);
		btnRegistrar.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
		btnRegistrar.setBackgroundDrawable(stateDrawable2);

		btnCancelar = (Button) findViewById (R.id.btnCancel);
		btnCancelar.setOnClickListener(this);
		btnCancelar.setBackgroundDrawable(stateDrawableCancel);

		txtPolitica = (TextView) findViewById (R.id.txtAviso);
		txtPolitica.setOnClickListener(this);
		txtPolitica.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		// mTitle and txtInfo both reference textInfo, so onCreate's later setText replaces this
		// text.
		mTitle = (TextView) findViewById(R.id.textInfo);	
		mTitle.setText(R.string.infoRegistro);
		textApp = (TextView)findViewById(R.id.textNameApp);
		textApp.setText(title);
		txtInfo = (TextView) findViewById(R.id.textInfo);		
	}
	static final int SET_SHARE_ACTIVITY = 1;
	static final int SET_DATE_ACTIVITY = 5;
    private TextView txtPolitica;

	@Override
	public void onClick(View view)
	{
		if (view == btnRegistrar) {	
			//Method to compare the passwords only if the user has not logged in
			//using facebook
			editTextOk = checkValuesEditText();
			// Both checks run on every press, even when the first one fails, so every invalid
			// field gets marked. As a side effect they also fill mPostValues.
			dateOk = checkValuesButton();
			// A config without a password field leaves mPasswordView null, and the password check
			// passes.
			if (mPasswordView == null) {
				passWordOk = true;
			} else if (validPassword(mPasswordView.getText().toString(), 
					mPasswordConfirm.getText().toString())) {    	        						
				passWordOk = true;				
				mPasswordView.setTextColor(Color.BLACK);
				mPasswordConfirm.setTextColor(Color.BLACK);
				mPostValues.put("password", mPasswordView.getText().toString());
			} else {									
				passWordOk = false;
				mPasswordView.setTextColor(getResources().getColor(R.color.redHint));
				mPasswordConfirm.setTextColor(getResources().getColor(R.color.redHint));
				mPasswordView.setHintTextColor(getResources().getColor(R.color.redHint));
				mPasswordConfirm.setHintTextColor(getResources().getColor(R.color.redHint));
				Toast.makeText(mContext, mContext.getResources().getString(R.string.no_password_match), + Toast.LENGTH_SHORT).show();
			}
			if (editTextOk && passWordOk && dateOk) {	
				//All parameters set OK
				xid = XtifySDK.getXidKey(mContext);
				// Appends to 35 the last digit of each of 13 Build string lengths. For example, a
				// BOARD of length 7 adds 7 and a MODEL of length 12 adds 2.
				String m_szDevIDShort = "35" + (Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + (Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) +
						(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + (Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) +
						(Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + (Build.TAGS.length()%10) + (Build.TYPE.length()%10) +
						(Build.USER.length()%10); //15 dígitos
				devId = m_szDevIDShort;

				// With an empty xtify preference the request goes out at once. Otherwise a
				// non-empty stored xid preference is required; without one, an error toast is
				// shown and nothing is sent.
				if (preferences.getString("xtify", "").equals("")){
					UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask();
					registerFidelizacion.setShowProgressDialog(true);
					registerFidelizacion.execute(new String[] {"https://api.example/login/regdevice"});			
				} else {
					if (!preferences.getString("xid", "").equals("") && (preferences.getString("xid", "") != null)){
						//Task to send user device information to the server
						UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask();
						registerFidelizacion.setShowProgressDialog(true);
						registerFidelizacion.execute(new String[] {"https://api.example/login/regdevice"});			
					} else {
						Toast.makeText(mContext, R.string.error_no_xid, Toast.LENGTH_LONG).show();
					}
				}   				 			
			} else { 				 				
				Toast.makeText(mContext, mContext.getResources().getString(R.string.parametros2), Toast.LENGTH_SHORT).show();
			}
		}else if (view == btnCancelar) {			
			closeActivity();
		} else if (view == btnFecha) {
			// The picked date comes back in onActivityResult under SET_DATE_ACTIVITY.
			Intent intentActivity = new Intent(mContext, SetBirthSettingsDialog.class);
			startActivityForResult(intentActivity, SET_DATE_ACTIVITY);
		} else if (view == txtPolitica){    	    			    			    						
			// Opens the privacy page in WebActivity, passing the title and address as extras.
			Intent intent = new Intent();
			intent.setClass(mContext, WebActivity.class);				
			intent.putExtra("com.bridario.puublix2.extra.web_activity_titulo",  getString(R.string.avisoLegal));
			intent.putExtra("com.bridario.puublix2.extra.web_activity_url", "http://company.example/main/privacy");	
			startActivity(intent); 
		}
	}

	/**
	 * Load the internal legal notice PDF
	 */
	private void CopyReadPDFFromAssets() {
		// Copies aviso.pdf from the assets into the app files directory, then sends a view intent
		// for it with type application/pdf. Copy errors are only logged, so the view intent is
		// sent even when the copy failed.
		AssetManager assetManager = getAssets();
		File file = new File(getFilesDir(), "aviso.pdf");
		try {
			InputStream in = assetManager.open("aviso.pdf");
			@SuppressWarnings("deprecation")
			OutputStream out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
	
			copyPdfFile(in, out);
			in.close();
			out.flush();
			out.close();
		} catch(Exception e) {	
	        Log.e("exception", e.getMessage());
	    }

      	Intent intent = new Intent(Intent.ACTION_VIEW);
      	intent.setDataAndType(Uri.parse("file://" + getFilesDir()+"/aviso.pdf"), "application/pdf"); 	    
      	startActivity(intent);
	}
	/**
	 * Method to copy the PDF to a folder in phone memory
	 * @param in InputStream
	 * @param out OutputStream
	 * @throws IOException 
	 */
	private void copyPdfFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read;
		// a 2500-byte file is written as 1024, 1024 and 452. The caller closes both streams.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Closes the activity without finishing the registration
	 */
	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Closes the actvity to go back to the previous one
	 */
	private void closeActivity() {		
		// A non-null Vengo extra finishes this activity and restarts PrincipalActivityShop as a
		// fresh task, with Vengo set to Registro. Otherwise the activity just finishes with the
		// close animation.
		if (vengo_de!=null){
			Utils.vibrate(mContext);
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);		    				
			Intent intent = new Intent(this, PrincipalActivityShop.class);
			intent.putExtra("Vengo", "Registro");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			Util.startActivityWithTransition(this, intent);
		} else {
			Utils.vibrate(mContext);
			finish();
			overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);			    		
		}
	}

	/**
	 * Handles the results of the points dialog and the birth date dialog
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 from SharedDialog saves the registration the same way onPostExecute does
		// when no points dialog is shown. When isFacebook is set, the intent values overwrite the
		// form values for password, names and email. Any other result code saves nothing.
		switch (requestCode) {
		case SET_SHARE_ACTIVITY:
			if (resultCode == 1){
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("password", mPostValues.get("password"));
				editor.putString("id_device", idUserDevice);
				editor.putBoolean("is_user_registered", true);
				editor.putString("usuarioRegistro",mPostValues.get("name"));
				editor.putString("apellidoRegistro",mPostValues.get("surname"));
				editor.putString("emailRegistro",mPostValues.get("email"));
				if (isFacebook) {
					editor.putBoolean("is_user_logged", true);
					editor.putString("password", password);
					editor.putString("usuarioRegistro", nombre);
					editor.putString("apellidoRegistro", apellido);
					editor.putString("emailRegistro", email);
					editor.putBoolean("user_logged_fb", true);
				}
				editor.putString("xid", xid);         
				editor.putString("idRegistro", advertiser);            
				editor.putString("udid", devId);
				SharedPreferencesCompat.apply(editor);
				alertarAlUsuario();

			}
			break;
        case SET_DATE_ACTIVITY:
			if(resultCode == RESULT_OK){
				// The dialog returns a Calendar extra. Its formatted text replaces the
				// placeholder, which checkValuesButton then accepts as a chosen date.
				Calendar dateAlarm = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
				btnFecha.setText(Utils.formatTimeString3(dateAlarm.getTimeInMillis()));
			}
			break;
		}
	}
	
	/**
	 * Validates whether an email is formatted correctly
	 * @param email email
	 * @return boolean to check whether the email is formatted correctly
	 */
	private boolean validEmail(String email) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}
	
	/**
	 * Validates whether the password matches the confirmation password
	 * @param textPassword user password
	 * @return boolean to check whether the passwords match (returns true if they match)
	 */
	private boolean validPassword(String textPassword, String textConfirmPassword) {
		//in case the user has logged in using Facebook no validation is required
		if (isFacebook) {
			return true;
		}
		// Without isFacebook, both entries must be equal and non-empty. abc and abc pass, abc and
		// abd fail, and two empty entries fail.
		if (textPassword.equals(textConfirmPassword) && !textPassword.equals("") && !textConfirmPassword.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Method to validate whether the values of the registration EditTexts are correct
	 * @return boolean checks whether all edit texts values are ok
	 */
	public boolean checkValuesEditText() {		
		// Walks only the direct children of mLayoutFields. Casting a spacer, the date button or a
		// nested layout throws and is swallowed, so only top-level EditTexts with a
		// RegistrationField tag are read. Checks use the trimmed text, but the stored value is the
		// untrimmed text.
		boolean isAllOk = true;
		//noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < mLayoutFields.getChildCount(); i++) {
			try {
				EditText mEditField  = (EditText) mLayoutFields.getChildAt(i);
				RegistrationField fieldToSend = (RegistrationField) mEditField.getTag();
				String textoField = mEditField.getText().toString().trim();
				// A required field left empty gets a red hint and makes the result false.
				// Otherwise, an email-type field must pass validEmail before its value is stored.
				if (fieldToSend.isRequired()){
					if (textoField.equals("")){
						isAllOk = false;
						mEditField.setHintTextColor(getResources().getColor(R.color.redHint));
					} else {
						//The field is required
						if (fieldToSend.getType().equals("email")){
							if (validEmail(textoField)){
								fieldToSend.setValue(mEditField.getText().toString());
								mFieldsListToSend.add(fieldToSend);	 
								mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
							} else {
								//The text does not match an email format
								isAllOk = false;
								mEditField.setTextColor(getResources().getColor(R.color.redHint));
								Toast.makeText(mContext, mContext.getResources().getString(R.string.intro_set_correct_email), + Toast.LENGTH_SHORT).show();
							}
						} else {
							fieldToSend.setValue(mEditField.getText().toString());
							mFieldsListToSend.add(fieldToSend);	    					  					 
							mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
						}    					 
					}    					
				} else {
					//The field is not required
					if (fieldToSend.getType().equals("email")){
						if (textoField.equals("") || validEmail(textoField)){
							fieldToSend.setValue(mEditField.getText().toString());
							mFieldsListToSend.add(fieldToSend);	 
							mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
						} else {
							//The text does not match an email format
							isAllOk = false;										
							mEditField.setTextColor(getResources().getColor(R.color.redHint));
							Toast.makeText(mContext, mContext.getResources().getString(R.string.intro_set_correct_email), + Toast.LENGTH_SHORT).show();
						}
					} else {
						fieldToSend.setValue(mEditField.getText().toString());
						mFieldsListToSend.add(fieldToSend);
						mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
					}
				}
			} catch (Exception e) {

			}
		}
		return isAllOk;
	}

	/**
	 * Method to validate whether the values of the registration buttons or check boxes are correct
	 * @return boolean checks whether all button values are ok
	 */
	public boolean checkValuesButton() {

		// Also walks only direct children. The sex options sit inside their own layout, so their
		// value comes from the mPostValues entries made at creation or on click. The date button
		// fails the CheckBox cast and is handled in the catch as a Button; other views fail both
		// casts and are skipped.
		boolean isAllOk = true;
		RegistrationField fieldToSend;
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < mLayoutFields.getChildCount(); i++) {

			try {
				CheckBox mCheckSex = (CheckBox) mLayoutFields.getChildAt(i);
				fieldToSend = (RegistrationField) mCheckSex.getTag();
				if (mCheckSex.isChecked()){
					fieldToSend.setValue(mCheckSex.getText().toString());
					mFieldsListToSend.add(fieldToSend);   				
					mPostValues.put(fieldToSend.getPost(), mCheckSex.getText().toString());
				}
			} catch (Exception e) {
				try {
					Button mButton = (Button) mLayoutFields.getChildAt(i);
					fieldToSend = (RegistrationField) mButton.getTag();
					// A required date still showing the placeholder fails with a toast, and an
					// optional one is sent as empty. Any other text is sent as shown.
					if (fieldToSend.isRequired()){
						if (mButton.getText().equals(mContext.getResources().getString(R.string.fecha_de_nacimiento))){
							isAllOk = false;
							Toast.makeText(mContext, mContext.getResources().getString(R.string.intro_set_correct_date), + Toast.LENGTH_SHORT).show();	   				  
						} else {		   				 
							fieldToSend.setValue(mButton.getText().toString());
							mFieldsListToSend.add(fieldToSend);
							mPostValues.put(fieldToSend.getPost(), mButton.getText().toString());
						}
					} else {
						if (mButton.getText().equals(mContext.getResources().getString(R.string.fecha_de_nacimiento))){
							fieldToSend.setValue("");
							mFieldsListToSend.add(fieldToSend);
							mPostValues.put(fieldToSend.getPost(), "");
						} else {		   				 
							fieldToSend.setValue(mButton.getText().toString());
							mFieldsListToSend.add(fieldToSend);
							mPostValues.put(fieldToSend.getPost(), mButton.getText().toString());
						}    			
					}   				 
				} catch (Exception e1) {

				}
			}
		}
		return isAllOk;
	}

	/**
	 * Class to execute a task to send register information to server
	 */
	public class UserRegisterFidelizacionTask extends AsyncTask <String, String, String> {
		/**
		 * onPostExecute dismisses progress without checking this flag; both callers in onClick set
		 * it to true before execute.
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
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.procesando));
				progress.setMessage(mContext.getResources().getString(R.string.enviando_));
				progress.show();
			}
		}
		@Override
		protected String doInBackground(String... uri) {

			// Posts a UTF-8 form to uri[0]: fixed device fields, then every entry of mPostValues,
			// then a facebook flag of 1 or 0. When isFacebook is set, the intent values are added
			// too. opcionDevuelta starts at 4, so an unexpected status or a network exception
			// reports an error. The connection manager is shut down in every case.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			HttpResponse response;
			String result ="";
			opcionDevuelta = 4;

			try {
				// Add values
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);	
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
				nameValuePairs.add(new BasicNameValuePair("XID", xid));
				nameValuePairs.add(new BasicNameValuePair("platform", platform));
				nameValuePairs.add(new BasicNameValuePair("udid", devId));
				nameValuePairs.add(new BasicNameValuePair("arn", preferences.getString("pref_registration_arn", "")));
				for (Map.Entry<String, String> postValue : mPostValues.entrySet()) {
					String post = postValue.getKey();
					String value = postValue.getValue();
					nameValuePairs.add(new BasicNameValuePair(post, value));
				}
				if (isFacebook) {
					nameValuePairs.add(new BasicNameValuePair("password", password));
					nameValuePairs.add(new BasicNameValuePair("name", nombre));
					nameValuePairs.add(new BasicNameValuePair("surname", apellido));
					nameValuePairs.add(new BasicNameValuePair("email", email));
					nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
					// An empty or male genre sends Hombre; any other value sends Mujer.
					if (genre.equals("male") || genre.equals("")){
						nameValuePairs.add(new BasicNameValuePair("genre", "Hombre"));
					} else {
						nameValuePairs.add(new BasicNameValuePair("genre", "Mujer"));
					}					
				} else {
					nameValuePairs.add(new BasicNameValuePair("facebook", "0")); 
				}  
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				//Execute and get the response.
				response = httpclient.execute(httppost);
				result	= EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				// A status other than 200, 400 or 401 keeps opcionDevuelta at 4 and returns
				// whatever body was read.
				if(statusLine.getStatusCode() == RESPONSE_OK){

					//The server stores the user
					opcionDevuelta = 1;
					return result;

				} else if(statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS){
					//Missing parameters to send
					opcionDevuelta = 2;
					return result;

				} else if(statusLine.getStatusCode() == RESPONSE_USER_EXIST){
					//User already exist - already stored in server
					opcionDevuelta = 3;
					return result;

				} else if(statusLine.getStatusCode() == RESPONSE_ERROR){
					//Internal error
					opcionDevuelta = 4;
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
			// Runs on the UI thread and branches on the code set in doInBackground.
			progress.dismiss();
			switch(opcionDevuelta){
			case 1:				

				JSONObject jObjectRegistro;
				try {

					// result is the server's JSON response
					jObjectRegistro = new JSONObject(result).getJSONObject("result");					
					idUserDevice = jObjectRegistro.getString("idUserDevice");
					String points = jObjectRegistro.getString("points");

					// When points were added and an id came back, saving waits until SharedDialog
					// returns result 1 in onActivityResult; otherwise the same values are saved
					// here.
					if (jObjectRegistro.getBoolean("pointsAdded") && !idUserDevice.equals("")) {

						Intent intentShared = new Intent(mContext, SharedDialog.class);
						intentShared.putExtra("Points", points);
						startActivityForResult(intentShared, SET_SHARE_ACTIVITY);

					} else{
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("password", mPostValues.get("password"));
						editor.putString("id_device", idUserDevice);
						editor.putBoolean("is_user_registered", true);
						editor.putString("usuarioRegistro",mPostValues.get("name"));
						editor.putString("apellidoRegistro",mPostValues.get("surname"));
						editor.putString("emailRegistro",mPostValues.get("email"));
						if (isFacebook) {
							editor.putBoolean("is_user_logged", true);
							editor.putString("password", password);
							editor.putString("usuarioRegistro", nombre);
							editor.putString("apellidoRegistro", apellido);
							editor.putString("emailRegistro", email);
							editor.putBoolean("user_logged_fb", true);
						}
						editor.putString("xid", xid);         
						editor.putString("idRegistro", advertiser);            
						editor.putString("udid", devId);
						SharedPreferencesCompat.apply(editor);
						// When isFacebook is set, MainActivity starts directly with force_sync;
						// otherwise the blocking dialog in alertarAlUsuario leads there.
						if (isFacebook) {
							Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				    		intent.putExtra("com.bridario.puublix2.extra.force_sync",true);
				    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
						} else {
							alertarAlUsuario();
						}											

					}						
				} catch (JSONException e) {
					Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:

				Toast.makeText(mContext, mContext.getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();

				break;
			case 3:

				Toast.makeText(mContext, mContext.getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
				break;	
			case 4:

				Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
				break;		
			}  
		}

	}

	/**Method to let the user know that he has registered, and alert him in order to
	 * fill the information 
	 */
	public void alertarAlUsuario() {

		// The dialog is not cancelable, so its OK button is the only way out.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.registered_dialog);
		dialog.setCancelable(false);
		dialog.setOwnerActivity(this);
		dialog.show();
		// The window attributes are copied after show and widened to full screen width, with the
		// height wrapping the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), 
				Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), 
				Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
		StateListDrawable stateDrawable1 = Util.createM4ButtonStateListDrawable(normalState, pressedState);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		btnOk.setBackgroundDrawable(stateDrawable1);
		btnOk.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {					
				// Closes the dialog and starts MainActivity as a new task with force_sync, which
				// clears this activity from the back stack.
				dialog.cancel();
	    		//Go to main to update user information
	    		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
	    		intent.putExtra("com.bridario.puublix2.extra.force_sync",true);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

			}
		});
	}
}
