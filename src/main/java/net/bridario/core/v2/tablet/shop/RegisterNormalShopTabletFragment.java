/*
 * Builds and submits the tablet registration form whose fields come from a JSON config stored in
 * shared preferences. onCreateView reads the field definitions into mFieldsList, binds the static
 * widgets, and then creates one input widget per field, prefilled from the fragment arguments when
 * registration starts from Facebook. On the register button, checkValuesEditText,
 * checkValuesButton and the password check fill mPostValues. If every check passes,
 * UserRegisterFidelizacionTask posts those values with device identifiers and maps the HTTP status
 * to a toast or a success path. On success the result is stored in preferences, either at once or
 * after the points dialog returns, and then a confirmation dialog is shown.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.bridario.core.v1.commons.ui.WebActivity;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.RegistrationField;
import net.bridario.core.v2.tablet.DateDialogTabletActivity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the register button, the date button and the
 * privacy-policy text; onClick tells them apart by identity.
 */
public class RegisterNormalShopTabletFragment extends  Fragment implements View.OnClickListener {

	/**
	 * Created in onPreExecute only when the task's showProgressDialog flag is true, and dismissed
	 * unconditionally in onPostExecute, so the task must be started with that flag set, as onClick
	 * does.
	 */
	ProgressDialog progress;
	private Context mContext = getActivity();
	/**
	 * HTTP status codes compared in doInBackground; a status not matched there, 201 included,
	 * leaves opcionDevuelta at 0, so onPostExecute shows nothing.
	 */
	private int RESPONSE_OK = 200;
	private int RESPONSE_OK_PUUBLIX = 201;
    private int RESPONSE_ERROR = 500;
    private int RESPONSE_MISSING_PARAMS = 400;
    private int RESPONSE_USER_EXIST = 401;
    /**
     * Outcome code written by doInBackground and read by onPostExecute: 1 for 200, 2 for 400, 3
     * for 401, 4 for 500 or a network exception, 0 otherwise.
     */
    private int opcionDevuelta = 0;
	private String x_api_key;
	private String nombre = "";
	private String apellido = "";
	private String email = "";
    private String telefono;
    private String platform = "Android";
    private String cp;
    private String devId;
    private String idUserDevice;
	private String password = "";
	private String xid;
    /**
     * Gender from the arguments: "male", "female" or empty; it decides the preselected and locked
     * sex options and the "genre" value sent for Facebook sign-ups.
     */
    private String genre = "";
	private boolean passWordOk = true;
	private boolean editTextOk = true;
	private boolean dateOk = true;
	/**
	 * Holds only the last "date" field's button, because populateRegistrationFields reassigns it
	 * for each date field; onClick and onActivityResult use this one reference.
	 */
	private Button btnFecha;
	String title = "";
	String advertiser = "";
	/**
	 * True when the arguments come from a Facebook sign-in; it locks the prefilled name, surname
	 * and email, omits the password widgets and bypasses password validation.
	 */
	private boolean isFacebook = false;
	private LinearLayout layDataAccess;
	private LinearLayout layPersonalInformation;
	private TextView txtRegistroIcono;
	private Button btnRegistrar;
	private TextView txtPolitica;
	/**
	 * Set only when the config has a "password" field; onClick treats null as "no password to
	 * check", and the visibility checkbox listener assumes both password views exist.
	 */
	private EditText mPasswordView;
	private EditText mPasswordConfirm;
	private TextView mTitle;
	private TextView mTitleTextView;
	private ImageView imageView;
	/**
	 * Field definitions parsed from the stored config, in config order; this order is the order of
	 * the widgets on screen.
	 */
	private ArrayList<RegistrationField> mFieldsList = new ArrayList<RegistrationField>();
	private ArrayList<RegistrationField> mFieldsListToSend = new ArrayList<RegistrationField>();
    private String vengo_de = "";
	private ViewGroup mLayoutParent;
	private LinearLayout mLayoutFields;
	/**
	 * Form key to value map posted to the server; keys are each field's post name, plus
	 * "password". Entries are overwritten by later clicks but never removed.
	 */
	private HashMap<String, String> mPostValues = new HashMap<String, String>();
	private TextView txtInfo;
	private SharedPreferences preferences;
	private static String uniqueID = null;
	private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
	private LinearLayout mHeadBar;

	private DrawerArrowDrawable drawerArrowDrawable;
	/**
	 * Request codes that route onActivityResult: 1 for the points/share dialog, 5 for the date
	 * picker.
	 */
	static final int SET_SHARE_ACTIVITY = 1;
	static final int SET_DATE_ACTIVITY = 5;


	/**
	 * Builds the view in a fixed order: arguments, field definitions, static widgets, then dynamic
	 * fields. setupWidgets must run before populateRegistrationFields, because the latter adds
	 * children to the containers it binds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.register_tablet_m1, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing arguments bundle throws here, and the catch falls back to an empty origin.
        try{
            vengo_de = getArguments().getString("Vengo");
        }catch(Exception e) {
            vengo_de = "";
        }

		title = Util.getCfg(getActivity()).title;
		advertiser = preferences.getString("id", "");
        // An empty or malformed config makes the JSONObject constructor throw; the empty catch
        // then leaves mFieldsList empty, and no dynamic fields are built.
        String jsonForRegister = preferences.getString("fullNewJsonConfig", "");
        try {
            JSONObject obj = new JSONObject(jsonForRegister);
            // Field definitions are read only when the config also has "categoriesNew". A field
            // missing "name", "type", "post" or "required" aborts the loop, keeping the fields
            // parsed before it.
            if (obj.has("categoriesNew")) {
                JSONArray registrationFields = obj.getJSONArray("registrationField");
                for ( int i = 0; i < registrationFields.length(); i++ ) {
                    JSONObject jRegFieldObj = registrationFields.getJSONObject(i);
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

        }catch (Exception e) {
        }
        setupWidgets(v);

		// Prefill values for a Facebook sign-up; with no bundle, all defaults are empty and
		// isFacebook is false.
		try{
			nombre = getArguments().getString("usuarioRegistro");
			apellido = getArguments().getString("apellidoRegistro");
			email = getArguments().getString("emailRegistro");
			password = getArguments().getString("password");
            genre = getArguments().getString("Sexo");
			isFacebook = getArguments().getBoolean("Facebook", false);
		}catch(Exception e){
			nombre = "";
			apellido = "";
			email = "";
			password = "";
            genre = "";
			isFacebook = false;
		}

		// Missing keys return null from getString; this turns those fields into "" so the later
		// genre.equals calls and setText calls get a non-null value.
		checkFieldsRegisterForFacebook(nombre, apellido, email, password, genre);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Gets the normalised fields, so a missing "Sexo" argument arrives as "" and preselects
		// the first option.
		populateRegistrationFields(nombre, apellido, email, isFacebook, genre);

		// Replaces the text set on the same TextView in setupWidgets, choosing the message by the
		// config's registerWizard flag.
		if(Util.getCfg(getActivity()).registerWizard){

			txtInfo.setText(getActivity().getResources().getString(R.string.infoRegistro));
		}else{
			txtInfo.setText(getActivity().getResources().getString(R.string.infoRegistroNoLogin));
		}
		return v;
	}

	/**
	 * Only the null checks use the parameters; each replacement writes the matching field, because
	 * the caller passes those same fields in.
	 */
	private void checkFieldsRegisterForFacebook(String nombreCheck, String apellidoCheck, String emailCheck, String passwordCheck, String genreCheck){
		if(nombreCheck == null){
			nombre = "";
		}
		if(apellidoCheck == null){
			apellido = "";
		}
		if(emailCheck == null){
			email = "";
		}
		if(passwordCheck == null){
			password = "";
		}
		if(genreCheck == null){
			genre = "";
		}

	}




	/**
	 * Creates one widget per field definition and routes it by type. Text, number, phone, date and
	 * sex fields go to layPersonalInformation, and email and password go to layDataAccess. An
	 * unknown type builds an EditText that is never attached, but it still gets a spacer.
	 */
	private void populateRegistrationFields(final String nombre, final String apellido, final String email, final boolean isFacebook, final String genre) {
		for (int i = 0; i < mFieldsList.size(); i++) {
			final RegistrationField field = mFieldsList.get(i);

			// Built for every field, but the password, date and sex cases discard it and build
			// their own widgets.
			EditText mEditFielf = new EditText(getActivity());
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) Util.dipToPixels(getActivity(), 50));
			params.setMargins(0, 15, 0, 0);
			mEditFielf.setLayoutParams(params);
			mEditFielf.setTextSize(14);
			mEditFielf.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
			mEditFielf.setHintTextColor(Color.parseColor("#d2d2d2"));
			mEditFielf.setPadding(25,0,0,0);
			mEditFielf.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
			// The RegistrationField tag is how the check methods later recover each widget's
			// definition; they treat a child without this tag as not a field.
			mEditFielf.setTag(field);
			mEditFielf.setHint(field.getName() );


			// A switch on a String throws NullPointerException if a definition's type is null; the
			// parsing in onCreateView uses getString, which rejects a missing type.
			switch (field.getType()) {
                case "text":
                    mEditFielf.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Prefill is matched on the post key, not the label: "name" gets the first
                    // name and "surname" gets the last name.
                    if ( field.getPost().equals("name") ) {
                        mEditFielf.setText(nombre);
                    } else if (field.getPost().equals("surname")) {
                        mEditFielf.setText(apellido);
                    }
                    // Facebook-provided names are shown but cannot be edited, so the submitted
                    // values match the Facebook profile.
                    if ( isFacebook ) {
                        if ( field.getPost().equals("name") || field.getPost().equals("surname") ) {
                            mEditFielf.setEnabled(false);
                        }
                    }
                    layPersonalInformation.addView(mEditFielf);
                    break;
                case "number":
                    mEditFielf.setInputType(InputType.TYPE_CLASS_PHONE);
                    layPersonalInformation.addView(mEditFielf);
                    break;
                case "phone":
                    mEditFielf.setInputType(InputType.TYPE_CLASS_PHONE);
                    layPersonalInformation.addView(mEditFielf);
                    break;
                // Every email-type field is prefilled with the same email value, whatever its post
                // key; only the one posted as "email" is locked for Facebook.
                case "email":
                    mEditFielf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                    mEditFielf.setText(email);

                    if ( isFacebook ) {
                        if ( field.getPost().equals("email") ) {
                            mEditFielf.setEnabled(false);
                        }
                    }
                    layDataAccess.addView(mEditFielf);
                    break;
                // Builds a horizontal row: on the left the password and confirmation fields
                // stacked with a 20 px spacer, on the right a visibility checkbox. The whole row
                // is attached only for non-Facebook sign-ups.
                case "password": {
                    final LinearLayout layoutContainer = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams params2 = new  LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2.setMargins(0, 15, 0, 0);
                    layoutContainer.setLayoutParams(params2);
                    layoutContainer.setOrientation(LinearLayout.HORIZONTAL);

                    LinearLayout layoutLeft = new LinearLayout(getActivity());
                    LinearLayout.LayoutParams param = new  LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    layoutLeft.setOrientation(LinearLayout.VERTICAL);
                    layoutLeft.setLayoutParams(param);

                    LinearLayout layoutRight = new LinearLayout(getActivity());
                    layoutRight.setLayoutParams(new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));

					final CheckBox checkPassword;
					LinearLayout.LayoutParams paramCheckPassword = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					paramCheckPassword.gravity = Gravity.CENTER_VERTICAL;
					checkPassword = new CheckBox(getActivity());
					checkPassword.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.show_pass));
					checkPassword.setText(R.string.hide_password);
					checkPassword.setPadding(10, 10, 10, 10);
					checkPassword.setLayoutParams(paramCheckPassword);
					// Starts checked, matching the masked input type below; checked means masked
					// and unchecked means plain text for both fields.
					checkPassword.setChecked(true);
					checkPassword.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The handler reads the mPasswordView and mPasswordConfirm fields, so
							// with two password definitions each checkbox toggles the last pair
							// built.
							if(checkPassword.isChecked()){
								mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
								mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
							}else{
								mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT);
								mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT);
							}

						}
					});


					layoutRight.addView(checkPassword);


                    // Stored in the fragment field so onClick can validate it; a second password
                    // definition would replace this reference.
                    mPasswordView = new EditText(getActivity());
                    mPasswordView.setLayoutParams(new LayoutParams(
                            LayoutParams.MATCH_PARENT, (int) Util.dipToPixels(getActivity(), 50)));
                    mPasswordView.setTextSize(14);
                    mPasswordView.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
                    mPasswordView.setHintTextColor(Color.parseColor("#d2d2d2"));
                    mPasswordView.setPadding(25, 0, 0, 0);
                    mPasswordView.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
                    mPasswordView.setTag(field);
                    mPasswordView.setHint(field.getName());
                    mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    layoutLeft.addView(mPasswordView);


                    View v = new View(getActivity());
                    v.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20));
                    v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    layoutLeft.addView(v);

					mPasswordConfirm = new EditText(getActivity());
					mPasswordConfirm.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, (int) Util.dipToPixels(getActivity(), 50)));
					mPasswordConfirm.setTextSize(14);
					mPasswordConfirm.setTextColor(getActivity().getResources().getColor(R.color.almost_black));
					mPasswordConfirm.setHintTextColor(Color.parseColor("#d2d2d2"));
					mPasswordConfirm.setPadding(25, 0, 0, 0);
					mPasswordConfirm.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
					// A String tag instead of a RegistrationField, so the confirmation field is
					// never handled as a form field of its own.
					mPasswordConfirm.setTag("ConfirmarPass");
					mPasswordConfirm.setHint(getActivity().getResources().getString(R.string.confirm_password));

					mPasswordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


					layoutLeft.addView(mPasswordConfirm);

                    layoutContainer.addView(layoutLeft);
                    layoutContainer.addView(layoutRight);

					// The widgets are still created for Facebook sign-ups, so mPasswordView is
					// non-null; validPassword then returns true without reading them.
					if ( !isFacebook ) {
						layDataAccess.addView(layoutContainer);
					}

                    break;
                }

                // The button background uses the config's main colour normally and its hover
                // colour when pressed.
                case "date":
                    StateListDrawable stateDrawable;
                    GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
                    GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
                    stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
                    btnFecha = new Button(getActivity());
                    btnFecha.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                    // The uppercased label doubles as the "no date chosen" marker:
                    // checkValuesButton compares the button text with it to see whether a date was
                    // picked.
                    btnFecha.setText(field.getName().toUpperCase());
                    btnFecha.setTextSize(15);
                    btnFecha.setShadowLayer(1, 0, 1, Color.BLACK);
                    btnFecha.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
                    btnFecha.setTag(field);
                    btnFecha.setPadding(20, 25, 20, 25);
                    btnFecha.setBackgroundDrawable(stateDrawable);
                    btnFecha.setGravity(Gravity.CENTER);
                    // Clicks reach the fragment's onClick, which opens the date picker when the
                    // view is btnFecha.
                    btnFecha.setOnClickListener(this);

                    layPersonalInformation.addView(btnFecha);
                    break;
                // Two mutually exclusive checkboxes act as a radio pair. Their value is stored
                // straight into mPostValues, both at build time and on click, because
                // checkValuesButton does not look inside this container.
                case "sex":
                    final LinearLayout layoutContainerSex = new LinearLayout(getActivity());

                    LinearLayout.LayoutParams paramLayoutSex = new  LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);


                    paramLayoutSex.gravity = Gravity.LEFT;
                    layoutContainerSex.setOrientation(LinearLayout.HORIZONTAL);
                    layoutContainerSex.setPadding(10, 10, 10, 10);
                    layoutContainerSex.setLayoutParams(paramLayoutSex);

                    layPersonalInformation.addView(layoutContainerSex);
                    TextView textCabecera = new TextView(getActivity());
                    textCabecera.setTextSize(14);
                    textCabecera.setText(field.getName() + ": ");
                    textCabecera.setTextColor(Color.parseColor("#1a1a1a"));
                    textCabecera.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

                    textCabecera.setGravity(Gravity.LEFT);
                    layoutContainerSex.addView(textCabecera);

                    View vText = new View(getActivity());
                    vText.setLayoutParams(new ViewGroup.LayoutParams(20,20));
                    vText.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    layoutContainerSex.addView(vText);

                    // k = 0 builds the male option and k = 1 the female option. Each one gets id k
                    // + 1 (1 or 2), which the click handler uses to find its partner.
                    for ( int k = 0; k < 2; k++) {
                        CheckBox checkOption = new CheckBox(getActivity());
                        checkOption.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.selector_option));
                        checkOption.setPadding(25,0,0,0);
                        if (k == 0){
                            checkOption.setText(getActivity().getResources().getString(R.string.hombre));
                            // An empty genre preselects the male option, so the sex field always
                            // has an initial value in mPostValues.
                            if (genre.equals("male") || genre.equals("") ){
                                checkOption.setChecked(true);
                                mPostValues.put(field.getPost(), "Hombre");
                            }
                        }else{
                            checkOption.setText(getActivity().getResources().getString(R.string.mujer));
                            if (genre.equals("female")){
                                checkOption.setChecked(true);
                                mPostValues.put(field.getPost(), "Mujer");
                            }
                        }
                        // A known Facebook gender locks both options. For example, "female" checks
                        // the second box, stores "Mujer" and disables both boxes.
                        if (genre.equals("female") || genre.equals("male")){
                            checkOption.setEnabled(false);
                        }

                        checkOption.setTag(field);
                        checkOption.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
                        // Both branches do the same thing, so a click always leaves the clicked
                        // box checked, unchecks its partner, and stores the clicked box's
                        // displayed text.
                        checkOption.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox checkOther;
                                final CheckBox check = (CheckBox) v;
                                int idCheck = check.getId();
                                // findViewById is scoped to this field's container, so the ids 1
                                // and 2 only resolve within one sex group.
                                if (idCheck == 1) {
                                    checkOther = (CheckBox) layoutContainerSex.findViewById(2);
                                } else {
                                    checkOther = (CheckBox) layoutContainerSex.findViewById(1);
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

                        View v = new View(getActivity());
                        v.setLayoutParams(new ViewGroup.LayoutParams(20,20));
                        v.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        layoutContainerSex.addView(v);
                    }
                    break;
           }
            // Each field, whatever its type, adds one 20 px white spacer to the fields layout.
            View v = new View(getActivity());
            v.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20));
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            mLayoutFields.addView(v);

        }
	}

	/**
	 * Binds the static views from the layout and styles them with the config's colours; it must
	 * run before the dynamic fields are added to layDataAccess and layPersonalInformation.
	 */
	private void setupWidgets(View v) {



		mHeadBar = (LinearLayout) v.findViewById(R.id.head_bar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		// The head bar is coloured but then hidden, so it takes no space.
		mHeadBar.setVisibility(View.GONE);

        // The register button gets a state drawable: main colour when idle, hover colour when
        // pressed.
        GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
        GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);

        GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(getActivity(), "#EEEEEE",  "#808080", 1, 2);
        GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(getActivity(), "#EEEEEE",  "#808080", 1, 2);
        Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel);
        Util.createM4ButtonStateListDrawable(normalState, pressedState);
        StateListDrawable stateDrawable2 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
        Util.createM4ButtonStateListDrawable(normalState, pressedState);

		mLayoutParent = (ViewGroup) v.findViewById(R.id.rootNode);
		mLayoutFields = (LinearLayout) v.findViewById(R.id.layoutFields);

		btnRegistrar = (Button) v.findViewById(R.id.btnEnviar);
		btnRegistrar.setOnClickListener(this);
		btnRegistrar.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		btnRegistrar.setBackgroundDrawable(stateDrawable2);

		txtPolitica = (TextView) v.findViewById(R.id.txtAviso);
		txtPolitica.setOnClickListener(this);
		txtPolitica.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		// mTitle and txtInfo both resolve to R.id.textInfo; the text set here is later replaced in
		// onCreateView.
		mTitle = (TextView) v.findViewById(R.id.textInfo);
		mTitle.setText(R.string.infoRegistro);

		txtInfo = (TextView) v.findViewById(R.id.textInfo);
		txtRegistroIcono = (TextView) v.findViewById(R.id.txtRegistroIcono);
		txtRegistroIcono.setTypeface(Util.getCategoriasFont(getActivity()));
		txtRegistroIcono.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		layDataAccess = (LinearLayout) v.findViewById(R.id.layDataAccess);
		layPersonalInformation = (LinearLayout) v.findViewById(R.id.layPersonalInformation);

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);

        // The screen title is set only in portrait; in landscape the layout's own text stays.
        if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
            mTitleTextView.setText(getActivity().getString(R.string.REGISTER_LOGIN_NORMAL));
        }
	}

	/**
	 * Register runs all three checks before deciding, so every invalid field is marked in one
	 * pass, and the values are gathered into mPostValues as a side effect.
	 */
	@Override
	public void onClick(View view) {

		if ( view == btnRegistrar ) {
			// Both calls always run; their results are combined only afterwards, so date errors
			// are reported even when a text field is invalid.
			editTextOk = checkValuesEditText();
			dateOk = checkValuesButton();

			// With no password definition in the config, the password check passes and no
			// "password" entry is added.
			if (mPasswordView == null) {
				passWordOk = true;
			} else if (validPassword(mPasswordView.getText().toString(), mPasswordConfirm.getText().toString())) {
				passWordOk = true;
				mPasswordView.setTextColor(Color.BLACK);
				mPasswordConfirm.setTextColor(Color.BLACK);
				// The password is added only after the two fields match; a failed check leaves any
				// earlier value in mPostValues.
				mPostValues.put("password", mPasswordView.getText().toString() );
			} else {

				passWordOk = false;
				mPasswordView.setTextColor(getResources().getColor(R.color.redHint));
				mPasswordConfirm.setTextColor(getResources().getColor(R.color.redHint));
				mPasswordView.setHintTextColor(getResources().getColor(R.color.redHint));
				mPasswordConfirm.setHintTextColor(getResources().getColor(R.color.redHint));
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_password_match), Toast.LENGTH_SHORT).show();

			}


			// Reached only when all three checks pass; the request then uses the values just
			// gathered in mPostValues.
			if (editTextOk && passWordOk && dateOk ) {

                xid = XtifySDK.getXidKey(getActivity());
                // Device id is "35" followed by 13 digits, each the length of one Build string
                // modulo 10, giving 15 characters. For example, a BRAND of "google" (length 6)
                // adds the digit 6.
                StringBuilder devIdShort = new StringBuilder();
                devIdShort.append("35");
                devIdShort.append(Build.BOARD.length() % 10);
                devIdShort.append(Build.BRAND.length() % 10);
                devIdShort.append(Build.CPU_ABI.length() % 10);
                devIdShort.append(Build.DEVICE.length() % 10);
                devIdShort.append(Build.DISPLAY.length() % 10);
                devIdShort.append(Build.HOST.length() % 10);
                devIdShort.append(Build.ID.length() % 10);
                devIdShort.append(Build.MANUFACTURER.length() % 10);
                devIdShort.append(Build.MODEL.length() % 10);
                devIdShort.append(Build.PRODUCT.length() % 10);
                devIdShort.append(Build.TAGS.length() % 10);
                devIdShort.append(Build.TYPE.length() % 10);
                devIdShort.append(Build.USER.length() % 10);
                devId = devIdShort.toString();
                // A new task is created per click, since an AsyncTask instance can only be
                // executed once; the dialog flag must be set because onPostExecute dismisses it.
                UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask();
                registerFidelizacion.setShowProgressDialog(true);
                registerFidelizacion.execute(new String[]{"https://www.shop-backend.example/login/regdevice"});
			} else {
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.parametros2), Toast.LENGTH_SHORT).show();
			}
		} else if (view == btnFecha) {
			Intent i = new Intent(getActivity(), DateDialogTabletActivity.class);
			startActivityForResult(i, SET_DATE_ACTIVITY);

		} else if (view == txtPolitica) {
			Intent i = new Intent();
			i.setClass(getActivity(), WebActivity.class);
			i.putExtra("com.bridario.puublix2.extra.web_activity_titulo", getString(R.string.avisoLegal));
			i.putExtra("com.bridario.puublix2.extra.web_activity_url", "http://www.shop-legal.example/main/privacy");
			startActivity(i);
		}
	}

	/**
	 * Results are routed by request code; any other code, or a result that is not the expected
	 * one, is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		switch (requestCode) {
		case SET_DATE_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns a Calendar as a Serializable extra; its formatted text
				// replaces the button label, which makes checkValuesButton treat the date as
				// chosen.
				Calendar dateAlarm = (Calendar) data.getSerializableExtra("com.bridario.puublix.extra2.calendar_date");
				btnFecha.setText(Utils.formatTimeString3(dateAlarm.getTimeInMillis()));
			}
			break;
		// The points dialog signals that registration should be saved by returning
		// RESULT_FIRST_USER; only then are the preferences written and the confirmation shown.
		case SET_SHARE_ACTIVITY:
			if (resultCode == Activity.RESULT_FIRST_USER) {
				SharedPreferences.Editor editor = preferences.edit();
				// Stores the values the form posted; for Facebook sign-ups, the block below
				// overwrites them with the argument values and also marks the user as logged in.
				editor.putString("password", mPostValues.get("password"));
				editor.putString("id_device", idUserDevice);
				editor.putBoolean("is_user_registered", true);
				editor.putString("usuarioRegistro", mPostValues.get("name"));
				editor.putString("apellidoRegistro", mPostValues.get("surname"));
				editor.putString("emailRegistro", mPostValues.get("email"));
				if ( isFacebook ) {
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
		}
	}

	/**
	 * Uses Android's EMAIL_ADDRESS pattern on the whole string, so surrounding text makes it fail;
	 * the callers pass trimmed text.
	 */
	private boolean validEmail(String email) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}

	/**
	 * Facebook sign-ups pass without comparison. Otherwise both fields must be equal and
	 * non-empty: "abc"/"abc" passes, ""/"" fails and "abc"/"abd" fails.
	 */
	private boolean validPassword(String textPassword, String textConfirmPassword) {
		if ( isFacebook ) {
			return true;
		}
		if ( textPassword.equals(textConfirmPassword) && !textPassword.equals("") && !textConfirmPassword.equals("") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the EditText fields of both sections and copies each accepted value into mPostValues
	 * and mFieldsListToSend. It returns false if any required field is blank or any email-type
	 * field is invalid.
	 */
	public boolean checkValuesEditText() {
		boolean allOk = true;
		for ( int i = 0; i < mLayoutFields.getChildCount(); i++ ) {
			// The casts act as a type filter: a child that is not an EditText with a
			// RegistrationField tag throws, and the empty catch skips it.
			try {
				EditText mEditField = (EditText) layDataAccess.getChildAt(i);
				// The password row is a LinearLayout, so its cast fails and its fields are not
				// collected here; onClick adds the password separately.
				RegistrationField fieldToSend = (RegistrationField) mEditField.getTag();

				String textoField = mEditField.getText().toString().trim();
				// A blank required field turns its hint red; the entered value is stored
				// untrimmed, while the trimmed text is used only for the checks.
				if ( fieldToSend.isRequired() ) {
					if ( textoField.equals("") ) {
						allOk = false;
						mEditField.setHintTextColor(getResources().getColor(R.color.redHint));
					} else {
						if ( fieldToSend.getType().equals("email") ) {
							if ( validEmail(textoField) ) {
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
					// An optional email field still has to pass validEmail, so leaving it empty
					// also fails the check.
					if ( fieldToSend.getType().equals("email") ) {
						if ( validEmail(textoField) ) {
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
		// In this section the date button and the sex container are not EditTexts, so their casts
		// throw and are skipped; checkValuesButton and the sex listeners handle them.
		for ( int i = 0; i < layPersonalInformation.getChildCount(); i++ ) {
			try {
				EditText mEditField = (EditText) layPersonalInformation.getChildAt(i);
				RegistrationField fieldToSend = (RegistrationField) mEditField.getTag();

				String textoField = mEditField.getText().toString().trim();
				if ( fieldToSend.isRequired() ) {
					if ( textoField.equals("") ) {
						allOk = false;
						mEditField.setHintTextColor(getResources().getColor(R.color.redHint));
					} else {
						if ( fieldToSend.getType().equals("email") ) {
							if ( validEmail(textoField) ) {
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
					if ( fieldToSend.getType().equals("email") ) {
						if ( validEmail(textoField) ) {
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
	 * Collects the date buttons of layPersonalInformation. Children are told apart by casts: the
	 * CheckBox cast is tried first, and if it fails the Button cast is tried; an EditText or a
	 * LinearLayout fails both and is skipped.
	 */
	public boolean checkValuesButton() {
		boolean allOk = true;
		for ( int i = 0; i < layPersonalInformation.getChildCount(); i++ ) {
			RegistrationField fieldToSend;
			try {
				// The sex checkboxes sit inside their own container, not directly in this layout,
				// so in practice this branch does not find them; their value comes from the
				// listeners instead.
				CheckBox mCheckSex = (CheckBox) layPersonalInformation.getChildAt(i);
				fieldToSend = (RegistrationField) mCheckSex.getTag();
				if ( mCheckSex.isChecked() ) {
					fieldToSend.setValue( mCheckSex.getText().toString() );
					mFieldsListToSend.add(fieldToSend);
					mPostValues.put(fieldToSend.getPost(), mCheckSex.getText().toString());
				}
			} catch (Exception e1) {
				// The date button reaches this branch because a plain Button fails the CheckBox
				// cast.
				try {
					Button mButton = (Button) layPersonalInformation.getChildAt(i);
					fieldToSend = (RegistrationField) mButton.getTag();

					if ( fieldToSend.isRequired() ) {
						// A required date still showing its uppercased label means no date was
						// picked, so the check fails with a toast.
						if ( mButton.getText().toString().equals(fieldToSend.getName().toUpperCase()) ) {
							allOk = false;
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_date), Toast.LENGTH_SHORT).show();
						} else {
							fieldToSend.setValue( mButton.getText().toString() );
							mFieldsListToSend.add(fieldToSend);
							mPostValues.put(fieldToSend.getPost(), mButton.getText().toString());
						}
					} else {
						// An optional date that was not picked is sent as an empty string, not
						// left out.
						if ( mButton.getText().toString().equals(fieldToSend.getName().toUpperCase()) ) {
							fieldToSend.setValue("");
							mFieldsListToSend.add(fieldToSend);
							mPostValues.put(fieldToSend.getPost(), "");
						} else {
							fieldToSend.setValue( mButton.getText().toString() );
							mFieldsListToSend.add(fieldToSend);
							mPostValues.put(fieldToSend.getPost(), mButton.getText().toString());
						}
					}
				} catch (Exception e2) { }
			}
		}
		return allOk;
	}

	/**
	 * Posts the registration form on a background thread and handles the result on the UI thread.
	 * It reads and writes the fragment's fields (progress, opcionDevuelta, idUserDevice), so one
	 * instance belongs to one fragment.
	 */
	public class UserRegisterFidelizacionTask extends AsyncTask<String, String, String> {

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
			// Non-cancelable, so the user cannot leave the dialog open-ended while the request
			// runs.
			if ( showProgressDialog ) {
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getActivity().getResources().getDrawable( R.drawable.ic_launcher_app));
				progress.setTitle(getActivity().getResources().getString(R.string.procesando));
				progress.setMessage(getActivity().getResources().getString(R.string.enviando_));
				progress.setCancelable(false);
				progress.show();
			}
		}

		/**
		 * Sends uri[0] as a URL-encoded UTF-8 POST and returns the body, or "" if an exception
		 * happens before the body is read. The outcome is reported through opcionDevuelta, not
		 * through the return value.
		 */
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			HttpResponse response;
			String result = "";
			// Reset on each run so a status the chain below does not match leaves 0, not the
			// previous outcome.
			opcionDevuelta = 0;

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				// These four identifiers are always sent first, before the form values.
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));

				nameValuePairs.add(new BasicNameValuePair("XID", xid));

				nameValuePairs.add(new BasicNameValuePair("platform", platform));

				nameValuePairs.add(new BasicNameValuePair("udid", devId));

				// HashMap order is unspecified, so the form values may be sent in any order.
				for (Map.Entry<String, String> postValue : mPostValues.entrySet()) {
					String post = postValue.getKey();
					String value = postValue.getValue();
					nameValuePairs.add(new BasicNameValuePair(post, value));
				}

            
				// Informo si se ha registrado por facebook y necesito enviar datos extra
				if ( isFacebook ) {
					nameValuePairs.add(new BasicNameValuePair("password", password));
					nameValuePairs.add(new BasicNameValuePair("name", nombre ));
					nameValuePairs.add(new BasicNameValuePair("surname", apellido));
					nameValuePairs.add(new BasicNameValuePair("email", email));
					nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
                    // Mirrors the sex field's default: an empty or "male" genre is sent as
                    // "Hombre", anything else as "Mujer".
                    if (genre.equals("male") || genre.equals("")){
                        nameValuePairs.add(new BasicNameValuePair("genre", "Hombre"));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("genre", "Mujer"));
                    }
				} else {
					nameValuePairs.add(new BasicNameValuePair("facebook", "0"));

				}

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

				// Execute HTTP Post Request
				response = httpclient.execute(httppost);
				// The body is read for every status, but onPostExecute only parses it when the
				// status is 200.
				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				// Status 201 has no branch here, so it leaves opcionDevuelta at 0.
				if (statusLine.getStatusCode() == RESPONSE_OK) {
                    opcionDevuelta = 1;
				} else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
                    opcionDevuelta =2;
				} else if (statusLine.getStatusCode() == RESPONSE_USER_EXIST) {
                    opcionDevuelta = 3;
                } else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
                    opcionDevuelta = 4;
                }
            
			} catch (ClientProtocolException e) {
				opcionDevuelta = 4;
			} catch (IOException e) {
				opcionDevuelta = 4;
			} finally {
				// Runs on success and failure, closing the client's connections after each
				// request.
				httpclient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs before the activity check, and progress must be non-null, which holds only when
			// showProgressDialog was true.
			progress.dismiss();
			// A fragment already detached from its activity skips all result handling, so nothing
			// is saved and no toast is shown.
			if (getActivity() == null) {
				return;
			}
			// Code 0, from an unmatched status, falls through every case and shows nothing.
			switch (opcionDevuelta){

                case 1:
                    try {
                        // Expects a body like {"result": {"idUserDevice": ..., "points": ...,
                        // "pointsAdded": ...}}; a missing key throws JSONException, which is
                        // swallowed, so nothing is saved.
                        JSONObject jObjectRegistro = new JSONObject(result).getJSONObject("result");
                        idUserDevice = jObjectRegistro.getString("idUserDevice");
                        String points = jObjectRegistro.getString("points");

                        boolean pointsAdded = jObjectRegistro.getBoolean("pointsAdded");
                        // When points were awarded and a device id came back, saving is deferred:
                        // the points dialog opens, and onActivityResult saves only if that dialog
                        // returns RESULT_FIRST_USER.
                        if (pointsAdded && !idUserDevice.equals("")){
                            Intent intentShared = new Intent(getActivity(), SharedTabletDialogActivity.class);
                            intentShared.putExtra("Points", points);
                            startActivityForResult(intentShared, SET_SHARE_ACTIVITY);

                        }else{

                            // Immediate save path; it writes the same keys as onActivityResult's
                            // share case, except that user_logged_fb is not written here.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("password", mPostValues.get("password"));
                            editor.putString("id_device", idUserDevice);
                            editor.putBoolean("is_user_registered", true);
                            editor.putString("usuarioRegistro", mPostValues.get("name"));
                            editor.putString("apellidoRegistro", mPostValues.get("surname"));
                            editor.putString("emailRegistro", mPostValues.get("email"));
                            if ( isFacebook ) {
                                // Grabo en las preferencias del usuario los datos necesarias para hacer el login automatico con un usuario ya registrado
                                editor.putBoolean("is_user_logged", true);
                                editor.putString("password", password);
                                editor.putString("usuarioRegistro", nombre);
                                editor.putString("apellidoRegistro",apellido);
                                editor.putString("emailRegistro",email);
                            }
                            // The device identifiers used in the request are stored so later
                            // sessions reuse the same XID, advertiser id and udid.
                            editor.putString("xid", xid);
                            editor.putString("idRegistro", advertiser);
                            editor.putString("udid", devId);

                            SharedPreferencesCompat.apply(editor);
                            alertarAlUsuario();
                        }
                    } catch (JSONException e) {
                    }
                    break;

                // Status 400, reported by the server as missing parameters.
                case 2:
              
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.parametros), Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(getActivity(), getActivity().getResources()
                            .getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
				break;
            }
		}

	}

	/**
	 * Shows a non-cancelable confirmation dialog whose only exit is its OK button; it must run
	 * while the fragment is attached, since it builds the dialog from getActivity().
	 */
	public void alertarAlUsuario() {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.registered_dialog);
		dialog.setCancelable(false);
		dialog.setOwnerActivity(getActivity());
		dialog.show();

		// The window attributes are copied and then widened to full width after show(), keeping
		// the other attributes the dialog already has.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		StateListDrawable stateDrawable1;
    
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).mainColorHEX, Util.getCfg(getActivity()).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, Util.getCfg(getActivity()).foregroundHEX);
		stateDrawable1 = Util.createM4ButtonStateListDrawable(normalState, pressedState);

		// The OK button uses the same state drawable as the other buttons: main colour when idle,
		// hover colour when pressed.
		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		btnOk.setBackgroundDrawable(stateDrawable1);
		btnOk.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		// Only closes the dialog; the fragment and its form stay as they are.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

	}


}
