/*
 * Runs a shop screen with three parts: a side drawer holding category and policy rows, a head bar
 * with a cart badge, and a content frame whose fragment changes as the user picks entries. When
 * created, it shows either the cart or the main fragment. If the network is up, it also starts
 * three background GET requests that send a stored API key. The first returns product ids that are
 * removed from the local cart, the second returns shop settings saved to default preferences, and
 * the third returns a category tree built into drawer rows. Drawer rows keep their Categoria in
 * the view tag, which a shared listener reads to open product lists or to show and hide child
 * rows.
 */
package net.bridario.core.v2.ui.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.shop.Categoria;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.shop.ProductoFilter;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.FontUtils.Font;
import net.bridario.core.v2.util.ProgressWheel;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the policy rows, the exit row, the cart icon and the refresh icon, and tells
 * them apart by view identity.
 */
public class PrincipalActivityShop extends FragmentActivity implements OnClickListener {
	
	private Context mContext;
	private SharedPreferences mPreferences;
	private Resources resources;
	/**
	 * Set by menu actions to the fragment they just built, before that fragment is passed to
	 * switchContent.
	 */
	private Fragment currentFragment;
	/**
	 * The fragment last placed in the frame by onCreate, switchContent or switchContentAndRestart;
	 * switchContentToListNots leaves it unchanged.
	 */
	Fragment fragmentAReiniciar;
	private TextView mTitle, mMenuCountChart, mMenuIcon, mMenuChart, mMenuSearch;
	private TextView mRefreshIcon;
	
	private DrawerLayout drawer;

	private DrawerArrowDrawable drawerArrowDrawable;
	private ProgressWheel progressWheel;
	/**
	 * Last slide offset seen by the drawer listener, from 0 when closed to 1 when fully open; only
	 * that listener writes it or flipped.
	 */
	private float offset;
	private boolean flipped;
	private Handler mHandler = new Handler();
	
	private ImageView imageView;

	private LinearLayout mLayoutCategories, mLayoutPoliticaPrivacidad, mLayoutPoliticaEnvio, mLayoutPoliticaVentas,
						 mLayoutSalir;
	private ViewGroup mLayoutRootNode;
	
	private RelativeLayout mHeadBar;
	
	public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String ICON = "icon";
    public static final String ID = "id";
    
    /**
     * Starts false and nothing in this class changes it.
     */
    private boolean isUserRegistered = false;
    
    /**
     * x_api_key comes from default preferences in onCreate and is sent as a header by each
     * request; it is "" when the key is absent. vengo_de holds the "Vengo" intent extra and is
     * null when the extra is missing.
     */
    private String x_api_key = "", vengo_de = "";	

	/**
	 * Built in setupWidgets before any request starts, so they exist when GetCategorias colours
	 * its rows: pressed text uses the configured main colour, otherwise black for top rows and
	 * grey for child rows.
	 */
	private ColorStateList mainColorStateList, childColorStateList;
	
	/**
	 * Set only once, in setupWidgets; later recounts update the badge text but not this field.
	 */
	private int numProductosCarrito = 0;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.principal_shop);
		
        // The status bar colour is the configured main colour with its HSV value scaled by 0.8,
        // which keeps hue and saturation; a value of 1.0 becomes 0.8, so the bar is darker than
        // the head bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            float[] hsv = new float[3];
            int color;
            color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
            Color.colorToHSV(color, hsv);
            hsv[2] *= 0.8f;
            color = Color.HSVToColor(hsv);
            window.setStatusBarColor(color);
        }
        
        // Must be set before setupWidgets, which passes mContext to the config and font helpers.
        mContext = this;

        setupWidgets();
        
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		try{
			// getStringExtra returns null when the extra is absent, so any value at all, even an
			// empty one, sends the user to the cart below.
			vengo_de = getIntent().getStringExtra("Vengo");
		}catch(Exception e){
			
		}
		x_api_key = mPreferences.getString("X-API-KEY", "");
		
		if (vengo_de != null) {
			fragmentAReiniciar=new CarritoFragment();
		} else {
			fragmentAReiniciar=new MainFragment();
		}
		// This first commit leaves the title alone, so it keeps the shop string set in
		// setupWidgets.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragmentAReiniciar ).commit();
		mMenuSearch.setVisibility(View.GONE);

		// Offline, no request starts and NoInternetFragment replaces the fragment that was just
		// committed.
		if(Utils.networkAvailable(mContext))	{

			try {
				// Deleted products are requested first, then settings, then categories; the tasks
				// return on the UI thread independently of one another.
				new GetDeletedProducts().execute("https://www.shop-service.example/api/shop/deletedproducts/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
			} catch (Exception ex) {
			}  
		
	        try {
				new GetShipmentPosibilities().execute("https://www.shop-service.example/api/shop/config/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);    
			} catch (Exception e) {
				} 
			
	        try {
				new GetCategorias().execute("https://www.shop-service.example/api/shop/categories/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
			} catch (Exception e) {
				} 
		}else {
			currentFragment = new NoInternetFragment();
			switchContent(currentFragment);
		}	
		
	}

	/**
	 * Must run after setContentView, because every view lookup depends on it, and after mContext
	 * is set.
	 */
	private void setupWidgets() {
				
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		imageView = (ImageView) findViewById(R.id.drawer_indicator);
        
        resources = getResources();
        
        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
        progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
        
        drawerArrowDrawable = new DrawerArrowDrawable(resources);
        drawerArrowDrawable.setStrokeColor(Color.parseColor("#FFFFFF"));
        
        imageView.setImageDrawable(drawerArrowDrawable);

        drawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The stored offset is fed to the arrow drawable below on every slide event, not
                // only at the ends.
                offset = slideOffset;

                // Sometimes slideOffset ends up so close to but not quite 1 or 0.
                if (slideOffset >= .995) {
                    flipped = true;
                    drawerArrowDrawable.setFlip(flipped);
                } else if (slideOffset <= .005) {
                    flipped = false;
                    drawerArrowDrawable.setFlip(flipped);
                }

                // Morphs the indicator between its closed and open shapes; the flip flag set above
                // decides which way it points.
                drawerArrowDrawable.setParameter(offset);
            }
        });
		
		// Toggles the drawer. The policy rows call performClick on this view, so they also toggle
		// the drawer rather than only closing it.
		imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if (drawer.isDrawerVisible(GravityCompat.START)) {
	            	drawer.closeDrawer(GravityCompat.START);
	             } else {
	            	 drawer.openDrawer(GravityCompat.START);
	             }
			}
        });
		
		// LAYOUT DEL MENU LATERAL  /////////////////////////////
		mLayoutRootNode = (ViewGroup) findViewById(R.id.shop_home_menu_rootNode);
		// Starts with the rows from the layout; GetCategorias appends category rows here and the
		// refresh path clears them first.
		mLayoutCategories = (LinearLayout) findViewById(R.id.layoutCategorias);
		mLayoutCategories.setOnClickListener(PrincipalActivityShop.this);
		mLayoutPoliticaPrivacidad = (LinearLayout) findViewById(R.id.politicaPrivacidad);
		mLayoutPoliticaPrivacidad.setOnClickListener(PrincipalActivityShop.this);
		mLayoutPoliticaEnvio = (LinearLayout) findViewById(R.id.politicaEnvio);
		mLayoutPoliticaEnvio.setOnClickListener(PrincipalActivityShop.this);
		mLayoutPoliticaVentas = (LinearLayout) findViewById(R.id.politicaVentas);
		mLayoutPoliticaVentas.setOnClickListener(PrincipalActivityShop.this);
		mLayoutSalir = (LinearLayout) findViewById(R.id.layoutSalir);
		mLayoutSalir.setOnClickListener(PrincipalActivityShop.this);


		// LAYOUT PRINCIPAL ///////////////////////////////		
		 
        mTitle = (TextView)findViewById(R.id.titleScreen);
        mTitle.setText(R.string.shop);
        
        mHeadBar = (RelativeLayout)findViewById(R.id.shop_home_bar);
        mHeadBar.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
        
        mMenuCountChart = (TextView)findViewById(R.id.shop_home_bar_chart_count);
		// Reads the cart synchronously from the content provider on the UI thread;
		// ObtenerProductosCarrito already writes the badge, so the next line sets the same text
		// again.
		numProductosCarrito = ObtenerProductosCarrito();
        mMenuCountChart.setText(String.valueOf(numProductosCarrito));
        
        FontUtils.setTypeFace(mContext, mLayoutRootNode, Font.ROBOTO_MEDIUM, true, false);
        
        mMenuIcon = (TextView)findViewById(R.id.menu);
        mMenuIcon.setTypeface(Util.getCategoriasFont(mContext));

		mRefreshIcon = (TextView)findViewById(R.id.refresh);
		mRefreshIcon.setTypeface(Util.getToolsFont(mContext));
		mRefreshIcon.setOnClickListener(PrincipalActivityShop.this);
        
        mMenuSearch = (TextView)findViewById(R.id.shop_home_bar_search);
		mMenuSearch.setTypeface(Util.getToolsFont(mContext));
       
        mMenuChart = (TextView)findViewById(R.id.shop_home_bar_chart);       
        mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
        mMenuChart.setOnClickListener(PrincipalActivityShop.this);   
        
        // ColorStateList uses the first state set that matches, so the pressed entry must come
        // before the empty set, which matches everything.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] {}
        };

        int[] colors = new int[] {
        		Color.parseColor(Util.getCfg(mContext).mainColorHEX),
        		Color.parseColor("#000000")
        };

        mainColorStateList = new ColorStateList(states, colors);
		
        int[][] states2 = new int[][] {
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] {}
        };

        int[] colors2 = new int[] {
        		Color.parseColor(Util.getCfg(mContext).mainColorHEX),
        		Color.parseColor("#666666")
        };

        childColorStateList = new ColorStateList(states2, colors2);
        
	}
	
	public void showToast(int message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The three policy rows each open a WebFragment with an empty link and a title taken from
		// string resources; switchContent then shows that title in the bar.
		if(v == mLayoutPoliticaPrivacidad) {
			imageView.performClick();
			 mMenuSearch.setVisibility(View.GONE);
	         Bundle b = new Bundle();
	         b.putString("link", "");
	         b.putString("titulo", getApplicationContext().getResources().getString(R.string.privacy_policy));
	         currentFragment = new WebFragment();
	         currentFragment.setArguments(b);
	         switchContent(currentFragment);	         
		} else if (v==mLayoutPoliticaEnvio) {
			imageView.performClick();
			 mMenuSearch.setVisibility(View.GONE);
	         Bundle b = new Bundle();
	         b.putString("link", "");
	         b.putString("titulo", getApplicationContext().getResources().getString(R.string.send_policy));
	         currentFragment = new WebFragment();
	         currentFragment.setArguments(b);
	         switchContent(currentFragment);	
		} else if (v==mLayoutPoliticaVentas) {
			imageView.performClick();
			mMenuSearch.setVisibility(View.GONE);
			Bundle b = new Bundle();
			b.putString("link", "");
			b.putString("titulo", getApplicationContext().getResources().getString(R.string.sales_policy));
			currentFragment = new WebFragment();
			currentFragment.setArguments(b);
			switchContent(currentFragment);	
		} else if (v==mMenuChart) {
			// Unlike the policy rows, the cart icon closes the drawer only when it is visible, so
			// it never opens it.
			if (drawer.isDrawerVisible(Gravity.START)) {
				drawer.closeDrawer(Gravity.START);
			}
			mMenuSearch.setVisibility(View.GONE);
			Bundle b = new Bundle();
			b.putString("titulo", getString(R.string.carrito));
			currentFragment = new CarritoFragment();
			currentFragment.setArguments(b);
			switchContent(currentFragment);	
		}  else if (v==mLayoutSalir) {
			closeActivity();     
		} else if (v==mRefreshIcon){
			if(Utils.networkAvailable(mContext)) {
				try {
					new GetDeletedProducts().execute("https://www.shop-service.example/api/shop/deletedproducts/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception ex) {
				}  
			
		        try {
					new GetShipmentPosibilities().execute("https://www.shop-service.example/api/shop/config/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);    
				} catch (Exception e) {
					} 
				
				// Only the refresh path clears the category rows, so running the category request
				// again does not add duplicates.
				mLayoutCategories.removeAllViews();

				try {
					new GetCategorias().execute("https://www.shop-service.example/api/shop/categories/format/json/idAdvertiser/" + Util.getCfg(mContext).idAdvertiser);
				} catch (Exception e) {
					}
			} else {
				currentFragment = new NoInternetFragment();
				switchContent(currentFragment);
			}

		}
		// Runs after every click that reaches this handler, including clicks that match none of
		// the branches.
		Utils.vibrate(mContext);
	}

    @Override
    public void onBackPressed() {
    	// Whatever the superclass does, closeActivity then finishes this screen and starts
    	// MainActivity, so Back always leads there.
    	super.onBackPressed();
    	closeActivity();
    }
    
    private void closeActivity() {
    	// Finishes this screen, then sets the transition animation and starts MainActivity with a
    	// boolean extra set to true.
    	PrincipalActivityShop.this.finish();
    	overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
    	Intent i = new Intent(PrincipalActivityShop.this, MainActivity.class);
    	i.putExtra("com.bridario.puublix2.extra.force_sync", true);		
    	startActivity(i);		
    }
    
    /**
     * Replaces the frame's fragment and records it in fragmentAReiniciar. The title comes from the
     * "titulo" argument: a fragment with no arguments throws here and gets "Oops!", while a bundle
     * without that key gives a null, empty title.
     */
    public void switchContent(Fragment f) {  
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commit();
        fragmentAReiniciar = f;
        try {
        		mTitle.setText(f.getArguments().getString("titulo"));
        	}catch(Exception e) {
        		mTitle.setText("Oops!");}
    }
    
    /**
     * Detaching and attaching in one transaction makes a fragment that the manager already holds
     * rebuild its view. There is no try here, so a fragment without arguments throws when the
     * title is set.
     */
    public void switchContentAndRestart(Fragment f) {  
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(f);
        ft.attach(f);
        ft.commit();        
        fragmentAReiniciar = f;      
       
        Bundle b = new Bundle();         
        b.putString("titulo", mTitle.getText().toString());
        b.putString("filtro", "1");
    	mTitle.setText(f.getArguments().getString("titulo"));        
    }
    
    /**
     * Like switchContent, but it neither records the fragment in fragmentAReiniciar nor falls back
     * when arguments are missing.
     */
    public void switchContentToListNots(Fragment f) {  
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, f).commit();
        mTitle.setText(f.getArguments().getString("titulo"));
    }
    
	public void closeMenu() {
		if (drawer.isDrawerVisible(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		}
	}


    /**
     * Fetches the category tree and builds the drawer rows; the progress wheel shows during the
     * request and is hidden in onPostExecute whatever the outcome.
     */
    class GetCategorias extends AsyncTask<String, String, String> {
		private boolean showProgressDialog = false;
		// Each task keeps its own status: another task's background step may run before this
		// task's onPostExecute.
		// 1=>Respuesta correcta
		// 2=>Not found (en las demas peticiones, cualquier error)
		// 3=>Error del servidor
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
		 	progressWheel.setVisibility(View.VISIBLE);
	    }
		
		@Override
	    protected String doInBackground(String... uri) {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpResponse response;
	        String responseString = null;
	        
	        // CONFIGURACION DE GET REQUEST
	        HttpGet httpget = new HttpGet(uri[0]);
        	httpget.setHeader("X-API-KEY", x_api_key);
	        
	        try {
	            response = httpclient.execute(httpget);
	            StatusLine statusLine = response.getStatusLine();
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            	ByteArrayOutputStream out = new ByteArrayOutputStream();
	                response.getEntity().writeTo(out);
	                out.close();
	                responseString = out.toString();
	                // Set once the body is read: a body that fails to arrive takes no branch, as a
	                // failed connection does.
	                opcionDevuelta = 1;
	            } else{
	                // A 404 is recorded as 2 and any other non-200 status as 3; both then throw an
	                // IOException that the empty catches swallow, so the result stays null.
	                if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
	                	opcionDevuelta = 2;
	                } else {
	                	opcionDevuelta = 3;
	                }
	                //Closes the connection.
	                response.getEntity().getContent().close();
	                throw new IOException(statusLine.getReasonPhrase());
	            }
	        } catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				// Runs on every path, so the client's connections are released even after a
				// failure.
				httpclient.getConnectionManager().shutdown();
			}
	        // RETORNA RESPONSE COMO STRING
	        return responseString;
	    }
		
		@Override
	    protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A status of 0 means no response arrived at all: no case matches, no toast shows, and
			// only the wheel is hidden.
			switch(opcionDevuelta) {
			case 1:
				String nombreCategoria, key, keyChild;
				List<Categoria> mListaCategorias = new ArrayList<Categoria>();
				Categoria mCategoria;
				
				try {
					// The body is expected to be an object keyed by category id, each value
					// holding "name" and "children"; "children" is either an empty string or an
					// object of the same shape.
					JSONObject jObject = new JSONObject(result);
					JSONObject jObjectProducto;
					JSONObject jObjectProductoHijo;
				    Iterator<?> keys = jObject.keys();
				    while( keys.hasNext() ) {
				        key = (String)keys.next();
				        jObjectProducto = jObject.getJSONObject(key);
				        nombreCategoria = jObjectProducto.getString("name");  
				        
						mCategoria=new Categoria();
				        mCategoria.setmId(key);
				        mCategoria.setmNombre(nombreCategoria);
						mCategoria.setIdParent("");
				        
						ArrayList<Categoria> mHijos = new ArrayList<Categoria>();
						Categoria mCategoriaHija;
						
						// getString returns a nested object as its JSON text, which is parsed
						// again below. A missing "children" key throws to the outer catch, and
						// because rows are built only after parsing finishes, no rows are added at
						// all.
						String childrens = jObjectProducto.getString("children");   
						
						if(!childrens.equals("")) {
							// An error inside the children only ends that category's child list:
							// children already added stay, and an error before the sort leaves
							// them unsorted.
							try {
								JSONObject jObjectChildren = new JSONObject(childrens);	
							    Iterator<?> keysChild = jObjectChildren.keys();
							    while( keysChild.hasNext() ) {
							        keyChild = (String)keysChild.next();
							        jObjectProductoHijo = jObjectChildren.getJSONObject(keyChild);
							        nombreCategoria = jObjectProductoHijo.getString("name"); 
						        
									mCategoriaHija=new Categoria();
							        mCategoriaHija.setmId(keyChild);
							        mCategoriaHija.setmNombre(nombreCategoria);
									// The parent's key links a child to its parent row for the
									// click listener; top-level categories keep "" here.
									mCategoriaHija.setIdParent(key);
									ArrayList<Categoria> mSubHijos = new ArrayList<Categoria>();
									// An empty child list makes the click listener treat the child
									// as a leaf that opens products.
									mCategoriaHija.setmHijos(mSubHijos);
			
						        	mHijos.add(mCategoriaHija);
							    }	
									
								// Sorts ids as text, ignoring case, not as numbers: "10" comes
								// before "9".
								Collections.sort(mHijos, new Comparator<Object>() {
									@Override
									public int compare(Object o1, Object o2) {
										Categoria p1 = (Categoria)o1;
										Categoria p2 = (Categoria)o2;
										return p1.getmId().compareToIgnoreCase(p2.getmId());
									}
								});
							} catch (Exception e) {
					       }
						}
						
						mCategoria.setmHijos(mHijos);
	
						mListaCategorias.add(mCategoria);
				        
				   
				    }
					
					Collections.sort(mListaCategorias, new Comparator<Object>() {
						@Override
						public int compare(Object o1, Object o2) {
							Categoria p1 = (Categoria)o1;
							Categoria p2 = (Categoria)o2;
							return p1.getmId().compareToIgnoreCase(p2.getmId());
						}
					});

				    for(int i = 0;i<mListaCategorias.size();i++){
				    	
				    	Categoria cat = mListaCategorias.get(i);
				    	
				    	// A category with no children becomes one row. Otherwise the parent row is
				    	// followed by its child rows, each indented with a bullet and hidden until
				    	// the parent is tapped.
				    	if(cat.getmHijos().size()==0) {
				    		
				    		final LinearLayout childCategory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_row_category, null);
				    		childCategory.setClickable(true);
				    		
				    		TextView titleCategory = (TextView)childCategory.findViewById(R.id.title);
				    		titleCategory.setText(mListaCategorias.get(i).getmNombre()); 
				    		titleCategory.setTextColor(mainColorStateList);
				    		childCategory.setTag(cat);
				    		childCategory.setOnClickListener(categoryClickListener);
				    		
				    		mLayoutCategories.addView(childCategory);

				    		
				    		
				    	} else {
							final LinearLayout childCategory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_row_category, null);
							childCategory.setClickable(true);
				    		
				    		TextView titleCategory = (TextView)childCategory.findViewById(R.id.title);
				    		titleCategory.setText(mListaCategorias.get(i).getmNombre()); 
				    		titleCategory.setTextColor(mainColorStateList);
				    		childCategory.setTag(cat);
							childCategory.setOnClickListener(categoryClickListener);
				    		mLayoutCategories.addView(childCategory);
				    		
				    		ArrayList<Categoria> mHijosCategoria = cat.getmHijos();
				    		
				    		for(int j = 0; j<mHijosCategoria.size(); j++) {
					    		final LinearLayout subChildCategory = (LinearLayout) getLayoutInflater().inflate(R.layout.list_row_category, null);
					    		subChildCategory.setClickable(true);
					    		
					    		TextView titleSubCategory = (TextView)subChildCategory.findViewById(R.id.title);
					    		titleSubCategory.setText("  "+"\u2022  "+mHijosCategoria.get(j).getmNombre()); 
					    		titleSubCategory.setTextColor(childColorStateList);
					    		subChildCategory.setTag(mHijosCategoria.get(j));
					    		subChildCategory.setOnClickListener(categoryClickListener);
					    		subChildCategory.setVisibility(View.GONE);
					    		
								mLayoutCategories.addView(subChildCategory);

				    		}
				    	}
			    	}			    
				  
				} catch (JSONException e) {
				    // The parse error is only logged; no rows were added, and the wheel is still
				    // hidden below.
				    e.printStackTrace();
				}
				
				break;
			case 2:
				// Status 404 and other server failures show different short messages.
				Toast.makeText(mContext, "\u00a1Lo sentimos! A\u00fan no existen categor\u00edas", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(mContext, "Imposible obtener las categor\u00edas", Toast.LENGTH_SHORT).show();
				break;
			}
			
			progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the Categoria stored in the row's tag. Rows with no children open a product list; rows
     * with children show or hide the rows that name them as parent.
     */
    OnClickListener categoryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle b;

			Categoria categoriaTag = (Categoria) v.getTag();
			
			String idCategoria = "", idParent = categoriaTag.getIdParent();
			
			if(categoriaTag.getmHijos().size()==0) {
				
				if (drawer.isDrawerVisible(GravityCompat.START)) {
	            	drawer.closeDrawer(GravityCompat.START);
	            }
				
				 mMenuSearch.setVisibility(View.VISIBLE);
						         
		         b = new Bundle();
		         
		         // For a child row, the listener scans all rows to find the parent's name. For
		         // example, child "12" with parent "3" sends idCategoria "12", Categoria set to
		         // the parent's name and SubCategoria set to the child's name. If no row matches,
		         // the bundle stays empty.
		         if(!idParent.equals("")) {
		        	
		        	 for(int i = 0; i<mLayoutCategories.getChildCount(); i++) {
		        		 
				        	LinearLayout childCategories = (LinearLayout)mLayoutCategories.getChildAt(i);				        
				        
				        	Categoria categoriaChild = (Categoria) childCategories.getTag();
				        	
				        	if(categoriaChild.getmId().equals(idParent)) {
								b.putString("idCategoria", categoriaTag.getmId());
								b.putString("Categoria", categoriaChild.getmNombre());
				        		b.putString("SubCategoria", categoriaTag.getmNombre());
								break;
				        	}
		        	 }
		        	 
		         } else { 
		        	b.putString("idCategoria", categoriaTag.getmId());
		        	b.putString("Categoria", categoriaTag.getmNombre());
		        	b.putString("SubCategoria", "");
		         }
		         // The bundle has no "titulo", so switchContent sets the bar title from a null
		         // value.
		         currentFragment = new ProductosFragment();
		         currentFragment.setArguments(b);
		         switchContent(currentFragment);
				
			} else {
				
				idCategoria = categoriaTag.getmId();
				
		        for(int i = 0; i<mLayoutCategories.getChildCount(); i++) {
		        	
		        	LinearLayout childCategories = (LinearLayout)mLayoutCategories.getChildAt(i);				        
			        
		        	Categoria categoriaChild = (Categoria) childCategories.getTag();
		        	
		        	// Top-level rows have idParent "", so only the children of the tapped category
		        	// match; each tap flips their visibility.
		        	if(categoriaChild.getIdParent().equals(idCategoria)) {
		        		
				        if(childCategories.getVisibility() == View.VISIBLE) {
				        	childCategories.setVisibility(View.GONE);
				        }else {
				        	childCategories.setVisibility(View.VISIBLE);
				        }
					}		        	
		        }
			} 
		}
    	
	 };
    
    /**
     * Any non-200 status is recorded as 2, and only case 1 is handled, so a failed request changes
     * nothing locally.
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
	        HttpResponse response;
	        String responseString = null;
	        
	        // CONFIGURACION DE GET REQUEST
	        HttpGet httpget = new HttpGet(uri[0]);
        	httpget.setHeader("X-API-KEY", x_api_key);
	        
	        try {
	            response = httpclient.execute(httpget);
	            StatusLine statusLine = response.getStatusLine();
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            	ByteArrayOutputStream out = new ByteArrayOutputStream();
	                response.getEntity().writeTo(out);
	                out.close();
	                responseString = out.toString();
	                opcionDevuelta = 1;
	            } else{
	            	opcionDevuelta = 2;
	                //Closes the connection.
	                response.getEntity().getContent().close();
	                throw new IOException(statusLine.getReasonPhrase());
	            }
	        } catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
	        // RETORNA RESPONSE COMO STRING
	        return responseString;
	    }
		
		@Override
	    protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch(opcionDevuelta) {
				case 1:
					JSONArray jArray;
					String key;
					
					try {
						// The body is an array of product ids; each id is passed to
						// ObtenerCarritoBorrar, which deletes matching cart rows.
						jArray = new JSONArray(result);
						
					    for(int i = 0; i<jArray.length(); i++) {
					        key = jArray.getString(i);
							ObtenerCarritoBorrar(String.valueOf(key));
					    }
					   
					} catch (JSONException e) {
					    e.printStackTrace();
					} finally {
						// Runs even after a parse error, so the badge is recounted after any
						// deletions that already happened.
						ObtenerProductosCarrito();
					}
					break;
			} 
       }
    }
    
    
    /**
     * Fetches the shop's shipping and policy settings and stores them in default preferences for
     * other screens to read.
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
	        HttpResponse response;
	        String responseString = null;
	        
	        // CONFIGURACION DE GET REQUEST
	        HttpGet httpget = new HttpGet(uri[0]);
        	httpget.setHeader("X-API-KEY", x_api_key);
	
	        try {
	            response = httpclient.execute(httpget);
	            StatusLine statusLine = response.getStatusLine();
	            if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            	ByteArrayOutputStream out = new ByteArrayOutputStream();
	                response.getEntity().writeTo(out);
	                out.close();
	                responseString = out.toString();
	                opcionDevuelta = 1;
	            } else{
	            	opcionDevuelta = 2;
	                //Closes the connection.
	                response.getEntity().getContent().close();
	                throw new IOException(statusLine.getReasonPhrase());
	            }
	        } catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
	        // RETORNA RESPONSE COMO STRING
	        return responseString;
	    }
		
		@Override
	    protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The defaults matter when a key is missing. getString throws at the first missing
			// key, the fields read before it keep their values, and all later fields stay "". For
			// example, without "paypalID" the first three fields are read and the rest are saved
			// as "".
			String method = "", sendPrice = "", needRegister = "", paypalId = "", salesPolicy = "", shippingPolicy = "", privacyPolicy = "", shippingCoin = "";

			switch(opcionDevuelta) {
			
			case 1:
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
				}				
				
				// Reached only in case 1 and after the catch, so even partly parsed settings are
				// written; a failed request leaves the earlier saved values in place.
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
    
    /**
     * Queries every cart row and sums the "quantity" column; rows with quantities 2 and 3 give 5.
     * Any exception is logged and leaves the total at 0. The badge is updated either way, and the
     * total is returned.
     */
    public int ObtenerProductosCarrito(){
    	int numeroTotalProductos = 0;
    	int numeroProductos = 0;
    	Cursor cursor;
    	
    	ProductoFilter filter = new ProductoFilter();
		
		filter.setSelection("_id");
		
	   	String[] projection = new String[] {
	   			"_id",
	   			"quantity",
	   			"title", 
	   			"sku",
	   			"description",
	   			"price", 
	   			"saleprice",
	   			"stock", 
	   			"link",
	   			"option_selected"};
	   	
	   	ProductoComprado producto;
	   	
	   	try{
    		cursor = getApplication().getContentResolver().query(
	   	    		ProductosCompradosContract.Productos.CONTENT_URI, 
	   	    		projection, 
	   	    		filter.getSelection(), 
	   	    		filter.getSelectionArgs(),
	   	    		null);
	   		
	   		while (cursor.moveToNext()) {
	   			producto = new ProductoComprado();
	   			producto.setmId(cursor.getInt(cursor.getColumnIndex("_id")));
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
	   			numeroProductos = numeroProductos + producto.getQuantity();
	    	}
	   		
	   		// Assigned only after the loop ends, so an exception partway through reports 0 rather
	   		// than a partial sum.
	   		numeroTotalProductos = numeroProductos;
	   		
	   	} catch (Exception ex) {
	   		Debug.LogError(ex);
	   	}
	   	
	   	mMenuCountChart.setText(String.valueOf(numeroTotalProductos));
	   	
	   	return numeroTotalProductos;
    }
    
    /**
     * Set when a cart row is deleted and reset at the end of each ObtenerCarritoBorrar call, so
     * each call decides about the dialog on its own.
     */
    private boolean updateCarrito = false;

    /**
     * Deletes every cart row whose _id equals idProducto and opens DeletedProductsDialog if
     * anything was deleted. It runs once per id, so two ids that are both in the cart, such as "4"
     * and "7", start the dialog twice.
     */
    public void ObtenerCarritoBorrar(String idProducto){
    	Cursor cursor;
    	
    	ProductoFilter filter = new ProductoFilter();
		
		filter.setSelection("_id IN (?)");
		
	   	String[] projection = new String[] {
	   			"_id",
	   			"quantity",
	   			"title", 
	   			"sku",
	   			"description",
	   			"price", 
	   			"saleprice",
	   			"stock", 
	   			"link",
	   			"option_selected"};
	   	
	   	ProductoComprado producto;

	   	try{
	   		// The single "?" is bound to this one id, so the query matches only rows with exactly
	   		// that _id.
	   		filter.setSelectionArgs(new String[]{idProducto});
    		cursor = getApplication().getContentResolver().query(
	   	    		ProductosCompradosContract.Productos.CONTENT_URI, 
	   	    		projection, 
	   	    		filter.getSelection(), 
	   	    		filter.getSelectionArgs(),
	   	    		null);	   		
	   		while (cursor.moveToNext()) {
    			producto = new ProductoComprado();
    			producto.setmId(cursor.getInt(cursor.getColumnIndex("_id")));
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
    			producto.delete();	   		
    			updateCarrito = true;
	    	}
	   		
	   	} catch (Exception ex) {
	   		Debug.LogError(ex);
	   	} finally {
	   		// Inside finally, so the dialog still opens when an exception comes after a row was
	   		// already deleted.
	   		if(updateCarrito){
	   			Intent intent = new Intent(mContext, DeletedProductsDialog.class);
	   			startActivity(intent);
	   		}

	   		updateCarrito = false;
	   	}
    }

}
