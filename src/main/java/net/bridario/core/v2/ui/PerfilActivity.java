/*
 * Shows the signed-in user's profile screen, refreshes it from the backend, and lets the user
 * change the password or delete the account. onCreate styles the window, reads the API key and
 * Facebook flag from the default SharedPreferences, and builds the widgets. It then starts
 * UserLoginTask, whose JSON reply fills the name, the email and the extra-info list. The confirm
 * button runs UserUpdateTask, which may chain a second request using a hash the server returns.
 * The opt-out button asks for confirmation and runs SendOptOut, which wipes the stored session
 * keys and closes the screen. All three tasks read the activity's preferences and widgets, and
 * they report back through Toasts once they return to the UI thread.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.widget.ProfilePictureView;
import com.xtify.sdk.api.XtifySDK;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.model.RegistrationField;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.FontUtils.Font;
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
 * Acts as its own click listener: onClick tells the logo, the confirm button and the opt-out
 * button apart by comparing view references.
 */
public class PerfilActivity extends Activity implements OnClickListener {

    /**
     * Holds this activity; the inner tasks use it for Toasts, dialogs, resources, config lookups
     * and the network check, so they are tied to this activity instance.
     */
    private Context mContext                                    = this;
    private SharedPreferences preferences;

    //**** ELEMENTOS DE WEB
    private String x_api_key = "";
    /**
     * Stays empty until UserUpdateTask gets HTTP 201. While it is non-empty, the next update
     * request sends it with the new password instead of the email and current password. A 200
     * reply resets it to empty.
     */
    private String hash = "";

    //***** ELEMENTOS PROFILE ***** //
    private TextView mTextUserIcon;
    private TextView mTextName;
    private TextView mTextEmail;
    private TextView mTextInfoAdicional;

    private LinearLayout mLayoutInfo1;
    private LinearLayout mLayoutInfoAdicional;
    private LinearLayout mLayoutInfo3;
    private LinearLayout mLayoutPassword;

    private EditText mPasswordView;
    private EditText mPasswordNew;
    private EditText mPasswordRepeat;
    private TextView mTextChangePassword;
    private Button mButtonConfirmar;
    private Button mButtonOptOut;

    /**
     * Loaded in onCreate from "user_logged_fb". It decides whether the password-change section is
     * built and shown, or the Facebook picture is shown instead.
     */
    private boolean is_facebook_user =   false;
    //*** DATOS FACEBOOK VIEW *** //
    private ProfilePictureView mImageFacebook;

    private RelativeLayout mHeadBar;
    private View mHeadBarLogoView;
    private TextView mTitleTextView;
    private ImageView mImagenLogo;

    private LinearLayout mLayoutParent;                         //** LAYOUT RAIZ PARA CAMBIO DE TIPO DE LETRA

    private ArrayList<RegistrationField> mFieldsList = new ArrayList<RegistrationField>();
    private ArrayList<RegistrationField> mFieldsListToSend = new ArrayList<RegistrationField>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getPerfilActivityLayoutResId(this));

        //****************************************************//
        //***** COLOR BARRA ESTADO PARA ANDROID LOLLIPOP *****//
        //****************************************************//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flag lets the window paint the system bars, which setStatusBarColor needs to
            // take effect. The bar color is the configured main color darkened by scaling the HSV
            // value by 0.8. For example, pure #FF0000 has value 1.0, which becomes 0.8, giving
            // about #CC0000.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            color = Color.HSVToColor(hsv);
            getWindow().setStatusBarColor(color);
        }

        //**** COMPROBAMOS LA INFORMACION GUARDADA EN PREFERNECES SOBRE EL USUARIO
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Read once here and later sent as the X-API-KEY header by UserLoginTask and SendOptOut. A
        // missing key yields an empty header value.
        x_api_key = preferences.getString("X-API-KEY", "");

        is_facebook_user = preferences.getBoolean("user_logged_fb", false);

        mLayoutParent = (LinearLayout) findViewById(R.id.rootNode);
        // Interface type 3 applies ROBOTO_LIGHT; types 1, 2, 4, 7 and 9 apply ROBOTO_REGULAR. Any
        // other type leaves the fonts as inflated from the layout.
        switch (Util.getCfg(mContext).tipoInterfaz) {
            case 1:
                FontUtils.setTypeFace(mContext, mLayoutParent, Font.ROBOTO_REGULAR, true, false);
                break;
            case 2:
                FontUtils.setTypeFace(mContext, mLayoutParent, Font.ROBOTO_REGULAR, true, false);
                break;
            case 3:
                FontUtils.setTypeFace(mContext, mLayoutParent, Font.ROBOTO_LIGHT, true, false);
                break;
            case 4:
                FontUtils.setTypeFace(mContext, mLayoutParent, Font.ROBOTO_REGULAR, true, false);
                break;
            case 7:
                 FontUtils.setTypeFace(mContext, mLayoutParent, Font.ROBOTO_REGULAR, true, false);
                break;
            case 9:
                 FontUtils.setTypeFace(mContext, mLayoutParent, Font.ROBOTO_REGULAR, true, false);
                break;
            default:
                break;
        }

        // Must run before the branch below, because mLayoutInfo3, mTextUserIcon, mImageFacebook
        // and mLayoutPassword are all looked up inside setupWidgets.
        setupWidgets();

        if (is_facebook_user) {
            mLayoutInfo3.setVisibility(View.GONE);
            mTextUserIcon.setVisibility(View.GONE);
            mImageFacebook.setVisibility(View.VISIBLE);
            // For Facebook users the stored "password" preference is passed as the profile id, and
            // the password-change block mLayoutInfo3 is hidden.
            mImageFacebook.setProfileId(preferences.getString("password", ""));

        } else {
            // Only non-Facebook users get the password inputs built at runtime, so mPasswordNew
            // and mPasswordRepeat stay null for Facebook users.
            populatePasswordFields();
            mLayoutInfo3.setVisibility(View.VISIBLE);
            mTextUserIcon.setVisibility(View.VISIBLE);
            mImageFacebook.setVisibility(View.GONE);
        }

        //***** RELLENAR EL RESTO DE DATOS DE USUARIO
        UserLoginTask userLoginTask = new UserLoginTask();
        // Fetches the profile using the stored credentials. The reply is handled in onPostExecute
        // on the UI thread after onCreate has returned, so the name and email start as the
        // layout's initial text.
        userLoginTask.setShowProgressDialog(false);
        userLoginTask.execute("https://www.backend.example/login/logindevice/format/json");

        //**** configuramos el comportamiento del teclado cuando se muestra
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Looks up every view from the inflated layout and applies the configured colors and fonts.
     * The pressable areas get state-list backgrounds: the main color when idle and the hover color
     * when pressed.
     */
    private void setupWidgets() {

        mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(this).mainColorHEX));

        // The logo works as a back button, because onClick routes it to closeActivity.
        mHeadBarLogoView = (android.view.View) findViewById(R.id.logoEmpresa);
        mHeadBarLogoView.setOnClickListener(this);

        mImageFacebook = (ProfilePictureView) findViewById(R.id.profile_pic);

        //***** TITULAR HEADBAR ****//
        mTitleTextView = (TextView) findViewById(R.id.titleScreen);
        mTitleTextView.setText(mContext.getResources().getString(R.string.my_info));
        mTitleTextView.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));


        //***** GESTIONAR LA CAPA B1 (BACKGROUND DE LA ZONA COMPLETA) *****//
        GradientDrawable shapeDrawableBack = Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).mainColorHEX,"#DEDEDE");
        GradientDrawable shapeDrawableBackPush = Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).hoverColorHEX,"#DEDEDE");
        StateListDrawable stateListDrawable = Util.createM4ButtonStateListDrawable(shapeDrawableBack, shapeDrawableBackPush);
        mLayoutInfo1 = (LinearLayout) findViewById(R.id.layoutInfo1);
        // Separate drawable sets are built for this block and for each button. A Drawable keeps a
        // single state and bounds, so sharing one between views would mix their pressed states.
        mLayoutInfo1.setBackgroundDrawable(stateListDrawable);

        //**** CAJAS INFO ADICIONAL *****//
        mLayoutInfoAdicional = (LinearLayout) findViewById(R.id.layoutInfoAdicional);

        // mLayoutInfo3's visibility is switched in onCreate. mLayoutPassword is the parent that
        // populatePasswordFields appends the runtime inputs to.
        mLayoutInfo3 = (LinearLayout) findViewById(R.id.layoutInfo3);
        mLayoutPassword = (LinearLayout) findViewById(R.id.layoutPassword);
        mPasswordView = (EditText) findViewById(R.id.editActualPassword);
        // The current-password field is masked here and stays masked; the show/hide checkbox only
        // affects the two new-password fields.
        mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

        mTextUserIcon = (TextView) findViewById(R.id.textUserIcon);
        mTextUserIcon.setTypeface(Util.getCategoriasFont(mContext));
        mTextUserIcon.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

        mTextName = (TextView) findViewById(R.id.textName);
        mTextName.setTypeface(Util.getRobotoMediumFont(mContext));
        mTextName.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

        mTextEmail = (TextView) findViewById(R.id.textEmail);
        mTextEmail.setTypeface(Util.getRobotoMediumFont(mContext));
        // Inserting B3 after '#' turns an RGB string into ARGB with alpha 0xB3 (179 of 255, about
        // 70% opaque). For example, #FFFFFF becomes #B3FFFFFF. This relies on the configured value
        // being in #RRGGBB form.
        mTextEmail.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX.replace("#", "#B3")));

        mTextInfoAdicional = (TextView) findViewById(R.id.textInfoAdicional);
        mTextInfoAdicional.setTypeface(Util.getRobotoMediumFont(mContext));

        mTextChangePassword = (TextView) findViewById(R.id.textChangePassword);
        mTextChangePassword.setTypeface(Util.getRobotoMediumFont(mContext));

        //***** GESTIONAR LA CAPA B3 (BOTON CONFIRMACION DE CAMBIO DE CLAVE) *****//
        GradientDrawable shapeDrawableBackButton = Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).mainColorHEX,"#DEDEDE");
        GradientDrawable shapeDrawableBackPushButton = Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).hoverColorHEX,"#DEDEDE");
        StateListDrawable stateListDrawableButton = Util.createM4ButtonStateListDrawable(shapeDrawableBackButton, shapeDrawableBackPushButton);

        mButtonConfirmar = (Button) findViewById(R.id.btnConfirmar);
        mButtonConfirmar.setTypeface(Util.getRobotoMediumFont(mContext));
        mButtonConfirmar.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
        mButtonConfirmar.setBackgroundDrawable(stateListDrawableButton);
        mButtonConfirmar.setOnClickListener(this);

//***** GESTIONAR LA CAPA B3 (BOTON CONFIRMACION DE ANULACION CUENTA *****//
        GradientDrawable shapeDrawableBackButton2 = Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).mainColorHEX,"#00000000");
        // The opt-out button uses a fully transparent stroke (#00000000) instead of #DEDEDE, so
        // only its fill color shows.
        GradientDrawable shapeDrawableBackPushButton2 = Util.createRoundedStrokeGradientDrawable(mContext,Util.getCfg(mContext).hoverColorHEX,"#00000000");

        StateListDrawable stateListDrawableButton2 = Util.createM4ButtonStateListDrawable(shapeDrawableBackButton2, shapeDrawableBackPushButton2);

        mButtonOptOut = (Button) findViewById(R.id.btnOptOut);
        mButtonOptOut.setTypeface(Util.getRobotoMediumFont(mContext));
        mButtonOptOut.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));
        mButtonOptOut.setBackgroundDrawable(stateListDrawableButton2);
        mButtonOptOut.setOnClickListener(this);

    }
    //***** GESTIONAR LA VISIBILIDAD DE LA CAPA CON LAS CONTRASEÑAS
    private void populatePasswordFields () {
        // Builds the new-password inputs in code. A weighted left column holds the two EditTexts
        // with a spacer between them, and a right column holds the show/hide checkbox. Both
        // columns are appended to mLayoutPassword.
        LinearLayout layoutContainer = new LinearLayout(mContext);
        layoutContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutContainer.setOrientation(LinearLayout.HORIZONTAL);

        //***** VISTA DE LA IZQUIERDA DEL LAYOUT *****//
        LinearLayout layoutLeft = new LinearLayout(mContext);
        // Weight 1 lets the left column take whatever width the wrap-content checkbox column
        // leaves over.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        layoutLeft.setOrientation(LinearLayout.VERTICAL);
        layoutLeft.setLayoutParams(param);

        //***** VISTA DE LA DERECHA DEL LAYOUT *****//
        LinearLayout layoutRight = new LinearLayout(mContext);
        layoutRight.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT));

        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity=Gravity.CENTER_VERTICAL;
        final CheckBox checkPassword = new CheckBox(mContext);
        checkPassword.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.show_pass));
        checkPassword.setText(R.string.hide_password);
        checkPassword.setPadding(10,10,10,10);
        checkPassword.setLayoutParams(param);
        // Checked means hidden, so the box starts checked to match the masked input types the
        // fields are given below.
        checkPassword.setChecked(true);
        checkPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting TYPE_CLASS_TEXT alone drops the password variation and reveals the text;
                // adding TYPE_TEXT_VARIATION_PASSWORD back masks it again.
                if(checkPassword.isChecked()){
                    //ocultar contraseña
                    mPasswordNew.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    mPasswordRepeat.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

                }else{
                    //mostrar contraseña
                    mPasswordNew.setInputType(InputType.TYPE_CLASS_TEXT);
                    mPasswordRepeat.setInputType(InputType.TYPE_CLASS_TEXT);

                }
            }
        });

        layoutRight.addView(checkPassword);
        mPasswordNew = new EditText(mContext);
        // The height is 50 dip passed through Util.dipToPixels, so it tracks screen density. The
        // spacer below, by contrast, is 20 raw pixels.
        mPasswordNew.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int)Util.dipToPixels(mContext,50)));
        mPasswordNew.setTextSize(14);
        mPasswordNew.setHintTextColor(Color.parseColor("#666666"));
        mPasswordNew.setPadding(25, 0, 0, 0);
        mPasswordNew.setBackgroundResource(R.drawable.bg_app_button_with_rounded_white_corners);
        mPasswordNew.setHint(mContext.getResources().getString(R.string.new_password));
        mPasswordNew.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        layoutLeft.addView(mPasswordNew);

        //***** ESPACIADOR DE 20 PIXELES  ENTRE LOS 2 EDITEXT *****//
        View v = new View(mContext);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,20));

        v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutLeft.addView(v);

        mPasswordRepeat = new EditText(mContext);
        mPasswordRepeat.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,(int)Util.dipToPixels(mContext,50)));
        mPasswordRepeat.setTextSize(14);
        mPasswordRepeat.setHintTextColor(Color.parseColor("#666666"));
        mPasswordRepeat.setPadding(25, 0, 0, 0);
        mPasswordRepeat.setBackgroundResource(R.drawable.bg_app_button_with_rounded_white_corners);
        mPasswordRepeat.setTag("ConfirmarPass");
        mPasswordRepeat.setHint(mContext.getResources().getString(R.string.confirm_password));
        mPasswordRepeat.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        layoutLeft.addView(mPasswordRepeat);

        // Adding left before right places the checkbox to the right of the inputs.
        mLayoutPassword.addView(layoutLeft);
        mLayoutPassword.addView(layoutRight);
    }

    //***** GESTIONAR LA CREACION DEL LAYOUT **//
    public void populateLayoutInfo2(JSONObject jObject) {
        // Walks every key of the login reply and skips those already shown in the header or kept
        // internal: name, surname, idAdvertiser, currentPoints, email, created_at and
        // idUserDevice. Each remaining non-empty value adds views to mLayoutInfoAdicional in the
        // iterator's order.
        Iterator<?> keys = jObject.keys();
        while( keys.hasNext() ) {
            String key = (String) keys.next();
            if (!key.equals("name") && !key.equals("surname") && !key.equals("idAdvertiser") && !key.equals("currentPoints") && !key.equals("email") && !key.equals("created_at") && !key.equals("idUserDevice")) {
                try {
                    String value = jObject.getString(key);

                    // Empty values add nothing. For example, a key whose value is "" produces no
                    // views. A non-empty value whose key has no configured title adds only the
                    // grey value line.
                    if (!value.isEmpty()) {
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

                        // When the registration config names this key, a black 14sp title goes
                        // above the grey 12sp value. An empty title skips that line.
                        String titleDataInfo = checkNamePostValue(key);
                        if (!titleDataInfo.isEmpty()) {
                            TextView textTitleValue = new TextView(mContext);
                            textTitleValue.setLayoutParams(param);
                            textTitleValue.setPadding(Util.convertPixelsToDp(8, mContext), Util.convertPixelsToDp(8, mContext), Util.convertPixelsToDp(8, mContext), Util.convertPixelsToDp(8, mContext));
                            textTitleValue.setText(titleDataInfo);
                            textTitleValue.setTextColor(Color.parseColor("#000000"));
                            textTitleValue.setTextSize(14f);
                            textTitleValue.setTypeface(Util.getRobotoMediumFont(mContext));
                            mLayoutInfoAdicional.addView(textTitleValue);
                        }

                        TextView textValue = new TextView(mContext);
                        textValue.setLayoutParams(param);
                        textValue.setPadding(Util.convertPixelsToDp(8, mContext), Util.convertPixelsToDp(8, mContext), Util.convertPixelsToDp(8, mContext), Util.convertPixelsToDp(8, mContext));
                        textValue.setText(value);
                        textValue.setTextColor(Color.parseColor("#808080"));
                        textValue.setTextSize(12f);
                        textValue.setTypeface(Util.getRobotoMediumFont(mContext));
                        mLayoutInfoAdicional.addView(textValue);

                    }
                } catch (JSONException e) {
                    // A JSONException for one key is printed and the loop moves on to the next
                    // key.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Maps a reply key to the display name of the registration field whose "post" equals that key,
     * using the JSON stored under "fullNewJsonConfig". The first matching field wins. It returns
     * "" when the preference is missing or unparsable, when the config has no "categoriesNew",
     * when no field matches, or on any other exception, since the catch swallows them all.
     */
    private String checkNamePostValue (String key) {
        String titlePostValueToReturn = "";

        //***** ACCEDEMOS A LAS PREFERENCES PARA COMPROBAR LOS DATOS
        String jsonForRegister = preferences.getString("fullNewJsonConfig", "");
        try {
            JSONObject obj = new JSONObject(jsonForRegister);
            if (obj.has("categoriesNew")) {
                //***** INFORMACION PARA EL REGISTRO ******//
                JSONArray registrationFields = obj.getJSONArray("registrationField");

                for (int i = 0; i < registrationFields.length(); i++) {
                    JSONObject jRegFieldObj = registrationFields.getJSONObject(i);
                    String post = jRegFieldObj.getString("post");

                    if (key.equals(post)) {
                        titlePostValueToReturn = jRegFieldObj.getString("name");
                        break;
                    }

                }
            }
        } catch (Exception ex) {

        }

        return titlePostValueToReturn;
    }

    @Override
    public void onClick(View v) {

        // Views are matched by reference, so only the three listeners registered in setupWidgets
        // reach these branches.
        if (v == mHeadBarLogoView) {
            closeActivity();
        } else if (v == mButtonConfirmar) {
            // The current password must be non-blank, and the new and repeated passwords must
            // match and be non-empty. Both failures show the same please_fill_password Toast. A
            // fresh UserUpdateTask is created per click, because an AsyncTask instance can execute
            // only once.
            if (mPasswordView.getText().toString().trim().isEmpty()) {
                Toast.makeText(mContext, R.string.please_fill_password, Toast.LENGTH_SHORT).show();
            } else {
                if (validPassword(mPasswordNew.getText().toString().trim(), mPasswordRepeat.getText().toString().trim())) {
                    //***** IR A ACTUALIZAR DATOS
                    UserUpdateTask actualizarUsuario = new UserUpdateTask();
                    actualizarUsuario.setShowProgressDialog(true);
                    actualizarUsuario.execute("https://www.backend.example/login/editUser");
                } else {
                    Toast.makeText(mContext, R.string.please_fill_password, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v == mButtonOptOut) {
            darDeBaja();
        }

    }
    @Override
    public void onBackPressed() {
        // Back presses go through closeActivity, so they get the same exit animation as the logo.
        closeActivity();
    }

    private void closeActivity()
    {
        // overridePendingTransition is called right after finish so the custom animation pair
        // applies to this close.
        finish();
        overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_open_exit);
    }

    private boolean validPassword(String textPassword, String textConfirmPassword) {

        // Reads the two new-password fields directly and compares them after trimming. For
        // example, "abc " and "abc" match and pass. Two blank fields fail, because both must be
        // non-empty.
        if (mPasswordNew.getText().toString().trim().equals(mPasswordRepeat.getText().toString().trim()) && !mPasswordNew.getText().toString().trim().equals("") && !mPasswordRepeat.getText().toString().trim().equals("")) {
            return true;
        } else {
            return false;
        }

    }

    //Funcion de dar de baja a un usuario
    public void darDeBaja() {
        // Asks for confirmation first. Accept checks connectivity and starts SendOptOut, or shows
        // a no-connection Toast if there is none. Cancel just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.menu_unregister);
        builder.setMessage(R.string.menu_unregister_message);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (Utils.networkAvailable(getApplicationContext())) {
                    try {
                        // Any exception thrown while starting the task is swallowed, so the user
                        // sees no message in that case.
                        SendOptOut darBajaUsuario = new SendOptOut();
                        darBajaUsuario.setShowProgressDialog(true);
                        darBajaUsuario.execute("https://www.backend.example/api/users/deleteUser");

                    } catch(Exception ex) {

                    }
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_dispone_de_una_conexion_activa_de_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Posts the stored "udid" as "id" to the delete-user endpoint with the API key header. The
     * outcome is recorded in opciondeVuelta: 1 for 200, 2 for 400 or 503, 3 for a protocol or I/O
     * failure. Any other status leaves 0, and onPostExecute then shows nothing.
     */
    public class SendOptOut extends AsyncTask<String, String, String> {
        private boolean showProgressDialog  = false;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only
         * after doInBackground returns, so the value read there is the one just set.
         */
        int opciondeVuelta =0;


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
            String result = "";
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("id", preferences.getString("udid", "")));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                // The body is read before the status is checked, so error replies still deliver
                // their text for the case 2 message.
                result = EntityUtils.toString(response.getEntity());
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    opciondeVuelta = 1;
                } else if ((statusLine.getStatusCode() == 400)||(statusLine.getStatusCode() == 503)) {
                    opciondeVuelta =2;
                }

            } catch (ClientProtocolException e) {
                opciondeVuelta = 3;
            } catch (IOException e) {
                opciondeVuelta = 3;
            } finally {
                // Releases the client's connections on every path, including failures.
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
                        Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.gracias_optout), Toast.LENGTH_SHORT).show();
                        //*** VAMOS A LIMPIAR LA INFORMACION DEL USUARIO GUARDADO EN LAS PREFERENCIAS
                        SharedPreferences.Editor editor = preferences.edit();
                        // Success clears the login flags, the stored credentials and the
                        // identifiers, including X-API-KEY and udid, so the stored session no
                        // longer identifies a user. The edits are saved through
                        // SharedPreferencesCompat.apply before the screen closes.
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

                        closeActivity();

                    break;
                    case 2:
                        // Shows the server's own message. The quotes are stripped and the text
                        // trimmed, HTML entities are decoded twice through Html.fromHtml, and Java
                        // escape sequences are turned into characters. For example, a body of
                        // "\"Error\"" displays as Error.
                        Toast.makeText(getApplicationContext(), StringEscapeUtils.unescapeJava(Html.fromHtml(Html.fromHtml(result.replace("\"", "")
                                .trim()).toString()).toString()), Toast.LENGTH_SHORT).show();
                    break;
                    case 3:
                        Toast.makeText(getApplicationContext(), R.string.error_interno, Toast.LENGTH_SHORT).show();
                    break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Re-authenticates with the stored emailRegistro and password, the advertiser id, the Xtify
     * XID and the platform, and returns the profile JSON. opcionDevuelta is 5 when there is no
     * network (no request is sent), 1 for 200, 2 for 400, 3 for 401, and 4 for other statuses or
     * I/O failures. onPostExecute acts only on 1 (fill the profile) and 4 (error Toast), so 2, 3
     * and 5 show nothing.
     */
    private class UserLoginTask extends AsyncTask<String, String, String>  {
        private  boolean showProgressDialog    =   false;
        private int opcionDevuelta =0;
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
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);
            httppost.addHeader("X-API-KEY", x_api_key);
            String result = "";
            try {
                // The connectivity check happens before any request is built; the finally block
                // still shuts the client down on this path.
                if (!Utils.networkAvailable(mContext)) {
                    opcionDevuelta =5;
                    result = "No dispone de conexión a internet";
                } else {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    nameValuePairs.add(new BasicNameValuePair("email", preferences.getString("emailRegistro", "")));
                    nameValuePairs.add(new BasicNameValuePair("password", preferences.getString("password", "")));
                    nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(mContext).idAdvertiser)));
                    nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(mContext)));
                    nameValuePairs.add(new BasicNameValuePair("platform", "Android"));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    HttpResponse response = httpclient.execute(httppost);
                    result =  EntityUtils.toString(response.getEntity());

                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == RESPONSE_OK) {
                        opcionDevuelta = 1;
                    } else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
                        opcionDevuelta =2;
                    } else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
                        opcionDevuelta =3;
                    } else {
                        opcionDevuelta = 4;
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
                switch (opcionDevuelta) {
                    case 1:
                        try {
                            // Requires name, surname and email in the reply. If any is missing,
                            // getString throws, the empty catch leaves the header as it was, and
                            // the extra-info list is skipped.
                            JSONObject jObject = new JSONObject(result);
                            String name = jObject.getString("name");
                            String surname = jObject.getString("surname");
                            mTextName.setText(name + " " + surname);
                            String email = jObject.getString("email");
                            mTextEmail.setText(email);
                            populateLayoutInfo2(jObject);
                        } catch (Exception e) {

                        }
                    break;
                    case 4:
                        Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
                    break;
                    default:
                    break;
                }
            }
        }
    }

    /**
     * Changes the password in up to two requests. Without a hash it posts the shown email and the
     * current password. A 201 reply carries a hash in its body, which is stored and sent by a new
     * task together with the new password. A 200 finishes the change, a 401 means data is missing,
     * and anything else, or an I/O failure, is reported as an internal error.
     */
    public class UserUpdateTask extends AsyncTask<String, String, String> {
        private  boolean showProgressDialog    =   false;
        private int RESPONSE_OK = 200;
        private int RESPONSE_OK_HASH = 201;
        private int RESPONSE_ERROR = 500;
        private int RESPONSE_MISSING_PARAMS = 400;
        private int RESPONSE_USER_EXIST = 401;
        private int RESPONSE_MISSING_PARAMS_UPDATE = 401;
        private int opcionDevuelta =0;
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
            // The dialog is non-cancelable, so the user cannot use the screen until onPostExecute
            // dismisses it.
            if (showProgressDialog) {
                progress = new ProgressDialog(mContext);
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
            String result = "";
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // The empty hash marks the first step of the exchange; a non-empty one marks the
                // second.
                if (hash.equals("")) {
                    //**** SIN HASH: SE ENVIAN EMAIL Y CONTRASEÑA ACTUAL
                    nameValuePairs.add(new BasicNameValuePair("email", mTextEmail.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair("password", mPasswordView.getText().toString().trim()));
                } else {
                    nameValuePairs.add(new BasicNameValuePair("hash", hash));
                    nameValuePairs.add(new BasicNameValuePair("newpassword", mPasswordNew.getText().toString().trim()));
                }
                nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(mContext).idAdvertiser)));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                HttpResponse response = httpclient.execute(httppost);
                result =  EntityUtils.toString(response.getEntity());
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == RESPONSE_OK) {
                    opcionDevuelta = 1;
                } else if (statusLine.getStatusCode() == RESPONSE_OK_HASH) {
                    opcionDevuelta =2;
                } else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS_UPDATE) {
                    opcionDevuelta =3;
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
            // The dialog is dismissed before the outcome is handled, so a chained request in case
            // 2 can show its own dialog.
            progress.dismiss();
            if (result != null) {
                switch (opcionDevuelta) {
                    case 1:
                        // Saves the new password under "password" so UserLoginTask's next refresh
                        // logs in with it. The three inputs are then cleared, and hash is reset so
                        // the next change starts again with the email and current password.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("password", mPasswordNew.getText().toString().trim());
                        SharedPreferencesCompat.apply(editor);

                        mPasswordView.setText("");
                        mPasswordNew.setText("");
                        mPasswordRepeat.setText("");
                        mPasswordView.requestFocus();

                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.update_ok), Toast.LENGTH_SHORT).show();
                        hash = "";
                     break;
                    case 2:
                        //***** CON EL HASH RECIBIDO SE REPITE LA PETICION CON LA NUEVA CONTRASEÑA
                        hash = result.replace("\"", "").trim();
                        try {
                        //***** IR A ACTUALIZAR DATOS
                        UserUpdateTask actualizarUsuario = new UserUpdateTask();
                        actualizarUsuario.setShowProgressDialog(true);
                        actualizarUsuario.execute("https://www.backend.example/login/editUser");
                        } catch(Exception ex) {

                        }
                     break;
                    case 3:
                        // A 401 reply shows this fixed Spanish message instead of a string
                        // resource.
                        Toast.makeText(mContext, "Faltan datos necesarios para poder actualizar", Toast.LENGTH_SHORT).show();
                    break;
                    case 4:
                        Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
