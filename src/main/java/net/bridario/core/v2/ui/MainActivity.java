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

public class MainActivity extends FragmentActivity{
	
	AppGlobals appStatus;
	
	private static final int SYNC_PROGRESSBAR_DIALOG = 1;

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
	private static int altoMenuDesplegableM10h;
	private static int anchoMenuDesplegableM10h;

	
    private ViewGroup mLayoutRootNode;
    
    private ContentUpdateReceiver mContentUpdateReceiver = new ContentUpdateReceiver();
    private ContentSyncReceiver mContentSyncReceiver = new ContentSyncReceiver();
    private SharedPreferences mPreferences;
    
    
    private boolean isUserRegister = false;
    private boolean isUserLogged = false;
    private boolean emptyRegistrationFields;
    
    private String x_api_key = "";
    private String jsonForRegister = "";
    
    private String idUserdeVice = "";
    private String myLanguageSelected = "es";
    private Locale myLocale;
    
    private int contadorChildren = 0;
    private boolean isMenuShowed = false;
    
    DisplayImageOptions options;
  	protected ImageLoader imageLoader = ImageLoader.getInstance();

  	private Handler mHandler = new Handler();

  	public static ImageView imgForFooter;
	    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(Util.getMainActivityLayoutResId(this));

	    // setStatusBarColor exists only from API 21, and the status bar colour is applied only
	    // when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

	        // Status bar uses a darker shade of the app's main colour
	        float[] hsv = new float[3];

	        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
	        // this is outside any try block, so mainColorHEX must hold a valid colour such as
	        // "#RRGGBB".
	        int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
	        Color.colorToHSV(color, hsv);
	        // Scaling only the value channel by 0.8 darkens the colour while keeping hue and
	        // saturation, so a value of 1.0 becomes 0.8 and 0.5 becomes 0.4.
	        hsv[2] *= 0.8f;
	        color = Color.HSVToColor(hsv);

	        getWindow().setStatusBarColor(color);
	    }
			    
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        setupImageWorker();

          appStatus = ((AppGlobals) getApplicationContext()); 

          

          // This must run before the register/login checks and setTypeFace. Those calls reach
          // views through the holder for the active menu type and through mLayoutRootNode without
          // null checks.
          setupUi();

          profileViewSetVisibility(View.GONE);
          
          
          // This must come before checkRegister and checkLogin, because both read the
          // emptyRegistrationFields value it sets.
          checkRegistrationFields();
          
          checkRegister();

          checkLogin();
          
          if(Util.getCfg(this).showMainBanner) {
        	  findViewById(R.id.fragment_banner).setVisibility(View.VISIBLE);
          }
          else {
        	  findViewById(R.id.fragment_banner).setVisibility(View.GONE);
          }
          
  		requestUpdateDataToServer();

  		setTypeFace();
  		
  		// Any exception from the location lookup or the analytics task is swallowed, so onCreate
  		// always finishes.
  		try 
  		    {
  				LatLng myPositionForFirsInstall = trySetLocation();
  				// The first-install report is sent only while this flag is false, which is also
  				// its value when it has never been stored.
  				if(!mPreferences.getBoolean("is_first_install_analytics", false)) {
  					FirstInstallTask firstInstall = new FirstInstallTask();
  					firstInstall.setmContext(getApplicationContext());
  					firstInstall.setUdid(Utils.getUDID(getApplicationContext()));
  					// Without a position, empty strings are sent rather than null.
  					if(myPositionForFirsInstall == null) {
  						firstInstall.setLatitud("");
  						firstInstall.setLongitud("");
  					}
  					else {
  						firstInstall.setLatitud(String.valueOf(myPositionForFirsInstall.latitude));
  						firstInstall.setLongitud(String.valueOf(myPositionForFirsInstall.longitude));
  					}
  					firstInstall.execute();
		  		}
  		    }
  		    catch(Exception e)
  		    {
  		    }
        
	}
    
	/**
	 * The ImageLoader instance is shared and initialised here. Empty URIs and failed loads both
	 * show R.drawable.bg. RGB_565 uses 2 bytes per pixel with no alpha, so a 1000x1000 image takes
	 * about 2 MB instead of 4 MB.
	 */
	private void setupImageWorker() {
		  ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(getApplicationContext());
		  imageLoader.init(config);
		  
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
	 * Reads the stored config JSON and mirrors the result into "registration_fields_set" as the
	 * inverse of emptyRegistrationFields. A missing config ("") or a missing "registrationField"
	 * array throws, and the catch treats that as empty. If "categoriesNew" is absent, nothing
	 * changes and the previous field value is returned.
	 */
	private boolean checkRegistrationFields(){
	  	jsonForRegister = mPreferences.getString("fullNewJsonConfig", "");
	  	try {
			JSONObject newJsonToMainActivity = new JSONObject(jsonForRegister);		   				
			if(newJsonToMainActivity.has("categoriesNew")){
				JSONArray registrationFields = newJsonToMainActivity.getJSONArray("registrationField");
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
	  		emptyRegistrationFields = true;
	  		SharedPreferences.Editor editor = mPreferences.edit();
	  		editor.putBoolean("registration_fields_set", false);
	  		SharedPreferencesCompat.apply(editor);
	  	}
	  	
	  	return emptyRegistrationFields;
	}
    
    /**
     * Views change only when registration fields exist and registerWizard is on. Otherwise they
     * keep whatever state they already had. A logged-in user sees the logout text and the profile
     * entry. Anyone else sees the register/login text with the profile hidden.
     */
    private void checkLogin(){
        isUserLogged = mPreferences.getBoolean("is_user_logged", false);
        if(!emptyRegistrationFields && Util.getCfg(getApplicationContext()).registerWizard) {
			if(isUserLogged)
			{
				registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_logout));
				registerViewSetVisibility(View.VISIBLE);
				profileViewSetVisibility(View.VISIBLE);
			}
			else
			{
				registerViewSetText(getApplicationContext().getResources().getString(R.string.menu_register) + "  " + "/ " + getApplicationContext().getResources().getString(R.string.loginRegistro));
				registerViewSetVisibility(View.VISIBLE);
				profileViewSetVisibility(View.GONE);
			}
        }
	}

    /**
     * Fonts are applied under mLayoutRootNode, so setupUi must have set it first. tipoInterfaz 3
     * uses light and 10 uses medium. Values 6, 9 and any others not listed leave fonts unchanged.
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

    @Override
    protected void onPause() {
        super.onPause();

        // These receivers are registered in onResume, and the two must stay paired.
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        unregisterReceiver(mContentUpdateReceiver);
        unregisterReceiver(mContentSyncReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // These receivers are listened for only while the activity is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bridario.puublix2.action.remote_add_notification");
        intentFilter.addAction("com.bridario.puublix2.action.remote_update_notification");
        intentFilter.addAction("com.bridario.puublix2.action.remote_delete_notification");
        registerReceiver(mContentUpdateReceiver, intentFilter);

        registerReceiver(mContentSyncReceiver, new IntentFilter(
                "com.bridario.puublix2.action.ACTION_SYNC_RESULT"));
    }

    /**
     * Back first unwinds the UI of the active menu type. It falls through to the default behaviour
     * when that type's holder is null or the type has no special handling.
     */
    @Override
    public void onBackPressed() {
        if (Util.getCfg(this).tipoMenuPrincipal == 1 && m1h != null) {
            // When the secondary menu is showing, the WebView's history is consumed first, and the
            // menu closes only once there is nothing to go back to.
            if (m1h.slidingMenu.isSecondaryMenuShowing()) {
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
	        // Back moves up one category level. At a node without a parent, the default back
	        // behaviour runs.
	        if (m4h.lastCategoryNode != null) {
		        Tree.Node<Categoria> tempNode = m4h.lastCategoryNode.getParent();
		        if (tempNode != null) {
			        replaceCategoriesM4ChildrenOfNode(tempNode);
		        } else {
			        super.onBackPressed();
		        }
	        }

        } else if (Util.getCfg(this).tipoMenuPrincipal == 5 && m5h != null) {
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
     * A tipoMenuPrincipal outside 1 to 10 builds no menu and leaves every holder null.
     */
    private void setupUi() {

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
     * Also loads id_device as a side effect. The result is true only when a non-empty API key is
     * stored.
     */
    public boolean checkApiKey() {
    	x_api_key = mPreferences.getString("X-API-KEY", "");
    	idUserdeVice = mPreferences.getString("id_device", "");
		return !(x_api_key.equals(""));
	}
    
    private void checkRegister() {
		mPreferences.getString("emailRegistro", "");
					
		
		// An API key is requested only when none is stored yet.
		if(!checkApiKey()) {
			GetApiKey getApiKey = new GetApiKey();
			getApiKey.execute("http://www.api-host.example/api/login/getapikey");
		}
	
		isUserRegister = mPreferences.getBoolean("is_user_registered", false);

		
		// A registered user gets the register entry hidden. The checkLogin call below can show it
		// again with the logout text, so login state takes precedence.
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
     * Only the holder matching tipoMenuPrincipal is touched, so only that holder needs to exist.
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
     * The argument is the final display text, not a resource id. Types 6 and 8 show it upper-cased
     * using the default locale.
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
			// The text is read back and upper-cased after being set, so the displayed text is
			// always upper case for type 6.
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
     * Views for menu type 2. The register helpers touch registroHolder here only when
     * tipoMenuPrincipal is 2.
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
     * Views for menu type 3. The register helpers touch registroHolder here only when
     * tipoMenuPrincipal is 3.
     */
    private static class M3UiHolder {
        private Context mContext;
        private ImageView mImageBackground;

        private ImageView mFacebookView;
        private ImageView mTwitterView;
        private ImageView mInstagramView;
        private ImageView mLinkedInView;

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
     * Views for menu type 4. The register entry is a plain View whose label is found by
     * R.id.registerText.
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
         * This is the category currently shown. onBackPressed navigates to its parent.
         */
        private Tree.Node<Categoria> lastCategoryNode;

        public M4UiHolder(Context context) {
            mContext = context;
        }
    }    
    
    /**
     * Views for menu type 6. slidingMenu is closed by onBackPressed before the activity itself
     * handles back.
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
     * Views for menu type 8, with back navigation through lastCategoryNode as in type 4.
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
        /**
         * This is the category currently shown. onBackPressed navigates to its parent.
         */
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
     * Views for menu type 9. The register helpers touch registroHolder here only when
     * tipoMenuPrincipal is 9.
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
}
