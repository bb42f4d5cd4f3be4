/*
 * Builds a tablet registration form from field definitions stored in a preferences JSON string,
 * checks what the user types, and posts it to a registration endpoint on a background thread.
 * onCreateView parses the "registrationField" array into mFieldsList. setupWidgets binds the
 * static layout, and populateRegistrationFields creates one tagged input view per definition. On
 * the register button, checkValuesEditText, checkValuesButton and the password check fill
 * mPostValues, which UserRegisterFidelizacionTask sends together with device identifiers. A 200
 * response either opens a points dialog activity, whose result is handled in onActivityResult, or
 * saves the registration to shared preferences at once and shows a final dialog.
 */
package net.bridario.core.v2.tablet.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.RegistrationField;
import net.bridario.core.v2.tablet.DateDialogTabletActivity;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.SharedTabletDialogActivity;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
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
 * The fragment is its own click listener for the register button, the date button and the privacy
 * text, and onClick tells them apart by reference. Its fields are shared between the UI thread and
 * the inner AsyncTask.
 */
public class RegisterNormalTabletFragment extends Fragment implements OnClickListener {
	
	private Context mContext = getActivity();
	
    /**
     * Created only when a "password" field definition exists. While it is null, onClick treats the
     * password as valid and adds no "password" entry.
     */
    private EditText mPasswordView;
    private EditText mPasswordConfirm;

    
    /**
     * doInBackground maps HTTP status codes to opcionDevuelta: 200 gives 1, 400 gives 2, 401 gives
     * 3 and 500 gives 4.
     */
    private int RESPONSE_OK=200;
    private int RESPONSE_OK_PUUBLIX=201;
	private int RESPONSE_ERROR=500;
	private int RESPONSE_MISSING_PARAMS=400;
	private int RESPONSE_USER_EXIST=401;
	/**
	 * Outcome code written by doInBackground and read by onPostExecute. Zero means the status
	 * matched none of the mapped codes, and in that case no message is shown.
	 */
	private int opcionDevuelta=0;
	
	/**
	 * These come from the fragment arguments for a Facebook signup. Null values are replaced with
	 * "" by checkFieldsRegisterForFacebook, and the values are sent directly when isFacebook is
	 * true.
	 */
	private String nombre="";
	private String apellido="";
	private String email="";
	/**
	 * Sent as the "platform" form parameter on every registration request.
	 */
	private String platform="Android";
	/**
	 * Read from the SDK when the form is submitted; it is then sent as "XID" and saved under
	 * "xid".
	 */
	private String xid;
	private String password="";
	private String genre="";
	
	/**
	 * Results of the most recent validation pass. All three must be true before the request is
	 * sent.
	 */
	private boolean passWordOk=true;
	private boolean editTextOk=true;
	private boolean dateOk=true;
	/**
	 * Taken from the server's success JSON. It is a field so onActivityResult can save it after
	 * the points dialog returns.
	 */
	private String idUserDevice;
	
	private RelativeLayout mHeadBar;
    private Button btnRegistrar;
    private Button btnFecha;
    private TextView textNuevaCuenta;
    private TextView textInfo;
    private TextView txtInfo;
    private TextView txtPolitica;
    private TextView txtRegistroIcono; 
    private LinearLayout mLayoutFields;
    private LinearLayout layDataAccess;
    private LinearLayout layPersonalInformation;
    private SharedPreferences preferences;
    /**
     * Created in onPreExecute when the task's flag is set and dismissed in onPostExecute.
     */
    ProgressDialog progress;
	
	String title="";
	/**
	 * Read from the "id" preference, sent as "idAdvertiser", and saved under "idRegistro" after
	 * success.
	 */
	String advertiser="";
	
	private DrawerArrowDrawable drawerArrowDrawable;
    private ImageView imageView;
    private TextView mTitleTextView;
	
	/**
	 * When true, name, surname and email inputs are locked, the password block is not shown,
	 * validPassword passes, and doInBackground adds the argument values plus facebook=1.
	 */
	private boolean isFacebook=false;
	
	private ViewGroup mLayoutParent;
	/**
	 * Parsed field definitions in JSON order. This order sets the order in which views are built.
	 */
	private ArrayList<RegistrationField> mFieldsList=new ArrayList<RegistrationField>();;
	private ArrayList<RegistrationField> mFieldsListToSend=new ArrayList<RegistrationField>();;
	private TextView mTitle;

	private String devId;
	private String vengo_de="";

	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private String x_api_key;
	private String telefono;
	private String cp;
	/**
	 * Maps each field's post name to the value that will be sent. It is filled by the sex checkbox
	 * defaults and clicks, the validators and the password check. Because keys are unique, a later
	 * put with the same key replaces the earlier value.
	 */
	private HashMap<String, String> mPostValues = new HashMap<String, String>();
	private static String uniqueID = null;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        View v = inflater.inflate(R.layout.register_tablet_m1, container, false);
		// The preferences must be loaded before the config JSON and the advertiser id can be read.
		preferences=PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no arguments bundle, the call throws and the catch sets "". A bundle that lacks the
        // key yields null instead.
        try{
        	vengo_de=getArguments().getString("Vengo");
        } catch (Exception e){
        	vengo_de="";
        }
        title=Util.getCfg(getActivity()).title; 
        advertiser=preferences.getString("id", ""); 
        
		// If this string does not parse, the empty catch below leaves mFieldsList empty, so no
		// dynamic fields are built.
		String jsonForRegister=preferences.getString("fullNewJsonConfig", "");
		
        try {
			JSONObject obj = new JSONObject(jsonForRegister);
			// Definitions are read only when the config has "categoriesNew". Each entry must have
			// name, type, post and required; a missing key throws and ends the loop, keeping the
			// entries added before it.
			if (obj.has("categoriesNew")){
				JSONArray registrationFields=obj.getJSONArray("registrationField");
				for (int i = 0; i < registrationFields.length(); i++){
					JSONObject jRegFieldObj=registrationFields.getJSONObject(i);
					RegistrationField regField=new RegistrationField();
                    String name=jRegFieldObj.getString("name");
                    String type=jRegFieldObj.getString("type");
                    String post=jRegFieldObj.getString("post");
                    boolean required=jRegFieldObj.getBoolean("required");
                    regField.setName(name);
                    regField.setType(type);
                    regField.setPost(post);
                    regField.setRequired(required);
                    mFieldsList.add(regField);
				}
			}
        } catch (Exception ex){}
        
        // Must run before populateRegistrationFields, which adds views to the containers bound
        // here.
        setupWidgets(v); 
        // Missing keys return null rather than throwing. Only a missing bundle reaches the catch.
        try {
			nombre = getArguments().getString("usuarioRegistro");
			apellido = getArguments().getString("apellidoRegistro");
			email = getArguments().getString("emailRegistro");
			password = getArguments().getString("password");
			genre = getArguments().getString("Sexo");
			isFacebook =getArguments().getBoolean("Facebook", false);
		} catch (Exception e) {
			nombre = "";
			apellido = "";
			email = "";
			password = "";
			genre = "";
			isFacebook =false;
		}
        
		// Must come before populateRegistrationFields so that genre and the other prefill values
		// are never null when they are compared or set.
		checkFieldsRegisterForFacebook(nombre, apellido, email, password, genre);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		populateRegistrationFields(nombre, apellido, email, isFacebook, genre);   
		
		// Replaces the text set in setupWidgets. txtInfo and mTitle point to the same view.
		if (Util.getCfg(getActivity()).registerWizard){
			txtInfo.setText(getActivity().getResources().getString(R.string.infoRegistro));
		} else {
			txtInfo.setText(getActivity().getResources().getString(R.string.infoRegistroNoLogin));
		} 
		 
        return v;
    }
	
	/**
	 * Tests each argument for null and resets the matching field, not the parameter, to "". For
	 * example, a null "Sexo" argument makes genre "", which later selects the male option and
	 * sends "Hombre" for Facebook users.
	 */
	private void checkFieldsRegisterForFacebook(String nombreCheck, String apellidoCheck,String emailCheck, String passwordCheck, String genreCheck) {
		if (nombreCheck==null) nombre="";
		if (apellidoCheck==null) apellido="";
		if (emailCheck==null) email="";
		if (passwordCheck==null) password="";
		if (genreCheck==null) genre="";
	}
	 
	/**
	 * Builds one view per definition according to its type. Text, number, phone, sex and date
	 * views go into layPersonalInformation, while email and password views go into layDataAccess.
	 * An unknown type adds nothing. Each iteration also adds a 20px white spacer to mLayoutFields.
	 * Every input is tagged with its RegistrationField so the validators can read type, required
	 * flag and post name back.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void populateRegistrationFields(String nombre2, String apellido2,String email2, boolean isFacebook2, String genre2) {
        
		for (int i=0;i<mFieldsList.size();i++){ 
			RegistrationField field=mFieldsList.get(i);
			EditText mEditFielf=new EditText(getActivity());
	        // The height is 50dp converted to pixels; the 15 top margin is in raw pixels.
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int) Util.dipToPixels(getActivity(), 50));
	        params.setMargins(0, 15, 0, 0);
	        mEditFielf.setLayoutParams(params);
	        mEditFielf.setTextSize(14);
	        mEditFielf.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
	        mEditFielf.setHintTextColor(Color.parseColor("#d2d2d2")); 
	        mEditFielf.setPadding(25, 0, 0, 0);
	        mEditFielf.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
	         
	        // checkValuesEditText reads this tag to decide whether the field is required, whether
	        // it needs email validation, and which key to use.
	        mEditFielf.setTag(field);
	        mEditFielf.setHint(field.getName());
	        switch (field.getType()) {
				case "text":
		            //Nombre
					mEditFielf.setInputType(InputType.TYPE_CLASS_TEXT);
				    // The prefill is chosen by post key: "name" receives the first-name argument
				    // and "surname" the last-name argument. Other text fields start empty.
				    if (field.getPost().equals("name")){  
				    	mEditFielf.setText(nombre2); 
					} else if (field.getPost().equals("surname")){
				        //Apellido
						mEditFielf.setText(apellido2); 
					}
				    //Is Facebook?
				    if (isFacebook2 && (field.getPost().equals("name") || field.getPost().equals("surname"))){
				    	mEditFielf.setEnabled(false);
				    } 
				    layPersonalInformation.addView(mEditFielf);
				break;
				// Left column: password, a 20px spacer and the confirmation input. Right column: a
				// show/hide checkbox. If the config lists two password fields, the later one
				// overwrites mPasswordView and mPasswordConfirm, and onClick checks only that
				// pair.
				case "password": {
		            //Passwords 
					LinearLayout layoutContainer = new LinearLayout(getActivity());
		            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
			        params2.setMargins(0, 15, 0, 0);
			        layoutContainer.setLayoutParams(params2);
		            layoutContainer.setOrientation(LinearLayout.HORIZONTAL); 
		            
		            LinearLayout layoutLeft = new LinearLayout(getActivity());
		            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1.0f); 
		            layoutLeft.setOrientation(LinearLayout.VERTICAL); 
		            layoutLeft.setLayoutParams(param);
		             
		            LinearLayout layoutRight = new LinearLayout(getActivity());
		            layoutRight.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT)); 
		            
		            LinearLayout.LayoutParams paramCheckPassword = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				    paramCheckPassword.gravity=Gravity.CENTER_VERTICAL;
		            final CheckBox checkPassword=new CheckBox(getActivity());
		            checkPassword.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.show_pass));
		            checkPassword.setText(R.string.hide_password);
		            checkPassword.setPadding(10, 10, 10, 10);
		            checkPassword.setLayoutParams(paramCheckPassword);
		            // Checked means masked. Both inputs start in password mode to match.
		            checkPassword.setChecked(true);
		            checkPassword.setOnClickListener(new OnClickListener() { 
	 					@Override
						public void onClick(View v) { 
	 						// Inside onClick, isChecked already reflects the state after the tap,
	 						// so it picks the new input type for both inputs.
	 						if (checkPassword.isChecked()){
	 							mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	 							mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	 						} else {
	 							mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT);
	 							mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT); 
	 						}
						} 
					}); 
		            layoutRight.addView(checkPassword);
		            
				    mPasswordView=new EditText(getActivity());  
					mPasswordView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int) Util.dipToPixels(getActivity(),50)));
					mPasswordView.setTextSize(14);
					mPasswordView.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
					mPasswordView.setHintTextColor(Color.parseColor("#d2d2d2"));	
					mPasswordView.setPadding(25, 0, 0, 0);
					mPasswordView.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
					mPasswordView.setTag(field);
					mPasswordView.setHint(field.getName());
					mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					layoutLeft.addView(mPasswordView);
					  //HORIZONTAL SEPARATION
				    View v = new View(getActivity());
				    v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 20));
				    v.setBackgroundColor(Color.parseColor("#FFFFFF")); 
					layoutLeft.addView(v);
					//Password confirmation
			        mPasswordConfirm=new EditText(getActivity());
			        mPasswordConfirm.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,(int) Util.dipToPixels(getActivity(), 50)));
			        mPasswordConfirm.setTextSize(14);
			        mPasswordConfirm.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
			        mPasswordConfirm.setHintTextColor(Color.parseColor("#d2d2d2"));
			        mPasswordConfirm.setPadding(25, 0, 0, 0);
			        mPasswordConfirm.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
			        // The confirmation input is tagged with a String rather than a
			        // RegistrationField, so it never becomes a post value. Its text is used only
			        // in validPassword.
			        mPasswordConfirm.setTag("ConfirmarPass");
			        mPasswordConfirm.setHint(getActivity().getResources().getString(R.string.confirm_password));
			        mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			        layoutLeft.addView(mPasswordConfirm);
			        layoutContainer.addView(layoutLeft);
			        layoutContainer.addView(layoutRight);
			       
			        // Facebook users do not see the block. The inputs still exist, and
			        // validPassword returns true for them.
			        if (!isFacebook2) layDataAccess.addView(layoutContainer);
				break;	
				}
				case "email": 
					mEditFielf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			        mEditFielf.setText(email2);
			        // Email is locked only for Facebook users and only when the post key is
			        // "email".
			        if (isFacebook2 && field.getPost().equals("email")){
			        	mEditFielf.setEnabled(false);
			        }
			        layDataAccess.addView(mEditFielf);
				break;
				// The sex field is a horizontal row holding a label and two checkboxes that act as
				// a radio pair.
				case "sex": 
					//Add linear layout  
					final LinearLayout layoutContainerSex = new LinearLayout(getActivity());
					LinearLayout.LayoutParams paramLayoutSex = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
					paramLayoutSex.gravity=Gravity.LEFT;
					layoutContainerSex.setOrientation(LinearLayout.HORIZONTAL);
					layoutContainerSex.setPadding(10, 10, 10, 10);
					layoutContainerSex.setLayoutParams(paramLayoutSex);
					layPersonalInformation.addView(layoutContainerSex);
					//Add Title
					TextView textCabecera= new TextView(getActivity());
					textCabecera.setTextSize(14);
					textCabecera.setText(field.getName()+": ");
					textCabecera.setTextColor(Color.parseColor("#1a1a1a"));
					textCabecera.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					textCabecera.setGravity(Gravity.LEFT);
					layoutContainerSex.addView(textCabecera); 
					//HORIZONTAL SEPARATION
				    View vText = new View(getActivity());
				    vText.setLayoutParams(new LayoutParams(20, 20));
				    vText.setBackgroundColor(Color.parseColor("#FFFFFF")); 
				    layoutContainerSex.addView(vText);
					//Options of sex 
			        for (int k = 0; k < 2; k++) { 
			        	final CheckBox checkOption=new CheckBox(getActivity());
			        	checkOption.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.selector_option));
			        	checkOption.setPadding(25, 0, 0, 0);
			        	//First check 
			        	if (k==0){ 
				        	checkOption.setText(getActivity().getResources().getString(R.string.hombre));
				        	// A genre of "male" or "" checks the first box and stores "Hombre";
				        	// "female" checks the second and stores "Mujer". Any other value
				        	// checks neither and stores nothing.
				        	if (genre2.equals("male") || genre2.equals("")){
				        		checkOption.setChecked(true);
				        		mPostValues.put(field.getPost(), "Hombre");
				        	}
			        	} else { 
				        	checkOption.setText(getActivity().getResources().getString(R.string.mujer));
				        	if (genre2.equals("female")){
				        		checkOption.setChecked(true);
				        		mPostValues.put(field.getPost(), "Mujer");
				        	}
			        	} 
			        	// When Facebook supplied a definite genre, both options are disabled so
			        	// the preset cannot change.
			        	if (genre2.equals("female") || genre2.equals("male")){
			        		checkOption.setEnabled(false);
			        	}
			        	checkOption.setTag(field); 
			        	checkOption.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
				        checkOption.setOnClickListener(new OnClickListener()  { 
				            public void onClick(View v) { 
				            	CheckBox check=(CheckBox) v;
				            	int idCheck=check.getId();
				            	final CheckBox checkOther;
				            	// Id 1 looks up id 2, and any other id looks up id 1.
				            	if (idCheck==1){
				            		checkOther=(CheckBox) layoutContainerSex.findViewById(2);
				            	} else {
				            		checkOther=(CheckBox) layoutContainerSex.findViewById(1);
				            	}
				            	
				            	 // Both branches force the tapped box checked and the other
				            	 // unchecked, so tapping a checked box cannot clear the choice.
				            	 // The value stored is the box's label from resources, while the
				            	 // initial default is the literal "Hombre" or "Mujer".
				            	 if (check.isChecked()) { 
				            		 check.setChecked(true);
				            		 mPostValues.put(field.getPost(), check.getText().toString());
				            		 checkOther.setChecked(false);
			            		 }else{ 
				            		 check.setChecked(true);
				            		 mPostValues.put(field.getPost(), check.getText().toString());
				            		 checkOther.setChecked(false); 
			            		 }
				            }    
				        });
			        	checkOption.setTextSize(14); 
			        	checkOption.setId(k+1);
				        layoutContainerSex.addView(checkOption); 
				        //HORIZONTAL SEPARATION
					    View v = new View(getActivity());
					    v.setLayoutParams(new LayoutParams(20, 20));
					    v.setBackgroundColor(Color.parseColor("#FFFFFF")); 
					    layoutContainerSex.addView(v);
			        }
				break;
				// The date button's initial label is the field name in upper case.
				// checkValuesButton treats an unchanged label as "no date chosen", and
				// onActivityResult replaces the label with the formatted date.
				case "date": 
					//Add the button	
					GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
			    	GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
			    	StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
			    	  
					btnFecha=new Button(getActivity()); 
					btnFecha.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
					btnFecha.setText(field.getName().toUpperCase());
					btnFecha.setTextSize(15);
					btnFecha.setShadowLayer(1, 0, 1, Color.BLACK);
					btnFecha.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX)); 
					btnFecha.setTag(field);
					btnFecha.setPadding(20, 25, 20, 25);
					btnFecha.setBackgroundDrawable(stateDrawable);
					btnFecha.setGravity(Gravity.CENTER);
					// Clicks go to the fragment's onClick, which compares the view with btnFecha.
					// A second date field would overwrite that reference.
					btnFecha.setOnClickListener(this); 
					layPersonalInformation.addView(btnFecha);
				break;
				// Number fields use the phone keypad, the same as phone fields.
				case "number": 
					mEditFielf.setInputType(InputType.TYPE_CLASS_PHONE);
					layPersonalInformation.addView(mEditFielf);
				break;
				case "phone": 
					mEditFielf.setInputType(InputType.TYPE_CLASS_PHONE);
					layPersonalInformation.addView(mEditFielf);
				break;
	        }
	        //HORIZONTAL SEPARATION
		    View v = new View(getActivity());
		    v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 20));
		    v.setBackgroundColor(Color.parseColor("#FFFFFF")); 
		    mLayoutFields.addView(v);
		}
	 
	}
	/**
	 * Binds the static views from register_tablet_m1 and colours the header, register button and
	 * privacy link from the app config.
	 */
	@SuppressWarnings("deprecation")
	private void setupWidgets(View v) {
		mHeadBar=(RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		textNuevaCuenta=(TextView) v.findViewById(R.id.textNuevaCuenta);
		textNuevaCuenta.setTypeface(Util.getRobotoBoldFont(getActivity()));  
		textInfo=(TextView) v.findViewById(R.id.textInfo);
		textInfo.setTypeface(Util.getRobotoMediumFont(getActivity()));
		  
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
    	GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
    	//Buttons background color
    	GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(getActivity(), "#EEEEEE", "#808080", 1, 2);
    	GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(getActivity(), "#EEEEEE", "#808080", 1, 2);
    	StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel);
    	Util.createM4ButtonStateListDrawable(normalState, pressedState);
    	// The register button gets the main/hover colour state list: main colour normally, hover
    	// colour when pressed.
    	StateListDrawable stateDrawable2 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
    	StateListDrawable stateDrawable3 =Util.createM4ButtonStateListDrawable(normalState, pressedState);
    	  
		mLayoutParent=(ViewGroup) v.findViewById(R.id.rootNode);
		mLayoutFields=(LinearLayout) v.findViewById(R.id.layoutFields);
		btnRegistrar=(Button) v.findViewById(R.id.btnEnviar);
		btnRegistrar.setOnClickListener(this);
		btnRegistrar.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX)); 
		btnRegistrar.setBackgroundDrawable(stateDrawable2);
		txtPolitica=(TextView) v.findViewById(R.id.txtAviso);
		txtPolitica.setOnClickListener(this);
		txtPolitica.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		// mTitle, textInfo and txtInfo all refer to R.id.textInfo. The text set here is replaced
		// in onCreateView.
		mTitle=(TextView) v.findViewById(R.id.textInfo);
		mTitle.setText(R.string.infoRegistro);
		txtInfo=(TextView) v.findViewById(R.id.textInfo);
		txtRegistroIcono=(TextView) v.findViewById(R.id.txtRegistroIcono);
		txtRegistroIcono.setTypeface(Util.getCategoriasFont(getActivity()));
		txtRegistroIcono.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
			
		layDataAccess=(LinearLayout) v.findViewById(R.id.layDataAccess);
		layPersonalInformation=(LinearLayout) v.findViewById(R.id.layPersonalInformation);
	    
	    imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
	     
	    mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
	    mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
	    mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
	    // 1 is the value of Configuration.ORIENTATION_PORTRAIT, so the screen title is set only in
	    // portrait.
	    if (UtilTablet.getOrientacionPantalla(getActivity())==1){
          mTitleTextView.setText(getActivity().getString(R.string.REGISTER_LOGIN_NORMAL));
	    }
          //Sets the drawer arrow for the drawer indicator
          if (isAdded()) {
          	setHeadBar();
          }
	
	          
	}
	
	  /**
	   * After the view is destroyed, the fragment looks itself up by tag and commits a removal.
	   * Any failure, such as a detached activity or a missing tag, is swallowed.
	   */
	  @Override
	    public void onDestroyView() {
	        super.onDestroyView();
	        Fragment fragment;
	        try {
	            fragment = getFragmentManager().findFragmentByTag(getTag());
	            FragmentTransaction ft =getActivity().getSupportFragmentManager().beginTransaction();
	            ft.remove(fragment);
	            ft.commit();
	        } catch (Exception e) {

	        }
	    }
 	 
    /**
     * In portrait, shows an arrow drawable that animates with the activity's drawer and toggles
     * the drawer on tap. In other orientations the indicator is hidden. The host must be a
     * MainActivityTablet for the casts to succeed.
     */
    private void setHeadBar() {
   	 
		if (isAdded() && (MainActivityTablet)getActivity() != null){
        	if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT){
	    		 drawerArrowDrawable =new DrawerArrowDrawable(getActivity().getResources());
	        	 // set the color of the arrow
	             drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
	              // set the arrow to the drawable of the ImageView
	             imageView.setImageDrawable(drawerArrowDrawable);
	             	// The empty catch ignores a null drawer; in that case the listeners are left
	             	// unset.
	             	try {
	               // Listener for the drawer toggle
	             		((MainActivityTablet)getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
	        	        private float offset;
	        	        private boolean flipped;
	        	      
	        	        @Override
	        	        public void onDrawerSlide(View drawerView, float slideOffset) {
	        	              offset = slideOffset;
	        	            // Rotate the arrow according to the slideOffset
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
	        	 		// Listener for the drawer indicator
	             		imageView.setOnClickListener(new OnClickListener() {
	        	            	@Override
	        	            	public void onClick(View v) {
	        	                // The tap opens the start drawer if it is hidden and closes it if
	        	                // it is visible.
	        	                if (((MainActivityTablet)getActivity()).getDrawer().isDrawerVisible(GravityCompat.START)) {
	        	                	((MainActivityTablet)getActivity()).getDrawer().closeDrawer(GravityCompat.START);
	        	                } else {
	        	                	((MainActivityTablet)getActivity()).getDrawer().openDrawer(GravityCompat.START);
	        	                }
	        	            	}
	        	            });
	        	 } catch (NullPointerException e){
	        		 
	        	 } 	
        	 } else {
        		 imageView.setVisibility(View.GONE);
        	 }
            	 
		 }
    }
    
	  //GESTION

	@Override
	public void onClick(View view) {
		
		// All three checks always run, with no short-circuit, so every invalid input is
		// highlighted in one press before the combined result is tested.
		if (view == btnRegistrar){
			editTextOk=checkValuesEditText();
            dateOk=checkValuesButton();
			if (mPasswordView == null) {
                passWordOk=true;
			} else if (validPassword(mPasswordView.getText().toString(),mPasswordConfirm.getText().toString())){
                passWordOk=true;
				mPasswordView.setTextColor(Color.BLACK);
				mPasswordConfirm.setTextColor(Color.BLACK);
				// The password is stored under the fixed key "password", whatever post name its
				// field definition has.
				mPostValues.put("password", mPasswordView.getText().toString());
			} else { 
                passWordOk=false;
				mPasswordView.setTextColor(getResources().getColor(R.color.redHint));
				mPasswordConfirm.setTextColor(getResources().getColor(R.color.redHint));
				mPasswordView.setHintTextColor(getResources().getColor(R.color.redHint));
				mPasswordConfirm.setHintTextColor(getResources().getColor(R.color.redHint));
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_password_match), Toast.LENGTH_SHORT).show();
			}
			
			if (editTextOk && passWordOk && dateOk){ 
			xid = XtifySDK.getXidKey(getActivity());
			// The short device id is "35" followed by 13 digits, each being the length of one
			// Build string modulo 10. For example, a BOARD of 12 characters adds the digit 2 and a
			// MODEL of 7 adds 7, giving 15 characters in total.
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) +
					(Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) +
					(Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)+
					 (Build.TYPE.length() % 10) + (Build.USER.length() % 10) ;
			    devId=m_szDevIDShort;
		        // Submission stops with an error toast when the "xtify" preference is non-empty
		        // but no "xid" has been saved. This reads stored preferences, not the xid just
		        // fetched from the SDK.
		        if (!preferences.getString("xtify", "").equals("") && (preferences.getString("xid", "").equals("") || preferences.getString("xid", "") == null)){
					 // Creamos el error
			          Toast.makeText(getActivity(), R.string.error_no_xid, Toast.LENGTH_LONG).show();
			    } else {
					 
					// Shows the progress dialog and posts the form to the registration endpoint on
					// a background thread.
					UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask(); 
					registerFidelizacion.setShowProgressDialog(true);
					registerFidelizacion.execute("https://www.registration-api.example/login/regdevice");
				//Control de registro 	
	        }
		} else {
				// Shown whenever any check failed, in addition to the specific toasts or
				// highlights those checks produced.
				Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.parametros2), Toast.LENGTH_SHORT).show();
			}
		 
		} else if (view == btnFecha) { 
			// The picked date returns through onActivityResult under SET_DATE_ACTIVITY.
			Intent intentActivity = new Intent(getActivity(),DateDialogTabletActivity.class);
			startActivityForResult(intentActivity, SET_DATE_ACTIVITY);
		} else if (view == txtPolitica){
			  // Opens the privacy page in WebActivity, passing the title and URL as extras.
			  Intent intent = new Intent();
	          intent.setClass(getActivity(), WebActivity.class);
	          intent.putExtra("com.bridario.puublix2.extra.web_activity_titulo", getString(R.string.avisoLegal));
	          intent.putExtra("com.bridario.puublix2.extra.web_activity_url", "http://www.company-site.example/main/privacy");
	          startActivity(intent);
		}
		
	}
	 
	/**
	 * An inner, non-static class, so doInBackground reads the fragment's advertiser, xid, devId,
	 * mPostValues and Facebook fields from the worker thread. The outcome is returned through both
	 * the return value and opcionDevuelta.
	 */
	public class UserRegisterFidelizacionTask extends AsyncTask<String, String, String> {

	    /**
	     * Off by default; onClick turns it on before calling execute.
	     */
	    private boolean showProgressDialog = false;

	    public boolean isShowProgressDialog() {
	        return showProgressDialog;
	    }

	    public void setShowProgressDialog( boolean showProgressDialog) {
	        this.showProgressDialog = showProgressDialog;
	    }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(showProgressDialog){
		        // Stored in the fragment field so onPostExecute can dismiss it.
		        progress=new ProgressDialog(getActivity());
		        progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
		        progress.setTitle(getActivity().getResources().getString(R.string.procesando));
		        progress.setMessage(getActivity().getResources().getString(R.string.enviando_));
		        progress.show();
		    }
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			String result = "";
			// Reset on every run so a status outside the mapping, such as 201, leaves 0 and
			// onPostExecute shows nothing.
			opcionDevuelta=0;
			// HTTP Response
			HttpResponse response;

			try {
				
				// Adding data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
				nameValuePairs.add(new BasicNameValuePair("XID", xid));
				nameValuePairs.add(new BasicNameValuePair("platform", platform));
				nameValuePairs.add(new BasicNameValuePair("udid", devId));
                // Recorrido de datos del formulario para añadirlos al post
                Set mapSet = (Set) mPostValues.entrySet();
                Iterator mapIterator = mapSet.iterator();
            while (mapIterator.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) mapIterator.next();
                    String post = (String) mapEntry.getKey();
                    String value = (String) mapEntry.getValue();
                    nameValuePairs.add(new BasicNameValuePair(post, value));
                }

				if(isFacebook){
            		nameValuePairs.add(new BasicNameValuePair("password", password));
            		nameValuePairs.add(new BasicNameValuePair("name", nombre));
            		nameValuePairs.add(new BasicNameValuePair("surname", apellido));
            		nameValuePairs.add(new BasicNameValuePair("email", email));
            		nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
            		// The same default as the sex checkboxes: "male" or "" becomes "Hombre", and
            		// anything else becomes "Mujer".
            		if (genre.equals("male") || genre.equals("")){
            			nameValuePairs.add(new BasicNameValuePair("genre", "Hombre"));
            		} else {
            			nameValuePairs.add(new BasicNameValuePair("genre", "Mujer"));
            		}
            	} else {
            		nameValuePairs.add(new BasicNameValuePair("facebook", "0"));
            	}
				
				// Encoded as an application/x-www-form-urlencoded body in UTF-8.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				// Execute the request
				response = httpclient.execute(httppost);
				// Extract data from the response
				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				 // Only the four listed statuses change opcionDevuelta.
				 if(statusLine.getStatusCode()==RESPONSE_OK){
					 opcionDevuelta=1; 
				 } else if (statusLine.getStatusCode()==RESPONSE_MISSING_PARAMS){
					 opcionDevuelta=2;
				 } else if (statusLine.getStatusCode()==RESPONSE_USER_EXIST){
					 opcionDevuelta=3; 
				 } else if (statusLine.getStatusCode()==RESPONSE_ERROR){
					 opcionDevuelta=4;
				 } 

			} catch (ClientProtocolException e) {
				opcionDevuelta=4;
			} catch (IOException e) {
				opcionDevuelta=4;
			} finally {
				// Runs on every path, success or exception, and releases the client's connections.
				httpclient.getConnectionManager().shutdown();
			}

		return result;
		}  
		
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed only while the fragment is still attached.
			if (progress!=null && isAdded()) progress.dismiss();
			
			if(result!=null){
				switch (opcionDevuelta){
						case 1:
							try {
								// On success, the body must be a JSON object with a "result"
								// object holding idUserDevice, points and pointsAdded. A missing
								// key throws into the empty catch and nothing is shown.
								JSONObject jObjectRegistro= new JSONObject(result).getJSONObject("result");
								idUserDevice=jObjectRegistro.getString("idUserDevice");
								String points=jObjectRegistro.getString("points");
								// When points were added and the id is non-empty, saving is
								// deferred until the points activity returns 1. Otherwise the
								// registration is saved and confirmed here.
								if (jObjectRegistro.getBoolean("pointsAdded") && !idUserDevice.equals("")){
									Intent intentShared = new Intent(getActivity(),SharedTabletDialogActivity.class);
									intentShared.putExtra("Points", points);
									startActivityForResult(intentShared, SET_SHARE_ACTIVITY);
								} else {
									// Saves the registration data from mPostValues, which the
									// validators just filled.
									Editor editor = preferences.edit();
									editor.putString("password",mPostValues.get("password"));
									editor.putString("id_device",idUserDevice);
									editor.putBoolean("is_user_registered",true);
									editor.putString("usuarioRegistro",mPostValues.get("name"));
									editor.putString("apellidoRegistro",mPostValues.get("surname"));
									editor.putString("emailRegistro",mPostValues.get("email"));
									// Later puts on the same editor key replace earlier ones, so
									// for Facebook users the argument values win over the form
									// values.
									if (isFacebook) {
										editor.putBoolean("is_user_logged",true);
										editor.putString("password", password);
										editor.putString("usuarioRegistro", nombre);
										editor.putString("apellidoRegistro", apellido);
										editor.putString("emailRegistro", email);
									}
									editor.putString("xid",xid);
									editor.putString("idRegistro",advertiser);
									editor.putString("udid",devId); 
									// The editor is applied through the compat helper, then the
									// confirmation dialog is shown.
									SharedPreferencesCompat.apply(editor); 
									alertarAlUsuario();
									
								}
							} catch (JSONException e) {
								
							}
						break;
						// Status 400 shows the missing-parameters message.
						case 2:
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();
						break;
						// Status 401 shows the user-exists message.
						case 3:
							Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
						break;
						// Status 500 and network failures show the internal-error message.
						case 4:
							Toast.makeText(getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
						break;
						
						}
					}
			}
		 
		}
	
	/**
	 * Request codes that onActivityResult uses to tell the points dialog result from the date
	 * picker result.
	 */
	static final int SET_SHARE_ACTIVITY = 1;
	static final int SET_DATE_ACTIVITY = 5;
	 
	//Result tracking
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handles results for the points dialog and the date picker, keyed by the request codes
        // above.
        switch (requestCode) {
            case SET_SHARE_ACTIVITY: {
                // The points activity must return 1, which is not Activity.RESULT_OK (-1). On that
                // result, the same data as the immediate path is saved, plus "user_logged_fb" for
                // Facebook users.
                if (resultCode == 1) {
                    Editor editor = preferences.edit();
					editor.putString("password",mPostValues.get("password"));
					editor.putString("id_device",idUserDevice);
					editor.putBoolean("is_user_registered",true);
					editor.putString("usuarioRegistro",mPostValues.get("name"));
					editor.putString("apellidoRegistro",mPostValues.get("surname"));
					editor.putString("emailRegistro",mPostValues.get("email"));
					if (isFacebook) {
						editor.putBoolean("is_user_logged",true);
						editor.putString("password", password);
						editor.putString("usuarioRegistro", nombre);
						editor.putString("apellidoRegistro", apellido);
						editor.putString("emailRegistro", email);
						editor.putBoolean("user_logged_fb", true);
					}
					editor.putString("xid",xid);
					editor.putString("idRegistro",advertiser);
					editor.putString("udid",devId); 
					SharedPreferencesCompat.apply(editor); 
					alertarAlUsuario();
                } 
            }  
        	break;
            case SET_DATE_ACTIVITY: {
                // The picker returns a serialized Calendar. Its formatted time replaces the button
                // label, so checkValuesButton then treats the date as chosen and sends that text.
                if (resultCode == Activity.RESULT_OK) {
                	Calendar dateAlarm = (Calendar)data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
                	btnFecha.setText(Utils.formatTimeString3(dateAlarm.getTimeInMillis()));
                } 
            }
        	break;
        }
    }
    
    //Email checker 
	private boolean validEmail(String email) {
	    // The whole string must match Android's built-in email pattern; a partial match fails.
	    Pattern pattern = Patterns.EMAIL_ADDRESS;
	    return pattern.matcher(email).matches();
	}
	
	//PasswordChecker	 
	private boolean validPassword(String textPassword,String textConfirmPassword) {
		// Facebook signups skip password entry, so the check always passes for them.
		if(isFacebook) {return true;}
		else{
            // Both texts must be equal and non-empty; no trimming is done. "abc"/"abc" passes,
            // while ""/"" and "abc"/"abd" fail.
            if(textPassword.equals(textConfirmPassword) && !textPassword.equals("") && !textConfirmPassword.equals("")){
                return true;
            }
		}
	    return false;
	}
	
	//Check editTexts on the registration
	public boolean checkValuesEditText(){ 
                // Two passes, over layDataAccess and then layPersonalInformation. A child that is
                // not an EditText, such as the password row, the sex row or the date button,
                // throws on the cast and is skipped by the empty catch. Values are stored
                // untrimmed; trimming is used only for the empty and email tests. Any email-type
                // field, required or not, must match the pattern, so an empty optional email also
                // blocks submission.
                boolean allOk=true; 
                for (int i=0; i<mLayoutFields.getChildCount();i++){
                    try { 
                        EditText mEditField=(EditText) layDataAccess.getChildAt(i);
                        RegistrationField fieldToSend=(RegistrationField)mEditField.getTag();
                        String textoField=mEditField.getText().toString().trim();
                        if (fieldToSend.isRequired()){
                            if (textoField.equals("")){
                                allOk=false;
                                mEditField.setHintTextColor(getResources().getColor(R.color.redHint));
                            } else {
                                if (fieldToSend.getType().equals("email")){
                                    if (validEmail(textoField)) {
                                        fieldToSend.setValue(mEditField.getText().toString());
                                        mFieldsListToSend.add(fieldToSend);
                                        mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());

                                    } else {
                                        allOk = false;
                                        mEditField.setTextColor(getResources().getColor(R.color.redHint));
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_email), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    fieldToSend.setValue(mEditField.getText().toString());
                                    mFieldsListToSend.add(fieldToSend);
                                    mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
                                }
                            }
                        } else {
                            if (fieldToSend.getType().equals("email")){
                                if (validEmail(textoField)) {
                                    fieldToSend.setValue(mEditField.getText().toString());
                                    mFieldsListToSend.add(fieldToSend);
                                    mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
                                } else {
                                    allOk = false;
                                    mEditField.setTextColor(getResources().getColor(R.color.redHint));
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_email), Toast.LENGTH_SHORT).show();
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


                // The sex row and the date button here fail the EditText cast and are skipped.
                // checkValuesButton handles the date button.
                for (int i=0; i<layPersonalInformation.getChildCount();i++){
                    try {
                        EditText mEditField=(EditText) layPersonalInformation.getChildAt(i);
                        RegistrationField fieldToSend=(RegistrationField)mEditField.getTag();
                        String textoField=mEditField.getText().toString().trim();
                        if (fieldToSend.isRequired()){
                            if (textoField.equals("")){
                                allOk=false;
                                mEditField.setHintTextColor(getResources().getColor(R.color.redHint));
                            } else {
                                if (fieldToSend.getType().equals("email")){
                                    if (validEmail(textoField)) {
                                        fieldToSend.setValue(mEditField.getText().toString());
                                        mFieldsListToSend.add(fieldToSend);
                                        mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
                                    } else {
                                        allOk = false;
                                        mEditField.setTextColor(getResources().getColor(R.color.redHint));
                                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_email), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    fieldToSend.setValue(mEditField.getText().toString());
                                    mFieldsListToSend.add(fieldToSend);
                                    mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
                                }
                            }
                        } else {
                            if (fieldToSend.getType().equals("email")){
                                if (validEmail(textoField)) {
                                    fieldToSend.setValue(mEditField.getText().toString());
                                    mFieldsListToSend.add(fieldToSend);
                                    mPostValues.put(fieldToSend.getPost(), mEditField.getText().toString());
                                } else {
                                    allOk = false;
                                    mEditField.setTextColor(getResources().getColor(R.color.redHint));
                                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_email), Toast.LENGTH_SHORT).show();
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

		return allOk;
	}
	
	/**
	 * For each child of layPersonalInformation, first tries a CheckBox cast, then a Button cast.
	 * Children that are neither are skipped. The sex boxes sit inside a nested row, so their value
	 * reaches mPostValues through the defaults and the click listener.
	 */
	public boolean checkValuesButton(){
		RegistrationField fieldToSend;
		boolean allOk=true;
		for (int i=0; i<layPersonalInformation.getChildCount();i++){
            try { 
                CheckBox mCheckSex=(CheckBox) layPersonalInformation.getChildAt(i);
                fieldToSend=(RegistrationField) mCheckSex.getTag();
                if (mCheckSex.isChecked()){
                    fieldToSend.setValue(mCheckSex.getText().toString());
                    mFieldsListToSend.add(fieldToSend);
                    mPostValues.put(fieldToSend.getPost(), mCheckSex.getText().toString());
                }
            } catch (Exception e) {
                try {
                    Button mButton=(Button) layPersonalInformation.getChildAt(i); 
                    fieldToSend=(RegistrationField) mButton.getTag();
                    // A label still equal to the upper-cased field name means no date was picked.
                    // A required field then fails with a toast, while an optional one sends "".
                    // Any other label is sent as it is shown.
                    if (fieldToSend.isRequired()){
                        if (mButton.getText().toString().equals(fieldToSend.getName().toUpperCase())){
                            allOk=false;
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_date), Toast.LENGTH_SHORT).show();
                        } else {
                            fieldToSend.setValue(mButton.getText().toString());
                            mFieldsListToSend.add(fieldToSend);
                            mPostValues.put(fieldToSend.getPost(), mButton.getText().toString());
                        }
                    } else {
                        if (mButton.getText().toString().equals(fieldToSend.getName().toUpperCase())){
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
		return allOk;
	}
	
	
	/**
	 * Shows a non-cancelable, full-width confirmation dialog. Its OK button hands control back to
	 * the tablet activity.
	 */
	@SuppressWarnings("deprecation")
	public void alertarAlUsuario(){ 
		//FINAL DIALOG 
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setContentView(R.layout.registered_dialog);
		dialog.setCancelable(false);
		dialog.setOwnerActivity(getActivity());
		dialog.show(); 
		  
		// The attributes are copied and changed after show() so the width becomes MATCH_PARENT on
		// the live window.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
		Window window = dialog.getWindow(); 
		lp.copyFrom(window.getAttributes());
		 
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		window.setAttributes(lp); 
	 
		//Create the button backgrounds
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
		StateListDrawable stateDrawable1 = Util.createM4ButtonStateListDrawable(normalState, pressedState);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		btnOk.setBackgroundDrawable(stateDrawable1);
		btnOk.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is closed first, then the host activity switches to its main
					// fragment and rechecks login state.
					dialog.cancel();	  
					 ((MainActivityTablet)getActivity()).setAndGoToMainFragment();
					 ((MainActivityTablet)getActivity()).checkLogin();
					}
				});
	   }

      	   
}
