/*
 * Builds the tablet home screen from the app configuration alone. setupWidgets fills the header
 * and the advertiser's title, description and address, and it shows or hides the phone, mail and
 * web rows. When showMainBanner is set, it also adds a BannerTabletFragment child. onResume
 * records the fragment id and gives MainActivityTablet the title from the "category" argument.
 * Taps on the three rows reach onClick, which opens a phone options dialog, a mail client or the
 * browser.
 */
package net.bridario.core.v2.tablet.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.PhoneOptionsTabletDialogActivity;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

/**
 * Portada de la tablet: los datos del anunciante (bloque "info" de la configuracion) con llamar,
 * escribir un correo y abrir la web, y el banner principal si la configuracion lo pide.
 */
public class MainTabletFragment extends Fragment implements View.OnClickListener {

	private ViewGroup mLayoutRootNode;
	private TextView mTitleTextView;
	private TextView mAppTitleView;
	private TextView mAppDescriptionView;
	private TextView mAddressView;
	private View mPhoneLayout, mMailLayout, mWebLayout;
	private TextView mPhoneTextView, mMailTextView, mWebTextView;
	private View mBannerContainer;
	private ImageView imageView;
	private DrawerArrowDrawable drawerArrowDrawable;

	/**
	 * Read from the "category" argument in onCreateView. It is used both for the header and for
	 * the activity title in onResume.
	 */
	private String titulo;

	public MainTabletFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_fragment_tablet, container, false);
		titulo = getArguments().getString("category");
		setupWidgets(v);
		return v;
	}

	private void setupWidgets(View v) {
		// Read once here, then used for every color, text and visibility choice below.
		net.bridario.core.v2.config.Configuration cfg = Util.getCfg(getActivity());

		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);

		RelativeLayout mHeadBar = (RelativeLayout) v.findViewById(R.id.headBar);
		mHeadBar.setBackgroundColor(Color.parseColor(cfg.mainColorHEX));

		mTitleTextView = (TextView) v.findViewById(R.id.titleScreen);
		mTitleTextView.setText(titulo);
		mTitleTextView.setTextColor(Color.parseColor(cfg.foregroundHEX));
		// En horizontal el titulo lo muestra la actividad (onResume)
		if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
			mTitleTextView.setVisibility(View.GONE);
		}

		mAppTitleView = (TextView) v.findViewById(R.id.appDescriptionTitle);
		mAppDescriptionView = (TextView) v.findViewById(R.id.appDescription);
		mAddressView = (TextView) v.findViewById(R.id.txtAdvertiserLocation1);

		mPhoneLayout = v.findViewById(R.id.appPhoneLayout);
		mMailLayout = v.findViewById(R.id.appMailLayout);
		mWebLayout = v.findViewById(R.id.appWebLayout);
		mPhoneTextView = (TextView) v.findViewById(R.id.appPhoneTextView);
		mMailTextView = (TextView) v.findViewById(R.id.appMailTextView);
		mWebTextView = (TextView) v.findViewById(R.id.appWebTextView);

		mAppTitleView.setText(cfg.title);
		mAppTitleView.setTextColor(Color.parseColor(cfg.mainColorHEX));
		mAppDescriptionView.setText(cfg.description);

		mAddressView.setText(cfg.address);
		// Telefono, correo y web solo si la configuracion los trae, como en la portada (principal_m5)
		showOrHide(mPhoneLayout, mPhoneTextView, cfg.phone);
		showOrHide(mMailLayout, mMailTextView, cfg.email);
		showOrHide(mWebLayout, mWebTextView, cfg.webpage);

		// Listeners are set even on hidden rows. A GONE row cannot be tapped, so onClick only sees
		// rows whose configured value is non-empty.
		mPhoneLayout.setOnClickListener(this);
		mMailLayout.setOnClickListener(this);
		mWebLayout.setOnClickListener(this);

		// Banner principal con las imagenes de la categoria de banner
		mBannerContainer = v.findViewById(R.id.fragment_banner_container);
		if (cfg.showMainBanner) {
			mBannerContainer.setVisibility(View.VISIBLE);
			// On recreation the child fragment manager restores the earlier banner, so a new one
			// is added only when the container is empty.
			if (getChildFragmentManager().findFragmentById(R.id.fragment_banner_container) == null) {
				getChildFragmentManager().beginTransaction()
						.replace(R.id.fragment_banner_container, new BannerTabletFragment())
						.commitAllowingStateLoss();
			}
		} else {
			mBannerContainer.setVisibility(View.GONE);
		}

		// Roboto Regular is applied to the whole view tree first, and the header and advertiser
		// title then get bolder faces.
		FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
		mTitleTextView.setTypeface(Util.getRobotoBoldFont(getActivity()));
		mAppTitleView.setTypeface(Util.getRobotoMediumFont(getActivity()));

		imageView = (ImageView) v.findViewById(R.id.drawer_indicator);
		// setHeadBar needs an attached activity to reach the drawer.
		if (isAdded()) {
			setHeadBar();
		}
	}

	private void showOrHide(View layout, TextView textView, String value) {
		// Null and "" both hide the row. Otherwise the value is shown as given.
		if (value == null || value.equals("")) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
			textView.setText(value);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume, stores this fragment's "id_fragment" argument in the shared
		// ConstsTablet field.
		ConstsTablet.ID_LAST_FRAGMENT = getArguments().getString("id_fragment");
		((MainActivityTablet) getActivity()).setTitleScreen(titulo);
	}

	@Override
	public void onClick(View v) {
		net.bridario.core.v2.config.Configuration cfg = Util.getCfg(getActivity());
		if (v == mPhoneLayout) {
			// The phone options dialog receives the configured number under "telefono".
			Intent intentPhoneOptions = new Intent(getActivity(), PhoneOptionsTabletDialogActivity.class);
			intentPhoneOptions.putExtra("telefono", cfg.phone);
			startActivity(intentPhoneOptions);
		} else if (v == mMailLayout) {
			try {
				// Opens mail to the configured address. If no mail client is installed,
				// ActivityNotFoundException is thrown and a toast appears.
				Utils.requestSendMail(getActivity(), cfg.email, "", null);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.error_no_email_clients, Toast.LENGTH_SHORT).show();
			}
		} else if (v == mWebLayout) {
			try {
				// This row is visible only when webpage is non-empty, so Uri.parse receives a
				// configured value.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(cfg.webpage));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.error_intentando_acceder_al_enlace_asociado, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setHeadBar() {
		if (isAdded() && ((MainActivityTablet) getActivity()) != null) {

			if (UtilTablet.getOrientacionPantalla(getActivity()) == Configuration.ORIENTATION_PORTRAIT) {
				drawerArrowDrawable = new DrawerArrowDrawable(getActivity().getResources());
				drawerArrowDrawable.setStrokeColor(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX));
				imageView.setImageDrawable(drawerArrowDrawable);

				try {
					((MainActivityTablet) getActivity()).getDrawer().setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
						private float offset;
						private boolean flipped;

						@Override
						public void onDrawerSlide(View drawerView, float slideOffset) {
							offset = slideOffset;

							// Sometimes slideOffset ends up so close to but not quite 1 or 0.
							if (slideOffset >= .995) {
								flipped = true;
								drawerArrowDrawable.setFlip(flipped);
							} else if (slideOffset <= .005) {
								flipped = false;
								drawerArrowDrawable.setFlip(flipped);
							}

							// The arrow follows each slide offset from 0 to 1. The flip changes
							// only at or beyond 0.995 and 0.005.
							drawerArrowDrawable.setParameter(offset);
						}
					});

					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The indicator toggles the start drawer: it closes it when visible
							// and opens it otherwise.
							if (((MainActivityTablet) getActivity()).getDrawer().isDrawerVisible(Gravity.START))
								((MainActivityTablet) getActivity()).getDrawer().closeDrawer(Gravity.START);
							else
								((MainActivityTablet) getActivity()).getDrawer().openDrawer(Gravity.START);
						}
					});
				} catch (NullPointerException e) {
				}
			} else {
				// En horizontal el menu esta fijo: sin boton "hamburguesa"
				imageView.setVisibility(View.GONE);
			}
		}
	}
}
