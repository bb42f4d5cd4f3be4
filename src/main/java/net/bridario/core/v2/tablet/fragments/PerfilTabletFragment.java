/*
 * Shows the signed-in shopper's profile on a tablet, lets them change their password and lets them
 * unregister the device account. onCreateView inflates the layout, styles the header from the shop
 * configuration and adds the password inputs only for users not signed in through Facebook;
 * onActivityCreated then starts a background login whose JSON reply fills the name, email and
 * extra registration fields. Password changes and unregistering each run their own AsyncTask that
 * posts form data and reacts on the UI thread by HTTP status. The tasks share the stored
 * preferences, the API key and the hash field with the fragment.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.RegistrationField;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so onClick tells the header logo, the confirm button and the
 * opt-out button apart by comparing view identity.
 */
public class PerfilTabletFragment extends Fragment implements OnClickListener  {

	private Context mContext;
	private TextView mTextName, mTextEmail, mTextChangePassword,
			mTextInfoAdicional, mTitleTextView;
	/**
	 * Read once from preferences in onCreateView and sent as a header by the login and opt-out
	 * requests.
	 */
	private String x_api_key = "";
	private EditText mPasswordView, mPasswordNew, mPasswordRepeat;
	private Button mButtonConfirmar, mButtonOptOut;
	private SharedPreferences preferences;
	/**
	 * Token from the server's first password-update reply; empty means the next update request
	 * sends email and current password, non-empty means it sends the hash and the new password.
	 */
	private String hash = "";
	private LinearLayout mLayoutParent, mLayoutInfo1, mLayoutInfo3,
			mLayoutPassword, mLayoutInfoAdicional;
	private ImageView mImagenLogo, mImageBackIcon;
	private RelativeLayout mHeadBar;
	private View mHeadBarLogoView;
	/**
	 * Decides in onCreateView whether the password-change block is built; when true, mPasswordNew
	 * and mPasswordRepeat are never created and stay null.
	 */
	private boolean is_facebook_user = false;
	private TextView txtRegisterIcon;
	/**
	 * Created in setHeadBar only when the orientation helper returns 1, and driven by the drawer
	 * slide listener.
	 */
	private DrawerArrowDrawable drawerArrowDrawable;
	private ImageView imageView;

	private ArrayList<RegistrationField> mFieldsList = new ArrayList<RegistrationField>();
	private ArrayList<RegistrationField> mFieldsListToSend = new ArrayList<RegistrationField>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext and preferences are assigned here, before setupWidgets and the background
		// tasks, which all read them.
		mContext = getActivity();
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		View v = inflater.inflate(R.layout.perfil_tablet_m1, container, false);

		// An empty default means the login and opt-out requests go out with an empty X-API-KEY
		// header when no key was stored.
		x_api_key = preferences.getString("X-API-KEY", "");

		// Facebook

		is_facebook_user = preferences.getBoolean(
				"user_logged_fb", false);

		mLayoutParent = (LinearLayout) v.findViewById(R.id.rootNode);
		setupWidgets(v);
		// setupWidgets must run before this check because it assigns mLayoutInfo3 and
		// mLayoutPassword, which populatePasswordFields fills.
		if (is_facebook_user) {
			mLayoutInfo3.setVisibility(View.GONE);
		} else {
			populatePasswordFields();
			mLayoutInfo3.setVisibility(View.VISIBLE);
		}
		return v;
	}

	/**
	 * The login request runs here rather than in onCreateView so its result arrives after the
	 * views exist; it uses the stored email and password to fetch the profile data.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UserLoginTask userLoginTask = new UserLoginTask();
		userLoginTask.setShowProgressDialog(false);
		userLoginTask.execute("https://www.shopbackend.example/login/logindevice/format/json");
		
		// Keeps the keyboard closed when the screen opens, even though the password fields can
		// take focus.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void forceBackIfNotLogged() {
	}

	/**
	 * Finds every view, applies configuration colors and fonts, and wires click listeners;
	 * mLayoutInfo1 must be assigned before tintLayoutHeader reads it.
	 */
	private void setupWidgets(View v) {

		mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		mHeadBarLogoView = v.findViewById(R.id.logoEmpresa);
		mHeadBarLogoView.setOnClickListener(this);

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTitleTextView.setText(getActivity().getResources().getString(R.string.my_info));
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));


		GradientDrawable mRegularTextState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).mainColorHEX,"#DEDEDE");

		GradientDrawable mPressedTextState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).hoverColorHEX,"#DEDEDE");

		Util.createM4ButtonStateListDrawable(mRegularTextState, mPressedTextState);

		mLayoutInfo1 = (LinearLayout) v.findViewById(R.id.layoutInfo1);
		mLayoutInfoAdicional = (LinearLayout) v
				.findViewById(R.id.layoutInfoAdicional);
		mLayoutInfo3 = (LinearLayout) v.findViewById(R.id.layoutInfo3);
		mLayoutPassword = (LinearLayout) v.findViewById(R.id.layoutPassword);

		mPasswordView = (EditText) v.findViewById(R.id.editActualPassword);
		mPasswordView
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mTextName = (TextView) v.findViewById(R.id.textName);
		mTextName.setTypeface(Util.getRobotoMediumFont(getActivity()));
		mTextName.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mTextEmail = (TextView) v.findViewById(R.id.textEmail);
		mTextEmail.setTypeface(Util.getRobotoMediumFont(getActivity()));
		// Turns a six-digit color such as #336699 into #B3336699, adding an alpha of B3 (179 of
		// 255, about 70 percent opacity); it expects the configured value to start with # followed
		// by exactly six hex digits.
		mTextEmail.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX.replace("#", "#B3")));
		mTextInfoAdicional = (TextView) v.findViewById(R.id.textInfoAdicional);
		mTextInfoAdicional.setTypeface(Util.getRobotoMediumFont(getActivity()));
		mTextChangePassword = (TextView) v
				.findViewById(R.id.textChangePassword);
		mTextChangePassword.setTypeface(Util.getRobotoMediumFont(getActivity()));


		GradientDrawable mRegularButtonState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).mainColorHEX,"#DEDEDE");

		GradientDrawable mPressedButtonState = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).hoverColorHEX,"#DEDEDE");

		// Normal and pressed states use the main and hover colors, so the confirm button darkens
		// or lightens on touch to match the shop theme.
		StateListDrawable mrlsdSelectorButtons = Util.createM4ButtonStateListDrawable(mRegularButtonState, mPressedButtonState);

		mButtonConfirmar = (Button) v.findViewById(R.id.btnConfirmar);
		mButtonConfirmar.setTypeface(Util.getRobotoMediumFont(getActivity()));
		mButtonConfirmar.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mButtonConfirmar.setBackgroundDrawable(mrlsdSelectorButtons);
		mButtonConfirmar.setOnClickListener(this);

        // Same pressed/normal pair as the confirm button but with a fully transparent second color
        // instead of the grey one, giving the opt-out button a lighter look.
        GradientDrawable mRegularButton2State = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).mainColorHEX,"#00000000");

        GradientDrawable mPressedButton2State = Util.createRoundedStrokeGradientDrawable(getActivity(),Util.getCfg(getActivity()).hoverColorHEX,"#00000000");

        StateListDrawable mrlsdSelectorButtons2 = Util.createM4ButtonStateListDrawable(mRegularButton2State, mPressedButton2State);

		mButtonOptOut = (Button) v.findViewById(R.id.btnOptOut);
		mButtonOptOut.setTypeface(Util.getRobotoMediumFont(getActivity()));
		mButtonOptOut.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
		mButtonOptOut.setBackgroundDrawable(mrlsdSelectorButtons2);

		mButtonOptOut.setOnClickListener(this);

		mImageBackIcon = (ImageView) v.findViewById(R.id.imageBackIcon);
		mImageBackIcon.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		txtRegisterIcon = (TextView) v.findViewById(R.id.txtIconPerfil);
		txtRegisterIcon.setTypeface(Util.getCategoriasFont(mContext));
		tintLayoutHeader();

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);

		// Overwrites the title set earlier: when the orientation helper returns 1 the title
		// becomes the profile string, otherwise the title is hidden entirely.
		if (UtilTablet.getOrientacionPantalla(getActivity()) == 1) {

			mTitleTextView.setText(getActivity().getResources().getString(R.string.mi_perfil));

        } else {
			mTitleTextView.setVisibility(View.GONE);
		}


		// setHeadBar needs an attached activity because it casts it to MainActivityTablet and
		// reaches its drawer.
		if (isAdded()) {
			setHeadBar();
		}

	}

    /**
     * Only when the orientation helper returns 1 does the header show an animated arrow that opens
     * and closes the activity's drawer; otherwise the indicator is hidden. A NullPointerException
     * while wiring the drawer is swallowed, leaving the indicator shown without listeners.
     */
    private void setHeadBar() {
        if(isAdded()){
            if((MainActivityTablet) getActivity() != null ) {

                if (UtilTablet.getOrientacionPantalla(getActivity()) == 1) {

                    drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
                    drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));

                    imageView.setImageDrawable(drawerArrowDrawable);

                    try {

                        ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                            private boolean flipped;
                            private float offset;
                            public void onDrawerSlide(View drawerView, float slideOffset) {
                                offset = slideOffset;

                                // Flip changes only near the ends of the slide: above 0.995 it
                                // turns on, below 0.005 it turns off, and between them the last
                                // state is kept, so a drawer at 0.5 keeps whichever direction it
                                // had. The offset is still passed on every call to animate the
                                // arrow.
                                if (slideOffset >= .995) {
                                    flipped = true;
                                    drawerArrowDrawable.setFlip(flipped);
                                } else if(slideOffset <= .005) {
                                    flipped = false;
                                    drawerArrowDrawable.setFlip(flipped);
                                }

                                drawerArrowDrawable.setParameter(offset);
                            }
                        });

                        // Toggles the start drawer: closes it when any part is visible, otherwise
                        // opens it.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {

                                if(((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START)) {
                                    ((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
                                }
                                else {
                                    ((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
                                }
                            }
                        });
                    }
                    catch (NullPointerException e){}
                }
                else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }


	/**
	 * Darkens the main color by scaling its HSV brightness to 80 percent; for example #FF0000 has
	 * value 1.0, becomes 0.8 and comes back as about #CC0000, which fills mLayoutInfo1.
	 */
	private void tintLayoutHeader() {
		final float factor = 0.8f;
		float[] hsv = new float[3];
		int orig = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
		Color.colorToHSV(orig, hsv);
		hsv[2] *= factor;
		orig = Color.HSVToColor(hsv);
		mLayoutInfo1.setBackgroundColor(orig);
	}

	/**
	 * Builds two side-by-side columns in mLayoutPassword: column A, weighted to take the spare
	 * width, holds the new and repeat password inputs with a white spacer between them, and column
	 * B holds a show/hide checkbox.
	 */
	private void populatePasswordFields() {

		LinearLayout.LayoutParams param;

		LinearLayout layoutContainer = new LinearLayout(getActivity());
		layoutContainer.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		layoutContainer.setOrientation(LinearLayout.HORIZONTAL);

		LinearLayout mLinearlayoutA = new LinearLayout(getActivity());
		param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1f);

		mLinearlayoutA.setOrientation(LinearLayout.VERTICAL);
		mLinearlayoutA.setLayoutParams(param);

		LinearLayout mLinearlayoutB = new LinearLayout(getActivity());
		mLinearlayoutB.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER_VERTICAL;
		// Starts checked, matching the inputs' initial password type, so checked always means the
		// text is masked.
		final CheckBox checkPassword = new CheckBox(getActivity());
		checkPassword.setButtonDrawable(getActivity().getResources().getDrawable(R.drawable.show_pass));
		checkPassword.setText(R.string.hide_password);
		checkPassword.setPadding(10, 10, 10, 10);
		checkPassword.setLayoutParams(param);
		checkPassword.setChecked(true);
		// Switching between plain text and password input type changes only these two fields; the
		// current-password field stays masked.
		checkPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPassword.isChecked()) {
					// Ocultamos el texto de las contraseñas.
					mPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

				} else {

					// Mostramos el texto de las contraseñas.
					mPasswordNew
							.setInputType(InputType.TYPE_CLASS_TEXT);
					mPasswordRepeat
							.setInputType(InputType.TYPE_CLASS_TEXT);

				}

			}
		});

		mLinearlayoutB.addView(checkPassword);

		mPasswordNew = new EditText(getActivity());
		mPasswordNew.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) Util.dipToPixels(getActivity(), 50f)));
		mPasswordNew.setTextSize(14f);
		mPasswordNew.setTextColor(getResources().getColor(
				R.color.almost_black));
		mPasswordNew.setHintTextColor(Color.parseColor("#d2d2d2"));
		mPasswordNew.setPadding(25, 0, 0, 0);
		mPasswordNew.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
		mPasswordNew.setHint(getActivity().getResources().getString(R.string.new_password));
		mPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mLinearlayoutA.addView(mPasswordNew);

		// A 20-pixel white strip that separates the two password inputs vertically.
		View v = new View(getActivity());
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 20));
		v.setBackgroundColor(Color.parseColor("#FFFFFF"));
		mLinearlayoutA.addView(v);

		mPasswordRepeat = new EditText(getActivity());
		mPasswordRepeat.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, (int) Util.dipToPixels(getActivity(),
						50f)));
		mPasswordRepeat.setTextSize(14f);
		mPasswordRepeat.setTextColor(getResources().getColor(
				R.color.almost_black));
		mPasswordRepeat.setHintTextColor(Color.parseColor("#d2d2d2"));
		mPasswordRepeat.setPadding(25, 0, 0, 0);
		mPasswordRepeat
				.setBackgroundResource(R.drawable.bg_app_gray_register_corners);
		// The tag lets other code locate the confirmation input by tag rather than by field
		// reference.
		mPasswordRepeat.setTag("ConfirmarPass");
		mPasswordRepeat.setHint(getActivity().getResources().getString(R.string.confirm_password));
		mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		mLinearlayoutA.addView(mPasswordRepeat);

		// Added in this order so the inputs sit to the left of the checkbox.
		mLayoutPassword.addView(mLinearlayoutA);
		mLayoutPassword.addView(mLinearlayoutB);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Requires the fragment to have been created with an arguments bundle; its id_fragment
		// value becomes the globally remembered last fragment.
		ConstsTablet.ID_LAST_FRAGMENT =  getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(getActivity().getResources().getString(R.string.my_info));
    }

	/**
	 * Adds a title and value row to mLayoutInfoAdicional for every key of the login reply that is
	 * not one of the seven header or internal keys and has a non-empty value. Rows are only
	 * appended, so calling it twice duplicates them.
	 */
	public void populateLayoutInfo2(JSONObject jObject) {
		LinearLayout.LayoutParams param;

		Iterator<String> keys = jObject.keys();

		while (keys.hasNext()) {
			String key = keys.next();
			// Name, surname and email are already shown in the header; the other excluded keys are
			// identifiers, points and timestamps not meant for display.
			if (!key.equals("name") && !key.equals("surname")
					&& !key.equals("idAdvertiser")
					&& !key.equals("currentPoints") && !key.equals("email")
					&& !key.equals("created_at") && !key.equals("idUserDevice")) {

				try {
					// A key whose value cannot be read throws JSONException, which is logged and
					// skipped so the remaining keys still render.
					String value = jObject.getString(key);

					// Comprobaciones.
					if (!value.isEmpty()) {
						// One LayoutParams instance is shared by the title and value views of the
						// row.
						param = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);

						// Obtenemos el nombre de esta etiqueta.
						String titleDataInfo = checkNamePostValue(key);

						// When no registration field matches the key, only the value is shown,
						// with no label above it.
						if (!titleDataInfo.isEmpty()) {

							TextView textTitleValue = new TextView(getActivity());
							textTitleValue.setLayoutParams(param);
							textTitleValue.setPadding(Util.convertPixelsToDp(8, getActivity()),Util.convertPixelsToDp(8, getActivity()), Util.convertPixelsToDp(8, getActivity()),Util.convertPixelsToDp(8, getActivity()));
							textTitleValue.setText(titleDataInfo);
							textTitleValue.setTextColor(Color.parseColor("#000000"));
							textTitleValue.setTextSize(14f);
							textTitleValue.setTypeface(Util.getRobotoMediumFont(getActivity()));
							mLayoutInfoAdicional.addView(textTitleValue);

						}

						TextView textValue = new TextView(getActivity());

						textValue.setLayoutParams(param);
						textValue.setPadding(Util.convertPixelsToDp(8, getActivity()),Util.convertPixelsToDp(8, getActivity()), Util.convertPixelsToDp(8, getActivity()),Util.convertPixelsToDp(8, getActivity()));						textValue.setText(value);
						textValue.setTextColor(Color.parseColor("#808080"));
						textValue.setTextSize(12f);
						textValue.setTypeface(Util.getRobotoMediumFont(getActivity()));

						mLayoutInfoAdicional.addView(textValue);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}


	/**
	 * Looks up the display label for a posted field key in the cached configuration JSON: if it
	 * has a categoriesNew entry, it scans the registrationField array for an entry whose post
	 * equals the key and returns that entry's name. For example key phone with an entry having
	 * post phone and name Teléfono returns Teléfono. Missing configuration, a parse error or no
	 * match all return an empty string; the JSON is parsed again on every call.
	 */
	private String checkNamePostValue(String key) {
		JSONObject obj;
		String jsonForRegister = preferences.getString("fullNewJsonConfig", "");

		String post = "";
		String titlePostValueToReturn = "";

		try {
			obj = new JSONObject(jsonForRegister);

			// Without categoriesNew the registration array is not read at all and the label stays
			// empty.
			if (obj.has("categoriesNew")) {

				JSONArray registrationFields = obj.getJSONArray("registrationField");

				for (int i = 0; i < registrationFields.length(); i++) {
					JSONObject jRegFieldObj = registrationFields.getJSONObject(i);
					post = jRegFieldObj.getString("post");


					if (key.equals(post)){
						titlePostValueToReturn  = jRegFieldObj.getString("name");
						return titlePostValueToReturn;
					}
				}
			}		
		} catch (Exception e) {
			
		}

		return titlePostValueToReturn;
	}

	/**
	 * Posts the stored credentials to the login endpoint and, on success, fills the header and
	 * extra-info views from the JSON reply.
	 */
	private class UserLoginTask extends AsyncTask<String, String, String> {
		private boolean showProgressDialog = false;
		/**
		 * Outcome codes set in doInBackground and read in onPostExecute: 1 for HTTP 200, 2 for
		 * 400, 3 for 401, 4 for any other status or an I/O error, 5 for no network; 0 means the
		 * fragment was detached and nothing was sent.
		 */
		private int opcionDevuelta = 0;

		private int RESPONSE_OK = 200;
		private int RESPONSE_ERROR = 401;
		private int RESPONSE_MISSING_PARAMS = 400;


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

			// Each call creates its own client and the finally block shuts its connection manager
			// down, so no connection outlives the task.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			httppost.addHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String result = "";
			// Checked once before the request; when detached, no request is made and the empty
			// result with code 0 matches no case in onPostExecute.
			boolean added = isAdded();
			try {
				if (added) {

					if (Utils.networkAvailable(getActivity())) {

						List<NameValuePair> nameValuePairs = new ArrayList<>(2);

						nameValuePairs.add(new BasicNameValuePair("email",
								preferences.getString("emailRegistro", "")));
						nameValuePairs.add(new BasicNameValuePair("password",
								preferences.getString("password", "")));
						nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
								String.valueOf(Util.getCfg(getActivity()).idAdvertiser)));

						// Sends the push SDK's device identifier along with the credentials, plus
						// a fixed platform value.
						nameValuePairs.add(new BasicNameValuePair("XID",XtifySDK.getXidKey(getActivity())));

						nameValuePairs.add(new BasicNameValuePair("platform","Android"));
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8"));

						response = httpclient.execute(httppost);
						result = EntityUtils.toString(response.getEntity());

						StatusLine statusLine = response.getStatusLine();

						// The body is read before the status is checked, so result holds the
						// server text whatever the status.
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
						// This message is placed in result, but code 5 has no case in
						// onPostExecute, so no toast appears.
						opcionDevuelta = 5;
						result = "No dispone de conexión a internet";
					}
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 4;
			} catch (IOException e) {
				opcionDevuelta = 4;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {

				// Codes 2 and 3 fall into cases that break without touching the screen.
				switch (opcionDevuelta) {

					case 1:
						// name, surname and email must all be present; if any is missing the
						// exception skips populateLayoutInfo2 and shows the generic error toast.
						try {
							JSONObject jObject = new JSONObject(result);

							// Obtenemos el nombre y appellido.

							String name = jObject.getString("name");
							String surname = jObject.getString("surname");
							mTextName.setText(name + " " + surname);

							// Obtenemos el email
							String email = jObject.getString("email");
							mTextEmail.setText(email);

							// Creamos un layout con el resto de valores.
							populateLayoutInfo2(jObject);

						} catch (Exception e) {
							if (isAdded()) {
								Toast.makeText(getActivity(), R.string.error_interno,
										Toast.LENGTH_SHORT).show();
							}
						}

						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						if (isAdded()) {
							Toast.makeText(getActivity(), R.string.error_interno,
									Toast.LENGTH_SHORT).show();
						}
						break;
				}

			}

		}

	}

	/**
	 * The confirm path needs a non-empty current password and then a matching, non-empty new
	 * password pair; both failures show the same fill-password toast, and only success starts
	 * UserUpdateTask.
	 */
	@Override
	public void onClick(View v) {

		if (v == mHeadBarLogoView) {
			closeActivity();
		} else if (v == mButtonConfirmar) {
			// Trimmed, so a password of only spaces counts as empty.
			if (mPasswordView.getText().toString().trim().isEmpty()) {
				Toast.makeText(getActivity(), R.string.please_fill_password,
						Toast.LENGTH_SHORT).show();
			} else {

				// Validamos el passowrd.

				if (validPassword(mPasswordNew.getText().toString().trim(),
						mPasswordRepeat.getText().toString().trim())) {

					UserUpdateTask userUpdateTask = new UserUpdateTask();
					userUpdateTask.setShowProgressDialog(true);
					userUpdateTask
							.execute("https://www.shopbackend.example/login/editUser");

				} else {
					Toast.makeText(getActivity(), R.string.please_fill_password, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v == mButtonOptOut) {
			darDeBaja();
		}

	}

	private void closeActivity() {

	}

	/**
	 * Compares the trimmed text of the new and repeat inputs read directly from the fields: true
	 * only when they are equal and neither is empty. For example "abc " and "abc" pass, "abc" and
	 * "abd" fail, and two blank inputs fail.
	 */
	private boolean validPassword(String textPassword, String textConfirmPassword) {

		boolean isValidPass = true;

		if (!mPasswordNew.getText().toString().trim()
				.equals(mPasswordRepeat.getText().toString().trim())) {
			isValidPass = false;
		} else {
			if (mPasswordNew.getText().toString().trim().equals("")
					|| mPasswordRepeat.getText().toString().trim().equals("")) {
				isValidPass = false;
			}
		}
		return isValidPass;
	}

	/**
	 * Changes the password in two requests through the shared hash field: the first sends email
	 * and current password and, on HTTP 201, receives a hash; it then starts a second run that
	 * sends the hash and the new password, whose HTTP 200 completes the change and clears the
	 * hash.
	 */
	public class UserUpdateTask extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		private int RESPONSE_OK = 200;
		private int RESPONSE_OK_HASH = 201;
		private int RESPONSE_ERROR = 500;
		private int RESPONSE_MISSING_PARAMS = 400;
		private int RESPONSE_USER_EXIST = 401;
		/**
		 * Same value as RESPONSE_USER_EXIST, so an HTTP 401 is treated as missing update data.
		 */
		private int RESPONSE_MISSING_PARAMS_UPDATE = 401;
		private int opcionDevuelta = 0;
		ProgressDialog progress;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is created only when the fragment is attached and the caller
			// requested it; onPostExecute dismisses it if it exists.
			if (isAdded()) {
				if (showProgressDialog) {
					progress = new ProgressDialog(getActivity());
					progress.setTitle(getActivity().getResources().getString(R.string.procesando));
					progress.setMessage(getActivity().getResources().getString(R.string.enviando_));
					progress.show();
				}
			}

		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			HttpResponse response;
			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<>(2);

				// The hash state decides which credential pair is sent: email and current password
				// for the first step, hash and new password for the second.
				if (hash.equals("")) {
					nameValuePairs.add(new BasicNameValuePair("email",
							mTextEmail.getText().toString()));
					nameValuePairs.add(new BasicNameValuePair("password",
							mPasswordView.getText().toString().trim()));
				} else {
					nameValuePairs.add(new BasicNameValuePair("hash", hash));
					nameValuePairs.add(new BasicNameValuePair("newpassword",
							mPasswordNew.getText().toString().trim()));
				}

				nameValuePairs
						.add(new BasicNameValuePair("idAdvertiser",
								String.valueOf(Util.getCfg(
										getActivity()).idAdvertiser)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));
				// The body is read before the status is checked, so a 201 reply's text is
				// available to become the hash.
				response = httpclient.execute(httppost);

				result = EntityUtils.toString(response.getEntity());

				StatusLine statusLine = response.getStatusLine();
				// Statuses are tested in this order: 200 gives 1, 201 gives 2, 401 gives 3, and
				// anything else, including 500 and 400, gives 4; I/O and protocol errors also give
				// 4.
				if (statusLine.getStatusCode() == RESPONSE_OK) {
					opcionDevuelta = 1;
				} else if (statusLine.getStatusCode() == RESPONSE_OK_HASH) {
					opcionDevuelta = 2;
				} else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS_UPDATE) {
					opcionDevuelta = 3;
				} else {
					opcionDevuelta = 4;
				}

			} catch (ClientProtocolException e) {
				opcionDevuelta = 4;
			} catch (IOException e) {
				opcionDevuelta = 4;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Dismissed before the result is handled so the second step's new dialog does not
			// stack on top of this one.
			if (progress != null && isAdded())
				progress.dismiss();

			if (result != null) {

				switch (opcionDevuelta) {

					case 1:

						// Stores the new password so the next automatic login in onActivityCreated
						// uses it.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("password", mPasswordNew.getText()
								.toString().trim());
						SharedPreferencesCompat.apply(editor);

						// All three inputs are cleared so a repeated tap cannot resend the same
						// change.
						mPasswordView.setText("");
						mPasswordNew.setText("");
						mPasswordRepeat.setText("");
						mPasswordView.requestFocus();
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						Toast.makeText(
								getActivity(),
								getActivity().getResources().getString(
										R.string.update_ok),
								Toast.LENGTH_SHORT).show();
						// Resetting the hash makes the next password change start again from the
						// email-and-password step.
						hash = "";

						break;
					case 2:
						if (isAdded()) {
							// No tenía hash.
							hash = result.replace("\"", "").trim();
							// Starts the second step with a fresh task because an AsyncTask
							// instance can run only once; any exception from starting it is
							// ignored.
							try {
								UserUpdateTask updateUser = new UserUpdateTask();
								updateUser.setShowProgressDialog(true);
								updateUser
										.execute("https://www.shopbackend.example/login/editUser");
							} catch (Exception e) {

							}
						}
						break;

					case 3:

						if (isAdded()) {
							Toast.makeText(
									getActivity(),
									"Faltan datos necesarios para poder actualizar",
									Toast.LENGTH_SHORT).show();
						}
						break;

					case 4:
						if (isAdded()) {
							Toast.makeText(getActivity(), R.string.error_interno,
									Toast.LENGTH_SHORT).show();
						}

						break;
				}

			}

		}

	}

	/**
	 * Asks the server to delete the device user identified by the stored udid and, on success,
	 * wipes the stored login data and sends the activity back to its main fragment.
	 */
	public class SendOptOut extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		int opciondeVuelta = 0;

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
			httppost.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String result = "";
			try {

				List<NameValuePair> nameValuePairs = new ArrayList<>(2);
				// The id comes from the stored udid, which case 1 of onPostExecute later clears.
				nameValuePairs.add(new BasicNameValuePair("id", preferences.getString("udid", "")));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();

				// 200 gives 1, 400 or 503 gives 2 so the server's message is shown, and every
				// other status or an I/O error gives 3.
				if (statusLine.getStatusCode() == 200) {
					opciondeVuelta = 1;
				} else if (statusLine.getStatusCode() == 400 || statusLine.getStatusCode() == 503 ) {
					opciondeVuelta = 2;
				} else {
					opciondeVuelta = 3;
				}

			} catch (ClientProtocolException e) {
				opciondeVuelta = 3;
			} catch (IOException e) {
				opciondeVuelta = 3;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {

				switch (opciondeVuelta) {

					case 1:
						if (isAdded()) {

							Toast.makeText(
									getActivity(),
									getActivity().getResources().getString(
											R.string.gracias_optout),
									Toast.LENGTH_SHORT).show();

							// Borramos todas las preferencias del usuario.
							SharedPreferences.Editor editor = preferences
									.edit();
							// Every login-related key, including the API key and the Facebook
							// flag, is reset so checkLogin sees a signed-out user.
							editor.putBoolean("is_user_logged", false);
							editor.putBoolean("is_user_registered", false);
							editor.putString("password", "");
							editor.putString("X-API-KEY", "");
							editor.putString("id_device", "");
							editor.putString("usuarioRegistro", "");
							editor.putString("apellidoRegistro", "");
							editor.putString("emailRegistro", "");
							editor.putString("xid", "");
							editor.putString("idRegistro", "");
							editor.putString("udid", "");
							editor.putBoolean("user_logged_fb", false);
							SharedPreferencesCompat.apply(editor);

							((MainActivityTablet) getActivity()).checkLogin();
							((MainActivityTablet) getActivity()).setAndGoToMainFragment();
						}

						break;
					case 2:
						if (isAdded()) {


							String error = Html.fromHtml(result.replace("\"", "").trim()).toString();
						    error= Html.fromHtml(error).toString();
							error = StringEscapeUtils.unescapeJava(error);

							Toast.makeText(getActivity(), error,Toast.LENGTH_SHORT).show();
						}

						break;
					case 3:
						if (isAdded()) {
							Toast.makeText(getActivity(), R.string.error_interno,
									Toast.LENGTH_SHORT).show();
						}
						break;
				}

			}

		}

	}

	/**
	 * Shows a confirmation dialog; only the accept button starts SendOptOut, and only when a
	 * network is available, while cancel just closes the dialog.
	 */
	public void darDeBaja() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Colocamos el titulo.

		builder.setTitle(R.string.menu_unregister);

		// Colocamos el mensaje.

		builder.setMessage(R.string.menu_unregister_message);

		// Boton positivo.

		builder.setPositiveButton(R.string.accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// The dialog is cancelled before the check, so the toast or the request
						// runs with the dialog already gone.
						if (Utils.networkAvailable(getActivity())) {

							try {
								SendOptOut darBajaUsuario = new SendOptOut();
								darBajaUsuario.setShowProgressDialog(true);
								// Any exception raised while starting the task is caught and
								// ignored, so the user sees no feedback in that case.
								darBajaUsuario
										.execute("https://www.shopbackend.example/api/users/deleteUser");
							} catch (Exception e) {

							}

						} else {
							// Without a connection no request is made; the user only sees this
							// toast and stays signed in.
							Toast.makeText(getActivity(),
									R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
						}
					}
				});

		// Boton negativo.

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Creamos el dialog y lo mostramos.

		AlertDialog alert = builder.create();
		alert.show();

	}

}
