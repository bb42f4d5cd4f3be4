/*
 * Shows the action sheet for one map marker: cogerIntent reads the location and contact details
 * from the launching intent's extras, hides the buttons whose value is "null" or empty, and styles
 * the rest with state-list backgrounds built from the configured colours. The remaining handlers
 * start directions, the phone options dialog, a browser or a mail request from the stored fields,
 * or close the dialog. Every close path except the navigation launch goes through closeActivity,
 * which plays the slide-out animation.
 */
package net.bridario.core.v2.ui;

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

public class MapInfoMarkDialog extends Activity implements
		AdapterView.OnItemClickListener {

	private Button btnComoLlegar, btnWeb;

	private Button btnEmail;

	private Button btnTelefono;

	private Button btnCancelar;
	private ArrayList<NotificationLocation> mLocationsAvailable;
	private NotificationLocation location;
	private Context mContext = this;
	private ViewGroup mLayoutRootNode;
	private SharedPreferences mPreferences;
	private String telefono = "";
	private String web = "";
	private String email = "";
	private String color = "";

	private ArrayList<String> items = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_mark_dialog);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mLocationsAvailable = new ArrayList<NotificationLocation>();

		// Buttons must be bound before cogerIntent, which hides and styles them.
		setupWidgets();
		cogerIntent();
	}

	public void cogerIntent() {

		location = new NotificationLocation();
		// The extras are read as strings, including the coordinates, which are stored on a
		// NotificationLocation so llevame can build the destination later.
		String country = getIntent().getExtras().getString("country");
		String city = getIntent().getExtras().getString("city");
		String address = getIntent().getExtras().getString("address");
		String alias = getIntent().getExtras().getString("alias");
		String longitud = getIntent().getExtras().getString("longitud");
		String latitud = getIntent().getExtras().getString("latitud");
		// clicked marker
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

		// Treats the literal text "null" like an empty value, so a phone, email or web field that
		// arrived as that string also hides its button.
		if (telefono.equals("null") || telefono.equals("")) {
			btnTelefono.setVisibility(View.GONE);
		}

		if (email.equals("null") || email.equals("")) {
			btnEmail.setVisibility(View.GONE);
		}

		if (web.equals("null") || web.equals("")) {
			btnWeb.setVisibility(View.GONE);
		}

		// Three colour names are replaced by hex codes; any other value is kept exactly as passed.
		if (color.equals("Azure")) {
			color = "#336699";
		} else if (color.equals("Orange")) {
			color = "#FFA500";
		} else if (color.equals("Violet")) {
			color = "#9F00FF";
		}

		/* Generar los shapespersonalizados */
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX,
				Util.getCfg(mContext).foregroundHEX, 1, 2);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(mContext, Util.getCfg(mContext).mainColorHEX,
				Util.getCfg(mContext).foregroundHEX, 1, 2);

		GradientDrawable normalStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#EEEEEE", "#808080",
				1, 2);
		GradientDrawable pressedStateCancel = Util.createRoundedStrokeGradientDrawable(mContext, "#EEEEEE", "#808080",
				1, 2);

		/* Generar los StateListDrawables con los shapes */
		StateListDrawable stateDrawable1 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		StateListDrawable stateDrawable2 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		StateListDrawable stateDrawable3 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		StateListDrawable stateDrawable5 = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		StateListDrawable stateDrawable4 = Util.createM4ButtonStateListDrawable(normalStateCancel, pressedStateCancel);

		btnComoLlegar.setBackgroundDrawable(stateDrawable1);
		btnComoLlegar.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
		btnEmail.setBackgroundDrawable(stateDrawable2);
		btnEmail.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
		btnTelefono.setBackgroundDrawable(stateDrawable3);
		btnTelefono.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
		btnWeb.setBackgroundDrawable(stateDrawable5);
		btnWeb.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
		btnCancelar.setBackgroundDrawable(stateDrawable4);

	}

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
		btnComoLlegar = (Button) findViewById(R.id.btnComoLlegar);
		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnTelefono = (Button) findViewById(R.id.btnLlamar);
		btnWeb = (Button) findViewById(R.id.btnWeb);
		btnCancelar = (Button) findViewById(R.id.btnCancelar);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items);

	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intentResponse = new Intent();
		// Returns a 1-based index, e.g. the first row at position 0 is reported as 1, with
		// RESULT_OK set before the dialog closes.
		intentResponse.putExtra("restauranteElegido", position + 1);
		setResult(RESULT_OK, intentResponse);
		closeActivity();
	}

	public void cancelar(View v) {
		closeActivity();
	}

	public void llamar(View v) {

		// The number is passed to PhoneOptionsDialog under the same "telefono" key it was read
		// with.
		Intent intentPhoneOptions = new Intent(this, PhoneOptionsDialog.class);
		intentPhoneOptions.putExtra("telefono", telefono);
		startActivity(intentPhoneOptions);
	}

	public void website(View v) {

		String website = web;

		if (!web.contains("http")) {
			website = "http://" + website;
		}

		Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
		intentLink.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentLink);

	}

	public void llevame(View v) {
		String coordinates = location.getStringLatLon();

		// First tries the turn-by-turn navigation URI with the location's combined coordinate
		// string as the destination.
		Intent intentMaps = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse("google.navigation:q=" + coordinates));

		try {
			startActivity(intentMaps);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(
							this,
							R.string.no_tienes_google_navigator_instalado_la_acci_n_se_realizar_de_forma_externa_a_la_aplicaci_n,
							Toast.LENGTH_LONG).show();
			Intent intentMaps2 = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://maps.google.com/maps?daddr="
							+ location.getLatitude().toString() + ","
							+ location.getLongitude().toString()));
			startActivity(intentMaps2);
		} finally {
			finish();
		}

	}

	public void email(View v) {
		Resources res = getResources();
		StringBuilder bodyBuffer = new StringBuilder();

		// The body is always empty; only the address and the subject from the im_interested string
		// are passed on.
		Utils.requestSendMail(mContext, email, res.getString(R.string.im_interested),
				bodyBuffer.toString());

	}
	
}
