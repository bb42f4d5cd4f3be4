/*
 * Shows the products of one shop category in two staggered columns, and lets the user search them,
 * open a detail screen and toggle each product in the cart. onCreateView reads the category
 * arguments, wires up the host activity's toolbar views and starts GetProductosPorCategoria. That
 * task's onPostExecute parses the JSON, splits the products between the left and right columns,
 * inflates one row per product and rebuilds the search adapter. Tapping a row's cart area runs
 * GetActualStockProducto, which checks live stock before saving or deleting the product and
 * refreshing the toolbar counter. Results from the detail activity return through onActivityResult
 * with request code 1, and layoutACambiar and productoCompradoACambiar record which row to
 * repaint.
 */
package net.bridario.core.v2.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import net.bridario.core.v2.util.FontUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ProductosFragment extends Fragment implements View.OnClickListener {
	private ViewGroup mLayoutRootNode;
	private TextView mMenuSearch;
	private TextView mMenuChart;
	private Context mContext;
	private SharedPreferences mPreferences;
	private PullToRefreshScrollView mPullRefreshScrollView;	
	private TextView mCountProductos;
	/**
	 * Each AsyncTask below declares its own opcionDevuelta, which shadows this field inside that
	 * task.
	 */
	private int opcionDevuelta = 0;
	private TextView mMenuCountChart;
	private String idCategoria = "";
	private TextView mTitle;
	private View mSearchContainerView;
	private AutoCompleteTextView mSearchTextBoxView;
	private View mCancelSearchView;
	private TextView producto;
	private Animation animationIn;
	private Animation animationOut;
	private LinearLayout layoutInfoProducto;
	private LinearLayout layoutCountWishes;
	private ProgressWheel progressWheelLoading;
	
	/**
	 * Reset in onPreExecute and incremented once per parsed product; its parity picks the column
	 * for each product, and after rendering it is copied to offset_count and reset to 0.
	 */
	int countTotalProductos = 0;
	private String titulo = "";
	private LinearLayout layoutLeft;
	private LinearLayout layoutRight;
	private MyProductoAdapter mAdapter;
	/**
	 * Left and right lists hold only the products of the load in progress: onPostExecute fills,
	 * sorts and renders them, then clears them at its end.
	 */
	private List<ProductoComprado> mListaProductosLeft = new ArrayList<ProductoComprado>();
	private List<ProductoComprado> mListaProductosRight = new ArrayList<ProductoComprado>();
	/**
	 * Collects every product from every load; it is cleared only in onCreateView. It backs the
	 * search adapter and the product count label, and an empty list stops the search bar from
	 * opening.
	 */
	private List<ProductoComprado> mListaProductosTotalesBuscar = new ArrayList<ProductoComprado>();
	private boolean verDetalle = false;
	private LinearLayout layoutAddCart;
	private TextView addCart;
	private TextView carrito;
	/**
	 * Units requested when adding to the cart; nothing in this class changes it from 1, so the
	 * stock check only needs at least one unit in stock.
	 */
	private int cantidad = 1;
	private TextView arrow;
	private TextView mNameParent;
	private TextView mNameChild;
	/**
	 * Page size sent as the limit segment of every product request.
	 */
	private final int limiteProductos = 50;
	/**
	 * Offset sent with each product request; each successful load adds the number of products
	 * parsed, e.g. two loads of 50 take it from 0 to 50 and then to 100.
	 */
	private int offset = 0;
	/**
	 * Number of products parsed in the last successful load, added to offset in onPostExecute.
	 */
	private int offset_count = 0;
	private String language = "";
	private ProgressWheel progressWheel;
	/**
	 * Shared image loader singleton; setupImageWorker must initialise it before any row calls
	 * displayImage.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	private ProductoCompradoBase mCurrentProducto;
	/**
	 * Row and product remembered when a detail screen is opened, so onActivityResult knows what to
	 * repaint once it returns.
	 */
	private View layoutACambiar;
	private ProductoComprado productoCompradoACambiar;
	/**
	 * Keeps repeated taps on the search icon from re-showing and re-focusing a bar that is already
	 * open; only the cancel button, the cart button and a search pick set it back to false.
	 */
	private boolean isSearchBarOpen = false;
	/**
	 * Read from default preferences in onCreateView (empty if absent) and sent as the X-API-KEY
	 * header by both tasks.
	 */
	private String x_api_key = "";
	/**
	 * Last cart count obtained from the host activity, shown in the toolbar badge.
	 */
	private int numProductosCarrito = 0;
	
	private String categoria = "";
	private String subcategoria = "";
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the cart count each time the fragment resumes, so changes made on other screens
		// show in the badge; the host activity must be a PrincipalActivityShop or this cast
		// throws.
		numProductosCarrito = ((PrincipalActivityShop) getActivity()).ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));
		mContext = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		
		// Inflated with no parent, so the root's layout params in the XML are not applied; the
		// framework attaches the returned view.
		View view = inflater.inflate(R.layout.productos_fragment, null);		
		mLayoutRootNode = (ViewGroup) view.findViewById(R.id.shop_home_menu_rootNode);		
		
		mContext = getActivity();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		x_api_key = mPreferences.getString("X-API-KEY", "");
		// Must run before any load starts, since product rows display their images through the
		// loader configured here.
		setupImageWorker();
		
		layoutLeft = (LinearLayout) view.findViewById(R.id.layoutLeft);
		layoutRight = (LinearLayout) view.findViewById(R.id.layoutRight);
		
		// Clears the product lists and both columns so a re-created view does not show or search
		// products from an earlier load.
		mListaProductosLeft.clear();
		mListaProductosRight.clear();
		mListaProductosTotalesBuscar.clear();
		
		layoutLeft.removeAllViews();
		layoutRight.removeAllViews();
		
		// The badge, title, search box and toolbar buttons belong to the host activity's layout,
		// so they are looked up through getActivity() rather than in this fragment's view.
		mMenuCountChart = (TextView) getActivity().findViewById( R.id.shop_home_bar_chart_count );
		
		layoutInfoProducto = (LinearLayout) view.findViewById(R.id.layoutInfoProductos);
		mNameParent = (TextView) view.findViewById(R.id.nameParent);
		mNameChild = (TextView) view.findViewById(R.id.nameChild);
		
		// The arguments must hold Categoria, SubCategoria and idCategoria; SubCategoria must not
		// be null because equals is called on it below, and an empty value marks a top-level
		// category.
		categoria = getArguments().getString("Categoria");
		subcategoria = getArguments().getString("SubCategoria");
		language = Locale.getDefault().getLanguage();
		idCategoria = getArguments().getString("idCategoria");
				
		mTitle = (TextView) getActivity().findViewById(R.id.titleScreen);		
		
		mSearchTextBoxView = (AutoCompleteTextView)getActivity().findViewById(R.id.txtSearch);
		mSearchTextBoxView.setOnItemClickListener(productSearchClickListener);
		
		mCancelSearchView = (View)getActivity().findViewById(R.id.btnCancelSearch);
		mCancelSearchView.setOnClickListener(this);
		
		mSearchContainerView = (View)getActivity().findViewById(R.id.searchContainer);
		// The configured main colour must be a string that Color.parseColor accepts, otherwise
		// parseColor throws IllegalArgumentException; the same value tints the count label, the
		// spinners and the price text.
		mSearchContainerView.setBackgroundColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		mSearchContainerView.setVisibility(View.GONE);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		// A pull requests the next page at the current offset; a successful load inserts the new
		// rows above the ones already shown. Offline, the refresh animation is ended and
		// NoInternetFragment replaces this screen.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {			
						if (Utils.networkAvailable(getActivity())){
							if (Utils.networkAvailable(getActivity())){
		        				try {
		        					// Exceptions thrown while starting the task are swallowed, so
		        					// the pull gives no feedback if execute fails.
		        					new GetProductosPorCategoria().execute("https://www.shop-api.example/api/shop/productsbycat/format/json/id/"+idCategoria+"/limit/"+limiteProductos+"/offset/"+offset+"/language/"+language +"/format/json");
		        				} catch (final Exception e) {}
		        			}else{
		        				mSearchContainerView.setVisibility(View.GONE);
		        				Fragment f = new NoInternetFragment();
		    					((PrincipalActivityShop) getActivity()).closeMenu();
		    					((PrincipalActivityShop) getActivity()).switchContent(f);
		        			}
						}else{
							// onRefreshComplete must be called here because no task will run to
							// end the pull animation.
							mPullRefreshScrollView.onRefreshComplete();
		    				mSearchContainerView.setVisibility(View.GONE);
		        			Fragment f = new NoInternetFragment();
		        			((PrincipalActivityShop) getActivity()).closeMenu();
		        			((PrincipalActivityShop) getActivity()).switchContent(f);
						}
					}
				});
		//cargamos la animación de numeración
		animationIn=AnimationUtils.loadAnimation(getActivity(), R.anim.top_to_mid);
		// animationIn plays on the badge when a product is added to the cart, animationOut when
		// one is removed; both are used by GetActualStockProducto.
		animationOut=AnimationUtils.loadAnimation(getActivity(), R.anim.mid_to_top);
		
		mCountProductos = (TextView) view.findViewById(R.id.countProductos);
		mCountProductos.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		
		// Applies the medium font to the whole fragment tree before specific icon fonts are set on
		// single views below.
		FontUtils.setTypeFace(getActivity(), mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);
		
		mMenuSearch = (TextView) getActivity().findViewById( R.id.shop_home_bar_search );//Click buscar
		mMenuSearch.setTypeface(Util.getToolsFont(mContext));
		mMenuSearch.setOnClickListener(this);
		
		mMenuChart = (TextView) getActivity().findViewById( R.id.shop_home_bar_chart );//Click comprar
		mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
		mMenuChart.setOnClickListener(this);
		
		producto = (TextView) view.findViewById( R.id.producto );
		producto.setTypeface(Util.getCategoriasFont(mContext));
		
		arrow = (TextView) view.findViewById( R.id.arrow );
		arrow.setTypeface(Util.getToolsFont(mContext));
		
		progressWheelLoading = (ProgressWheel) view.findViewById(R.id.progressWheelLoading);
		progressWheelLoading.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		
		// Example: with Categoria "Shoes" and SubCategoria "" the title is "Shoes" and only the
		// parent crumb shows; with SubCategoria "Boots" the title is "Boots" and the breadcrumb
		// reads Shoes, arrow, Boots.
		if (subcategoria.equals("")){
			titulo = categoria;
			mNameParent.setText(categoria);
			arrow.setVisibility(View.GONE);
			mNameChild.setVisibility(View.GONE);
		}else{
			titulo = subcategoria;
			mNameParent.setText(categoria);
			mNameChild.setText(subcategoria);
		}
		
		mTitle.setText(titulo);		
		
		// The first page loads at the current offset. Offline, the screen is swapped for
		// NoInternetFragment, but this view is still returned to the framework.
		if (Utils.networkAvailable(getActivity())){
			new GetProductosPorCategoria().execute("https://www.shop-api.example/api/shop/productsbycat/format/json/id/"+idCategoria+"/limit/"+limiteProductos+"/offset/"+offset+"/language/"+language+"/format/json");
		}else{
			mSearchContainerView.setVisibility(View.GONE);
			Fragment f = new NoInternetFragment();
			((PrincipalActivityShop) getActivity()).closeMenu();
			((PrincipalActivityShop) getActivity()).switchContent(f);
		}
		return view;
	}

	/**
	 * Initialises the loader with the library's default configuration and builds the shared
	 * display options. default_img is shown for an empty URI or a failed load, images are cached
	 * in memory and on disk, EXIF orientation is honoured, and RGB_565 uses 2 bytes per pixel
	 * instead of 4.
	 */
	private void setupImageWorker() {
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	

	
	@Override
	public void onClick(View v) {
		// The search icon only opens the bar; when nothing has been loaded yet there is nothing to
		// search, so a toast is shown instead.
		if (v == mMenuSearch){//Buscar			
			try{
				if (mListaProductosTotalesBuscar.size()!=0){
					if (!isSearchBarOpen){
						isSearchBarOpen = true;
						mSearchContainerView.setVisibility(View.VISIBLE);
						mSearchTextBoxView.requestFocus();
					}
				}else{
					Toast.makeText(getActivity(), R.string.no_hay_productos_que_buscar, Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){}			
		}else if (v == mCancelSearchView){
			// Cancel clears the query, marks the bar closed, hides it and dismisses the soft
			// keyboard using the search box's window token.
			mSearchTextBoxView.setText("");
			isSearchBarOpen = false;
			mSearchContainerView.setVisibility(View.GONE);
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(),0);
		}
		else if (v == mMenuChart){//Detalle carrito
			try{
				// Opens the cart screen with the title argument it reads. The search icon is
				// hidden, and the search bar is reset to closed and empty so it is not left open
				// over the cart.
				Bundle b = new Bundle();
				b.putString("titulo", "Carrito");
				Fragment f = new CarritoFragment();
				f.setArguments(b);
				((PrincipalActivityShop) getActivity()).closeMenu();
				((PrincipalActivityShop) getActivity()).switchContent(f);	
				
				mMenuSearch.setVisibility(View.GONE);
				
				mSearchContainerView.setVisibility(View.GONE);
				mSearchTextBoxView.setText("");
				isSearchBarOpen = false;
				
			}catch(Exception e){}			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Request code 1 comes from every detail launch in this class. Result 1 repaints the
		// remembered row, result 2 jumps to the cart, and result 3 searches both columns for the
		// row whose product id matches.
		if (requestCode==1){
			if (resultCode== 1) {
				// Uses the row stored by the image tap that opened the detail screen.
				TextView add = (TextView) layoutACambiar.findViewById(R.id.add);
				TextView carrito = (TextView) layoutACambiar.findViewById(R.id.carrito);
				carrito.setTypeface(Util.getCategoriasFont(mContext));
				carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
				// Grey icon and the added label mean the product is already in the cart; otherwise
				// the icon takes the main colour and the label invites adding.
				if (productoCompradoACambiar.alreadyExist()){
					carrito.setTextColor(Color.parseColor("#CCCCCC"));
					add.setText(mContext.getResources().getString(R.string.anadido));
				}else{
					carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
					add.setText(mContext.getResources().getString(R.string.anadir));
				}
				numProductosCarrito = ((PrincipalActivityShop) getActivity()).ObtenerProductosCarrito();
				mMenuCountChart.setText(String.valueOf(numProductosCarrito));
			}else if (resultCode == 2){
				mMenuSearch.setVisibility(View.GONE);
				Bundle b = new Bundle();
				b.putString("titulo", "Carrito");
				Fragment f = new CarritoFragment();
				f.setArguments(b);
				((PrincipalActivityShop) getActivity()).closeMenu();
				((PrincipalActivityShop) getActivity()).switchContent(f);				
			}else if (resultCode == 3){
				// Lets the right column be scanned only when the left column had no match.
				boolean found = false;
				for (int i = 0; i < layoutLeft.getChildCount(); i++){
					try{	
						// Columns interleave product rows with plain spacer Views; casting a
						// spacer to LinearLayout throws, and the empty catch skips it. Each row's
						// tag is the ProductoComprado copy set in onPostExecute.
						LinearLayout childProducto = (LinearLayout) layoutLeft.getChildAt(i);
						ProductoComprado producto = (ProductoComprado)childProducto.getTag();
						if (productoCompradoACambiar.getmId() == producto.getmId()){
							TextView add = (TextView) childProducto.findViewById(R.id.add);
							TextView carrito = (TextView) childProducto.findViewById(R.id.carrito);
							carrito.setTypeface(Util.getCategoriasFont(mContext));
							carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
							if (productoCompradoACambiar.alreadyExist()){
								carrito.setTextColor(Color.parseColor("#CCCCCC"));
								add.setText(mContext.getResources().getString(R.string.anadido));
							}else{
								carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
								add.setText(mContext.getResources().getString(R.string.anadir));
							}
							numProductosCarrito = ((PrincipalActivityShop) getActivity()).ObtenerProductosCarrito();
							mMenuCountChart.setText(String.valueOf(numProductosCarrito));
							found = true;
							break;
						}
					}catch(Exception e){}					 					
				}
				
				if (!found){
					for (int i = 0; i < layoutRight.getChildCount(); i++){
						try{	
							LinearLayout childProducto = (LinearLayout) layoutRight.getChildAt(i);
							ProductoComprado producto = (ProductoComprado)childProducto.getTag();
							if (productoCompradoACambiar.getmId() == producto.getmId()){
								TextView add = (TextView) childProducto.findViewById(R.id.add);
								TextView carrito = (TextView) childProducto.findViewById(R.id.carrito);
								carrito.setTypeface(Util.getCategoriasFont(mContext));
								carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
								if (productoCompradoACambiar.alreadyExist()){
									carrito.setTextColor(Color.parseColor("#CCCCCC"));
									add.setText(mContext.getResources().getString(R.string.anadido));
								}else{
									carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
									add.setText(mContext.getResources().getString(R.string.anadir));
								}
								numProductosCarrito = ((PrincipalActivityShop) getActivity()).ObtenerProductosCarrito();
								mMenuCountChart.setText(String.valueOf(numProductosCarrito));
								break;
							}
						}catch(Exception e){}					 					
					}
				}
			}			
		}
	}
	
	/**
	 * A pick from the search suggestions opens that product's detail screen with the origin marked
	 * as a search. It remembers the product for onActivityResult, vibrates as feedback, then
	 * closes the search bar and hides the keyboard.
	 */
	private AdapterView.OnItemClickListener productSearchClickListener = new AdapterView.OnItemClickListener(){
		@Override
	    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id){
			// Takes the item at the tapped position from the adapter, which is the list currently
			// shown in the suggestion dropdown.
			final ProductoComprado productoComprado = mAdapter.getItem(position);							
			productoCompradoACambiar = productoComprado;
			Intent intent = new Intent();
			intent.putExtra("Producto", productoComprado);
			intent.putExtra("Categoria", categoria);
			intent.putExtra("SubCategoria", subcategoria);
			intent.putExtra("Vengo", "Busqueda");
			intent.setClass(getActivity(), DetailProductoActivity.class);
			startActivityForResult(intent, 1);
			Utils.vibrate(mContext);
			mSearchContainerView.setVisibility(View.GONE);
			mSearchTextBoxView.setText("");
			isSearchBarOpen = false;
			
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchTextBoxView.getWindowToken(),0);
		}
	};
	
	/**
	 * Fetches one page of the category's products off the main thread and, on the main thread,
	 * turns the JSON into rows in both columns and refreshes the search adapter.
	 */
	class GetProductosPorCategoria extends AsyncTask<String, String, String> {
		/**
		 * Outcome of the request: 0 when no response was obtained or it failed before a status was
		 * read, 1 for HTTP 200, 2 for 404 and 3 for any other status.
		 */
		private int opcionDevuelta = 0;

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
			// Clears the per-load product counter before parsing starts and shows the screen
			// spinner; onPostExecute hides it on every outcome.
			countTotalProductos = 0;
			progressWheelLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... uri) {
			// Builds a fresh client for each call and sends the API key header. A 200 body is read
			// fully into memory; any other status closes the entity stream and leaves the result
			// null.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY",x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else if (statusLine.getStatusCode() == HttpStatus.SC_NOT_FOUND){
					//Closes the connection.
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					// The IOException thrown here is caught a few lines below, so it only skips
					// ahead to shutting down the connection manager with a null result.
					throw new IOException(statusLine.getReasonPhrase());							
				} else {
					opcionDevuelta = 3;
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Shuts the client down on every path that reaches here, including the caught
			// exceptions.
			httpclient.getConnectionManager().shutdown();
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only 1 (parse and render) and 3 (toast) have cases; 0 and 2 fall straight to the
			// shared cleanup after the switch, so a 404 passes silently.
			switch(opcionDevuelta){
			case 1:
				try{
					// Expects a top-level object whose every value is a product object with id,
					// title, sku, description, salePrice, price, stock and image. A missing field
					// or a non-JSON body throws JSONException, which skips the rest of parsing and
					// all row building.
					final JSONObject jObject = new JSONObject(result);
					
					final Iterator<?> k = jObject.keys();
					
					for (;k.hasNext();){							
						final String key = (String) k.next();
						
						JSONObject jObjectProducto =  jObject.getJSONObject(key);
						
						final String id = jObjectProducto.getString("id");
						final String nombre = jObjectProducto.getString("title");
						final String sku = jObjectProducto.getString("sku");
						final String descripcion = jObjectProducto.getString("description");
						final String salePrice = jObjectProducto.getString("salePrice");
						final String price = jObjectProducto.getString("price");
						final String quantity = jObjectProducto.getString("stock");
						final String imagenUrl = jObjectProducto.getString("image");
						String imagenParsed = "";

						// An image value of "false" or empty is stored as an empty link, which
						// later makes the row show default_img without a network request.
						if (imagenUrl.equals("false") || imagenUrl.equals("")) {
							imagenParsed = "";
						} else {
							imagenParsed = imagenUrl;
						}
						
						final ProductoComprado mProducto = new ProductoComprado();
						// id and stock are parsed as integers and both prices as floats from the
						// string values read above.
						mProducto.setmId(Integer.valueOf(id));
						mProducto.setmNombre(nombre);
						mProducto.setmSku(sku);
						mProducto.setmDescripcion(descripcion);
						mProducto.setmPrecio(Float.parseFloat(price));
						mProducto.setmPrecioOferta(Float.parseFloat(salePrice));
						mProducto.setmStock(Integer.valueOf(quantity));
						mProducto.setLink_img(imagenParsed);
						mProducto.setContext(getActivity());
						// The running count decides the column: products 1, 3, 5 go left and 2, 4
						// go right, so five products give three on the left and two on the right.
						countTotalProductos++;
						
						if (countTotalProductos%2==0){
							mListaProductosRight.add(mProducto);
						}else{
							mListaProductosLeft.add(mProducto);
						}	
						
						// Every parsed product is also appended to the search list, which
						// accumulates across loads.
						mListaProductosTotalesBuscar.add(mProducto);
					}
						
					// Sorts each column by ascending id. Because rows are then inserted at index
					// 0, the highest id ends up on top: ids 3 and 7 give row 7 above row 3, each
					// with a spacer above it.
					Collections.sort(mListaProductosLeft, new Comparator() { 				    
				        @Override
				        public int compare(final Object o1, final Object o2) {
				             final Integer x1 = ((ProductoComprado) o1).getmId();
				             final Integer x2 = ((ProductoComprado) o2).getmId();
				             final int sComp = x1.compareTo(x2);
				             return sComp;
				        }
				     });
					
					Collections.sort(mListaProductosRight, new Comparator() { 				    
				        @Override
				        public int compare(final Object o1, final Object o2) {
				             final Integer x1 = ((ProductoComprado) o1).getmId();
				             final Integer x2 = ((ProductoComprado) o2).getmId();
				             final int sComp = x1.compareTo(x2);
				             return sComp;
				        }
				     });		
					
					for( int i = 0 ; i < mListaProductosLeft.size() ; i++){
						// One row is inflated per product, without a parent, before being inserted
						// into the column.
						final LinearLayout childProducto = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_row_producto, null);
						final float precioNormal = mListaProductosLeft.get(i).getmPrecio();
						final float precioOferta = mListaProductosLeft.get(i).getmPrecioOferta();
						// A fresh copy with quantity 1 becomes the row's tag and is the object
						// passed to the detail screen and saved or deleted by the stock task; the
						// list item itself is only the tag of the image and of the cart area.
						final ProductoComprado productoComprado = new ProductoComprado();
						productoComprado.setmId(mListaProductosLeft.get(i).getmId());
						productoComprado.setQuantity(1);
						productoComprado.setmNombre(mListaProductosLeft.get(i).getmNombre());
						productoComprado.setmSku(mListaProductosLeft.get(i).getmSku());
						productoComprado.setmDescripcion(mListaProductosLeft.get(i).getmDescripcion());
						productoComprado.setmPrecio(precioNormal);
						productoComprado.setmPrecioOferta(precioOferta);
						productoComprado.setmStock(mListaProductosLeft.get(i).getmStock());
						productoComprado.setLink_img(mListaProductosLeft.get(i).getLink_img());
						productoComprado.setContext(mContext);

						childProducto.setTag(productoComprado);
						mListaProductosLeft.get(i).setContext(getActivity());

						final View line = (View) childProducto.findViewById(R.id.line);		
						final TextView titlePrecioNormal = (TextView) childProducto.findViewById(R.id.textPrecio);
						final TextView titlePrecioOferta = (TextView) childProducto.findViewById(R.id.title);
						titlePrecioOferta.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
						final TextView titleProducto = (TextView) childProducto.findViewById(R.id.titleProduct);
						final ImageView imageProducto = (ImageView) childProducto.findViewById(R.id.imgCoverProducto);
						imageProducto.setTag(mListaProductosLeft.get(i));
						
						// An image tap remembers this row and its copy, then opens the detail
						// screen with request code 1 so onActivityResult can repaint it.
						imageProducto.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//Intent para ver detalle
								layoutACambiar = childProducto;
								productoCompradoACambiar = productoComprado;
								Intent intent = new Intent();
								intent.putExtra("Producto", productoCompradoACambiar);
								intent.putExtra("Categoria", categoria);
								intent.putExtra("SubCategoria", subcategoria);
								intent.putExtra("Vengo", "Producto");
								intent.setClass(getActivity(), DetailProductoActivity.class);
								startActivityForResult(intent, 1);
							}
						});

						
						final ProgressWheel progressWheel = (ProgressWheel) childProducto.findViewById(R.id.progressWheel);
						progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
							
						final LinearLayout layoutAddCart = (LinearLayout) childProducto.findViewById(R.id.layoutAddCart);
						layoutAddCart.setTag(mListaProductosLeft.get(i));
						
						// Products with zero stock get no cart area, so they cannot be added from
						// the list.
						if (productoComprado.getmStock()==0){
							layoutAddCart.setVisibility(View.GONE);
						}
						
						final TextView add = (TextView) childProducto.findViewById(R.id.add);
						final TextView carrito = (TextView) childProducto.findViewById(R.id.carrito);
						carrito.setTypeface(Util.getCategoriasFont(mContext));
						carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
						
						// Adding or removing checks live stock first, and only when the network is
						// available; offline the tap does nothing.
						layoutAddCart.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (Utils.networkAvailable(mContext)){
				        			try {
				        				GetActualStockProducto getStock = new GetActualStockProducto();
										getStock.setProducto(productoComprado);
										getStock.setChildCarrito(childProducto);
										getStock.execute("https://www.shop-api.example/api/shop/productstockbyid/format/json/id/"+productoComprado.getmId());
				        			} catch (final Exception e) {}
				        		}
							}
						});
						
						// Locale number format fixed at two decimals, so a price of 12.5 shows as
						// 12.50 in an English locale; the SHIP_COIN preference text, empty by
						// default, is put in front.
						final NumberFormat formatter = NumberFormat.getNumberInstance();
						formatter.setMinimumFractionDigits(2);				    
						formatter.setMaximumFractionDigits(2);
						
						if (mListaProductosLeft.get(i).getLink_img().equals("")) {
							imageProducto.setImageResource(R.drawable.default_img);
						} else {
							// Relative image paths from the API are joined to a fixed host before
							// loading.
							final String imgPrimary = "http://shop-api.example/" + mListaProductosLeft.get(i).getLink_img();			
							// The row's own wheel shows while the image loads and hides on failure
							// or completion; per-byte progress is ignored.
							imageLoader.displayImage(imgPrimary, imageProducto, options, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											progressWheel.setVisibility(View.VISIBLE);
										}
										@Override
										public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
											progressWheel.setVisibility(View.GONE);
										}
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											progressWheel.setVisibility(View.GONE);
										}
									},
									new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(String imageUri, View view, int current, int total) {
									}
								});
						}

						// A sale price of 0 means no sale: the normal price goes in the
						// highlighted price view, and the second price view and the line view are
						// hidden. With price 20 and sale price 15, the second view shows 20.00 and
						// the highlighted view shows 15.00.
						if (precioOferta == 0){
							titlePrecioOferta.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioNormal)));
							titlePrecioNormal.setVisibility(View.GONE);
							line.setVisibility(View.GONE);
						}else{
							titlePrecioNormal.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioNormal)));
							titlePrecioOferta.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioOferta)));
						}
						
						titleProducto.setText(mListaProductosLeft.get(i).getmNombre());
						
						// The cart state of each row starts from whether the product is already
						// stored in the cart.
						if (mListaProductosLeft.get(i).alreadyExist()){
							carrito.setTextColor(Color.parseColor("#CCCCCC"));
							add.setText(mContext.getResources().getString(R.string.anadido));
						}else{
							carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
							add.setText(mContext.getResources().getString(R.string.anadir));
						}
						
						// Each row goes in at index 0 with a transparent spacer 20 pixels high
						// inserted above it, so later rows and later loads appear above earlier
						// ones.
						layoutLeft.addView(childProducto,0);						
						
						// Añadir line outside new layout neutral
						final View separator = new View(getActivity());
					   	final LinearLayout.LayoutParams viewLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
					    separator.setLayoutParams(viewLp2);
					    separator.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
					    layoutLeft.addView(separator,0);
					}
					
					// Builds the right column the same way as the left, from the even-numbered
					// products.
					for( int i = 0 ; i < mListaProductosRight.size() ; i++){
						final LinearLayout childProducto = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.list_row_producto, null);
						final float precioNormal = mListaProductosRight.get(i).getmPrecio();
						final float precioOferta = mListaProductosRight.get(i).getmPrecioOferta();
						final ProductoComprado productoComprado = new ProductoComprado();
						productoComprado.setmId(mListaProductosRight.get(i).getmId());
						productoComprado.setQuantity(1);
						productoComprado.setmNombre(mListaProductosRight.get(i).getmNombre());
						productoComprado.setmSku(mListaProductosRight.get(i).getmSku());
						productoComprado.setmDescripcion(mListaProductosRight.get(i).getmDescripcion());
						productoComprado.setmPrecio(precioNormal);
						productoComprado.setmPrecioOferta(precioOferta);
						productoComprado.setmPrecioOferta(mListaProductosRight.get(i).getmPrecioOferta());
						productoComprado.setmStock(mListaProductosRight.get(i).getmStock());
						productoComprado.setLink_img(mListaProductosRight.get(i).getLink_img());
						productoComprado.setContext(getActivity());

						childProducto.setTag(productoComprado);
						mListaProductosRight.get(i).setContext(getActivity());				
								
						final View line = (View) childProducto.findViewById(R.id.line);		
						final TextView titlePrecioNormal = (TextView) childProducto.findViewById(R.id.textPrecio);
						final TextView titlePrecioOferta = (TextView) childProducto.findViewById(R.id.title);
						titlePrecioOferta.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
						final TextView titleProducto = (TextView) childProducto.findViewById(R.id.titleProduct);
						
						final ImageView imageProducto = (ImageView) childProducto.findViewById(R.id.imgCoverProducto);
						imageProducto.setTag(mListaProductosRight.get(i));
						
						imageProducto.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//Intent para ver detalle
								layoutACambiar = childProducto;
								productoCompradoACambiar = productoComprado;
								Intent intent = new Intent();
								intent.putExtra("Producto", productoCompradoACambiar);
								intent.putExtra("Categoria", categoria);
								intent.putExtra("SubCategoria", subcategoria);
								// Right-column rows send "Busqueda" as the origin, while
								// left-column rows send "Producto".
								intent.putExtra("Vengo", "Busqueda");
								intent.setClass(getActivity(), DetailProductoActivity.class);
								startActivityForResult (intent, 1);
							}
						});
						final ProgressWheel progressWheel = (ProgressWheel) childProducto.findViewById(R.id.progressWheel);
						progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
						
						final LinearLayout layoutAddCart = (LinearLayout) childProducto.findViewById(R.id.layoutAddCart);
						layoutAddCart.setTag(mListaProductosRight.get(i));
						
						if (productoComprado.getmStock()==0){
							layoutAddCart.setVisibility(View.GONE);
						}
						
						final TextView add = (TextView) childProducto.findViewById(R.id.add);
						final TextView carrito = (TextView) childProducto.findViewById(R.id.carrito);
						carrito.setTypeface(Util.getCategoriasFont(mContext));
						carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
						
						layoutAddCart.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (Utils.networkAvailable(mContext)){
				        			try {
				        				GetActualStockProducto getStock = new GetActualStockProducto();
										getStock.setProducto(productoComprado);
										getStock.setChildCarrito(childProducto);
										getStock.execute("https://www.shop-api.example/api/shop/productstockbyid/format/json/id/"+productoComprado.getmId());
				        			} catch (final Exception e) {}
				        		}
							}
						});
						
						if (mListaProductosRight.get(i).getLink_img().equals("")) {
							imageProducto.setImageResource(R.drawable.default_img);
						} else {
							final String imgPrimary = "http://shop-api.example/" + mListaProductosRight.get(i).getLink_img();			
							imageLoader.displayImage(imgPrimary, imageProducto, options, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											progressWheel.setVisibility(View.VISIBLE);
										}
										@Override
										public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
											progressWheel.setVisibility(View.GONE);
										}
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											progressWheel.setVisibility(View.GONE);
										}
									},
									new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(String imageUri, View view, int current, int total) {
									}
								});
						}
						
						final NumberFormat formatter = NumberFormat.getNumberInstance();
						formatter.setMinimumFractionDigits(2);				    
						formatter.setMaximumFractionDigits(2);
						
						if (precioOferta == 0){
							titlePrecioOferta.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioNormal)));
							titlePrecioNormal.setVisibility(View.GONE);
							line.setVisibility(View.GONE);
						}else{
							titlePrecioNormal.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioNormal)));
							titlePrecioOferta.setText(mPreferences.getString("SHIP_COIN", "") + String.valueOf(formatter.format(precioOferta)));
						}
						
						titleProducto.setText(mListaProductosRight.get(i).getmNombre());
						
						if (mListaProductosRight.get(i).alreadyExist()){
							carrito.setTextColor(Color.parseColor("#CCCCCC"));
							add.setText(mContext.getResources().getString(R.string.anadido));
						}else{
							carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
							add.setText(mContext.getResources().getString(R.string.anadir));
						}
						
						layoutRight.addView(childProducto,0);
						
						// Añadir line outside new layout neutral
						final View separator = new View(getActivity());
					   	final LinearLayout.LayoutParams viewLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 20);
					    separator.setLayoutParams(viewLp2);
					    separator.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
					    layoutRight.addView(separator,0);
					}		
					
					// Records how many products this load produced and resets the counter for the
					// next load.
					offset_count = countTotalProductos;
					countTotalProductos = 0;
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The search adapter is rebuilt after every 200 response over the whole
				// accumulated list, even when parsing threw, so products parsed before the error
				// are still searchable.
				mAdapter = new MyProductoAdapter(mContext, R.layout.simple_list_item, mListaProductosTotalesBuscar);
				mSearchTextBoxView.setAdapter(mAdapter);
				
				// Advances the paging offset, e.g. 0 plus 50 parsed gives 50 for the next pull.
				offset=offset_count+offset;
				break;
			case 3:
				Toast.makeText(mContext, R.string.ha_sido_imposible_obtener_los_productos, Toast.LENGTH_SHORT).show();
			}
			
			// Empties the per-load buffers so the next load sorts and renders only its own
			// products; the search list keeps everything.
			mListaProductosLeft.clear();
			mListaProductosRight.clear();
			
			// The count label shows the size of the accumulated search list followed by the
			// lowercased products string, so it grows across pulls.
			mCountProductos.setText(String.valueOf(mListaProductosTotalesBuscar.size()) + " " + mContext.getResources().getString(R.string.productos).toLowerCase());
			// Ends the pull animation and hides the spinner whatever the outcome of the request.
			mPullRefreshScrollView.onRefreshComplete();
			progressWheelLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches a product's current stock and, if enough units remain, toggles the product in the
	 * cart and repaints its row. setProducto and setChildCarrito must be called before execute,
	 * since onPostExecute dereferences both.
	 */
	class GetActualStockProducto extends AsyncTask<String, String, String> {

		private boolean showProgressDialog = false;
		private ProductoComprado producto;
		private View childCarrito;
		private int opcionDevuelta = 0;
		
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
			// Same request pattern as the product loader; any status other than 200 sets
			// opcionDevuelta to 2 and leaves the result null.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY",x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else{
					//Closes the connection.
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());							
				} 
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			httpclient.getConnectionManager().shutdown();
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only a 200 response is handled; every other outcome ends without feedback to the
			// user.
			switch(opcionDevuelta){
			case 1:
				// The response body is parsed as a plain integer count of units in stock.
				int stockProducto = Integer.valueOf(result);
				final TextView add = (TextView) getChildCarrito().findViewById(R.id.add);
				final TextView carrito = (TextView) getChildCarrito().findViewById(R.id.carrito);
				int peticionStock = cantidad;
				producto.setContext(mContext);
				
				// Example: one unit requested against a stock of 0 shows the out-of-stock toast
				// and leaves the cart unchanged.
				if (peticionStock > stockProducto) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.no_more_stock), Toast.LENGTH_SHORT).show();
				}else{		
					// Before saving, the stored price becomes the effective price: with price 20
					// and sale price 15, mPrecio is set to 15; with a sale price of 0 it stays 20.
					if (producto.getmPrecioOferta() == 0) {
						producto.setmPrecio(producto.getmPrecio());
					} else {
						producto.setmPrecio(producto.getmPrecioOferta());
					}
					
					// Toggles cart membership: a product not yet stored is saved, the row turns
					// grey with the added label and the badge plays animationIn; otherwise it is
					// deleted, the row returns to the main colour and the badge plays
					// animationOut.
					if (!producto.alreadyExist()){
						producto.save();
						carrito.setTextColor(Color.parseColor("#CCCCCC"));
						add.setText(mContext.getResources().getString(R.string.anadido));
						mMenuCountChart.startAnimation(animationIn);
					}else{
						producto.delete();
						carrito.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
						add.setText(mContext.getResources().getString(R.string.anadir));
						mMenuCountChart.startAnimation(animationOut);
					}					
					
					// Re-reads the cart count from the host activity after the change, so the
					// badge matches what is stored.
					numProductosCarrito = ((PrincipalActivityShop) getActivity()).ObtenerProductosCarrito();
					mMenuCountChart.setText(String.valueOf(numProductosCarrito));
				}
			}
		}
	}
	
	/**
	 * Supplies the search box's suggestions: one row per product showing its name in the
	 * titleProduct view of the given layout.
	 */
	public class MyProductoAdapter extends ArrayAdapter<ProductoComprado>{
		private int mTextResourceId;       //The resource id for the layout file for each item
		/**
		 * The adapter keeps its own context field, which shadows the fragment's mContext inside
		 * this class.
		 */
		private Context mContext;
		
		/**
		 * Caches the name view on each row so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView itemView;
		}
		
		public MyProductoAdapter(Context context, int textViewResourceId,List<ProductoComprado> mListaProductosTotalesBuscar) {
		    super(context, textViewResourceId, mListaProductosTotalesBuscar); 
		    mTextResourceId = textViewResourceId;
		    mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			
			// A new row is inflated against the parent without being attached, because the list
			// attaches it; a recycled row reuses the holder stored in its tag.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(mTextResourceId, parent, false);
				holder = new ViewHolder();
				holder.itemView = (TextView) row.findViewById(R.id.titleProduct);
				row.setTag(holder);
			} else {
				holder = (ViewHolder)row.getTag();
			}
			
			// Reads the product at this position from the adapter's list.
			final ProductoComprado productoComprado = getItem(position);
			holder.itemView.setText(productoComprado.getmNombre());
			return row;
		}
	}
}
