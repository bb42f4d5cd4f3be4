/*
 * Collects a user name and phone number and returns them to the activity that started this one.
 * Save checks that both fields are non-empty, shows a toast if one is missing, and otherwise puts
 * both strings as extras in a RESULT_OK Intent before finishing. Cancel and back finish without
 * setting a result, so the caller gets the default canceled result.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Activity para registrar los datos del usuario que está interactuando con la aplicación.
 */
public class UserDataActivity extends Activity implements View.OnClickListener {

	private String mColor1 = "";
	private Context mContext = this;

	private EditText mInputUserNameView;
	private EditText mInputUserPhoneNumberView;
	private View mSaveView;
	private View mCancelView;
	private ViewGroup mLayoutRootNode;
	public SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_data);
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

		preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
		mColor1 = Util.getCfg(mContext).mainColorHEX;

		setupWidgets();
	}

	private void setupWidgets() {
		mLayoutRootNode = ViewGroup.class.cast(findViewById(R.id.rootNode));
		mInputUserNameView = EditText.class.cast(findViewById(R.id.txtUserName));
		mInputUserPhoneNumberView = EditText.class.cast(findViewById(R.id.txtUserPhoneNumber));
		mSaveView = findViewById(R.id.btnSave);
		mCancelView = findViewById(R.id.btnCancel);

		// On API levels above 10 the two buttons get rounded-corner backgrounds and 11 dp of
		// vertical padding, turned into pixels for the current screen density.
		if (Build.VERSION.SDK_INT > 10) {
			int padding = Utils.convertFromDipToPixels(this, 11);
			mSaveView.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			mSaveView.setPadding(0, padding, 0, padding);
			mCancelView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
			mCancelView.setPadding(0, padding, 0, padding);
		}

		mSaveView.setOnClickListener(this);
		mCancelView.setOnClickListener(this);
		FontUtils.setTypeFace(this, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
	}	

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view that was clicked is compared by reference.
		if (v == mCancelView) {
			closeActivity();
		} else if (v == mSaveView) {
			String userName = mInputUserNameView.getText().toString();
			String userPhoneNumber = mInputUserPhoneNumberView.getText().toString();
			// Only empty input is refused; the text is not trimmed, so a field holding only spaces
			// passes.
			if ((userName.length() == 0) || (userPhoneNumber.length() == 0)) {
				Toast.makeText(this, R.string.error_user_data_required, Toast.LENGTH_SHORT).show();
			} else {
				Intent intentResponse = new Intent();
				intentResponse.putExtra("com.bridario.puublix2.extra.user_name", userName);
				intentResponse.putExtra("com.bridario.puublix2.extra.user_phone", userPhoneNumber);
				// The result must be set before finish so that it reaches the caller.
				setResult(RESULT_OK, intentResponse);
				closeActivity();
			}
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		// The slide-down exit animation matches the slide-up entry set in onCreate.
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}
}
