/*
 * Shows a grid of products for one shop category, fetched from the shop API in pages of fifty. The
 * user can toggle each product in or out of the cart after a live stock check, search the loaded
 * products by name, and open detail or cart screens through the host activity.
 * GetProductosPorCategoria parses the JSON reply into two lists and builds both the grid adapter
 * and the search adapter. It then advances offset so that a pull-to-refresh requests the next page
 * and appends it. onCreateView must run before onResume, which reuses its views. Every callback
 * casts the host to ShopTabletActivity.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.shop.ProductoCompradoBase;
import net.bridario.core.v2.tablet.BuyedTabletDialogActivity;
import net.bridario.core.v2.tablet.ShopTabletActivity;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.ProgressWheel;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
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
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that views owned by the host activity (search button,
 * cancel-search button, cart button) route their clicks to this fragment's onClick.
 */
public class ProductosTabletFragment extends Fragment implements View.OnClickListener {

    private ViewGroup mLayoutRootNode;
    private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Outcome code written by GetActualStockProducto on its background thread and read in its
	 * onPostExecute: 1 for HTTP 200, 2 for any other status or an I/O or protocol failure.
	 */
	private int opcionDevuelta=0;
	
	private String idCategoria="";
	
	/**
	 * Counts products parsed in the current load; it is reset to zero before each request and
	 * after a successful parse.
	 */
	int countTotalProductos=0;

	private String titulo="";
	
	private GridView gridProduct;
	
	/**
	 * Products shown in the grid. Each successful load appends to it and re-sorts it by id, so
	 * later pages merge into one ordered list.
	 */
	private List<ProductoComprado> mListaProductos = new ArrayList<>();
	/**
	 * Every loaded product, fed to the search box's autocomplete. Its size decides whether the
	 * search bar may open and is shown as the product count.
	 */
	private List<ProductoComprado> mListaProductosTotalesBuscar = new ArrayList<>();

	private AutoCompleteTextView mSearchTextBoxView;
	private PullToRefreshScrollView mPullRefreshScrollView;

	private TextView mTitle;
	
	private boolean verDetalle=false;
	
	/**
	 * Quantity given to each cart copy built in the grid adapter's getView; it stays 1 in this
	 * class.
	 */
	private int cantidad=1;
	
	private TextView mNameParent,mNameChild;
	private TextView mCountProductos;
	private TextView mMenuSearch;

	private Animation animationIn;
	private Animation animationOut;
	
	private View mCancelSearchView;
	private View mSearchContainerView;

	private TextView mMenuChart;
	private TextView mMenuCountChart;
	
	private LinearLayout layoutCountWishes;

	/**
	 * Page size sent as the limit segment of the products-by-category request.
	 */
	private final int limiteProductos=50;
	/**
	 * Start index for the next page request. After each successful parse it grows by the number of
	 * products parsed, e.g. 0 then 50 after a full first page.
	 */
	private int offset=0;
	/**
	 * Number of products parsed in the last successful load; onPostExecute adds it to offset.
	 */
	private int offset_count=0;
	
	/**
	 * Grid row whose image was last tapped to open the detail screen. onActivityResult restyles
	 * the cart button inside this row.
	 */
	private View layoutACambiar;
	
	/**
	 * Product copy handed to the detail screen; onActivityResult asks it whether it is already in
	 * the cart.
	 */
	private ProductoComprado productoCompradoACambiar;
	private ProductoCompradoBase mCurrentProducto;

	private TextView addCart;
	private TextView carrito;
	private LinearLayout layoutAddCart;

	private TextView producto;
	private TextView arrow;
	
	private ProgressWheel progressWheel,progressWheelLoading;
	
	private String language="";
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	
	private boolean isSearchBarOpen=false;
	
	private LinearLayout layoutInfoProducto;
	/**
	 * API key read from the default shared preferences under "X-API-KEY" and sent as a request
	 * header on every call this fragment makes.
	 */
	private String x_api_key="";
	
	/**
	 * Cart item count as reported by the host activity, mirrored into mMenuCountChart.
	 */
	private int numProductosCarrito=0;
	
	/**
	 * Row sizing base for setDynamicRowWidthSize; nothing in this class assigns it, so it keeps
	 * its default of 0.
	 */
	private int widthContainer;
	private String categoria="";
	private String subcategoria="";
	
	/**
	 * Autocomplete adapter over mListaProductosTotalesBuscar. It is rebuilt after each load and
	 * used by productSearchClickListener to resolve the tapped suggestion.
	 */
	private MyProductoAdapter mAdapter;
	
	//Carrito
	@Override
	public void onResume() {
		// Refreshes the cart badge and re-installs a fresh grid adapter over the current list, so
		// rows pick up cart changes made on other screens (e.g. in the detail fragment). Relies on
		// gridProduct and mMenuCountChart having been set in onCreateView.
		super.onResume();
		
		numProductosCarrito= ((ShopTabletActivity)getActivity()).ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));
		
		mContext = ((ShopTabletActivity)getActivity());

		// A new adapter is built rather than notifying the old one, so every row re-runs getView
		// and re-checks alreadyExist.
		ProductosTabletAdapter  adapter=new ProductosTabletAdapter(getActivity(),mListaProductos);
		gridProduct.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		((ShopTabletActivity)getActivity()).showSearchBar();
		
	}
	
	/**
	 * Inflates the layout, binds both its own views and views owned by the host activity (title,
	 * search box, toolbar buttons, cart badge), reads the category arguments and starts the first
	 * page load. Without a network it replaces itself with NoInternetTabletFragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.productos_tablet_fragment, null);
		mLayoutRootNode = (ViewGroup) view.findViewById(R.id.shop_home_menu_rootNode);

		// The cast requires the host to be ShopTabletActivity; any other host throws
		// ClassCastException here.
		mContext = ((ShopTabletActivity)getActivity());
		
		//SharedPreferences
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		x_api_key = mPreferences.getString("X-API-KEY", "");
		
		// Must run before any image display so that the shared ImageLoader is initialised and
		// options exist.
		setupImageWorker();  
		gridProduct=(GridView) view.findViewById(R.id.gridShopProduct);
		
		mMenuCountChart = (TextView) getActivity().findViewById(R.id.shop_home_bar_chart_count);
		
		layoutInfoProducto=(LinearLayout) view.findViewById(R.id.layoutInfoProductos);
		
		mNameParent=(TextView) view.findViewById(R.id.nameParent);
		mNameChild=(TextView) view.findViewById(R.id.nameChild);
		
		//Argumentos del fragment
		categoria=getArguments().getString("Categoria");
		// "Categoria", "SubCategoria" and "idCategoria" are required arguments. A missing
		// SubCategoria makes the equals check further down throw, because getString returns null.
		subcategoria=getArguments().getString("SubCategoria");
		
		// Language code such as "es" or "en", sent in the request path so the API returns
		// localised product text.
		language = Locale.getDefault().getLanguage();
		idCategoria=getArguments().getString("idCategoria");

		mTitle = (TextView) getActivity().findViewById(R.id.titleScreen);

		//Search
		mSearchTextBoxView = (AutoCompleteTextView) getActivity().findViewById(R.id.txtSearch);
		// Suggestion taps open that product's detail screen through productSearchClickListener.
		mSearchTextBoxView.setOnItemClickListener(productSearchClickListener);
        mCancelSearchView = getActivity().findViewById(R.id.btnCancelSearch);
		mCancelSearchView.setOnClickListener(this);
		mSearchContainerView = getActivity().findViewById(R.id.searchContainer);
		mSearchContainerView.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		// The search bar starts hidden; onClick opens it only once products have loaded.
		mSearchContainerView.setVisibility(View.GONE);

     	mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
     	// Pull-to-refresh does not reload page one. It requests the page at the current offset, so
     	// after a first page of 50 it fetches items 50 to 99 and appends them.
     	mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
		    @Override
		    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		    	
				// Without a network the refresh spinner is stopped here, because no task will call
				// onRefreshComplete, and the screen switches to the no-internet fragment.
				if (Utils.networkAvailable(getActivity())) {
					if (Utils.networkAvailable(getActivity())) {
						try {
							// GetProductosPorCategoria.onPostExecute calls onRefreshComplete and
							// hides the loading wheel whatever the outcome.
							new GetProductosPorCategoria()
									.execute("https://www.shopapi.example/api/shop/productsbycat/format/json/id/" + idCategoria + "/limit/" + limiteProductos + "/offset/" + offset + "/language/" + language + "/format/json");
						} catch (Exception e) {
						}
					}else{
						mSearchContainerView.setVisibility(View.GONE);
	    				Fragment f=new NoInternetTabletFragment();
						((ShopTabletActivity)getActivity()).closeMenu();
						((ShopTabletActivity)getActivity()).switchContent(f);
	    			}
					
				}else{
    				mPullRefreshScrollView.onRefreshComplete();
					mSearchContainerView.setVisibility(View.GONE);
    				Fragment f=new NoInternetTabletFragment();
					((ShopTabletActivity)getActivity()).closeMenu();
					((ShopTabletActivity)getActivity()).switchContent(f);
    			}
		    }
		});
        
        // Loaded for the search bar's slide-in and slide-out; nothing in this class starts them.
        animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.top_to_mid);
        animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mid_to_top);
        
        mCountProductos=(TextView) view.findViewById(R.id.countProductos);

        mCountProductos.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

        FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);

        //Tools
		mMenuSearch = (TextView) getActivity().findViewById(R.id.shop_home_bar_search);
		mMenuSearch.setTypeface(Util.getToolsFont(mContext));
		mMenuSearch.setOnClickListener(this);

     	//Chart
		mMenuChart = (TextView) getActivity().findViewById(R.id.shop_home_bar_chart);
		mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
		mMenuChart.setOnClickListener(this);
		
		producto=(TextView) view.findViewById(R.id.producto);
		producto.setTypeface(Util.getCategoriasFont(mContext));
		arrow=(TextView) view.findViewById(R.id.arrow);
		arrow.setTypeface(Util.getToolsFont(mContext));
		
		progressWheelLoading=(ProgressWheel) view.findViewById(R.id.progressWheelLoading);
		progressWheelLoading.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		// With no subcategory the breadcrumb shows only the category, and the arrow and child
		// label are hidden. Otherwise it shows "category > subcategory" and the screen title uses
		// the subcategory.
		if (subcategoria.equals("")) {
			titulo=categoria;
			mNameParent.setText(categoria);
			arrow.setVisibility(View.GONE);
			mNameChild.setVisibility(View.GONE);
		}else{
			titulo=subcategoria;
			mNameParent.setText(categoria);
			mNameChild.setText(subcategoria);
		}
		
		mTitle.setText(titulo);
		
		// First page load, at offset 0.
		if (Utils.networkAvailable(getActivity())) {
			new GetProductosPorCategoria().execute("https://www.shopapi.example/api/shop/productsbycat/format/json/id/" + idCategoria + "/limit/" + limiteProductos + "/offset/" + offset + "/language/" + language + "/format/json");
		}else{
			mSearchContainerView.setVisibility(View.GONE);
			Fragment f=new NoInternetTabletFragment();
			((ShopTabletActivity)getActivity()).closeMenu();
			((ShopTabletActivity)getActivity()).switchContent(f);
		}
		
		return view;
	}
	
	//Gestiona imagenes con imageLoader 
	private void setupImageWorker() {

		// ImageLoader is a process-wide singleton, so init configures the shared instance used by
		// both this fragment and ProductosTabletAdapter.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
		imageLoader.init(config);

		// Empty or failed image URIs fall back to default_img. Images are cached in memory and on
		// disk and decoded as RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_img)
		.showImageOnFail(R.drawable.default_img)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);  
	}

	/**
	 * Handles a tap on a search suggestion by opening the detail screen for that product, then
	 * closes the search bar, clears the text and hides the keyboard.
	 */
	private AdapterView.OnItemClickListener productSearchClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		 	// position indexes the search adapter set on the text box, so getItem returns the
		 	// suggestion as shown, not an entry of the grid list.
		 	ProductoComprado producto = mAdapter.getItem(position);
			productoCompradoACambiar=producto;

			DetailProductoTabletFragment detailFragment = new DetailProductoTabletFragment();
			Bundle b = new Bundle();
			b.putParcelable("Producto", productoCompradoACambiar);
			b.putString("Categoria",categoria);
			b.putString("SubCategoria",subcategoria);
			b.putString("Vengo", "Producto");
			detailFragment.setArguments(b);
			((ShopTabletActivity)getActivity()).switchContent(detailFragment);
			((ShopTabletActivity)getActivity()).setTitleScreen(getActivity().getResources().getString(R.string.info_del_producto));
			
			// Resetting isSearchBarOpen keeps it in step with the container's visibility, so the
			// next tap on the search button opens the bar again.
			mSearchContainerView.setVisibility(View.GONE);
			mSearchTextBoxView.setText("");
			isSearchBarOpen=false;
			
			// The keyboard stays up after the text box is hidden unless it is dismissed
			// explicitly.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(), 0);
	        
		}
	};

	/**
	 * Dispatches clicks by comparing the view with the three toolbar views captured in
	 * onCreateView; any other view is ignored.
	 */
	@Override
	public void onClick(View v) {
		
		
		if (v == mMenuSearch) { 
			
			try {
				
				// Search opens only when at least one product has loaded; with an empty list a
				// toast says there is nothing to search.
				if (mListaProductosTotalesBuscar.size()!=0) {
					
					// The flag stops a second tap from re-showing the bar and re-requesting focus
					// while it is already open.
					if (!isSearchBarOpen) {
						isSearchBarOpen=true;
						mSearchContainerView.setVisibility(View.VISIBLE);
						mSearchTextBoxView.requestFocus();
					}
					
				}else{
					
					Toast t=Toast.makeText(getActivity(),R.string.no_hay_productos_que_buscar, Toast.LENGTH_SHORT);
	  				t.show();
				}
				
				
					
			} catch (Exception e) {
			}
			
		}else if (v == mCancelSearchView) {
			
			// Cancel clears the query first so that stale suggestions are gone the next time the
			// bar opens.
			mSearchTextBoxView.setText("");
			
			isSearchBarOpen=false;
			mSearchContainerView.setVisibility(View.GONE);
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(), 0);
	        
		}else if (v == mMenuChart) {
			
			// Opens the cart screen with the title "Carrito" and hides the search button and bar,
			// because search applies only to this product list.
			try {
				Fragment f;
				
				Bundle b=new Bundle();
				b.putString("titulo","Carrito");
				
				f = new CarritoTabletFragment();
				
				f.setArguments(b);
				((ShopTabletActivity)getActivity()).closeMenu();
				((ShopTabletActivity)getActivity()).switchContent(f);
				
				mMenuSearch.setVisibility(View.GONE);
				
				mSearchContainerView.setVisibility(View.GONE);
				mSearchTextBoxView.setText("");
				isSearchBarOpen=false;
				
			} catch (Exception e) {
			}
			
		}
		
	}
	
	/**
	 * Handles the result of a screen started with request code 1. Result 1 restyles the last
	 * tapped row's cart button to match the product's current cart state and refreshes the badge.
	 * Result 2 jumps to the cart screen. Other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 

        // Only request code 1 is handled; other request codes leave the UI unchanged.
        if (requestCode == 1) { 

        	if (resultCode == 1) {

    			// layoutACambiar is set when a row's image is tapped, so this updates the row the
    			// user came from.
    			TextView add=(TextView) layoutACambiar.findViewById(R.id.add);
    			TextView carrito=(TextView) layoutACambiar.findViewById(R.id.carrito);
    			carrito.setTypeface(Util.getCategoriasFont(mContext));
    			carrito.setTextColor(getActivity().getResources().getColor(R.color.white));
    			
    			// Added state: main colour text on a white button labelled "added". Otherwise:
    			// white text on a main colour button labelled "add". These match the styles used
    			// in getView and GetActualStockProducto.
    			if (productoCompradoACambiar.alreadyExist()) {
					carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
    				add.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
    				layoutAddCart.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
    				add.setText(mContext.getResources().getString(R.string.anadido));
    			}else{
    				carrito.setTextColor(getActivity().getResources().getColor(R.color.white));
    				add.setTextColor(getActivity().getResources().getColor(R.color.white));
    				layoutAddCart.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
    				add.setText(mContext.getResources().getString(R.string.anadir));
    			}
    			
    			// Re-reads the count from the host activity, since the other screen may have
    			// changed the cart.
    			numProductosCarrito=((ShopTabletActivity)getActivity()).ObtenerProductosCarrito();
    			mMenuCountChart.setText(String.valueOf(numProductosCarrito));

    		}else if (resultCode ==2) {
				// Result 2 means the user asked to go to the cart; search is hidden there just as
				// in the cart button path of onClick.
				mMenuSearch.setVisibility(View.GONE);
				
				Bundle b=new Bundle();
				b.putString("titulo","Carrito");
				
				Fragment f = new CarritoTabletFragment();
				
				f.setArguments(b);
				((ShopTabletActivity)getActivity()).closeMenu();
				((ShopTabletActivity)getActivity()).switchContent(f);
			}
            
        }
    }

	/**
	 * Fetches a product's live stock and, if at least one unit is available, toggles that product
	 * in or out of the cart and restyles its grid row. Callers must set the product and row view
	 * before execute, because onPostExecute reads both.
	 */
	class GetActualStockProducto extends AsyncTask<String, String, String> {
		/**
		 * Only stored and returned by its accessors; this task never shows a dialog.
		 */
		private boolean showProgressDialog = false;
		/**
		 * Cart copy built in getView; it is saved to or deleted from the cart.
		 */
		private ProductoComprado producto;
		/**
		 * Grid row whose add, carrito and layoutAddCart views get restyled after the toggle.
		 */
		private View childCarrito;
		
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
		public View getChildCarrito() {
			return childCarrito;
		}
		public void setChildCarrito(View childCarrito) {
			this.childCarrito = childCarrito;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... uri) {
			// Runs off the UI thread; uri[0] is the stock-by-id URL. A new client is created per
			// call and shut down in finally.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			// The API authenticates with the key read from preferences.
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				// A 200 body is read whole into memory as the stock value. Any other status closes
				// the content and throws, so it lands in the IOException branch with code 2.
				if (statusLine.getStatusCode() == 200) {
					// Written to the fragment-level field, not a task field; onPostExecute reads
					// it back from there.
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				// Runs on every path, releasing the connection whether the call succeeded or
				// threw.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Code 1 applies the toggle; code 2 shows a "could not refresh stock" toast; 0 does
			// nothing.
			switch (opcionDevuelta) {
				case 1:

					// The body must be a plain integer such as "3". A body like "0" makes
					// peticionStock (1) exceed the stock and shows the no-more-stock toast instead
					// of toggling.
					int stockProducto= Integer.valueOf(result);
					
					TextView add=(TextView) getChildCarrito().findViewById(R.id.add);
					TextView carrito=(TextView) getChildCarrito().findViewById(R.id.carrito);
					LinearLayout layoutAddCart=(LinearLayout) getChildCarrito().findViewById(R.id.layoutAddCart);
					
					producto.setContext(mContext);
					
					// Units one tap requests; the toggle goes ahead only when stock is at least
					// this.
					int peticionStock=1;

					if (peticionStock>stockProducto) {
						Toast t=Toast.makeText(mContext,mContext.getResources().getString(R.string.no_more_stock), Toast.LENGTH_SHORT);
						t.show();
					}else{

						// Before saving, the offer price replaces the normal price when one
						// exists, e.g. 20.0 with offer 15.0 is stored as 15.0. An offer of exactly
						// 0.0 means there is none, so the normal price is kept.
						if (producto.getmPrecioOferta()==0.0f) {

							producto.setmPrecio(producto.getmPrecio());

						}else{

							producto.setmPrecio(producto.getmPrecioOferta());

						}

						//Insertamos o quitamos el objeto del carrito.
						if (!producto.alreadyExist()) {

							// The product was not in the cart, so it is saved and the row switches
							// to the added style.
							producto.save();

							carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

			    			add.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

			    			layoutAddCart.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

			    			add.setText(mContext.getResources().getString(R.string.anadido));

						}else{

							// The product was already in the cart, so the same button removes it
							// and restores the add style.
							producto.delete();

							carrito.setTextColor(getActivity().getResources().getColor(R.color.white));
			    			
			    			add.setTextColor(getActivity().getResources().getColor(R.color.white));

			    			layoutAddCart.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

			    			add.setText(mContext.getResources().getString(R.string.anadir));

						}

						// The badge is re-read from the activity after each toggle rather than
						// counted here.
						numProductosCarrito= ((ShopTabletActivity)getActivity()).ObtenerProductosCarrito();
						mMenuCountChart.setText(String.valueOf(numProductosCarrito));
						
					}

			      	break;
				case 2:
					// Reached on non-200 replies and network failures; the row keeps its previous
					// style.
					Toast.makeText(mContext, R.string.no_refresh_stock, Toast.LENGTH_SHORT).show();
					break;
				default:

					break;
			}

		}
	}

	/**
	 * Autocomplete adapter for the search box. Each suggestion row shows only the product name,
	 * and convertView is reused through a ViewHolder.
	 */
	public class MyProductoAdapter extends ArrayAdapter<ProductoComprado> {
        private Context mContext;

        private int mTextResourceId;
        	
		public MyProductoAdapter(Context context, int textViewResourceId,List<ProductoComprado> mListaProductosTotalesBuscar) {
			super(context, textViewResourceId, mListaProductosTotalesBuscar);

			mTextResourceId = textViewResourceId;
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			// When the list hands back a recycled row, its tag already holds the ViewHolder, so
			// findViewById runs only once per inflated row.
			View row = convertView;
            ViewHolder holder = null;

            if(row == null) {
                  
            	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mTextResourceId, parent, false);

                holder = new ViewHolder();
				holder.itemView = (TextView) row.findViewById(R.id.titleProduct);
                row.setTag(holder);
          
            }else {
            	holder = (MyProductoAdapter.ViewHolder) row.getTag();
            }

            // getItem reads from the adapter's current, possibly filtered, item list.
            ProductoComprado productoComprado = getItem(position);
            holder.itemView.setText(productoComprado.getmNombre());
        
            return row;
		}
		class ViewHolder {
			TextView itemView;
		}
	}


	/**
	 * Grid adapter over the products list. Each row shows image, name, normal and offer price and
	 * an add-to-cart button whose tap runs a stock check, and tapping the image opens the detail
	 * screen.
	 */
	public class ProductosTabletAdapter extends BaseAdapter {

		private final Activity mContext;
        private List<ProductoComprado>productos=new ArrayList<>();
        
        boolean editModeActivated;
        public boolean isScrolling;
        private Handler mHandler = new Handler();
        private Bitmap mIconNewBitmap;  
        private Bitmap mIconFramesBitmap;
        private Bitmap mDefaultCoverBitmap;
        private ProgressDialog progress;
        private String idUserDevice="";
        private String x_api_key="";
        private boolean isUserLogged=false;

        private SharedPreferences mPreferences;
	    protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
        
		/**
		 * The list passed in is kept by reference, so later additions to it are visible once
		 * notifyDataSetChanged runs or the grid is re-bound.
		 */
		public ProductosTabletAdapter(Activity context,List<ProductoComprado> productsList) {
			mContext = context;
			productos=productsList;

			// Re-initialises the shared ImageLoader singleton on every adapter construction, i.e.
			// on each onResume and each successful load.
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext);
			imageLoader.init(config);
			
			options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.build();
			
			// Device id and login flag are read once per adapter; the device id is sent by
			// BuyProduct.
			mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			
			idUserDevice = mPreferences.getString("id_device", "");
			x_api_key = mPreferences.getString("X-API-KEY", "");
			
			isUserLogged = mPreferences.getBoolean("is_user_logged", false);
		}

		/**
		 * Inflates a new row on every call, ignoring convertView. Each row therefore owns its
		 * listeners and its own cart copy, and none of them is shared with another position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The list entry is read only for display; cart actions use the copy built below.
			final ProductoComprado producto = productos.get(position);

			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against parent with attachToRoot false keeps the layout's params
			// resolvable; the line after replaces them with MATCH_PARENT for the grid cell.
			final View view = inflater.inflate(R.layout.list_row_producto_tablet, parent, false);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			
			float precioNormal= producto.getmPrecio();
			float precioOferta= producto.getmPrecioOferta();
			
			// Cart copy of the list entry with quantity cantidad. It is stored as the row's tag
			// and used by both the image tap and the stock check, so saving it never changes the
			// listed product.
			final ProductoComprado productoComprado=new ProductoComprado();
			productoComprado.setmId(producto.getmId());
			productoComprado.setQuantity(cantidad);
			productoComprado.setmNombre(producto.getmNombre());
			productoComprado.setmSku(producto.getmSku());
			productoComprado.setmDescripcion(producto.getmDescripcion());
			productoComprado.setmPrecio(precioNormal);
			productoComprado.setmPrecioOferta(precioOferta);
			productoComprado.setmStock(producto.getmStock());
			productoComprado.setLink_img(producto.getLink_img());
			productoComprado.setContext(mContext);
			// The tag lets code holding only the row view reach the copy that belongs to that row.
			view.setTag(productoComprado);
			
			// The list entry needs a context before alreadyExist is called on it further down.
			producto.setContext(getActivity());
			
			final ProductoHolder viewHolder = new ProductoHolder();
			viewHolder.line=(View) view.findViewById(R.id.line);
			
			viewHolder.titlePrecioNormal = (TextView) view.findViewById(R.id.textPrecio);

			viewHolder.titlePrecioOferta = (TextView) view.findViewById(R.id.title);
			viewHolder.titlePrecioOferta.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

			viewHolder.titleProducto = (TextView) view.findViewById(R.id.titleProduct);

			viewHolder.imageProducto= (ImageView) view.findViewById(R.id.imgCoverProducto);
			// The image's tag holds the list entry, and layoutAddCart gets the same tag a few
			// lines below; this class does not read either tag back.
			viewHolder.imageProducto.setTag(producto);

			// Tapping the image records the row and its copy for onActivityResult, then opens the
			// detail fragment with the product, breadcrumb names and an origin marker of
			// "Producto".
			viewHolder.imageProducto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The row's root is cast to LinearLayout, so the row layout's root must be
					// one.
					layoutACambiar=(LinearLayout) view;
					
					productoCompradoACambiar=productoComprado;

					DetailProductoTabletFragment detailFragment = new DetailProductoTabletFragment();
					Bundle b = new Bundle();
					b.putParcelable("Producto", productoCompradoACambiar);
					b.putString("Categoria",categoria);
					b.putString("SubCategoria",subcategoria);
					b.putString("Vengo", "Producto");
					detailFragment.setArguments(b);
					((ShopTabletActivity)getActivity()).switchContent(detailFragment);
					((ShopTabletActivity)getActivity()).setTitleScreen(getActivity().getResources().getString(R.string.info_del_producto));

				}
			});

			viewHolder.progressWheel=(ProgressWheel) view.findViewById(R.id.progressWheel);
			viewHolder.progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
   			
			viewHolder.layoutAddCart=(LinearLayout) view.findViewById(R.id.layoutAddCart);
			viewHolder.layoutAddCart.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
			// The button starts in the main colour; the cart check further down turns it white if
			// the product is already in the cart.
			viewHolder.layoutAddCart.setTag(producto);
			
			//Comprobamos si hay stock.
			if (productoComprado.getmStock()==0) {
				try {
					// A stock of 0 from the listing hides the add-to-cart button entirely, so
					// out-of-stock products cannot start a stock check.
					viewHolder.layoutAddCart.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}
			
			viewHolder.add=(TextView) view.findViewById(R.id.add);
			viewHolder.carrito=(TextView) view.findViewById(R.id.carrito);
			viewHolder.carrito.setTypeface(Util.getCategoriasFont(mContext));
			viewHolder.carrito.setTextColor(getActivity().getResources().getColor(R.color.white));

			// Without a network the tap does nothing, and no toast is shown.
			viewHolder.layoutAddCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every tap starts its own stock task, so rapid taps can queue several toggles
					// for the same product.
					if (Utils.networkAvailable(mContext)) {
						try {
							GetActualStockProducto getStock=new GetActualStockProducto();
							getStock.setProducto(productoComprado);
							getStock.setChildCarrito(view);
							// The row view is passed along so the task can restyle this exact row
							// when the reply arrives.
							getStock.execute("https://www.shopapi.example/api/shop/productstockbyid/format/json/id/" + productoComprado.getmId());
						} catch (Exception e) {
						}
						
					}
				}
			});
			
			//precio
			NumberFormat formatter = NumberFormat.getNumberInstance();
			// Prices always show two decimals in the default locale, e.g. 12.5 becomes "12.50" in
			// English and "12,50" in Spanish.
			formatter.setMinimumFractionDigits(2);
			formatter.setMaximumFractionDigits(2);
			
			//Cargamos nuestra imagen
			if (producto.getLink_img().equals("")) {
				
				// An empty link, which is how the loader stores "false" or "" from the API, shows
				// the default image without a network call.
				viewHolder.imageProducto.setImageResource(R.drawable.default_img);
				
			}else{

				// Stored links are relative paths, so they are prefixed with the shop host.
				String imgPrimary ="http://shopapi.example/"+producto.getLink_img(); //Normal
				
				// The progress wheel shows while loading and hides on success or failure; on
				// failure the options show default_img.
				imageLoader.displayImage(imgPrimary, viewHolder.imageProducto, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						viewHolder.progressWheel.setVisibility(View.VISIBLE);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						viewHolder.progressWheel.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						viewHolder.progressWheel.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});
			}

			// An offer price of 0 means no offer: only the normal price is shown, in the main
			// colour slot, and the second price and its line are hidden. Otherwise the normal
			// price and the offer are both shown.
			if (precioOferta==0) {
				
				// The currency symbol comes from the "SHIP_COIN" preference; when absent, the
				// price appears without one.
				viewHolder.titlePrecioOferta.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioNormal)));

				viewHolder.titlePrecioNormal.setVisibility(View.GONE);
				viewHolder.line.setVisibility(View.GONE);

			}else{

				// The normal price goes into the view paired with the line view, while the offer
				// takes the main colour title slot.
				viewHolder.titlePrecioNormal.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioNormal)));
				viewHolder.titlePrecioOferta.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioOferta)));

			}

			viewHolder.titleProducto.setText(producto.getmNombre());

			// Rows for products already in the cart start in the added style, with a white button
			// and main colour text.
			if (producto.alreadyExist()) {
				viewHolder.carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
				viewHolder.add.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
				viewHolder.layoutAddCart.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
				viewHolder.add.setText(mContext.getResources().getString(R.string.anadido));
			}else{
				viewHolder.carrito.setTextColor(getActivity().getResources().getColor(R.color.white));
			    viewHolder.add.setText(mContext.getResources().getString(R.string.anadir));
			}
			
			return view;
		}

		class ProductoHolder {
			ProgressWheel progressWheel;
			ImageView imageProducto;
			View line;
			LinearLayout layoutContainer;
			ImageView coverImage;
			TextView titlePrecioNormal, titlePrecioOferta,titleProducto;
			TextView title,points;
			Button btnCanjear;
			LinearLayout layoutAddCart;
			TextView carrito;
			TextView add;
		}

		/**
		 * Sizes a view to a quarter of widthContainer with a height of eight tenths of that width,
		 * using integer division. For example, 805 gives width 201 and height (201/10)*8 = 160.
		 */
		private void setDynamicRowWidthSize(View view) {
			int width = widthContainer / 4;
			// Dividing before multiplying drops the remainder, so widths 200 to 209 all give
			// height 160.
			int height = (width / 10) * 8;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			view.setLayoutParams(params);
		}
		
		/**
		 * Decodes the bitmap on first call and returns the cached one afterwards; the other two
		 * getters below follow the same pattern.
		 */
		private Bitmap getIconNewBitmap() {
			if (null == mIconNewBitmap) {
				mIconNewBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
			}
			return mIconNewBitmap;
		}

		private Bitmap getIconOverlappingFramesBitmap() {
			if (null == mIconFramesBitmap) {
				mIconFramesBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.arrow);
			}
			return mIconFramesBitmap;
		}
		
		private Bitmap getDefaultCoverBitmap() {
			if (null == mDefaultCoverBitmap) {
				mDefaultCoverBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_app);
			}
			return mDefaultCoverBitmap;
		}

		@Override
		public int getCount() {  
			return productos.size();
		}

		@Override
		public Object getItem(int position) {
			return productos.get(position);
		}

		/**
		 * Every position reports id 0, so item ids cannot tell rows apart.
		 */
		@Override  
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Posts the device id and an item id to the URL given in uri[0], inside the adapter's
		 * context. A 200 reply opens BuyedTabletDialogActivity with a success toast, a 401 reply
		 * shows a not-enough-points toast, and any other outcome shows nothing.
		 */
		public class BuyProduct extends AsyncTask<String, String, String> {
			private boolean showProgressDialog = false;
			private String idItemExchange="";
			
			/**
			 * Per-task outcome code, separate from the fragment field: 0 until a 200 or 401 status
			 * is seen.
			 */
			int opcionDevuelta = 0;
			public boolean isShowProgressDialog() {
				return showProgressDialog;
			}
			public void setShowProgressDialog(boolean showProgressDialog) {
				this.showProgressDialog = showProgressDialog;
			}
			public String getIdItemExchange() {
				return idItemExchange;
			}
			public void setIdItemExchange(String idItemExchange) {
				this.idItemExchange = idItemExchange;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// The dialog is not cancelable, so it stays until onPostExecute dismisses it under
				// the same flag.
				if (showProgressDialog) {
					progress = new ProgressDialog(mContext);
					progress.setIcon(mContext.getResources().getDrawable(R.drawable.ic_launcher_app));
					progress.setTitle(mContext.getResources().getString(R.string.canjeando_producto));
					progress.setMessage(mContext.getResources().getString(R.string.procesando_));
					progress.setCancelable(false);
					progress.show();
				}
			}
			@Override
			protected String doInBackground(String... uri) {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(uri[0]);
				httppost.addHeader("X-API-KEY", x_api_key);

				HttpResponse response;

				String result = "";

				try {

					// Form body of two fields, URL-encoded as UTF-8; getIdItemExchange returns ""
					// unless it was set.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));
					nameValuePairs.add(new BasicNameValuePair("idItemToExchange", getIdItemExchange()));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					
					response = httpclient.execute(httppost);

					// The body is read before the status is checked, so result holds the server
					// text for any status.
					result = EntityUtils.toString(response.getEntity());
					
					StatusLine statusLine = response.getStatusLine();
					
					// Statuses other than 200 and 401 leave the code at 0, which takes the silent
					// default branch.
					if (statusLine.getStatusCode() == 200) {
						opcionDevuelta = 1;
					}else if (statusLine.getStatusCode()==401) {
						opcionDevuelta=2;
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
				if (showProgressDialog) {
					progress.dismiss();
				}
				// Case 2 reuses the Toast variable declared in case 1; Java switch cases share one
				// scope.
				switch (opcionDevuelta) {
					case 1:
	
						Intent intentShared=new Intent(mContext,BuyedTabletDialogActivity.class);
						mContext.startActivity(intentShared);
	
	   					Toast t=Toast.makeText(mContext,R.string.buyed_product, Toast.LENGTH_SHORT);
	   					t.show();
	   					
						break;
					case 2:

						t=Toast.makeText(mContext,R.string.no_enough_points, Toast.LENGTH_SHORT);
	   					t.show();
	   					
						break;
					default:
						break;
				}
			}
		}
		
	}
	
	/**
	 * Loads one page of products for the category, appends them to both lists and rebuilds the
	 * grid and search adapters. It then advances offset and updates the count label, and always
	 * ends the refresh and loading indicators.
	 */
	class GetProductosPorCategoria extends AsyncTask<String, String, String> {
		private boolean showProgressDialog = false;
		/**
		 * 1 on HTTP 200, 2 on 404, 3 on any other status or failure; it shadows the fragment field
		 * of the same name.
		 */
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

			// Reset before the request so the count covers only this page.
			countTotalProductos=0;

			progressWheelLoading.setVisibility(View.VISIBLE);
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
				// 200 reads the body; 404 and other statuses close the content and throw, and the
				// code set before the throw decides the branch later.
				if (statusLine.getStatusCode() == 200) {
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {

					// 404 maps to 2, which onPostExecute treats as nothing to add and shows no
					// error toast.
					if (statusLine.getStatusCode() == 404) {
						opcionDevuelta = 2;
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}else{	
						opcionDevuelta = 3;
						response.getEntity().getContent().close();
						throw new IOException(statusLine.getReasonPhrase());
					}

				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 3;
			} catch (IOException e) {
				// The 404 path also throws IOException, so code 2 is kept here; every other I/O
				// failure becomes 3.
				if (opcionDevuelta != 2) {
					opcionDevuelta = 3;
				}
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only codes 1 and 3 have actions; code 2 (404) goes to default and leaves the lists
			// as they were.
			switch (opcionDevuelta) {
			case 1:
				try {   
				    // The reply is one JSON object whose values are product objects; its keys are
				    // only used to reach each value.
				    JSONObject jObject = new JSONObject(result);
					
					// Key order from JSONObject is not guaranteed, which is why the list is sorted
					// by id afterwards.
					Iterator<String> keys = jObject.keys();
					
					while(keys.hasNext()){
						
						String key = keys.next();

						JSONObject jObjectProducto = jObject.getJSONObject(key);
						
						String id = jObjectProducto.getString("id");
						String nombre = jObjectProducto.getString("title");
						String sku = jObjectProducto.getString("sku");
						String descripcion = jObjectProducto.getString("description");
						String salePrice= jObjectProducto.getString("salePrice");
						String price= jObjectProducto.getString("price");
						String quantity= jObjectProducto.getString("stock");
						
						String imagenUrl= jObjectProducto.getString("image");
						String imagenParsed="";
						
						// The API may send "false" or an empty string for a missing image; both
						// are stored as "" so getView shows the default image.
						if (imagenUrl.equals("false")) {
							imagenParsed="";
						}else if(imagenUrl.equals("")){
							imagenParsed="";
						}else{
							imagenParsed=imagenUrl;
						}
						
						// Prices and stock arrive as strings and are parsed here; a non-numeric
						// value throws a NumberFormatException, which the JSONException catch does
						// not handle.
						ProductoComprado mProducto = new ProductoComprado();
						mProducto.setmId(Integer.valueOf(id));
						mProducto.setmNombre(nombre);
						mProducto.setmSku(sku);
						mProducto.setmDescripcion(descripcion);
						mProducto.setmPrecio(Float.parseFloat(price));
						mProducto.setmPrecioOferta(Float.parseFloat(salePrice));
						mProducto.setmStock(Integer.valueOf(quantity));
						mProducto.setLink_img(imagenParsed);
						mProducto.setContext(getActivity()); 

						// Counts this page's products; the count later moves offset forward.
						countTotalProductos++;
						
						mListaProductos.add(mProducto);
						mListaProductosTotalesBuscar.add(mProducto);
						
					}
					
					// Sorts the whole accumulated grid list by id ascending, so a new page mixes
					// in with earlier ones rather than being appended at the end.
					Collections.sort(mListaProductos, new Comparator() {
			            public int compare(Object o1, Object o2) {

			            	ProductoComprado p1 = (ProductoComprado) o1;
			            	ProductoComprado p2 = (ProductoComprado) o2;

			                return Long.valueOf(p1.getmId()).compareTo(Long.valueOf(p2.getmId()));
			            }
			        });
				    
				    // A fresh adapter replaces the old one, so the grid redraws from the first row
				    // with all accumulated products.
				    ProductosTabletAdapter adapter=new ProductosTabletAdapter(getActivity(),mListaProductos);
					gridProduct.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				    // Stores this page's count for the offset step and clears the counter for the
				    // next load.
				    offset_count=countTotalProductos;
					countTotalProductos=0;
	    				
				} catch (JSONException e) {
					e.printStackTrace();
				}  

				// Built after the parse, even if it stopped early, so the search box covers every
				// product loaded so far.
				mAdapter = new MyProductoAdapter(mContext, R.layout.simple_list_item, mListaProductosTotalesBuscar);

				mSearchTextBoxView.setAdapter(mAdapter);
				
				// Moves the next request past this page, e.g. offset 50 plus 50 parsed gives 100.
				offset=offset_count+offset;

				break;
			// Protocol errors and non-404 statuses end up here with an "unable to get products"
			// toast.
			case 3:

				Toast t = Toast.makeText(mContext,R.string.ha_sido_imposible_obtener_los_productos, Toast.LENGTH_SHORT);
				t.show();
				
				break;
			default:
				break;
			}

			// Runs for every outcome and shows the total loaded so far, e.g. "100 productos" in
			// lower case, not only this page's count.
			mCountProductos.setText(mListaProductosTotalesBuscar.size() + " " +mContext.getResources().getString(R.string.productos).toLowerCase());
			
			// Stops the pull-to-refresh spinner in every case, including the first load, which was
			// not started by a pull.
			mPullRefreshScrollView.onRefreshComplete();
			progressWheelLoading.setVisibility(View.GONE);
		}
	}
}
