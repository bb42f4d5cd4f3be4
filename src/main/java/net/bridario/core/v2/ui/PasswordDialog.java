/*
 * Offers the same PIN check as a Dialog over a host activity instead of as a separate screen.
 * createDialog builds a title-less, transparent-backed dialog from the password layout. It styles
 * the category title and OK button from the configuration and attaches a DialogOkListener. That
 * listener compares the entry with the category's protectedStr and, on a match, calls the caller's
 * OnPasswordAcceptedListener and dismisses the dialog. The dialog is returned unshown, so the
 * caller must call show().
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class PasswordDialog {

	public static Dialog createDialog(final Activity activity, OnPasswordAcceptedListener listener, Categoria categoria) {
		// Sets the translucent theme on the host activity itself, not only on the dialog.
		activity.setTheme(R.style.Theme_Translucent);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View body = inflater.inflate(R.layout.activity_password, null);

		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the shapes drawn by the layout are visible
		// around the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.activity_password);
		dialog.setOwnerActivity(activity);

		ViewGroup mLayoutRootNode = (ViewGroup) dialog.findViewById(R.id.rootNode);

		TextView categoryName = (TextView) dialog.findViewById(R.id.category_name);
		categoryName.setText(categoria.title);
		categoryName.setTextColor(Color.parseColor(Util.getCfg(activity).mainColorHEX));

		EditText pinTextView = (EditText) dialog.findViewById(R.id.txtPassword);
		pinTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
		View okButton = dialog.findViewById(R.id.btnOK);
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(activity,
				Util.getCfg(activity).mainColorHEX, Util.getCfg(activity).foregroundHEX);
		// The pressed state uses the configured hover color rather than a tinted main color.
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(activity,
				Util.getCfg(activity).hoverColorHEX, Util.getCfg(activity).foregroundHEX);
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		okButton.setBackgroundDrawable(stateDrawable);
		((TextView)okButton).setTextColor(Color.parseColor(Util.getCfg(activity).foregroundHEX));
		okButton.setOnClickListener(new DialogOkListener(dialog, activity, body, listener, categoria));

		// Types 1, 2, 4, 7 and 9 get Roboto Regular and type 3 gets Roboto Light. Case 7 continues
		// into the case 9 call, which applies the same font again.
		switch (Util.getCfg(activity).tipoInterfaz) {
			case 1:
				FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);

				break;
			case 2:
				FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 3:
				FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);

				break;
			case 4:
				FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);

				break;
			case 7:
				FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			case 9:
				FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);

				break;
			default:
				break;
		}

		return dialog;
	}


	/**
	 * Handles OK clicks and carries the dialog, host activity, caller's listener and category
	 * between clicks; one instance is created per dialog.
	 */
	private static class DialogOkListener implements View.OnClickListener {

		private int attemptsAvailable = 3;
		private Dialog dialog;
		private Activity activity;
		private final View body;
		private final Categoria categoria;
		private final OnPasswordAcceptedListener listener;
		private EditText pinText;

		public DialogOkListener(Dialog dialog, Activity activity, View body, OnPasswordAcceptedListener listener,
				Categoria category) {
			super();
			this.dialog = dialog;
			this.activity = activity;
			this.body = body;
			this.listener = listener;
			this.categoria = category;
			// Looks the field up once, so the dialog's content view must already be set when this
			// is constructed.
			this.pinText = (EditText) dialog.findViewById(R.id.txtPassword);
		}

		@Override
		public void onClick(View v) {
			String userEntry = pinText.getText().toString();
			// An empty entry only shows the request toast.
			if (TextUtils.isEmpty(userEntry)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.request_pin_code), Toast.LENGTH_SHORT).show();
			} else if (!Util.isValidPassword(categoria.protectedStr, userEntry)) {
				resetTextView(activity.getResources().getString(R.string.pin_failed));
			} else {
				// The callback runs before dismiss, while the dialog is still showing; listener
				// must be non-null.
				listener.onPasswordAccepted(categoria);
				dialog.dismiss();
			}

		}

		private void resetTextView(String message) {
			pinText.setText("");
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Implemented by callers to continue into the category once its PIN is accepted.
	 */
	public static interface OnPasswordAcceptedListener {
		public void onPasswordAccepted(Categoria categoria);
	}

	/**
	 * Not instantiable; callers use only the static factory.
	 */
	private PasswordDialog() {
	}

}
