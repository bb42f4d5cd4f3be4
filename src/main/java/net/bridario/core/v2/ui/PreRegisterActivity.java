/*
 * Offers a signed-out user four ways in (form registration, Facebook registration, form login and
 * Facebook login) plus a cancel path, then stores the account data in the default
 * SharedPreferences and returns to MainActivity. onCreate styles the buttons, wires the Facebook
 * UiLifecycleHelper and, when online, starts GetSimpleApiKey to refresh the stored API key. Both
 * Facebook buttons open a fresh session whose result comes back through onActivityResult, where a
 * Graph "me" callback runs UserLoginTask, runs UserRegisterFidelizacionTask or hands the profile
 * to RegisterSinglePush. UserLoginTask chains into GetApiKey, and registration may pass through
 * SharedDialog for request code 1 before alertarAlUsuario confirms. The tasks share state through
 * the activity's fields, such as x_api_key, idUserDevice and the saved registration values.
 */
package net.bridario.core.v2.ui;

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
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons; onClick tells them apart by comparing the
 * clicked view by identity with the five button fields set in setupWidgets.
 */
public class PreRegisterActivity extends Activity implements View.OnClickListener {

    /**
     * Root view group that onCreate passes to FontUtils; it is assigned only inside setupWidgets,
     * so the font step in onCreate must run after that call.
     */
    private ViewGroup mLayoutRootNode;

    private Button btnRegisterNormal;
    private Button btnRegisterFacebook;
    private Button btnLoginNormal;
    private Button btnLoginFacebook;
    private Button btnCancel;

    private TextView textInfo;
    private TextView textApp;

    /**
     * Registration values copied in UserRegisterFidelizacionTask.onPostExecute just before
     * SharedDialog starts, so the request code 1 branch of onActivityResult can still save them
     * after that dialog returns and the task has ended.
     */
    private String nombreConst;
    private String apellidosConst;
    private String emailConst;
    private String passwordConst;

    private SharedPreferences preferences;

    /**
     * Status codes checked by UserLoginTask, GetApiKey and GetSimpleApiKey; for login a 401 is
     * treated as a failed credential check and a 400 as missing parameters.
     */
    private int RESPONSE_OK = 200;
    private int RESPONSE_ERROR = 401;
    private int RESPONSE_MISSING_PARAMS = 400;

    /**
     * Status codes checked only by UserRegisterFidelizacionTask; there 401 means the account
     * already exists, and a 500 ends in the same internal-error branch as any unlisted status.
     */
    private int RESPONSE_REG_OK = 200;
    private int RESPONSE_OK_PUUBLIX = 201;
    private int RESPONSE_REG_ERROR = 500;
    private int RESPONSE_REG_MISSING_PARAMS = 400;
    private int RESPONSE_USER_EXIST = 401;
    /**
     * Read from the "id" preference in onCreate and sent as idAdvertiser by UserLoginTask,
     * GetApiKey and UserRegisterFidelizacionTask; it is also saved as idRegistro once registration
     * completes.
     */
    private String advertiser;
    /**
     * Device id returned by the backend, set by GetApiKey or by UserRegisterFidelizacionTask and
     * saved under id_device.
     */
    private String idUserDevice;

    /**
     * Created only when UserRegisterFidelizacionTask has its dialog flag on; that task's
     * onPostExecute dismisses it, so every run of that task needs the flag enabled before execute.
     */
    ProgressDialog progress;
    /**
     * The activity itself, so toasts, dialogs and started activities use this screen as their
     * context.
     */
    private Context mContext = PreRegisterActivity.this;

    /**
     * Login endpoint handed to UserLoginTask after a Facebook login.
     */
    private String url = "https://www.backend.example/login/logindevice/format/json";
    /**
     * Loaded from the X-API-KEY preference in setupWidgets, replaced by GetSimpleApiKey or
     * GetApiKey, and sent as a header only by UserLoginTask. A login that starts before
     * GetSimpleApiKey finishes uses the previously stored value.
     */
    private String x_api_key;

    /**
     * Forwards lifecycle calls and activity results to the Facebook SDK; it is created in
     * onCreate, so onResume, onPause and the other callbacks depend on onCreate having run.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Profile from the latest Graph "me" request, set and read inside the onCompleted callback.
     */
    GraphUser userFacebookRegister;

    static final int REGISTER_OK = 2;

    /**
     * Set only by the Facebook login button and cleared when the Graph callback consumes it, which
     * is how that callback tells a login from a Facebook registration; a null profile leaves it
     * set.
     */
    private boolean isLogginFacebook = false;

    /**
     * Caller tag from the Vengo extra; when it equals Tienda, closing just finishes back to the
     * caller instead of restarting MainActivity. It is also forwarded to LoginActivity as Vengo2.
     */
    private String vengo_de = "";

    /**
     * Passed to UiLifecycleHelper so each session state change reaches onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // For scenarios where the main activity is launched and user session is not null, the session state change notification may not be triggered. Trigger it if it's open/closed.
        Session session = Session.getActiveSession();
        if (session != null && (session.isOpened() || session.isClosed())) {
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
        // Lets the Facebook SDK keep its session state in the same bundle that onCreate later
        // hands back to uiHelper.
        uiHelper.onSaveInstanceState(outState);

    }

    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {

        } else if (state.isClosed()) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_register);


        /** Establecer color de la barra de notificaciones en Lollipop **/
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            // The main colour comes from the app configuration as a hex string, which
            // Color.parseColor must accept or it throws.
            int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            // Scales the HSV value (brightness) by 0.8 while keeping hue and saturation, so the
            // status bar is a darker shade of the main colour: a value of 1.0 becomes 0.8, a value
            // of 0.5 becomes 0.4.
            hsv[2] *= 0.8f;
            color = Color.HSVToColor(hsv);
            window.setStatusBarColor(color);
        }

        // Must be set before setupWidgets, which reads the stored API key from it.
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        setupWidgets();

        // Built after the widgets, with the session callback; the saved bundle is passed on so the
        // SDK can rebuild its state.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);

        //leemos intent
        try {
            // A missing extras bundle throws here; the catch keeps the empty default, so closing
            // later restarts MainActivity.
            vengo_de = getIntent().getExtras().getString("Vengo");
        } catch (Exception ex) {

        }

        // Empty when no advertiser id has been stored yet.
        advertiser = preferences.getString("id", "");

        // The key request runs only with a network connection; otherwise the key loaded from
        // preferences in setupWidgets stays in use.
        if (Utils.networkAvailable(getApplicationContext())) {
            try {
                GetSimpleApiKey getKey = new GetSimpleApiKey();
                getKey.setShowProgressDialog(true);
                getKey.execute(new String[]{"https://www.backend.example/api/login/getapikey"});
            } catch (Exception ex) {

            }
        }

        // Applies a font to the whole root view tree found by setupWidgets: interface type 3 gets
        // the light face, the other listed types the regular face, and any unlisted type keeps the
        // fonts from the layout.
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
        }
    }

    /**
     * Configura los botones y textos de la pantalla
     */
    private void setupWidgets() {


        // Each button gets a StateListDrawable built from a normal and a pressed rounded shape:
        // the configured main and hover colours for the two standard buttons, and the facebook and
        // facebook_pressed colour resources for the two Facebook buttons.
        GradientDrawable normalButtonState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).mainColorHEX,
                Util.getCfg(getApplicationContext()).mainColorHEX, 1f, 2f);
        GradientDrawable pressedButtonState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).hoverColorHEX,
                Util.getCfg(getApplicationContext()).hoverColorHEX, 1f, 2f);

        GradientDrawable normalFacebookState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                mContext.getResources().getString(R.color.facebook),
                mContext.getResources().getString(R.color.facebook), 1f, 2f);
        GradientDrawable pressedFacebookState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                mContext.getResources().getString(R.color.facebook_pressed),
                mContext.getResources().getString(R.color.facebook_pressed), 1f, 2f);


        GradientDrawable normalLoginState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).mainColorHEX,
                Util.getCfg(getApplicationContext()).mainColorHEX, 1f, 2f);
        GradientDrawable pressedLoginState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).hoverColorHEX,
                Util.getCfg(getApplicationContext()).hoverColorHEX, 1f, 2f);

        GradientDrawable normalLoginFacebookState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                mContext.getResources().getString(R.color.facebook),
                mContext.getResources().getString(R.color.facebook), 1f, 2f);
        GradientDrawable pressedLoginFacebookState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                mContext.getResources().getString(R.color.facebook_pressed),
                mContext.getResources().getString(R.color.facebook_pressed), 1f, 2f);

        // The cancel button uses the same grey for both states, so it shows no visible pressed
        // change.
        GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#DEDEDE", "#DEDEDE", 1f, 2f);
        GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#DEDEDE", "#DEDEDE", 1f, 2f);

        StateListDrawable cancelDrawable = Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel);

        StateListDrawable registerNormalDrawable = Util.createM4ButtonStateListDrawable(normalButtonState, pressedButtonState);
        StateListDrawable registerFacebookDrawable = Util.createM4ButtonStateListDrawable(normalFacebookState, pressedFacebookState);
        StateListDrawable loginNormalDrawable = Util.createM4ButtonStateListDrawable(normalLoginState, pressedLoginState);
        StateListDrawable loginFacebookDrawable = Util.createM4ButtonStateListDrawable(normalLoginFacebookState, pressedLoginFacebookState);

        //Registro
        btnRegisterNormal = (Button) findViewById(R.id.btnRegistroNormal);
        btnRegisterNormal.setOnClickListener(this);
        btnRegisterNormal.setBackgroundDrawable(registerNormalDrawable);
        btnRegisterNormal.setTextColor(Color.parseColor("#FFFFFF"));

        btnRegisterFacebook = (Button) findViewById(R.id.btnRegistroFacebook);
        btnRegisterFacebook.setOnClickListener(this);
        btnRegisterFacebook.setBackgroundDrawable(registerFacebookDrawable);
        btnRegisterFacebook.setTextColor(Color.parseColor("#FFFFFF"));


        //Login normal
        btnLoginNormal = (Button) findViewById(R.id.btnLoginNormal);
        btnLoginNormal.setOnClickListener(this);
        btnLoginNormal.setBackgroundDrawable(loginNormalDrawable);
        btnLoginNormal.setTextColor(Color.parseColor("#FFFFFF"));

        // Login con Facebook
        btnLoginFacebook = (Button) findViewById(R.id.btnLoginFacebook);
        btnLoginFacebook.setOnClickListener(this);
        btnLoginFacebook.setBackgroundDrawable(loginFacebookDrawable);
        btnLoginFacebook.setTextColor(Color.parseColor("#FFFFFF"));

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
        btnCancel.setBackgroundDrawable(cancelDrawable);
        btnCancel.setTextColor(Color.parseColor("#1A1A1A"));

        textInfo = (TextView) findViewById(R.id.textInfo);
        textApp = (TextView) findViewById(R.id.textNameApp);


        // Shows the configured app title.
        textApp.setText(Util.getCfg(mContext).title);


        mLayoutRootNode = (ViewGroup) findViewById(R.id.home_rootNode);

        // Empty until GetSimpleApiKey or GetApiKey has saved a key.
        x_api_key = preferences.getString("X-API-KEY", "");


    }

    @Override
    public void onClick(View view) {
        if (view == btnRegisterNormal) {
            // Form registration is handed to RegisterSinglePush with the force_sync flag; this
            // screen stays on the back stack underneath.
            Intent intent = new Intent(this, RegisterSinglePush.class);
            intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            startActivity(intent);
        } else if (view == btnRegisterFacebook) {
            // Any open session is closed and its token cleared, then a new session is made active
            // and opened for read with the email permission, so the user authenticates again; the
            // outcome arrives in onActivityResult.
            Session currentSession = Session.getActiveSession();
            if (currentSession.isOpened()) {
                currentSession.closeAndClearTokenInformation();
            }
            Session session = new Session.Builder(getApplicationContext()).build();
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email"))
                    .setCallback(null));
        } else if (view == btnLoginNormal) {
            // Passes the caller tag on as Vengo2 so the login screen receives where the flow
            // started.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("Vengo2", vengo_de);
            startActivity(intent);
        } else if (view == btnLoginFacebook) {
            // This flag is the only difference from the Facebook registration branch above; the
            // Graph callback reads it to choose the login path.
            isLogginFacebook = true;
            Session currentSession = Session.getActiveSession();
            if (currentSession.isOpened()) {
                currentSession.closeAndClearTokenInformation();
            }
            Session session = new Session.Builder(getApplicationContext()).build();
            Session.setActiveSession(session);
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email"))
                    .setCallback(null));
        } else if (view == btnCancel) {
            closeActivityWithoutLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the cancel button, with the same vibration and navigation.
        closeActivityWithoutLogin();
    }

    /**
     * Vibrates, finishes with a custom close animation and, unless the caller tag is Tienda,
     * starts MainActivity in a cleared new task with force_sync so the app restarts at its main
     * screen.
     */
    private void closeActivityWithoutLogin() {
        Utils.vibrate(mContext);
        finish();
        // Must come right after finish so this animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
        if (!vengo_de.equals("Tienda")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Called by GetApiKey after a successful login; its steps are the same as
     * closeActivityWithoutLogin.
     */
    private void closeActivityWithLogin() {
        Utils.vibrate(mContext);
        finish();
        overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
        if (!vengo_de.equals("Tienda")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Facebook SDK finish opening the session with this result before the "me"
        // request below reads the active session.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used only for SharedDialog; every other code, including the Facebook
        // login result, takes the default branch.
        switch (requestCode) {
            case 1:
                // Saves the registration values kept in the Const fields. Unlike the no-points
                // path in UserRegisterFidelizacionTask, this also marks the user as logged in
                // through Facebook, and it runs whatever result SharedDialog returns.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("password", passwordConst);
                editor.putString("id_device", idUserDevice);
                editor.putBoolean("is_user_registered", true);
                editor.putBoolean("is_user_logged", true);
                editor.putBoolean("user_logged_fb", true);
                editor.putString("usuarioRegistro", nombreConst);
                editor.putString("apellidoRegistro", apellidosConst);
                editor.putString("emailRegistro", emailConst);
                // The push XID from XtifySDK is stored with the account data.
                editor.putString("xid", XtifySDK.getXidKey(mContext));
                // Obtenemos el Advertise
                editor.putString("idRegistro", advertiser);
                editor.putString("udid", Utils.getUDID(mContext));
                SharedPreferencesCompat.apply(editor);

                alertarAlUsuario();
                break;
            default:
                Session.getActiveSession();
                // Asks the Graph API for the current user's profile; the callback then picks
                // login, direct registration or the registration form.
                Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {

                    public void onCompleted(GraphUser user, Response response) {
                        try {
                            if (user != null) {
                                userFacebookRegister = user;
                                // Login path: the flag is reset first so a later registration
                                // result is not treated as a login.
                                if (isLogginFacebook) {
                                    isLogginFacebook = false;

                                    // Only accounts whose verified property is the text true go
                                    // on; the email and the Facebook user id, used as the
                                    // password, are sent to the login endpoint.
                                    if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
                                        UserLoginTask userLoginTask = new UserLoginTask();
                                        userLoginTask.setUser(userFacebookRegister.getProperty("email").toString());
                                        userLoginTask.setPassword(userFacebookRegister.getId());
                                        userLoginTask.execute(new String[]{url});
                                    } else {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    // Registration path: when checkStandardRegister allows it the
                                    // account is registered directly, otherwise RegisterSinglePush
                                    // opens prefilled with the profile so the user can fill the
                                    // remaining fields.
                                    if (checkStandardRegister()) {
                                        if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
                                            // The dialog flag is needed because this task's
                                            // onPostExecute dismisses progress.
                                            UserRegisterFidelizacionTask register = new UserRegisterFidelizacionTask();
                                            register.setShowProgressDialog(true);
                                            register.setNombre(userFacebookRegister.getFirstName());
                                            register.setApellidos(userFacebookRegister.getLastName());
                                            register.setEmail(userFacebookRegister.getProperty("email").toString());
                                            register.setPassword(userFacebookRegister.getId());
                                            register.execute(new String[]{"https://www.backend.example/login/regdevice"});

                                        } else {

                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
                                            // Passes first name, last name, gender and email, the
                                            // Facebook id as password, and Facebook set to true.
                                            Intent myIntent = new Intent(mContext, RegisterSinglePush.class);
                                            myIntent.putExtra("usuarioRegistro", userFacebookRegister.getFirstName());
                                            myIntent.putExtra("apellidoRegistro", userFacebookRegister.getLastName());
                                            myIntent.putExtra("password", userFacebookRegister.getId());
                                            myIntent.putExtra("Facebook", true);


                                            myIntent.putExtra("Sexo", userFacebookRegister.getProperty("gender").toString());
                                            myIntent.putExtra("emailRegistro", userFacebookRegister.getProperty("email").toString());
                                            startActivity(myIntent);
                                        } else {
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Sends the request asynchronously; this method returns without waiting for the
                // callback.
                Request.executeBatchAsync(request);
                break;
        }

    }

    /**
     * Decides whether a Facebook registration can skip the form, using the configuration JSON
     * stored under fullNewJsonConfig. Only when that JSON has the categoriesNew key is the
     * registrationField array counted: four or fewer fields give true, five or more give false.
     * For example, a config listing six fields returns false and the form opens. Without
     * categoriesNew, or when parsing or the array lookup fails, the default true is kept.
     */
    private boolean checkStandardRegister() {
        boolean resultado = true;
        String jsonForRegister = preferences.getString("fullNewJsonConfig", "");
        JSONObject jsonCreate = null;
        try {
            jsonCreate = new JSONObject(jsonForRegister);
            if (jsonCreate.has("categoriesNew")) {
                JSONArray aRegisterFields = jsonCreate.getJSONArray("registrationField");
                int numCampos = aRegisterFields.length();

                if (numCampos <= 4) {
                    resultado = true;
                } else {
                    resultado = false;
                }
            }
        } catch (Exception e) {


        }
        return resultado;
    }

    /**
     * Shows the registration-complete dialog, which back presses and outside touches cannot
     * dismiss; its OK button cancels it and starts MainActivity in a cleared new task with
     * force_sync.
     */
    public void alertarAlUsuario() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.registered_dialog);
        dialog.setCancelable(false);
        dialog.setOwnerActivity(this);
        dialog.show();
        // The size is set after show, stretching the dialog to the full screen width and only as
        // tall as its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // The OK button's two states use the main or hover colour together with the foreground
        // colour, the same foreground used for its text.
        GradientDrawable normalOkState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).mainColorHEX,
                Util.getCfg(getApplicationContext()).foregroundHEX);
        GradientDrawable pressedOkState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                Util.getCfg(getApplicationContext()).hoverColorHEX,
                Util.getCfg(getApplicationContext()).foregroundHEX);

        StateListDrawable okDrawable = Util.createM4ButtonStateListDrawable(normalOkState, pressedOkState);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
        btnOk.setBackgroundDrawable(okDrawable);
        btnOk.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
                myIntent.putExtra("com.bridario.puublix2.extra.force_sync", true);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(myIntent);
            }
        });
    }

    /**
     * Posts email, password, advertiser id, push XID and platform to the login endpoint with the
     * API key header, and turns the outcome into a code for onPostExecute: 1 for 200, 2 for 400, 3
     * for 401, 4 for any other status, 5 when offline and 6 on a protocol or I/O exception.
     * setUser and setPassword must be called before execute.
     */
    private class UserLoginTask extends AsyncTask<String, String, String> {

        private String user;
        private String password;
        /**
         * Outcome code written in doInBackground and read in onPostExecute, which AsyncTask runs
         * after it on the main thread.
         */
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
            // The header carries whatever key x_api_key holds at this moment, which may still be
            // the empty default.
            httppost.addHeader("X-API-KEY", x_api_key);

            HttpResponse response;
            String responseString = "";
            try {

                // Offline runs send nothing; this fixed message becomes the result and is shown by
                // the default branch of onPostExecute.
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
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    // Execute HTTP Post Request
                    response = httpclient.execute(httppost);
                    // The body is read before the status is checked, so error texts from the
                    // server reach the toasts in onPostExecute.
                    responseString = EntityUtils.toString(response.getEntity());
                    StatusLine statusLine = response.getStatusLine();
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
                opcionDEVuelta = 6;
            } catch (IOException e) {
                opcionDEVuelta = 6;
            } finally {
                // Shutting down the connection manager releases the connection whether the request
                // succeeded or threw.
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            SharedPreferences.Editor editor = preferences.edit();
            switch (opcionDEVuelta) {
                case 1:
                    try {
                        // Every key read below must be present; a missing one throws, and the
                        // catch drops the whole result, so nothing is saved and no key is
                        // requested.
                        JSONObject jObject = new JSONObject(result);
                        String name = jObject.getString("name");
                        String surname = jObject.getString("surname");
                        String email = jObject.getString("email");
                        String phone = jObject.getString("phone_number");
                        String cp = jObject.getString("cp");
                        String locality = jObject.getString("locality");
                        String idAdvertiser = jObject.getString("idAdvertiser");
                        String address = jObject.getString("address");
                        String city = jObject.getString("city");
                        String country = jObject.getString("country");
                        String dni = jObject.getString("dni");

                        // Saves the profile returned by the server together with the password that
                        // was sent, and marks the user as logged in.
                        editor = preferences.edit();
                        editor.putString("emailRegistro", email);
                        editor.putString("password", password);
                        editor.putString("usuarioRegistro", name);
                        editor.putString("apellidoRegistro", surname);
                        editor.putString("idRegistro", idAdvertiser);
                        editor.putBoolean("is_user_logged", true);
                        editor.putBoolean("user_logged_fb", true);
                        SharedPreferencesCompat.apply(editor);

                        // The login completes only when GetApiKey succeeds; that task stores the
                        // new key and closes this screen.
                        GetApiKey getKey = new GetApiKey();
                        getKey.setNombre(name);
                        getKey.setUser(getUser());
                        getKey.setPassword(getPassword());
                        getKey.execute(new String[]{"https://www.backend.example/api/login/getapikey"});

                    } catch (Exception ex) {

                    }

                    break;
                case 6:
                    Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
                    break;
                // For an unlisted status the saved email and password are cleared, and the body is
                // shown after removing double quotes, trimming and turning Java escape sequences
                // such as \n back into characters.
                case 4:
                    editor = preferences.edit();
                    editor.putString("emailRegistro", "");
                    editor.putString("password", "");
                    editor.putBoolean("is_user_logged", false);
                    SharedPreferencesCompat.apply(editor);

                    Toast.makeText(mContext, StringEscapeUtils.unescapeJava(result.replace("\"", "").trim()), Toast.LENGTH_SHORT).show();
                    break;
                // Codes 2, 3 and 5 land here: the stored credentials are cleared and the text goes
                // through Html.fromHtml twice so doubly escaped markup is decoded, for example
                // &amp;lt;b&amp;gt; becomes &lt;b&gt; and then the plain text <b>, before Java
                // escapes are undone.
                default:
                    editor = preferences.edit();
                    editor.putString("emailRegistro", "");
                    editor.putString("password", "");
                    editor.putBoolean("is_user_logged", false);
                    SharedPreferencesCompat.apply(editor);

                    Spanned text = Html.fromHtml(result.replace("\"", "").trim());
                    Spanned text2 = Html.fromHtml(text.toString());

                    Toast.makeText(mContext, StringEscapeUtils.unescapeJava(text2.toString()), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    }

    /**
     * Requests a personal API key with the login email, password and advertiser id. A 200 response
     * gives code 1 and any other status code 2; a protocol or I/O exception leaves 0, for which
     * onPostExecute does nothing.
     */
    public class GetApiKey extends AsyncTask<String, String, String> {
        String user;
        String password;
        String nombre;
        int opcionDEVuelta = 0;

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

            HttpResponse response;
            String responseString = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", getUser()));
                nameValuePairs.add(new BasicNameValuePair("password", getPassword()));
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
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

            SharedPreferences.Editor editor = preferences.edit();
            switch (opcionDEVuelta) {
                case 1:

                    try {
                        JSONObject jObject = new JSONObject(result);
                        // If the JSON is malformed or lacks a key, the catch leaves the previous
                        // x_api_key and idUserDevice in place, and those are still saved below.
                        x_api_key = jObject.getString("key");
                        idUserDevice = jObject.getString("idUserDevice");
                    } catch (JSONException e) {
                        ;
                    }
                    editor = preferences.edit();
                    editor.putString("X-API-KEY", x_api_key);
                    editor.putString("id_device", idUserDevice);
                    editor.putBoolean("is_user_registered", true);
                    SharedPreferencesCompat.apply(editor);

                    // Greets the user by the name taken from the login response.
                    Toast.makeText(mContext, "Bienvenido " + getNombre(), Toast.LENGTH_SHORT).show();
                    // Leaves this screen; MainActivity is restarted unless the caller tag is
                    // Tienda.
                    closeActivityWithLogin();

                    break;
                case 2:
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.error_getting_api_key), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Registers a Facebook user directly, posting advertiser id, XID, platform, a facebook value
     * of 1, the device UDID and the profile fields. A 200 gives code 1, a 400 code 2, a 401 (user
     * exists) code 3, and a 500, any other status or a protocol or I/O exception gives code 4.
     */
    public class UserRegisterFidelizacionTask extends AsyncTask<String, String, String> {

        private String nombre;
        private String apellidos;
        private String password;
        private String email;
        private int opcionDEVuelta = 0;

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

            if (showProgressDialog) {
                // Stored in the activity's progress field so onPostExecute can dismiss it.
                progress = new ProgressDialog(mContext);
                progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
                progress.setTitle(mContext.getResources().getString(R.string.procesando));
                progress.setMessage(mContext.getResources().getString(R.string.enviando_));
                progress.setCancelable(false);
                progress.show();
            }
        }

        protected String doInBackground(String... uri) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);

            HttpResponse response;
            String responseString = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
                nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(mContext)));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
                nameValuePairs.add(new BasicNameValuePair("udid", Utils.getUDID(mContext)));


                nameValuePairs.add(new BasicNameValuePair("name", getNombre()));
                nameValuePairs.add(new BasicNameValuePair("surname", getApellidos()));
                nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
                nameValuePairs.add(new BasicNameValuePair("password", getPassword()));


                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
                responseString = EntityUtils.toString(response.getEntity());
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == RESPONSE_REG_OK) {
                    opcionDEVuelta = 1;
                } else if (statusLine.getStatusCode() == RESPONSE_REG_MISSING_PARAMS) {
                    opcionDEVuelta = 2;
                } else if (statusLine.getStatusCode() == RESPONSE_USER_EXIST) {
                    opcionDEVuelta = 3;
                } else if (statusLine.getStatusCode() == RESPONSE_REG_ERROR) {
                    opcionDEVuelta = 4;
                } else {
                    opcionDEVuelta = 4;
                }

            } catch (ClientProtocolException e) {
                opcionDEVuelta = 4;
            } catch (IOException e) {
                opcionDEVuelta = 4;
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before the switch, so the dialog closes on every outcome.
            progress.dismiss();

            switch (opcionDEVuelta) {
                case 1:
                    // transformar el resultado
                    try {
                        // The registration data sits under a result object; idUserDevice, points
                        // and pointsAdded must all be present, or the JSONException is swallowed
                        // and no further step runs.
                        JSONObject jObjectRegistro = new JSONObject(result).getJSONObject("result");
                        idUserDevice = jObjectRegistro.getString("idUserDevice");
                        String jPoints = jObjectRegistro.getString("points");
                        boolean pointAdded = jObjectRegistro.getBoolean("pointsAdded");

                        // Copied into the activity's fields because the SharedDialog path finishes
                        // later in onActivityResult, after this task has ended.
                        nombreConst = getNombre();
                        apellidosConst = getApellidos();
                        emailConst = getEmail();
                        passwordConst = getPassword();
                        // When points were awarded and a device id came back, SharedDialog shows
                        // the points first and the data is saved when it returns with request code
                        // 1; otherwise the data is saved here and the confirmation dialog opens at
                        // once. For example, pointsAdded true with an empty idUserDevice still
                        // takes the direct path.
                        if (pointAdded && !idUserDevice.equals("")) {
                            Intent intentShared = new Intent(mContext, SharedDialog.class);
                            intentShared.putExtra("Points", jPoints);
                            startActivityForResult(intentShared, 1);
                        } else {
                            // This path stores the account data and the registered flag but does
                            // not set is_user_logged or user_logged_fb, which only the
                            // SharedDialog path writes.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("password", getPassword());
                            editor.putString("id_device", idUserDevice);
                            editor.putBoolean("is_user_registered", true);
                            editor.putString("usuarioRegistro", getNombre());
                            editor.putString("apellidoRegistro", getApellidos());
                            editor.putString("emailRegistro", getEmail());
                            editor.putString("xid", XtifySDK.getXidKey(mContext));
                            editor.putString("idRegistro", advertiser);
                            editor.putString("udid", Utils.getUDID(mContext));
                            SharedPreferencesCompat.apply(editor);

                            alertarAlUsuario();
                        }
                    } catch (JSONException ex) {
                        ;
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

    /**
     * Fetches an app-level API key by posting the configured account email; on a 200 response the
     * key replaces x_api_key and is saved under X-API-KEY. Any other status or an exception leaves
     * the stored key unchanged.
     */
    public class GetSimpleApiKey extends AsyncTask<String, String, String> {
        private boolean showProgressDialog = false;
        int opcionDEVuelta = 0;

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

            HttpResponse response;
            String responseString = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", String.valueOf(Util.getCfg(mContext).email)));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                // Execute HTTP Post Request
                response = httpclient.execute(httppost);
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
            if (result != null) {

                SharedPreferences.Editor editor = preferences.edit();
                switch (opcionDEVuelta) {
                    case 1:
                        try {
                            JSONObject jObject = new JSONObject(result);
                            // A malformed body keeps the current key, which is then written back
                            // unchanged.
                            x_api_key = jObject.getString("key");
                        } catch (JSONException e) {
                            ;
                        }
                        editor = preferences.edit();
                        editor.putString("X-API-KEY", x_api_key);
                        SharedPreferencesCompat.apply(editor);

                        break;
                }
            }
        }
    }
}
