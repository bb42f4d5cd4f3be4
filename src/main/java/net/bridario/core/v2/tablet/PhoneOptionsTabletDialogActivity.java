/*
 * Tablet dialog that offers to dial one phone number. onCreate stores the number from the
 * "telefono" extra, and setupWidgets registers this activity as the click listener for the cancel
 * and phone views. onClick tells those two views apart by identity.
 */
package net.bridario.core.v2.tablet;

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

public class PhoneOptionsTabletDialogActivity extends Activity implements View.OnClickListener{

    private ViewGroup mLayoutRootNode;
    private View mCancelButton;
    private View mCallPhoneTextView1;

    public SharedPreferences preferences;
    private String phone = "";
    private String mColor1 = "";

    /**
     * Refers to the activity itself and is used wherever a Context is needed.
     */
    private Context mContext = this;

    @Override
    public void onClick(View v) {
        if(v == mCancelButton){
            closeActivity();
        }else if(v == mCallPhoneTextView1 ){
            try {
                // An empty number, for example after reading the extra failed in onCreate, is
                // replaced by the config phone at the moment of the tap.
                if(phone.equals("")) phone = Util.getCfg(mContext).phone;
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent dialPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                startActivity(dialPhone);
                closeActivity();
            }catch(Exception e){
                Toast.makeText(mContext, "Oops! Error!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_phone_options);

        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);


        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            if (getIntent() == null) {
                // When there is no intent, the number comes from the app config instead of the
                // extras.
                phone = Util.getCfg(this).phone;
            } else {
                phone = getIntent().getExtras().getString("telefono");
            }
        }catch(Exception e){
            phone = "";
        }
        mColor1 = Util.getCfg(mContext).mainColorHEX;

        setupWidgets();

    }

    private void setupWidgets(){
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mCancelButton = findViewById(R.id.btnCancel);
        mCallPhoneTextView1 = findViewById(R.id.txtPhone1);
        mCancelButton.setOnClickListener(this);
        mCallPhoneTextView1.setOnClickListener(this);

        // Applies the Roboto regular font to the views under the root node.
        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }

    @Override
    public void onBackPressed(){
        closeActivity();
    }

    private void closeActivity(){
        finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }




}
