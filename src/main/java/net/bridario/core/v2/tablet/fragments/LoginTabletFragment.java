/*
 * Runs the tablet login screen and its background HTTP calls. On creation it fetches a shop-level
 * API key with GetSimpleApiKey and stores it as the "X-API-KEY" preference. The login button
 * checks the two fields and starts UserLoginTask, which posts the credentials with that key as a
 * header. On success UserLoginTask stores the profile in shared preferences and chains GetApiKey,
 * which stores the per-user key and device id, then hands control back to MainActivityTablet. The
 * tasks share x_api_key, the entered credentials, the outcome code opcionDevuelta and one
 * ProgressDialog reference.
 */
package net.bridario.core.v2.tablet.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.ForgetDialog;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that onClick below can dispatch on the clicked view by comparing
 * references against the stored widget fields.
 */
public class LoginTabletFragment extends Fragment implements View.OnClickListener{
    private Context mContext=getActivity();
    static final int REGISTER_OK=2;
    /**
     * UserLoginTask compares the login response status against these three codes: 200 success, 400
     * missing parameters, 401 rejected credentials.
     */
    private int RESPONSE_OK=200;
    private int RESPONSE_ERROR=401;
    private int RESPONSE_MISSING_PARAMS=400;
    private int RESPONSE_OK_PUUBLIX=201;
    /**
     * Login endpoint used by both branches of onClick; UserLoginTask receives it as uri[0].
     */
    private String url="https://www.shopbackend.example/login/logindevice/format/json";
    /**
     * Written by UserLoginTask.doInBackground and read by its onPostExecute: 1 for status 200, 2
     * for 400, 3 for 401, 4 for any other status, 5 for no network or an I/O failure.
     * ForgetPassword declares its own field with the same name, so its result never touches this
     * one.
     */
    private int opcionDevuelta=0;
    /**
     * allOk is reset to true on every login click and cleared by each empty field;
     * isUserRegistered mirrors the "is_user_registered" preference at view creation.
     */
    private boolean allOk = true,isUserRegistered;
    /**
     * Copied from the text fields only when both are non-empty, and then read on background
     * threads by UserLoginTask and GetApiKey.
     */
    private String nombreUsuario,password;
    /**
     * Default shared preferences, assigned in onCreateView before setupWidgets runs because
     * setupWidgets reads the cached API key from it.
     */
    private SharedPreferences preferences;
    private EditText mNombreUsuarioView,mPassWordView;
    /**
     * Value of the "id" preference ("" if absent), sent as the idAdvertiser form field by
     * ForgetPassword, GetApiKey and UserLoginTask.
     */
    private String advertiser;
    /**
     * Both default to "" and are replaced by the "Vengo" and "Vengo2" fragment arguments when a
     * bundle is present.
     */
    private String vengo_de="";
    private String vengo_de2="";
    private RelativeLayout mHeadBar;
    private RelativeLayout layoutBar;
    private Button btnLogin,btnCancel;
    private ImageView barBackIcon;
    private ImageView imageView;
    private TextView mTitleTextView;
    private TextView mTitleView;

    private TextView txtLoginIcon;//icono
    private ViewGroup mLayoutRootNode;//background
    private DrawerArrowDrawable drawerArrowDrawable;
    private TextView textOlvidada;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = inflater.inflate(R.layout.login_tablet_fragment, container ,false);
        // Must run before setupWidgets, which reads "X-API-KEY" from these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        setupWidgets(v);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        isUserRegistered = preferences.getBoolean("is_user_registered",false);
        // getArguments() returns null when the fragment was created without a bundle; the
        // resulting exception is swallowed, so both fields keep their "" defaults.
        try { vengo_de=getArguments().getString("Vengo");
            vengo_de2=getArguments().getString("Vengo2");}catch (Exception ex){}
        advertiser=preferences.getString("id", "");

        // With no network no key is requested, and x_api_key keeps the value setupWidgets loaded
        // from preferences.
        if (Utils.networkAvailable(getActivity())) {
            try {
                GetSimpleApiKey getKey = new GetSimpleApiKey();
                getKey.setShowProgressDialog(true);
                getKey.execute("https://www.shopbackend.example/api/login/getapikey");
            } catch (Exception e) {
            }
        }
        return v;
    }
    /**
     * Colours the header and login button from Util.getCfg, binds the views and listeners, loads
     * the cached API key and then sets up the header icon.
     */
    private void setupWidgets(View v){

        mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));


        // The login button's normal state uses the main colour and its pressed state the hover
        // colour, both stroked with the foreground colour.
        GradientDrawable defaultDrawableStates = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX,Util.getCfg(getActivity()).foregroundHEX);
        GradientDrawable pressedDrawableStates = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX,Util.getCfg(getActivity()).foregroundHEX);

        GradientDrawable defaultDrawableStatesC = Util.createRoundedStrokeGradientDrawable(getActivity(), "#DEDEDE","#808080",1.f,2.f);
        GradientDrawable pressedDrawableStatesC = Util.createRoundedStrokeGradientDrawable(getActivity(), "#DEDEDE","#808080",1.f,2.f);

        StateListDrawable mStateListDrawableC = Util.createM4ButtonStateListDrawable(defaultDrawableStatesC, pressedDrawableStatesC);
        StateListDrawable mStateListDrawable = Util.createM4ButtonStateListDrawable(defaultDrawableStates, pressedDrawableStates);

        mNombreUsuarioView = (EditText) v.findViewById(R.id.editTextNombreUsuario);
        mPassWordView = (EditText) v.findViewById(R.id.editTextPassword);
        btnLogin = (Button) v.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        btnLogin.setBackgroundDrawable(mStateListDrawable);
        btnLogin.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));

        textOlvidada=(TextView)v.findViewById(R.id.textOlvidada);
        textOlvidada.setOnClickListener(forgetWs);
        mLayoutRootNode = (ViewGroup)v.findViewById(R.id.home_rootNode);

        txtLoginIcon=(TextView)v.findViewById(R.id.txtInicioSesionIcon);
        txtLoginIcon.setTypeface(Util.getCategoriasFont(getActivity()));
        txtLoginIcon.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
        // Seeds the key that UserLoginTask sends as a header, so a login can use a key stored in
        // an earlier session even before GetSimpleApiKey finishes; it is "" if none was ever
        // stored.
        x_api_key=preferences.getString("X-API-KEY","");

        imageView     = (ImageView)v.findViewById(R.id.drawer_indicator);

        mTitleTextView     = (TextView)v.findViewById(R.id.titleScreen);
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
        mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));

        // Only portrait sets the title text here; in landscape the title keeps whatever the layout
        // defines.
        if (UtilTablet.getOrientacionPantalla(getActivity())==Configuration.ORIENTATION_PORTRAIT){
            mTitleTextView.setText(getActivity().getString(R.string.REGISTER_LOGIN_NORMAL));
        }

        // setHeadBar needs the host activity, so it runs only while the fragment is attached.
        if (isAdded())setHeadBar();
    }

    /**
     * In portrait, puts an animated drawer-arrow on the header icon and lets it open and close the
     * activity's drawer; in landscape it hides the icon.
     */
    private void setHeadBar(){

        if (isAdded()) {
            if ((MainActivityTablet) getActivity()!=null) {
                if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
                    drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
                    drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
                    imageView.setImageDrawable(drawerArrowDrawable);

                    try {
                        ((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                            private float offset;
                            private boolean flipped;

                            @Override
                            public void onDrawerSlide(View drawerView, float slideOffset) {
                                // slideOffset runs from 0 with the drawer closed to 1 with it
                                // fully open.
                                offset = slideOffset;

                                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                                if (slideOffset >= .995) {
                                    flipped = true;
                                    drawerArrowDrawable.setFlip(flipped);
                                } else if (slideOffset <= .005) {
                                    flipped = false;
                                    drawerArrowDrawable.setFlip(flipped);
                                }

                                // The offset sets how far the icon has morphed, e.g. 0.5 with the
                                // drawer half open; the flip flag set above changes only near the
                                // ends (>= 0.995 or <= 0.005).
                                drawerArrowDrawable.setParameter(offset);
                            }
                        });

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Toggles the start-side drawer: a tap closes it if any part is
                                // visible, and opens it otherwise.
                                if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START | Gravity.LEFT)) {
                                    ((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START | Gravity.LEFT);
                                } else {
                                    ((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START | Gravity.LEFT);
                                }
                            }
                        });
                    }catch (NullPointerException ex1){}
                }else
                    imageView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Opens ForgetDialog for the "forgotten password" link and, when the dialog accepts an email,
     * starts a ForgetPassword request for it.
     */
    View.OnClickListener forgetWs = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ForgetDialog.OnEmailAcceptedListener eal = new ForgetDialog.OnEmailAcceptedListener() {
                @Override
                public void onEmailAccepted(Boolean emailOlvidado,String email) {
                    // The request is started only when the dialog reports true and a network is
                    // available; otherwise nothing is sent and no message is shown.
                    if(emailOlvidado){
                        if(Utils.networkAvailable(getActivity())){
                            try{
                                ForgetPassword rememberPassword = new ForgetPassword();
                                rememberPassword.setShowProgressDialog(true);
                                rememberPassword.setEmail(email);
                                rememberPassword.execute("https://www.shopbackend.example/login/changepassword");
                            }catch (Exception e){}
                        }


                    }
                }
            };

            final Dialog mDialog=ForgetDialog.createDialog((MainActivityTablet)getActivity(), eal);
            // Replaces the dialog window's default background with a transparent one.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.show();
        }
    };
    /**
     * Only the login button starts network work; the other two branches compare against fields
     * that this code never assigns.
     */
    public void onClick(View view) {
        if (view == btnLogin) {
            allOk = true;
            // Each empty field gets a red hint, and the hint colour is not reset on a later click.
            if (TextUtils.isEmpty(mNombreUsuarioView.getText().toString())) {
                mNombreUsuarioView.setHintTextColor(getResources().getColor(R.color.redHint));
                allOk = false;
            }
            if (TextUtils.isEmpty(mPassWordView.getText().toString())) {
                mPassWordView.setHintTextColor(getResources().getColor(R.color.redHint));
                allOk = false;
            }

            if (allOk) {
                nombreUsuario = mNombreUsuarioView.getText().toString();
                password = mPassWordView.getText().toString();
                // When the "xtify" preference is non-empty, login also requires a non-empty stored
                // "xid"; when "xtify" is empty or absent, login proceeds without that check.
                if (!preferences.getString("xtify", "").equals("")) {
                    if (!preferences.getString("xid", "").equals("") && preferences.getString("xid", "") != null) {
                        UserLoginTask userLoginTask = new UserLoginTask();
                        userLoginTask.setShowProgressDialog(true);
                        userLoginTask.execute(url);
                    } else {
                        Toast.makeText(getActivity(), R.string.error_no_xid, Toast.LENGTH_LONG).show();
                    }
                } else {
                    UserLoginTask userLoginTask = new UserLoginTask();
                    userLoginTask.setShowProgressDialog(true);
                    userLoginTask.execute(url);
                }
            } else {
                // Shown when either field was empty; no request is sent.
                Toast.makeText(getActivity(), "Rellene todos los parámetros", Toast.LENGTH_SHORT).show();
            }
        }
        else if(view==barBackIcon){
            closeActivityWithoutLogin();
        }
        else if(view==btnCancel){
            closeActivityWithoutLogin();
        }
    }

    /**
     * Reached only from GetApiKey's success branch; it casts the host to MainActivityTablet,
     * switches to the main fragment, then calls checkLogin.
     */
    private void closeActivityWithLogin(){
        ((MainActivityTablet)getActivity()).setAndGoToMainFragment();
        ((MainActivityTablet)getActivity()).checkLogin();
    }

    private void closeActivityWithoutLogin() {


    }

    /**
     * Shared by every task that shows a dialog: each new dialog overwrites the reference, so every
     * onPostExecute dismisses whichever dialog was created last.
     */
    ProgressDialog progress;

    /**
     * Posts the email and idAdvertiser to the change-password endpoint and shows a success or
     * error toast depending on the response status.
     */
    public class ForgetPassword extends  AsyncTask<String, String, String> {

        String email;

        private boolean showProgressDialog = false;
        /**
         * Shadows the fragment's field of the same name, so a reset request cannot change the
         * login outcome code.
         */
        int opcionDevuelta=0;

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
            if (showProgressDialog) {
                progress = new ProgressDialog(getActivity());
                progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
                progress.setTitle(getActivity().getResources().getString(R.string.retrieving));
                progress.setMessage(getActivity().getResources().getString(R.string.procesando));
                progress.show();
            }
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            String result="";
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser",advertiser));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));



                HttpResponse response = httpclient.execute(httppost);

                result=EntityUtils.toString(response.getEntity());

                    StatusLine statusLine = response.getStatusLine();
                    // Both 200 and 201 count as success (1); any other status and any protocol or
                    // I/O exception give 2.
                    if(statusLine.getStatusCode() == HttpStatus.SC_OK || statusLine.getStatusCode()== HttpStatus.SC_CREATED){
                        opcionDevuelta=1;
                    } else{
                        opcionDevuelta=2;
                    }


            } catch (ClientProtocolException e) {
                opcionDevuelta=2;
            } catch (IOException e) {
                opcionDevuelta=2;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            // On an exception the result stays "", which is non-null, so onPostExecute still shows
            // the error toast chosen by opcionDevuelta.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses only while the fragment is attached; the toast below still runs either
            // way.
            if (progress != null && isAdded()) {
                progress.dismiss();
            }
            if (result != null) {

                switch (opcionDevuelta){

                    case 1:     Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.success_retrieving), Toast.LENGTH_LONG).show();
                        break;
                    case 2: Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_retrieving), Toast.LENGTH_LONG).show();
                        break;
                }


            }


        }
    }
    /**
     * x_api_key is sent as the X-API-KEY header by UserLoginTask and overwritten by both key
     * tasks; idUserDevice is set only by GetApiKey.
     */
    private String x_api_key,idUserDevice;
    /**
     * Posts the logged-in credentials to the key endpoint after UserLoginTask succeeds. On status
     * 200 it stores the user key and device id, marks the user as registered, greets the user by
     * name and leaves the screen.
     */
    public class GetApiKey extends  AsyncTask<String, String, String> {

        String nombre;

        private boolean showProgressDialog = false;
        /**
         * Stays 0 when an exception is thrown, and onPostExecute has no case for 0, so a failed
         * request shows nothing.
         */
        int opcionDEVuelta=0;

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
        protected String doInBackground(String... uri2) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri2[0]);
            String result="";
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", nombreUsuario));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser",advertiser));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));



                HttpResponse response = httpclient.execute(httppost);

                result=EntityUtils.toString(response.getEntity());


                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    opcionDEVuelta=1;

                } else{
                    opcionDEVuelta=2;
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

                switch (opcionDEVuelta){

                    // If parsing fails or "key" is missing, the JSONException is swallowed and the
                    // code below still stores whatever x_api_key already held, marks the user
                    // registered and closes the screen.
                    case 1:     try {
                        JSONObject jObject = new JSONObject(result);
                        x_api_key= jObject.getString("key");
                        idUserDevice= jObject.getString("idUserDevice");

                    } catch (JSONException e) {}
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("X-API-KEY", x_api_key);
                        editor.putString("id_device", idUserDevice);
                        editor.putBoolean("is_user_registered", true);
                        SharedPreferencesCompat.apply(editor);

                        // getNombre() is the profile name that UserLoginTask passes in before
                        // execute.
                        Toast.makeText(getActivity(), "Bienvenido "+getNombre(), Toast.LENGTH_SHORT).show();

                        closeActivityWithLogin();
                        break;
                    case 2: Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_getting_api_key), Toast.LENGTH_SHORT).show();
                        break;
                }


            }


        }
    }
    /**
     * Requests a key for the shop's configured email when the view is created and, on status 200,
     * stores it under "X-API-KEY"; every other outcome is silent.
     */
    public class GetSimpleApiKey extends  AsyncTask<String, String, String> {

        private boolean showProgressDialog = false;
        int opcionDEVuelta=0;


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
        protected String doInBackground(String... uri2) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri2[0]);
            String result="";
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The only form field is the email from the shop configuration; no user
                // credentials are sent.
                nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(Util.getCfg(getActivity()).email)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));



                HttpResponse response = httpclient.execute(httppost);

                result=EntityUtils.toString(response.getEntity());


                StatusLine statusLine = response.getStatusLine();
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    opcionDEVuelta=1;

                } else{
                    opcionDEVuelta=2;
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
            // Runs on the UI thread, so the preference write below happens after doInBackground
            // has finished.
            if (result != null) {

                switch (opcionDEVuelta){

                    case 1:     try {
                        JSONObject jObject = new JSONObject(result);
                        x_api_key= jObject.getString("key");

                    } catch (JSONException e) {}
                        SharedPreferences.Editor editor=preferences.edit();
                        editor.putString("X-API-KEY", x_api_key);
                        SharedPreferencesCompat.apply(editor);
                        break;
                    // Non-200 statuses leave x_api_key and the preference unchanged.
                    case 2:
                        break;
                }


            }


        }
    }

    /**
     * Checks the entered credentials against the login endpoint. It maps the status to
     * opcionDevuelta, then either stores the profile and chains GetApiKey, or clears stored
     * credentials and shows the server's message.
     */
    private class UserLoginTask extends AsyncTask<String, String, String> {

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
            // The header takes x_api_key as it is when the task runs, so a GetSimpleApiKey that
            // has not finished yet leaves the cached or empty value.
            httppost.addHeader("X-API-KEY", x_api_key);
            String result="";
            try {
                // The network is checked again on the worker thread; when offline no request is
                // made, and code 5 with the fixed message goes to the default branch's toast.
                if (!Utils.networkAvailable(getActivity())) {
                    opcionDevuelta = 5;
                    result="No dispone de conexión a internet";
                }else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", nombreUsuario));
                nameValuePairs.add(new BasicNameValuePair("password", password));

                nameValuePairs.add(new BasicNameValuePair("idAdvertiser",advertiser));
                // Along with the credentials, the device's push XID, the stored
                // "pref_registration_arn" ("" if absent) and a fixed platform name are sent.
                nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(getActivity())));
                nameValuePairs.add(new BasicNameValuePair("arn", preferences.getString("pref_registration_arn","")));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));


                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));



                    HttpResponse response = httpclient.execute(httppost);

                    result = EntityUtils.toString(response.getEntity());


                    StatusLine statusLine = response.getStatusLine();
                    // Example: a 401 response sets 3, which has no case of its own in
                    // onPostExecute and falls to the default branch.
                    if (statusLine.getStatusCode() == RESPONSE_OK) {
                        opcionDevuelta = 1;

                    } else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
                        opcionDevuelta = 2;
                    } else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
                        opcionDevuelta = 3;
                    } else {
                        opcionDevuelta = 4;
                    }
                }


            } catch (ClientProtocolException e) {
                opcionDevuelta = 5;
                result="No dispone de conexión a internet";
            } catch (IOException e) {
                opcionDevuelta = 5;
                result="No dispone de conexión a internet";
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Used only by the failure branches; the success branch makes its own editor.
            final SharedPreferences.Editor editor =preferences.edit();
            if (progress != null && isAdded()) {
                progress.dismiss();
            }
            if (result != null) {

                switch (opcionDevuelta){

                    case 1:
                        // Every getString below throws if its key is missing; the broad catch then
                        // skips storing the profile and chaining GetApiKey, so that login ends
                        // with no message.
                        try {
                            JSONObject jObject = new JSONObject(result );

                            String name = jObject.getString("name");
                            String surname = jObject.getString("surname");
                            String email = jObject.getString("email");
                            String phonenumber = jObject.getString("phone_number");
                            String cp= jObject.getString("cp");
                            String locality= jObject.getString("locality");
                            String idAdvertiser= jObject.getString("idAdvertiser");
                            String address= jObject.getString("address");
                            String city= jObject.getString("city");
                            String country= jObject.getString("country");
                            String dni= jObject.getString("dni");

                            // Stores the email, password, name, surname and advertiser id, and
                            // marks the user as logged in, not through Facebook.
                            SharedPreferences.Editor editor1=preferences.edit();

                            editor1.putString("emailRegistro",email);
                            editor1.putString("password", password);
                            editor1.putString("usuarioRegistro", name);
                            editor1.putString("apellidoRegistro",surname);
                            editor1.putString("idRegistro",idAdvertiser);
                            editor1.putBoolean("is_user_logged",true);
                            editor1.putBoolean("user_logged_fb",false);
                            SharedPreferencesCompat.apply(editor1);
                            String xidKey=XtifySDK.getXidKey(getActivity());
                            /////////////////////ID PHONE///////////
                            String idPhoneDevice= "35" +
                                    Build.BOARD.length()%10 +
                                    Build.BRAND.length()%10 +
                                    Build.CPU_ABI.length()%10 +
                                    Build.DEVICE.length()%10 +
                                    Build.DISPLAY.length()%10 +
                                    Build.HOST.length()%10 +
                                    Build.ID.length()%10 +
                                    Build.MANUFACTURER.length()%10 +
                                    Build.MODEL.length()%10 +
                                    Build.PRODUCT.length()%10 +
                                    Build.TAGS.length()%10 +
                                    Build.TYPE.length()%10 +
                                    Build.USER.length()%10 ;
                            // putString returns the same editor, so this applies the udid in a
                            // second write after the profile apply above.
                            SharedPreferencesCompat.apply(editor1.putString("udid", idPhoneDevice));
                            /////////////////APIKEY///////////////////
                            GetApiKey getKey=new GetApiKey();
                            getKey.setNombre(name);
                            getKey.setShowProgressDialog(true);
                            getKey.execute("https://www.shopbackend.example/api/login/getapikey");
                        } catch (Exception e) {}



                        break;

                    case 4:
                        // Status codes other than 200, 400 and 401 clear the stored email and
                        // password and reset the logged-in flag.
                        editor.putString("emailRegistro","");
                        editor.putString("password","");
                        editor.putBoolean("is_user_logged",false);
                        SharedPreferencesCompat.apply(editor);
                        // The body is shown after stripping double quotes, trimming and undoing
                        // Java escapes; e.g. the body "Bad request" with its quotes shows as Bad
                        // request.
                        Toast.makeText(getActivity(), StringEscapeUtils.unescapeJava(result.replace("\"","").trim()), Toast.LENGTH_SHORT).show();

                        break;
                    // Codes 2, 3 and 5 clear the stored credentials just like case 4.
                    default:
                        editor.putString("emailRegistro","");
                        editor.putString("password","");
                        editor.putBoolean("is_user_logged",false);
                        SharedPreferencesCompat.apply(editor);
                        // Decodes HTML entities twice and then Java escapes, so a doubly escaped
                        // "&amp;amp;" becomes "&amp;" and then "&". The fixed no-connection text
                        // for code 5 passes through unchanged.
                        Toast.makeText(getActivity(), StringEscapeUtils.unescapeJava(Html.fromHtml(Html.fromHtml(result.replace("\"","").trim()).toString()).toString()),Toast.LENGTH_SHORT).show();

                        break;



                }


            }

        }


    }
}
