/*
 * Shows a phone-options panel that slides up from the bottom and lets the user either open the
 * dialer or dismiss the panel. onCreate takes the number from the launching intent's "telefono"
 * extra, and falls back to an empty string on failure. onClick then falls back again to the
 * configured phone from Util.getCfg when the number is null or empty. Cancel, back and a
 * successful dial all leave through closeActivity, so the slide-down animation plays on each of
 * them.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class PhoneOptionsDialog extends Activity implements View.OnClickListener {

    private View mCancelButton, mCallPhoneTextView1;
    private ViewGroup mLayoutRootNode;
    // SharedPreferences
    public SharedPreferences preferences;
    private String phone = "";

    /* color1 */
    private String mColor1 = "";

    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone_options);
        // The panel slides in from the bottom, and the 0 leaves the activity underneath
        // unanimated.
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

        // inicializo SharedPreferences
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // With no extras, getExtras returns null and getString throws, and the catch turns that
        // into an empty number that onClick resolves later.
        try {
            if (getIntent() == null) {
                phone = Util.getCfg(this).phone;
            } else {
                // get args
                Bundle bundle;
                bundle = getIntent().getExtras();
                phone  = bundle.getString("telefono");
            }
        } catch (Exception e) {
            phone = "";
        }


        // color1
        mColor1 = Util.getCfg(mContext).mainColorHEX;

        setupWidgets();
    }

    /**
     * Función usada para setear los widgets del Layout.
     */
    private void setupWidgets() {
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mCancelButton = findViewById(R.id.btnCancel);
        mCallPhoneTextView1 = findViewById(R.id.txtPhone1);

        // Cancelar
        mCancelButton.setOnClickListener(this);

        // LLamar telf
        mCallPhoneTextView1.setOnClickListener(this);

        // Cambio la tipografía
        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelButton) {
            closeActivity();
        } else if (v == mCallPhoneTextView1) {
            try {
                if (phone == null || phone.equals(""))
                    phone = Util.getCfg(mContext).phone;

                // ACTION_DIAL only opens the dialer with the number filled in, for example
                // "tel:123" for phone "123". The user still places the call.
                final Intent intentRequestCall = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(intentRequestCall);
                // The panel closes only after the dialer starts. If startActivity throws, the
                // toast shows and the panel stays open.
                closeActivity();
            } catch (Exception e) {
                Toast.makeText(mContext, "Oops! Error!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Función que destruye la actividad actual.
     */
    private void closeActivity() {
        // The exit animation is set right after finish so that it applies to this closing
        // transition.
        finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
