/*
 * Gates a protected category behind a PIN before opening its notifications. onCreate takes the
 * category id from the launching intent and looks the Categoria up in the app configuration. It
 * keeps the category's protectedStr as the expected PIN and tints the title and OK button from the
 * configured colors. onClick checks the typed entry with Util.isValidPassword. On a match it
 * builds a NotificationFilter on id_category, opens the gallery or the plain notification list
 * depending on the category type, and finishes.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v2.config.Configuration;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class PasswordActivity extends Activity implements View.OnClickListener {

	private ViewGroup mLayoutParent;

	private Context mContext;

	private String userPIN = "";

	private EditText pinTextView;

	private View okButton;

	private Categoria categoria;

	private Handler handler = new Handler();

	/**
	 * Keeps the activity itself as its Context; it is only used from onCreate on, once the
	 * activity is attached.
	 */
	public PasswordActivity() {
		super();
		mContext = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		mLayoutParent = (ViewGroup) this.findViewById(R.id.rootNode);

		// Falls back to 0 when the extra is absent. The id must be a key of categoryMapById, since
		// the found category's fields are read straight away.
		int catId = this.getIntent().getIntExtra("com.bridario.puublix2.extra.category_id", 0);

		Configuration cfg = Util.getCfg(this);
		this.categoria = cfg.categoryMapById.get(catId);
		this.userPIN = categoria.protectedStr;

		// Keeps the soft keyboard hidden when the screen opens, so the user has to tap the field
		// first.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		ViewGroup group = (ViewGroup) findViewById(R.id.rootNode);

		TextView categoryName = (TextView) findViewById(R.id.category_name);
		categoryName.setText(categoria.title);
		categoryName.setTextColor(Color.parseColor(Util.getCfg(this.getApplicationContext()).mainColorHEX));

		pinTextView = (EditText) this.findViewById(R.id.txtPassword);
		okButton = this.findViewById(R.id.btnOK);

		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(this.getApplicationContext(),
				Util.getCfg(this.getApplicationContext()).mainColorHEX,
				Util.getCfg(this.getApplicationContext()).foregroundHEX);
		// The pressed state reuses the main color with an alpha prefix. Assuming a six-digit
		// value, "#3366CC" becomes "#703366CC", the same color at alpha 0x70 in #AARRGGBB form.
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(this.getApplicationContext(),
				Util.getCfg(this.getApplicationContext()).mainColorHEX.replace("#", "#70"),
				Util.getCfg(this.getApplicationContext()).foregroundHEX);
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		okButton.setBackgroundDrawable(stateDrawable);

		// Masks the typed characters as password dots.
		pinTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());

		okButton.setOnClickListener(this);

		// Interface types 1, 2, 4, 7 and 9 get Roboto Regular and type 3 gets Roboto Light; any
		// other type keeps the layout's own fonts.
		switch (Util.getCfg(mContext).tipoInterfaz) {
			case 1:
				FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);

				break;
			case 2:
				FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 3:
				FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_LIGHT, true, false);

				break;
			case 4:
				FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);

				break;
			case 7:
				FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 9:
				FontUtils.setTypeFace(mContext, mLayoutParent, FontUtils.Font.ROBOTO_REGULAR, true, false);

				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == okButton) {
			String userEntry = pinTextView.getText().toString();
			// An empty entry only shows the request toast and leaves the field as it is.
			if (TextUtils.isEmpty(userEntry)) {
				Toast.makeText(PasswordActivity.this, getResources().getString(R.string.request_pin_code), Toast.LENGTH_SHORT).show();
			} else if (!Util.isValidPassword(userPIN, userEntry)) {
				resetTextView(getResources().getString(R.string.pin_failed));
			} else {
				Intent intent = new Intent();
				// type must be non-null, since equals is called on it.
				if (categoria.type.equals("gallery")) {
                    NotificationFilter filter  = new NotificationFilter();
                    filter.setSelection("id_category = ?");
                    // extraData must map "idCategory" to an Integer. Another type fails the cast,
                    // and a missing entry fails on toString.
                    filter.setSelectionArgs(new String[]{ ((Integer) categoria.extraData.get("idCategory")).toString() });
					intent.setClass(this, NotificationsGalleryListActivity.class);
					intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
					intent.putExtra("Categoria", categoria.title);
					// Only the gallery branch passes the category id on to the next screen.
					intent.putExtra("com.bridario.puublix2.extra.category_id", categoria.id);
					// With CLEAR_TOP, if the target activity is already in the task, the
					// activities above it are closed instead of a new copy being stacked on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} else {
                    NotificationFilter filter  = new NotificationFilter();
                    filter.setSelection("id_category = ?");
                    filter.setSelectionArgs(new String[]{ ((Integer) categoria.extraData.get("idCategory")).toString() });
					intent.setClass(this, NotificationsListActivity.class);
					intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
					intent.putExtra("Categoria", categoria.title);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				Util.startActivityWithTransition(this, intent);
				// Finishing removes the PIN screen, so Back from the list does not return here.
				finish();
			}
		}
	}

	private void resetTextView(String message) {
		pinTextView.setText("");
		Toast.makeText(PasswordActivity.this, message, Toast.LENGTH_SHORT).show();
	}

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Calling overridePendingTransition right after finish sets the animation used for this close.
     */
    private void closeActivity() {
        finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    }

}
