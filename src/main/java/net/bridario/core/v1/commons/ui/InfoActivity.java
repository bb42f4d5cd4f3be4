/*
 * Shows the advertiser's contact card from the configuration returned by Util.getCfg. onCreate
 * tints the status bar, reads the screen title from the intent and calls setupWidgets, which fills
 * each row, hides rows with no data and makes the activity the click listener for all of them.
 * onClick tells the views apart by identity and turns each row into an outgoing action: the phone
 * options dialog, a mail chooser, or an ACTION_VIEW intent for the web page or the map. The
 * head-bar logo and the back key both go through closeActivity, so the same exit animation plays
 * either way.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.config.Configuration;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Contacto: los datos del anunciante (bloque "info" de la configuracion) con llamar, escribir un
 * correo, abrir la web y ver la direccion en el mapa. Cada fila solo aparece si la configuracion
 * trae el dato. El titulo llega en el extra "Categoria".
 */
public class InfoActivity extends Activity implements View.OnClickListener {

	private Context mContext = this;

	private ViewGroup mLayoutRootNode;
	private RelativeLayout mHeadBar;
	private View mHeadBarView;
	private TextView mTitleTextView;
	private TextView mAppTitleView;
	private TextView mAppDescriptionView;
	private View mPhoneLayout, mMailLayout, mWebLayout, mMapLayout;
	private TextView mPhoneTextView, mMailTextView, mWebTextView, mMapTextView;

	private String titulo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getInfoActivityLayoutResId(this));

		// En Lollipop y posteriores, la barra de estado con el color principal al 80%
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			// Only the value component is scaled, so hue and saturation stay the same; a pure red
			// with value 1.0 drops to 0.8, which gives #CC0000.
			hsv[2] *= 0.8f;
			getWindow().setStatusBarColor(Color.HSVToColor(hsv));
		}

		titulo = getIntent().getStringExtra("Categoria");

		setupWidgets();
	}

	private void setupWidgets() {
		Configuration cfg = Util.getCfg(mContext);

		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		mHeadBar = (RelativeLayout) findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(cfg.mainColorHEX));
		mHeadBarView = findViewById(R.id.logoEmpresa);
		mHeadBarView.setOnClickListener(this);

		mTitleTextView = (TextView) findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(cfg.foregroundHEX));

		mAppTitleView = (TextView) findViewById(R.id.appDescriptionTitle);
		mAppDescriptionView = (TextView) findViewById(R.id.appDescription);
		mAppTitleView.setText(cfg.title);
		mAppTitleView.setTextColor(Color.parseColor(cfg.mainColorHEX));
		mAppDescriptionView.setText(cfg.description);

		mPhoneLayout = findViewById(R.id.layInfoLeftPhone);
		mMailLayout = findViewById(R.id.layInfoLeftEmail);
		mWebLayout = findViewById(R.id.layInfoLeftWeb);
		mMapLayout = findViewById(R.id.layInfoLeftMap);
		mPhoneTextView = (TextView) findViewById(R.id.textInfoLeftPhone);
		mMailTextView = (TextView) findViewById(R.id.textInfoLeftEmail);
		mWebTextView = (TextView) findViewById(R.id.textInfoLeftWeb);
		mMapTextView = (TextView) findViewById(R.id.textInfoLeftMap);

		// Telefono, correo y web solo si la configuracion los trae, como en la portada (principal_m5)
		showOrHide(mPhoneLayout, mPhoneTextView, cfg.phone);
		showOrHide(mMailLayout, mMailTextView, cfg.email);
		showOrHide(mWebLayout, mWebTextView, cfg.webpage);
		// Unlike the other rows, the map row stays visible when there is either an address or a
		// full pair of coordinates; with coordinates but no address its label is empty, and
		// onClick builds the query from the coordinates.
		mMapTextView.setText(cfg.address);
		mMapLayout.setVisibility(isEmpty(cfg.address) && !hasCoordinates(cfg) ? View.GONE : View.VISIBLE);

		mPhoneLayout.setOnClickListener(this);
		mMailLayout.setOnClickListener(this);
		mWebLayout.setOnClickListener(this);
		mMapLayout.setOnClickListener(this);

		// tipoInterfaz 3 selects Roboto Light and any other value Roboto Regular; the two titles
		// get their own faces after this tree-wide call, so those later calls decide how the
		// titles look.
		FontUtils.setTypeFace(mContext, mLayoutRootNode,
				cfg.tipoInterfaz == 3 ? FontUtils.Font.ROBOTO_LIGHT : FontUtils.Font.ROBOTO_REGULAR, true, false);
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(mContext));
		mAppTitleView.setTypeface(Util.getRobotoMediumFont(mContext));

		// Iconos (fuente de categorias) en el color principal
		int[] iconIds = { R.id.textInfoIconLeftPhone, R.id.textInfoIconLeftEmail, R.id.textInfoIconLeftWeb, R.id.textInfoIconLeftMap };
		// The four icons are looked up by id rather than kept as fields; each is cast to TextView,
		// so each must be one in the layout.
		for (int iconId : iconIds) {
			TextView icon = (TextView) findViewById(iconId);
			icon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
			icon.setTextColor(Color.parseColor(cfg.mainColorHEX));
		}
	}

	/**
	 * Only null and the exact empty string count as empty; a value made of spaces passes, and its
	 * row is shown.
	 */
	private static boolean isEmpty(String value) {
		return value == null || value.equals("");
	}

	private static boolean hasCoordinates(Configuration cfg) {
		// Both coordinates are needed; with only a latitude this returns false, so the map row
		// then depends on the address alone.
		return !isEmpty(cfg.locationLatitude) && !isEmpty(cfg.locationLongitude);
	}

	/**
	 * A hidden row keeps whatever text it had; only a visible row gets the value.
	 */
	private void showOrHide(View layout, TextView textView, String value) {
		if (isEmpty(value)) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			textView.setText(value);
		}
	}

	@Override
	public void onClick(View v) {
		// The configuration is read again on each click rather than kept from setupWidgets.
		Configuration cfg = Util.getCfg(mContext);
		if (v == mHeadBarView) {
			closeActivity();
		} else if (v == mPhoneLayout) {
			Intent intentPhoneOptions = new Intent(mContext, PhoneOptionsDialog.class);
			intentPhoneOptions.putExtra("telefono", cfg.phone);
			startActivity(intentPhoneOptions);
		} else if (v == mMailLayout) {
			try {
				// The subject is empty and the body null, so the mail intent carries no text
				// extra; an ActivityNotFoundException from starting it becomes a toast.
				Utils.requestSendMail(mContext, cfg.email, "", null);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.error_no_email_clients, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mWebLayout) {
			openUri(Uri.parse(cfg.webpage));
		} else if (v == mMapLayout) {
			Uri geo;
			if (hasCoordinates(cfg)) {
				// With latitude A and longitude B the URI becomes geo:A,B?q=A,B(title); the title
				// is percent-encoded so that spaces or parentheses in it do not break the query.
				String coordinates = cfg.locationLatitude + "," + cfg.locationLongitude;
				geo = Uri.parse("geo:" + coordinates + "?q=" + coordinates + "(" + Uri.encode(cfg.title) + ")");
			} else {
				// With no coordinates, the 0,0 position plus q asks the map app to search for the
				// encoded address text.
				geo = Uri.parse("geo:0,0?q=" + Uri.encode(cfg.address));
			}
			openUri(geo);
		}
	}

	/**
	 * Shared by the web and map rows: a URI that no installed app can view ends in a toast rather
	 * than an uncaught exception.
	 */
	private void openUri(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		finish();
		// The transition is set right after finish so that it applies to this activity's exit.
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}
}
