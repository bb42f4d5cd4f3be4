/*
 * Runs the tablet screen where a user registers or logs in, with the app's own forms or with a
 * Facebook account, and then returns to the main tablet activity. On creation it fetches an API
 * key in the background and stores it in the default shared preferences, where later login
 * requests read it. The Facebook buttons open a new read session asking for email. Its result
 * comes back through onActivityResult, which fetches the profile and then starts UserLoginTask
 * (which chains into GetApiKey), UserRegisterFidelizacionTask, or the full registration form. All
 * tasks write into the activity's fields and preferences, leaving registration and login state for
 * the rest of the app.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bridario.core.v1.commons.ui.RegisterSinglePush;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.ui.LoginActivity;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.core.v2.util.FontUtils;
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
 * Serves as the click listener for all five buttons; onClick tells them apart by comparing the
 * clicked view against the fields that setupWidgets assigns.
 */
public class PreRegisterActivityTablet extends Activity implements android.view.View.OnClickListener {

    static final int REGISTER_OK = 2;
    private Button btnRegisterNormal;
    private Button btnRegisterFacebook;
    private Button btnLoginNormal;
    private Button btnLoginFacebook;
    private Button btnCancel;
    private TextView textInfo;
    private TextView textApp;
    private RelativeLayout layHeader;
    /**
     * Default shared preferences, opened in onCreate before setupWidgets runs. Every task writes
     * its results here under string keys such as X-API-KEY, id_device and is_user_logged.
     */
    private SharedPreferences preferences;
    /**
     * Created only in UserRegisterFidelizacionTask.onPreExecute when that task's flag is set, and
     * dismissed in the same task's onPostExecute.
     */
    ProgressDialog progress;
    /**
     * Read from the "id" preference in onCreate, or empty if absent. Every request body sends it
     * as idAdvertiser, and successful registration stores it as idRegistro.
     */
    private String advertiser;
    /**
     * HTTP status codes compared by the login-side tasks. UserLoginTask maps 200, 400 and 401 to
     * distinct outcomes. GetSimpleApiKey and GetApiKey only check for 200.
     */
    private int RESPONSE_OK = 200;
    private int RESPONSE_ERROR = 401;
    private int RESPONSE_MISSING_PARAMS = 400;
    /**
     * Status codes compared by UserRegisterFidelizacionTask. 200, 400, 401 and 500 each map to
     * their own outcome number.
     */
    private int RESPONSE_REG_OK = 200;
    private int RESPONSE_OK_PUUBLIX = 201;
    private int RESPONSE_REG_ERROR = 500;
    private int RESPONSE_REG_MISSING_PARAMS = 400;
    private int RESPONSE_USER_EXIST = 401;
    /**
     * Starts as the stored X-API-KEY preference and is overwritten when GetSimpleApiKey or
     * GetApiKey succeeds. UserLoginTask reads it when it builds its request header.
     */
    private String x_api_key;
    /**
     * Set from the server response, by registration in UserRegisterFidelizacionTask and by login
     * in GetApiKey, and then stored as id_device.
     */
    private String idUserDevice;
    /**
     * These four fields keep the registration values across the SharedDialog round trip, so
     * onActivityResult request code 1 can still save them after the registration task has
     * finished.
     */
    private String nombreConst;
    private String apellidosConst;
    private String emailConst;
    private String passwordConst;
    private Context mContext = this;
    /**
     * Login endpoint that UserLoginTask receives when the Facebook login path starts it.
     */
    private String url = "https://api.example/login/logindevice/format/json";
    /**
     * Set by the Facebook login button and reset inside the profile callback. When true, the
     * fetched profile is used to log in; when false, to register.
     */
    private boolean isLogginFacebook = false;
    /**
     * Assigned in setupWidgets and read by the font switch at the end of onCreate, so setupWidgets
     * has to run first.
     */
    private ViewGroup mLayoutRootNode;
    /**
     * Value of the "Vengo" extra, empty when missing. When it equals "Tienda", closing this screen
     * only finishes it instead of relaunching the main activity.
     */
    private String vengo_de = "";
    /**
     * Receives the lifecycle calls and activity results from this activity so the Facebook SDK can
     * track its session.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Last profile returned by the /me request; its email, id, names and gender feed the login or
     * registration that follows.
     */
    GraphUser userFacebookRegister;

    /**
     * Given to UiLifecycleHelper in onCreate so session changes reach onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onResume() {
        // When an active session is already opened or closed, its current state is replayed into
        // onSessionStateChange before the helper resumes.
        super.onResume();
        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
        } else if (state.isClosed()) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Preferences must exist before setupWidgets reads the stored key.
        // setupWidgets must set mLayoutRootNode before the font switch. uiHelper must exist before
        // onResume uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_register_tablet);

        // setStatusBarColor and the system bar flag exist only from API level 21, so older devices
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            // Darkens the configured main color by scaling its brightness to 80 percent. A
            // brightness of 1.0 becomes 0.8, and 0.5 becomes 0.4; hue and saturation stay the
            // same.
            hsv[2] *= 0.8f; // value component
            color = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(color);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        setupWidgets();

        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        // getExtras returns null when the activity starts without extras. The exception from
        // calling getString on null is caught, which leaves vengo_de empty.
        try {
            Bundle extras = getIntent().getExtras();
            vengo_de = extras.getString("Vengo");
        } catch (Exception e) {
        }

        // An empty advertiser id is still sent in every request body; nothing here checks it.
        advertiser = preferences.getString("id", "");
        // The key request is only made with a network connection. Its result arrives later in
        // GetSimpleApiKey.onPostExecute, after setupWidgets has already loaded the stored key.
        if (Utils.networkAvailable(getApplicationContext())) {
            try {
                GetSimpleApiKey getKey = new GetSimpleApiKey();
                getKey.setShowProgressDialog(true);
                getKey.execute("https://api.example/api/login/getapikey");
            } catch (Exception e) {
            }
        }

        // Interface types 1, 2, 4, 7 and 9 apply the regular Roboto face to the whole layout tree,
        // type 3 applies the light face, and any other type keeps the layout's own fonts.
        switch (Util.getCfg(mContext).tipoInterfaz) {
            case 1:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 2:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 3:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
                break;
            case 4:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 7:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            case 9:
                FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a pressed/normal background pair for each button. The two register buttons and the
     * two login buttons use the configured main and hover colors or the facebook color resources,
     * and the cancel button is grey with dark text.
     */
    private void setupWidgets() {
        // Creating our custom gradients
        GradientDrawable normalStateButton1 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).mainColorHEX, 1, 2);
        GradientDrawable pressedStateButton1 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).hoverColorHEX, 1, 2);
        // Reads the facebook and facebook_pressed color resources as strings and passes them where
        // the other buttons pass the configured hex values.
        GradientDrawable normalStateButton2 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), mContext.getResources().getString(R.color.facebook), mContext.getResources().getString(R.color.facebook), 1, 2);
        GradientDrawable pressedStateButton2 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), mContext.getResources().getString(R.color.facebook_pressed), mContext.getResources().getString(R.color.facebook_pressed), 1, 2);

        GradientDrawable normalStateButton3 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).mainColorHEX, 1, 2);
        GradientDrawable pressedStateButton3 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).hoverColorHEX, 1, 2);
        GradientDrawable normalStateButton4 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), mContext.getResources().getString(R.color.facebook), mContext.getResources().getString(R.color.facebook), 1, 2);
        GradientDrawable pressedStateButton4 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), mContext.getResources().getString(R.color.facebook_pressed), mContext.getResources().getString(R.color.facebook_pressed), 1, 2);
        // Both cancel states use the same grey, so pressing cancel does not change its background
        // color.
        GradientDrawable normalStateCancelButton = Util.createRoundedStrokeGradientDrawable(mContext, "#DEDEDE", "#DEDEDE", 1, 2);
        GradientDrawable pressedStateCancelButton = Util.createRoundedStrokeGradientDrawable(mContext, "#DEDEDE", "#DEDEDE", 1, 2);

        StateListDrawable stateListDoneAvatarButton = Util.createM4ButtonStateListDrawable(normalStateCancelButton, pressedStateCancelButton);
        StateListDrawable stateListDoneButton1 = Util.createM4ButtonStateListDrawable(normalStateButton1, pressedStateButton1);
        StateListDrawable stateListDoneButton2 = Util.createM4ButtonStateListDrawable(normalStateButton2, pressedStateButton2);
        StateListDrawable stateListDoneButton3 = Util.createM4ButtonStateListDrawable(normalStateButton3, pressedStateButton3);
        StateListDrawable stateListDoneButton4 = Util.createM4ButtonStateListDrawable(normalStateButton4, pressedStateButton4);

        // setOnClickListener(this) on each button sends every tap to onClick, which checks the
        // view against these fields.
        btnRegisterNormal = (Button) findViewById(R.id.btnRegistroNormal);
        btnRegisterNormal.setOnClickListener(this);
        btnRegisterNormal.setBackgroundDrawable(stateListDoneButton1);
        btnRegisterNormal.setTextColor(Color.parseColor("#FFFFFF"));

        btnRegisterFacebook = (Button) findViewById(R.id.btnRegistroFacebook);
        btnRegisterFacebook.setOnClickListener(this);
        btnRegisterFacebook.setBackgroundDrawable(stateListDoneButton2);
        btnRegisterFacebook.setTextColor(Color.parseColor("#FFFFFF"));

        btnLoginNormal = (Button) findViewById(R.id.btnLoginNormal);
        btnLoginNormal.setOnClickListener(this);
        btnLoginNormal.setBackgroundDrawable(stateListDoneButton3);
        btnLoginNormal.setTextColor(Color.parseColor("#FFFFFF"));

        btnLoginFacebook = (Button) findViewById(R.id.btnLoginFacebook);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginFacebook.setBackgroundDrawable(stateListDoneButton4);
        btnLoginFacebook.setTextColor(Color.parseColor("#FFFFFF"));

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnCancel.setBackgroundDrawable(stateListDoneAvatarButton);
        btnCancel.setTextColor(Color.parseColor("#1A1A1A"));

        textInfo = (TextView) findViewById(R.id.textInfo);
        textApp = (TextView) findViewById(R.id.textNameApp);
        textApp.setText(Util.getCfg(mContext).title);
        // The root node is the target of the font switch in onCreate.
        mLayoutRootNode = (ViewGroup) findViewById(R.id.home_rootNode);
        layHeader = (RelativeLayout) findViewById(R.id.layHeader);
        layHeader.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
        // Empty until GetSimpleApiKey has stored a key at least once.
        x_api_key = preferences.getString("X-API-KEY", "");
    }


    @Override
    public void onClick(View view) {
        if (view == btnRegisterNormal) {
            // Plain registration opens RegisterSinglePush with the force_sync extra and leaves
            // this screen open underneath it.
            Intent resultIntent = new Intent(this, RegisterSinglePush.class);
            resultIntent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            startActivity(resultIntent);
        } else if (view == btnRegisterFacebook) {
            // Closes any open session and clears its token, then builds a new session, makes it
            // active and opens it for read with the email permission. The login result comes back
            // through onActivityResult under a request code other than 1, which leads to the
            // profile request.
            Session currentSession = Session.getActiveSession();
            if (currentSession.isOpened())
                currentSession.closeAndClearTokenInformation();
            Session session = new Session.Builder(getApplicationContext()).build();
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email"))
                    .setCallback(null));
        } else if (view == btnLoginNormal) {
            // Plain login opens LoginActivity without any extras.
            Intent resultIntent = new Intent(this, LoginActivity.class);
            startActivity(resultIntent);
        } else if (view == btnLoginFacebook) {
            // The flag sends the coming profile callback into the login path. user_logged_fb is
            // saved before the Facebook login has finished.
            isLogginFacebook = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("user_logged_fb", true);

            // Commit the edits!
            SharedPreferencesCompat.apply(editor);
            // Same session reset and open as the register button. Only the flag set above makes
            // the two paths differ.
            Session currentSession = Session.getActiveSession();
            if (currentSession.isOpened())
                currentSession.closeAndClearTokenInformation();
            Session session = new Session.Builder(getApplicationContext()).build();
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email"))
                    .setCallback(null));

        } else if (view == btnCancel) {
            // Cancel and the back key lead to the same exit path.
            closeActivityWithoutLogin();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivityWithoutLogin();
    }

    private void closeActivityWithoutLogin() {
        // Finishes first and then sets the exit animation. Unless the caller was "Tienda", it
        // starts MainActivityTablet in a new task with the old task cleared, so the main screen
        // becomes the only activity.
        Utils.vibrate(mContext);
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);

        if (!"Tienda".equals(vengo_de)) {
            Intent resultIntent = new Intent(this, MainActivityTablet.class);
            resultIntent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(resultIntent);
        }
    }

    private void closeActivityWithLogin() {
        // Same steps as closeActivityWithoutLogin; GetApiKey calls it after a successful login.
        Utils.vibrate(mContext);
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
        if (!"Tienda".equals(vengo_de)) {
            Intent resultIntent = new Intent(this, MainActivityTablet.class);
            resultIntent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(resultIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The helper gets the result before the switch, so the Facebook session processes its
        // login result before the profile request below uses that session.
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SharedDialog that the registration task starts. Every other code,
        // including the Facebook login result, triggers a /me profile request.
        switch (requestCode) {
            case 1:
                // Saves the registration kept in the *Const fields. Unlike the branch of the
                // registration task that does not show SharedDialog, this branch also sets
                // is_user_logged.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("password", passwordConst);  // password
                editor.putString("id_device", idUserDevice);  // id_device
                editor.putBoolean("is_user_registered", true);  // is_user_registered
                editor.putBoolean("is_user_logged", true);  // is_user_logged
                editor.putString("usuarioRegistro", nombreConst);  // usuarioRegistro
                editor.putString("apellidoRegistro", apellidosConst);  // apellidoRegistro
                editor.putString("emailRegistro", emailConst);  // emailRegistro
                // The XID and UDID are read again at save time rather than taken from the
                // registration request.
                editor.putString("xid", XtifySDK.getXidKey(mContext));  // xid
                editor.putString("idRegistro", advertiser);  // advertiser
                editor.putString("udid", Utils.getUDID(mContext));  // UDID
                // Commit the edits!
                SharedPreferencesCompat.apply(editor);
                alertarAlUsuario();
                break;
            default:
                Session currentSession = Session.getActiveSession();
                // The profile callback chooses between login and registration. A null user does
                // nothing, and any exception thrown while reading the profile shows the
                // error_interno toast.
                Request request = Request.newMeRequest(currentSession, new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response) {
                        try {
                            if (user != null) {
                                userFacebookRegister = user;
                                if (isLogginFacebook) {
                                    isLogginFacebook = false;
                                    // Only a profile whose "verified" property reads "true" goes
                                    // on to log in; otherwise the facebook_verified toast is
                                    // shown.
                                    if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
                                        UserLoginTask userLoginTask = new UserLoginTask();
                                        userLoginTask.setUser(userFacebookRegister.getProperty("email").toString());
                                        // The Facebook login sends the Facebook user id as the
                                        // password, matching the password that Facebook
                                        // registration sends.
                                        userLoginTask.setPassword(userFacebookRegister.getId());
                                        userLoginTask.execute(url);
                                    } else {
                                        Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    // Register
                                    if (checkStandardRegister()) {
                                        // When checkStandardRegister returns true, a verified
                                        // profile registers at once with its first name, last
                                        // name, email and user id.
                                        if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
                                            UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask();
                                            registerFidelizacion.setShowProgressDialog(true);
                                            registerFidelizacion.setNombre(userFacebookRegister.getFirstName());
                                            registerFidelizacion.setApellidos(userFacebookRegister.getLastName());
                                            registerFidelizacion.setEmail(userFacebookRegister.getProperty("email").toString());
                                            registerFidelizacion.setPassword(userFacebookRegister.getId());
                                            registerFidelizacion.execute("https://api.example/login/regdevice");
                                        } else {
                                            Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    } else {
                                        // When more fields are required, a verified profile opens
                                        // RegisterSinglePush prefilled with names, email, gender
                                        // and the Facebook id as password, with the Facebook extra
                                        // set to true.
                                        if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
                                            Intent resultIntent3 = new Intent(mContext, RegisterSinglePush.class);
                                            resultIntent3.putExtra("usuarioRegistro", userFacebookRegister.getFirstName());  // nombre
                                            resultIntent3.putExtra("apellidoRegistro", userFacebookRegister.getLastName());  // apellidos
                                            resultIntent3.putExtra("password", userFacebookRegister.getId());  // password
                                            resultIntent3.putExtra("Facebook", true);  // facebook
                                            resultIntent3.putExtra("Sexo", userFacebookRegister.getProperty("gender").toString());  // Sexo
                                            resultIntent3.putExtra("emailRegistro", userFacebookRegister.getProperty("email").toString());  // email
                                            startActivity(resultIntent3);
                                        } else {
                                            Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT);
                                            toast.show();
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Sends the single /me request asynchronously, so onActivityResult returns before
                // the callback runs.
                Request.executeBatchAsync(request);
                break;
        }
    }

    /**
     * Returns false only when the saved config JSON has a "categoriesNew" key and its
     * "registrationField" array has more than 4 entries. With 4 entries it returns true; with 5 it
     * returns false. Missing or empty config, JSON that fails to parse, or a missing array all end
     * in true.
     */
    private boolean checkStandardRegister() {
        boolean isStandard = true;
        String jsonForRegister = preferences.getString("fullNewJsonConfig", "");
        try {
            JSONObject jObject = new JSONObject(jsonForRegister);
            if (jObject.has("categoriesNew")) {
                JSONArray registrationList = jObject.getJSONArray("registrationField");
                if (registrationList.length() <= 4) {
                    isStandard = true;
                } else {
                    isStandard = false;
                }
            }
        } catch (Exception e) {
        }

        return isStandard;
    }

    /**
     * Shows a dialog with no title and a transparent background that cannot be cancelled. Its OK
     * button is the only way out, and it relaunches MainActivityTablet in a new, cleared task.
     */
    public void alertarAlUsuario() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.registered_dialog);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(this);
        dialog.show();
        // The dialog's attributes are copied after show, and only width and height are changed to
        // fill the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // Uses the two-color overload, with the configured foreground color as the second color,
        // for both the normal and pressed states.
        GradientDrawable normalStateButton = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
        GradientDrawable pressedStateButton = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
        StateListDrawable stateListDoneButton1 = Util.createM4ButtonStateListDrawable(normalStateButton, pressedStateButton);

        Button okButton = (Button) dialog.findViewById(R.id.btnOK);
        okButton.setBackgroundDrawable(stateListDoneButton1);
        okButton.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                Intent resultIntent = new Intent(getApplicationContext(), MainActivityTablet.class);
                resultIntent.putExtra("com.bridario.puublix2.extra.force_sync", true);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(resultIntent);
            }
        });

    }

    /**
     * Registers a Facebook user on the server. The caller sets the names, email and password
     * through the setters before execute. On success it copies them into the activity's *Const
     * fields and idUserDevice.
     */
    public class UserRegisterFidelizacionTask extends AsyncTask<String, String, String> {
        private int opcionDEVuelta = 0;
        private String nombre;
        private String apellidos;
        private String password;
        private String email;
        private boolean showProgressDialog = false;

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getApellidos() {
            return apellidos;
        }

        public void setApellidos(String apellidos) {
            this.apellidos = apellidos;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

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
            // The progress dialog is created only when the caller has set the flag.
            if (showProgressDialog) {
                progress = new ProgressDialog(mContext);
                progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
                progress.setTitle(mContext.getResources().getString(R.string.procesando));
                progress.setMessage(mContext.getResources().getString(R.string.enviando_));
                progress.setCancelable(false);
                progress.show();
            }
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            String responseString = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The body always sends facebook=1 and platform Android, together with the
                // advertiser, XID, UDID, names, email and password, as UTF-8 form fields.
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
                nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(mContext)));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
                nameValuePairs.add(new BasicNameValuePair("udid", Utils.getUDID(mContext)));
                nameValuePairs.add(new BasicNameValuePair("name", getNombre()));
                nameValuePairs.add(new BasicNameValuePair("surname", getApellidos()));
                nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
                nameValuePairs.add(new BasicNameValuePair("password", getPassword()));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                responseString = EntityUtils.toString(response.getEntity());
                StatusLine statusLine = response.getStatusLine();
                // 200 gives 1, 400 gives 2, 401 gives 3 and 500 gives 4. Any other status leaves
                // 0, for which onPostExecute shows nothing.
                if (statusLine.getStatusCode() == RESPONSE_REG_OK) {
                    opcionDEVuelta = 1;
                } else if (statusLine.getStatusCode() == RESPONSE_REG_MISSING_PARAMS) {
                    opcionDEVuelta = 2;
                } else if (statusLine.getStatusCode() == RESPONSE_USER_EXIST) {
                    opcionDEVuelta = 3;
                } else if (statusLine.getStatusCode() == RESPONSE_REG_ERROR) {
                    opcionDEVuelta = 4;
                }
            } catch (ClientProtocolException e) {
                // Protocol and I/O failures are treated like a server error (4), which shows the
                // error_interno toast.
                opcionDEVuelta = 4;
            } catch (IOException e) {
                opcionDEVuelta = 4;
            } finally {
                // The connection manager is shut down whether the request succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the progress dialog created in onPreExecute before any outcome is handled.
            progress.dismiss();
            JSONObject jObjectRegistro;
            switch (opcionDEVuelta) {
                case 1:
                    // Ok, el usuario se ha registrado
                    try {
                        // Expects a "result" object with idUserDevice, points and pointsAdded. For
                        // example, pointsAdded true with idUserDevice "17" opens SharedDialog with
                        // request code 1, and onActivityResult then saves the data. pointsAdded
                        // false, or an empty idUserDevice, saves the data right away and shows the
                        // confirmation dialog.
                        jObjectRegistro = new JSONObject(result);
                        jObjectRegistro = jObjectRegistro.getJSONObject("result");
                        idUserDevice = jObjectRegistro.getString("idUserDevice");
                        String points = jObjectRegistro.getString("points");
                        boolean hasToAddPoints = jObjectRegistro.getBoolean("pointsAdded");
                        nombreConst = getNombre();
                        apellidosConst = getApellidos();
                        emailConst = getEmail();
                        passwordConst = getPassword();

                        if (hasToAddPoints && !idUserDevice.equals("")) {
                            Intent intentShared = new Intent(mContext, SharedDialog.class);
                            intentShared.putExtra("Points", points);
                            startActivityForResult(intentShared, 1);
                        } else {
                            //Dialogo de confirmación.

                            // We need an Editor object to make preference changes.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("password", getPassword());  // password
                            editor.putString("id_device", idUserDevice);  // id_device
                            editor.putBoolean("is_user_registered", true);  // is_user_registered
                            editor.putString("usuarioRegistro", getNombre());  // usuarioRegistro
                            editor.putString("apellidoRegistro", getApellidos());  // apellidoRegistro
                            editor.putString("emailRegistro", getEmail());  // emailRegistro
                            editor.putString("xid", XtifySDK.getXidKey(mContext));  // xid
                            editor.putString("idRegistro", advertiser);  // advertiser
                            editor.putString("udid", Utils.getUDID(mContext));  // UDID
                            // Commit the edits!
                            SharedPreferencesCompat.apply(editor);

                            alertarAlUsuario();
                        }
                    } catch (JSONException e) {
                    }
                    break;
                case 2:
                    // Faltan parámetros
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // El usuario ya existe
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Error interno
                    Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Posts the configured email to the key endpoint. On 200 it reads "key" and stores it as
     * X-API-KEY. A non-200 status sets 2, which has no handler, and exceptions leave 0, so those
     * cases change nothing.
     */
    public class GetSimpleApiKey extends AsyncTask<String, String, String> {
        int opcionDEVuelta = 0;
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
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            String responseString = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // String.valueOf turns a null configured email into the text "null" instead of
                // failing.
                nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(Util.getCfg(mContext).email)));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                responseString = EntityUtils.toString(response.getEntity());
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == RESPONSE_OK) {
                    opcionDEVuelta = 1;
                } else {
                    opcionDEVuelta = 2;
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

            switch (opcionDEVuelta) {
                case 1:
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // If "key" is missing or the body is not JSON, the previous x_api_key is
                        // what gets stored.
                        x_api_key = jObject.getString("key");
                    } catch (JSONException e) {
                    }
                    // We need an Editor object to make preference changes.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("X-API-KEY", x_api_key);  // X-API-KEY

                    // Commit the edits!
                    SharedPreferencesCompat.apply(editor);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs after a successful login. It posts the email, password and advertiser. On 200 it stores
     * the key, the device id and the registered flag, shows a welcome toast and closes through
     * closeActivityWithLogin. Any other status shows error_getting_api_key.
     */
    public class GetApiKey extends AsyncTask<String, String, String> {
        int opcionDEVuelta = 0;
        String user;
        String password;
        String nombre;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            String responseString = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", getUser()));
                nameValuePairs.add(new BasicNameValuePair("password", getPassword()));
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                responseString = EntityUtils.toString(response.getEntity());
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == RESPONSE_OK) {
                    opcionDEVuelta = 1;
                } else {
                    opcionDEVuelta = 2;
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

            switch (opcionDEVuelta) {
                case 1:
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // If parsing fails part way, the fields keep their earlier values and are
                        // still saved, and the screen still closes.
                        x_api_key = jObject.getString("key");
                        idUserDevice = jObject.getString("idUserDevice");
                    } catch (JSONException e) {
                    }
                    // We need an Editor object to make preference changes.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("X-API-KEY", x_api_key);  // X-API-KEY
                    editor.putString("id_device", idUserDevice);  // id_device
                    editor.putBoolean("is_user_registered", true);  // is_user_registered
                    // Commit the edits!
                    SharedPreferencesCompat.apply(editor);
                    Toast.makeText(mContext, "Bienvenido " + getNombre(), Toast.LENGTH_SHORT).show();

                    closeActivityWithLogin();
                    break;

                case 2:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_getting_api_key), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logs in with an email and password set through the setters. On success it saves the profile
     * and starts GetApiKey. On any failure it clears the stored email and password and shows the
     * server's message.
     */
    private class UserLoginTask extends AsyncTask<String, String, String> {
        private String user;
        private String password;
        private int opcionDEVuelta = 0;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            // The header takes whatever key the field holds when the task runs, which is the
            // stored key if GetSimpleApiKey has not finished yet.
            httppost.addHeader("X-API-KEY", x_api_key);
            String responseString = "";
            try {
                // Offline and request exceptions both give outcome 5, and the returned text
                // becomes the message in the toast.
                if (!Utils.networkAvailable(mContext)) {
                    opcionDEVuelta = 5;
                    responseString = "No dispone de conexión a internet";
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("email", getUser()));
                    nameValuePairs.add(new BasicNameValuePair("password", getPassword()));
                    nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
                    nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(mContext)));
                    nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    responseString = EntityUtils.toString(response.getEntity());
                    StatusLine statusLine = response.getStatusLine();
                    // 200 gives 1, 400 gives 2, 401 gives 3, and any other status gives 4.
                    if (statusLine.getStatusCode() == RESPONSE_OK) {
                        opcionDEVuelta = 1;
                    } else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
                        opcionDEVuelta = 2;
                    } else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
                        opcionDEVuelta = 3;
                    } else {
                        opcionDEVuelta = 4;
                    }
                }
            } catch (ClientProtocolException e) {
                opcionDEVuelta = 5;
                responseString = "No dispone de conexión a internet";
            } catch (IOException e) {
                opcionDEVuelta = 5;
                responseString = "No dispone de conexión a internet";
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            SharedPreferences.Editor editor = preferences.edit();
            String nombre = "";
            String apellido = "";
            String email = "";
            String idRegistro = "";

            switch (opcionDEVuelta) {
                case 1:
                    // Ok, el usuario ya está registrado!
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // getString throws when any listed field is missing, which skips all the
                        // saves and the key request below without any message.
                        nombre = jObject.getString("name");
                        apellido = jObject.getString("surname");
                        email = jObject.getString("email");
                        // The remaining profile fields must be present in the response
                        jObject.getString("phone_number");
                        jObject.getString("cp");
                        jObject.getString("locality");
                        idRegistro = jObject.getString("idAdvertiser");
                        jObject.getString("address");
                        jObject.getString("city");
                        jObject.getString("country");
                        jObject.getString("dni");

                        // We need an Editor object to make preference changes.
                        editor = preferences.edit();
                        editor.putString("emailRegistro", email);  // emailRegistro
                        // Stores the password that was sent, which is the Facebook user id when
                        // this task comes from the Facebook login.
                        editor.putString("password", password);  // password


                        editor.putString("usuarioRegistro", nombre);  // usuarioRegistro
                        editor.putString("apellidoRegistro", apellido);  // apellido
                        editor.putString("idRegistro", idRegistro);  // idRegistro
                        editor.putBoolean("is_user_logged", true);  // is_user_logged

                        // Commit the edits!
                        SharedPreferencesCompat.apply(editor);

                        // A second request for the key and device id, using the same credentials;
                        // GetApiKey closes the screen when it succeeds.
                        GetApiKey getKey = new GetApiKey();
                        getKey.setNombre(nombre);
                        getKey.setUser(getUser());
                        getKey.setPassword(getPassword());
                        getKey.execute("https://api.example/api/login/getapikey");
                    } catch (Exception ex) {
                    }

                    break;
                case 4:
                    // An unexpected status clears the stored email and password, marks the user as
                    // logged out and shows the body as the message. Quotes are removed and Java
                    // escapes are resolved, so a body of "\"Wrong password\"" shows Wrong
                    // password.
                    editor = preferences.edit();
                    editor.putString("emailRegistro", "");  // emailRegistro
                    editor.putString("password", "");  // password

                    editor.putBoolean("is_user_logged", false);  // is_user_logged
                    // Commit the edits!
                    SharedPreferencesCompat.apply(editor);
                    Toast.makeText(mContext, StringEscapeUtils.unescapeJava(result.replace("\"", "").trim()), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Outcomes 2, 3 and 5 clear the same values. The message is HTML-decoded twice
                    // before Java escapes are resolved, so "&amp;amp;" becomes "&amp;" and then
                    // "&". For outcome 5 the text is the offline message set in doInBackground.
                    editor = preferences.edit();
                    editor.putString("emailRegistro", "");  // emailRegistro
                    editor.putString("password", "");  // password

                    editor.putBoolean("is_user_logged", false);  // is_user_logged
                    // Commit the edits!
                    SharedPreferencesCompat.apply(editor);
                    Toast.makeText(mContext, StringEscapeUtils.unescapeJava(Html.fromHtml(Html.fromHtml(result.replace("\"", "").trim()).toString()).toString()), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
