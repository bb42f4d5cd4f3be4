/*
 * Shows a tablet dialog for one map marker, built from string extras in the launching intent:
 * location fields, a colour name and optional phone, web and email values. onCreate must call
 * setupWidgets before cogerIntent, because cogerIntent hides and styles the buttons that
 * setupWidgets looks up. The button handlers then read the fields that cogerIntent filled in.
 * llevame navigates to the stored location, llamar passes the phone number to PhoneOptionsDialog,
 * website opens the web address and email starts a message to the stored address.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import net.bridario.core.v1.commons.model.NotificationLocation;
import net.bridario.core.v1.commons.ui.PhoneOptionsDialog;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class MapInfoMarkTabletDialogActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * These default to empty, but cogerIntent overwrites each one with the matching intent extra.
	 */
	private String telefono = "";
	private String web = "";
	private String email = "";
	private String color = "";
	/**
	 * Built in cogerIntent and read by llevame for both the navigation URI and the maps fallback.
	 */
	private NotificationLocation location;

	private ViewGroup mLayoutRootNode;
	private Button btnComoLlegar;
	private Button btnTelefono;
	private Button btnEmail;
	private Button btnWeb;
	private Button btnCancelar;

	private ArrayList<String> items = new ArrayList<String>();

	private SharedPreferences mPreferences;

	private ArrayList<NotificationLocation> mLocationsAvailable;

	/**
	 * Refers to the activity itself, and it can only serve as a Context once the framework has
	 * attached it, which happens before onCreate runs.
	 */
	private Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_mark_dialog);

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Slides the dialog in from the bottom with no exit animation for the screen underneath,
		// and closeActivity plays the matching slide-out.
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

		// Keeps the soft keyboard hidden while the dialog is shown.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mLocationsAvailable = new ArrayList<NotificationLocation>();

		setupWidgets();

		cogerIntent();
	}

	/**
	 * Copies the launch extras into location and the contact fields, hides contact buttons that
	 * have no value, translates colour names and gives every button its background and text style.
	 */
	public void cogerIntent() {
		location = new NotificationLocation();
		String country = getIntent().getExtras().getString("country");
		String city = getIntent().getExtras().getString("city");
		String address = getIntent().getExtras().getString("address");
		String alias = getIntent().getExtras().getString("alias");
		String longitud = getIntent().getExtras().getString("longitud");
		String latitud = getIntent().getExtras().getString("latitud");
		color = getIntent().getExtras().getString("color");
		telefono = getIntent().getExtras().getString("telefono");
		web = getIntent().getExtras().getString("web");
		email = getIntent().getExtras().getString("email");
		location.setCountry(country);
		location.setCity(city);
		location.setAddress(address);
		location.setAlias(alias);
		location.setLongitude(longitud);
		location.setLatitude(latitud);
		mLocationsAvailable.add(location);
		// A value counts as missing when it is empty or the literal text "null", so a web extra of
		// "null" hides the web button.
		if (telefono.equals("null") || telefono.equals("")) {
			btnTelefono.setVisibility(View.GONE);
		}
		if (email.equals("null") || email.equals("")) {
			btnEmail.setVisibility(View.GONE);
		}
		if (web.equals("null") || web.equals("")) {
			btnWeb.setVisibility(View.GONE);
		}
		// Only these three names are translated, so "Orange" becomes "#FFA500" and any other
		// value, including a hex string, is left as it is.
		if (color.equals("Azure") == true)
			color = "#336699";
		else if (color.equals("Orange") == true)
			color = "#FFA500";
		else if (color.equals("Violet") == true)
			color = "#9F00FF";

		// The two action drawables are built from identical config colours and sizes, so every
		// action-button state list is made from matching parts.
		GradientDrawable roundedColor0 = Util
				.createRoundedStrokeGradientDrawable(mContext, Util
						.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX,
						1.0f, 2.0f);
		GradientDrawable roundedColor1 = Util
				.createRoundedStrokeGradientDrawable(mContext, Util
						.getCfg(mContext).mainColorHEX, Util.getCfg(mContext).foregroundHEX,
						1.0f, 2.0f);
		// The cancel button uses fixed grey colours that do not depend on the app config.
		GradientDrawable roundedColorCancel = Util
				.createRoundedStrokeGradientDrawable(mContext, "#EEEEEE",
						"#808080", 1.0f, 2.0f);
		GradientDrawable roundedColorCancel1 = Util
				.createRoundedStrokeGradientDrawable(mContext, "#EEEEEE",
						"#808080", 1.0f, 2.0f);

		// Each button gets its own StateListDrawable instance rather than sharing one.
		StateListDrawable btnState0 = Util
				.createM4ButtonStateListDrawable(roundedColor0, roundedColor1);

		StateListDrawable btnState1 = Util
				.createM4ButtonStateListDrawable(roundedColor0, roundedColor1);

		StateListDrawable btnState2 = Util
				.createM4ButtonStateListDrawable(roundedColor0, roundedColor1);

		StateListDrawable btnState3 = Util
				.createM4ButtonStateListDrawable(roundedColor0, roundedColor1);

		StateListDrawable btnStateCancel = Util
				.createM4ButtonStateListDrawable(roundedColorCancel,
						roundedColorCancel1);

		btnComoLlegar.setBackgroundDrawable(btnState0);
		// Color.parseColor throws IllegalArgumentException if the configured foreground value is
		// not a valid colour string.
		btnComoLlegar.setTextColor(Color.parseColor(Util.getCfg(
				getApplicationContext()).foregroundHEX));
		btnComoLlegar.setTextSize(24);

		btnEmail.setBackgroundDrawable(btnState1);
		btnEmail.setTextColor(Color.parseColor(Util.getCfg(
				getApplicationContext()).foregroundHEX));
		btnEmail.setTextSize(24);

		btnTelefono.setBackgroundDrawable(btnState2);
		btnTelefono.setTextColor(Color.parseColor(Util.getCfg(
				getApplicationContext()).foregroundHEX));
		btnTelefono.setVisibility(View.GONE);

		btnWeb.setBackgroundDrawable(btnState3);
		btnWeb.setTextColor(Color.parseColor(Util.getCfg(
				getApplicationContext()).foregroundHEX));
		btnWeb.setTextSize(24);

		btnCancelar.setBackgroundDrawable(btnStateCancel);
		btnCancelar.setTextSize(24);

	}

	/**
	 * Must run after setContentView, or findViewById finds nothing and the later button calls
	 * fail.
	 */
	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		btnComoLlegar = (Button) findViewById(R.id.btnComoLlegar);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnTelefono = (Button) findViewById(R.id.btnLlamar);
		btnWeb = (Button) findViewById(R.id.btnWeb);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);
		new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);

	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	/**
	 * Calling overridePendingTransition right after finish replaces the default exit animation
	 * with a slide down.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

	/**
	 * Returns the tapped row as a 1-based number, so position 0 is sent as 1 under
	 * "restauranteElegido".
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intentResponse = new Intent();

		intentResponse.putExtra("restauranteElegido", position + 1);
		setResult(RESULT_OK, intentResponse);
		closeActivity();
	}

	/**
	 * Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public void cancelar(View v) {
		closeActivity();
	}

	/**
	 * Passes the number on as the "telefono" extra, and this dialog stays open underneath the next
	 * one.
	 */
	public void llamar(View v) {
		Intent intentPhoneOptions = new Intent(this, PhoneOptionsDialog.class);
		intentPhoneOptions.putExtra("telefono", telefono);
		startActivity(intentPhoneOptions);
	}

	public void website(View v) {
		String websi = web;
		if (web.contains("http") != true) {
			websi = "http://" + websi;
		}
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(websi));
		// Starts the viewer in its own task rather than in this activity's task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

	}

	public void llevame(View v) {

		// Intenta primero con Google Navigation; si no está instalado, abre Google Maps
		String coordenadas = location.getStringLatLon();

		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("google.navigation:q=" + coordenadas));

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,R.string.no_tienes_google_navigator_instalado_la_acci_n_se_realizar_de_forma_externa_a_la_aplicaci_n, Toast.LENGTH_LONG).show();
			// The web fallback puts the destination in daddr as latitude,longitude, built from the
			// separate getters rather than getStringLatLon.
			Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr="
					+ location.getLatitude().toString() + ","
					+ location.getLongitude().toString()));

			startActivity(intent1);

		} finally {
			// Runs on both paths and closes the dialog without closeActivity's slide-out. If the
			// fallback startActivity also throws, the dialog still finishes and the exception
			// propagates.
			finish();
		}
	}

	public void email(View v) {
		Resources res = getResources();
		StringBuilder bodyBuffer = new StringBuilder();
		// The subject comes from the im_interested string, and the body is always empty.
		Utils.requestSendMail(mContext, email,
				res.getString(R.string.im_interested), bodyBuffer.toString());
	}
}
