/*
 * Tablet dialog that asks the user to choose between normal and Facebook registration, or to
 * cancel. The caller learns the choice from a "result" extra: "normal", "facebook" or "cancelar".
 * setupWidgets tints the back icon and builds a two-drawable state list for each button, using
 * config colours for the normal button, the facebook colour resources for the Facebook button and
 * fixed grey for cancel.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class RegisterTabletDialogActivity extends Activity{


    /**
     * Refers to the activity itself. It is safe to pass as a Context from onCreate onward because
     * the framework attaches the activity before onCreate.
     */
    private Context mContext = this;
    private TextView txtRegisterIcon;

    public SharedPreferences preferences;
    private Button btnNormal, btnFacebook, btnCancelar;
    private String mainColor = "";

    private ImageView mImageBackIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // set content view
        setContentView(R.layout.register_tablet_dialog);
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
        // Keeps the soft keyboard hidden, since the dialog has only buttons.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        mainColor = Util.getCfg(mContext).mainColorHEX;

        setupWidgets();

    }

    private void setupWidgets() {

        mImageBackIcon = (ImageView) findViewById(R.id.imageBackIcon);
        // Tints the back icon with the config main colour, and Color.parseColor throws if that
        // value is not a valid colour string.
        mImageBackIcon.setColorFilter(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

        txtRegisterIcon = (TextView)findViewById(R.id.txtIconRegisterDialog);
        // The register icon text is drawn with the typeface from Util.getCategoriasFont.
        txtRegisterIcon.setTypeface(Util.getCategoriasFont(mContext));

        // The normal button's state list combines a drawable filled and stroked with the main
        // colour and another that uses the hover colour.
        GradientDrawable roundedColor0 = Util
                .createRoundedStrokeGradientDrawable(getApplicationContext(),
                        Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).mainColorHEX,
                        1.0f, 2.0f);
        GradientDrawable roundedColor1 = Util
                .createRoundedStrokeGradientDrawable(getApplicationContext(),
                        Util.getCfg(getApplicationContext()).hoverColorHEX,
                        Util.getCfg(getApplicationContext()).hoverColorHEX, 1.0f, 2.0f);

        // The facebook and facebook_pressed colour resources are read as strings and passed in the
        // same way as the hex config values.
        GradientDrawable roundedColor2 = Util
                .createRoundedStrokeGradientDrawable(
                        getApplicationContext(),
                        mContext.getResources().getString(
                                R.color.facebook), mContext.getResources()
                                .getString(R.color.facebook), 1.0f, 2.0f);
        GradientDrawable roundedColor3 = Util
                .createRoundedStrokeGradientDrawable(
                        getApplicationContext(),
                        mContext.getResources().getString(
                                R.color.facebook_pressed), mContext
                                .getResources().getString(R.color.facebook_pressed),
                        1.0f, 2.0f);

        Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                        Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).mainColorHEX,
                        1.0f, 2.0f);
        Util.createRoundedStrokeGradientDrawable(getApplicationContext(),
                        Util.getCfg(getApplicationContext()).hoverColorHEX,
                        Util.getCfg(getApplicationContext()).hoverColorHEX, 1.0f, 2.0f);

        Util.createRoundedStrokeGradientDrawable(
                        getApplicationContext(),
                        mContext.getResources().getString(
                                R.color.facebook), mContext.getResources()
                                .getString(R.color.facebook), 1.0f, 2.0f);
        Util.createRoundedStrokeGradientDrawable(
                        getApplicationContext(),
                        mContext.getResources().getString(
                                R.color.facebook_pressed), mContext
                                .getResources().getString(R.color.facebook_pressed),
                        1.0f, 2.0f);

        // Both cancel drawables use the same fixed light grey, so the cancel button looks the same
        // in both of its states.
        GradientDrawable roundedColorCancel2 = Util
                .createRoundedStrokeGradientDrawable(mContext, "#DEDEDE",
                        "#DEDEDE", 1.0f, 2.0f);
        GradientDrawable roundedColorCancel3 = Util
                .createRoundedStrokeGradientDrawable(mContext, "#DEDEDE",
                        "#DEDEDE", 1.0f, 2.0f);

        StateListDrawable btnStateCancel = Util
                .createM4ButtonStateListDrawable(roundedColorCancel2,
                        roundedColorCancel3);

        StateListDrawable btnState0 = Util
                .createM4ButtonStateListDrawable(roundedColor0, roundedColor1);

        StateListDrawable btnState1 = Util
                .createM4ButtonStateListDrawable(roundedColor2, roundedColor3);

        btnNormal = (Button) findViewById(R.id.btnNormal);
        btnNormal.setBackgroundDrawable(btnState0);
        // White text is fixed here and does not follow the config foreground colour.
        btnNormal.setTextColor(Color.parseColor("#FFFFFF"));

        btnFacebook = (Button) findViewById(R.id.btnFacebook);
        btnFacebook.setBackgroundDrawable(btnState1);
        btnFacebook.setTextColor(Color.parseColor("#FFFFFF"));

        btnCancelar = (Button) findViewById(R.id.btnCancel);
        btnCancelar.setBackgroundDrawable(btnStateCancel);
        // The cancel text colour comes from the almost_black resource rather than a hex string.
        btnCancelar.setTextColor(this.getResources().getColor(R.color.almost_black));

    }

    /**
     * Even cancel reports RESULT_OK, so the caller has to read the "result" extra to tell cancel
     * apart from a choice.
     */
    public void cancelar(View v){

        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","cancelar");
        setResult(Activity.RESULT_OK,returnIntent);
        closeActivity();  }

    public void toFacebook(View v){
        // Devolvemos el resultado con el valor "facebook"
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","facebook");
        setResult(Activity.RESULT_OK, returnIntent);
        closeActivity();
    }

    public void toNormal(View v){
        // Devolvemos el resultado con el valor "normal"
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result","normal");
        setResult(Activity.RESULT_OK, returnIntent);
        closeActivity();

    }


    @Override
    public void onBackPressed(){
        closeActivity();
    }

    /**
     * The slide-down exit animation is set right after finish so that it replaces the default
     * transition.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
