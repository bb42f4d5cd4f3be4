/*
 * Activity shown as an update prompt: it slides in from the bottom, colours its title and update
 * button from the app configuration, and waits for a click. Update opens the link stored under the
 * preference "market" with ACTION_VIEW, then closes; cancel and the back key just close. Every
 * exit goes through closeActivity so the slide-out animation is applied.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Aviso de nueva version de la aplicacion en tablet (push de actualizacion, GcmIntentService):
 * "Aceptar" abre la ficha de la tienda guardada en la preferencia "market".
 */
public class UpdateDialogTablet extends Activity implements View.OnClickListener {

	private ViewGroup mLayoutRootNode;
	private TextView mTitleView;
	private Button mUpdateButton;
	private Button mCancelButton;
	private SharedPreferences mPreferences;

	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		// The exit animation in closeActivity mirrors this slide-in from the bottom.
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

		// Loaded before any click can arrive, since onClick reads the store link from it.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		setupWidgets();
	}

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		mTitleView = (TextView) findViewById(R.id.title);
		mUpdateButton = (Button) findViewById(R.id.update);
		mCancelButton = (Button) findViewById(R.id.btnCancel);

		mTitleView.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		// Two rounded, stroked backgrounds, main colour when idle and hover colour when pressed,
		// combined into one state list for the update button.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).hoverColorHEX, Util.getCfg(mContext).foregroundHEX);
		mUpdateButton.setBackgroundDrawable(Util.createM4ButtonStateListDrawable(normalState, pressedState));
		mUpdateButton.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));

		mUpdateButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
	}

	@Override
	public void onClick(View v) {
		if (v == mUpdateButton) {
			// Ficha de la aplicacion en la tienda, guardada al leer la configuracion
			String market = mPreferences.getString("market", "");
			try {
				Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
				// NEW_TASK lets the viewer open in its own task.
				intentMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentMarket);
			} catch (ActivityNotFoundException e) {
				// When no installed app handles the link, a short toast is shown instead of
				// crashing.
				Toast.makeText(mContext, R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
			}
			// The prompt closes whether or not the link could be opened.
			closeActivity();
		} else if (v == mCancelButton) {
			closeActivity();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * overridePendingTransition must come right after finish to replace the default exit animation
	 * with the slide-down.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}
}
