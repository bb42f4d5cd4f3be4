/*
 * Drives the home screen: onCreate builds one of ten menu layouts picked by
 * Util.getCfg(this).tipoMenuPrincipal and fills it with fixed entries plus the category tree from
 * the same configuration. It then adjusts the register, login and profile entries from
 * SharedPreferences. Each style has its own holder class caching its views and one
 * View.OnClickListener that tells clicks apart by comparing the clicked view with the holder's
 * fields. addViewsRecursively renders a category node and, for most styles, all of its
 * descendants; styles 4 and 8 instead show one tree level at a time as a grid and redraw it on
 * navigation. AsyncTasks fetch an API key, receivers show toasts while the screen is in front, and
 * the language dialog and logout flow rewrite preferences and re-run the registration checks.
 */
package net.bridario.core.v2.ui;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import java.util.Locale;

import net.bridario.core.v1.commons.components.AppGlobals;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.analytics.FirstInstallTask;
import net.bridario.core.v2.model.Categoria;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.core.v2.util.menu.base.Tree;
import net.bridario.core.v2.util.menu.data.CategoryNodeViewHolder;
import net.bridario.tienda5334id2420.R;
import org.json.JSONArray;
import org.json.JSONObject;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.emilsjolander.components.StickyScrollViewItems.StickyScrollView;
import com.facebook.Session;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.model.NotificationFilter;
import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.ui.PhoneOptionsDialog;
import net.bridario.core.v2.analytics.OpenCategoryTask;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.core.v2.util.menu.base.Tree.Node;
import net.bridario.core.v2.util.menu.data.AudioCategoryNodeViewHolder;
import net.bridario.core.v2.util.menu.data.CategoryNodeOnClickListener;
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
import org.json.JSONException;

/**
 * Extends FragmentActivity so that getSupportFragmentManager can add and remove PlayerFragment
 * instances inside the audio category rows built by addViewsRecursively.
 */
public class MainActivity extends FragmentActivity{
	
	AppGlobals appStatus;
	
	private static final int SYNC_PROGRESSBAR_DIALOG = 1;

	/**
	 * Only the holder that matches tipoMenuPrincipal is created by setupUi; the other nine stay
	 * null. For that reason every helper that touches a holder first branches on the same style
	 * value, and onBackPressed also checks the holder for null before using it.
	 */
	private M1UiHolder m1h;
	private M2UiHolder m2h;
	private M3UiHolder m3h;
	private M4UiHolder m4h;
	private M5UiHolder m5h;
	private M6UiHolder m6h;
	private M7UiHolder m7h;
	private M8UiHolder m8h;
	private M9UiHolder m9h;
	private M10UiHolder m10h;
	/**
	 * Static because the static setHeightForWrapContent stores the measured panel height here;
	 * ExpandCollapseAnimation copies the height and the width below in its constructor, so both
	 * must be set before an animation is created.
	 */
	private static int altoMenuDesplegableM10h;
	private static int anchoMenuDesplegableM10h;

	
    /**
     * Root of the inflated layout, assigned at the start of setupUi. setupUiM1 and setupUiM5
     * colour it, and setTypeFace walks it to apply fonts, so it must be set before either of them
     * runs.
     */
    private ViewGroup mLayoutRootNode;
    
    /**
     * Both receivers are created once with the activity, registered in onResume and unregistered
     * in onPause, so they only receive broadcasts while this screen is in the foreground.
     */
    private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();
    private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();
    private SharedPreferences mPreferences;
    
    
    /**
     * Mirrors the is_user_registered preference; checkRegister reloads it, and
     * IsUserRegistered.onPostExecute overwrites it from the server reply when that task runs.
     */
    private boolean isUserRegister = false;
    /**
     * Mirrors is_user_logged as read by checkLogin. Every style's click listener reads it to
     * decide whether the register entry opens the logout dialog or the pre-registration screen.
     */
    private boolean isUserLogged = false;
    /**
     * True when the stored configuration has no registration fields or could not be parsed. While
     * it is true, checkRegister and checkLogin do not touch the register and profile entries, so
     * they keep the hidden state setupUi gave them.
     */
    private boolean emptyRegistrationFields;
    
    /**
     * Cached API key: checkApiKey reloads it from preferences and GetApiKey overwrites it when the
     * server returns a key.
     */
    private String x_api_key = "";
    private String jsonForRegister = "";
    
    private String idUserdeVice = "";
    /**
     * Language code chosen in showDialogIdiomas; it is set before setLocale is called with it, and
     * starts as the code of the Spanish row that the dialog always lists first.
     */
    private String myLanguageSelected = "es";
    private Locale myLocale;
    
    /**
     * Counter used only by the style-6 branch of addViewsRecursively to decide which level-1 row
     * gets the top shadow. It is a field so its value carries over between the recursive calls
     * that build the tree.
     */
    private int contadorChildren = 0;
    /**
     * Open/closed state of the collapsible category list, used by both the style-9 and the
     * style-10 listener. It starts false, so the first tap always runs the expand branch.
     */
    private boolean isMenuShowed = false;
    
    DisplayImageOptions options;
  	protected ImageLoader imageLoader = ImageLoader.getInstance();

  	private Handler mHandler = new Handler();

  	/**
  	 * Static handle on the style-7 background ImageView, set in setupUiM7. The footer listener
  	 * reads its drawing cache after layout to build the tinted footer strip.
  	 */
  	public static ImageView imgForFooter;
	    
    /**
     * Builds the screen in a fixed order: layout and status bar, preferences and image loader, the
     * style's views, the registration state, the banner, the server update, fonts and finally the
     * first-install report. Each later step relies on something an earlier one set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The layout resource comes from Util.getMainActivityLayoutResId, so each style has its
        // own layout and the findViewById calls in its setupUiMx method must match ids that this
        // layout defines.
        setContentView(Util.getMainActivityLayoutResId(this));

	    // Window.setStatusBarColor only exists from API 21, so on older devices the status bar
	    // keeps the colour of the theme.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

	        // Status bar uses a darker shade of the app's main colour
	        float[] hsv = new float[3];

	        int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
	        Color.colorToHSV(color, hsv);
	        // Scales the HSV value to 80% to darken the colour while keeping hue and saturation; a
	        // main colour with value 1.0 becomes 0.8, and one with 0.5 becomes 0.4.
	        hsv[2] *= 0.8f;
	        color = Color.HSVToColor(hsv);

	        getWindow().setStatusBarColor(color);
	    }
			    
        // The default shared preferences hold the stored config JSON, the login state, the API key
        // and the Base64 background image. They must be loaded before setupUi, because changeBg
        // reads the image from them.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The ImageLoader singleton has to receive a configuration before it can display any
        // image, so it is initialised before the views are built.
        setupImageWorker();

          // The cast requires the application object declared for the app to be an AppGlobals;
          // otherwise it throws ClassCastException and onCreate fails.
          appStatus = ((AppGlobals) getApplicationContext()); 

          

          // setupUi must run before the visibility and text helpers that follow, because they
          // dereference the holder it creates without a null check.
          setupUi();

          // The profile entry starts hidden; checkLogin shows it only when registration is active
          // and the user is logged in.
          profileViewSetVisibility(View.GONE);
          
          
          // Sets emptyRegistrationFields, which checkRegister and checkLogin read, so it must run
          // before both of them.
          checkRegistrationFields();
          
          // checkRegister ends by calling checkLogin itself, so the call that follows evaluates
          // the login state a second time from the same preference.
          checkRegister();

          checkLogin();
          
          // The banner fragment is shown only when the configuration's showMainBanner flag is set
          // and hidden otherwise.
          if(Util.getCfg(this).showMainBanner) {
        	  findViewById(R.id.fragment_banner).setVisibility(View.VISIBLE);
          }
          else {
        	  findViewById(R.id.fragment_banner).setVisibility(View.GONE);
          }
          
  		// Starts the location service only when the device is online, an API key is already stored
  		// and geo alerts are enabled.
  		requestUpdateDataToServer();

  		// Runs after setupUi so every view of the chosen style is under mLayoutRootNode when fonts
  		// are applied.
  		setTypeFace();
  		
  		// Any exception in this block, such as one thrown by the location lookup, skips the
  		// first-install report silently and leaves the screen usable.
  		try 
  		    {
  				LatLng myPositionForFirsInstall = trySetLocation();
  				// The report is only sent while the is_first_install_analytics preference is
  				// false.
  				if(!mPreferences.getBoolean("is_first_install_analytics", false)) {
  					FirstInstallTask firstInstall = new FirstInstallTask();
  					firstInstall.setmContext(getApplicationContext());
  					firstInstall.setUdid(Utils.getUDID(getApplicationContext()));
  					// Without a last known network position the report is still sent, with empty
  					// strings as latitude and longitude.
  					if(myPositionForFirsInstall == null) {
  						firstInstall.setLatitud("");
  						firstInstall.setLongitud("");
  					}
  					else {
  						firstInstall.setLatitud(String.valueOf(myPositionForFirsInstall.latitude));
  						firstInstall.setLongitud(String.valueOf(myPositionForFirsInstall.longitude));
  					}
  					// The task runs in the background; onCreate does not wait for it.
  					firstInstall.execute();
		  		}
  		    }
  		    catch(Exception e)
  		    {
  		    }
        
	}
    
	/**
	 * Initialises the shared ImageLoader with its default configuration built from the application
	 * context, so the loader does not hold a reference to this activity, then builds the display
	 * options.
	 */
	private void setupImageWorker() {
		  ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		  imageLoader.init(config);
		  
		  // Images are cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses
		  // two bytes per pixel instead of four for ARGB_8888; an empty or failing URI shows the
		  // bg drawable instead.
		  options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.bg)
			.showImageOnFail(R.drawable.bg)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.build();
		
	}

	/**
	 * Reads the stored config JSON and records whether it defines registration fields, both in
	 * emptyRegistrationFields and in the registration_fields_set preference, then returns the
	 * flag. Only a config that contains a categoriesNew key is inspected; one that parses but
	 * lacks it leaves the field and the preference unchanged.
	 */
	private boolean checkRegistrationFields(){
	  	jsonForRegister = mPreferences.getString("fullNewJsonConfig", "");
	  	try {
			JSONObject newJsonToMainActivity = new JSONObject(jsonForRegister);		   				
			if(newJsonToMainActivity.has("categoriesNew")){
				JSONArray registrationFields = newJsonToMainActivity.getJSONArray("registrationField");
				// Example: a registrationField of [] sets the flag to true and stores false; an
				// array with two fields sets it to false and stores true.
				if(registrationFields.length() == 0)
				{
					emptyRegistrationFields = true;
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("registration_fields_set", false);
					SharedPreferencesCompat.apply(editor);
				}
				else
				{
					emptyRegistrationFields = false;
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putBoolean("registration_fields_set", true);
					SharedPreferencesCompat.apply(editor);
				}
		   	}
	  	}
	  	catch(Exception e)
	  	{
	  		// An empty or malformed string, or a config without a registrationField array, lands
	  		// here and counts as having no fields, so registration is hidden instead of the screen
	  		// failing.
	  		emptyRegistrationFields = true;
	  		SharedPreferences.Editor editor = mPreferences.edit();
	  		editor.putBoolean("registration_fields_set", false);
	  		SharedPreferencesCompat.apply(editor);
	  	}
	  	
	  	return emptyRegistrationFields;
	}
    
    /**
     * Updates the register/logout and profile entries from is_user_logged, but only when
     * registration fields exist and the registerWizard option is on; otherwise both entries keep
     * their current state.
     */
    private void checkLogin(){
        isUserLogged = mPreferences.getBoolean("is_user_logged", false);
        if(!emptyRegistrationFields && Util.getCfg(getApplicationContext()).registerWizard) {
			if(isUserLogged)
			{
				// A logged-in user sees the entry relabelled as logout; the style listeners then
				// call logOut for it because isUserLogged is true.
				registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_logout));
				registerViewSetVisibility(View.VISIBLE);
				profileViewSetVisibility(View.VISIBLE);
			}
			else
			{
				// The label joins the register text, two spaces, a slash, a space and the login
				// text; with labels A and B it reads "A  / B".
				registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_register) + "  " + "/ " + getApplicationContext().getResources().getString(R.string.loginRegistro));
				registerViewSetVisibility(View.VISIBLE);
				profileViewSetVisibility(View.GONE);
			}
        }
	}

    /**
     * Applies the Roboto face that matches the interface type to all text under mLayoutRootNode:
     * types 1, 2, 4, 5, 7 and 8 get regular, 3 gets light and 10 gets medium, while 6, 9 and any
     * other value keep the layout's fonts. Styles 4 and 8 call it again after every grid redraw so
     * new rows get the font too.
     */
    private void setTypeFace(){
    	switch (Util.getCfg(getApplicationContext()).tipoInterfaz) {
			case 1:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 2:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 3:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_LIGHT, true, false);
				break;
			case 4:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 5:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 7:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 8:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
				break;
			case 10:
				FontUtils.setTypeFace(getApplicationContext(), mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);
				break;

			default:
				break;
		}
    }    

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregistering pairs with the registration in onResume; the two must stay symmetric, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mContentUpdateReceiver);
        unregisterReceiver(mContentSyncReceiver);
    }

    /**
     * Registering here rather than in onCreate makes the receivers active only between onResume
     * and onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        // One filter carries the three remote notification actions, and ContentUpdateReceiver
        // tells them apart by intent.getAction().
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
        intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
        intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");
        registerReceiver(mContentUpdateReceiver, intentFilter);

        // Sync results use a separate receiver that hands them to onActivityResult.
        registerReceiver(mContentSyncReceiver, new IntentFilter(
                "com.bridario.puublix2.action.ACTION_SYNC_RESULT"));
    }

    /**
     * Back first closes or steps back inside the current menu and only falls through to the
     * default behaviour when there is nothing left to close. The holder null checks keep a style
     * whose holder was never built on the default path.
     */
    @Override
    public void onBackPressed() {
        if (Util.getCfg(this).tipoMenuPrincipal == 1 && m1h != null) {
            if (m1h.slidingMenu.isSecondaryMenuShowing()) {
                // While the right social panel is open, back walks the WebView history first and
                // only closes the panel when there is no earlier page.
                if (m1h.mWebView.canGoBack()) {
                    m1h.mWebView.goBack();
                } else {
                    m1h.slidingMenu.showContent();
                }
            } else if (m1h.slidingMenu.isMenuShowing()) {
                m1h.slidingMenu.showContent();
            } else {
                super.onBackPressed();
            }
        } else if (Util.getCfg(this).tipoMenuPrincipal == 4 && m4h != null) {
	        // Styles 4 and 8 treat back as one level up in the grid; the root level has no parent,
	        // so back there behaves as usual.
	        if (m4h.lastCategoryNode != null) {
		        Tree.Node<Categoria> tempNode = m4h.lastCategoryNode.getParent();
		        if (tempNode != null) {
			        replaceCategoriesM4ChildrenOfNode(tempNode);
		        } else {
			        super.onBackPressed();
		        }
	        }

        } else if (Util.getCfg(this).tipoMenuPrincipal == 5 && m5h != null) {
        	// Styles 5 and 6 only have a left menu, which back closes before the activity can
        	// finish.
        	if (m5h.slidingMenu.isMenuShowing()) {
        		m5h.slidingMenu.showContent();
    		} else {
    			super.onBackPressed();
    		}
        } else if (Util.getCfg(this).tipoMenuPrincipal == 6 && m6h != null) {
        	if (m6h.slidingMenu.isMenuShowing()) {
        		m6h.slidingMenu.showContent();
    		} else {
    			super.onBackPressed();
    		}
        } else if (Util.getCfg(this).tipoMenuPrincipal == 8 && m8h != null) {
        	if(m8h.lastCategoryNode != null){
		        Tree.Node<Categoria> tempNode = m8h.lastCategoryNode.getParent();
		        if(tempNode != null){
		        	replaceCategoriesM8ChildrenOfNode(tempNode);
		        } else {
		            super.onBackPressed();
		        }
	        }
         } else {
            super.onBackPressed();
        }
    }



    /**
     * Builds exactly one style from tipoMenuPrincipal. A value outside 1 to 10 builds no menu and
     * leaves every holder null.
     */
    private void setupUi() {

        // Taken before the style dispatch because setupUiM1 and setupUiM5 colour this root and
        // setTypeFace walks it later.
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        if (Util.getCfg(this).tipoMenuPrincipal == 1) {
        	setupUiM1();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 2) {
        	setupUiM2();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 3) {
        	setupUiM3();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 4) {
        	setupUiM4();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 5) {
        	setupUiM5();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 6) {
        	setupUiM6();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 7) {
        	setupUiM7();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 8) {
        	setupUiM8();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 9) {
        	setupUiM9();
        }
        else if(Util.getCfg(this).tipoMenuPrincipal == 10) {
        	setupUiM10();
        }
    }
    
    /**
     * Reloads the API key and the device id from preferences into the fields and reports whether a
     * key is stored. Callers also rely on the side effect: x_api_key is current after any call.
     */
    public boolean checkApiKey() {
    	x_api_key = mPreferences.getString("X-API-KEY", "");
    	idUserdeVice = mPreferences.getString("id_device", "");
		return !(x_api_key.equals(""));
	}
    
    /**
     * Requests an API key when none is stored, sets the register entry from is_user_registered and
     * finally calls checkLogin. The key request is asynchronous, so GetApiKey stores the key and
     * may start the location service after this method has returned.
     */
    private void checkRegister() {
		mPreferences.getString("emailRegistro", "");
					
		
		// With no key stored a request starts here; its outcome only arrives later through
		// GetApiKey.onPostExecute.
		if(!checkApiKey()) {
			GetApiKey getApiKey = new GetApiKey();
			getApiKey.execute("https://www.api-host.example/api/login/getapikey");
		}
	
		isUserRegister = mPreferences.getBoolean("is_user_registered", false);

		
		// As in checkLogin, the register entry is only changed when registration fields exist and
		// registerWizard is on. An unregistered user sees the combined register/login label; a
		// registered one gets the entry hidden, and the checkLogin call below may show it again as
		// logout when the user is logged in.
		if(!emptyRegistrationFields && Util.getCfg(getApplicationContext()).registerWizard)
		{
			if(!isUserRegister)
			{
				registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_register) + "  " + "/ " + getApplicationContext().getResources().getString(R.string.loginRegistro));				
				registerViewSetVisibility(View.VISIBLE);
			}
			else
			{
				registerViewSetVisibility(View.GONE);
			}
		}
		
		checkLogin();
	}
    
    /**
     * Shows or hides the register/logout entry of the active style. Styles 4, 7 and 8 keep it as a
     * plain view from their layout; the others as a CategoryNodeViewHolder row whose outer
     * nodoViewGroup is toggled. It must not run before setupUi, because the active holder is used
     * without a null check.
     */
    private void registerViewSetVisibility(int viewVisibility) {
    	if(Util.getCfg(this).tipoMenuPrincipal == 1) {
    		m1h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 2) {
    		m2h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 3) {
    		m3h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 4) {
    		m4h.registerView.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 5) {
    		m5h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 6) {
    		m6h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 7) {
    		m7h.mRegisterView.setVisibility(viewVisibility);
    	}
	    else if(Util.getCfg(this).tipoMenuPrincipal == 8) {
    		m8h.registerView.setVisibility(viewVisibility);
    	}
	    else if(Util.getCfg(this).tipoMenuPrincipal == 9) {
    		m9h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    	else if(Util.getCfg(this).tipoMenuPrincipal == 10) {
    		m10h.registroHolder.nodoViewGroup.setVisibility(viewVisibility);
    	}
    }
    
    /**
     * Sets the label of the register/logout entry; the parameter carries the text itself, not a
     * resource id. Styles 4 and 8 look the label up inside their plain view by R.id.registerText,
     * and style 8 shows it in upper case.
     */
    private void registerViewSetText(String resId) {

		if (Util.getCfg(this).tipoMenuPrincipal == 1) {
			m1h.registroHolder.nombreCategoria.setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 2) {
			m2h.registroHolder.nombreCategoria.setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 3) {
			m3h.registroHolder.nombreCategoria.setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 4) {
			((TextView) m4h.registerView.findViewById(R.id.registerText)).setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 5) {
			m5h.registroHolder.nombreCategoria.setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 6) {
			m6h.registroHolder.nombreCategoria.setText(resId);
			// Style 6 upper-cases the text after assigning it, matching its upper-case category
			// rows; the two calls must stay in this order.
			m6h.registroHolder.nombreCategoria.setText(m6h.registroHolder.nombreCategoria.getText().toString().toUpperCase());
		} else if (Util.getCfg(this).tipoMenuPrincipal == 7) {
			m7h.mRegisterText.setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 8) {
			((TextView)m8h.registerView.findViewById(R.id.registerText)).setText(resId.toUpperCase());
		} else if (Util.getCfg(this).tipoMenuPrincipal == 9) {
			m9h.registroHolder.nombreCategoria.setText(resId);
		} else if (Util.getCfg(this).tipoMenuPrincipal == 10) {
			m10h.registroHolder.nombreCategoria.setText(resId);
		}

	  }

    /**
     * View cache for style 2, filled by setupUiM2. Its listener compares each clicked view with
     * these fields; geoHolder and shopHolder stay null when geo alerts or the shop are off.
     */
    private static class M2UiHolder {
        private Context mContext;
        private ImageView mImageBackground;
        private TextView tituloApp;
        private Button btnFacebook;
        private Button btnTwitter;
        private Button btnInstagram;
        private Button btnLinkedIn;

        private View.OnClickListener ocl;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private CategoryNodeViewHolder shopHolder;
        private ViewGroup listaCategoriasLayout;

        public M2UiHolder(Context context) {
            mContext = context;
        }
    }    

    /**
     * View cache for style 3, with the same structure as style 2 but without a title view, as
     * setupUiM3 writes no app title.
     */
    private static class M3UiHolder {
        private Context mContext;
        private ImageView mImageBackground;

        private Button mFacebookView;
        private Button mTwitterView;
        private Button mInstagramView;
        private Button mLinkedInView;

        private View.OnClickListener ocl;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private CategoryNodeViewHolder shopHolder;
        private ViewGroup listaCategoriasLayout;

        public M3UiHolder(Context context) {
            mContext = context;
        }
    }

    /**
     * View cache for style 4, whose fixed entries are plain views from the layout rather than
     * generated rows; the categories are drawn into listaCategoriasLayout one tree level at a
     * time.
     */
    private static class M4UiHolder {
        private Context mContext;
        private ImageView mImageBackground;
        private TextView appNameText;

        private View registerView;
        private View contactViev;
        private View shopView;
        private View geoView;
        private View profileView;
        private View unreadNotifView;
        private View facebookView;
        private View twitterView;
        private View instagramView;
        private View linkedinView;

        private View.OnClickListener ocl;
        private ViewGroup listaCategoriasLayout;
        /**
         * Set by replaceCategoriesM4ChildrenOfNode on every redraw; back navigation climbs to its
         * parent, and it is null only before the first draw.
         */
        private Tree.Node<Categoria> lastCategoryNode;

        public M4UiHolder(Context context) {
            mContext = context;
        }
    }    
    
    /**
     * View cache for style 6, a left sliding menu with a fixed dark palette; onBackPressed reads
     * slidingMenu to close it.
     */
    private static class M6UiHolder {
        private SlidingMenu slidingMenu;
        private CategoryNodeViewHolder registroHolder;
        private ViewGroup listaCategoriasLayout;
        private Context mContext;
        private ScrollView scrollView;

        private TextView slidingCategoryLabelTextView;
        private ImageView mImageBackground;

        private Button mFacebookView;
        private Button mInstagramView;
        private Button mLinkedInView;
        private Button mTwitterView;
        private ImageView mask;
        private LinearLayout maskLayout;
        private View.OnClickListener ocl;

        private CategoryNodeViewHolder profileHolder;			        

		private CategoryNodeViewHolder contactoHolder;
		private CategoryNodeViewHolder shopHolder;
		private CategoryNodeViewHolder geoHolder;
		private CategoryNodeViewHolder ultimNotifHolder;
		private TextView mTitle;
		private TextView mDescription;
		private Button infoButton;

		public M6UiHolder(Context context) {
		    mContext = context;
		}        
    }
    
    /**
     * View cache for style 8, a three-column grid that shows one tree level at a time; the three
     * static layouts are visible only at the root, and volverLayout only below it.
     */
    private static class M8UiHolder {
        private LinearLayout volverLayout;
        private TextView volverFontIcon;
        private TextView volverText;
        private LinearLayout layoutEstatico1;
        private LinearLayout layoutEstatico2;
        private LinearLayout layoutEstatico3;
            private TextView mAppNameTextView;
            private TextView mAppFacebookTextView;
            private TextView mAppTwitterTextView;
            private TextView mAppInstagramTextView;
            private TextView mAppLinkedInTextView;
        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;
        private Context mContext;
        private Tree.Node<Categoria> lastCategoryNode;
        private View registerView;
        private View profileView;
        private View unreadNotifView;
        private View geoView;
        private View contactViev;
        private View shopView;

        private View.OnClickListener ocl;
        
        public M8UiHolder(Context context) {
            mContext = context;
        }
    }      
   
    /**
     * View cache for style 9, whose category list is shown and hidden by tapping layoutMenu.
     */
    private static class M9UiHolder {
        private ImageView mImageBackground;
        private View bandaColorApp;
        private TextView tituloApp;
        private Button btnFacebook;
        private Button btnTwitter;
        private Button btnInstagram;
        private Button btnLinkedIn;
        private LinearLayout layoutMenu;
        private TextView txtMenu;

        private ViewGroup listaCategoriasLayout;
        private Context mContext;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private CategoryNodeViewHolder shopHolder;

        private View.OnClickListener ocl;

        public M9UiHolder(Context context) {
            mContext = context;
        }
    }    

    /**
     * Shows or hides the profile entry of the active style; styles 4 and 8 toggle a plain view,
     * the others the nodoViewGroup of their profile row. onCreate calls it before checkLogin, so
     * the entry stays hidden until a logged-in state is confirmed.
     */
    private void profileViewSetVisibility(int viewVisibility) {
        if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 1) {
            m1h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 2) {
            m2h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 3) {
            m3h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 4) {
            m4h.profileView.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 5) {
            m5h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 6) {
            m6h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 7) {
            m7h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 8) {
            m8h.profileView.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 9) {
            m9h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 10) {
            m10h.profileHolder.nodoViewGroup.setVisibility(viewVisibility);
        }
    }
    
    /**
     * Creates the view holder for one category node and a CategoryNodeOnClickListener bound to it,
     * then lets the four-argument overload style, recurse and attach the row. Audio categories get
     * a holder with a player container; every other type gets a plain CategoryNodeViewHolder.
     */
    private void addViewsRecursively(final Tree.Node <Categoria> node, ViewGroup viewGroup, ViewGroup root) {
        CategoryNodeViewHolder viewHolder;
        
        // The literal comes first in the type check, so a null type is simply treated as not audio
        // here.
        if ("audio".equals(node.getData().type)) {
            viewHolder = new AudioCategoryNodeViewHolder(node, getLayoutInflater(), root);
            LinearLayout nodoViewGroup = (LinearLayout) viewHolder.mainViewGroup.findViewById(R.id.nodoViewGroup);
            
            // M6UiHolder quiere un RelativeLayout como contenedor
            LinearLayout layfragmentContainer;
            View layInfoCategory;
            
            // Style 6 lays the category info out in a RelativeLayout and the others in a
            // LinearLayout; the cast must match the type in the inflated layout, or
            // ClassCastException is thrown.
            if (Util.getCfg(MainActivity.this).tipoMenuPrincipal == 6) {
                layInfoCategory = (RelativeLayout) nodoViewGroup.findViewById(R.id.layInfoCategory);
            } else {
                layInfoCategory = (LinearLayout) nodoViewGroup.findViewById(R.id.layInfoCategory);
            }
            
            // In the grid styles 4 and 8 the player container sits directly in the row's main
            // view; in the list styles it sits inside the info block found above.
            if (Util.getCfg(MainActivity.this).tipoMenuPrincipal == 4 || Util.getCfg(MainActivity.this).tipoMenuPrincipal == 8) {
                layfragmentContainer = (LinearLayout) viewHolder.mainViewGroup.findViewById(R.id.fragment_player_container);
            } else {
                layfragmentContainer = (LinearLayout) layInfoCategory.findViewById(R.id.fragment_player_container);
            }
            
            // The container's view id becomes the category id, so the fragment transaction below
            // can target this exact container with add().
            layfragmentContainer.setId(Integer.valueOf(node.getData().id));
            
            // Agregando fragment programaticamente
            if (Util.getCfg(MainActivity.this).tipoMenuPrincipal != 4 && Util.getCfg(MainActivity.this).tipoMenuPrincipal != 8) {
                // The fragment is tagged with the category title, and a new one is added only when
                // no fragment with that tag exists. In styles other than 4 and 8, a second audio
                // category with the same title gets no player. A category that is disabled, or sits
                // under a disabled parent, gets no player either, since its row is never attached.
                if (Util.isShownInTree(node) && getSupportFragmentManager().findFragmentByTag(node.getData().title) == null){
                    PlayerFragment playerFragment = new PlayerFragment();
                    Bundle b = new Bundle();
                    b.putString("category", node.getData().title);
                    playerFragment.setArguments(b);
                    getSupportFragmentManager().beginTransaction().add(layfragmentContainer.getId(), playerFragment, node.getData().title).commit();
                }
            } else {
                // Styles 4 and 8 always add a player: their grid is rebuilt per level, and the
                // redraw methods remove the previous level's players by the same title tag before
                // new ones are added.
                PlayerFragment playerFragment = new PlayerFragment();
                Bundle b = new Bundle();
                b.putString("category", node.getData().title);
                playerFragment.setArguments(b);
                getSupportFragmentManager().beginTransaction().add(layfragmentContainer.getId(), playerFragment, node.getData().title).commit();
            }
        } else {
            // For grid rows root is the row LinearLayout; for nested children and fixed entries it
            // is null.
            viewHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), root);
        }
        
        // The listener receives the node and its holder, so each row knows its own category when
        // tapped.
        CategoryNodeOnClickListener nodeOnClickListener = new CategoryNodeOnClickListener(MainActivity.this, node, viewHolder);
        
        // Everything after creating the holder is shared with the fixed entries, which call the
        // four-argument overload directly with their own listener.
        addViewsRecursively(node, viewGroup, viewHolder, nodeOnClickListener);
    }

    /**
     * Styles the holder for node according to tipoMenuPrincipal, recurses into its children for
     * the list styles and attaches the row to viewGroup. Fixed entries such as contact or profile
     * call this overload directly with the style's ocl, so their taps go to that listener instead
     * of a CategoryNodeOnClickListener. Styles 4 and 8 do not recurse, since their grid shows a
     * single level.
     */
    private void addViewsRecursively(final Tree.Node <Categoria> node, ViewGroup viewGroup, CategoryNodeViewHolder viewHolder, View.OnClickListener nodeOnClickListener) {
        // The level drives indentation, text size and the special colours of level-1 rows in the
        // branches below.
        int nodeLevel = Util.calculeNodeLevel(node);
        
        // Game rows are matched by their localized titles and moved one level deeper so they get a
        // child row's indent; a configured category with the same title is moved too.
        if(node.getData().title.equals(getString(R.string.menu_cartas)) || node.getData().title.equals(getString(R.string.ranking_juegos))) {
            ++nodeLevel; // subir un nivel para que tenga el margen
        }

        // Colours are parsed once per row; Color.parseColor throws IllegalArgumentException for a
        // malformed hex string, which would abort the whole menu build.
        int parsedMainColorHEX = Color.parseColor(Util.getCfg(MainActivity.this).mainColorHEX);
        int parsedHoverColorHEX = Color.parseColor(Util.getCfg(MainActivity.this).hoverColorHEX);
        int parsedForegroundHEX = Color.parseColor(Util.getCfg(MainActivity.this).foregroundHEX);
        
        // The plain title is set first; styles 5, 6, 7 and 8 later rewrite it in upper case or
        // with a prefix, so this line must stay before the style branches.
        viewHolder.nombreCategoria.setText(node.getData().title);

        // Style 1 rows show the hover colour when pressed or focused over the main colour at rest;
        // text, icon and separators use the foreground colour.
        if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 1) {
            // CREAR LA lISTA DE ESTADOS
            final StateListDrawable colorStateList = new StateListDrawable();
            // INCLUIR LOS ESTADOS EN LA LISTA
            colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
            // The state without attributes is added last because a StateListDrawable picks the
            // first matching entry, and an empty state set matches every state.
            colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{}, new ColorDrawable(parsedMainColorHEX));
            
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);
            
            // ASIGNAR COLOR TEXTO SEGUN foregroundHEX
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            
            // ASIGNAR COLOR a los separadores segun foregroundHEX
            viewHolder.separadorHijos.setBackgroundColor(parsedForegroundHEX);
            
            viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
        
            // Indent grows 20dp per level at a fixed 40dp height; level 2, for example, gets a
            // 40dp-wide spacer.
            viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 20) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 40)));
        
            // Children go into this row's childrenViewGroup with a null root, so the nesting of
            // the views mirrors the tree.
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
            
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 2) {
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            // Text shrinks 3sp per level but never below 15sp: level 0 gives 23, level 1 gives 20,
            // level 2 gives 17, and level 3 and deeper give 15.
            viewHolder.nombreCategoria.setTextSize(Math.max(15, (23 - (nodeLevel * 3))));

            // A small shadow in a colour chosen by Util for contrast with the foreground colour
            // keeps the text readable over the background image.
            viewHolder.nombreCategoria.setShadowLayer(2.0f, 1.0f, 0.0f, Util.getColorToShadowTextContrast(Util.getCfg(MainActivity.this).foregroundHEX));
            
            // Top spacing is 15dp minus 5dp per level, clamped at zero: 15dp at level 0, 10dp at
            // level 1, 5dp at level 2 and none from level 3; the max keeps deeper levels from
            // producing a negative height.
            LinearLayout.LayoutParams margenSuperiorCategoriaParams = new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 100), Math.max(0, (int) Util.dipToPixels(MainActivity.this, 15 - (nodeLevel * 5))));
            margenSuperiorCategoriaParams.gravity = Gravity.RIGHT;
            
            // Indent is 30dp per level here, wider than the 20dp used by styles 1 and 3.
            viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 30) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 40)));
            viewHolder.margenSuperiorCategoria.setLayoutParams(margenSuperiorCategoriaParams);
        
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
            
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 3) {
            String mainColor70HEX = Util.getCfg(MainActivity.this).mainColorHEX.replace("#", "#70");

            // Style 3 rows are transparent at rest so the translucent panel colour shows through;
            // only focus and press show the hover colour.
            final StateListDrawable colorStateList = new StateListDrawable();
            colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
    
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);

            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            viewHolder.separadorHijos.setBackgroundColor(parsedForegroundHEX);
        
            viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 20) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 40)));
        
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 4) {
            // Style 4 rows are rounded, stroked buttons in the main colour that switch to the
            // hover colour when pressed, with the stroke in the foreground colour.
            final GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(
                    MainActivity.this, 
                    Util.getCfg(MainActivity.this).mainColorHEX, 
                    Util.getCfg(MainActivity.this).foregroundHEX);
            final GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(
                    MainActivity.this, 
                    Util.getCfg(MainActivity.this).hoverColorHEX, 
                    Util.getCfg(MainActivity.this).foregroundHEX);
    
            StateListDrawable buttonDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
    
            viewHolder.datosCategoria.setBackground(buttonDrawable);
            
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
    
            viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
            
        }  else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 5) {
            // A fixed translucent black shared by the text and icons of nested rows, independent
            // of the configured colours.
            final int parsedColorBlackAlpha30 = Color.parseColor("#4D000000"); // #1A = 10% .. #0F = 5% #40 = 25% #4D = 30% #59 = 35% #66 = 40% #CC = 80% #D9 = 85% #E6 = 90%
    
            final StateListDrawable colorStateList = new StateListDrawable();
            // Rows of type none, such as the games group, keep the main colour in every state, so
            // pressing them shows no highlight.
            if(node.getData().type.equals("none")){
                colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedMainColorHEX));
                colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedMainColorHEX));
                colorStateList.addState(new int[] {}, new ColorDrawable(parsedMainColorHEX));
            } else {
                colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
                colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
                colorStateList.addState(new int[] {}, new ColorDrawable(parsedMainColorHEX));
            }
    
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);
            
            // Nested rows (level not 0) become small upper-case captions at 10sp in the
            // translucent black.
            if(nodeLevel != 0) {
                viewHolder.nombreCategoria.setText(node.getData().title.toUpperCase());
                viewHolder.nombreCategoria.setTextSize(10);
                viewHolder.nombreCategoria.setTextColor(parsedColorBlackAlpha30);
            } else {
                viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            }
    
            // Top rows get the darker overlay and a main-colour separator; a top row of type none
            // hides the separator and shows an arrow instead.
            if (nodeLevel == 0) {
                viewHolder.darkerView.setVisibility(View.VISIBLE);
                viewHolder.separadorHijos.setBackgroundColor(parsedMainColorHEX);
                viewHolder.separadorSecundario.setVisibility(View.GONE);
        
                if(node.getData().type.equals("none")){
                    viewHolder.separadorHijos.setVisibility(View.GONE);
                    viewHolder.darkArrowImageView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.darkerView.setVisibility(View.GONE);
                viewHolder.separadorHijos.setVisibility(View.GONE);
            }
    
            if(nodeLevel != 0) {
                viewHolder.categoriaFontIcon.setTextColor(parsedColorBlackAlpha30);
            } else {
                viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            }
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 6) {
            
            // M6 no lleva foregroundHEX
            
            // CREAR LA lISTA DE ESTADOS
            final StateListDrawable colorStateList = new StateListDrawable();
            // INCLUIR LOS ESTADOS EN LA LISTA
            colorStateList.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(Color.parseColor("#0A0A0A")));
            // Style 6 ignores the configured foreground and hover colours and uses fixed dark
            // greys for the rows.
            colorStateList.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#0A0A0A")));
            colorStateList.addState(new int[]{}, new ColorDrawable(Color.parseColor("#1A1A1A")));
            
            // ASIGNAR LA LISTA ESTADOS AL ELEMENTO
            viewHolder.datosCategoria.setBackgroundDrawable(colorStateList);
    
            // Style 6 sets Roboto Medium and upper-cases the title after it was assigned above, so
            // the upper-casing has to stay after the plain setText.
            final Typeface roboto_medium = Typeface.createFromAsset(MainActivity.this.getAssets(), "fonts/Roboto-Medium.ttf");
            viewHolder.nombreCategoria.setTypeface(roboto_medium);
            viewHolder.nombreCategoria.setText(viewHolder.nombreCategoria.getText().toString().toUpperCase());
    
            viewHolder.categoriaFontIcon.setTextColor(parsedMainColorHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
            // Level-1 rows use a lighter grey block without an icon. Only the row whose increment
            // brings contadorChildren to exactly 1 gets the shadow drawable; the others get an
            // invisible placeholder of the row colour.
            if(nodeLevel == 1) {
                viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#333333"));
                viewHolder.nombreCategoria.setTextColor(Color.parseColor("#cccccc"));
                viewHolder.separadorHijos.setBackgroundColor(Color.parseColor("#4D4D4D"));
                viewHolder.categoriaFontIcon.setVisibility(View.GONE);
                
                ++contadorChildren;
                if(contadorChildren == 1) {
                    viewHolder.shadow.setVisibility(View.VISIBLE);
                    viewHolder.shadow.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.repeat_shadow));
                } else {
                    viewHolder.shadow.setVisibility(View.INVISIBLE);
                    viewHolder.shadow.setBackgroundColor(Color.parseColor("#333333"));
                }
            } else {
                // Any row not at level 1 lowers the counter by one, never below zero.
                if(contadorChildren != 0) {
                    --contadorChildren;
                } else {
                    contadorChildren = 0;
                }
            }
            
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 7) {
            
            // CREAR LA lISTA DE ESTADOS
            final StateListDrawable colorStateList = new StateListDrawable();
            // INCLUIR LOS ESTADOS EN LA LISTA
            colorStateList.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(parsedHoverColorHEX));
            colorStateList.addState(new int[]{}, new ColorDrawable(parsedMainColorHEX));
            
            // ASIGNAR COLOR BLANCO DE FONDO
            viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#FFFFFF"));
            
            // ASIGNAR COLOR DE LOS TEXTOS #4D4D4D
            viewHolder.nombreCategoria.setTextColor(Color.parseColor("#4d4d4d"));
            
            // ASIGNAR COLOR A LOS SEPARADORES SEGUN #cccccc
            viewHolder.separadorHijos.setBackgroundColor(Color.parseColor("#CCCCCC"));
    
            // Style 7 rows are white with dark grey text, light grey separators and the icon in
            // the main colour, independent of the foreground setting.
            viewHolder.categoriaFontIcon.setTextColor(parsedMainColorHEX);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
            // NIVEL 1: TEXTO GRIS CON VIÑETA, MARGEN Y SEPARADOR PROPIOS
            if(nodeLevel == 1){
                // Level-1 rows get grey text prefixed with a bullet, and the icon is redrawn in
                // light grey over the main-colour version set above.
                viewHolder.nombreCategoria.setTextColor(Color.parseColor("#999999"));
                viewHolder.nombreCategoria.setText(" •  " + viewHolder.nombreCategoria.getText().toString());
                viewHolder.categoriaFontIcon.setTextColor(Color.parseColor("#CCCCCC"));
                viewHolder.categoriaFontIcon.setText(node.getData().icon);
                viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
    
                // Indent is 16dp per level with a 32dp row height; at level 1 that is a 16dp by
                // 32dp spacer.
                viewHolder.margenCategoria.setLayoutParams(new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 16) * nodeLevel, (int) Util.dipToPixels(MainActivity.this, 32)));
    
                // The separator is 2px tall with a 16px left inset; these are raw pixels, unlike
                // the dp sizes above, so their size on screen depends on density.
                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                lp.setMargins(16, 0, 0, 0);
                viewHolder.separadorHijos.setLayoutParams(lp);
            }
    
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 8) {
            // Style 8 labels are upper case, and the icon rather than the row carries the
            // pressed-state background.
            viewHolder.nombreCategoria.setText(node.getData().title.toUpperCase());
            viewHolder.categoriaFontIcon.setTextColor(parsedForegroundHEX);
            
            // Both ovals use configured colours, so the icon circle follows the main colour at
            // rest and the hover colour when pressed.
            ShapeDrawable normalState = Util.createOvalShapeDrawable(MainActivity.this, Util.getCfg(MainActivity.this).mainColorHEX);
            ShapeDrawable pressedState = Util.createOvalShapeDrawable(MainActivity.this, Util.getCfg(MainActivity.this).hoverColorHEX);
    
            StateListDrawable buttonDrawable = Util.createButtonStateListDrawable(normalState, pressedState);
            
            viewHolder.categoriaFontIcon.setBackground(buttonDrawable);
            viewHolder.categoriaFontIcon.setText(node.getData().icon);
            viewHolder.categoriaFontIcon.setTypeface(Util.getCategoriasFont(MainActivity.this));
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 9) {
            // Style 9 rows are rounded buttons in the main colour, hover colour when pressed, with
            // a 25%-black border.
            final GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).mainColorHEX, "#40000000", 1.0f, 50);
            final GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, "#40000000", 1.0f, 50);
            final StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
            viewHolder.datosCategoria.setBackgroundDrawable(stateDrawable);
            
            viewHolder.nombreCategoria.setTextColor(parsedForegroundHEX);
            viewHolder.nombreCategoria.setTypeface(Util.getRobotoMediumFont(MainActivity.this));
    
            // Level-1 rows replace the background with a dark grey button and grey text, keeping
            // the hover colour for the pressed state.
            if(nodeLevel == 1){
                final GradientDrawable normalState2 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), "#333333", "#40000000", 1.0f, 50);
                final GradientDrawable pressedState2 = Util.createRoundedStrokeGradientDrawable(getApplicationContext(), Util.getCfg(getApplicationContext()).hoverColorHEX, "#40000000", 1.0f, 50);
                final StateListDrawable stateDrawable2 = Util.createM4ButtonStateListDrawable(normalState2, pressedState2);
                viewHolder.datosCategoria.setBackgroundDrawable(stateDrawable2);
                viewHolder.nombreCategoria.setTextColor(Color.parseColor("#999999"));
            }
            // Padding is in pixels on every side.
            viewHolder.nombreCategoria.setPadding(10, 10, 10, 10);
    
            LinearLayout.LayoutParams margenSuperiorCategoriaParams = new LinearLayout.LayoutParams((int) Util.dipToPixels(MainActivity.this, 100), Math.max(0, (int) Util.dipToPixels(MainActivity.this, 15 - (nodeLevel * 5))));
            margenSuperiorCategoriaParams.gravity = Gravity.RIGHT;
            viewHolder.margenSuperiorCategoria.setLayoutParams(margenSuperiorCategoriaParams);
    
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        } else if(Util.getCfg(MainActivity.this).tipoMenuPrincipal == 10) {
            // ASIGNAR Fondo
            viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#00000000"));
            // Duplicating the parent state lets the text follow the row's pressed state, so the
            // colour list from createColorStateListM10 changes while the row is touched.
            viewHolder.nombreCategoria.setDuplicateParentStateEnabled(true);
            viewHolder.nombreCategoria.setTextColor(createColorStateListM10(0));
            
            // Level-1 rows sit on a light grey band and use the subcategory text colour list.
            if(nodeLevel == 1) {
                viewHolder.datosCategoria.setBackgroundColor(Color.parseColor("#E6E6E6"));
                viewHolder.nombreCategoria.setTextColor(createColorStateListM10(1));
            }
            
            for (Tree.Node <Categoria> childNode : node.getChildren()) {
                addViewsRecursively(childNode, viewHolder.childrenViewGroup, null);
            }
        }
        
        // The listener goes on datosCategoria, the tappable part of the row, which is also the
        // view every style listener compares against to identify fixed entries.
        viewHolder.datosCategoria.setOnClickListener(nodeOnClickListener);

        // Only enabled nodes are attached to viewGroup. A disabled audio row is also hidden, since
        // its player may already have been added to its container; a disabled row of another type
        // is simply left out.
        if (node.getData().type.equals("audio")) {
            if (node.getData().enabled)
                viewGroup.addView(viewHolder.mainViewGroup);
            else
                viewHolder.mainViewGroup.setVisibility(View.GONE);
        } else {
            if (node.getData().enabled)
                viewGroup.addView(viewHolder.mainViewGroup);
        }

        // Si la categoría no es mostrada...
        if (node.getData().type.equals("loyalty") && !Util.getCfg(MainActivity.this).loyalty)
            viewHolder.mainViewGroup.setVisibility(View.GONE);
    }

	/**
	 * Returns the text colours of a style-10 row: pressed text takes the main colour, unpressed
	 * text is black at level 0 and the subcategory colour resource at any other level. The second
	 * state uses the negated attribute, so it matches every not-pressed state and no fallback
	 * entry is needed.
	 */
	public ColorStateList createColorStateListM10(int nodeLevel)
	{
		ColorStateList mScrollDrawer;

		int[][] states = new int[][]
		{
		{ android.R.attr.state_pressed }, // pressed
				{ -android.R.attr.state_pressed } // unpressed
		};

		// Only 0 selects black; any other level, including 2 or 3, gets the subcategory colour.
		if (nodeLevel == 0)
		{
			int[] colors = new int[]
			{ Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX), Color.BLACK };

			mScrollDrawer = new ColorStateList(states, colors);
		} else
		{
			int[] colors = new int[]
			{ Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX),
					getResources().getColor(R.color.subcategorym10) }; // default M10 color for the subcategories

			mScrollDrawer = new ColorStateList(states, colors);
		}

		return mScrollDrawer;
	}

	/**
	 * Starts LocationService when the device is online, an API key is stored and geo alerts are
	 * configured. With no key nothing starts here; GetApiKey starts the service once it stores a
	 * key. Offline, only a toast is shown.
	 */
	private void requestUpdateDataToServer()
	{
		if (!Utils.networkAvailable(this))
		{
			Util.showToast(this, R.string.error_network_not_available);
		} else
		{
			// Besides the test, the call refreshes x_api_key and the device id from preferences.
			if (checkApiKey())
			{
				if (Util.getCfg(getApplicationContext()).geoAlerts)
				{
					Intent intentLocation = new Intent(this, LocationService.class);
					startService(intentLocation);
				}

			}
		}
	}

	/**
	 * Setup the UI for the M1 theme.
	 */
	private void setupUiM1()
	{
		// Style 1 uses a two-sided SlidingMenu: the left side holds the category list and the
		// right side a WebView for social pages. Fixed rows are added in the order unread
		// notifications, config categories, geo alerts, shop, games, contact, profile and
		// register; the register row starts hidden.
		m1h = new M1UiHolder(this);

		// --------------------
		// Create a holder for storing part of the layout
		// --------------------

		mLayoutRootNode.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

		// --------------------
		// Attach the base slidemenu
		// --------------------

		m1h.slidingMenu = new SlidingMenu(this);
		// LEFT_RIGHT enables both menus; it is reduced to LEFT further down when no social link is
		// configured.
		m1h.slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);

		// Margin touch mode lets only edge swipes open or close the menus, so the content keeps
		// its own touch handling.
		m1h.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		m1h.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		// Offset and shadow width come from dimension resources that style 5 also uses.
		m1h.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		m1h.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		m1h.slidingMenu.setBehindScrollScale(0.25f);
		m1h.slidingMenu.setFadeDegree(0.25f);

		// --------------------
		// Store the background ImageView and apply the background to it
		// --------------------

		m1h.mImageBackground = (ImageView) findViewById(R.id.background);
		// The background image is the Base64 copy stored in preferences, decoded by changeBg.
		changeBg(m1h.mImageBackground);

		// --------------
		// Left / main menu
		// --------------

		// defines left sliding menu

		m1h.slidingMenu.setMenu(R.layout.principal_m1_menu_left_frame);
		FrameLayout frameLayoutCategories = (FrameLayout) m1h.slidingMenu.findViewById(R.id.menu_frame);
		// Replacing "#" with "#70" turns "#RRGGBB" into "#70RRGGBB", the same colour at alpha 0x70
		// (112 of 255, about 44%); a colour that already had an alpha part would get nine digits
		// and fail to parse.
		frameLayoutCategories.setBackgroundColor(Color.parseColor((Util.getCfg(getApplicationContext()).mainColorHEX)
				.replace(
				"#", "#70")));

		m1h.slidingMenu.setShadowDrawable(R.drawable.sliding_menu_left_shadow);

		// The right menu holds the social panel, with its own shadow on the right edge.
		m1h.slidingMenu.setSecondaryMenu(R.layout.principal_m1_menu_right_frame);
		m1h.slidingMenu.setSecondaryShadowDrawable(R.drawable.sliding_menu_right_shadow);
		// SLIDING_CONTENT attaches the menus to the activity's content view rather than to the
		// whole window.
		m1h.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// One listener handles every style-1 tap by identity comparison with the holder's fields.
		// The fields are read at click time, so they already hold the views assigned later in this
		// method.
		m1h.ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = null;
				// The left label toggles the category menu; the right label opens the social menu
				// or, if it is open, closes it.
				if (v == m1h.slidingCategoryLabelImageView)
				{
					m1h.slidingMenu.toggle();
				} else if (v == m1h.slidingSocialLabelImageView)
				{
					if (m1h.slidingMenu.isSecondaryMenuShowing())
					{
						m1h.slidingMenu.showContent();
					} else
					{
						m1h.slidingMenu.showSecondaryMenu();
					}
				} else if (v == m1h.infoButton)
				{
					intent = new Intent();
					intent.setClass(MainActivity.this, InfoActivity.class);
					intent.putExtra("Categoria", getString(R.string.menu_contact));
					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (v == m1h.mFacebookView)
				{
					// Social buttons are ignored while a page is loading. Otherwise the tapped
					// button is remembered for CustomWebViewClient and the history is cleared, so
					// back from the first page closes the panel instead of returning to another
					// network's page.
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).facebook);
					}
				} else if (v == m1h.mTwitterView)
				{
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).twitter);
					}
				} else if (v == m1h.mInstagramView)
				{
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).instagram);
					}
				} else if (v == m1h.mLinkedInView)
				{
					if (!m1h.loadingPage)
					{
						m1h.mButtonSelected = (Button) v;
						m1h.mWebView.clearHistory();
						m1h.mWebView.loadUrl(Util.getCfg(MainActivity.this).linkedin);
					}
				} else if (v == m1h.ultimNotifHolder.datosCategoria)
				{
					// Unread notifications are filtered to the push category ids from the
					// configuration: the selection gets one placeholder per id and the ids become
					// its arguments, so ids 3 and 7 give "id_category IN (?,?)" with arguments 3
					// and 7.
					Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

					NotificationFilter filter = new NotificationFilter();

					// Cadena de interrogantes (?,?,?,?,...,?)
					String qMarks = Util.generaCadenaInterrogantes(pushCatId.size());
					// Sentencia de WHERE id_category IN(?,?,..,?)
					String selection = "id_category IN " + qMarks;
					filter.setSelection(selection);

					filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

					intent = new Intent();

					intent.setClass(MainActivity.this, NotificationsListActivity.class);

					intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
					intent.putExtra("Categoria", getString(R.string.unread_notifications));
					// CLEAR_TOP reuses an existing NotificationsListActivity in the task and
					// clears anything above it instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (m1h.geoHolder != null && v == m1h.geoHolder.datosCategoria)
				{

					// The geo alerts row first reports its opening through an OpenCategoryTask
					// with a fixed category id, then opens AlertasActivity.
					OpenCategoryTask openCategory = new OpenCategoryTask();

					openCategory.setIdCategoria("11000");

					openCategory.setmContext(getApplicationContext());

					openCategory.execute();

					intent = new Intent();

					intent.setClass(MainActivity.this, AlertasActivity.class);

					intent.putExtra("Categoria", getString(R.string.menu_geopromo));

					Util.startActivityWithTransition(MainActivity.this, intent);

				} else if (v == m1h.contactoHolder.datosCategoria)
				{
					intent = new Intent();
					intent.setClass(MainActivity.this, InfoActivity.class);
					intent.putExtra("Categoria", getString(R.string.menu_contact));
					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (v == m1h.registroHolder.datosCategoria)
				{
					// While logged in the register row acts as logout; otherwise it opens the
					// pre-registration screen and finishes this activity, which removes it from
					// the back stack.
					if (isUserLogged)
					{
						logOut();
					} else
					{
						intent = new Intent(MainActivity.this, PreRegisterActivity.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
						finish();
					}
				} else if (v == m1h.profileHolder.datosCategoria)
				{
					// The menu is toggled shut before the profile opens, so it is closed when the
					// user comes back.
					m1h.slidingMenu.toggle();
					intent = new Intent(MainActivity.this, PerfilActivity.class);
					Util.startActivityWithTransition(MainActivity.this, intent);
				} else if (v == m1h.shopHolder.datosCategoria)
				{
					// The shop row reports its opening with its own fixed id, opens the shop
					// screen and finishes this activity.
					m1h.slidingMenu.toggle();
					OpenCategoryTask openCategory = new OpenCategoryTask();

					openCategory.setIdCategoria("12000");

					openCategory.setmContext(getApplicationContext());

					openCategory.execute();

					intent = new Intent(MainActivity.this, PrincipalActivityShop.class);

					Util.startActivityWithTransition(MainActivity.this, intent);
					finish();

				}
			}
		};

		// -----------------------
		// Get references on the layout elements displayed on the "Category" /
		// left side panel
		// -----------------------

		m1h.mTitle = (TextView) findViewById(R.id.appDescriptionTitle);
		m1h.mTitle.setText(Util.getCfg(this).title);
		m1h.mDescription = (TextView) findViewById(R.id.appDescription);
		m1h.mDescription.setText(Util.getCfg(this).description);

		// -----------------------
		// Get references on the layout elements displayed on the "Social" /
		// right side panel
		// -----------------------

		m1h.mFacebookView = (Button) findViewById(R.id.btnFacebook);
		// The layout may not contain every social button, so each listener is attached only when
		// the view exists.
		if (m1h.mFacebookView != null)
		{
			m1h.mFacebookView.setOnClickListener(m1h.ocl);
		}

		m1h.mTwitterView = (Button) findViewById(R.id.btnTwitter);
		if (m1h.mTwitterView != null)
		{
			m1h.mTwitterView.setOnClickListener(m1h.ocl);
		}

		m1h.mInstagramView = (Button) findViewById(R.id.btnInstagram);
		if (m1h.mInstagramView != null)
		{
			m1h.mInstagramView.setOnClickListener(m1h.ocl);
		}

		m1h.mLinkedInView = (Button) findViewById(R.id.btnLinkedIn);
		if (m1h.mLinkedInView != null)
		{
			m1h.mLinkedInView.setOnClickListener(m1h.ocl);
		}

		// The WebView, its progress bar and the percentage label live in the right menu's layout.
		m1h.mWebView = (WebView) findViewById(R.id.webView);
		m1h.mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		m1h.mLoadPercentageView = (TextView) findViewById(R.id.load_percentage);

		m1h.mSocialContent = (LinearLayout) findViewById(R.id.SocialContent);
		m1h.mSocialContent.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

		// -----------------------
		// Configure the social WebView
		// -----------------------

		m1h.mWebView.getSettings().setJavaScriptEnabled(true);
		// Zoom controls and DOM storage are enabled along with JavaScript for the social pages
		// shown in this panel.
		m1h.mWebView.getSettings().setBuiltInZoomControls(true);
		m1h.mWebView.getSettings().setDomStorageEnabled(true);
		// CustomWebViewClient is an inner class of M1UiHolder, so it is created through the holder
		// instance and reads that holder's loadingPage and mButtonSelected.
		m1h.mWebView.setWebViewClient(m1h.new CustomWebViewClient());

		// --------------------
		// Create a "modded" WebChromeClient allowing us to see the loading status
		// of the WebView itself
		// --------------------

		m1h.mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				// Each progress callback resets the bar to 0 and then increments it by the
				// reported value, so it shows the latest percentage; at 100 the bar and the label
				// are hidden.
				m1h.mProgressBar.setProgress(0);
				m1h.mProgressBar.setVisibility(View.VISIBLE);
				m1h.mLoadPercentageView.setVisibility(View.VISIBLE);
				setProgress(progress * 1000);
				// The label is the plain percentage, so 45 becomes "45 %".
				m1h.mLoadPercentageView.setText((new StringBuilder(String.valueOf(String.valueOf(progress))))
						.append(" %")
						.toString());
				m1h.mProgressBar.incrementProgressBy(progress);
				if (progress == 100)
				{
					m1h.mProgressBar.setVisibility(View.GONE);
					m1h.mLoadPercentageView.setVisibility(View.GONE);
				}
			}
		});

		// -----------------------
		// Get a reference on the label representing the slidingCategoryLabel
		// (left menu)
		// -----------------------

		m1h.slidingCategoryLabelImageView = (ImageView) findViewById(R.id.slidingCategoryLabel);
		// The two label views may be missing from the layout and are then left without a listener.
		if (m1h.slidingCategoryLabelImageView != null)
		{
			m1h.slidingCategoryLabelImageView.setOnClickListener(m1h.ocl);
		}

		// -----------------------
		// Get a reference on the label representing the slidingSocialLabel
		// (right menu)
		// -----------------------

		m1h.slidingSocialLabelImageView = (ImageView) findViewById(R.id.slidingSocialLabel);
		if (m1h.slidingSocialLabelImageView != null)
		{
			m1h.slidingSocialLabelImageView.setOnClickListener(m1h.ocl);
		}

		// ---------------------
		// configure the color of the info Button
		// ---------------------

		m1h.infoButton = (Button) findViewById(R.id.menuAdvertiserInfoButton);

		if (m1h.infoButton != null)
		{

			// Create button announcement drawable states

			GradientDrawable buttonDrawableStatesM4 = Util.createRoundedStrokeGradientDrawable(
					getApplicationContext(),
					Util.getCfg(getApplicationContext()).mainColorHEX,
					Util.getCfg(getApplicationContext()).foregroundHEX);
			GradientDrawable buttonDrawableStatesM4Click = Util.createRoundedStrokeGradientDrawable(
					getApplicationContext(),
					Util.getCfg(getApplicationContext()).hoverColorHEX,
					Util.getCfg(getApplicationContext()).foregroundHEX);

			// The info button reuses the rounded-button look of style 4: main colour at rest,
			// hover colour when pressed, with a foreground stroke and foreground text.
			StateListDrawable stateDrawableM4 = Util.createM4ButtonStateListDrawable(
					buttonDrawableStatesM4,
					buttonDrawableStatesM4Click);

			m1h.infoButton.setBackgroundDrawable(stateDrawableM4);
			m1h.infoButton.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
			m1h.infoButton.setOnClickListener(m1h.ocl);

		}

		// ---------------------
		// show or hide the sliding menus depending on whether or not they should
		// be functional
		// ---------------------

		if (Util.getCfg(this).facebook.equals("") &&
				Util.getCfg(this).twitter.equals(
				"") &&
				Util.getCfg(this).instagram
						.equals("") && Util.getCfg(this).linkedin.equals(""))
		{
			// With no social link at all the right label is hidden and the menu reduced to the
			// left side, so the empty social panel cannot be opened.
			m1h.slidingSocialLabelImageView.setVisibility(View.GONE);
			m1h.slidingMenu.setMode(SlidingMenu.LEFT);
		}

		// Each missing link hides its button; unlike the listener setup above these calls do not
		// check for null, so the layout must provide all four buttons.
		if (Util.getCfg(this).facebook.equals(""))
		{
			m1h.mFacebookView.setVisibility(View.GONE);
		}
		if (Util.getCfg(this).twitter.equals(""))
		{
			m1h.mTwitterView.setVisibility(View.GONE);
		}
		if (Util.getCfg(this).instagram.equals(""))
		{
			m1h.mInstagramView.setVisibility(View.GONE);
		}
		if (Util.getCfg(this).linkedin.equals(""))
		{
			m1h.mLinkedInView.setVisibility(View.GONE);
		}

		m1h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

		// ---------------------
		// add the unread notifications option to the panel
		// ---------------------

		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.menu_unread_notifications),
				"", "V", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// The holder is created before the call so ocl can match taps on its datosCategoria; the
		// four-argument overload styles the row like a category and attaches it.
		addViewsRecursively(
				ultimNotifNode,
				m1h.listaCategoriasLayout,
				m1h.ultimNotifHolder,
				m1h.ocl);

		// Config categories are placed right after the unread notifications row, keeping the fixed
		// menu order.
		setupCategoriesM1();

		// ---------------------
		// Add the GEO services in the menu depending on whether they are
		// functional
		// ---------------------

		if (Util.getCfg(this).geoAlerts)
		{

			// The geo row exists only when geo alerts are on; m1h.geoHolder stays null otherwise,
			// which is why ocl checks it for null before comparing.
			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
					getString(R.string.menu_geopromo),
					"", "]", true));

			/*
			 * We don't want to nest any children within the root Node.
			 * We just want a simple category-like-view put there.
			 */
			m1h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

			addViewsRecursively(
					geoNode,
					m1h.listaCategoriasLayout,
					m1h.geoHolder,
					m1h.ocl);
		}

		if (Util.getCfg(this).shop)
		{

			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
					getString(R.string.shop), "",
					"\u2013", true));

			m1h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

			addViewsRecursively(
					shopNode,
					m1h.listaCategoriasLayout,
					m1h.shopHolder,
					m1h.ocl);
		}
		// The games group is inserted after the optional geo and shop rows and before contact.
		anadirGameCategoryAndChilds(m1h.contactoHolder, m1h.listaCategoriasLayout);

		// ---------------------
		// Add the contact option to the menu
		// ---------------------
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.menu_contact),
				"", "\u00b5", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		addViewsRecursively(
				contactoNode,
				m1h.listaCategoriasLayout,
				m1h.contactoHolder,
				m1h.ocl);

		// --------------------
		// Add the profile and register options to the menu
		// --------------------

		// Perfil
		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.my_info),
				"", "R", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		addViewsRecursively(
				profileNode,
				m1h.listaCategoriasLayout,
				m1h.profileHolder,
				m1h.ocl);

		// Register
		Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "",
				getString(R.string.menu_register),
				"", "\u00a1", true));

		/*
		 * We don't want to nest any children within the root Node.
		 * We just want a simple category-like-view put there.
		 */
		m1h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		addViewsRecursively(
				registroNode,
				m1h.listaCategoriasLayout,
				m1h.registroHolder,
				m1h.ocl);

		// The register row starts hidden; checkRegister and checkLogin, which onCreate runs after
		// setupUi, reveal it when registration is active.
		registerViewSetVisibility(View.GONE);

	}

	/**
	 * Create games category
	 */
	private void anadirGameCategoryAndChilds(CategoryNodeViewHolder holderGames, ViewGroup listLayout)
	{
		// ---------------------
		// add the games option to the panel
		// ---------------------

		Tree.Node<Categoria> gamesNode = new Tree.Node<Categoria>(new Categoria(0, false, "none",
				getString(R.string.menu_juegos),
				"", "\u00e8", true));

		// Builds a games group of type none with card game and ranking children and renders it
		// through the three-argument addViewsRecursively, so in the list styles the children are
		// nested by its recursion and get CategoryNodeOnClickListener handlers.
		CategoryNodeViewHolder gamesHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// Card games
		Tree.Node<Categoria> cardGameNode = new Tree.Node<Categoria>(new Categoria(0, false, "card_game",
				getString(R.string.menu_cartas),
				"", "\u2021", true));

		CategoryNodeViewHolder cardGameHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// Ranking
		Tree.Node<Categoria> rankingGameNode = new Tree.Node<Categoria>(new Categoria(0, false, "ranking_game",
				getString(R.string.ranking_juegos),
				"", "u", true));

		CategoryNodeViewHolder rankingGameHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

		// Children are attached before rendering so the recursion in addViewsRecursively finds
		// them.
		gamesNode.addChild(cardGameNode);
		gamesNode.addChild(rankingGameNode);
		// Show in menu
		addViewsRecursively(
				gamesNode,
				listLayout,
				null);
	}

	/**
	 * Renders each top-level category of the configured tree, with its descendants, into the left
	 * menu list; the tree root itself gets no row.
	 */
	private void setupCategoriesM1()
	{
		Tree<Categoria> categoryData = Util.getCfg(this).catTree;

		List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();

		for (Tree.Node<Categoria> rootChild : rootChildren)
		{
			addViewsRecursively(rootChild, m1h.listaCategoriasLayout, null);

		}
	}

	/**
	 * Style 2 shows the app title, the background image, social buttons and an inline category
	 * list, with the same fixed rows as style 1 but without a sliding menu.
	 */
	private void setupUiM2(){
		m2h = new M2UiHolder(this);

		// Social links open in whichever app handles the URL through ACTION_VIEW. Any exception,
		// such as ActivityNotFoundException for a URL no app can open, is swallowed and also skips
		// the vibration that otherwise follows every tap, matched or not.
		m2h.ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				try{
					if(view==m2h.btnTwitter)
					{
						Intent twitterIntent= new Intent(Intent.ACTION_VIEW);
						twitterIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
						startActivity(twitterIntent);
					}
					else if(view==m2h.btnFacebook)
					{
						Intent facebookIntent=new Intent(Intent.ACTION_VIEW);
						facebookIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
						startActivity(facebookIntent);
					}
					else if(view==m2h.btnInstagram)
					{
						Intent instagramIntent=new Intent(Intent.ACTION_VIEW);
						instagramIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
						startActivity(instagramIntent);
					}
					else if(view==m2h.btnLinkedIn)
					{
						Intent linkedinIntent=new Intent(Intent.ACTION_VIEW);
						linkedinIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
						startActivity(linkedinIntent);
					}
					else if(view==m2h.ultimNotifHolder.datosCategoria){
						// notificaciones por categoria de push
						Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
						NotificationFilter filter = new NotificationFilter();
						filter.setSelection("id_category IN "+Util.generaCadenaInterrogantes(pushCatId.size()));
						filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, NotificationsListActivity.class);
						intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
						intent.putExtra("Categoria", getString(R.string.unread_notifications));
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(m2h.geoHolder!=null&&view==m2h.geoHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria("11000");
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
										
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, AlertasActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_geopromo));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}

					else if(view==m2h.contactoHolder.datosCategoria){
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, InfoActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_contact));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(view==m2h.registroHolder.datosCategoria){
						if(isUserLogged)
							logOut();
						else{
							Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
							Util.startActivityWithTransition(MainActivity.this, intent);
							finish();
						}
					}
					else if(view==m2h.profileHolder.datosCategoria){
						Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if (view==m2h.shopHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria("12000");
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
						
						Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
						finish();
					}
					
					Utils.vibrate(MainActivity.this);
				}catch(Exception e){}
			}
		};
		
		//// INICIO construir view principal ////
		m2h.tituloApp=(TextView)findViewById(R.id.tituloApp);
		m2h.tituloApp.setText(Util.getCfg(this).title);
		
		m2h.mImageBackground = (ImageView)findViewById(R.id.background);
		changeBg(m2h.mImageBackground);

		m2h.btnTwitter = (Button)findViewById(R.id.btnTw);
		m2h.btnFacebook = (Button)findViewById(R.id.btnFb);
		m2h.btnInstagram = (Button)findViewById(R.id.btnInstagram);
		m2h.btnLinkedIn = (Button)findViewById(R.id.btnLinkedIn);
		
		m2h.btnFacebook.setOnClickListener(m2h.ocl);
		m2h.btnTwitter.setOnClickListener(m2h.ocl);
		m2h.btnInstagram.setOnClickListener(m2h.ocl);
		m2h.btnLinkedIn.setOnClickListener(m2h.ocl);

		// A social button is visible only when its link is set; a null link is not equal to "" and
		// leaves the button visible.
		if("".equals(Util.getCfg(this).twitter)){
			m2h.btnTwitter.setVisibility(View.GONE);
		}else{
			m2h.btnTwitter.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).facebook)){
			m2h.btnFacebook.setVisibility(View.GONE);
		}else{
			m2h.btnFacebook.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).instagram)){
			m2h.btnInstagram.setVisibility(View.GONE);
		}else{
			m2h.btnInstagram.setVisibility(View.VISIBLE);
		}
		
		if("".equals(Util.getCfg(this).linkedin)){
			m2h.btnLinkedIn.setVisibility(View.GONE);
		}else{
			m2h.btnLinkedIn.setVisibility(View.VISIBLE);
		}

		m2h.listaCategoriasLayout = (ViewGroup)findViewById(R.id.listaCategoriasLayout);
		
		// Fixed rows follow the style-1 order: unread notifications, config categories, optional
		// geo and shop, games, contact, profile and register.
		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
		m2h.ultimNotifHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(ultimNotifNode,m2h.listaCategoriasLayout,m2h.ultimNotifHolder,m2h.ocl);
		
		setupCategoriesM2();

		if(Util.getCfg(this).geoAlerts){
			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
			m2h.geoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(geoNode,m2h.listaCategoriasLayout,m2h.geoHolder,m2h.ocl);
		}
		
		if(Util.getCfg(this).shop){
			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true));
			m2h.shopHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(shopNode,m2h.listaCategoriasLayout,m2h.shopHolder,m2h.ocl);			
		}
		anadirGameCategoryAndChilds(m2h.contactoHolder,m2h.listaCategoriasLayout);
		
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true));

		m2h.contactoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		
		addViewsRecursively(contactoNode,m2h.listaCategoriasLayout,m2h.contactoHolder,m2h.ocl);
		
		
		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));

		m2h.profileHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);

		addViewsRecursively(profileNode,m2h.listaCategoriasLayout,m2h.profileHolder,m2h.ocl);

		Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "\u00a1", true));
		
		m2h.registroHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);

		addViewsRecursively(registroNode,m2h.listaCategoriasLayout,m2h.registroHolder,m2h.ocl);
		
		
				
		registerViewSetVisibility(View.GONE);
		//// FIN construir view principal ////

	}

	/**
	 * Renders each top-level category of the configured tree, with its descendants, into the
	 * style-2 list.
	 */
	private void setupCategoriesM2(){
		
		Tree<Categoria> categoryData=Util.getCfg(this).catTree;
		List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();

	    // Add the children of the root.
		for(Tree.Node<Categoria> rootChild : rootChildren) {
			addViewsRecursively(rootChild,m2h.listaCategoriasLayout,null);
		}



	}

	/**
	 * Style 3 tints the category frame and its scroll view with the main colour at alpha 0x70 over
	 * the background image; its rows are transparent so that tint shows through. Listeners, social
	 * buttons and fixed rows follow the style-2 pattern.
	 */
	private void setupUiM3(){
		m3h = new M3UiHolder(this);
		// Same "#70" prefix as in style 1: the main colour at alpha 0x70.
		String colorMainTrans=Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70");
		FrameLayout frameLayoutCategories=(FrameLayout)findViewById(R.id.frameFragment);
		frameLayoutCategories.setBackgroundColor(Color.parseColor(colorMainTrans));
		ScrollView scroll=(ScrollView)findViewById(R.id.scrollView);
		scroll.setBackgroundColor(Color.parseColor(colorMainTrans));

		m3h.ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				try{
					if(view==m3h.mTwitterView)
					{
						Intent twitterIntent= new Intent(Intent.ACTION_VIEW);
						twitterIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
						startActivity(twitterIntent);
					}
					else if(view==m3h.mFacebookView)
					{
						Intent facebookIntent=new Intent(Intent.ACTION_VIEW);
						facebookIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
						startActivity(facebookIntent);
					}
					else if(view==m3h.mInstagramView)
					{
						Intent instagramIntent=new Intent(Intent.ACTION_VIEW);
						instagramIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
						startActivity(instagramIntent);
					}
					else if(view==m3h.mLinkedInView)
					{
						Intent linkedinIntent=new Intent(Intent.ACTION_VIEW);
						linkedinIntent.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
						startActivity(linkedinIntent);
					}
					else if(m3h.geoHolder!=null&&view==m3h.geoHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria("11000");
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
										
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, AlertasActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_geopromo));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					
					else if(view==m3h.ultimNotifHolder.datosCategoria){
						// notificaciones por categoria de push
						Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
						NotificationFilter filter = new NotificationFilter();
						filter.setSelection("id_category IN "+Util.generaCadenaInterrogantes(pushCatId.size()));
						filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, NotificationsListActivity.class);
						intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
						intent.putExtra("Categoria", getString(R.string.unread_notifications));
						intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(view==m3h.contactoHolder.datosCategoria){
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, InfoActivity.class);
						intent.putExtra("Categoria", getString(R.string.menu_contact));
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if(view==m3h.registroHolder.datosCategoria){
						if(isUserLogged)
							logOut();
						else{
							Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
							Util.startActivityWithTransition(MainActivity.this, intent);
							finish();
						}
					}
					else if(view==m3h.profileHolder.datosCategoria){
						Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
					}
					else if (view==m3h.shopHolder.datosCategoria){
						OpenCategoryTask openCategory = new OpenCategoryTask();
						openCategory.setIdCategoria("12000");
						openCategory.setmContext(MainActivity.this.getApplicationContext());
						openCategory.execute();
						
						Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
						Util.startActivityWithTransition(MainActivity.this, intent);
						finish();
					}
					Utils.vibrate(MainActivity.this);
				}catch(Exception e){}
			}
		};

		// The four social buttons are used without null checks, so the style-3 layout must define
		// all of them.
		m3h.mTwitterView = (Button)findViewById(R.id.btnTwitter);
		m3h.mFacebookView = (Button)findViewById(R.id.btnFacebook);
		m3h.mInstagramView = (Button)findViewById(R.id.btnInstagram);
		m3h.mLinkedInView = (Button)findViewById(R.id.btnLinkedIn);
		m3h.mFacebookView.setOnClickListener(m3h.ocl);
		m3h.mTwitterView.setOnClickListener(m3h.ocl);
		m3h.mInstagramView.setOnClickListener(m3h.ocl);
		m3h.mLinkedInView.setOnClickListener(m3h.ocl);

		m3h.mImageBackground = (ImageView)findViewById(R.id.background);
		changeBg(m3h.mImageBackground);

		if("".equals(Util.getCfg(this).twitter)){
			m3h.mTwitterView.setVisibility(View.GONE);
		}else{
			m3h.mTwitterView.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).facebook)){
			m3h.mFacebookView.setVisibility(View.GONE);
		}else{
			m3h.mFacebookView.setVisibility(View.VISIBLE);
		}

		if("".equals(Util.getCfg(this).instagram)){
			m3h.mInstagramView.setVisibility(View.GONE);
		}else{
			m3h.mInstagramView.setVisibility(View.VISIBLE);
		}
		
		if("".equals(Util.getCfg(this).linkedin)){
			m3h.mLinkedInView.setVisibility(View.GONE);
		}else{
			m3h.mLinkedInView.setVisibility(View.VISIBLE);
		}

		m3h.listaCategoriasLayout = (ViewGroup)findViewById(R.id.listaCategoriasLayout);

		Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
		m3h.ultimNotifHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(ultimNotifNode,m3h.listaCategoriasLayout,m3h.ultimNotifHolder,m3h.ocl);

		setupCategoriesM3();

		if(Util.getCfg(this).geoAlerts){
			Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
			m3h.geoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(geoNode,m3h.listaCategoriasLayout,m3h.geoHolder,m3h.ocl);
		}
		if(Util.getCfg(this).shop){
			Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true));
			m3h.shopHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
			addViewsRecursively(shopNode,m3h.listaCategoriasLayout,m3h.shopHolder,m3h.ocl);			
		}

		anadirGameCategoryAndChilds(m3h.contactoHolder,m3h.listaCategoriasLayout);
		Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true));
		m3h.contactoHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(contactoNode,m3h.listaCategoriasLayout,m3h.contactoHolder,m3h.ocl);

		Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
		m3h.profileHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(profileNode,m3h.listaCategoriasLayout,m3h.profileHolder,m3h.ocl);

		Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "\u00a1", true));
		m3h.registroHolder=new CategoryNodeViewHolder(0,this.getLayoutInflater(),null);
		addViewsRecursively(registroNode,m3h.listaCategoriasLayout,m3h.registroHolder,m3h.ocl);

		registerViewSetVisibility(View.GONE);
		//// FIN construir view principal ////
	}


	/**
	 * Renders each top-level category of the configured tree, with its descendants, into the
	 * style-3 panel.
	 */
	private void setupCategoriesM3(){

		Tree<Categoria> categoryData=Util.getCfg(this).catTree;
		List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();

	    // Add the children of the root.
		for(Tree.Node<Categoria> rootChild : rootChildren) {
			addViewsRecursively(rootChild,m3h.listaCategoriasLayout,null);
		}
	}

    /**
     * Style 4 has no menu panel: fixed actions are stand-alone rounded buttons from the layout,
     * and categories fill a two-column grid that shows one tree level at a time. Geo and shop
     * buttons are wired and made visible only when enabled, and the register button starts hidden.
     */
    private void setupUiM4() {

        m4h = new M4UiHolder(this);

        // Handles taps on the fixed buttons; category buttons carry their own
        // CategoryNodeOnClickListener, and the back button in the grid has its own listener.
        m4h.ocl = new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Contact opens InfoActivity with the contact label as its Categoria extra,
                    // the same as the contact entry in the other styles.
                    if (v == m4h.contactViev) {

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));

                        Util.startActivityWithTransition(MainActivity.this, intent);

                    } else if (v == m4h.geoView) {

                        // As in the list styles, opening the geo section is reported with a fixed
                        // category id before AlertasActivity starts.
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria("11000");
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();


                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                AlertasActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_geopromo));

                        Util.startActivityWithTransition(MainActivity.this, intent);

                    } else if(v == m4h.unreadNotifView) {

                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

                        NotificationFilter notFilter = new NotificationFilter();

                        notFilter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        notFilter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));


                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this,
                                NotificationsListActivity.class);

                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", notFilter);
                        intent.putExtra("Categoria", getString(R.string.unread_notifications));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Util.startActivityWithTransition(MainActivity.this, intent);

                    } else if (v == m4h.registerView) {
                        // logout
                        if(isUserLogged) {
                            logOut();
                        } else {

                            Intent intent = new Intent(MainActivity.this,
                                    PreRegisterActivity.class);

                            Util.startActivityWithTransition(MainActivity.this, intent);

                            finish();
                        }

                    } else if(v == m4h.facebookView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);

                    } else if(v == m4h.twitterView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);

                    } else if(v == m4h.instagramView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                        startActivity(i);

                    } else if(v == m4h.linkedinView) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                        startActivity(i);

                    } else if (v == m4h.profileView) {

                        Intent intent = new Intent(MainActivity.this,
                                PerfilActivity.class);

                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m4h.shopView) {

                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria("12000");
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();


                        Intent intent = new Intent(MainActivity.this,
                                PrincipalActivityShop.class);

                        Util.startActivityWithTransition(MainActivity.this, intent);

                        finish();
                    }

					Utils.vibrate(MainActivity.this);
				} catch (Exception e) {
				}

			}
		};

        // Back-ground
        m4h.mImageBackground = (ImageView) findViewById(R.id.background);
        changeBg(m4h.mImageBackground);

        m4h.appNameText = (TextView) findViewById(R.id.appNameText);
        m4h.appNameText.setText(Util.getCfg(getApplicationContext()).title);
        // Foreground colour shared by the labels and icons of every fixed button.
        int mainFGColor = Color.parseColor(Util.getCfg(this).foregroundHEX);

        // CONTACT BUTTON
        m4h.contactViev = findViewById(R.id.contactButton);
        // Each fixed button gets a state list of two rounded stroked drawables: the main colour
        // normally and the hover colour when pressed.
        m4h.contactViev.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
        TextView textViewContact = (TextView) findViewById(R.id.contactText);
        textViewContact.setTextColor(mainFGColor);
        TextView textViewAppName = (TextView) findViewById(R.id.appNameText);
        textViewAppName.setTextColor(mainFGColor);
        m4h.contactViev.setOnClickListener(m4h.ocl);

        //GEO BUTTON
        if(Util.getCfg(this).geoAlerts) {

            // Geo views are only looked up when geo alerts are on, so m4h.geoView stays null
            // otherwise and never matches a tap.
            m4h.geoView = findViewById(R.id.geoButton);
            m4h.geoView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
            TextView textViewGeo = (TextView) m4h.geoView.findViewById(R.id.geoText);
            textViewGeo.setTextColor(mainFGColor);
            m4h.geoView.setOnClickListener(m4h.ocl);
            m4h.geoView.setVisibility(View.VISIBLE);

            TextView textViewGeoFontIcon = (TextView) m4h.geoView.findViewById(R.id.geoButtonFontIcon);
            textViewGeoFontIcon.setTextColor(mainFGColor);
            textViewGeoFontIcon.setTypeface(Util.getCategoriasFont(this));

        }

        if(Util.getCfg(this).shop) {

            m4h.shopView = findViewById(R.id.shopButton);
            m4h.shopView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
            TextView textViewShop = (TextView) m4h.shopView.findViewById(R.id.shopText);
            textViewShop.setTextColor(mainFGColor);
            m4h.shopView.setOnClickListener(m4h.ocl);
            m4h.shopView.setVisibility(View.VISIBLE);

            TextView textViewShopFontIcon = (TextView) m4h.shopView.findViewById(R.id.shopButtonFontIcon);
            textViewShopFontIcon.setTextColor(mainFGColor);
            textViewShopFontIcon.setTypeface(Util.getCategoriasFont(this));
        }

        // UNREAD NOTIFICATIONS
        m4h.unreadNotifView = findViewById(R.id.unreadNotificationsButton);
        m4h.unreadNotifView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
        TextView textViewUnreadNotificationsText = (TextView) findViewById(R.id.unreadNotifText);
        textViewUnreadNotificationsText.setTextColor(mainFGColor);
        m4h.unreadNotifView.setOnClickListener(m4h.ocl);

        TextView textViewUnreadNotificationsFontIcon = (TextView) m4h.unreadNotifView.findViewById(R.id.unreadNotificationsButtonFontIcon);
        textViewUnreadNotificationsFontIcon.setTextColor(mainFGColor);
        textViewUnreadNotificationsFontIcon.setTypeface(Util.getCategoriasFont(this));

        // PROFILE BUTTON
        m4h.profileView = findViewById(R.id.profileButton);
        m4h.profileView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));
        TextView textViewProfile = (TextView) findViewById(R.id.profileText);
        textViewProfile.setTextColor(mainFGColor);
        m4h.profileView.setOnClickListener(m4h.ocl);

        TextView textViewProfileFontIcon = (TextView) m4h.profileView.findViewById(R.id.profileButtonFontIcon);
        textViewProfileFontIcon.setTextColor(mainFGColor);
        textViewProfileFontIcon.setTypeface(Util.getCategoriasFont(this));

        // REGISTER/LOGOUT BUTTON
        m4h.registerView = findViewById(R.id.registerButton);
        m4h.registerView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX)));

        TextView textViewRegister = (TextView) findViewById(R.id.registerText);
        textViewRegister.setTextColor(mainFGColor);
        m4h.registerView.setOnClickListener(m4h.ocl);
        // Hidden until registerViewSetVisibility shows it from checkRegister or checkLogin.
        m4h.registerView.setVisibility(View.GONE);

        TextView textViewRegisterFontIcon = (TextView) m4h.registerView.findViewById(R.id.registerButtonFontIcon);
        textViewRegisterFontIcon.setTextColor(mainFGColor);
        textViewRegisterFontIcon.setTypeface(Util.getCategoriasFont(this));

        // FACEBOOK BUTTON
        m4h.facebookView = findViewById(R.id.facebookButton);
        // Social buttons use fixed colours instead of the configured ones; only the stroke follows
        // the foreground colour.
        m4h.facebookView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#3B5998", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#557ED3", Util.getCfg(this).foregroundHEX)));
        m4h.facebookView.setOnClickListener(m4h.ocl);

        TextView textViewFbFontIcon = (TextView) m4h.facebookView.findViewById(R.id.facebookButtonFontIcon);
        textViewFbFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).facebook)) {
            m4h.facebookView.setVisibility(View.GONE);
        }else {
            m4h.facebookView.setVisibility(View.VISIBLE);
        }

        // TWITTER BUTTON
        m4h.twitterView = findViewById(R.id.twitterButton);
        m4h.twitterView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#55ACEE", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#58D1ED", Util.getCfg(this).foregroundHEX)));
        m4h.twitterView.setOnClickListener(m4h.ocl);

        TextView textViewTwitterFontIcon = (TextView) m4h.twitterView.findViewById(R.id.twitterButtonFontIcon);
        textViewTwitterFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).twitter)) {
            m4h.twitterView.setVisibility(View.GONE);
        }else {
            m4h.twitterView.setVisibility(View.VISIBLE);
        }

        // INSTAGRAM BUTTON
        m4h.instagramView = findViewById(R.id.instagramButton);
        // Instagram and LinkedIn pass the same colour for both states, so those buttons show no
        // change when pressed.
        m4h.instagramView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#125688", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#125688", Util.getCfg(this).foregroundHEX)));
        m4h.instagramView.setOnClickListener(m4h.ocl);

        TextView textViewInstagramFontIcon = (TextView) m4h.instagramView.findViewById(R.id.instagramButtonFontIcon);
        textViewInstagramFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).instagram)) {
            m4h.instagramView.setVisibility(View.GONE);
        }else {
            m4h.instagramView.setVisibility(View.VISIBLE);
        }

        // LINKEDIN BUTTON
        m4h.linkedinView = findViewById(R.id.linkedinButton);
        m4h.linkedinView.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, "#0077b5", Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, "#0077b5", Util.getCfg(this).foregroundHEX)));
        m4h.linkedinView.setOnClickListener(m4h.ocl);

        TextView textViewLinkedinFontIcon = (TextView) m4h.linkedinView.findViewById(R.id.linkedinButtonFontIcon);
        textViewLinkedinFontIcon.setTypeface(Util.getCategoriasFont(this));

        if("".equals(Util.getCfg(this).linkedin)) {
            m4h.linkedinView.setVisibility(View.GONE);
        }else {
            m4h.linkedinView.setVisibility(View.VISIBLE);
        }

        m4h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

        // Runs after listaCategoriasLayout is set, since the grid is drawn into it.
        setupCategoriesM4();

    }

    /**
     * Appends a games node, with a card-game child, to the root of the tree held by the config,
     * unless an earlier call already put it there (the tree is cached across re-creations).
     */
    private void setupCategoriesM4() {
            // Style 4's games group has only the card game child, and both nodes use the same icon
            // string.
            Tree.Node<Categoria> gamesNode = new Tree.Node<>(new Categoria(0, false, "none", getString(R.string.menu_juegos), "", "\u00b5", true));
            Tree.Node<Categoria> cardGameNode = new Tree.Node<>(new Categoria(0, false, "card_game", getString(R.string.menu_cartas), "", "\u00b5", true));
            gamesNode.addChild(cardGameNode);

            Tree<Categoria> categoryData = Util.getCfg(this).catTree;
            List<Node<Categoria>> top = categoryData.getRoot().getChildren();
            // Only the last top-level child is inspected: an empty root, or a last child with a
            // non-zero id, gets the group appended; a configured category with id 0 in last place
            // would also be taken for it.
            if (top.isEmpty() || top.get(top.size() - 1).getData().id != 0)
                categoryData.getRoot().addChild(gamesNode);

            Tree.Node<Categoria> root  = categoryData.getRoot();

            // Draws the root's children, which now include the games group.
            replaceCategoriesM4ChildrenOfNode(root);
    }

    /**
     * Redraws the style-4 grid with the children of catNode and remembers catNode as the current
     * level. Old rows are removed and the previous level's player fragments dropped before new
     * rows are built. Children are laid out two per row, and below the root a back button climbs
     * to the parent level.
     */
    public void replaceCategoriesM4ChildrenOfNode(final Node<Categoria> catNode) {

        // The previous level is kept so its children's titles can be used as fragment tags for
        // removal.
        Node<Categoria> previousNode = m4h.lastCategoryNode;
        m4h.lastCategoryNode = catNode;

        List<Tree.Node<Categoria>> childrenList = catNode.getChildren();

        LinearLayout nodeLinearLayout = null;
        // The grid is empty only before the first draw, so previousNode, which is null then, is
        // only read once a level has been drawn.
        if (((LinearLayout) m4h.listaCategoriasLayout).getChildCount() > 0) {
            ((LinearLayout) m4h.listaCategoriasLayout).removeAllViews();

            // The player fragments of the level drawn before are looked up by the titles of its
            // children, which are the tags they were added with, and removed.
            for (Node<Categoria> oldChild : previousNode.getChildren()) {
                PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(oldChild.getData().title);
                if(playerFragment != null){
                    getSupportFragmentManager().beginTransaction()
                            .remove(playerFragment)
                            .commit();
                }
            }
        }

        for (int i = 0; i < childrenList.size(); i++) {
            Node<Categoria> node = childrenList.get(i);

            // Even indexes open a new horizontal row, so children 0 and 1 share the first row, 2
            // and 3 the second, and so on.
            if(i % 2 == 0) {
                //Nueva fila
                nodeLinearLayout = new LinearLayout(this);
                nodeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                nodeLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m4h.listaCategoriasLayout.addView(nodeLinearLayout);
            }

            // The row is passed both as parent and as root; the three-argument overload draws no
            // descendants in this style.
            addViewsRecursively(node, nodeLinearLayout, nodeLinearLayout);
        }

        // Below the root a back button is added. It joins the last row when that row holds a
        // single child and opens a new row when the count is even: three children give rows [0,1]
        // and [2,back], two children give [0,1] and [back].
        if(catNode.getParent() != null) {
            if(childrenList.size() %2 == 0) {
                //Nueva fila
                nodeLinearLayout = new LinearLayout(this);
                nodeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                nodeLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m4h.listaCategoriasLayout.addView(nodeLinearLayout);
            }

            CategoryNodeViewHolder returnNodeView = new CategoryNodeViewHolder(0, getLayoutInflater(), nodeLinearLayout);

			int mainFGColor = Color.parseColor(Util.getCfg(this).foregroundHEX);
			// The back button passes the colours in the opposite order from the category buttons:
			// hover colour at rest and main colour when pressed, which sets it apart from them.
			returnNodeView.datosCategoria.setBackground(Util.createM4ButtonStateListDrawable(Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).hoverColorHEX, Util.getCfg(this).foregroundHEX), Util.createRoundedStrokeGradientDrawable(this, Util.getCfg(this).mainColorHEX, Util.getCfg(this).foregroundHEX)));
			returnNodeView.nombreCategoria.setTextColor(mainFGColor);
            returnNodeView.nombreCategoria.setText(R.string.volver);

            returnNodeView.categoriaFontIcon.setTextColor(mainFGColor);
            returnNodeView.categoriaFontIcon.setText("");
            returnNodeView.categoriaFontIcon.setTypeface(Util.getCategoriasFont(this));

            // Same climb as onBackPressed; at the root no back button exists, so this only runs
            // below it.
            returnNodeView.datosCategoria.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
                    if (m4h.lastCategoryNode != null) {
                        Node<Categoria> parentOfSubTreeToDisplay = m4h.lastCategoryNode.getParent();
                        if(parentOfSubTreeToDisplay != null) {
                            replaceCategoriesM4ChildrenOfNode(parentOfSubTreeToDisplay);
                        }
                    }
				}
			});

            nodeLinearLayout.addView(returnNodeView.mainViewGroup);
        }

        // Fonts are applied again because the new rows were created after setTypeFace first ran.
        setTypeFace();
    }

    /**
     * Style 5 keeps the categories in a left SlidingMenu, while the content shows a header image
     * and an information card with app name, description, social icons and optional phone, mail
     * and web rows. Each optional row or icon is shown and clickable only when its configuration
     * value is neither null nor empty.
     */
    private void setupUiM5() {
        m5h = new M5UiHolder(this);

        mLayoutRootNode.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        //menu
        m5h.slidingMenu = new SlidingMenu(this);
        // Left menu only; onBackPressed closes it before letting the activity finish.
        m5h.slidingMenu.setMode(SlidingMenu.LEFT);
        m5h.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        m5h.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        m5h.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        m5h.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        m5h.slidingMenu.setBehindScrollScale(0.25f);
        m5h.slidingMenu.setFadeDegree(0.25f);
        m5h.slidingMenu.setMenu(R.layout.principal_m1_menu_left_frame);

        // imagen cabecera
        m5h.mImageBackground = (ImageView) findViewById(R.id.cabeceraImageView);
        changeBg(m5h.mImageBackground);

        //margen transparente
        FrameLayout frameLayoutCategories = (FrameLayout) m5h.slidingMenu.findViewById(R.id.menu_frame);
        frameLayoutCategories.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70")));
        m5h.slidingMenu.setShadowDrawable(R.drawable.sliding_menu_left_shadow);
        m5h.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        //listener
        m5h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Social, web and phone actions go through Util.startActivityWithTransition, the
                // external links with FLAG_ACTIVITY_NEW_TASK so the other app starts in its own
                // task.
                if (v == m5h.slidingCategoryButtoTextView) {
                    m5h.slidingMenu.toggle();
                } else if (v == m5h.mAppInfoTextView) {
                    Intent intentInfo = new Intent();
                    intentInfo.setClass(MainActivity.this, InfoActivity.class);
                    intentInfo.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intentInfo);
                } else if (v == m5h.mAppFacebookTextView) {
                    String url = Util.getCfg(MainActivity.this).facebook;
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, facebookIntent);
                } else if (v == m5h.mAppTwitterTextView) {
                    String url = Util.getCfg(MainActivity.this).twitter;
                    Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, twitterIntent);
                } else if (v == m5h.mAppInstagramTextView) {
                    String url = Util.getCfg(MainActivity.this).instagram;
                    Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    instagramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, instagramIntent);
                } else if (v == m5h.mAppLinkedInTextView) {
                    String url = Util.getCfg(MainActivity.this).linkedin;
                    Intent linkedInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    linkedInIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, linkedInIntent);
                } else if (v == m5h.mAppPhoneLayout) {
                    Intent intentPhoneOptions = new Intent(MainActivity.this, PhoneOptionsDialog.class);
                    Util.startActivityWithTransition(MainActivity.this, intentPhoneOptions);
                } else if (v == m5h.mAppMailLayout) {
                    // Mail is handed to Utils.requestSendMail with the configured address.
                    String url = Util.getCfg(MainActivity.this).email;
                    Utils.requestSendMail(MainActivity.this, url, "", null);
                } else if (v == m5h.mAppWebLayout) {
                    String url = Util.getCfg(MainActivity.this).webpage;
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Util.startActivityWithTransition(MainActivity.this, webIntent);
                } else if (v == m5h.ultimNotifHolder.datosCategoria) {
                    Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
                    NotificationFilter filter = new NotificationFilter();
                    filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                    filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));
                    Intent intentNotificaciones = new Intent();
                    intentNotificaciones.setClass(MainActivity.this, NotificationsListActivity.class);
                    intentNotificaciones.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                    intentNotificaciones.putExtra("Categoria", getString(R.string.unread_notifications));
                    intentNotificaciones.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Util.startActivityWithTransition(MainActivity.this, intentNotificaciones);
                } else if (m5h.geoHolder != null && v == m5h.geoHolder.datosCategoria) {
                    // añadimos la categoria a las leídas
                    final OpenCategoryTask openCategory = new OpenCategoryTask();
                    openCategory.setIdCategoria("11000");
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, AlertasActivity.class);
                    intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m5h.contactoHolder.datosCategoria) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, InfoActivity.class);
                    intent.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m5h.registroHolder.datosCategoria) {
                    if (isUserLogged) {
                        logOut();
                    } else {
                        Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                        finish();
                    }
                } else if (v == m5h.profileHolder.datosCategoria) {
                    Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m5h.shopHolder.datosCategoria) {
                    // añadimos la categoria a las leídas
                    final OpenCategoryTask openCategory = new OpenCategoryTask();
                    openCategory.setIdCategoria("12000");
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                    // The shop entry reports its opening, opens the shop screen and finishes this
                    // activity.
                    finish();
                }
            }
        };

        // uih de information
        m5h.mainSeparatorView = findViewById(R.id.mainSeparator);
        // The separator and the app name take the main colour; the name uses the display font
        // returned by Util.getThirstyScriptExtraBoldDemoFont.
        m5h.mainSeparatorView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        m5h.mAppNameTextView = (TextView) findViewById(R.id.appName);
        m5h.mAppNameTextView.setText(Util.getCfg(this).title);
        m5h.mAppNameTextView.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
        m5h.mAppNameTextView.setTypeface(Util.getThirstyScriptExtraBoldDemoFont(getApplicationContext()));

        m5h.mAppDescTextView = (TextView) findViewById(R.id.appDesc);
        m5h.mAppDescTextView.setText(Util.getCfg(this).description);

        m5h.mAppInfoTextView = (TextView) findViewById(R.id.appInfo);
        m5h.mAppInfoTextView.setOnClickListener(m5h.ocl);

        m5h.mAppFacebookTextView = (TextView) findViewById(R.id.appFacebook);
        // Unlike styles 2 to 4, these checks also treat a null link as missing.
        if (Util.getCfg(this).facebook != null && !Util.getCfg(this).facebook.equals("")) {
            m5h.mAppFacebookTextView.setVisibility(View.VISIBLE);
            m5h.mAppFacebookTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppFacebookTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppFacebookTextView.setVisibility(View.GONE);

        m5h.mAppTwitterTextView = (TextView) findViewById(R.id.appTwitter);
        if (Util.getCfg(this).twitter != null && !Util.getCfg(this).twitter.equals("")) {
            m5h.mAppTwitterTextView.setVisibility(View.VISIBLE);
            m5h.mAppTwitterTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppTwitterTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppTwitterTextView.setVisibility(View.GONE);

        m5h.mAppInstagramTextView = (TextView) findViewById(R.id.appInstagram);
        if (Util.getCfg(this).instagram != null && !Util.getCfg(this).instagram.equals("")) {
            m5h.mAppInstagramTextView.setVisibility(View.VISIBLE);
            m5h.mAppInstagramTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppInstagramTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppInstagramTextView.setVisibility(View.GONE);

        m5h.mAppLinkedInTextView = (TextView) findViewById(R.id.appLinkedIn);
        if (Util.getCfg(this).linkedin != null && !Util.getCfg(this).linkedin.equals("")) {
            m5h.mAppLinkedInTextView.setVisibility(View.VISIBLE);
            m5h.mAppLinkedInTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppLinkedInTextView.setOnClickListener(m5h.ocl);
        } else m5h.mAppLinkedInTextView.setVisibility(View.GONE);

        m5h.mAppPhoneLayout = (LinearLayout) findViewById(R.id.appPhoneLayout);
        // The listener is set before the visibility check; a view that is GONE receives no taps,
        // so only a configured phone reaches the listener.
        m5h.mAppPhoneLayout.setOnClickListener(m5h.ocl);
        if (Util.getCfg(this).phone != null && !Util.getCfg(this).phone.equals("")) {
            m5h.mAppPhoneLayout.setVisibility(View.VISIBLE);

            m5h.mAppPhoneTextIcon = (TextView) findViewById(R.id.appPhoneTextIcon);
            m5h.mAppPhoneTextIcon.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            m5h.mAppPhoneTextIcon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppPhoneTextView = (TextView) findViewById(R.id.appPhoneTextView);
            m5h.mAppPhoneTextView.setText(Util.getCfg(this).phone);
        } else m5h.mAppPhoneLayout.setVisibility(View.GONE);

        m5h.mAppMailLayout = (LinearLayout) findViewById(R.id.appMailLayout);
        m5h.mAppMailLayout.setOnClickListener(m5h.ocl);
        if (Util.getCfg(this).email != null && !Util.getCfg(this).email.equals("")) {
            m5h.mAppMailLayout.setVisibility(View.VISIBLE);

            m5h.mAppMailTextIcon = (TextView) findViewById(R.id.appMailTextIcon);
            m5h.mAppMailTextIcon.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            m5h.mAppMailTextIcon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppMailTextView = (TextView) findViewById(R.id.appMailTextView);
            m5h.mAppMailTextView.setText(Util.getCfg(this).email);
        } else m5h.mAppMailLayout.setVisibility(View.GONE);

        m5h.mAppWebLayout = (LinearLayout) findViewById(R.id.appWebLayout);
        m5h.mAppWebLayout.setOnClickListener(m5h.ocl);
        if (Util.getCfg(this).webpage != null && !Util.getCfg(this).webpage.equals("")) {
            m5h.mAppWebLayout.setVisibility(View.VISIBLE);

            m5h.mAppWebTextIcon = (TextView) findViewById(R.id.appWebTextIcon);
            m5h.mAppWebTextIcon.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            m5h.mAppWebTextIcon.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m5h.mAppWebTextView = (TextView) findViewById(R.id.appWebTextView);
            m5h.mAppWebTextView.setText(Util.getCfg(this).webpage);
        } else m5h.mAppWebLayout.setVisibility(View.GONE);

        //listener menu deslizante
        m5h.slidingCategoryButtoTextView = (TextView) findViewById(R.id.slidingCategoryButton);
        // The menu button may be absent from the layout and is then skipped.
        if (m5h.slidingCategoryButtoTextView != null) {
            m5h.slidingCategoryButtoTextView.setOnClickListener(m5h.ocl);
            m5h.slidingCategoryButtoTextView.setTypeface(Util.getToolsFont(getApplicationContext()));
        }

        m5h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);
        // noficiaciones unread
        Tree.Node<Categoria> treeUltimNotif = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m5h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        // Fixed rows use the same order as the other list styles: unread notifications, config
        // categories, optional geo and shop, games, contact, profile and register.
        addViewsRecursively(treeUltimNotif, m5h.listaCategoriasLayout, m5h.ultimNotifHolder, m5h.ocl);

        setupCategoriesM5();

        // geopromo
        if (Util.getCfg(this).geoAlerts) {
            Tree.Node<Categoria> treeGeoPromo = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m5h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(treeGeoPromo, m5h.listaCategoriasLayout, m5h.geoHolder, m5h.ocl);
        }

        // shop
        if (Util.getCfg(this).shop) {
            Tree.Node<Categoria> treeShop = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "–", true));
            m5h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(treeShop, m5h.listaCategoriasLayout, m5h.shopHolder, m5h.ocl);
        }

        //game
        anadirGameCategoryAndChilds(m5h.contactoHolder, m5h.listaCategoriasLayout);

        // añadimos el contacto
        Tree.Node<Categoria> treeContacto = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "µ", true));
        m5h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(treeContacto, m5h.listaCategoriasLayout, m5h.contactoHolder, m5h.ocl);

        // añadimos perfil
        Tree.Node<Categoria> treePerfil = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m5h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(treePerfil, m5h.listaCategoriasLayout, m5h.profileHolder, m5h.ocl);

        // añadimos el registro
        Tree.Node<Categoria> treeRegistro = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "¡", true));
        m5h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(treeRegistro, m5h.listaCategoriasLayout, m5h.registroHolder, m5h.ocl);

        registerViewSetVisibility(View.GONE);

    }

    /**
     * Renders each top-level category of the configured tree, with its descendants, into the
     * style-5 menu list.
     */
    private void setupCategoriesM5() {
        Tree<Categoria> catTree = Util.getCfg(this).catTree;
        List<Tree.Node<Categoria>> children = catTree.getRoot().getChildren();
        for (Tree.Node<Categoria> node : children) {
            addViewsRecursively(node, m5h.listaCategoriasLayout, null);
        }
    }

    /**
     * Style 6 also uses a left SlidingMenu, but with a fixed dark palette and Roboto fonts loaded
     * from assets; the content shows a main-colour mask behind title, description, social buttons
     * and the info button. Fixed rows follow the usual list order.
     */
    private void setupUiM6() {
        m6h = new M6UiHolder(this);
        Typeface robotoLightTf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Typeface robotoRegularTf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        //inicializamos o slidingMenu lateral
        m6h.slidingMenu = new SlidingMenu(this);
        m6h.slidingMenu.setMode(SlidingMenu.LEFT);
        m6h.slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        m6h.slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        // Style 6 uses its own menu offset dimension, unlike styles 1 and 5.
        m6h.slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset_m6);
        m6h.slidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        m6h.slidingMenu.setBehindScrollScale(0.25f);
        m6h.slidingMenu.setFadeDegree(0.25f);
        m6h.slidingMenu.setMenu(R.layout.principal_m1_menu_left_frame);
        m6h.mImageBackground = (ImageView) findViewById(R.id.image);
        changeBg(m6h.mImageBackground);

        // The menu frame gets a fixed dark colour rather than the tinted main colour of styles 1
        // and 5.
        FrameLayout frameLayoutCategories = (FrameLayout) m6h.slidingMenu.findViewById(R.id.menu_frame);
        //TODO: -> To resources
        frameLayoutCategories.setBackgroundColor(Color.parseColor("#1A1A1A"));
        m6h.slidingMenu.setShadowDrawable(R.drawable.sliding_menu_left_shadow);
        m6h.slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        // Same identity-based dispatch as style 1, without a try/catch and without vibration.
        m6h.ocl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == m6h.slidingCategoryLabelTextView) {
                    m6h.slidingMenu.toggle();
                } else if (v == m6h.infoButton) {
                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , InfoActivity.class );
                    intent.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                }
                else if (v == m6h.mFacebookView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                    startActivity(i);
                }
                else if (v == m6h.mTwitterView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                    startActivity(i);
                }
                else if (v == m6h.mInstagramView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                    startActivity(i);
                }
                else if (v == m6h.mLinkedInView){
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                    startActivity(i);
                }
                else if (v == m6h.ultimNotifHolder.datosCategoria) {
                    Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

                    NotificationFilter filter = new NotificationFilter();
                    filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                    filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , NotificationsListActivity.class );
                    intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                    intent.putExtra("Categoria", getString(R.string.unread_notifications));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Util.startActivityWithTransition(MainActivity.this, intent);

                } else if (m6h.geoHolder != null && v == m6h.geoHolder.datosCategoria) {
                    OpenCategoryTask openCategory=new OpenCategoryTask();
                    openCategory.setIdCategoria("11000");
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , AlertasActivity.class );
                    intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                } else if (v == m6h.contactoHolder.datosCategoria) {
                    Intent intent = new Intent();
                    intent.setClass( MainActivity.this , InfoActivity.class );
                    intent.putExtra("Categoria", getString(R.string.menu_contact));
                    Util.startActivityWithTransition(MainActivity.this, intent);
                }

                else if (v == m6h.registroHolder.datosCategoria) {
                    if(isUserLogged) {
                        logOut();
                    } else {
                        Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                        finish();
                    }
                }

                else if (v == m6h.profileHolder.datosCategoria) {
                    Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                }

                else if (v == m6h.shopHolder.datosCategoria) {
                    OpenCategoryTask openCategory=new OpenCategoryTask();
                    openCategory.setIdCategoria("12000");
                    openCategory.setmContext(getApplicationContext());
                    openCategory.execute();
                    Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                    Util.startActivityWithTransition(MainActivity.this, intent);
                    finish();

                }
            }
        };

        m6h.maskLayout = (LinearLayout) findViewById(R.id.maskLayout);
        // The mask behind the title block takes the main colour, and the title is drawn over it in
        // the foreground colour.
        m6h.maskLayout.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        m6h.mTitle = (TextView) findViewById(R.id.appDescriptionTitle);
        m6h.mTitle.setText(Util.getCfg(this).title);
        m6h.mTitle.setTypeface(robotoLightTf);
        m6h.mTitle.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).foregroundHEX));
        m6h.mDescription = (TextView) findViewById(R.id.appDescription);
        m6h.mDescription.setText(Util.getCfg(this).description);
        m6h.mDescription.setTypeface(robotoRegularTf);

        m6h.mTwitterView = (Button) findViewById(R.id.btnTw);
        m6h.mFacebookView = (Button) findViewById(R.id.btnFb);
        m6h.mInstagramView = (Button) findViewById(R.id.btnInstagram);
        m6h.mLinkedInView = (Button) findViewById(R.id.btnLinkedIn);
        m6h.mFacebookView.setOnClickListener(m6h.ocl);
        m6h.mTwitterView.setOnClickListener(m6h.ocl);
        m6h.mInstagramView.setOnClickListener(m6h.ocl);
        m6h.mLinkedInView.setOnClickListener(m6h.ocl);

        if ("".equals(Util.getCfg(this).twitter)) {
            m6h.mTwitterView.setVisibility(View.GONE);
        }
        else {
            m6h.mTwitterView.setVisibility(View.VISIBLE);

        }
        if ("".equals(Util.getCfg(this).facebook)){
            m6h.mFacebookView.setVisibility(View.GONE);
        }
        else {
            m6h.mFacebookView.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(this).instagram)){
            m6h.mInstagramView.setVisibility(View.GONE);
        }
        else {
            m6h.mInstagramView.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(this).linkedin)){
            m6h.mLinkedInView.setVisibility(View.GONE);
        }
        else {
            m6h.mLinkedInView.setVisibility(View.VISIBLE);
        }

        m6h.slidingCategoryLabelTextView = (TextView) findViewById(R.id.slidingCategoryLabel);
        m6h.slidingCategoryLabelTextView.setOnClickListener(m6h.ocl);
        m6h.slidingCategoryLabelTextView.setTypeface(Util
                .getToolsFont(getApplicationContext()));

        m6h.infoButton = (Button)findViewById(R.id.menuAdvertiserInfoButton);
        m6h.infoButton.setTypeface(robotoRegularTf);
        if (m6h.infoButton !=  null) {

            //TODO: -> To resources
            GradientDrawable defaultGradientStatePushButton = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),"#FFFFFF","#CCCCCC",1,2);

            //TODO: -> To resources
            GradientDrawable pressedGradientStatePushButton = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),"#FFFFFF","#CCCCCC",1,2);

            // Both states use the same white drawable with a light grey stroke, so the info button
            // shows no change when pressed.
            StateListDrawable stateDrawablePushButton = Util.createM4ButtonStateListDrawable(defaultGradientStatePushButton, pressedGradientStatePushButton);
            m6h.infoButton.setBackgroundDrawable(stateDrawablePushButton);

            //TODO: -> To resources
            m6h.infoButton.setTextColor(Color.parseColor("#0a0a0a"));
            m6h.infoButton.setOnClickListener(m6h.ocl);
        }

        m6h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);


        Tree.Node<Categoria> ultimNotifCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m6h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

        addViewsRecursively(ultimNotifCategoria, m6h.listaCategoriasLayout, m6h.ultimNotifHolder, m6h.ocl);

        setupCategoriesM6();

        if (Util.getCfg(this).geoAlerts) {
            Tree.Node<Categoria> geoCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m6h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(geoCategoria, m6h.listaCategoriasLayout, m6h.geoHolder, m6h.ocl);
        }

        if(Util.getCfg(this).shop) {
            Tree.Node<Categoria> shopCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.shop), "", "–", true));
            m6h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(shopCategoria, m6h.listaCategoriasLayout, m6h.shopHolder, m6h.ocl);
        }

        anadirGameCategoryAndChilds( m6h.contactoHolder, m6h.listaCategoriasLayout);

        Tree.Node<Categoria> contactoCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "µ", true));
        m6h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);

        addViewsRecursively(contactoCategoria, m6h.listaCategoriasLayout, m6h.contactoHolder, m6h.ocl);

        Tree.Node<Categoria> profileCategoria = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m6h.profileHolder = new CategoryNodeViewHolder(0,getLayoutInflater(),null);

        addViewsRecursively(profileCategoria, m6h.listaCategoriasLayout, m6h.profileHolder, m6h.ocl);


        Tree.Node<Categoria> registroCategoria = new Tree.Node<>(new Categoria(0,false,"",getString(R.string.menu_register),"","¡",true));
        m6h.registroHolder = new CategoryNodeViewHolder(0,getLayoutInflater(),null);

        addViewsRecursively(registroCategoria, m6h.listaCategoriasLayout, m6h.registroHolder, m6h.ocl);

        registerViewSetVisibility(View.GONE);
    }
    /**
     * Renders each top-level category of the configured tree, with its descendants, into the
     * style-6 menu list.
     */
    private void setupCategoriesM6()
    {
        Tree<Categoria> catTree = Util.getCfg(this).catTree;
        List<Tree.Node<Categoria>> tree = catTree.getRoot().getChildren();
        for (Tree.Node<Categoria> node : tree){
            addViewsRecursively(node, m6h.listaCategoriasLayout, null);

        }
    }

    /**
     * Style 7 shows the categories inline in a StickyScrollView under a header with the background
     * image, a translucent main-colour overlay and social buttons; registration is a separate
     * button in the layout rather than a menu row. After the first layout pass a strip of the
     * background image is cut out, tinted and shown as the footer.
     */
    private void setupUiM7() { // M7

        m7h = new M7UiHolder(this); // M7

        // The main colour at alpha 0x70, used for the overlay view over the header image.
        String colorMainTrans = Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70");
        m7h.imgFooter = (ImageView) findViewById(R.id.imageFooter); // M7

        m7h.mLayoutAppView = (LinearLayout) findViewById(R.id.layoutNameAppInfo); // M7
        m7h.mLayoutAppView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX)); // M7
        m7h.mAuxiliarView = (LinearLayout) findViewById(R.id.layoutAuxiliar); // M7
        m7h.mAuxiliarView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).hoverColorHEX)); // M7

        m7h.mLayoutStickyBox = (RelativeLayout) findViewById(R.id.uno); // M7

        // image1 is both imgForFooter and m7h.mImageBackground; its drawing cache is enabled so
        // the footer listener can read the rendered bitmap.
        imgForFooter = (ImageView) findViewById(R.id.image1); // M7
        imgForFooter.setScaleType(ImageView.ScaleType.CENTER_CROP); // M7
        imgForFooter.setDrawingCacheEnabled(true); // M7
        m7h.scrollViewm7 = (StickyScrollView) findViewById(R.id.ScrollView); // M7

        m7h.mImageBackground = (ImageView) findViewById(R.id.image1); // M7
        changeBg(m7h.mImageBackground); // M7

        m7h.tituloApp = (TextView) findViewById(R.id.nameApp); // M7
        m7h.tituloApp.setText(Util.getCfg(getApplicationContext()).title); // M7

        m7h.viewTrans = findViewById(R.id.viewTrans); // M7
        m7h.viewTrans.setBackgroundColor(Color.parseColor(colorMainTrans)); // M7

        m7h.ocl = new View.OnClickListener() { // M7
            @Override
            public void onClick(View v) { // M7
                try { // M7
                    if (v == m7h.mTwitterView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter)); // M7
                        startActivity(i); // M7
                    } else if (v == m7h.mFacebookView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook)); // M7
                        startActivity(i); // M7
                    } else if (v == m7h.mInstagramView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram)); // M7
                        startActivity(i); // M7
                    } else if(v == m7h.mLinkedInView) { // M7
                        Intent i = new Intent(Intent.ACTION_VIEW); // M7
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin)); // M7
                        startActivity(i); // M7
                    } else if (m7h.geoHolder != null && v == m7h.geoHolder.datosCategoria) { // M7

                        OpenCategoryTask openCategory = new OpenCategoryTask(); // M7
                            openCategory.setIdCategoria("11000"); // M7
                            openCategory.setmContext(getApplicationContext()); // M7
                            openCategory.execute(); // M7

                        Intent intent = new Intent(); // M7
                        intent.setClass(MainActivity.this, AlertasActivity.class); // M7
                            intent.putExtra("Categoria",  getString(R.string.menu_geopromo)); // M7
                            Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if(v == m7h.ultimNotifHolder.datosCategoria) { // M7
                                Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList; // M7
                                NotificationFilter filter = new NotificationFilter(); // M7
                                    filter.setSelection(
                                            "id_category IN "
                                                    + Util.generaCadenaInterrogantes(pushCatId.size()));
                                filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()])); // M7
                                Intent intent = new Intent(); // M7
                                    intent.setClass(MainActivity.this, NotificationsListActivity.class); // M7
                                intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter); // M7
                                intent.putExtra("Categoria", getString(R.string.unread_notifications)); // M7
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // M7
                                Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    }	else if(v == m7h.contactoHolder.datosCategoria) { // M7
                                    Intent intent = new Intent(); // M7
                                        intent.setClass(MainActivity.this, InfoActivity.class); // M7
                                        intent.putExtra("Categoria", getString(R.string.menu_contact)); // M7
                                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if (v == m7h.imageInfo) { // M7
                                        Intent intent = new Intent(); // M7
                            intent.setClass(MainActivity.this, InfoActivity.class); // M7
                        intent.putExtra("Categoria", getString(R.string.menu_contact)); // M7
                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if (v == m7h.mRegisterView) { // M7
                        if (isUserLogged) { // M7
                        // si el usuario esta conectado actua como boton logOut
                                logOut(); // M7
                        } else { // M7
                                Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class); // M7
                                Util.startActivityWithTransition(MainActivity.this, intent); // M7
                        MainActivity.this.finish(); // M7
                        } // M7
                    } else if (v == m7h.profileHolder.datosCategoria) { // M7
                        Intent intent = new Intent(MainActivity.this, PerfilActivity.class); // M7
                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                    } else if (v == m7h.shopHolder.datosCategoria) { // M7

                        OpenCategoryTask openCategory = new OpenCategoryTask(); // M7
                            openCategory.setIdCategoria("12000"); // M7
                            openCategory.setmContext(getApplicationContext()); // M7
                        openCategory.execute(); // M7

                        Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class); // M7
                        Util.startActivityWithTransition(MainActivity.this, intent); // M7
                        finish(); // M7


                    } // M7
                        Utils.vibrate(MainActivity.this); // M7
                } catch (Exception e) { // M7

                } // M7
            } // M7
        }; // M7

        m7h.imageInfo = (TextView) findViewById(R.id.imageInfo); // M7
        m7h.imageInfo.setOnClickListener(m7h.ocl); // M7
        m7h.imageInfo.setTypeface(Util.getCategoriasFont(getApplicationContext())); // M7
        m7h.mTwitterView = (RelativeLayout) findViewById(R.id.btnTwitter); // M7
        m7h.mFacebookView = (RelativeLayout) findViewById(R.id.btnFacebook); // M7
        m7h.mInstagramView = (RelativeLayout) findViewById(R.id.btnInstagram); // M7
        m7h.mLinkedInView = (RelativeLayout) findViewById(R.id.btnLinkedIn); // M7
        m7h.mFacebookView.setOnClickListener(m7h.ocl); // M7
        m7h.mTwitterView.setOnClickListener(m7h.ocl); // M7
        m7h.mInstagramView.setOnClickListener(m7h.ocl); // M7
        m7h.mLinkedInView.setOnClickListener(m7h.ocl); // M7

        if ("".equals(Util.getCfg(this).twitter)) { // M7
            m7h.mTwitterView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mTwitterView.setVisibility(View.VISIBLE); // M7
        } // M7

        if("".equals(Util.getCfg(this).facebook)) { // M7
            m7h.mFacebookView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mFacebookView.setVisibility(View.VISIBLE); // M7
        } // M7
        if("".equals(Util.getCfg(this).instagram)) { // M7
            m7h.mInstagramView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mInstagramView.setVisibility(View.VISIBLE); // M7
        } // M7
        if("".equals(Util.getCfg(this).linkedin)) { // M7
            m7h.mLinkedInView.setVisibility(View.GONE); // M7
        } else { // M7
            m7h.mLinkedInView.setVisibility(View.VISIBLE); // M7
        } // M7

        // The register button starts hidden; registerViewSetVisibility reveals it through
        // m7h.mRegisterView.
        m7h.mRegisterView = (RelativeLayout) findViewById(R.id.btnRegistro); // M7
        m7h.mRegisterText = (TextView) findViewById(R.id.textRegistro); // M7
        m7h.mRegisterView.setOnClickListener(m7h.ocl); // M7

        m7h.mRegisterView.setVisibility(View.GONE); // M7

        m7h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout); // M7



        Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true)); // M7
        m7h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
        addViewsRecursively(ultimNotifNode, m7h.listaCategoriasLayout, m7h.ultimNotifHolder, m7h.ocl); // M7

        setupCategoriesM7(); // M7

        if (Util.getCfg(this).geoAlerts) { // M7
            Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true)); // M7
            m7h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
            addViewsRecursively(geoNode, m7h.listaCategoriasLayout, m7h.geoHolder, m7h.ocl); // M7
        } // M7

        if (Util.getCfg(this).shop) { // M7
            Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true)); // M7
            m7h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
            addViewsRecursively(shopNode, m7h.listaCategoriasLayout, m7h.shopHolder, m7h.ocl); // M7
        } // M7


        anadirGameCategoryAndChilds(m7h.contactoHolder, m7h.listaCategoriasLayout); // M7
        Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true)); // M7
        m7h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
        addViewsRecursively(contactoNode, m7h.listaCategoriasLayout, m7h.contactoHolder, m7h.ocl); // M7

        // Style 7 adds no register row to the list, as the layout's own register button takes that
        // role.
        Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true)); // M7
        m7h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null); // M7
        addViewsRecursively(profileNode, m7h.listaCategoriasLayout, m7h.profileHolder, m7h.ocl); // M7




        // dar color al footer
        final ViewTreeObserver vto = imgForFooter.getViewTreeObserver(); // M7
        // The drawing cache and measured heights are only valid after layout, so the footer is
        // built in a global layout listener.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { // M7
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() { // M7

                final Bitmap bitmapEscalado = imgForFooter.getDrawingCache(); // M7

                // Cuts a full-width strip from the bottom of the cached image as tall as the
                // sticky box; a 1200px-high image and a 150px box give the strip from y=1050 to
                // 1200.
                final Bitmap bitmapCortado = Bitmap.createBitmap(bitmapEscalado, 0, bitmapEscalado.getHeight()-m7h.mLayoutStickyBox.getMeasuredHeight(), bitmapEscalado.getWidth(), m7h.mLayoutStickyBox.getMeasuredHeight(), null, true); // M7
                final Paint paint = new Paint(); // M7
                String colorMainTrans = Util.getCfg(getApplicationContext()).mainColorHEX.replace("#", "#70"); // M7
                // SRC_IN keeps each pixel's alpha but replaces its colour with the translucent
                // main colour; drawing the strip onto itself with this paint lays that tint over
                // the original pixels.
                ColorFilter filter = new PorterDuffColorFilter(Color.parseColor(colorMainTrans), PorterDuff.Mode.SRC_IN); // M7
                paint.setColorFilter(filter); // M7
                final Canvas canvas = new Canvas(bitmapCortado); // M7
                canvas.drawBitmap(bitmapCortado, 0, 0, paint); // M7
                m7h.imgFooter.setImageBitmap(bitmapCortado); // M7

                // Removing the listener after its first run stops the footer from being rebuilt on
                // every later layout pass.
                imgForFooter.getViewTreeObserver().removeGlobalOnLayoutListener(this); // M7
            } // M7
        }); // M7
    } // M7

    /**
     * Renders each top-level category of the configured tree, with its descendants, into the
     * style-7 list.
     */
    private void setupCategoriesM7() {

        Tree<Categoria> categoryData = Util.getCfg(this).catTree;
        List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();
        for(Tree.Node<Categoria> rootChild : rootChildren) {
            addViewsRecursively(rootChild, m7h.listaCategoriasLayout, null);
        }
    }

    /**
     * Style 8 is a grid like style 4 but with three columns, circular icons and upper-case labels.
     * Its fixed buttons sit in three static layouts shown only at the root; below the root a back
     * bar titled with the current category replaces them.
     */
    private void setupUiM8() {
        m8h = new M8UiHolder(this);

        m8h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same dispatch as style 4, plus the back bar, which delegates to
                    // onBackPressed.
                    if (v == m8h.contactViev) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.mAppFacebookTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);
                    } else if (v == m8h.mAppTwitterTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);
                    } else if (v == m8h.mAppInstagramTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                        startActivity(i);

                    } else if (v == m8h.mAppLinkedInTextView) {
                        Intent i = new Intent("android.intent.action.VIEW");
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                        startActivity(i);

                    } else if (v == m8h.geoView) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria("11000");
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AlertasActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.unreadNotifView) {
                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;

                        // Creamos un filtro con las categorías que se ven desde el menú principal, para mostrar
                        // las notificaciones que lleguen
                        NotificationFilter filter = new NotificationFilter();
                        filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NotificationsListActivity.class);
                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                        intent.putExtra("Categoria", getString(R.string.unread_notifications));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.registerView) {

                        if (isUserLogged) {
                            logOut();
                        } else {
                            Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                            Util.startActivityWithTransition(MainActivity.this, intent);
                            MainActivity.this.finish();
                        }

                    } else if (v == m8h.volverLayout) {
                        // The back bar reuses onBackPressed, which climbs one grid level in style
                        // 8.
                        MainActivity.this.onBackPressed();
                    } else if (v == m8h.profileView) {
                        Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m8h.shopView) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria("12000");
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute();
                        Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                        MainActivity.this.finish();
                    }
                    Utils.vibrate(MainActivity.this);

                } catch (Exception e) {

                }
            }
        };

        m8h.mImageBackground = (ImageView) findViewById(R.id.background);
        changeBg(m8h.mImageBackground);

        int parsedTextColor = Color.parseColor(Util.getCfg(this).foregroundHEX);

        m8h.mAppNameTextView = (TextView) findViewById(R.id.appName);
        m8h.mAppNameTextView.setText(Util.getCfg(this).title);

        m8h.mAppFacebookTextView = (TextView) findViewById(R.id.appFacebook);
        if (Util.getCfg(this).facebook != null && !Util.getCfg(this).facebook.equals("") ) {
            m8h.mAppFacebookTextView.setVisibility(View.VISIBLE);
            m8h.mAppFacebookTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppFacebookTextView.setOnClickListener(m8h.ocl);
            // Social icons get oval backgrounds in fixed colours; Facebook and Twitter use a
            // lighter colour when pressed.
            m8h.mAppFacebookTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#2F5A9B"),
                    Util.createOvalShapeDrawable(this,"#3D7CC8")));
        }else{
            m8h.mAppFacebookTextView.setVisibility(View.GONE);
        }

        m8h.mAppTwitterTextView = (TextView) findViewById(R.id.appTwitter);
        if (Util.getCfg(this).twitter != null &&  !Util.getCfg(this).twitter.equals("")) {
            m8h.mAppTwitterTextView.setVisibility(View.VISIBLE);
            m8h.mAppTwitterTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppTwitterTextView.setOnClickListener(m8h.ocl);
            m8h.mAppTwitterTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#00C8FF"),
                    Util.createOvalShapeDrawable(this,"#00EAFF")));
        }else{
            m8h.mAppTwitterTextView.setVisibility(View.GONE);
        }

        m8h.mAppInstagramTextView = (TextView) findViewById(R.id.appInstagram);
        if (Util.getCfg(this).instagram != null && !Util.getCfg(this).instagram.equals("")) {
            m8h.mAppInstagramTextView.setVisibility(View.VISIBLE);
            m8h.mAppInstagramTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppInstagramTextView.setOnClickListener(m8h.ocl);
            m8h.mAppInstagramTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#125688"),
                    Util.createOvalShapeDrawable(this,"#125688")));
        }else{
            m8h.mAppInstagramTextView.setVisibility(View.GONE);
        }


        m8h.mAppLinkedInTextView = (TextView) findViewById(R.id.appLinkedIn);
        if (Util.getCfg(this).linkedin != null && !Util.getCfg(this).linkedin.equals("")) {
            m8h.mAppLinkedInTextView.setVisibility(View.VISIBLE);
            m8h.mAppLinkedInTextView.setTypeface(Util.getCategoriasFont(getApplicationContext()));
            m8h.mAppLinkedInTextView.setOnClickListener(m8h.ocl);
            m8h.mAppLinkedInTextView.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this,"#0077b5"),
                    Util.createOvalShapeDrawable(this,"#0077b5")));
        }else{
            m8h.mAppLinkedInTextView.setVisibility(View.GONE);
        }

        m8h.contactViev = findViewById(R.id.contactButton);
        ((TextView) findViewById(R.id.contactText)).setText(getResources().getString(R.string.contact).toUpperCase());
        m8h.contactViev.setOnClickListener(m8h.ocl);
        TextView contactButtonFontIcon = ((TextView) m8h.contactViev.findViewById(R.id.contactButtonFontIcon));
        contactButtonFontIcon.setTextColor(parsedTextColor);
        // Each fixed icon sits in an oval that uses the main colour at rest and the hover colour
        // when pressed.
        contactButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        contactButtonFontIcon.setTypeface(Util.getCategoriasFont(this));


        m8h.profileView = findViewById(R.id.profileButton);
        ((TextView) findViewById(R.id.profileText)).setText(getResources().getString(R.string.my_info).toUpperCase());
        m8h.profileView.setOnClickListener(m8h.ocl);
        TextView profileButtonFontIcon = ((TextView) m8h.profileView.findViewById(R.id.profileButtonFontIcon));
        profileButtonFontIcon.setTextColor(parsedTextColor);
        profileButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        profileButtonFontIcon.setTypeface(Util.getCategoriasFont(this));

        if (Util.getCfg(this).geoAlerts) {
            m8h.geoView = findViewById(R.id.geoButton);
            ((TextView) m8h.geoView.findViewById(R.id.geoText)).setText(getResources().getString(R.string.menu_geopromo).toUpperCase());
            m8h.geoView.setOnClickListener(m8h.ocl);
            m8h.geoView.setVisibility(View.VISIBLE);
            TextView geoButtonFontIcon = ((TextView) m8h.geoView.findViewById(R.id.geoButtonFontIcon));
            geoButtonFontIcon.setTextColor(parsedTextColor);
            geoButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
            geoButtonFontIcon.setTypeface(Util.getCategoriasFont(this));
        }

        if (Util.getCfg(this).shop) {
            m8h.shopView = findViewById(R.id.shopButton);
            ((TextView) m8h.shopView.findViewById(R.id.shopText)).setText(getResources().getString(R.string.shop).toUpperCase());
            m8h.shopView.setOnClickListener(m8h.ocl);
            m8h.shopView.setVisibility(View.VISIBLE);
            TextView shopButtonFontIcon = ((TextView) m8h.shopView.findViewById(R.id.shopButtonFontIcon));
            shopButtonFontIcon.setTextColor(parsedTextColor);
            shopButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                    Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
            shopButtonFontIcon.setTypeface(Util.getCategoriasFont(this));
        }

        m8h.unreadNotifView = findViewById(R.id.unreadNotificationsButton);
        ((TextView) findViewById(R.id.unreadNotifText)).setText(getResources().getString(R.string.unread_notifications).toUpperCase());
        m8h.unreadNotifView.setOnClickListener(m8h.ocl);
        TextView unreadNotificationsButtonFontIcon = (TextView) m8h.unreadNotifView.findViewById(R.id.unreadNotificationsButtonFontIcon);
        unreadNotificationsButtonFontIcon.setTextColor(parsedTextColor);
        unreadNotificationsButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        unreadNotificationsButtonFontIcon.setTypeface(Util.getCategoriasFont(this));

        m8h.registerView = findViewById(R.id.registerButton);
        ((TextView) findViewById(R.id.registerText)).setText(getResources().getString(R.string.menu_register).toUpperCase());
        m8h.registerView.setOnClickListener(m8h.ocl);
        // Hidden until registerViewSetVisibility shows it.
        m8h.registerView.setVisibility(View.GONE);
        TextView registerButtonFontIcon = ((TextView) m8h.registerView.findViewById(R.id.registerButtonFontIcon));
        registerButtonFontIcon.setTextColor(parsedTextColor);
        registerButtonFontIcon.setBackground(Util.createButtonStateListDrawable(
                Util.createOvalShapeDrawable(this, Util.getCfg(this).mainColorHEX),
                Util.createOvalShapeDrawable(this, Util.getCfg(this).hoverColorHEX)));
        registerButtonFontIcon.setTypeface(Util.getCategoriasFont(this));

        // These three layouts hold the fixed buttons; replaceCategoriesM8ChildrenOfNode shows them
        // only at the root.
        m8h.layoutEstatico1 = (LinearLayout) findViewById(R.id.layoutEstatico1);
        m8h.layoutEstatico2 = (LinearLayout) findViewById(R.id.layoutEstatico2);
        m8h.layoutEstatico3 = (LinearLayout) findViewById(R.id.layoutEstatico3);
        m8h.volverLayout = (LinearLayout) findViewById(R.id.volverLayout);
        m8h.volverLayout.setOnClickListener(m8h.ocl);

        m8h.volverText = (TextView) findViewById(R.id.volverText);
        m8h.volverFontIcon = (TextView) findViewById(R.id.volverFontIcon);
        m8h.volverFontIcon.setTypeface(Util.getToolsFont(getApplicationContext()));

        m8h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);
        setupCategoriesM8();
    }



    /**
     * Draws the root level of the configured tree; unlike style 4, no games group is added.
     */
    private void setupCategoriesM8() {
        Tree<Categoria> categoryData = Util.getCfg(this).catTree;
        Tree.Node<Categoria> root = categoryData.getRoot();
        replaceCategoriesM8ChildrenOfNode(root);


    }

    /**
     * Redraws the style-8 grid with the children of node, three per centred row, and records node
     * as the current level. The previous rows and their player fragments are removed first. At the
     * root the static layouts are shown and the back bar hidden; below it the reverse, with the
     * bar titled after node.
     */
    public void replaceCategoriesM8ChildrenOfNode(Tree.Node<Categoria> node){
        Tree.Node<Categoria> previousNode = m8h.lastCategoryNode;
        m8h.lastCategoryNode = node;
        List<Tree.Node<Categoria>> rootChildren = node.getChildren();
        LinearLayout linearLayout = null;
        // Only a grid that already has content is cleared, so previousNode, null before the first
        // draw, is never read then.
        if (((LinearLayout) m8h.listaCategoriasLayout).getChildCount() > 0) {
            ((LinearLayout) m8h.listaCategoriasLayout).removeAllViews();
            // The fragments are looked up by the titles of the children of the level drawn before,
            // which are their tags. The lookup and removal only happen when the grid already had
            // content. commit() schedules the removal rather than running it at once.
            for (Tree.Node<Categoria> oldChild : previousNode.getChildren()) {
                PlayerFragment playerFragment = (PlayerFragment) getSupportFragmentManager().findFragmentByTag(oldChild.getData().title);
                if (playerFragment != null) {
                    getSupportFragmentManager().beginTransaction().remove(playerFragment).commit();
                }
            }
        }
        for (int i = 0; i < rootChildren.size(); i++) {
            Tree.Node<Categoria> rootChild = rootChildren.get(i);
            // Indexes 0, 3, 6 and so on open a new row, so seven children give rows of 3, 3 and 1,
            // the last one centred.
            if (i%3==0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                m8h.listaCategoriasLayout.addView(linearLayout);
            }
            addViewsRecursively(rootChild, linearLayout, linearLayout);

        }

        // The root is the only node without a parent, so this test tells the top level from any
        // sub-level.
        if (node.getParent()!=null){
            m8h.layoutEstatico1.setVisibility(View.GONE);
            m8h.layoutEstatico2.setVisibility(View.GONE);
            m8h.layoutEstatico3.setVisibility(View.GONE);
            m8h.volverLayout.setVisibility(View.VISIBLE);
           // The title is upper-cased to match the upper-case labels of the grid.
           m8h.volverText.setText(node.getData().title.toUpperCase());
        }else{
            m8h.layoutEstatico1.setVisibility(View.VISIBLE);
            m8h.layoutEstatico2.setVisibility(View.VISIBLE);
            m8h.layoutEstatico3.setVisibility(View.VISIBLE);
            m8h.volverLayout.setVisibility(View.GONE);
        }
        // Fonts are applied again to the rows created by this redraw.
        setTypeFace();
    }

    /**
     * Style 9 shows the title over a colour band and a category list that slides in from the right
     * and back out when layoutMenu is tapped. Rows are rounded buttons, and the fixed rows follow
     * the usual list order.
     */
    private void setupUiM9() {
        m9h = new M9UiHolder(this);
        String colorMain = Util.getCfg(getApplicationContext()).mainColorHEX;
        // Both animations are loaded once here and reused on every tap.
        final Animation animationCategoriasIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidein_right_to_left);
        final Animation animationCategoriasOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideout_left_to_right);
        m9h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(v == m9h.btnTwitter) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);
                    }
                    else if(v == m9h.btnFacebook) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);
                    }
                    else if(v == m9h.btnInstagram) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).instagram));
                        startActivity(i);
                    }
                    else if(v == m9h.btnLinkedIn) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).linkedin));
                        startActivity(i);
                    }
                    else if(v == m9h.layoutMenu) {

                        // isMenuShowed records which way the list went, so the next tap runs the
                        // opposite branch.
                        if(isMenuShowed) {
                            //si la lista está desplegada la replegamos
                            m9h.listaCategoriasLayout.startAnimation(animationCategoriasOut);
                            m9h.listaCategoriasLayout.setVisibility(View.GONE);
                            isMenuShowed = false;
                        } else {
                            //si la lista está plegada la desplegamos
                            m9h.listaCategoriasLayout.startAnimation(animationCategoriasIn);
                            m9h.listaCategoriasLayout.setVisibility(View.VISIBLE);
                            isMenuShowed = true;
                        }
                    }
                    else if(v == m9h.ultimNotifHolder.datosCategoria) {
                        //get filter from cfg
                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList;
                        final NotificationFilter notifFilter = new NotificationFilter();
                        notifFilter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        notifFilter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                        Intent notifs = new Intent();
                        notifs.setClass(MainActivity.this, NotificationsListActivity.class);
                        notifs.putExtra("com.bridario.puublix2.extra.notification_filter", notifFilter);
                        notifs.putExtra("Categoria", getString(R.string.unread_notifications));
                        notifs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Util.startActivityWithTransition(MainActivity.this,notifs);
                    }
                    //extras: geoalertas
                    else if(m9h.geoHolder != null && v == m9h.geoHolder.datosCategoria) {
                        //registra la apertura de la categoria de geoalertas
                        OpenCategoryTask geoAlertasCatSimuTask = new OpenCategoryTask();
                        geoAlertasCatSimuTask.setIdCategoria("11000");
                        geoAlertasCatSimuTask.setmContext(getApplicationContext());
                        geoAlertasCatSimuTask.execute();

                        Intent copyIntent = new Intent();

                        copyIntent.setClass(MainActivity.this, AlertasActivity.class);
                        copyIntent.putExtra("Categoria",getString(R.string.menu_geopromo));
                        Util.startActivityWithTransition(MainActivity.this,copyIntent);
                    }
                    //extras: fin geoalertas
                    else if(v == m9h.contactoHolder.datosCategoria) {
                        Intent copyIntent = new Intent();
                        copyIntent.setClass(MainActivity.this, InfoActivity.class);
                        copyIntent.putExtra("Categoria",getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this,copyIntent);
                    }
                    else if(v == m9h.registroHolder.datosCategoria) {
                        if (isUserLogged) {
                            logOut();
                        } else {
                            Intent copyIntent = new Intent(MainActivity.this, PreRegisterActivity.class);
                            Util.startActivityWithTransition(MainActivity.this, copyIntent);
                            finish();
                        }
                    }
                    else if(v == m9h.profileHolder.datosCategoria) {
                        Intent copyIntent = new Intent(MainActivity.this, PerfilActivity.class);
                        Util.startActivityWithTransition(MainActivity.this,copyIntent);
                    }
                    else if(v == m9h.shopHolder.datosCategoria) {
                        //registra la apertura de la categoria de la tienda
                        OpenCategoryTask shopAlertasCatSimuTask = new OpenCategoryTask();
                        shopAlertasCatSimuTask.setIdCategoria("12000");
                        shopAlertasCatSimuTask.setmContext(getApplicationContext());
                        shopAlertasCatSimuTask.execute();

                        Intent copyIntent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                        Util.startActivityWithTransition(MainActivity.this, copyIntent);
                        MainActivity.this.finish();
                    }
                    Utils.vibrate(MainActivity.this);
                } catch(Exception e) {}
            }
        };

        m9h.mImageBackground = (ImageView) findViewById(R.id.background);
        changeBg(m9h.mImageBackground);

        m9h.layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        // Tapping layoutMenu is what slides the category list in and out.
        m9h.layoutMenu.setOnClickListener(m9h.ocl);
        m9h.txtMenu = (TextView)findViewById(R.id.txtMenu);
        m9h.txtMenu.setTypeface(Util.getToolsFont(getApplicationContext()));

        m9h.tituloApp = (TextView)findViewById(R.id.tituloApp9);
        m9h.tituloApp.setText(Util.getCfg(this).title);
        m9h.tituloApp.setTypeface(Util.getRobotoLightFont(this));
        m9h.bandaColorApp = (View)findViewById(R.id.bandaColorApp);
        m9h.bandaColorApp.setBackgroundColor(Color.parseColor(colorMain));

        m9h.btnTwitter = (Button)findViewById(R.id.btnTw);
        m9h.btnFacebook = (Button)findViewById(R.id.btnFb);
        m9h.btnInstagram = (Button)findViewById(R.id.btnInstagram);
        m9h.btnLinkedIn = (Button)findViewById(R.id.btnLinkedIn);

        m9h.btnFacebook.setOnClickListener(m9h.ocl);
        m9h.btnTwitter.setOnClickListener(m9h.ocl);
        m9h.btnInstagram.setOnClickListener(m9h.ocl);
        m9h.btnLinkedIn.setOnClickListener(m9h.ocl);

        if("".equals(Util.getCfg(this).twitter)) m9h.btnTwitter.setVisibility(View.GONE);
        else m9h.btnTwitter.setVisibility(View.VISIBLE);

        if("".equals(Util.getCfg(this).facebook)) m9h.btnFacebook.setVisibility(View.GONE);
        else m9h.btnFacebook.setVisibility(View.VISIBLE);

        if("".equals(Util.getCfg(this).instagram)) m9h.btnInstagram.setVisibility(View.GONE);
        else m9h.btnInstagram.setVisibility(View.VISIBLE);

        if("".equals(Util.getCfg(this).linkedin)) m9h.btnLinkedIn.setVisibility(View.GONE);
        else m9h.btnLinkedIn.setVisibility(View.VISIBLE);




        m9h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

        //Notificaciones no leidas
        Tree.Node<Categoria> child1 = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m9h.ultimNotifHolder = new CategoryNodeViewHolder(0,getLayoutInflater(), null);
        addViewsRecursively(child1, m9h.listaCategoriasLayout, m9h.ultimNotifHolder, m9h.ocl);

        //anade las categorias de la configuracion
        setupCategoriesM9();

        //extras: geoalerts (condicional)
        if(Util.getCfg(this).geoAlerts) {
            Tree.Node<Categoria> availableNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m9h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(availableNodesChild, m9h.listaCategoriasLayout, m9h.geoHolder, m9h.ocl);
        }

        //extras: shop (condicional)
        if(Util.getCfg(this).shop) {
            Tree.Node<Categoria> availableNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.shop), "", "–", true));
            m9h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(availableNodesChild, m9h.listaCategoriasLayout, m9h.shopHolder, m9h.ocl);
        }

            anadirGameCategoryAndChilds(m9h.contactoHolder, m9h.listaCategoriasLayout);
            Tree.Node<Categoria> availableNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "µ", true));
            m9h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(availableNodesChild, m9h.listaCategoriasLayout, m9h.contactoHolder, m9h.ocl);

        //Mi Informacion
        Tree.Node<Categoria> userNodesChild = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m9h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(userNodesChild, m9h.listaCategoriasLayout, m9h.profileHolder, m9h.ocl);

        //Registro
        Tree.Node<Categoria> userNodesChild2 = new Tree.Node<>(new Categoria(0, false, "", getString(R.string.menu_register), "", "¡", true));
        m9h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(userNodesChild2, m9h.listaCategoriasLayout, m9h.registroHolder, m9h.ocl);

        registerViewSetVisibility(View.GONE);
    }

    /**
     * Renders each top-level category of the configured tree, with its descendants, into the
     * style-9 list.
     */
    private void setupCategoriesM9() {
        Tree<Categoria>  categoryData = Util.getCfg(this).catTree;

        List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();
        for (Tree.Node<Categoria> rootChild : rootChildren) {
            //buscar las catgorias nivel 1
            addViewsRecursively(rootChild, m9h.listaCategoriasLayout,null);
        }
    }

    /**
     * Configura la activity de la vista principal Bridario Core M10
     *
     */
    private void setupUiM10() {
        // Style 10 lays a half-transparent main-colour view over the background image and keeps
        // the categories in a pull-down panel that grows and shrinks with ExpandCollapseAnimation.
        // The panel width is read from its layout params here and the height measured on each tap,
        // both into the static fields the animation reads.
        m10h = new M10UiHolder(this);
        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        String hexColorTransp = Util.getCfg(getApplicationContext()).mainColorHEX;
        hexColorTransp = hexColorTransp.replace("#", "#70");

        // Fondo de categorias: imagen y vista semitransparente con el color principal
        m10h.mImageBackground = (ImageView) findViewById(R.id.imageAlpha);
        changeBg(m10h.mImageBackground);
        m10h.vistaSemiTransparente = findViewById(R.id.vistaColorMainSemi);
        // Alpha 0.5 makes the coloured view half transparent so the image behind it shows through.
        m10h.vistaSemiTransparente.setAlpha(0.5f);
        m10h.vistaSemiTransparente.setBackgroundColor(Color.parseColor(Util.getCfg(this).mainColorHEX));

        // Menu desplegable
        m10h.layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        m10h.layoutMenu.setOnClickListener(m10h.ocl);
        // The width declared for this panel in the layout is copied into anchoMenuDesplegableM10h
        // a few lines down; the animation scales between zero and that width.
        m10h.layoutCategoriesShown = (LinearLayout) findViewById(R.id.layoutCategoriesShown);
        getWindowManager().getDefaultDisplay();
        // Ponemos el color de borde en el separador
        m10h.separadorLayout = (LinearLayout) findViewById(R.id.separadorLayout);
        m10h.separadorLayout.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
        // Obtencion de anchura del layout desplegable
        anchoMenuDesplegableM10h = m10h.layoutCategoriesShown.getLayoutParams().width;

        m10h.layoutMenuWithCategories = (LinearLayout) findViewById(R.id.layoutMenuWithCategories);
        m10h.txtMenuPullDown = (TextView) findViewById(R.id.txtMenuPullDown);
        // fuente
        m10h.txtMenuPullDown.setTypeface(Util.getToolsFont(getApplicationContext()));

        // titulo y descripcion
        m10h.mTitle = (TextView) findViewById(R.id.appDescriptionTitle);
        m10h.mTitle.setText(Util.getCfg(getApplicationContext()).title);
        m10h.mTitle.setTypeface(robotoLight);
        m10h.mDescription = (TextView) findViewById(R.id.appDescription);
        m10h.mDescription.setText(Util.getCfg(getApplicationContext()).description);
        m10h.txtMenu = (TextView) findViewById(R.id.txtMenu);
        // fuente
        m10h.txtMenu.setTypeface(Util.getToolsFont(getApplicationContext()));

        m10h.ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v == m10h.btnTwitter) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).twitter));
                        startActivity(i);
                    } else if (v == m10h.btnFacebook) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(Util.getCfg(MainActivity.this).facebook));
                        startActivity(i);
                    } else if (v == m10h.layoutMenu) {
                        // The panel is measured on every tap before an animation is built, because
                        // the constructor copies altoMenuDesplegableM10h.
                        setHeightForWrapContent(
                                (Activity) m10h.mContext, m10h.layoutCategoriesShown);

                        if (!isMenuShowed) {
                            m10h.layoutMenu.setBackgroundResource(R.drawable.rounded_layout_oval_shown_m10);
                            m10h.layoutCategoriesShown.setVisibility(View.VISIBLE);
                            // Type 0 expands: the constructor shrinks the panel to zero size and
                            // makes it visible, and it then grows over 300 ms.
                            ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(m10h.layoutCategoriesShown, 300, 0, m10h.layoutMenu, m10h.layoutCategoriesShown);
                            m10h.layoutCategoriesShown.startAnimation(expandAnimation);
                            isMenuShowed = true;
                        } else {
                            setHeightForWrapContent(
                                    (Activity) m10h.mContext, m10h.layoutCategoriesShown);
                            // Type 1 collapses from the measured size; onAnimationEnd sets the
                            // collapsed background once it finishes.
                            ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(m10h.layoutCategoriesShown, 300, 1, m10h.layoutMenu, m10h.layoutCategoriesShown);
                            m10h.layoutMenu.setBackgroundResource(R.drawable.rounded_layout_oval_collapsed_no_border_m10);
                            m10h.layoutCategoriesShown.startAnimation(collapseAnimation);
                            m10h.layoutMenu.setOnClickListener(m10h.ocl);
                            isMenuShowed = false;
                        }

                    } else if (v == m10h.infoButton) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.ultimNotifHolder.datosCategoria) {
                        Set<String> pushCatId = Util.getCfg(MainActivity.this).pushIdCategoriesToList; // ids de categoria de ultimas noticias
                        NotificationFilter filter = new NotificationFilter();
                        filter.setSelection("id_category IN " + Util.generaCadenaInterrogantes(pushCatId.size()));
                        filter.setSelectionArgs(pushCatId.toArray(new String[pushCatId.size()]));

                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NotificationsListActivity.class);
                        intent.putExtra("com.bridario.puublix2.extra.notification_filter", filter);
                        intent.putExtra("Categoria", getString(R.string.unread_notifications));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (m10h.geoHolder != null && v == m10h.geoHolder.datosCategoria) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria("11000");
                        openCategory.setmContext(getApplicationContext());
                        // Passing an empty String array is the same as calling execute with no
                        // parameters.
                        openCategory.execute(new String[0]);
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, AlertasActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_geopromo));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.contactoHolder.datosCategoria) {
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, InfoActivity.class);
                        intent.putExtra("Categoria", getString(R.string.menu_contact));
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.registroHolder.datosCategoria) {
                        if (isUserLogged) {
                            logOut();
                        } else {
                            Intent intent = new Intent(MainActivity.this, PreRegisterActivity.class);
                            Util.startActivityWithTransition(MainActivity.this, intent);
                            MainActivity.this.finish();
                        }
                    } else if (v == m10h.profileHolder.datosCategoria) {
                        Intent intent = new Intent(MainActivity.this, PerfilActivity.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);
                    } else if (v == m10h.shopHolder.datosCategoria) {
                        OpenCategoryTask openCategory = new OpenCategoryTask();
                        openCategory.setIdCategoria("12000");
                        openCategory.setmContext(getApplicationContext());
                        openCategory.execute(new String[0]);

                        Intent intent = new Intent(MainActivity.this, PrincipalActivityShop.class);
                        Util.startActivityWithTransition(MainActivity.this, intent);

                        MainActivity.this.finish();
                    }
                    Utils.vibrate(MainActivity.this);
                } catch (Exception e) {

                }
            }
        };

        m10h.infoButton = (Button) findViewById(R.id.menuAdvertiserInfoButton);
        m10h.infoButton.setTypeface(robotoLight);
        m10h.infoButton.setOnClickListener(m10h.ocl);

        // Botones de Social Networks
        m10h.btnTwitter = (Button) findViewById(R.id.btnTw);
        m10h.btnFacebook = (Button) findViewById(R.id.btnFb);
        m10h.btnInstagram = (Button) findViewById(R.id.btnInstagram);
        m10h.btnLinkedIn = (Button) findViewById(R.id.btnLinkedIn);
        m10h.btnFacebook.setOnClickListener(m10h.ocl);
        m10h.btnTwitter.setOnClickListener(m10h.ocl);
        m10h.btnInstagram.setOnClickListener(m10h.ocl);
        m10h.btnLinkedIn.setOnClickListener(m10h.ocl);
        m10h.layoutMenu.setOnClickListener(m10h.ocl);
        // Both the menu button and the panel header toggle the panel.
        m10h.layoutMenuWithCategories.setOnClickListener(m10h.ocl);
        if ("".equals(Util.getCfg(MainActivity.this).twitter)) {
            m10h.btnTwitter.setVisibility(View.GONE);
        } else {
            m10h.btnTwitter.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(MainActivity.this).facebook)) {
            m10h.btnFacebook.setVisibility(View.GONE);
        } else {
            m10h.btnFacebook.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(MainActivity.this).instagram)) {
            m10h.btnInstagram.setVisibility(View.GONE);
        } else {
            m10h.btnInstagram.setVisibility(View.VISIBLE);
        }
        if ("".equals(Util.getCfg(MainActivity.this).linkedin)) {
            m10h.btnLinkedIn.setVisibility(View.GONE);
        } else {
            m10h.btnLinkedIn.setVisibility(View.VISIBLE);
        }
        // Contenedor de categorias
        m10h.listaCategoriasLayout = (ViewGroup) findViewById(R.id.listaCategoriasLayout);

        // Fixed rows follow the usual list order: unread notifications, config categories,
        // optional geo and shop, games, contact, profile and register.
        Tree.Node<Categoria> ultimNotifNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_unread_notifications), "", "V", true));
        m10h.ultimNotifHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(ultimNotifNode, m10h.listaCategoriasLayout, m10h.ultimNotifHolder, m10h.ocl);

        // Categorias del arbol de configuracion
        setupCategoriesM10();

        if (Util.getCfg(MainActivity.this).geoAlerts) {
            Tree.Node<Categoria> geoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_geopromo), "", "]", true));
            m10h.geoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(geoNode, m10h.listaCategoriasLayout, m10h.geoHolder, m10h.ocl);
        }

        if (Util.getCfg(MainActivity.this).shop) {
            Tree.Node<Categoria> shopNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.shop), "", "\u2013", true));
            m10h.shopHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
            addViewsRecursively(shopNode, m10h.listaCategoriasLayout, m10h.shopHolder, m10h.ocl);
        }

        anadirGameCategoryAndChilds(m10h.contactoHolder, m10h.listaCategoriasLayout);

        // Contacto
        Tree.Node<Categoria> contactoNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_contact), "", "\u00b5", true));
        m10h.contactoHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(contactoNode, m10h.listaCategoriasLayout, m10h.contactoHolder, m10h.ocl);
        // Profile
        Tree.Node<Categoria> profileNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.my_info), "", "R", true));
        m10h.profileHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(profileNode, m10h.listaCategoriasLayout, m10h.profileHolder, m10h.ocl);
        // Registro
        Tree.Node<Categoria> registroNode = new Tree.Node<Categoria>(new Categoria(0, false, "", getString(R.string.menu_register), "", "\u00a1", true));
        m10h.registroHolder = new CategoryNodeViewHolder(0, getLayoutInflater(), null);
        addViewsRecursively(registroNode, m10h.listaCategoriasLayout, m10h.registroHolder, m10h.ocl);
        registerViewSetVisibility(View.GONE);
    }

    /**
     * Setup each category
     *
     */
    private void setupCategoriesM10() {
        // Obtenemos todas las categorias que vienen en el arbol y las moldeamos
        Tree<Categoria> categoryData = Util.getCfg(this).catTree;
        // Renders each top-level category of the configured tree, with its descendants, into the
        // style-10 panel.
        List<Tree.Node<Categoria>> rootChildren = categoryData.getRoot().getChildren();
        for (Tree.Node<Categoria> rootChildNode : rootChildren) {
            addViewsRecursively(rootChildNode, m10h.listaCategoriasLayout, null);
        }
    }

    /**
     * Set height for wrap content
     *
     * @param context
     * @param v View
     */
    public static void setHeightForWrapContent(Activity context, View v) {
        // Measures v at the exact screen width with unbounded height, which yields the height its
        // content needs, then writes that height into v's layout params and into
        // altoMenuDesplegableM10h. The new height only takes effect on the next layout pass.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthDip = dm.widthPixels;
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthDip, View.MeasureSpec.EXACTLY);

        v.measure(widthMeasureSpec, heightMeasureSpec);
        int height = v.getMeasuredHeight();
        v.getLayoutParams().height = height;
        altoMenuDesplegableM10h = height;
    }

    /**
     * cerrar sesion
     *
     */
    public void logOut() {
        // Asks for confirmation. On accept it clears the login, registration, key and device
        // entries from preferences, closes any active Facebook session, then re-runs
        // checkRegistrationFields, checkRegister and checkLogin in the same order as onCreate so
        // the menu shows the logged-out state. Cancel only closes the dialog.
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
                editor.putString("idRegistro", "");
                editor.putString("udid", "");
                editor.putBoolean("user_logged_fb", false);
                SharedPreferencesCompat.apply(editor);

                try {
                    //for facebook session
                    Session s = Session.getActiveSession();
                    // closeAndClearTokenInformation also drops the cached token; any error here is
                    // ignored so the local logout still completes.
                    if (s != null) {
                        s.closeAndClearTokenInformation();
                    }
                } catch (Exception e) {
                }

                // cerrar sesion en campos del registro
                checkRegistrationFields();
                // cerrar sesion en area registro
                checkRegister();
                // cerrar sesion en profile
                checkLogin();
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
     * Dialogo de seleccion de idioma
     *
     */
    public void showDialogIdiomas() {
        // Shows a title-less dialog with a transparent background, listing Spanish first and then
        // one row per key of the locale object in the stored config JSON. Tapping a row stores its
        // code in myLanguageSelected, closes the dialog and calls setLocale, which recreates the
        // activity.
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.languages_dialog);
        dialog.setCancelable(true);
        dialog.setOwnerActivity(MainActivity.this);
        dialog.show();


        // The window is resized after show() to full width and the height of its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        // Language rows are added to this container from the dialog's layout.
        LinearLayout layoutLanguages = (LinearLayout) dialog.findViewById(R.id.layoutLanguages);

        LinearLayout rowLanguageEsp = (LinearLayout) getLayoutInflater().inflate(R.layout.row_language, null);
        rowLanguageEsp.setTag("es");
        rowLanguageEsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLanguageSelected = "es";
                dialog.cancel();
                setLocale(myLanguageSelected);
            }
        });
        ImageView imageLangEsp;
        TextView textLanguageEsp;
        imageLangEsp = (ImageView) rowLanguageEsp.findViewById(R.id.imageLanguage);
        textLanguageEsp = (TextView) rowLanguageEsp.findViewById(R.id.textLanguage);
        textLanguageEsp.setTextSize(14);
        textLanguageEsp.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));

        imageLangEsp.setImageResource(R.drawable.lang_esp);
        String starText = "Español";
        textLanguageEsp.setText(starText);
        layoutLanguages.addView(rowLanguageEsp);
        View vEsp = new View(getApplicationContext());
        vEsp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20));
        vEsp.setBackgroundColor(Color.parseColor("#FFFFFF"));
        layoutLanguages.addView(vEsp);

		/*
         * Rellenamos las vistas con los idiomas
		 */
        ArrayList<String> myLocalesJSON = new ArrayList<String>();

        // Obtenemos el último json de configuración guardado
        String newJson = mPreferences.getString("fullNewJsonConfig", "");
        // A missing or malformed config, or one without a locale object, leaves the list empty, so
        // only the Spanish row appears.
        try {
            JSONObject obj = new JSONObject(newJson);
            Iterator<String> keys = obj.getJSONObject("locale").keys();
            while (keys.hasNext()) {
                String key = keys.next();
                myLocalesJSON.add(key);
            }
        } catch (Exception e) {
        }

        for (int k = 0; k < myLocalesJSON.size(); k++) {
            LinearLayout rowLanguage = (LinearLayout) getLayoutInflater().inflate(R.layout.row_language, null);
            rowLanguage.setTag(myLocalesJSON.get(k));
            rowLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myLanguageSelected = v.getTag().toString();
                    dialog.cancel();
                    setLocale(myLanguageSelected);
                }
            });
            ImageView imageLang;
            TextView textLanguage;
            imageLang = (ImageView) rowLanguage.findViewById(R.id.imageLanguage);
            textLanguage = (TextView) rowLanguage.findViewById(R.id.textLanguage);
            textLanguage.setTextSize(14);
            textLanguage.setTextColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
            // Only en, it and ca get a flag and a name; any other code gets a row with the
            // layout's default image and text, still tappable with its code as tag.
            switch (myLocalesJSON.get(k)) {
                case "en":
                    imageLang.setImageResource(R.drawable.lang_ing);
                    textLanguage.setText("English");
                    break;
                case "it":
                    imageLang.setImageResource(R.drawable.lang_ita);
                    textLanguage.setText("Italiano");
                    break;
                case "ca":
                    imageLang.setImageResource(R.drawable.lang_fra);
                    textLanguage.setText("Català");
                    break;
            }
            layoutLanguages.addView(rowLanguage);
            // A 20px white spacer follows each row.
            View v = new View(getApplicationContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 20));
            v.setBackgroundColor(Color.parseColor("#FFFFFF"));
            layoutLanguages.addView(v);
        }
    }

    /**
     * Rebuilds the screen on any configuration change delivered here, so resources are read again
     * in the new locale: recreate() from API 11, and before that the activity finishes and
     * restarts itself with its own intent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks if the API version is HONEYCOMB or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Recreate method is only available since API 11
            recreate();
        } else {
            finish();
            startActivity(getIntent());
        }
    }

    /**
     * Saves the language code, points the app resources at a Locale built from it and calls
     * onConfigurationChanged directly to rebuild the screen; choosing "it", for example, makes the
     * recreated activity load its strings from the Italian resources.
     */
    public void setLocale(String lang){
        SharedPreferences.Editor editor;

        editor = mPreferences.edit();
        editor.putString("language", lang);
        SharedPreferencesCompat.apply(editor);

        myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        // updateConfiguration changes the shared Resources object, so strings loaded afterwards,
        // including by the recreated activity, use the new locale.
        res.updateConfiguration(conf, dm);

        //aplicamos la nueva configuracion
        onConfigurationChanged(conf);

    }

    /**
     * Decodes the Base64 background stored under bgBase64 and shows it in the given view. When
     * nothing is stored or the bytes are not an image, decodeByteArray returns null and the view
     * is cleared; malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private void changeBg(ImageView imagenBackground) {
        String bgBase64 = mPreferences.getString("bgBase64", "");
        byte[] decodedString = Base64.decode(bgBase64, Base64.DEFAULT);
        Bitmap logoEmpresaBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imagenBackground.setImageBitmap(logoEmpresaBitmap);
    }


    /** Este metodo intenta obtener la ultima posicion conocida del dispositivo a traves de la red */
    private LatLng trySetLocation() {
        // Returns the last position cached by the network provider as a LatLng, or null when there
        // is none; it never waits for a new fix. Without location permission getLastKnownLocation
        // throws SecurityException, which the catch in onCreate absorbs.
        LatLng myPosition = null;
        // Getting LocationManager object from System Service LOCATION_SERVICE
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        String provider = LocationManager.NETWORK_PROVIDER;

        // Getting Current Location
        Location fastLocation = locationManager.getLastKnownLocation(provider);
        if(fastLocation != null){
            double latitude = fastLocation.getLatitude();
            double longitude = fastLocation.getLongitude();
            myPosition = new LatLng(latitude,longitude);
        }
        return myPosition;
    }


    /**
     * Forwards each sync result broadcast to onActivityResult as a successful result with request
     * code 1, with the broadcast intent as its data.
     */
    public class ContentSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.onActivityResult(1, RESULT_OK, intent);
        }
    }

    /* Recibe los avisos de notificaciones remotas (actualizadas, borradas y añadidas) y muestra un toast */
    public class ContentUpdateReceiver extends BroadcastReceiver {

        /**
         * Each registered action maps to its own toast; the three actions match the filter built
         * in onResume.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            //Comprobamos el tipo de acción
            if (intent.getAction().equals("com.bridario.puublix2.action.remote_update_notification")) {
                Util.showToast(MainActivity.this, R.string.notify_updated_notifications);
            } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_delete_notification")) {
                Util.showToast(MainActivity.this, R.string.notify_deleted_notifications);
            } else if (intent.getAction().equals("com.bridario.puublix2.action.remote_add_notification")) {
                Util.showToast(MainActivity.this, R.string.notify_added_notifications);
            }
        }

    }

    /**
     * Fetches a URL with GET and returns the body only for HTTP 201; any other status or I/O error
     * yields null and onPostExecute does nothing. When a body arrives, its found field decides
     * whether the register entry reads logout or register/login, and a value other than "true"
     * also clears the stored API key and marks the user logged out.
     */
    class IsUserRegistered extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            try {
                response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();
                // Only 201 is accepted; for other statuses the body is closed and an IOException
                // thrown, which the catch below turns into a null result.
                if (statusLine.getStatusCode() == 201) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    responseString = out.toString();
                } else {
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
            } finally {
                // Shutting the connection manager down in finally releases the connection on every
                // path, including errors.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {

                // A reply without a found string, or one that is not JSON, leaves found empty and
                // is handled as not registered.
                String found = "";
                try {
                    org.json.JSONObject jObject = new org.json.JSONObject(result);
                    found = jObject.getString("found");
                } catch (JSONException e) {
                }


                // Only the exact string "true" counts; any other value falls to the else branch.
                if (found.equals("true")) {
                    isUserRegister = true;
                    registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_logout));
                } else {
                    isUserRegister = false;
                    registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_register) + " / " + getApplicationContext().getResources().getString(R.string.loginRegistro));
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("X-API-KEY", ""); //borramos el api_key
                    editor.putBoolean("is_user_logged", false); //indicamos que no estamos registrados
                    SharedPreferencesCompat.apply(editor);
                }
                registerViewSetVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts the configured email as a UTF-8 form to the given URL and, on HTTP 200, reads the key
     * field of the JSON reply into x_api_key and the preferences, then starts LocationService when
     * geo alerts are on. opciondeVuelta carries the outcome from the background thread to
     * onPostExecute: 0 means the request failed, 1 success, 2 a reply other than 200.
     */
    public class GetApiKey extends AsyncTask<String, String, String> {

        private boolean showProgressDialog = false;

        public boolean isShowProgressDialog() {
            return showProgressDialog;
        }

        public void setShowProgressDialog(boolean showProgressDialog) {
            this.showProgressDialog = showProgressDialog;
        }

        int opciondeVuelta = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... uri) {

            String pageresult = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(uri[0]);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", Util.getCfg(getApplicationContext()).email));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                HttpResponse response = httpclient.execute(httppost);
                // The body is read before the status check, so pageresult holds the reply text
                // whatever the status.
                pageresult = EntityUtils.toString(response.getEntity());
                StatusLine status = response.getStatusLine();
                if (status.getStatusCode() == HttpStatus.SC_OK) {
                    opciondeVuelta = 1;
                } else {
                    opciondeVuelta = 2;
                }

            } catch (ClientProtocolException e1) {
            } catch (IOException e) {
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

            return pageresult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Outcomes 0 and 2 match no case, so a failed request changes neither the stored key
            // nor the location service.
            switch (opciondeVuelta) {

                case 1:

                    //obtenemos el KEY-API
                    try {

                        org.json.JSONObject jObject = new org.json.JSONObject(result);
                        // If the reply has no key field, x_api_key keeps its current value, and
                        // that value is what gets stored.
                        x_api_key = jObject.getString("key");


                    } catch (JSONException e) {
                    }

                    //escribimos en las sharedPreferences
                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putString("X-API-KEY", x_api_key); //guardamos el api_key
                    SharedPreferencesCompat.apply(editor);

                    //miramos si esta configurada la geolocalizacion
                    if (Util.getCfg(getApplicationContext()).geoAlerts) {

                        //arrancamos el servicio de localizacion
                        Intent intentLocation = new Intent(getApplicationContext(), LocationService.class);
                        startService(intentLocation);

                    }


                    break;


            }

        }
    }

    /**
     * Animates a view's width and height together between zero and the static panel size: type 0
     * grows from zero to that size, any other type shrinks from it. It is its own listener so it
     * can change the menu background when a collapse ends.
     */
    public class ExpandCollapseAnimation extends Animation implements android.view.animation.Animation.AnimationListener {
        private View mAnimatedView;
        private int mEndHeight;
        private int mEndWidth;
        private int mType;
        private LinearLayout layoutMenuShown;
        private LinearLayout layoutMenu;

        public ExpandCollapseAnimation(View view, int duration, int type, LinearLayout layoutMenu, LinearLayout layoutMenuShown) {
            setDuration(duration);
            mAnimatedView = view;
            // The end size is copied here, so setHeightForWrapContent must have run before the
            // animation is created.
            mEndWidth = anchoMenuDesplegableM10h;
            mEndHeight = altoMenuDesplegableM10h;
            mType = type;
            // An expansion starts at zero size and visible, so the panel does not appear at full
            // size before the first frame.
            if (mType == 0) {
                mAnimatedView.getLayoutParams().width = 0;
                mAnimatedView.getLayoutParams().height = 0;
                mAnimatedView.setVisibility(View.VISIBLE);
            }
            this.layoutMenu = layoutMenu;
            this.layoutMenuShown = layoutMenuShown;
            setAnimationListener(this);
        }


        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // With a 300x400 end size at interpolated time 0.5, expanding sets 150x200 and
            // collapsing sets 300-150 by 400-200, also 150x200.
            if (interpolatedTime < 1.0f) {

                if (mType == 0) {
                    mAnimatedView.getLayoutParams().height = (int) ((mEndHeight) * interpolatedTime);
                    mAnimatedView.getLayoutParams().width = (int) ((mEndWidth) * interpolatedTime);
                } else {
                    mAnimatedView.getLayoutParams().width = mEndWidth - (int) ((mEndWidth) * interpolatedTime);
                    mAnimatedView.getLayoutParams().height = mEndHeight - (int) ((mEndHeight) * interpolatedTime);
                }
                mAnimatedView.requestLayout();
            } else {

                // At the end an expansion snaps to the full size, and a collapse sets the height
                // to 0 and hides the view.
                if (mType == 0) {
                    mAnimatedView.getLayoutParams().width = mEndWidth;
                    mAnimatedView.getLayoutParams().height = mEndHeight;
                } else {
                    mAnimatedView.getLayoutParams().height = 0;
                    mAnimatedView.setVisibility(View.GONE);
                }

                mAnimatedView.requestLayout();
            }

        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only a collapse changes the background here; for an expansion the listener already
            // set the open background before starting.
            ExpandCollapseAnimation anim = (ExpandCollapseAnimation) animation;
            if (anim.mType == 1) {
                layoutMenu.setBackgroundResource(R.drawable.rounded_layout_oval_collapsed_m10);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }


    }

    /**
     * View cache for style 1, plus the WebView state of the social panel: loadingPage and
     * mButtonSelected are shared between the click listener and CustomWebViewClient.
     */
    private static class M1UiHolder {

        public M1UiHolder(Context _context) {
            mContext = _context;
        }

        private SlidingMenu slidingMenu;

        /**
         * Inner rather than static, so it reads the enclosing holder's mWebView, mButtonSelected
         * and loadingPage.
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
                // The tapped social button is disabled only while its first page loads, when there
                // is no back history; later navigation inside that page leaves it enabled.
                if (!mWebView.canGoBack()) {
                    mButtonSelected.setEnabled(false);
                }

                loadingPage = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mButtonSelected.isEnabled()) {
                    mButtonSelected.setEnabled(true);
                }

                // Clearing loadingPage lets the listener accept the next social button tap.
                loadingPage = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The toast puts a fixed prefix before the WebView's error description.
                String errorMessage = "BUM!" + description;
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        private Button mButtonSelected;
        /**
         * Set by CustomWebViewClient and read by the style-1 listener to ignore social taps while
         * a page loads.
         */
        private boolean loadingPage = false;
        private WebView mWebView;
        private TextView mTitle;
        private TextView mDescription;
        private RelativeLayout descriptionImageContentLayout;
        private ImageView mImageBackground;

        private ImageView slidingCategoryLabelImageView;
        private ImageView slidingSocialLabelImageView;
        private Button mTwitterView;
        private Button mFacebookView;
        private Button mInstagramView;
        private Button mLinkedInView;
        private TextView mLoadPercentageView; //Barra de progreso porcentual
        private ProgressBar mProgressBar; //Barra de progreso circular

        private ViewGroup listaCategoriasLayout;
        private Button infoButton;

        //layout para añadir los botones de social buttons de la app...
        private LinearLayout mSocialContent;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;

        private ScrollView scrollView;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;

        private View.OnClickListener ocl;
    }

    /**
     * View cache for style 5: the sliding menu, the information card with its optional contact
     * rows, and the fixed category rows.
     */
    private static class M5UiHolder {

        public M5UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ViewGroup listaCategoriasLayout;
        private SlidingMenu slidingMenu;
        private LinearLayout mAppMailLayout;
        private LinearLayout mAppPhoneLayout;
        private LinearLayout mAppWebLayout;
        private ScrollView scrollView;

        private Button mButtonSelected;

        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private RelativeLayout descriptionImageContentLayout;
        private TextView mAppDescTextView;
        private TextView mAppInfoTextView;
        private TextView slidingCategoryButtoTextView;
        private TextView mAppMailTextView;
        private TextView mAppPhoneTextView;
        private TextView mAppWebTextView;

        private TextView mAppNameTextView;
        private TextView mAppTwitterTextView;
        private TextView mAppFacebookTextView;
        private TextView mAppInstagramTextView;
        private TextView mAppLinkedInTextView;


        private TextView mAppMailTextIcon;
        private TextView mAppPhoneTextIcon;
        private TextView mAppWebTextIcon;
        private View mainSeparatorView;
        private Context mContext;
        private View.OnClickListener ocl;
    }


    /**
     * View cache for style 7; its social and register buttons are RelativeLayouts, and imgFooter
     * receives the tinted strip built after the first layout pass.
     */
    private static class M7UiHolder {
        public M7UiHolder(Context _context) {
            mContext = _context;
        }

        private ImageView mImageBackground;
        private ImageView imgFooter;
        private ScrollView scrollViewm7;
        private LinearLayout mLayoutAppView;

        private TextView tituloApp;
        private TextView imageInfo;
        private ViewGroup listaCategoriasLayout;
        private LinearLayout mAuxiliarView;


        private TextView mRegisterText;
        private RelativeLayout mLayoutStickyBox;
        private RelativeLayout mRegisterView;
        private RelativeLayout mTwitterView;
        private RelativeLayout mFacebookView;
        private RelativeLayout mInstagramView;
        private RelativeLayout mLinkedInView;
        public ImageView imageForFotter;


        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private Context mContext;
        private View.OnClickListener ocl;

        private View viewTransM7;
        private View viewTrans;

    }

    /**
     * View cache for style 10: layoutMenu and layoutMenuWithCategories toggle the pull-down panel
     * layoutCategoriesShown, and mContext is cast to Activity when the panel is measured.
     */
    private static class M10UiHolder {

        public M10UiHolder(Context _context) {
            mContext = _context;
        }


        private View vistaSemiTransparente;
        private ImageView mImageBackground;
        private TextView mTitle;

        private TextView mDescription;
        private LinearLayout layoutMenu;

        private Button btnTwitter;
        private Button btnFacebook;
        private Button btnInstagram;
        private Button btnLinkedIn;

        private ViewGroup listaCategoriasLayout;
        private Button infoButton;
        private LinearLayout layoutMenuWithCategories;

        private CategoryNodeViewHolder shopHolder;
        private CategoryNodeViewHolder registroHolder;
        private CategoryNodeViewHolder profileHolder;
        private CategoryNodeViewHolder geoHolder;
        private CategoryNodeViewHolder contactoHolder;
        private CategoryNodeViewHolder ultimNotifHolder;
        private TextView txtMenu;

        private TextView txtMenuPullDown;
        private LinearLayout separadorLayout;
        private LinearLayout layoutCategoriesShown;
        private android.view.View.OnClickListener ocl;
        private Context mContext;
    }
}
