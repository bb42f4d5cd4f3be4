/*
 * Shows a translucent, untitled dialog that asks for an email address and hands an accepted
 * address back to the caller. createDialog builds the window, styles the OK button and fonts from
 * the app config, and attaches a DialogOkListener. On each click the listener checks the text
 * against the platform email pattern; a valid address is passed to OnEmailAcceptedListener and the
 * dialog is dismissed, while an invalid one turns the hint red, shows a toast and keeps the dialog
 * open.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class ForgetDialog {

	/**
	 * Only the static createDialog factory is meant to be used, so instances are blocked.
	 */
	private ForgetDialog(){}
	
	public static Dialog createDialog(Activity activity, OnEmailAcceptedListener listener) {
		// The translucent theme is set on the passed activity itself, not only on the dialog.
		activity.setTheme(R.style.Theme_Translucent);
		// A second inflation of the layout, separate from the views the dialog shows; it is only
		// handed to the listener, which stores it.
		View body = activity.getLayoutInflater().inflate(R.layout.activity_forget, null);
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the layout's own shape show without the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.activity_forget);
		dialog.setOwnerActivity(activity);
		ViewGroup mLayoutRootNode = (ViewGroup)dialog.findViewById(R.id.rootNode);
		EditText text = (EditText) dialog.findViewById(R.id.editEmail);
		View okButton = dialog.findViewById(R.id.btnOK);
		// Normal and pressed states differ only in fill, main versus hover color, and share the
		// foreground stroke; the state list swaps them while the button is pressed.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable( activity, Util.getCfg(activity).mainColorHEX,  Util.getCfg(activity).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable( activity, Util.getCfg(activity).hoverColorHEX,  Util.getCfg(activity).foregroundHEX);
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		okButton.setBackgroundDrawable(stateDrawable);
		((TextView)okButton).setTextColor(Color.parseColor(Util.getCfg(activity).foregroundHEX));
		okButton.setOnClickListener(new DialogOkListener(dialog, activity, body, listener));		
		// Same font mapping as the other screens: style 3 uses the light font, 1, 2, 4, 7 and 9
		// the regular one, and others keep the layout's fonts.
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
			break;
		case 9:
			FontUtils.setTypeFace(activity, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
			break;
		default:
			break;
		}
		return dialog;
	}


	private static class DialogOkListener implements View.OnClickListener
	{
		private EditText pinEmail;
		private Dialog dialog;
		private Activity activity;
		private final View body;
		private final OnEmailAcceptedListener listener;
		private Animation shakeAnimation;
		public DialogOkListener(Dialog dialog, Activity activity, final View body, final OnEmailAcceptedListener listener)
		{
			this.dialog = dialog;
			this.activity = activity;
			this.body = body;
			this.listener = listener;
			shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake);
			pinEmail = (EditText)dialog.findViewById(R.id.editEmail);
		}

		@Override
		public void onClick(View v)
		{
			String userEntry = pinEmail.getText().toString();
			// An invalid entry keeps the dialog open; a duration of 0 is Toast.LENGTH_SHORT.
			if(!validEmail(userEntry)){
				pinEmail.setHintTextColor(activity.getResources().getColor(R.color.redHint));
				Toast.makeText(activity, activity.getResources().getString(R.string.intro_set_correct_email), 0).show();
			}else{
				// The listener is called before dismiss, and on this path the ok argument is
				// always true.
				listener.onEmailAccepted(true, userEntry);
				dialog.dismiss();
			}
			
		}

		private boolean validEmail(String email) {
			Pattern pattern;
			pattern = Patterns.EMAIL_ADDRESS;
			/*matchea contra la expresion regular del EMAIL*/
			return pattern.matcher(email).matches();
		}

	};

	/**
	 * Callback through which the caller receives the validated address.
	 */
	public interface OnEmailAcceptedListener
	{
		public void onEmailAccepted(Boolean ok, String email);
	}
}
