/*
 * Runs the tablet shop screen: a side drawer with a category tree and policy links, a header with
 * a cart badge, and a frame whose content fragment is swapped by `switchContent`. On create and on
 * refresh, background tasks fetch deleted products (which are purged from the local cart), the
 * shop configuration (saved to preferences) and the categories (rebuilt into the drawer on every
 * resume). Login, logout and registration, by form or by Facebook session, run through
 * `RegisterTabletDialogActivity` results and `onActivityResult`, and end in HTTP tasks that write
 * the user's state to the default shared preferences. Every request sends the `x_api_key` field as
 * its `X-API-KEY` header, and the drawer's login label is derived from those stored preferences.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.xtify.sdk.api.XtifySDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.shop.Categoria;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.shop.ProductoFilter;
import net.bridario.core.v2.tablet.fragments.RegisterNormalTabletFragment;
import net.bridario.core.v2.tablet.shop.CarritoTabletFragment;
import net.bridario.core.v2.tablet.shop.DeletedProductsDialogTablet;
import net.bridario.core.v2.tablet.shop.DrawerArrowDrawableTablet;
import net.bridario.core.v2.tablet.shop.LoginShopTabletFragment;
import net.bridario.core.v2.tablet.shop.MainShopTabletFragment;
import net.bridario.core.v2.tablet.shop.NoInternetTabletFragment;
import net.bridario.core.v2.tablet.shop.ProductosTabletFragment;
import net.bridario.core.v2.tablet.shop.RegisterNormalShopTabletFragment;
import net.bridario.core.v2.tablet.shop.WebShopTabletFragment;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.ProgressWheel;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the drawer's policy rows, the cart icon and the refresh icon, and
 * routes each click through `onClick`.
 */
public class ShopTabletActivity extends FragmentActivity implements OnClickListener {

	private TextView mTitle;
	private TextView mMenuIcon;
	private TextView mMenuSearch;
	private TextView mMenuChart;
	private TextView mMenuCountChart;
	private TextView mRefreshIcon;
	private ViewGroup mLayoutRootNode;
	private LinearLayout mLayoutCategories;
	private LinearLayout mLayoutPoliticaPrivacidad;
	private LinearLayout mLayoutPoliticaEnvio;
	private LinearLayout mLayoutPoliticaVentas;
	private LinearLayout mLayoutSalir;
	private RelativeLayout mHeadBar;
	private TextView textLogin;
	private TextView textRegistro;
	private ColorStateList mainColorStateList;
	private ColorStateList childColorStateList;
	private DrawerLayout drawer;
	private DrawerArrowDrawableTablet drawerArrowDrawable;
	/**
	 * Last slide fraction reported by the drawer; the arrow drawable is redrawn from it on every
	 * slide event.
	 */
	private float offset;
	/**
	 * Whether the drawer arrow is drawn flipped; it only changes near the ends of a slide (at or
	 * above 0.995, or at or below 0.005).
	 */
	private boolean flipped;
	private ImageView imageView;
	/**
	 * True when the stored config has no registration fields or cannot be parsed; while true,
	 * `checkLogin` leaves the login label untouched.
	 */
	private boolean emptyRegistrationFields;
	private FragmentManager fManager;
	/**
	 * Fragment most recently built for the content frame by a menu action.
	 */
	private Fragment f;
	private ProgressWheel progressWheel;
	private SharedPreferences mPreferences;
	/**
	 * HTTP status codes compared against the login response in `UserLoginTask`.
	 */
	private int RESPONSE_OK = 200;
	private int RESPONSE_ERROR = 401;
	private int RESPONSE_MISSING_PARAMS = 400;

	/**
	 * HTTP status codes compared against the registration response in
	 * `UserRegisterFidelizacionTask`; 401 here means the user already exists.
	 */
	private int RESPONSE_REG_OK = 200;
	private int RESPONSE_OK_PUUBLIX = 201;
	private int RESPONSE_REG_ERROR = 500;
	private int RESPONSE_REG_MISSING_PARAMS = 400;
	private int RESPONSE_USER_EXIST = 401;
	private Handler mHandler = new Handler();
	private boolean isUserRegister = false;
	private boolean isUserLogged = false;
	/**
	 * API key sent as the `X-API-KEY` header by every request in this class; it is refreshed from
	 * preferences by `checkApiKey` and overwritten by the key tasks.
	 */
	private String x_api_key = "";
	private String jsonForRegister = "";
	private Context mContext;
	/**
	 * Advertiser id read from the preference `id`; it is posted with login, key and registration
	 * requests.
	 */
	private String advertiser;
	private int numProductosCarrito = 0;
	/**
	 * Set while `ObtenerCarritoBorrar` deletes at least one cart row, so that its finally block
	 * knows to show the deleted-products dialog; it is reset to false at the end of each call.
	 */
	private boolean updateCarrito = false;
	GraphUser userFacebookRegister;
	/**
	 * Value of the `Vengo` intent extra; when it is non-null the screen opens on the cart instead
	 * of the shop home.
	 */
	private String vengo_de = "";
	/**
	 * Set by `goToFacebookLogin` so that the Graph callback in `onActivityResult` logs in instead
	 * of registering; the callback clears it once read.
	 */
	private boolean isLogginFacebook;
	private UiLifecycleHelper uiHelper;
	/**
	 * Device id returned by the server on registration or key fetch; it is saved as `id_device`.
	 */
	private String idUserDevice;
	
	// Registration data kept until the points dialog returns
	private String nombreConst;
	private String apellidosConst;
	private String emailConst;
	private String passwordConst;
	
	/**
	 * Request codes for `RegisterTabletDialogActivity`; `onActivityResult` also handles code 2
	 * (points dialog) and 64206, so these values must stay distinct from those.
	 */
	public static final int REGISTER_CODE = 100;
	public static final int LOGIN_CODE = 200;
	
	public static final String ICON = "icon";
	public static final String TITLE = "title";
	public static final String DESCRIPTION = "description";
	public static final String ID = "id";
	private Resources resources;
	/**
	 * Fragment currently shown in the content frame, kept in step by `switchContent` and
	 * `switchContentAndRestart`.
	 */
	Fragment fragmentAReiniciar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_tablet);
		// From Lollipop on, the status bar is tinted with the main color darkened by scaling its
		// HSV value by 0.8; a value of 1.0 becomes 0.8, so the bar is 20% darker than the header.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f;
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}
		// The Facebook lifecycle helper must be created and sent `onCreate` before any session
		// work; its `onResume`, `onPause`, `onDestroy` and `onActivityResult` are forwarded below.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// `setupWidgets` reads `mContext` for config colors and fonts, so it must be set first.
		mContext = this;

		// Initialize views
		setupWidgets();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		advertiser = mPreferences.getString("id", "");

		// A missing `Vengo` extra leaves `vengo_de` null, which selects the shop home below.
		try {
			vengo_de = this.getIntent().getStringExtra("Vengo");
		} catch (Exception ex) {

		}
		// get API KEY =========================================
		x_api_key = mPreferences.getString("X-API-KEY", "");
		
		if (vengo_de != null) {
			fragmentAReiniciar = new CarritoTabletFragment();
		} else {
			fragmentAReiniciar = new MainShopTabletFragment();
		}

		// On a fresh start only, the first fragment is shown and the network fetches are run;
		// after recreation the fragment manager restores the frame itself. The first fragment is
		// put on the back stack too, so one Back press from it empties the stack and
		// `onBackPressed` closes the activity.
		if (savedInstanceState == null) {
			fManager.beginTransaction().replace(R.id.frame_container, fragmentAReiniciar).addToBackStack(String.valueOf(fragmentAReiniciar.getId())).commit();

			mMenuSearch.setVisibility(View.GONE);

			if (Utils.networkAvailable(mContext)) {
				try {
					new GetDeletedProducts().execute("https://www.tiendaapi.example/api/shop/deletedproducts/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception ex) {

				}
				try {
					new GetShipmentPosibilities().execute("https://www.tiendaapi.example/api/shop/config/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception ex) {

				}
			} else {
				// Without network, the no-internet fragment replaces the first one; that fragment
				// has no arguments, so `switchContent` sets the title to "Oops!".
				f = new NoInternetTabletFragment();
				switchContent(f);
			}
		}
		// `checkRegistrationFields` must run first because `checkRegister` and `checkLogin` read
		// the `emptyRegistrationFields` flag it sets.
		checkRegistrationFields();
		checkRegister();
		checkLogin();
	}

	/**
	 * Looks up and styles the header and drawer views, wires their listeners and shows the current
	 * cart count on the badge.
	 */
	private void setupWidgets() {
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// A transparent scrim keeps the content visible and undimmed while the drawer is open.
		drawer.setScrimColor(getResources().getColor(android.R.color.transparent));

		fManager = getSupportFragmentManager();

		imageView = (ImageView) findViewById(R.id.drawer_indicator);
		resources = getResources();
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		progressWheel.setBarColor(Color.parseColor((Util.getCfg(mContext).mainColorHEX)));
		drawerArrowDrawable = new DrawerArrowDrawableTablet(resources);
		
		drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
		
		imageView.setImageDrawable(drawerArrowDrawable);

		// Feeds each slide fraction to the arrow drawable; for example, an offset of 0.997 counts
		// as fully open and flips the arrow, while 0.5 only moves the animation without changing
		// the flip.
		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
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

				drawerArrowDrawable.setParameter(offset);
			}
		});

		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				} else {
					drawer.openDrawer(Gravity.START);
				}
			}

		});

		mLayoutRootNode = (ViewGroup) findViewById(R.id.shop_home_menu_rootNode);
		mLayoutCategories = (LinearLayout) findViewById(R.id.layoutCategorias);
		mLayoutCategories.setOnClickListener(this);

		mLayoutPoliticaPrivacidad = (LinearLayout) findViewById(R.id.politicaPrivacidad);
		mLayoutPoliticaPrivacidad.setOnClickListener(this);

		mLayoutPoliticaEnvio = (LinearLayout) findViewById(R.id.politicaEnvio);
		mLayoutPoliticaEnvio.setOnClickListener(this);

		mLayoutPoliticaVentas = (LinearLayout) findViewById(R.id.politicaVentas);
		mLayoutPoliticaVentas.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.titleScreen);
		mTitle.setText(R.string.shop);

		mHeadBar = (RelativeLayout) findViewById(R.id.shop_home_bar);
		mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

		// Init for productos en carrito
		mMenuCountChart = (TextView) findViewById(R.id.shop_home_bar_chart_count);
		// Obtenemos el numero de productos en el carrito
		numProductosCarrito = ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));

		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);

		mRefreshIcon = (TextView) findViewById(R.id.refresh);
		mRefreshIcon.setTypeface(Util.getToolsFont(mContext));
		mRefreshIcon.setOnClickListener(this);

		mMenuSearch = (TextView) findViewById(R.id.shop_home_bar_search);
		mMenuSearch.setTypeface(Util.getToolsFont(mContext));

		mMenuChart = (TextView) findViewById(R.id.shop_home_bar_chart);
		mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
		mMenuChart.setOnClickListener(this);

		// Pressed rows use the main config color; in the normal state, top-level categories are
		// black (`mainColorStateList`) and subcategories are gray (`childColorStateList`).
		mainColorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.parseColor((Util.getCfg(mContext).mainColorHEX)), Color.parseColor("#000000") });
		childColorStateList = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {} }, new int[] { Color.parseColor((Util.getCfg(mContext).mainColorHEX)), Color.parseColor("#666666") });

		textLogin = (TextView) findViewById(R.id.textLogin);
		// The same label serves both actions: when it shows the logout text it asks to log out,
		// otherwise it opens the login chooser, whose choice returns under `LOGIN_CODE`.
		textLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				TextView textLogin = (TextView) v;
				if (textLogin.getText().toString().equals(getResources().getString(R.string.MENU_LOGOUT))) {
					logOut();
				} else {
					Intent intent = new Intent();
					intent.setClass(ShopTabletActivity.this, RegisterTabletDialogActivity.class);
					startActivityForResult(intent, LOGIN_CODE);
				}
			}
		});

		textRegistro = (TextView) findViewById(R.id.textRegistro);
		textRegistro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.setClass(ShopTabletActivity.this, RegisterTabletDialogActivity.class);
				startActivityForResult(intent, REGISTER_CODE);

			}
		});

	}

	/**
	 * Invoked from a view's click (the `View` parameter is unused); it returns to the main
	 * activity.
	 */
	public void backToApp(View v) {
		closeActivity();
	}

	public void setTitleScreen(String title) {
		mTitle.setText(title);
	}

	public void hideSearchBar() {
		mMenuSearch.setVisibility(View.GONE);
	}

	public void showSearchBar() {
		mMenuSearch.setVisibility(View.VISIBLE);
	}

	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each policy row toggles the drawer through the indicator (closing it, since the row was
	 * tapped inside it), hides search and opens a web fragment with an empty link and a localized
	 * title. The refresh icon reruns the three shop fetches when the network is up, and shows the
	 * no-internet screen otherwise. Every click that reaches this listener vibrates.
	 */
	@Override
	public void onClick(View v) {
		if (v == mLayoutPoliticaPrivacidad) {
			imageView.performClick();
			mMenuSearch.setVisibility(View.GONE);
			Bundle b = new Bundle();
			b.putString("link", "");
			b.putString("titulo", getApplicationContext().getResources().getString(R.string.privacy_policy));
			f = new WebShopTabletFragment();
			f.setArguments(b);
			switchContent(f);

		} else if (v == mLayoutPoliticaEnvio) {
			imageView.performClick();
			mMenuSearch.setVisibility(View.GONE);
			Bundle b = new Bundle();
			b.putString("link", "");
			b.putString("titulo", getApplicationContext().getResources().getString(R.string.send_policy));
			f = new WebShopTabletFragment();
			f.setArguments(b);
			switchContent(f);

		} else if (v == mLayoutPoliticaVentas) {
			imageView.performClick();
			mMenuSearch.setVisibility(View.GONE);
			Bundle b = new Bundle();
			b.putString("link", "");
			b.putString("titulo", getApplicationContext().getResources().getString(R.string.sales_policy));
			f = new WebShopTabletFragment();
			f.setArguments(b);
			switchContent(f);

		} else if (v == mMenuChart) {
			if (drawer.isDrawerVisible(Gravity.START)) {
				drawer.closeDrawer(Gravity.START);
			}

			mMenuSearch.setVisibility(View.GONE);

			Bundle b = new Bundle();
			b.putString("titulo", getString(R.string.carrito));
			f = new CarritoTabletFragment();
			f.setArguments(b);
			switchContent(f);

		} else if (v == mLayoutSalir) {
			closeActivity();
		} else if (v == mRefreshIcon) {
			if (Utils.networkAvailable(mContext)) {
				try {
					new GetDeletedProducts().execute("https://www.tiendaapi.example/api/shop/deletedproducts/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception ex) {

				}
				try {
					new GetShipmentPosibilities().execute("https://www.tiendaapi.example/api/shop/config/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception ex) {

				}

				// The drawer list is cleared before the new category request is made, so old rows
				// do not stay next to the rebuilt tree.
				mLayoutCategories.removeAllViews();
				try {
					new GetCategorias().execute("https://www.tiendaapi.example/api/shop/categories/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception ex) {

				}

			} else {
				f = new NoInternetTabletFragment();
				switchContent(f);
			}
		}
		Utils.vibrate(mContext);
	}

	/**
	 * A category without children opens its product list; a category with children toggles the
	 * visibility of every drawer row whose parent id equals its id. Each row's `Categoria` is
	 * stored in its tag by `GetCategorias`.
	 */
	OnClickListener categoryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Categoria categoria = (Categoria) v.getTag();
			String idParent = categoria.getIdParent();

			if (categoria.getmHijos().size() == 0) {

				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				}

				mMenuSearch.setVisibility(View.VISIBLE);
				Bundle b = new Bundle();

				// For a subcategory, the parent's name comes from the drawer row whose id matches
				// `idParent`; for example, tapping child "12" under parent "3" puts
				// idCategoria=12, Categoria=<parent name> and SubCategoria=<child name> in the
				// bundle.
				if (!idParent.equals("")) {

					for (int i = 0; i < mLayoutCategories.getChildCount(); i++) {
						LinearLayout childCategories = (LinearLayout) mLayoutCategories.getChildAt(i);
						Categoria categoriaChild = (Categoria) childCategories.getTag();

						if (categoriaChild.getmId().equals(idParent)) {
							b.putString("idCategoria", categoria.getmId());
							b.putString("Categoria", categoriaChild.getmNombre());
							b.putString("SubCategoria", categoria.getmNombre());
							break;
						}
					}
				} else {
					b.putString("idCategoria", categoria.getmId());
					b.putString("Categoria", categoria.getmNombre());
					b.putString("SubCategoria", "");
				}
				f = new ProductosTabletFragment();
				f.setArguments(b);
				switchContent(f);
			} else {
				String idCategoria = categoria.getmId();
				for (int i = 0; i < mLayoutCategories.getChildCount(); i++) {
					LinearLayout childCategories = (LinearLayout) mLayoutCategories.getChildAt(i);
					Categoria categoriaChild = (Categoria) childCategories.getTag();

					if (categoriaChild.getIdParent().equals(idCategoria)) {
						if (childCategories.getVisibility() == View.VISIBLE) {
							childCategories.setVisibility(View.GONE);
						} else {
							childCategories.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The superclass pops one back-stack entry first; if that empties the stack, the screen
		// closes and returns to the main activity.
		super.onBackPressed();

		if (fManager.getBackStackEntryCount() == 0) {
			closeActivity();
		}
	}

	/**
	 * Finishes this activity and brings `MainActivityTablet` to the front with
	 * `FLAG_ACTIVITY_CLEAR_TOP`, passing the force-sync extra as true.
	 */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
		Intent intent = new Intent(this, MainActivityTablet.class);
		intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Replaces the frame content and adds the change to the back stack; `commitAllowingStateLoss`
	 * lets this run from async callbacks after state is saved. The title comes from the `titulo`
	 * argument: a fragment with no arguments triggers the catch and shows "Oops!", and callers
	 * that want another title set it afterwards.
	 */
	public void switchContent(Fragment fragment) {
		fManager.beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(String.valueOf(fragment.getId())).commitAllowingStateLoss();
		fragmentAReiniciar = fragment;
		try {
			mTitle.setText(fragment.getArguments().getString("titulo"));
		} catch (Exception ex) {
			mTitle.setText("Oops!");
		}
	}

	/**
	 * Detaching and re-attaching the same fragment rebuilds its view without adding a back-stack
	 * entry; the fragment must have arguments, since its title is read from them.
	 */
	public void switchContentAndRestart(Fragment fragment) {
		fManager.beginTransaction().detach(fragment).attach(fragment).commit();
		fragmentAReiniciar = fragment;

		Bundle b = new Bundle();
		b.putString("titulo", mTitle.getText().toString());
		b.putString("filtro", "1");

		mTitle.setText(fragment.getArguments().getString("titulo"));
	}

	public DrawerLayout getDrawer() {
		return drawer;
	}

	/**
	 * Replaces the content without a back-stack entry, so Back does not return to the previous
	 * fragment.
	 */
	public void switchContentToListNots(Fragment fragment) {
		fManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

		mTitle.setText(fragment.getArguments().getString("titulo"));
	}

	public void closeMenu() {
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		}
	}

	/* OBTENER LOS PRODUCTOS EN EL CARRITO */

	public int ObtenerProductosCarrito() {
		// Sums the quantity column over every cart row; rows with quantities 2 and 3 give 5. If
		// the query throws, the total stays 0 and the badge shows 0.
		int numeroProductos = 0;
		int numeroTotalProductos = 0;

		ProductoFilter filter = new ProductoFilter();
		filter.setSelection("_id");

		String[] projection = { "_id", "quantity", "title", "sku",
				"description", "price", "saleprice", "stock", "link",
				"option_selected" };

		Cursor cursor = null;
		ProductoComprado producto;

		try {
			cursor = getApplication().getContentResolver().query(ProductosCompradosContract.Productos.CONTENT_URI, projection, filter.getSelection(), filter.getSelectionArgs(), null);

			while (cursor.moveToNext()) {
				producto = new ProductoComprado();
				producto.setmId((cursor.getInt(cursor.getColumnIndex("_id"))));
				producto.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
				producto.setmNombre(cursor.getString(cursor.getColumnIndex("title")));
				producto.setmSku(cursor.getString(cursor.getColumnIndex("sku")));
				producto.setmDescripcion(cursor.getString(cursor.getColumnIndex("description")));
				producto.setmPrecio(cursor.getFloat(cursor.getColumnIndex("price")));
				producto.setmPrecioOferta(cursor.getFloat(cursor.getColumnIndex("saleprice")));
				producto.setmStock(cursor.getInt(cursor.getColumnIndex("stock")));
				producto.setLink_img(cursor.getString(cursor.getColumnIndex("link")));
				producto.setmOption(cursor.getString(cursor.getColumnIndex("option_selected")));
				producto.setContext(mContext);

				numeroProductos += producto.getQuantity();
			}
			// Only a fully read cart counts; on error the total stays 0
			numeroTotalProductos = numeroProductos;
		} catch (Exception ex) {
			Debug.LogError(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		mMenuCountChart.setText(String.valueOf(numeroTotalProductos));
		return (numeroTotalProductos);
	}

	/**
	 * Deletes the cart rows whose `_id` equals `idProducto` and opens the deleted-products dialog
	 * when at least one row was removed. `GetDeletedProducts` calls this once per id, so the
	 * dialog can open once for each deleted id found in the cart.
	 */
	public void ObtenerCarritoBorrar(String idProducto) {

		ProductoFilter filter = new ProductoFilter();
		// The selection holds a single placeholder, so each call matches exactly one id string.
		filter.setSelection("_id IN (?)");

		String[] projection = { "_id", "quantity", "title", "sku",
				"description", "price", "saleprice", "stock", "link",
				"option_selected" };

		Cursor cursor = null;
		ProductoComprado producto;

		try {
			filter.setSelectionArgs(new String[] { idProducto });

			cursor = getApplication().getContentResolver().query(ProductosCompradosContract.Productos.CONTENT_URI, projection, filter.getSelection(), filter.getSelectionArgs(), null);

			while (cursor.moveToNext()) {
				producto = new ProductoComprado();
				producto.setmId((cursor.getInt(cursor.getColumnIndex("_id"))));
				producto.setQuantity(cursor.getInt(cursor.getColumnIndex("quantity")));
				producto.setmNombre(cursor.getString(cursor.getColumnIndex("title")));
				producto.setmSku(cursor.getString(cursor.getColumnIndex("sku")));
				producto.setmDescripcion(cursor.getString(cursor.getColumnIndex("description")));
				producto.setmPrecio(cursor.getFloat(cursor.getColumnIndex("price")));
				producto.setmPrecioOferta(cursor.getFloat(cursor.getColumnIndex("saleprice")));
				producto.setmStock(cursor.getInt(cursor.getColumnIndex("stock")));
				producto.setLink_img(cursor.getString(cursor.getColumnIndex("link")));
				producto.setmOption(cursor.getString(cursor.getColumnIndex("option_selected")));
				producto.setContext(mContext);

				// Each matched row is rebuilt as a `ProductoComprado` with a context set before
				// `delete()` is called on it.
				producto.delete();
				updateCarrito = true;

			}
		} catch (Exception ex) {
			Debug.LogError(ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// This check sits in the finally block, so the dialog also opens when an exception
			// happens after a row has already been deleted.
			if (updateCarrito) {
				Intent intent = new Intent(mContext, DeletedProductsDialogTablet.class);
				startActivity(intent);
			}
			updateCarrito = false;
		}
	}

	/* OBTENER LAS CATEGORIAS PRODUCTO Y SU LINEAJE */

	class GetCategorias extends AsyncTask<String, String, String> {

		/**
		 * Not read anywhere in this class.
		 */
		private boolean showProgressDialog = false;
		// Each task keeps its own status: another task's background step may run before this
		// task's onPostExecute.
		private int opcionDevuelta = 0;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		/**
		 * The progress wheel shown here is hidden again at the end of `onPostExecute`, whatever
		 * the outcome.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressWheel.setVisibility(View.VISIBLE);
		}

		/**
		 * GETs the category JSON and returns the body only for 200. A 404 sets status 2 and any
		 * other code sets status 3; a network exception leaves status at 0 and the result null,
		 * and `onPostExecute` then shows nothing.
		 */
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);

			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
						opcionDevuelta = 2;
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					} else {
						opcionDevuelta = 3;
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}

				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The response is an object keyed by category id; each value has a `name` and a
			// `children` string, which is either empty or an object of the same shape keyed by
			// child id. A malformed children block leaves that category without children, instead
			// of failing the whole list.
			switch (opcionDevuelta) {
			case 1:
				if (result == null) {
					break;
				}
				mLayoutCategories.removeAllViews();

				List<Categoria> mListaCategorias = new ArrayList<Categoria>();

				try {
					JSONObject jObject = new JSONObject(result);
					Iterator<String> keys = jObject.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						JSONObject jObjectProducto = jObject.getJSONObject(key);
						String nombreCategoria = jObjectProducto.getString("name");

						Categoria mCategoria = new Categoria();
						mCategoria.setmId(key);
						mCategoria.setmNombre(nombreCategoria);
						mCategoria.setIdParent("");

						ArrayList<Categoria> mHijos = new ArrayList<Categoria>();
						String childrens = jObjectProducto.getString("children");

						if (!childrens.equals("")) {

							try {
								JSONObject jObjectChildren = new JSONObject(childrens);
								Iterator<String> keysChild = jObjectChildren.keys();
								while (keysChild.hasNext()) {
									String keyChild = keysChild.next();
									JSONObject jObjectProductoHijo = jObjectChildren.getJSONObject(keyChild);
									String nombreCategoriaHijo = jObjectProductoHijo.getString("name");

									Categoria mCategoriaHija = new Categoria();
									mCategoriaHija.setmId(keyChild);
									mCategoriaHija.setmNombre(nombreCategoriaHijo);
									mCategoriaHija.setIdParent(key);

									ArrayList<Categoria> mSubHijos = new ArrayList<Categoria>();
									mCategoriaHija.setmHijos(mSubHijos);
									mHijos.add(mCategoriaHija);
								}
								// Ids are compared as strings, ignoring case, so "10" sorts before
								// "9"; numeric ids therefore do not come out in numeric order.
								Collections.sort(mHijos, new Comparator() {
									@Override
									public int compare(Object o1, Object o2) {
										Categoria p1 = (Categoria) o1;
										Categoria p2 = (Categoria) o2;
										return (p1.getmId().compareToIgnoreCase(p2.getmId()));
									}
								});
							} catch (Exception e) {
							}

						}

						mCategoria.setmHijos(mHijos);
						mListaCategorias.add(mCategoria);

					}

					Collections.sort(mListaCategorias, new Comparator() {
						@Override
						public int compare(Object o1, Object o2) {
							Categoria p1 = (Categoria) o1;
							Categoria p2 = (Categoria) o2;
							return (p1.getmId().compareToIgnoreCase(p2.getmId()));
						}
					});

					// Ahora que sabemos las categorias, hijos que tiene y padres, procedemos
					// a agregarlos al menu lateral a la manera de arbol.

					for (int i = 0; i < mListaCategorias.size(); i++) {
						LinearLayout childCategory;
						Categoria cat = mListaCategorias.get(i);
						if (cat.getmHijos().size() == 0) {

							childCategory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_row_category_tablet_shop, null);
							childCategory.setClickable(true);
							TextView titleCategory = (TextView) childCategory.findViewById(R.id.title);
							titleCategory.setText(mListaCategorias.get(i).getmNombre());
							titleCategory.setTextColor(mainColorStateList);
							childCategory.setTag(cat);
							childCategory.setOnClickListener(categoryClickListener);
							mLayoutCategories.addView(childCategory);

						} else {

							childCategory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_row_category_tablet_shop, null);
							childCategory.setClickable(true);
							TextView titleCategory = (TextView) childCategory.findViewById(R.id.title);
							titleCategory.setText(mListaCategorias.get(i).getmNombre());
							titleCategory.setTextColor(mainColorStateList);
							childCategory.setTag(cat);
							childCategory.setOnClickListener(categoryClickListener);
							mLayoutCategories.addView(childCategory);

							List<Categoria> mHijosCategoria = cat.getmHijos();
							for (int j = 0; j < mHijosCategoria.size(); j++) {
								LinearLayout subChildCategory;
								subChildCategory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_row_category_tablet_shop, null);
								subChildCategory.setClickable(true);
								TextView titleSubCategory = (TextView) subChildCategory.findViewById(R.id.title);
								// The indent and bullet mark a subcategory row; its tag holds the
								// child `Categoria`, whose `idParent` links it back to its
								// top-level row.
								titleSubCategory.setText("  \u2022  " + mHijosCategoria.get(j).getmNombre());
								titleSubCategory.setTextColor(childColorStateList);
								subChildCategory.setTag(mHijosCategoria.get(j));
								subChildCategory.setOnClickListener(categoryClickListener);
								subChildCategory.setVisibility(View.GONE);
								mLayoutCategories.addView(subChildCategory);

							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 2:
				// Status 2 comes from a 404, read here as a shop with no categories yet.
				Toast.makeText(mContext, "\u00a1Lo sentimos! A\u00fan no existen categor\u00edas", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "Imposible obtener las categor\u00edas", Toast.LENGTH_SHORT).show();
				break;
			}

			progressWheel.setVisibility(View.GONE);
		}

	}

	/*
	 * Configuracion de la tienda: modalidades y precio de envio, politicas y moneda
	 */
	class GetShipmentPosibilities extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		private int opcionDevuelta = 0;
		private ProductoComprado producto;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		public ProductoComprado getProducto() {
			return producto;
		}

		public void setProducto(ProductoComprado producto) {
			this.producto = producto;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);

			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			switch (opcionDevuelta) {

			case 1:
				if (result == null) {
					break;
				}
				String method = "";
				String sendPrice = "";
				String needRegister = "";
				String paypalId = "";
				String salesPolicy = "";
				String shippingPolicy = "";
				String privacyPolicy = "";
				String shippingCoin = "";
				// The eight fields are read as a group: if any one is missing, the catch breaks
				// out before the editor runs, so no partial configuration is stored.
				try {
					JSONObject jObject = new JSONObject(result);

					needRegister = jObject.getString("requiredShopSinging");
					method = jObject.getString("shippingMethod");
					sendPrice = jObject.getString("shippingPrice");
					paypalId = jObject.getString("paypalID");
					salesPolicy = jObject.getString("salesPolicy");
					shippingPolicy = jObject.getString("shippingPolicy");
					privacyPolicy = jObject.getString("privacyPolicy");
					shippingCoin = jObject.getString("currency");

				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}

				// Stores the shipping method and price, the sign-in requirement, the PayPal id,
				// the three policies and the currency under the `SHIP_*` and `NEED_REGISTER` keys.
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("SHIP_METHOD", method);
				editor.putString("SHIP_PRICE", sendPrice);
				editor.putString("NEED_REGISTER", needRegister);
				editor.putString("SHIP_PAYPAL", paypalId);
				editor.putString("SHIP_SALES", salesPolicy);
				editor.putString("SHIP_POLICY", shippingPolicy);
				editor.putString("SHIP_PRIVACY", privacyPolicy);
				editor.putString("SHIP_COIN", shippingCoin);
				SharedPreferencesCompat.apply(editor);
				break;
			}
		}
	}

	/*
	 * Productos eliminados de la tienda: se quitan del carrito
	 */
	class GetDeletedProducts extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		private int opcionDevuelta = 0;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);

			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The body is a JSON array of product ids; each one is removed from the local cart.
			switch (opcionDevuelta) {

			case 1:
				if (result == null) {
					break;
				}
				try {
					JSONArray jArray = new JSONArray(result);

					for (int i = 0; i < jArray.length(); i++) {
						String key = jArray.getString(i);
						ObtenerCarritoBorrar(key);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					ObtenerProductosCarrito();
				}

				break;
			}
		}
	}

	/*
	 * Facebook y normal compartido
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// The category tree is rebuilt on every resume, including the first one right after
		// `onCreate`.
		mLayoutCategories.removeAllViews();
		new GetCategorias().execute("https://www.tiendaapi.example/api/shop/categories/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
		Session session = Session.getActiveSession();
		// A session that is already open or closed is passed through `onSessionStateChange`, since
		// its callback may not fire again on resume.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();
		// The cart click listener is set again on each resume, and the login label is recomputed
		// from the stored flags.
		mMenuChart.setOnClickListener(this);

		checkLogin();

	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	// Session changes need no handling in this screen
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
		} else if (state.isClosed()) {
		}
	}

	/**
	 * Registered with the lifecycle helper in `onCreate`; it forwards every session state change
	 * to `onSessionStateChange`.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Reads `is_user_logged` and updates the label only when registration fields exist and the
	 * register wizard is enabled in config; otherwise the label keeps its layout text.
	 */
	public void checkLogin() {
		isUserLogged = mPreferences.getBoolean("is_user_logged", false);

		if (emptyRegistrationFields == false && Util.getCfg(getApplicationContext()).registerWizard) {

			if (isUserLogged) {
				textLogin.setText(getResources().getString(R.string.MENU_LOGOUT));

			} else {
				textLogin.setText(getResources().getString(R.string.info_inicio_sesion));
			}

		}

	}
	
	/**
	 * Returns true when the config lists 4 or fewer registration fields (for example 3 gives true,
	 * 5 gives false). It also returns true when the config cannot be parsed or has no
	 * `categoriesNew` key. A true result makes Facebook registration post directly; false sends
	 * the user to the pre-filled form.
	 */
	private boolean checkStandardRegister()
	{
		boolean isStandard = true;
		String jsonForRegister = mPreferences.getString("fullNewJsonConfig", "");
		try {
			JSONObject obj = new JSONObject(jsonForRegister);
			if (obj.has("categoriesNew")) {
				JSONArray registrationFields = obj.getJSONArray("registrationField");
				if (registrationFields.length() <= 4) {
					isStandard = true;
				} else {
					isStandard = false;
				}
			}
		} catch (Exception ex) {
			
		}
		return isStandard;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding to the helper is required so the Facebook session can complete its login from
		// the result.
		uiHelper.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			// Nothing to do for this request
		} else if (requestCode == REGISTER_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// `result` tells which path the user picked in the register chooser: `normal`
				// opens the form and `facebook` starts a Facebook session. Any other value does
				// nothing.
				final String result = data.getStringExtra("result");
				switch (result) {
				case "normal":
					setAndGoToRegisterFragment();
					break;
				case "facebook":
					goToFacebookDialog();
					break;
				default:
					break;
				}

			}
		} else if (requestCode == LOGIN_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				final String result = data.getStringExtra("result");
				switch (result) {
				case "normal":
					setAndGoToLoginFragment();
					break;
				case "facebook":
					goToFacebookLogin();
					break;
				default:
					break;
				}

			}
			checkLogin();
		}

		else if (requestCode == 2) {
			// Code 2 is the points dialog started by `UserRegisterFidelizacionTask`; the
			// registration is saved here whatever its result code, using the fields kept when the
			// registration succeeded, and the user is marked as logged in.
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("password", passwordConst);
			editor.putString("id_device", idUserDevice);
			editor.putBoolean("is_user_registered", true);
			editor.putBoolean("is_user_logged", true);
			editor.putBoolean("user_logged_fb", true);

			editor.putString("usuarioRegistro", nombreConst);
			editor.putString("apellidoRegistro", apellidosConst);
			editor.putString("emailRegistro", emailConst);
			editor.putString("xid", XtifySDK.getXidKey(mContext));
			editor.putString("idRegistro", advertiser);
			editor.putString("udid", Utils.getUDID(mContext));
			SharedPreferencesCompat.apply(editor);
			alertarAlUsuario();
		}

		// Register Facebook AUTOMATICO
		else if (requestCode == 64206) {
			Session.getActiveSession();
			Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					try {

						if (user != null) {
							userFacebookRegister = user;

							if (isLogginFacebook == true) {
								isLogginFacebook = false;
								if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
									UserLoginTask userLoginTask = new UserLoginTask();
									userLoginTask.setUser(userFacebookRegister.getProperty("email").toString());
									userLoginTask.setPassword(userFacebookRegister.getId());
									userLoginTask.execute("https://www.tiendaapi.example/login/logindevice/format/json");
								} else {
									Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT).show();
								}
							} else {
								
								if (checkStandardRegister() == true) {
									if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
										UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask();
										registerFidelizacion.setShowProgressDialog(true);
										registerFidelizacion.setNombre(userFacebookRegister.getFirstName());
										registerFidelizacion.setApellidos(userFacebookRegister.getLastName());
										registerFidelizacion.setEmail(userFacebookRegister.getProperty("email").toString());
										registerFidelizacion.setPassword(userFacebookRegister.getId());
										registerFidelizacion.execute("https://www.tiendaapi.example/login/regdevice");
									} else {
										Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT).show();
									}
								} else {
									if (userFacebookRegister.getProperty("verified").toString().equals("true")) {
										setAndGoToRegisterFragmentFromFacebook(userFacebookRegister);
									} else {
										Toast.makeText(mContext, mContext.getResources().getString(R.string.facebook_verified), Toast.LENGTH_SHORT).show();
									}
								}

							}
						}
					} catch (Exception e) {
						// Any failure while reading the profile, such as a missing `email` or
						// `verified` property, ends in a generic error toast.
						Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
					}
				}
			});

			Request.executeBatchAsync(request);
		}

	}

	private void setAndGoToLoginFragment() {
		LoginShopTabletFragment f = new LoginShopTabletFragment();
		Bundle b = new Bundle();
		b.putString("id_fragment", "login_normal_fragment");
		f.setArguments(b);
		// The shared last-fragment id is set before the switch; the title is set after
		// `switchContent`, since that method would otherwise fill it from the missing `titulo`
		// argument.
		ConstsTablet.ID_LAST_FRAGMENT = "login_normal_fragment";
		switchContent(f);
		mTitle.setText(getString(R.string.REGISTER_LOGIN_NORMAL));
	}

	/* Dialog para el usuario de registro por via facebook */

	public void alertarAlUsuario() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setContentView(R.layout.registered_dialog);
		dialog.setCancelable(false);
		dialog.setOwnerActivity(this);
		dialog.show();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);

		// The OK button uses rounded drawables in the main color, switching to the hover color
		// while pressed.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).mainColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, Util.getCfg(getApplicationContext()).foregroundHEX);

		StateListDrawable stateDrawable1 = Util.createM4ButtonStateListDrawable(normalState, pressedState);

		Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		btnOk.setBackgroundDrawable(stateDrawable1);
		btnOk.setTextColor(Color.parseColor(Util.getCfg(mContext).foregroundHEX));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

				Intent intent = new Intent(getApplicationContext(), ShopTabletActivity.class);
				intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
				// `NEW_TASK | CLEAR_TASK` removes the current task's activities, so the restarted
				// shop reads the freshly saved login state in `onCreate`.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}

		});

	}

	/**
	 * Closes any open session and opens a new one for read with the `email` permission; the
	 * outcome arrives in `onActivityResult`, which forwards it to the helper and fetches the user.
	 */
	private void goToFacebookDialog() {
		Session currentSession = Session.getActiveSession();

		if (currentSession.isOpened()) {
			currentSession.closeAndClearTokenInformation();
		}

		Session session = new Session.Builder(getApplicationContext()).build();
		Session.setActiveSession(session);
		session.openForRead(new Session.OpenRequest(this).setPermissions(Arrays.asList("email")).setCallback(null));

	}

	/**
	 * The flag must be set before the session opens, because the Graph callback reads it to choose
	 * login over registration.
	 */
	private void goToFacebookLogin() {
		isLogginFacebook = true;
		goToFacebookDialog();

	}

	public void setAndGoToRegisterFragment() {
		RegisterNormalShopTabletFragment f = new RegisterNormalShopTabletFragment();
		Bundle b = new Bundle();
		b.putBoolean("com.bridario.puublix2.extra.force_sync", true);
		b.putString("id_fragment", "registro_normal_fragment");
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "registro_normal_fragment";
		switchContent(f);
		mTitle.setText(getString(R.string.register_login_normal));
	}

	/**
	 * Pre-fills the registration form from the Facebook profile; the Facebook id is passed as the
	 * password and `Facebook` is set to true.
	 */
	private void setAndGoToRegisterFragmentFromFacebook(GraphUser userFacebookRegister) {
		RegisterNormalShopTabletFragment f = new RegisterNormalShopTabletFragment();
		Bundle b = new Bundle();
		b.putBoolean("com.bridario.puublix2.extra.force_sync", true);
		b.putString("id_fragment", "registro_normal_fragment_from_facebook");
		b.putString("usuarioRegistro", userFacebookRegister.getFirstName());
		b.putString("apellidoRegistro", userFacebookRegister.getLastName());
		b.putString("password", userFacebookRegister.getId());
		b.putBoolean("Facebook", true);
		b.putString("Sexo", userFacebookRegister.getProperty("gender").toString());
		b.putString("emailRegistro", userFacebookRegister.getProperty("email").toString());
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "registro_normal_fragment_from_facebook";
		switchContent(f);
		mTitle.setText(getString(R.string.register_login_normal));
	}

	// Obtencion del api key
	public class GetApiKey2 extends AsyncTask<String, String, String> {

		String user;
		String password;
		String nombre;
		int opcionDEVuelta = 0;

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getNombre() {
			return nombre;
		}

		public void setNombre(String nombre) {
			this.nombre = nombre;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);

			String result = "";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", getUser()));
				nameValuePairs.add(new BasicNameValuePair("password", getPassword()));
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);

				// The body is read before the status is checked, so `result` holds the server's
				// text even on a non-200 reply; an IO failure leaves status 0, and nothing is
				// shown.
				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDEVuelta = 1;
				} else {
					opcionDEVuelta = 2;
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			switch (opcionDEVuelta) {
			case 1:
				try {
					// On success, the key and device id replace the in-memory values and are
					// saved, the user is marked registered, and a welcome toast uses the name
					// given by the caller.
					JSONObject jObject = new JSONObject(result);
					x_api_key = jObject.getString("key");
					idUserDevice = jObject.getString("idUserDevice");
				} catch (JSONException e) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_getting_api_key), Toast.LENGTH_SHORT).show();
					break;
				}
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("X-API-KEY", x_api_key);
				editor.putString("id_device", idUserDevice);
				editor.putBoolean("is_user_registered", true);
				SharedPreferencesCompat.apply(editor);
				Toast.makeText(mContext, "Bienvenido " + getNombre(), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.error_getting_api_key), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	// Obtencion del api key
	public class GetApiKey extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;

		int opciondeVuelta = 0;

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);

			String result = "";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("email", Util.getCfg(getApplicationContext()).email));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpResponse response = httpclient.execute(httppost);

				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opciondeVuelta = 1;
				} else {
					opciondeVuelta = 2;
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			switch (opciondeVuelta) {
			case 1:

				// If parsing fails, `x_api_key` keeps its earlier value, and that value is what
				// gets written back.
				try {
					JSONObject jObject = new JSONObject(result);
					x_api_key = jObject.getString("key");

				} catch (JSONException e) {

				}
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("X-API-KEY", x_api_key);
				SharedPreferencesCompat.apply(editor);
				// Aqui verificamos si el usuario tiene activa las alertas de geolocalizacion
				if (Util.getCfg(getApplicationContext()).geoAlerts) {
					Intent intentLocation = new Intent(getApplicationContext(), LocationService.class);
					startService(intentLocation);
				}

				break;
			}
		}
	}

	/**
	 * Requests an API key when none is stored, loads the registered flag and refreshes the login
	 * label.
	 */
	private void checkRegister() {
		
		mPreferences.getString("emailRegistro", "");
		
		// get API KEY =========================================
		if (checkApiKey() == false) {			
			GetApiKey getApiKey = new GetApiKey();
			getApiKey.execute("https://www.tiendaapi.example/api/login/getapikey");
		}

		isUserRegister = mPreferences.getBoolean("is_user_registered", false);

		if (emptyRegistrationFields == false && Util.getCfg(getApplicationContext()).registerWizard) {

		}
		checkLogin();

	}
	
	/**
	 * Sets `emptyRegistrationFields` from the stored config and mirrors it in
	 * `registration_fields_set`. An empty field array or a parse error counts as empty; a config
	 * without `categoriesNew` leaves both the flag and the preference unchanged.
	 */
	private boolean checkRegistrationFields() {
		jsonForRegister = mPreferences.getString("fullNewJsonConfig", "");
		try {
			JSONObject obj = new JSONObject(jsonForRegister);
			if (obj.has("categoriesNew")) {
				JSONArray registrationFields = obj.getJSONArray("registrationField");
				if (registrationFields.length() == 0) {
					emptyRegistrationFields = true;
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("registration_fields_set", false);
					SharedPreferencesCompat.apply(editor);
				} else {
					// It is not empty
					emptyRegistrationFields = false;
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("registration_fields_set", true);
					SharedPreferencesCompat.apply(editor);
				}
			}
		} catch (Exception ex) {
			emptyRegistrationFields = true;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("registration_fields_set", false);
			SharedPreferencesCompat.apply(editor);
		}
		return emptyRegistrationFields;
	}
	
	
	/**
	 * Reloads the key and device id from preferences; it returns true only when the stored key is
	 * non-empty.
	 */
	public boolean checkApiKey() {

		
		x_api_key = mPreferences.getString("X-API-KEY", "");
		idUserDevice = mPreferences.getString("id_device", "");
		boolean isValid = false;
		
		if (!x_api_key.equals("")) {
			isValid = true;
		} else {
			isValid = false;
		}
		return isValid;
	}

	
	public void logOut() {

		// After confirmation, every stored user value is cleared, the Facebook session is closed,
		// and the checks are rerun; because the key is now empty, `checkRegister` fetches a fresh
		// shop key through `GetApiKey`.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setIcon(R.drawable.ic_launcher_app);
		alertbox.setTitle(R.string.menu_logout);
		alertbox.setMessage(R.string.menu_logout_message);
		alertbox.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putBoolean("is_user_logged", false);
				editor.putBoolean("is_user_registered", false);
				editor.putString("password", "");
				editor.putString("X-API-KEY", "");
				editor.putString("id_device", "");
				
				editor.putString("usuarioRegistro", "");
				editor.putString("apellidoRegistro", "");
				editor.putString("emailRegistro", "");
				editor.putString("xid", "");
				editor.putString("idRegistro", "");
				editor.putString("udid", "");
				editor.putBoolean("user_logged_fb", false);
				SharedPreferencesCompat.apply(editor);
				Session currentSession = null;
				try {					
					currentSession = Session.getActiveSession();
					if (currentSession != null) {
						currentSession.closeAndClearTokenInformation();
					}
				} catch (Exception ex) {

				}

				checkRegistrationFields();
				checkRegister();
				checkLogin();

			}
		});
		alertbox.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

			}
		});
		alertbox.show();
	}

	
	private class UserLoginTask extends AsyncTask<String, String, String> {

		private String user;
		private String password;
		private int opcionDEVuelta = 0;

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Posts the credentials with the advertiser id, XID and platform. The status is mapped as
		 * 200→1, 400→2, 401→3 and any other code→4. Without network the status is 5 and the
		 * message is set locally; an IO failure leaves status 0, with the network error text as
		 * the result.
		 */
		@Override
		protected String doInBackground(String... uri) {
			
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			httppost.addHeader("X-API-KEY", x_api_key);

			String result = "";
			try {
				
				if (Utils.networkAvailable(mContext) == false) {
					opcionDEVuelta = 5;
					result = "No dispone de conexi\u00f3n a internet";
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("email", getUser()));
					nameValuePairs.add(new BasicNameValuePair("password", getPassword()));
					nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
					nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(mContext)));
					nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());
					StatusLine statusLine = response.getStatusLine();
					if (statusLine.getStatusCode() == RESPONSE_OK) {
						opcionDEVuelta = 1;

					} else if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
						opcionDEVuelta = 2;
					} else if (statusLine.getStatusCode() == RESPONSE_ERROR) {
						opcionDEVuelta = 3;
					} else {
						opcionDEVuelta = 4;
					}
				}
			} catch (ClientProtocolException e) {
				result = mContext.getResources().getString(R.string.error_network_not_available);
			} catch (IOException e) {
				result = mContext.getResources().getString(R.string.error_network_not_available);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			String name, surname, phone_number, cp, locality, email, address, city, country, dni;
			SharedPreferences.Editor editor = mPreferences.edit();

			switch (opcionDEVuelta) {

			case 1:
				try {
					JSONObject jObject = new JSONObject(result);
					name = jObject.getString("name");
					surname = jObject.getString("surname");
					email = jObject.getString("email");
					phone_number = jObject.getString("phone_number");
					cp = jObject.getString("cp");
					locality = jObject.getString("locality");
					final String idAdvertiser = jObject.getString("idAdvertiser");
					address = jObject.getString("address");
					city = jObject.getString("city");
					country = jObject.getString("country");
					dni = jObject.getString("dni");

					// On success, the profile and password are stored, the user is marked logged
					// in, and a per-user key is then fetched with the same credentials.
					SharedPreferences.Editor editor1 = mPreferences.edit();
					editor1.putString("emailRegistro", email);
					editor1.putString("password", getPassword());
					editor1.putString("usuarioRegistro", name);
					editor1.putString("apellidoRegistro", surname);
					editor1.putString("idRegistro", idAdvertiser);
					editor1.putBoolean("is_user_logged", true);
					editor1.putBoolean("user_logged_fb", true);
					SharedPreferencesCompat.apply(editor1);

					final GetApiKey2 getKey = new GetApiKey2();
					getKey.setNombre(name);
					getKey.setUser(getUser());
					getKey.setPassword(getPassword());
					getKey.execute("https://www.tiendaapi.example/api/login/getapikey");

				} catch (Exception e) {

				}
				break;

			// Every outcome other than success clears the stored email, password and logged-in
			// flag before showing the server's message.
			case 4:
				editor.putString("emailRegistro", "");
				editor.putString("password", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);
				Toast.makeText(mContext, StringEscapeUtils.unescapeJava(result.replace("\"", "").trim()), Toast.LENGTH_SHORT).show();
				break;
			default:
				// Removemos las entrecomillas y hacemos trim al string result
				editor.putString("emailRegistro", "");
				editor.putString("password", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);
				// The message has its quotes stripped and is trimmed, then HTML-decoded twice and
				// its Java escapes undone; for example, a body of "\"Wrong password\"" is shown as
				// Wrong password.
				Toast.makeText(mContext, StringEscapeUtils.unescapeJava(Html.fromHtml(Html.fromHtml(result.replace("\"", "").trim()).toString()).toString()), Toast.LENGTH_SHORT).show();
				break;

			}
		}

	}

	/**
	 * Registers a Facebook user directly by posting the profile together with the XID, UDID and
	 * `facebook=1`; a successful reply may grant points, which are confirmed through a dialog
	 * before the user is saved.
	 */
	public class UserRegisterFidelizacionTask extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		private String nombre;
		private String apellidos;
		private String password;
		private String email;
		private int opcionDEVuelta = 0;
		ProgressDialog progress = null;

		public String getNombre() {
			return nombre;
		}

		public void setNombre(String nombre) {
			this.nombre = nombre;
		}

		public String getApellidos() {
			return apellidos;
		}

		public void setApellidos(String apellidos) {
			this.apellidos = apellidos;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);
				progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(R.string.procesando));
				progress.setMessage(mContext.getResources().getString(R.string.enviando_));
				progress.setCancelable(false);
				progress.show();
			}
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);

			String result = "";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser", advertiser));
				nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK.getXidKey(mContext)));
				nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
				nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
				nameValuePairs.add(new BasicNameValuePair("udid", Utils.getUDID(mContext)));
				nameValuePairs.add(new BasicNameValuePair("name", getNombre()));
				nameValuePairs.add(new BasicNameValuePair("surname", getApellidos()));
				nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
				nameValuePairs.add(new BasicNameValuePair("password", getPassword()));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				// Status 200→1, 400→2, 401→3 (user exists) and 500→4; any other code leaves status
				// 0, and no message is shown. Network exceptions set status 5.
				if (statusLine.getStatusCode() == RESPONSE_REG_OK) {
					opcionDEVuelta = 1;
				} else if (statusLine.getStatusCode() == RESPONSE_REG_MISSING_PARAMS) {
					opcionDEVuelta = 2;
				} else if (statusLine.getStatusCode() == RESPONSE_USER_EXIST) {
					opcionDEVuelta = 3;
				} else if (statusLine.getStatusCode() == RESPONSE_REG_ERROR) {
					opcionDEVuelta = 4;
				}
			} catch (ClientProtocolException e) {
				opcionDEVuelta = 5;
			} catch (IOException e) {
				opcionDEVuelta = 5;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progress.dismiss();
			switch (opcionDEVuelta) {
			case 1:
				JSONObject jObjectRegistro = null;

				try {
					jObjectRegistro = new JSONObject(result).getJSONObject("result");
					idUserDevice = jObjectRegistro.getString("idUserDevice");
					String points = jObjectRegistro.getString("points");
					boolean hasToaddPoints = jObjectRegistro.getBoolean("pointsAdded");

					// Kept so the result of the points dialog can save them
					nombreConst = getNombre();
					apellidosConst = getApellidos();
					emailConst = getEmail();
					passwordConst = getPassword();

					// With points to add and a device id, saving waits for the points dialog;
					// otherwise the user is saved at once (without the logged-in flag set on the
					// dialog path) and the confirmation dialog is shown.
					if (hasToaddPoints && !idUserDevice.equals("")) {
						Intent intentShared = new Intent(mContext, SharedDialog.class);
						intentShared.putExtra("Points", points);
						startActivityForResult(intentShared, 2);
					} else {
						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString("password", getPassword());
						editor.putString("id_device", idUserDevice);
						editor.putBoolean("is_user_registered", true);
						editor.putString("usuarioRegistro", getNombre());
						editor.putString("apellidoRegistro", getApellidos());
						editor.putString("emailRegistro", getEmail());
						// xid
						editor.putString("xid", XtifySDK.getXidKey(mContext));
						editor.putString("idRegistro", advertiser);
						editor.putString("udid", Utils.getUDID(mContext));
						SharedPreferencesCompat.apply(editor);
						alertarAlUsuario();
					}

				} catch (JSONException e) {

				}
				break;
			case 2:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, mContext.getResources().getString(R.string.user_exist), Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

}
