/*
 * Hosts the tablet home screen: it builds a category menu (a drawer in portrait, a fixed column in
 * landscape), swaps content fragments into the container for the current orientation, and runs the
 * registration, login and Facebook sign-in flows against a backend. Menu rows carry their category
 * id as a tag, and ConstsTablet.ID_LAST_FRAGMENT holds the current fragment tag in "name,id" form,
 * so the highlight helpers, back handling and state saving all find the selected row by the text
 * after the comma. Login state lives in default SharedPreferences; background tasks fetch an API
 * key, log in or register, store the results there and call checkLogin to relabel the menu.
 * onCreate must read the orientation before setupWidgets, and onResume registers the two broadcast
 * receivers that onPause unregisters.
 */
package net.bridario.core.v2.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.xtify.sdk.api.XtifySDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.bridario.core.v1.commons.components.AppGlobals;
import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.tablet.fragments.AlertasTabletFragment;
import net.bridario.core.v2.tablet.fragments.DetailFidelizacionNotificationTabletFragment;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.core.v2.tablet.fragments.LoginTabletFragment;
import net.bridario.core.v2.tablet.fragments.MainTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.core.v2.tablet.fragments.PerfilTabletFragment;
import net.bridario.core.v2.tablet.fragments.PlayerTabletFragment;
import net.bridario.core.v2.tablet.fragments.RegisterNormalTabletFragment;
import net.bridario.core.v2.tablet.listeners.CommonListener;
import net.bridario.core.v2.tablet.util.CategoryNodeOnClickListenerTablet;
import net.bridario.core.v2.tablet.util.ConstsTablet;
import net.bridario.core.v2.tablet.util.UtilTablet;
import net.bridario.core.v2.ui.SharedDialog;
import net.bridario.core.v2.ui.shop.DrawerArrowDrawable;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.AudioCategoryNodeViewHolder;
import net.bridario.core.v2.util.menu.data.CategoryNodeOnClickListener;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every layout decision branches on orientacion. Portrait uses the drawer and frame_container and
 * hides the title bar; landscape uses frame_container_landscape and shows the title bar.
 */
public class MainActivityTablet extends FragmentActivity {

	// Intents
	public static final int REGISTER_CODE = 100;
	/**
	 * Request codes for RegisterTabletDialogActivity. onActivityResult tells the register choice
	 * (100) from the login choice (200) by these codes, alongside the literal codes 1 and 2 it
	 * also handles.
	 */
	public static final int LOGIN_CODE = 200;

	/**
	 * Kept as a field so inner classes and tasks can reach the activity context; it always refers
	 * to this activity.
	 */
	public Context mContext = this;
	private RelativeLayout homeBar;

	// Wizard para el registro
	private String nombreConst;
	/**
	 * Together with nombreConst, these carry a Facebook registration across the SharedDialog round
	 * trip. UserRegisterFidelizacionTask fills them before it launches the dialog with request
	 * code 2, and onActivityResult writes them to preferences when the dialog returns.
	 */
	private String apellidosConst;
	private String emailConst;
	private String passwordConst;

	// Manejador de fragments de la actividad
	private FragmentManager fManager;
	/**
	 * Default SharedPreferences, assigned first thing in setupWidgets. checkApiKey, checkLogin and
	 * every task read or write login state here, so nothing that touches it may run before
	 * setupWidgets.
	 */
	private SharedPreferences mPreferences;
	/**
	 * Last drawer slide fraction, from 0 when closed to 1 when open, handed to the arrow drawable
	 * to animate the indicator.
	 */
	private float offset;
	/**
	 * Whether the arrow drawable is drawn flipped. It changes only when the drawer settles near
	 * fully open or fully closed.
	 */
	private boolean flipped;

	private Resources resources;
	private ImageView imageView;
	private DrawerLayout drawer;
	private DrawerArrowDrawable drawerArrowDrawable;
	@SuppressWarnings("unused")
	private boolean isUserRegister = false;
	/**
	 * Reread from is_user_logged on every checkLogin call; it decides whether the login row offers
	 * logout or sign-in.
	 */
	private boolean isUserLogged = false;
	private TextView txtTitleScreen;

	/**
	 * Assigned only in onCreate. All later branching on orientation, including which holder and
	 * which fragment container are used, reads this value.
	 */
	private int orientacion;

	private M1UiHolderPortrait m1hPortrait;
	private M1UiHolderLandscape m1hLandscape;
	/**
	 * Static, so it is shared across calls. It holds the row currently painted as selected, whose
	 * normal colours setViewStates restores before it marks a new row.
	 */
	public static View lastViewClicked;
	/**
	 * Tells setViewStates which normal style to restore on lastViewClicked: the grey f2 child
	 * background when true, white when false.
	 */
	public static boolean isLastViewClickedAChild = false;
	/**
	 * Current toolbar title. onSaveInstanceState saves it under titleScreen, and onCreate
	 * reapplies it through setTitleScreen on restore.
	 */
	public static String titleScreen;
	private String advertiser;
	AppGlobals appStatus;
	private UiLifecycleHelper uiHelper;
	/**
	 * Status codes that UserLoginTask maps to outcomes: 200 success, 400 missing parameters, 401
	 * wrong data.
	 */
	private int RESPONSE_OK = 200; // OK
	private int RESPONSE_ERROR = 401; // ERROR DATOS INCORRECTOS
	private int RESPONSE_MISSING_PARAMS = 400; // FALTAN PARAMETROS
	/**
	 * Status codes that UserRegisterFidelizacionTask maps: 200 registered, 400 missing parameters,
	 * 401 user exists, 500 server error. The login and registration sets share values, so only the
	 * task that reads them gives them meaning.
	 */
	private int RESPONSE_REG_OK = 200; // OK registro completo
	private int RESPONSE_REG_ERROR = 500; // ERROR al regitrar el usuario
	private int RESPONSE_REG_MISSING_PARAMS = 400; // FALTAN PARAMETROS al
													// registrar
	private int RESPONSE_USER_EXIST = 401; // EL USER YA EXISTE

	private static final int SYNC_PROGRESSBAR_DIALOG = 1;
	/**
	 * Filled through addCommonListener. Each listener is told when the portrait drawer is opened
	 * from the indicator, so it can show its shadow view.
	 */
	private ArrayList<CommonListener> commonListeners = new ArrayList<CommonListener>();

	private LinearLayout rootLayout;

	/**
	 * Sent as the X-API-KEY header by UserLoginTask. checkApiKey loads it from preferences, and
	 * GetApiKey and GetApiKey2 replace it with a fresh key.
	 */
	private String x_api_key = "";
	private String jsonForRegister = "";
	private String idUserdeVice = "";
	/**
	 * Set by checkRegistrationFields. When true, checkLogin and checkRegister hide the whole
	 * register/login area.
	 */
	private boolean emptyRegistrationFields;

	/**
	 * Graph user returned after Facebook authorization. The login and registration requests are
	 * built from its email, id and names.
	 */
	GraphUser userFacebookRegister;
	/**
	 * Device id returned by the backend, written to id_device by GetApiKey2 and by the
	 * SharedDialog result. It is a separate field from idUserdeVice, which checkApiKey loads from
	 * preferences.
	 */
	private String idUserDevice;
	/**
	 * Set by goToFacebookLogin so that the authorization result logs in instead of registering. It
	 * is cleared as soon as that result is handled.
	 */
	private boolean isLogginFacebook;

	/**
	 * The order of steps matters. orientacion must be set before setupWidgets, because every
	 * widget setup branches on it. setupWidgets must run before requestUpdateDataToServer, which
	 * reads mPreferences. A fresh start opens the main fragment and highlights the row tagged
	 * 90004; a restore reattaches the last fragment and highlights the row whose id was saved.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UtilTablet.getMainActivityLayoutResId(this));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// calculate a little bit darker color (80% of original)
			float [] hsv = new float[3];
			// The status bar gets the configured main colour at 80% brightness. For #FF0000 the
			// HSV value drops from 1.0 to 0.8, giving #CC0000, since 255 × 0.8 = 204 = 0xCC.
			int color = Color.parseColor(Util.getCfg(mContext).mainColorHEX);
		    Color.colorToHSV(color,  hsv);
		    hsv[2] *= 0.8f; // value component
		    color = Color.HSVToColor(hsv);

		    // finally change the color
		    getWindow().setStatusBarColor(color);
		}

		ConstsTablet.context = mContext;
		orientacion = UtilTablet.getOrientacionPantalla(this);

		setupWidgets();
		// UiLifecycleHelper must see every lifecycle call. onResume, onPause, onDestroy,
		// onSaveInstanceState and onActivityResult below all forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// Runs after setupWidgets, whose checkRegister has already started GetApiKey if no key is
		// stored.
		requestUpdateDataToServer();

		// No saved state means a first launch, so the welcome screen and its row are selected.
		if (savedInstanceState == null) {
			setAndGoToMainFragment();

			if (orientacion == Configuration.ORIENTATION_LANDSCAPE)
				highLightMainCategory(m1hLandscape.layoutCategorias);
			else
				highLightMainCategory(m1hPortrait.layoutCategorias);

		} else {
			// On restore, the fragment manager still holds the fragment tagged with the static
			// ID_LAST_FRAGMENT. That fragment is moved into the container of the current layout.
			setAndGoToLastCreatedFragment();

			setTitleScreen(savedInstanceState.getString("titleScreen"));
			if (orientacion == Configuration.ORIENTATION_LANDSCAPE)
				findViewBeforeRotationAndHighLightIt(savedInstanceState,
						m1hLandscape.layoutCategorias);
			else
				findViewBeforeRotationAndHighLightIt(savedInstanceState,
						m1hPortrait.layoutCategorias);
		}

		// Si la llamada a la funcion fue activada por un click en la
		// statusBar.
		checkIntentFromStatusBarAndProceed();
		// This cast only succeeds when the application object is an AppGlobals.
		appStatus = (AppGlobals) mContext.getApplicationContext();
	}

	/**
	 * Opens a notification detail when the launching intent carries a NotificationBase extra. The
	 * loyalty_notification flag picks the loyalty detail fragment; when the flag is absent it
	 * reads as false, so the plain detail is shown.
	 */
	private void checkIntentFromStatusBarAndProceed() {

		Intent intent = getIntent();

		if (intent != null && intent.getExtras() != null
				&& intent.getExtras().containsKey("com.bridario.puublix2.extra.notification")) {
			NotificationBase notification = intent.getExtras()
					.getParcelable("com.bridario.puublix2.extra.notification");
			if (intent.getExtras().getBoolean("loyalty_notification")) {
				setAndGoToFidelizationDetailFragmentFromStatusBar(notification);
			} else {
				setAndGoToDetailFragmentFromStatusBar(notification);
			}
		}
	}

	/**
	 * Walks the top-level rows and highlights the one whose name tag equals the saved
	 * lastViewClickedID; for a row that does not match, it searches its childrenViewGroup for a
	 * subcategory match. Each row is reached through a fixed chain of ids (nodoViewGroup,
	 * datosCategoria, layInfoCategory, layNombreCategoria, nombreCategoria), so changes to the row
	 * layout must keep these ids and this nesting.
	 */
	private void findViewBeforeRotationAndHighLightIt(Bundle savedInstanceState,
			LinearLayout layoutCategorias) {

		for (int i = 0; i < layoutCategorias.getChildCount(); i++) {

			ViewGroup child = (ViewGroup) layoutCategorias.getChildAt(i);

			LinearLayout nodoViewGroup = (LinearLayout) child
					.findViewById(R.id.nodoViewGroup);
			LinearLayout child3 = (LinearLayout) nodoViewGroup
					.findViewById(R.id.datosCategoria);
			LinearLayout child4 = (LinearLayout) child3
					.findViewById(R.id.layInfoCategory);
			LinearLayout child5 = (LinearLayout) child4
					.findViewById(R.id.layNombreCategoria);
			TextView txtNombreCategoria = (TextView) child5
					.findViewById(R.id.nombreCategoria);

			// If the key is missing, String.valueOf turns the null into "null". No numeric id tag
			// matches that, so nothing is highlighted.
			if (txtNombreCategoria.getTag().toString()
					.equals(String.valueOf(savedInstanceState.getString("lastViewClickedID")))) {
				// The datosCategoria row is marked rather than the name text, because
				// setViewStates colours the row background and looks up the name and icon inside
				// it.
				setViewStates(child3);
				isLastViewClickedAChild = false;
				break;
			} else {

				LinearLayout fatherCategoryToSpreadIfNeed = (LinearLayout) child
						.findViewById(R.id.childrenViewGroup);

				findSubcategoryViewAndHighLightIt(fatherCategoryToSpreadIfNeed,
						fatherCategoryToSpreadIfNeed);

			}

		}
	}

	/**
	 * Highlights the row that matches the id after the comma in ID_LAST_FRAGMENT. It checks
	 * top-level rows first, then each non-matching row's subtree through
	 * findSubcategoryViewAndHighLightIt; the two methods call each other to reach deeper levels.
	 * Example: for "perfil_normal_fragment,90005" it looks for the row tagged "90005".
	 */
	private void findViewAndHighLightIt(ViewGroup layoutCategorias) {

		for (int i = 0; i < layoutCategorias.getChildCount(); i++) {

			ViewGroup child = (ViewGroup) layoutCategorias.getChildAt(i);

			LinearLayout nodoViewGroup = (LinearLayout) child
					.findViewById(R.id.nodoViewGroup);
			LinearLayout child3 = (LinearLayout) nodoViewGroup
					.findViewById(R.id.datosCategoria);
			LinearLayout child4 = (LinearLayout) child3
					.findViewById(R.id.layInfoCategory);
			LinearLayout child5 = (LinearLayout) child4
					.findViewById(R.id.layNombreCategoria);
			TextView txtNombreCategoria = (TextView) child5
					.findViewById(R.id.nombreCategoria);

			// If the tag has no comma, indexOf returns -1 and substring(0) keeps the whole string,
			// so "abc" stays "abc".
			String wantedIdCategoryToHighLight = ConstsTablet.ID_LAST_FRAGMENT
					.substring(ConstsTablet.ID_LAST_FRAGMENT.indexOf(",") + 1);

			if (txtNombreCategoria.getTag().toString()
					.equals(wantedIdCategoryToHighLight)) {

				// This is a top-level match, so the normal colour to restore later is white, which
				// is why the flag is set to false.
				setViewStates(child3);
				isLastViewClickedAChild = false;
				break;
			} else {

				LinearLayout fatherCategoryToSpreadIfNeed = (LinearLayout) child
						.findViewById(R.id.childrenViewGroup);

				for (int j = 0; j < fatherCategoryToSpreadIfNeed
						.getChildCount(); j++) {

					ViewGroup childc = (ViewGroup) fatherCategoryToSpreadIfNeed
							.getChildAt(j);

					findSubcategoryViewAndHighLightIt(childc,
							fatherCategoryToSpreadIfNeed);

				}

			}

		}
	}

	/**
	 * Searches the rows inside layoutCategorias. On a match it makes fatherCategory visible, so
	 * the selected subcategory is shown expanded. It also records the row as a child, so the grey
	 * child background is restored when another row is selected.
	 */
	private void findSubcategoryViewAndHighLightIt(ViewGroup layoutCategorias,
			LinearLayout fatherCategory) {

		for (int i = 0; i < layoutCategorias.getChildCount(); i++) {

			ViewGroup child = (ViewGroup) layoutCategorias.getChildAt(i);

			LinearLayout nodoViewGroup = (LinearLayout) child
					.findViewById(R.id.nodoViewGroup);
			LinearLayout child3 = (LinearLayout) nodoViewGroup
					.findViewById(R.id.datosCategoria);
			LinearLayout child4 = (LinearLayout) child3
					.findViewById(R.id.layInfoCategory);
			LinearLayout child5 = (LinearLayout) child4
					.findViewById(R.id.layNombreCategoria);
			TextView txtNombreCategoria = (TextView) child5
					.findViewById(R.id.nombreCategoria);

			String wantedIdCategoryToHighLight = ConstsTablet.ID_LAST_FRAGMENT
					.substring(ConstsTablet.ID_LAST_FRAGMENT.indexOf(",") + 1);

			if (txtNombreCategoria.getTag().toString()
					.equals(wantedIdCategoryToHighLight)) {

				// Subcategory containers can be collapsed to GONE; expanding this one keeps the
				// highlighted row on screen.
				if (fatherCategory.getVisibility() == View.GONE)
					fatherCategory.setVisibility(View.VISIBLE);
				setViewStates(child3);
				isLastViewClickedAChild = true;
				break;
			} else {

				LinearLayout fatherCategoryToSpreadIfNeed = (LinearLayout) child
						.findViewById(R.id.childrenViewGroup);

				for (int j = 0; j < fatherCategoryToSpreadIfNeed
						.getChildCount(); j++) {

					ViewGroup childc = (ViewGroup) fatherCategoryToSpreadIfNeed
							.getChildAt(j);

					// Recurses back into findViewAndHighLightIt for deeper levels. Each level
					// descends only into the children of rows that did not match.
					findViewAndHighLightIt(childc);

				}

			}
		}
	}

	/**
	 * Used on a fresh start. It highlights the top-level row tagged 90004, the contact row that
	 * the main fragment id "main_fragment,90004" points to. Only top-level rows are searched, and
	 * the loop stops at the first match.
	 */
	private void highLightMainCategory(LinearLayout layoutCategorias) {

		for (int i = 0; i < layoutCategorias.getChildCount(); i++) {

			ViewGroup child = (ViewGroup) layoutCategorias.getChildAt(i);

			LinearLayout nodoViewGroup = (LinearLayout) child
					.findViewById(R.id.nodoViewGroup);
			LinearLayout child3 = (LinearLayout) nodoViewGroup
					.findViewById(R.id.datosCategoria);
			LinearLayout child4 = (LinearLayout) child3
					.findViewById(R.id.layInfoCategory);
			LinearLayout child5 = (LinearLayout) child4
					.findViewById(R.id.layNombreCategoria);
			TextView txtNombreCategoria = (TextView) child5
					.findViewById(R.id.nombreCategoria);

			if (txtNombreCategoria.getTag().toString()
					.equals(String.valueOf(90004))) {
				setViewStates(child3);
				break;
			}
		}
	}

	/**
	 * Only menu type 1 builds a menu and creates m1hPortrait or m1hLandscape. The menu and login
	 * methods of this class read those holders, so they rely on TIPO_MENU_TABLET being 1.
	 */
	public void setupUi() {
		switch (ConstsTablet.TIPO_MENU_TABLET) {
		case 1:
			if (orientacion == Configuration.ORIENTATION_PORTRAIT) {

				setupUiM1Portrait();
			} else {
				setupUiM1Landscape();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Updates both the static titleScreen, which onSaveInstanceState saves, and the toolbar text.
	 */
	public void setTitleScreen(String title) {
		titleScreen = title;
		txtTitleScreen.setText(title);
	}

	/**
	 * Only the id after the comma of ID_LAST_FRAGMENT is saved, e.g. "90001" for
	 * "push_notificaciones_fragmentlastNoti,90001", because onCreate matches it against row tags
	 * to restore the highlight.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("titleScreen", titleScreen);
		outState.putString("lastViewClickedID", ConstsTablet.ID_LAST_FRAGMENT.substring(ConstsTablet.ID_LAST_FRAGMENT.indexOf(",") + 1));
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * With no network it only shows a toast. Otherwise it starts LocationService when an API key
	 * is already stored and geo alerts are enabled. Without a stored key, GetApiKey starts the
	 * service later, once the key arrives.
	 */
	private void requestUpdateDataToServer() {

		// Si el terminal no tiene conectividad se alerta.
		if (!Utils.networkAvailable(this)) {
			/** Notify no network access. **/
			Util.showToast(this, R.string.error_network_not_available);
		} else {
			if (checkApiKey()) {
				if (Util.getCfg(getApplicationContext()).geoAlerts) {

					Intent intentLocation = new Intent(this,
							LocationService.class);
					startService(intentLocation);

				}
			}
		}
	}

	/**
	 * Loads the stored X-API-KEY and id_device into fields as a side effect, and reports whether a
	 * key exists. An empty or missing key counts as not logged in.
	 */
	public boolean checkApiKey() {
		boolean loged = true;
		x_api_key = mPreferences.getString("X-API-KEY", "");
		idUserdeVice = mPreferences.getString("id_device", "");
		if (x_api_key.equals("")) {
			loged = false;
		}

		return loged;
	}

	/**
	 * Replaces the container for the current orientation without adding a back stack entry,
	 * tagging the fragment with its id_fragment argument, so the fragment must have arguments.
	 * commitAllowingStateLoss lets this run even after the activity state has been saved.
	 */
	public void goToExistingFragment(Fragment fragment) {
		if (orientacion == Configuration.ORIENTATION_PORTRAIT)
			fManager.beginTransaction()
					.replace(R.id.frame_container, fragment,fragment.getArguments().getString("id_fragment"))
					.commitAllowingStateLoss();
		else
			fManager.beginTransaction()
					.replace(R.id.frame_container_landscape, fragment,fragment.getArguments().getString("id_fragment"))
					.commitAllowingStateLoss();
	}

	/**
	 * Shows the fragment unless the fragment tagged ID_LAST_FRAGMENT is already visible. Callers
	 * set ID_LAST_FRAGMENT to the new fragment's id first, so choosing the screen already on
	 * display does nothing. In every other case the container is replaced and a back stack entry
	 * named by id_fragment is pushed. Exceptions are swallowed, so a failed transaction leaves the
	 * screen unchanged.
	 */
	public void switchContent(Fragment fragment) {
		try{
			if (fManager.findFragmentByTag(ConstsTablet.ID_LAST_FRAGMENT) == null) {
				if (orientacion == Configuration.ORIENTATION_PORTRAIT)
					fManager.beginTransaction()
							.replace(R.id.frame_container, fragment,fragment.getArguments().getString("id_fragment"))
							.addToBackStack(fragment.getArguments().getString("id_fragment"))
							.commitAllowingStateLoss();
				else
					fManager.beginTransaction()
							.replace(R.id.frame_container_landscape, fragment,fragment.getArguments().getString("id_fragment"))
							.addToBackStack(fragment.getArguments().getString("id_fragment"))
							.commitAllowingStateLoss();

			} else if ((fManager.findFragmentByTag(ConstsTablet.ID_LAST_FRAGMENT) != null)
					&& (!fManager.findFragmentByTag(ConstsTablet.ID_LAST_FRAGMENT).isVisible())) {

				if (orientacion == Configuration.ORIENTATION_PORTRAIT)
					fManager.beginTransaction()
							.replace(R.id.frame_container, fragment,fragment.getArguments().getString("id_fragment"))
							.addToBackStack(fragment.getArguments().getString("id_fragment"))
							.commitAllowingStateLoss();
				else
					fManager.beginTransaction()
							.replace(R.id.frame_container_landscape, fragment,fragment.getArguments().getString("id_fragment"))
							.addToBackStack(fragment.getArguments().getString("id_fragment"))
							.commitAllowingStateLoss();

			}
	    }catch(Exception e){
	    	e.getMessage();
	    }
	}

	/**
	 * Opens the welcome fragment with id "main_fragment,90004". The suffix is the contact row id,
	 * so the contact row is the one highlighted for this screen.
	 */
	public void setAndGoToMainFragment() {
		MainTabletFragment f = new MainTabletFragment();

		Bundle b = new Bundle();
		b.putString("id_fragment", "main_fragment,90004");
		b.putString("category", mContext.getResources().getString(R.string.bienvenido));
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "main_fragment,90004";
		((MainActivityTablet) mContext).switchContent(f);
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {

			MainActivityTablet.this.setTitleScreen(mContext.getResources().getString(
					R.string.bienvenido));
		}
		titleScreen = mContext.getResources()
				.getString(R.string.bienvenido);
		// The drawer exists only in portrait, so only portrait closes it. titleScreen was still
		// stored above, for state saving in both orientations.
		if (UtilTablet.getOrientacionPantalla(MainActivityTablet.this) == Configuration.ORIENTATION_PORTRAIT)
			closeMenu();
	}

	/**
	 * Rebuilds the login UI from preferences. When registration fields are configured, the
	 * register/login area is shown. If the register wizard is also on, a logged user gets the
	 * logout label and a visible profile row, and a guest gets the sign-in text and a hidden
	 * profile row. The login click handler reads this label to decide what to do.
	 */
	public void checkLogin() {
		// Login
		isUserLogged = mPreferences.getBoolean("is_user_logged", false);

		if (!emptyRegistrationFields) {

			habilitarRegistroYLogin();
			if (Util.getCfg(getApplicationContext()).registerWizard) {

				if (isUserLogged) {

					if (orientacion == Configuration.ORIENTATION_LANDSCAPE)
						m1hLandscape.textLogin.setText(getResources().getString(
								R.string.MENU_LOGOUT));
					else
						m1hPortrait.textLogin.setText(getResources().getString(
								R.string.MENU_LOGOUT));
					profileViewSetVisibility(View.VISIBLE);

				} else {

					if (orientacion == Configuration.ORIENTATION_LANDSCAPE)
						m1hLandscape.textLogin.setText(getResources().getString(
								R.string.info_inicio_sesion));
					else
						m1hPortrait.textLogin.setText(getResources().getString(
								R.string.info_inicio_sesion));
					profileViewSetVisibility(View.GONE);

				}
			}
		} else {
			deshabilitarRegistroYLogin();
		}
	}

	/**
	 * Same darkening as in onCreate: the HSV value of the main colour is scaled by 0.8.
	 */
	public void tintarStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// calculate a little bit darker color (80% of original)
			float [] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color,  hsv);
			hsv[2] *= 0.8f; // value component
			color = Color.HSVToColor(hsv);

			getWindow().setStatusBarColor(color);
		}

	}

	/**
	 * Builds the widgets for the current orientation, then runs the login checks. setupUi must
	 * come before profileViewSetVisibility and the checks, because it creates the holders they
	 * use. checkRegistrationFields must come before checkRegister and checkLogin, because it sets
	 * emptyRegistrationFields.
	 */
	public void setupWidgets() {

		fManager = getSupportFragmentManager();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Advertiser id sent with the login, registration and API key requests.
		advertiser = mPreferences.getString("id", "");

		// Toolbar
		homeBar = (RelativeLayout) findViewById(R.id.home_bar);
		txtTitleScreen = (TextView) findViewById(R.id.titleScreen);

		txtTitleScreen.setTextColor(Color.parseColor(Util.getCfg(this).foregroundHEX));

		if (orientacion == Configuration.ORIENTATION_PORTRAIT) {

			setupPortraitWidgets();
			// Portrait hides the title bar, which is why the navigation methods write the toolbar
			// text only in landscape.
			homeBar.setVisibility(View.GONE);

		} else {

			setupLandscapeWidgets();

		}
		setupUi();
		profileViewSetVisibility(View.GONE);
		// Must run after setupUi, since the register and login checks show or hide views that
		// setupUi created.
		checkRegistrationFields();
		checkRegister();
		checkLogin();

	}

	/**
	 * Reads the stored full config JSON. When it has categoriesNew, an empty registrationField
	 * array means registration is off. The result is kept in emptyRegistrationFields and mirrored
	 * to registration_fields_set. A missing or unparsable config counts as having no fields; a
	 * config without categoriesNew leaves the previous flag unchanged.
	 */
	private boolean checkRegistrationFields() {
		jsonForRegister = mPreferences.getString("fullNewJsonConfig", "");
		try {
			JSONObject obj = new JSONObject(jsonForRegister);

			// A config with categoriesNew must also have registrationField; if it doesn't,
			// getJSONArray throws and the catch treats this as having no fields.
			if (obj.has("categoriesNew")) {
				JSONArray registrationFields = obj
						.getJSONArray("registrationField");
				if (registrationFields.length() == 0) {
					emptyRegistrationFields = true;
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("registration_fields_set",
							false);
					SharedPreferencesCompat.apply(editor);

				} else {
					emptyRegistrationFields = false;
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("registration_fields_set",
							true);
					SharedPreferencesCompat.apply(editor);
				}
			}

		} catch (Exception e) {

			emptyRegistrationFields = true;
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putBoolean("registration_fields_set",
					false);
			SharedPreferencesCompat.apply(editor);
		}
		return emptyRegistrationFields;
	}

	/**
	 * Starts GetApiKey when no key is stored, reads is_user_registered, shows or hides the
	 * register/login area by emptyRegistrationFields, and ends with checkLogin. logOut relies on
	 * this to request a fresh key after it clears X-API-KEY.
	 */
	private void checkRegister() {

		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		sharedPrefs.getString("emailRegistro", "");
		if (!checkApiKey()) {
			GetApiKey getApiKey = new GetApiKey();
			getApiKey.execute("https://www.backend.example/api/login/getapikey");
		}

		isUserRegister = sharedPrefs.getBoolean("is_user_registered", false);

		if (!emptyRegistrationFields) {

			habilitarRegistroYLogin();
			if (Util.getCfg(getApplicationContext()).registerWizard) {

			}
		} else {
			deshabilitarRegistroYLogin();
		}

		checkLogin();
	}

	public void deshabilitarRegistroYLogin() {
		if (orientacion == Configuration.ORIENTATION_PORTRAIT)
			m1hPortrait.layoutRegistroLogin.setVisibility(View.GONE);
		else {
			m1hLandscape.layoutRegistroLogin.setVisibility(View.GONE);
		}

	}

	public void habilitarRegistroYLogin() {
		if (orientacion == Configuration.ORIENTATION_PORTRAIT)
			m1hPortrait.layoutRegistroLogin.setVisibility(View.VISIBLE);
		else {
			m1hLandscape.layoutRegistroLogin.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * PortraitCode
	 */

	@SuppressWarnings("deprecation")
	public void setupPortraitWidgets() {

		// Portrait only: the drawer, its arrow indicator and rootLayout are assigned only here, so
		// closeMenu and openMenu may only run in portrait.
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// A transparent scrim keeps the content from being dimmed under the open drawer.
		drawer.setScrimColor(getResources().getColor(android.R.color.transparent));

		imageView = (ImageView) findViewById(R.id.drawer_indicator);

		resources = getResources();

		drawerArrowDrawable = new DrawerArrowDrawable(resources);
		drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
		imageView.setImageDrawable(drawerArrowDrawable);

		drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// slideOffset runs from 0 (closed) to 1 (open). The flip switches only near the
				// ends: 0.996 sets flipped and 0.004 clears it, while values in between keep the
				// last state.
				offset = slideOffset;

				// Sometimes slideOffset ends up so close to but not quite 1 or
				// 0.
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

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The indicator toggles the drawer, and the common listeners are told only when it
				// opens.
				if (drawer.isDrawerVisible(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);

				} else {
					drawer.openDrawer(Gravity.START);
					for (CommonListener listener : commonListeners) {
						listener.showRightViewShadowDrawerPortraitLayout();
					}
				}
			}
		});

		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);

	}

	/**
	 * Reattaches the fragment tagged ID_LAST_FRAGMENT after a restore. It clears the back stack,
	 * removes the fragment, then adds it again to the container of the current layout, because the
	 * container ids differ between orientations. When no fragment carries that tag, nothing
	 * happens.
	 */
	public void setAndGoToLastCreatedFragment() {

		if (fManager.findFragmentByTag(ConstsTablet.ID_LAST_FRAGMENT) != null) {
			Fragment oldFragment = fManager
					.findFragmentByTag(ConstsTablet.ID_LAST_FRAGMENT);
			// Popping inclusively with a null name empties the whole back stack, so the reattached
			// fragment becomes the only entry.
			fManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			fManager
			  .beginTransaction()
			  .remove(oldFragment)
			  .commit();
			if (orientacion == Configuration.ORIENTATION_PORTRAIT)
				fManager.beginTransaction()
						.replace(R.id.frame_container, oldFragment,ConstsTablet.ID_LAST_FRAGMENT)
						.addToBackStack(oldFragment.getArguments().getString("id_fragment"))
						.commitAllowingStateLoss();

			else
				fManager.beginTransaction()
						.replace(R.id.frame_container_landscape, oldFragment,ConstsTablet.ID_LAST_FRAGMENT)
						.addToBackStack(oldFragment.getArguments().getString("id_fragment"))
						.commitAllowingStateLoss();
			// Runs the queued transactions now, so the fragment is in place before onCreate goes
			// on to highlight rows and read intents.
			fManager.executePendingTransactions();
			
			if (UtilTablet.getOrientacionPantalla(MainActivityTablet.this) == Configuration.ORIENTATION_PORTRAIT)
				closeMenu();

		}

	}

	public void setupLandscapeWidgets() {
	}

	/**
	 * closeMenu and openMenu need the drawer that setupPortraitWidgets assigns, so callers check
	 * for portrait before calling them.
	 */
	public void closeMenu() {
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		}
	}

	public void openMenu() {
		if (!drawer.isDrawerVisible(Gravity.START)) {
			drawer.openDrawer(Gravity.START);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Unregisters the receivers registered in onResume. The two calls must stay paired, since
	 * unregistering a receiver that is not registered throws.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mContentUpdateReceiver);
		unregisterReceiver(mContentSyncReceiver);
		uiHelper.onPause();
	}

	/**
	 * Forwarded so the Facebook helper can release its session tracking along with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/* Inicio Métodos para Menú1Portrait */

	private static class M1UiHolderPortrait {
		/**
		 * Static holder for the portrait menu views and row holders, filled by setupUiM1Portrait.
		 * loadingPage records whether its web client has a page in progress.
		 */
		private boolean loadingPage = false;
		private Context mContext;
		private LinearLayout layoutCategorias, layoutRegistroLogin;

		private ViewGroup listaCategoriasLayout;
		private View.OnClickListener ocl;
		private Button mButtonSelected;
		private TextView textRegistro, textLogin;
		private CategoryNodeViewHolder ultimNotifHolder;
		private CategoryNodeViewHolder contactoHolder;
		private CategoryNodeViewHolder profileHolder;
		private CategoryNodeViewHolder geoHolder;
		private CategoryNodeViewHolder shopHolder;
		private WebView mWebView;

		private ScrollView scrollView;

		private RelativeLayout descriptionImageContentLayout;
		private TextView mTitle;
		private ImageView mImageBackground;
		private TextView mLoadPercentageView;
		private ProgressBar mProgressBar;

		private Button mFacebookView;
		private Button mTwitterView;
		private TextView mDescription;
		private LinearLayout mSocialContent;

		// Facebook Sidebar
		private SlidingMenu slidingMenu;
		private Button infoButton;
		private ImageView slidingSocialLabelImageView;
		private ImageView slidingCategoryLabelImageView;

		public M1UiHolderPortrait(Context context) {
			this.mContext = context;
		}

		/**
		 * Disables the selected button while a page loads with no back history, and re-enables it
		 * when any page finishes. A load error shows a toast with the error description.
		 */
		private class CustomWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load every link itself instead of handing it to
				// another app.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// With no history there is no page to return to, so the button stays disabled
				// until the first page finishes.
				if (!mWebView.canGoBack())
					mButtonSelected.setEnabled(false);
				loadingPage = true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!mButtonSelected.isEnabled())
					mButtonSelected.setEnabled(true);
				loadingPage = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				String errorMessage = "BUM!" + description;
				Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Builds the portrait menu in a fixed order: unread notifications (90001), the configured
	 * category tree, geo promotions (90002) and shop (90003) when enabled, the games group (90011
	 * with 90012 and 90013), contact (90004) and profile (90005). The fixed rows share ocl, which
	 * identifies the clicked row by comparing it with each holder's datosCategoria; category-tree
	 * rows get their own listeners in addViewsRecursively.
	 */
	public void setupUiM1Portrait() {
		m1hPortrait = new M1UiHolderPortrait(this);

		m1hPortrait.layoutCategorias = (LinearLayout) findViewById(R.id.layoutCategorias);
		m1hPortrait.layoutRegistroLogin = (LinearLayout) findViewById(R.id.layoutRegistroLogin);
		m1hPortrait.textRegistro = (TextView) findViewById(R.id.textRegistro);
		// Registration opens the choice dialog; its answer comes back in onActivityResult under
		// REGISTER_CODE.
		m1hPortrait.textRegistro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivityTablet.this, RegisterTabletDialogActivity.class);
				startActivityForResult(intent, REGISTER_CODE);
			}
		});

		m1hPortrait.textLogin = (TextView) findViewById(R.id.textLogin);
		m1hPortrait.textLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label text decides the action. checkLogin sets it to MENU_LOGOUT for a
				// logged user, so a click then asks to log out instead of opening the login
				// choice.
				TextView textLogin = (TextView) v;
				if (textLogin.getText().toString()
						.equals(getResources().getString(R.string.MENU_LOGOUT))) {
					logOut();
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivityTablet.this, RegisterTabletDialogActivity.class);
					startActivityForResult(intent, LOGIN_CODE);
				}
			}
		});

		m1hPortrait.ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// geoHolder and shopHolder stay null when their feature is off, which is why those
				// branches check for null before comparing.
				if (v == m1hPortrait.ultimNotifHolder.datosCategoria) {
					setAndGoToLastNotificationsFragment();
				} else if (v == m1hPortrait.contactoHolder.datosCategoria) {
					setAndGoToMainFragment();
				} else if (m1hPortrait.geoHolder != null
						&& v == m1hPortrait.geoHolder.datosCategoria) {

					// Records the category opening with the id string "11000" before showing the
					// alerts fragment; the shop branch does the same with "12000" before starting
					// the shop activity.
					OpenCategoryTask openCategory = new OpenCategoryTask();
					openCategory.setIdCategoria("11000");
					openCategory.setmContext(MainActivityTablet.this.getApplicationContext());
					openCategory.execute();

					setAndGoToAlertsFragment();

				} else {
					if (m1hPortrait.profileHolder != null
							&& v == m1hPortrait.profileHolder.datosCategoria) {
						setAndGoToPerfilFragment();
					} else {
						if (m1hPortrait.shopHolder != null
								&& v == m1hPortrait.shopHolder.datosCategoria) {

							OpenCategoryTask openCategory = new OpenCategoryTask();
							openCategory.setIdCategoria("12000");
							openCategory.setmContext(MainActivityTablet.this.getApplicationContext());
							openCategory.execute();

							Intent intent = new Intent(MainActivityTablet.this,
									ShopTabletActivity.class);
							Util.startActivityWithTransition(MainActivityTablet.this, intent);
						}
					}
				}
				// After any fixed-row click: close the drawer, mark the clicked row as selected,
				// and record it as a top-level row.
				if (orientacion == Configuration.ORIENTATION_PORTRAIT)
					closeMenu();
				setViewStates(v);

				isLastViewClickedAChild = false;
			}
		};

		// The unread notifications row comes from a synthetic Categoria with id 90001. That id
		// becomes the row tag, which highlighting matches against
		// "push_notificaciones_fragmentlastNoti,90001".
		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(
				90001, false, "",
				getString(R.string.menu_unread_notifications), "", "V", true));
		m1hPortrait.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
		addViewsRecursively(ultimNotifNode, m1hPortrait.layoutCategorias,
				m1hPortrait.ultimNotifHolder, m1hPortrait.ocl);

		setupCategoriesM1();

		if (Util.getCfg(this).geoAlerts) {

			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(
					90002, false, "",
					getString(R.string.menu_geopromo), "", "]", true));
			m1hPortrait.geoHolder = new CategoryNodeViewHolder(
					10001, getLayoutInflater(), null);
			addViewsRecursively(geoNode, m1hPortrait.layoutCategorias,
					m1hPortrait.geoHolder, m1hPortrait.ocl);
		}
		if (Util.getCfg(this).shop) {
			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(
					90003, false, "", getString(R.string.shop), "", "\u2013",
					true));
			m1hPortrait.shopHolder = new CategoryNodeViewHolder(
					0, getLayoutInflater(), null);
			addViewsRecursively(shopNode, m1hPortrait.layoutCategorias,
					m1hPortrait.shopHolder, m1hPortrait.ocl);
		}

		// The games rows are added before contact, so they are listed above it in the menu.
		anadirGameCategoryAndChilds(m1hPortrait.contactoHolder, m1hPortrait.layoutCategorias);

		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(
				90004, false, "", getString(R.string.menu_contact),
				"", "\u00b5", true));
		m1hPortrait.contactoHolder = new CategoryNodeViewHolder(
				0, getLayoutInflater(), null);
		addViewsRecursively(contactoNode, m1hPortrait.layoutCategorias, m1hPortrait.contactoHolder,
				m1hPortrait.ocl);

		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(
				90005, false, "", getString(R.string.my_info),
				"", "R", true));
		m1hPortrait.profileHolder = new CategoryNodeViewHolder(
				0, getLayoutInflater(), null);
		addViewsRecursively(profileNode, m1hPortrait.layoutCategorias, m1hPortrait.profileHolder,
				m1hPortrait.ocl);

		setUiStyle1();

	}

	/**
	 * Añade la categoría de juegos con sus hijos (cartas y ranking).
	 */
	private void anadirGameCategoryAndChilds(CategoryNodeViewHolder contactoHolder, ViewGroup layoutCategorias) {
		// Builds a games node with two children, card game (90012) and ranking (90013), and adds
		// it through the three-argument addViewsRecursively, so each row gets its own holder and
		// category click listener.
		Tree.Node<Categoria> gamesTreeNode =  new Tree.Node<Categoria>(new Categoria(
				90011, false, "none", getString(R.string.menu_juegos),
				"", "è", true));
		new CategoryNodeViewHolder(0, getLayoutInflater(), null);
		Tree.Node<Categoria> gameCardTreeNode =  new Tree.Node<Categoria>(new Categoria(
				90012, false, "card_game", getString(R.string.menu_cartas),
				"", "‡", true));
		new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		Tree.Node<Categoria> gameRankingTreeNode =  new Tree.Node<Categoria>(new Categoria(
				90013, false, "ranking_game", getString(R.string.ranking_juegos),
				"", "u", true));
		new CategoryNodeViewHolder(0, getLayoutInflater(), null);
		gamesTreeNode.addChild(gameCardTreeNode);
		gamesTreeNode.addChild(gameRankingTreeNode);

		addViewsRecursively(gamesTreeNode, layoutCategorias, null);


	}



	/**
	 * Restores the previous selection to its normal colours, using the child or top-level style
	 * according to isLastViewClickedAChild, then records v and paints it as selected. Callers set
	 * isLastViewClickedAChild after this call, so the flag describes the new row when the next
	 * call reads it.
	 */
	private void setViewStates(View v) {

		if (lastViewClicked != null) {

			if (isLastViewClickedAChild) {
				setNormalViewStateForChild(lastViewClicked);
			} else {
				setNormalViewState(lastViewClicked);
			}
		}
		lastViewClicked = v;
		setPressedStateAfterClick(v);

	}

	/**
	 * Normal style for a top-level row: white background, near-black name, icon in the main
	 * colour.
	 */
	private void setNormalViewState(View v) {
	
		int mainColorHEX = Color.parseColor(Util.getCfg(this).mainColorHEX);
		v.setBackgroundColor(getResources().getColor(R.color.white));
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(getResources().getColor(R.color.almost_black));
		TextView iconCategoria = (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(mainColorHEX);
	}

	/**
	 * Child rows use the f2 background instead of white, matching the default state that
	 * addViewsRecursively gives rows at level 1 and deeper.
	 */
	private void setNormalViewStateForChild(View v) {

		int mainColorHEX = Color.parseColor(Util.getCfg(this).mainColorHEX);
		v.setBackgroundColor(getResources().getColor(R.color.f2));
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(getResources().getColor(R.color.almost_black));

		TextView iconCategoria = (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(mainColorHEX);
	}

	/**
	 * Selected style: main-colour background with a white name and icon, the same colours the
	 * state lists use for pressed and focused rows.
	 */
	private void setPressedStateAfterClick(View v) {

		int mainColorHEX = Color.parseColor(Util.getCfg(this).mainColorHEX);

		v.setBackgroundColor(mainColorHEX);
		TextView tituloCategoria = (TextView) v.findViewById(R.id.nombreCategoria);
		tituloCategoria.setTextColor(getResources().getColor(R.color.white));

		TextView iconCategoria = (TextView) v.findViewById(R.id.categoriaFontIcon);
		iconCategoria.setTextColor(getResources().getColor(R.color.white));

	}

	/**
	 * Asks for confirmation. On accept it clears every stored login, registration and Facebook
	 * value, closes any open Facebook session, and reruns the registration, register and login
	 * checks. Those checks show sign-in again and request a new API key. Finally it pops the
	 * profile fragment.
	 */
	public void logOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher_app);
		builder.setTitle(R.string.menu_logout);
		builder.setMessage(R.string.menu_logout_message);
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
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

				// Eliminar las preferencias de facebook cuando se hace el
				// logOut.
				editor.putBoolean("user_logged_fb", false);

				SharedPreferencesCompat.apply(editor);

				// A failure while closing the Facebook session is ignored, so logout still
				// completes.
				try {
					Session currentSession = Session.getActiveSession();
					if (currentSession != null)
						currentSession.closeAndClearTokenInformation();
				} catch (Exception e) {
				}

				// X-API-KEY is now empty, so checkRegister starts GetApiKey again and the menu
				// relabels for a guest.
				checkRegistrationFields();
				checkRegister();
				checkLogin();

				deleteFragmentProfileFromStack();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		builder.show();

	}

	/**
	 * Pops the back stack down to and including the entry named after the profile tag;
	 * switchContent names back stack entries by id_fragment.
	 */
	public void deleteFragmentProfileFromStack() {
		if (fManager.findFragmentByTag("perfil_normal_fragment,90005") != null) {
			fManager.popBackStack("perfil_normal_fragment,90005",
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/* Fin Métodos para Menú1Portrait */

	/**
	 * LandScape Land
	 **/
	/* Inicio Métodos para Menú1Landscape */
	private static class M1UiHolderLandscape {
		/**
		 * Landscape counterpart of the portrait holder, filled by setupUiM1Landscape, with the
		 * scroll view that wraps the category column.
		 */
		private Context mContext;
		private LinearLayout layoutCategorias, layoutRegistroLogin;

		private View.OnClickListener ocl;
		private Button mButtonSelected;
		private ScrollView scrollCategoriasLandscape;
		private TextView textRegistro, textLogin;
		private CategoryNodeViewHolder ultimNotifHolder;
		private CategoryNodeViewHolder contactoHolder;
		private CategoryNodeViewHolder profileHolder;
		private CategoryNodeViewHolder geoHolder;
		private CategoryNodeViewHolder shopHolder;
		private WebView mWebView;

		public M1UiHolderLandscape(Context context) {
			this.mContext = context;
		}

	}

	/**
	 * Builds the same rows in the same order as setupUiM1Portrait, using layoutCategoriasLandscape
	 * and the same synthetic ids.
	 */
	public void setupUiM1Landscape() {
		m1hLandscape = new M1UiHolderLandscape(this);

		m1hLandscape.layoutCategorias = (LinearLayout) findViewById(R.id.layoutCategoriasLandscape);
		m1hLandscape.layoutRegistroLogin = (LinearLayout) findViewById(R.id.layoutRegistroLogin);
		m1hLandscape.scrollCategoriasLandscape = (ScrollView) findViewById(R.id.scrollCategoriasLandscape);
		m1hLandscape.textRegistro = (TextView) findViewById(R.id.textRegistro);
		m1hLandscape.textRegistro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivityTablet.this, RegisterTabletDialogActivity.class);
				startActivityForResult(intent, REGISTER_CODE);
			}
		});

		m1hLandscape.textLogin = (TextView) findViewById(R.id.textLogin);
		m1hLandscape.textLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textLogin = (TextView) v;
				if (textLogin.getText().toString()
						.equals(getResources().getString(R.string.MENU_LOGOUT))) {
					logOut();
				} else {
					Intent intent = new Intent();
					intent.setClass(MainActivityTablet.this, RegisterTabletDialogActivity.class);
					startActivityForResult(intent, LOGIN_CODE);
				}
			}
		});

		// Unlike the portrait listener, this one never closes a drawer, since landscape has none,
		// and it tests profile before geo and shop.
		m1hLandscape.ocl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (v == m1hLandscape.ultimNotifHolder.datosCategoria) {
					setAndGoToLastNotificationsFragment();
				} else if (v == m1hLandscape.contactoHolder.datosCategoria) {
					setAndGoToMainFragment();
				} else if (m1hLandscape.profileHolder != null
						&& v == m1hLandscape.profileHolder.datosCategoria) {
					setAndGoToPerfilFragment();
				} else if (m1hLandscape.geoHolder != null
						&& v == m1hLandscape.geoHolder.datosCategoria) {

					OpenCategoryTask openCategory = new OpenCategoryTask();
					openCategory.setIdCategoria("11000");
					openCategory.setmContext(MainActivityTablet.this.getApplicationContext());
					openCategory.execute();

					setAndGoToAlertsFragment();
				} else if (m1hLandscape.shopHolder != null && v == m1hLandscape.shopHolder.datosCategoria) {

					OpenCategoryTask openCategory = new OpenCategoryTask();
					openCategory.setIdCategoria("12000");
					openCategory.setmContext(MainActivityTablet.this.getApplicationContext());
					openCategory.execute();

					Intent intent = new Intent(MainActivityTablet.this, ShopTabletActivity.class);
					Util.startActivityWithTransition(MainActivityTablet.this, intent);
				}
				// Marcar el background
				setViewStates(v);

				isLastViewClickedAChild = false;
			}

		};
		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(
				90001, false, "",
				getString(R.string.menu_unread_notifications), "", "V", true));
		m1hLandscape.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
		addViewsRecursively(ultimNotifNode, m1hLandscape.layoutCategorias,
				m1hLandscape.ultimNotifHolder, m1hLandscape.ocl);
		setupCategoriesM1();

		if (Util.getCfg(this).geoAlerts) {
			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(
					90002, false, "",
					getString(R.string.menu_geopromo), "", "]", true));
			m1hLandscape.geoHolder = new CategoryNodeViewHolder(0,
					getLayoutInflater(), null);
			addViewsRecursively(geoNode, m1hLandscape.layoutCategorias, m1hLandscape.geoHolder,
					m1hLandscape.ocl);
		}
		
		if (Util.getCfg(this).shop) {
			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(
					90003, false, "",
					getString(R.string.shop), "", "–", true));
			m1hLandscape.shopHolder = new CategoryNodeViewHolder(0,
					getLayoutInflater(), null);
			addViewsRecursively(shopNode, m1hLandscape.layoutCategorias, m1hLandscape.shopHolder,
					m1hLandscape.ocl);
		}

		anadirGameCategoryAndChilds(m1hLandscape.contactoHolder, m1hLandscape.layoutCategorias);
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(
				90004, false, "", getString(R.string.menu_contact),
				"", "µ", true));
		m1hLandscape.contactoHolder = new CategoryNodeViewHolder(
				0, getLayoutInflater(), null);
		addViewsRecursively(contactoNode, m1hLandscape.layoutCategorias, m1hLandscape.contactoHolder,
				m1hLandscape.ocl);

		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(
				90005, false, "", getString(R.string.my_info),
				"", "R", true));
		m1hLandscape.profileHolder = new CategoryNodeViewHolder(
				0, getLayoutInflater(), null);
		addViewsRecursively(profileNode, m1hLandscape.layoutCategorias, m1hLandscape.profileHolder,
				m1hLandscape.ocl);

		setUiStyle1();

	}

	/**
	 * Colours the home bar with the main colour and sets the bold title font. It runs in both
	 * orientations, though only landscape shows the bar.
	 */
	public void setUiStyle1() {

		homeBar.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
		txtTitleScreen.setTypeface(Util.getRobotoBoldFont(this));
	}

	/**
	 * Adds one row for each root child of the configured category tree. Each row's descendants are
	 * added inside it by recursion.
	 */
	private void setupCategoriesM1() {

		Tree<Categoria> CATEGORY_DATA = Util.getCfg(this).catTree;
		List<Tree.Node<Categoria>> rootChildrenOfTree = CATEGORY_DATA.getRoot()
				.getChildren();

		if (orientacion == Configuration.ORIENTATION_PORTRAIT) {

			for (Tree.Node<Categoria> child : rootChildrenOfTree) {

				addViewsRecursively(child, m1hPortrait.layoutCategorias, null);
			}

		} else {
			for (Tree.Node<Categoria> child : rootChildrenOfTree) {

				addViewsRecursively(child, m1hLandscape.layoutCategorias, null);
			}
		}
	}

	/**
	 * Registers the notification broadcast receivers, paired with the unregistering in onPause. It
	 * also replays an open or closed Facebook session state to onSessionStateChange before
	 * forwarding the call to uiHelper.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
		intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");
		registerReceiver(mContentUpdateReceiver, intentFilter);

		registerReceiver(mContentSyncReceiver, new IntentFilter(
				"com.bridario.puublix2.action.ACTION_SYNC_RESULT"));

		// Only sessions that are opened or closed are replayed; sessions in other states are left
		// to the callback.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();

		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {

			System.out.println(m1hLandscape.layoutCategorias.getHeight());
			System.out.println(m1hLandscape.layoutCategorias.getMeasuredHeight());
			System.out.println(m1hLandscape.scrollCategoriasLandscape.getHeight());
			System.out.println(m1hLandscape.scrollCategoriasLandscape.getMeasuredHeight());
		}
	}

	/**
	 * Facebook session callback handed to UiLifecycleHelper; every state change is routed to
	 * onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {

		} else if (state.isClosed()) {

		}
	}

	/**
	 * Styles one row in the given holder, recurses into the node's children, wires the click
	 * listener and attaches the row. Rows are styled only for menu type 1; for other types only
	 * the name, the listener and the attachment are applied.
	 */
	@SuppressWarnings("deprecation")
	private void addViewsRecursively(Tree.Node<Categoria> node, final ViewGroup viewGroup,CategoryNodeViewHolder viewHolder, View.OnClickListener onClickListener) {

		int nodeLevel = Util.calculeNodeLevel(node);

		// The card and ranking rows hang under the synthetic games node. Their level is raised by
		// one, so a computed level of 0 becomes 1 and picks the f2 child background instead of
		// white.
		if (node.getData().title.equals(this.getString(R.string.menu_cartas)) || node.getData().title.equals(this.getString(R.string.ranking_juegos))){
			nodeLevel++;
		}

		int whiteColor = getResources().getColor(R.color.white);
		int mainColorHEX = Color.parseColor(Util.getCfg(this).mainColorHEX);
		Color.parseColor(Util.getCfg(this).hoverColorHEX);
		int foregroundHEX = Color.parseColor(Util.getCfg(this).foregroundHEX);

		viewHolder.nombreCategoria.setText(node.getData().title);

		switch (Util.getCfg(this).tipoMenuPrincipal) {
		case 1:
			
			StateListDrawable colorStateList = new StateListDrawable();
			colorStateList.addState( new int[] { android.R.attr.state_focused }, new ColorDrawable( mainColorHEX ) );
			colorStateList.addState( new int[] { android.R.attr.state_pressed }, new ColorDrawable( mainColorHEX ) );
			// Pressed or focused rows take the main colour; otherwise level 0 rows are white and
			// deeper rows use the f2 grey. The empty state set is added last because it matches
			// every state.
			if (nodeLevel < 1){
				colorStateList.addState( new int[] { }, new ColorDrawable( whiteColor ) );
			} else {
				colorStateList.addState( new int[] { }, new ColorDrawable( getResources().getColor(R.color.f2 ) ) );
			}
			viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);

			viewHolder.nombreCategoria.setTypeface(Util.getRobotoLightFont(mContext));
			viewHolder.nombreCategoria.setTextColor(getResources().getColor(R.color.almost_black));
			viewHolder.nombreCategoria.setTextSize(14);

			// The id tag is what all highlight lookups and the saved lastViewClickedID compare
			// against.
			viewHolder.nombreCategoria.setTag(String.valueOf(node.getData().id));

			// Color línea separación entre nodos
			viewHolder.separadorHijos.setBackgroundColor(
					foregroundHEX);
			viewHolder.categoriaFontIcon.setText(node.getData().icon);
			viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(this));
			setNombreCategoriaSelector(viewHolder);
			setFontIconSelector(viewHolder, mainColorHEX);
			// Margen de ancho cero: las subcategorías no se sangran
			viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(this, 20) * 0,
							(int) Util.dipToPixels(this, 40)));

			// Children use the three-argument overload, so each gets its own holder and listener,
			// and they are placed in this row's childrenViewGroup.
			for (Tree.Node<Categoria> child : node.getChildren()) {
				addViewsRecursively(child, viewHolder.childrenViewGroup, null);
			}
			break;


		default:
			break;
		}

		viewHolder.datosCategoria.setOnClickListener(onClickListener);

		// Only enabled rows are added to viewGroup, and a disabled audio row is also set GONE. Its
		// player fragment is skipped for the same reason, as noted in the three-argument overload.
		if (node.getData().type.equals("audio")) {
			if (node.getData().enabled)
				viewGroup.addView(viewHolder.mainViewGroup);
			else {
				viewHolder.mainViewGroup.setVisibility(View.GONE);
			}
		} else {

			if (node.getData().enabled) {
				viewGroup.addView(viewHolder.mainViewGroup);
			}
		}

		// Loyalty rows are hidden when the loyalty feature is off, even if they were attached
		// above.
		if (node.getData().type.equals("loyalty")) {
			if (!Util.getCfg(this).loyalty) {
				viewHolder.mainViewGroup.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Icon colour is white when focused or pressed and the main colour otherwise. A ColorStateList
	 * uses the first state set that matches, so the empty set must stay last as the fallback.
	 */
	private void setFontIconSelector(CategoryNodeViewHolder viewHolder, int mainColorHEX) {

		final ColorStateList colorStateListFontIcon;

		int[][] statesFontIcon = new int[][] { new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed }, new int[] {},
		};

		int[] colorsFontIcon = new int[] { Color.WHITE, Color.WHITE, mainColorHEX };

		colorStateListFontIcon = new ColorStateList(statesFontIcon, colorsFontIcon);
		viewHolder.categoriaFontIcon.setTextColor(colorStateListFontIcon);
	}

	/**
	 * Name colour follows the same order: white when focused or pressed, near-black otherwise.
	 */
	private void setNombreCategoriaSelector(CategoryNodeViewHolder viewHolder) {
		final ColorStateList colorStateListNombreCategoria;

		int[][] statesNombreCategoria = new int[][] { new int[] { android.R.attr.state_focused },
				new int[] { android.R.attr.state_pressed }, new int[] {},
		};

		int[] colors2 = new int[] { Color.WHITE, Color.WHITE,
				getResources().getColor(R.color.almost_black) };

		colorStateListNombreCategoria = new ColorStateList(statesNombreCategoria, colors2);
		viewHolder.nombreCategoria.setTextColor(colorStateListNombreCategoria);
	}

	/**
	 * Shows or hides the profile row for menu type 1 only. The profile holder must already exist,
	 * so this may run only after setupUi.
	 */
	private void profileViewSetVisibility(int viewVisibility) {

		if (Util.getCfg(this).tipoMenuPrincipal == 1) {

			if (orientacion == Configuration.ORIENTATION_PORTRAIT) {

				m1hPortrait.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
			} else {

				m1hLandscape.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
			}
		}

	}

	/**
	 * Creates the holder and the click listener for a node, then hands styling and attachment to
	 * the four-argument overload. Audio nodes get an AudioCategoryNodeViewHolder and a
	 * PlayerTabletFragment inside their row.
	 */
	private void addViewsRecursively(final Tree.Node<Categoria> _node,
			final ViewGroup viewGroup, ViewGroup root) {
		// Las categorías de audio llevan su propio fragment reproductor.
		final CategoryNodeViewHolder viewHolder = ("audio".equals(_node.getData().type)) ? new AudioCategoryNodeViewHolder(
				_node, getLayoutInflater(), root) : new CategoryNodeViewHolder(0,
				getLayoutInflater(), root);

		if ("audio".equals(_node.getData().type)) {

			View mainViewGroup = viewHolder.mainViewGroup;

			LinearLayout nodoViewGroup = (LinearLayout) mainViewGroup
					.findViewById(R.id.nodoViewGroup);
			LinearLayout layInfoCategory = (LinearLayout) nodoViewGroup
					.findViewById(R.id.layInfoCategory);
			LinearLayout layfragmentContainer = (LinearLayout) layInfoCategory
					.findViewById(R.id.fragment_player_container);

			// The player container takes the category id as its view id, so the fragment
			// transaction can target it. For a category with id 4711, the player is added to the
			// view with id 4711.
			layfragmentContainer.setId(Integer.valueOf(_node.getData().id));

			// A category that is disabled, or sits under a disabled parent, gets no player,
			// since its row is never attached.
			if (Util.isShownInTree(_node) && fManager.findFragmentByTag(_node.getData().title) == null) {
				// The player is tagged with the category title, so when the menu is rebuilt after
				// a restore the existing player is found and no second one is added.
				PlayerTabletFragment playerFragment = new PlayerTabletFragment();

				Bundle b = new Bundle();

				b.putString("category", _node.getData().title);

				playerFragment.setArguments(b);

				fManager.beginTransaction()
						.add(layfragmentContainer.getId(), playerFragment, _node.getData().title)
						.commitAllowingStateLoss();

			}
		}

		View.OnClickListener nodeOnClickListener;

		// Tablet devices get the tablet listener variant; otherwise the phone listener is used.
		if (Util.isTabletDevice(mContext))
			nodeOnClickListener = new CategoryNodeOnClickListenerTablet(this, _node, viewHolder);
		else
			nodeOnClickListener = new CategoryNodeOnClickListener(this, _node, viewHolder);

		// The new holder and listener are passed on, so the recursion in the other overload keeps
		// creating a fresh holder for each child.
		addViewsRecursively(_node, viewGroup, viewHolder, nodeOnClickListener);

	}

	/**
	 * Dispatches on request code. Code 1 forwards a Facebook share result. REGISTER_CODE and
	 * LOGIN_CODE route the dialog's choice. Code 2 finishes a Facebook registration after
	 * SharedDialog. The Facebook authorize code fetches the user and then logs in or registers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		uiHelper.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			// The loyalty detail fragment handles the result first; if it throws, the plain detail
			// fragment handles it.
			try {

				DetailFidelizacionNotificationTabletFragment.postWithFacebook(requestCode, resultCode, data);
			} catch (Exception e1) {
				
				DetailNotificationActivityTabletFragment.postWithFacebook(requestCode, resultCode, data);
			}

		} else if (requestCode == REGISTER_CODE) {

			if (resultCode == RESULT_OK) {

				// The dialog returns "normal" for the form or "facebook" for Facebook sign-in; any
				// other value does nothing.
				String result = data.getStringExtra("result");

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

			if (resultCode == RESULT_OK) {

				String result = data.getStringExtra("result");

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

			// Refreshes the login label after any login choice, whatever the result code.
			checkLogin();

		} else if (requestCode == 2) {

			// Back from SharedDialog: persists the values that UserRegisterFidelizacionTask kept
			// in the Const fields, marks the user registered, logged in and logged in with
			// Facebook, then shows the registered dialog.
			SharedPreferences.Editor editor = mPreferences.edit();
			// guardar en las preferencias el usuario y
			// que ya el usuario está registrado.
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

		} else if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {

			Session activeSession = Session.getActiveSession();

			// Asks Facebook for the signed-in user. The callback runs later, so the checkLogin
			// below still sees the state from before the login or registration finishes.
			Request request = Request.newMeRequest(activeSession, new Request.GraphUserCallback() {

				@Override
				public void onCompleted(GraphUser user, Response response) {

					try {
						if (user != null) {

							userFacebookRegister = user;

							// Login path: only a verified Facebook account logs in, with its email
							// as the user and its Facebook id as the password.
							if (isLogginFacebook) {
								isLogginFacebook = false;
								if (userFacebookRegister.getProperty("verified")
										.toString().equals("true")) {
									UserLoginTask userLoginTask = new UserLoginTask();
									userLoginTask
											.setUser(userFacebookRegister
													.getProperty("email")
													.toString());
									userLoginTask.setPassword(userFacebookRegister
											.getId());
									userLoginTask
											.execute("https://www.backend.example/login/logindevice/format/json");
								} else {
									Toast.makeText(
											mContext,
											mContext.getResources().getString(
													R.string.facebook_verified),
											Toast.LENGTH_SHORT).show();
								}

							} else {
								// Registration path: with at most four registration fields the
								// account is registered directly; otherwise the registration form
								// opens prefilled from Facebook. Unverified accounts only get a
								// toast in either case.
								boolean standardRegister = checkStandardRegister();

								if(standardRegister) {
									
									if (userFacebookRegister.getProperty("verified")
											.toString().equals("true")) {
										
										UserRegisterFidelizacionTask registerFidelizacion = new UserRegisterFidelizacionTask();
										registerFidelizacion.setShowProgressDialog(true);
										registerFidelizacion.setNombre(userFacebookRegister.getFirstName());
										registerFidelizacion.setApellidos(userFacebookRegister.getLastName());
										registerFidelizacion.setEmail(userFacebookRegister.getProperty("email").toString());
										registerFidelizacion.setPassword(userFacebookRegister.getId());
										registerFidelizacion.execute("https://www.backend.example/login/regdevice");
										
									} else {
										Toast.makeText( mContext,
												mContext.getResources().getString( R.string.facebook_verified),
												Toast.LENGTH_SHORT).show();
									}
									
								}else {
									if (userFacebookRegister.getProperty("verified")
											.toString().equals("true")) {
										setAndGoToRegisterFragmentFromFacebook(userFacebookRegister);
									} else {
										Toast.makeText(
												mContext,
												mContext.getResources()
														.getString(
																R.string.facebook_verified),
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					} catch (Exception e) {
						// Any failure while reading the Facebook user, such as a missing verified
						// or email property, shows an internal error toast.
						Toast.makeText(mContext, R.string.error_interno, Toast.LENGTH_SHORT).show();
					}
				}
			});
			Request.executeBatchAsync(request);
			checkLogin();
		}
	}

	/**
	 * Opens the login form with id "login_normal_fragment,90006"; the title goes to the toolbar
	 * only in landscape.
	 */
	private void setAndGoToLoginFragment() {

		LoginTabletFragment f = new LoginTabletFragment();

		Bundle b = new Bundle();
		b.putString("id_fragment", "login_normal_fragment,90006");

		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "login_normal_fragment,90006";
		switchContent(f);
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
			txtTitleScreen.setText(getString(R.string.REGISTER_LOGIN_NORMAL));
		}
		titleScreen = getString(R.string.REGISTER_LOGIN_NORMAL);
	}

	/**
	 * Closes any open Facebook session, creates and activates a new one, and opens it for reading
	 * with the email permission. The result arrives in onActivityResult under
	 * Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE.
	 */
	private void goToFacebookDialog() {
		Session currentSession = Session.getActiveSession();
		if (currentSession.isOpened()) {
			currentSession.closeAndClearTokenInformation();
		}

		Session session = new Session.Builder(getApplicationContext()).build();
		Session.setActiveSession(session);
		List<String> permissions = Arrays.asList("email");

		// Hacemos login
		Session.OpenRequest openRequest = new Session.OpenRequest(this)
				.setPermissions(permissions).setCallback(null);
		session.openForRead(openRequest);

	}

	/**
	 * Marks the coming authorization result as a login rather than a registration.
	 */
	private void goToFacebookLogin() {
		isLogginFacebook = true;
		goToFacebookDialog();
	}

	/**
	 * Opens the registration form; the force_sync flag is passed in the fragment's arguments.
	 */
	private void setAndGoToRegisterFragment() {
		RegisterNormalTabletFragment f = new RegisterNormalTabletFragment();

		Bundle b = new Bundle();

		b.putBoolean("com.bridario.puublix2.extra.force_sync", true);
		b.putString("id_fragment", "registro_normal_fragment,90007");

		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "registro_normal_fragment,90007";
		switchContent(f);
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
			txtTitleScreen.setText(getString(R.string.register_login_normal));
		}
		titleScreen = getString(R.string.register_login_normal);
		if (UtilTablet.getOrientacionPantalla(this) == Configuration.ORIENTATION_PORTRAIT)
			closeMenu();
	}

	/**
	 * Opens the same form prefilled from the Facebook user: first and last name, the Facebook id
	 * as password, gender and email. A missing gender or email property throws here, and the
	 * caller's catch turns that into a toast.
	 */
	private void setAndGoToRegisterFragmentFromFacebook(GraphUser dat) {

		RegisterNormalTabletFragment f = new RegisterNormalTabletFragment();

		Bundle b = new Bundle();

		b.putBoolean("com.bridario.puublix2.extra.force_sync", true);
		b.putString("id_fragment", "registro_normal_fragment_from_facebook,90007");
		b.putString("usuarioRegistro", dat.getFirstName());
		b.putString("apellidoRegistro", dat.getLastName());
		b.putString("password", dat.getId());
		b.putBoolean("Facebook", true);
		b.putString("Sexo", dat.getProperty("gender").toString());
		b.putString("emailRegistro", dat.getProperty("email").toString());

		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "registro_normal_fragment_from_facebook,90007";
		switchContent(f);
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
			txtTitleScreen.setText(getString(R.string.register_login_normal));
		}
		titleScreen = getString(R.string.register_login_normal);
		if (UtilTablet.getOrientacionPantalla(this) == Configuration.ORIENTATION_PORTRAIT)
			closeMenu();

	}

	/**
	 * Reuses an existing profile fragment when putExistingFragmentIfYouCan finds one; otherwise it
	 * creates one with id "perfil_normal_fragment,90005", which deleteFragmentProfileFromStack can
	 * later pop.
	 */
	private void setAndGoToPerfilFragment() {

		PerfilTabletFragment f = new PerfilTabletFragment();
		if (putExistingFragmentIfYouCan("perfil_normal_fragment"))
			System.out.println("existing fragment put");
		else {

			Bundle b = new Bundle();
			b.putString("id_fragment", "perfil_normal_fragment,90005");

			f.setArguments(b);
			ConstsTablet.ID_LAST_FRAGMENT = "perfil_normal_fragment,90005";
			switchContent(f);
		}
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
			txtTitleScreen.setText(getString(R.string.mi_perfil));
		}
		titleScreen = getString(R.string.mi_perfil);
		if (UtilTablet.getOrientacionPantalla(this) == Configuration.ORIENTATION_PORTRAIT)
			closeMenu();
	}

	public DrawerLayout getDrawer() {
		return drawer;
	}

	public void puntuar(View v) {
	}

	public void addCommonListener(CommonListener listener) {
		this.commonListeners.add(listener);

	}

	/**
	 * Opens the notification list filtered to the configured push categories. The selection is
	 * "id_category IN " followed by a placeholder string produced for the set's size, and the ids
	 * are its arguments in the set's iteration order.
	 */
	private void setAndGoToLastNotificationsFragment() {

		NotificationsListTabletFragment f = new NotificationsListTabletFragment();
		Set<String> pushCatId = Util.getCfg(this).pushIdCategoriesToList;
		NotificationFilter filter = new NotificationFilter();
		filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
		filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId
				.size()]));

		Bundle b = new Bundle();
		b.putString("id_fragment", "push_notificaciones_fragmentlastNoti,90001");
		b.putSerializable("com.bridario.puublix2.extra.notification_filter",
				filter);
		b.putString("Categoria", getString(R.string.unread_notifications));
		f.setArguments(b);

		ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragmentlastNoti,90001";
		((MainActivityTablet) mContext).switchContent(f);
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {

			txtTitleScreen.setText(getString(R.string.unread_notifications));
		}
		titleScreen = getString(R.string.unread_notifications);
		if (UtilTablet.getOrientacionPantalla(this) == Configuration.ORIENTATION_PORTRAIT)
			closeMenu();

	}

	/**
	 * Opens geo promotions with id "geopromos_fragment,90002", which matches the geo row tag for
	 * highlighting.
	 */
	private void setAndGoToAlertsFragment() {
		AlertasTabletFragment f = new AlertasTabletFragment();
		Bundle b = new Bundle();
		b.putString("id_fragment", "geopromos_fragment,90002");
		b.putString("Categoria", getString(R.string.menu_geopromo));
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "geopromos_fragment,90002";
		((MainActivityTablet) mContext).switchContent(f);
		if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {

			MainActivityTablet.this.setTitleScreen(getString(R.string.menu_geopromo));
		}
		titleScreen = getString(R.string.menu_geopromo);
		if (UtilTablet.getOrientacionPantalla(MainActivityTablet.this) == Configuration.ORIENTATION_PORTRAIT)
			closeMenu();

	}

	// Sobreescribir el método onBackPressed()
	@Override
	public void onBackPressed() {
		// Lets the fragment manager pop first. If the back stack is then empty, it finishes when
		// the main screen was last shown and otherwise goes to the main screen; in the remaining
		// cases it re-highlights the row for ID_LAST_FRAGMENT. Exceptions are ignored and leave
		// the screen as it is.
		try {
			super.onBackPressed();
			if (fManager.getBackStackEntryCount() == 0) {
				if (ConstsTablet.ID_LAST_FRAGMENT == "main_fragment,90004") {

					finish();
				} else {
					setAndGoToMainFragment();
					if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
						findViewAndHighLightIt(m1hLandscape.layoutCategorias);
					} else {
						findViewAndHighLightIt(m1hPortrait.layoutCategorias);
					}
				}
			} else {
				if (orientacion == Configuration.ORIENTATION_LANDSCAPE) {
					findViewAndHighLightIt(m1hLandscape.layoutCategorias);
				} else {
					findViewAndHighLightIt(m1hPortrait.layoutCategorias);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the non-cancelable registered dialog. Its button colours follow the config, and
	 * pressing it restarts this activity in a cleared task with force_sync set.
	 */
	@SuppressWarnings("deprecation")
	public void alertarAlUsuario() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.registered_dialog);
		dialog.setCancelable(false);
		dialog.setOwnerActivity(this);

		dialog.show();

		// The layout is set after show(), so the dialog spans the screen width at its content's
		// height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);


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

				Intent intent = new Intent(getApplicationContext(),
						MainActivityTablet.class);
				intent.putExtra("com.bridario.puublix2.extra.force_sync", true);
				// NEW_TASK with CLEAR_TASK drops this activity and its stack, so the new instance
				// rebuilds the menu from the updated login state.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});

	}

	/**
	 * Posts email, password, advertiser, XID and platform with the X-API-KEY header.
	 * doInBackground maps the response status to opcionDEVuelta, and onPostExecute acts on it on
	 * the UI thread.
	 */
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

		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			String result = "";

			httppost.addHeader("X-API-KEY", x_api_key);

			try {
				if (!Utils.networkAvailable(mContext)) {
					// With no network the code is 5 and the result is a fixed message;
					// onPostExecute handles it in its default branch.
					opcionDEVuelta = 5;
					result = "No dispone de conexión a internet";
				} else {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("email", getUser()));
					nameValuePairs
							.add(new BasicNameValuePair("password", getPassword()));
					nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
							advertiser));
					nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK
							.getXidKey(mContext)));

					nameValuePairs.add(new BasicNameValuePair("platform",
							"Android"));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					HttpResponse response = httpclient.execute(httppost);
					result = EntityUtils.toString(response.getEntity());
					StatusLine statusLine = response.getStatusLine();
					// Outcome codes: 200 gives 1, 400 gives 2, 401 gives 3, anything else 4. An IO
					// failure leaves 0 and puts the network error text in result.
					if (statusLine.getStatusCode() == RESPONSE_OK) {
						opcionDEVuelta = 1;

					} else {
						if (statusLine.getStatusCode() == RESPONSE_MISSING_PARAMS) {
							opcionDEVuelta = 2;
						} else {
							if (statusLine.getStatusCode() == RESPONSE_ERROR) {
								opcionDEVuelta = 3;
							} else {
								opcionDEVuelta = 4;
							}
						}
					}
				}
			} catch (ClientProtocolException e) {
				result = mContext.getResources().getString(R.string.error_network_not_available);
			} catch (IOException e) {
				result = mContext.getResources().getString(R.string.error_network_not_available);
			} finally {
				// The connection manager is shut down in finally, so each run closes its client
				// even when the request fails.
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			SharedPreferences.Editor editor = mPreferences.edit();

			// Case 1 stores the user and requests a key with GetApiKey2. Every other code clears
			// the stored email, password and login flag and shows the server text in a toast.
			switch (opcionDEVuelta) {
			case 1:

				try {
					JSONObject usuario = new JSONObject(result);
					String emailUsuario = "";
					String nombre = "";
					String apellido = "";
					String idAdvertiser = "";

					nombre = usuario.getString("name");
					apellido = usuario.getString("surname");
					emailUsuario = usuario.getString("email");
					// If any of the fields read here is missing, getString throws before apply, so
					// nothing is stored and no key is requested.
					usuario.getString("phone_number");
					usuario.getString("cp");
					usuario.getString("locality");
					idAdvertiser = usuario.getString("idAdvertiser");
					usuario.getString("address");
					usuario.getString("city");
					usuario.getString("country");
					usuario.getString("dni");

					// Guardo los datos del usuario logeado

					editor.putString("emailRegistro", emailUsuario);

					editor.putString("password", password);

					editor.putString("usuarioRegistro", nombre);
					editor.putString("apellidoRegistro", apellido);
					editor.putString("idRegistro", idAdvertiser);

					editor.putBoolean("is_user_logged", true);

					// Activar las preferencias de facebook cuando se hace login
					editor.putBoolean("user_logged_fb", true);

					SharedPreferencesCompat.apply(editor);
					GetApiKey2 getKey = new GetApiKey2();
					getKey.setNombre(nombre);
					getKey.setUser(getUser());
					getKey.setPassword(getPassword());
					// The key request reuses the login credentials, so the key it returns is tied
					// to this user.
					getKey.execute("https://www.backend.example/api/login/getapikey");

				} catch (Exception e) {

				}

				break;

			case 4:

				// SI EL USUARIO NO HA SIDO AUTENTICADO OK

				editor = mPreferences.edit();
				editor.putString("emailRegistro", "");
				editor.putString("password", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);

				Toast.makeText(mContext,
						StringEscapeUtils.unescapeJava(result.replace("\"", "").trim()),
						Toast.LENGTH_SHORT).show();

				break;

			default:

				editor = mPreferences.edit();
				editor.putString("emailRegistro", "");
				editor.putString("password", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);

				// HTML is parsed twice, once here and once inside the unescape, so a body holding
				// &amp;amp; ends up showing &.
				String auxString = Html.fromHtml(result.replace("\"", "").trim()).toString();

				Toast.makeText(
						mContext,
						StringEscapeUtils.unescapeJava(Html
								.fromHtml(auxString)
								.toString()), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	/**
	 * Fetches an API key for the configured email; checkRegister starts it when no key is stored.
	 * On 200 it reads key, saves X-API-KEY and starts LocationService when geo alerts are on.
	 * Other statuses and IO failures change nothing.
	 */
	public class GetApiKey extends AsyncTask<String, String, String> {

		int opciondeVuelta = 0;
		private boolean showProgressDialog = false;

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

		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("email", Util.getCfg(
						getApplicationContext()).email));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				// Any status other than 200 gives code 2, which onPostExecute ignores; an IO
				// failure leaves 0.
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

				try {

					JSONObject jObject = new JSONObject(result);
					x_api_key = jObject.getString("key");

				} catch (JSONException e) {

				}
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("X-API-KEY", x_api_key);
				SharedPreferencesCompat.apply(editor);
				
				if (Util.getCfg(getApplicationContext()).geoAlerts) {

					Intent intentLocation = new Intent(getApplicationContext(),	LocationService.class);
					startService(intentLocation);

				}

				break;

			default:

				break;
			}
		}

	}

	/**
	 * Second key request, made after a successful login with the user's credentials. On 200 it
	 * stores the key and idUserDevice, marks the user registered, greets the user by name and
	 * refreshes the login label. A non-200 status shows an error toast; an IO failure leaves code
	 * 0 and shows nothing.
	 */
	public class GetApiKey2 extends AsyncTask<String, String, String> {

		int opcionDEVuelta = 0;
		String user;
		String password;
		String nombre;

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
				nameValuePairs.add(new BasicNameValuePair("password",
						getPassword()));
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
						advertiser));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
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

					JSONObject jObject = new JSONObject(result);
					x_api_key = jObject.getString("key");
					idUserDevice = jObject.getString("idUserDevice");

				} catch (JSONException e) {

				}
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("X-API-KEY", x_api_key);
				editor.putString("id_device", idUserDevice);
				editor.putBoolean("is_user_registered", true);
				SharedPreferencesCompat.apply(editor);

				// checkLogin runs after the save, so the menu switches to the logout label as soon
				// as the key is stored.
				Toast.makeText(mContext, "Bienvenido " + getNombre(),
						Toast.LENGTH_SHORT).show();
				checkLogin();
				break;

			case 2:
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.error_getting_api_key),
								Toast.LENGTH_SHORT).show();

				break;

			default:

				break;
			}

		}

	}

	/**
	 * Registers a Facebook user (facebook=1) with device, advertiser and profile data. Status 200
	 * gives 1, 400 gives 2, 401 gives 3 and 500 gives 4; other statuses leave 0, and IO failures
	 * give 5. onPostExecute shows the matching toast or completes the registration.
	 */
	public class UserRegisterFidelizacionTask extends	AsyncTask<String, String, String> {

		private String nombre;
		private String apellidos;
		private String password;
		private String email;
		private int opcionDEVuelta = 0;
		ProgressDialog progress = null;
		private boolean showProgressDialog = false;

		public UserRegisterFidelizacionTask() {

		}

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

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The progress dialog is created only when showProgressDialog was set before execute;
			// the Facebook registration path in onActivityResult sets it.
			if (showProgressDialog) {
				progress = new ProgressDialog(mContext);

				progress.setIcon(mContext.getResources().getDrawable(
						R.drawable.ic_launcher_app));
				progress.setTitle(mContext.getResources().getString(
						R.string.procesando));
				progress.setMessage(mContext.getResources().getString(R.string.enviando_));
				progress.setCancelable(false);
				progress.show();
			}

		}

		@SuppressWarnings("deprecation")
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(uri[0]);
			String result = "";

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
						advertiser));

				nameValuePairs.add(new BasicNameValuePair("XID", XtifySDK
						.getXidKey(mContext)));

				nameValuePairs.add(new BasicNameValuePair("platform",
						"Android"));

				//Facebook
				nameValuePairs.add(new BasicNameValuePair("facebook", "1"));
				nameValuePairs.add(new BasicNameValuePair("udid", Utils
						.getUDID((mContext))));

				// Datos Registro del dialogo
				nameValuePairs.add(new BasicNameValuePair("name", getNombre()));
				nameValuePairs.add(new BasicNameValuePair("surname",
						getApellidos()));
				nameValuePairs.add(new BasicNameValuePair("email", getEmail()));
				nameValuePairs.add(new BasicNameValuePair("password",
						getPassword()));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpclient.execute(httppost);
				result = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == RESPONSE_REG_OK) {
					opcionDEVuelta = 1;

				} else {
					if (statusLine.getStatusCode() == RESPONSE_REG_MISSING_PARAMS) {
						opcionDEVuelta = 2;
					} else {
						if (statusLine.getStatusCode() == RESPONSE_USER_EXIST) {
							opcionDEVuelta = 3;
						} else {
							if (statusLine.getStatusCode() == RESPONSE_REG_ERROR) {
								opcionDEVuelta = 4;
							}
						}
					}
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
				// USUARIO REGISTRADO Y AUTENTICADO

				try {
					// A successful response holds a result object with idUserDevice, points and
					// pointsAdded.
					JSONObject jObjectLogin = new JSONObject(result);
					JSONObject jObjectRegistro = jObjectLogin
							.getJSONObject("result");
					idUserDevice = jObjectRegistro.getString("idUserDevice");

					String points = jObjectRegistro.getString("points");

					boolean hasToaddPoints = jObjectRegistro.getBoolean("pointsAdded");

					nombreConst = getNombre();
					apellidosConst = getApellidos();
					emailConst = getEmail();
					passwordConst = getPassword();

					// When points were added and an id came back, SharedDialog shows the points
					// and request code 2 finishes the save in onActivityResult from the Const
					// fields. Otherwise the values are saved here and the registered dialog is
					// shown at once.
					if (hasToaddPoints&& !idUserDevice.equals("")) {

						Intent intentShared = new Intent(mContext,	SharedDialog.class);

						intentShared.putExtra("Points", points);

						startActivityForResult(intentShared, 2);
					} else {

						SharedPreferences.Editor editor = mPreferences.edit();
						// guardar en las preferencias el usuario y
						// que ya el usuario está registrado.
						editor.putString("password", getPassword());
						editor.putString("id_device", idUserDevice);
						editor.putBoolean("is_user_registered", true);

						editor.putString("usuarioRegistro", getNombre());
						editor.putString("apellidoRegistro", getApellidos());
						editor.putString("emailRegistro", getEmail());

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
				Toast.makeText(
						mContext,
						mContext.getResources().getString(
								R.string.parametros), Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:

				Toast.makeText(mContext, mContext.getResources().getString(R.string.user_exist),
						Toast.LENGTH_SHORT).show();
				break;
			case 4:

				Toast.makeText(mContext, R.string.error_interno,
						Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(mContext, R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
				break;
			default:

				break;
			}
		}

	}

	/**
	 * Created with the activity; it receives broadcasts only between onResume and onPause.
	 */
	private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();

	/**
	 * Shows a toast for a notification add, update or delete broadcast; other actions are ignored.
	 */
	public class ContentUpdateReceiver extends BroadcastReceiver {
		public ContentUpdateReceiver() {
		};

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.bridario.puublix2.action.remote_update_notification")) {
				Util.showToast(MainActivityTablet.this,
						R.string.notify_updated_notifications);
			} else if (intent.getAction().equals(
					"com.bridario.puublix2.action.remote_delete_notification")) {
				Util.showToast(MainActivityTablet.this, R.string.notify_deleted_notifications);
			} else if (intent.getAction().equals(
					"com.bridario.puublix2.action.remote_add_notification")) {
				Util.showToast(MainActivityTablet.this, R.string.notify_added_notifications);
			}
		}
	}

	/**
	 * Registered in onResume for ACTION_SYNC_RESULT and unregistered in onPause.
	 */
	private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();

	public class ContentSyncReceiver extends BroadcastReceiver {
		public ContentSyncReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent data) {
		}
	}

	/**
	 * Sends a GET and reads the found flag. Only a 201 response yields a body; any other status is
	 * thrown as an IOException and swallowed. A found value other than "true", including a missing
	 * one, clears the stored API key and the login flag.
	 */
	class IsUserRegistered extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(new HttpGet(uri[0]));
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_CREATED) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Analizar si el usuario está registrado o no.
			String found = "";
			try {
				JSONObject jObject = new JSONObject(result);
				found = jObject.getString("found");

			} catch (JSONException e) {

			}

			// found keeps its empty default when parsing fails, so a bad body is handled like a
			// user who is not registered.
			if (found.equals("true")) {
				isUserRegister = true;

			} else {

				isUserRegister = false;

				// SI el usuario no ese ha registrado o se ha colocado mal el
				// email.

				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("X-API-KEY", "");
				editor.putBoolean("is_user_logged", false);
				SharedPreferencesCompat.apply(editor);
			}

		}
	}

	/**
	 * Chooses the Facebook registration path. With at most four registration fields (0 to 4)
	 * registration is done directly; five or more need the form. A missing or unparsable config,
	 * or one without categoriesNew, counts as standard.
	 */
	private boolean checkStandardRegister() {
		String jsonConfigForRegister = mPreferences.getString("fullNewJsonConfig", "");
		boolean standarRegister = true;

		try {
			JSONObject obj = new JSONObject(jsonConfigForRegister);

			if (obj.has("categoriesNew")) {
				JSONArray registrationFields = obj.getJSONArray("registrationField");
				if (registrationFields.length() <= 4) {
					standarRegister = true;

				} else {

					standarRegister = false;
					
				}
			}

		} catch (Exception e) {
			

		}
		
		
		return standarRegister;
	}

	/**
	 * Switches to a fragment already held under exactly this tag, then makes the tag
	 * ID_LAST_FRAGMENT; it returns false without changes when no fragment has that tag.
	 * switchContent runs before ID_LAST_FRAGMENT changes, so its visibility check looks at the
	 * screen being left.
	 */
	public boolean putExistingFragmentIfYouCan(String idFragment) {
		boolean putFragment = false;
		if (getSupportFragmentManager().findFragmentByTag(idFragment) != null) {
			Fragment f = getSupportFragmentManager().findFragmentByTag(idFragment);
			switchContent(f);
			putFragment = true;
			ConstsTablet.ID_LAST_FRAGMENT = idFragment;

		}
		return putFragment;

	}

	// TabletFromNotify
	private void setAndGoToDetailFragmentFromStatusBar(NotificationBase notification) {

		// Detail for a tapped notification, with id 90008 and the NotificationBase as an argument.
		// In landscape the title is cleared.
		DetailNotificationActivityTabletFragment f = new DetailNotificationActivityTabletFragment();

		Bundle b = new Bundle();
		b.putString("id_fragment", "push_notificaciones_fragment,90008");
		b.putParcelable("com.bridario.puublix2.extra.notification", notification);
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment,90008";
		switchContent(f);
		if (UtilTablet.getOrientacionPantalla(this) == Configuration.ORIENTATION_LANDSCAPE) {
			setTitleScreen("");
		}

	}

	private void setAndGoToFidelizationDetailFragmentFromStatusBar(NotificationBase notification) {

		// Loyalty variant with id 90009; in landscape the toolbar shows the notification's title.
		DetailFidelizacionNotificationTabletFragment f = new DetailFidelizacionNotificationTabletFragment();

		Bundle b = new Bundle();
		b.putString("id_fragment", "push_notificaciones_fragment,90009");
		b.putParcelable("com.bridario.puublix2.extra.notification", notification);
		f.setArguments(b);
		ConstsTablet.ID_LAST_FRAGMENT = "push_notificaciones_fragment,90009";
		switchContent(f);
		if (UtilTablet.getOrientacionPantalla(this) == Configuration.ORIENTATION_LANDSCAPE) {
			setTitleScreen(notification.getTitle());
		}

	}

}
