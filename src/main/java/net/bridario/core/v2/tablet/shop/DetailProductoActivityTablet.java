/*
 * Shows one product's detail screen on tablets and lets the user put it in the local cart or take
 * it out. The launching intent supplies the product parcelable, the category names and an origin
 * tag. onCreate uses these to fill the title, description, prices and image. Tapping the
 * add-to-cart block starts GetActualStockProducto, which asks the server for the current stock;
 * its onPostExecute then saves or deletes the product and recounts the cart through
 * ObtenerProductosCarrito. opcionDevuelta is written on the background thread and read in
 * onPostExecute. The back, cart and image taps close the screen with a result code or open an
 * image dialog.
 */
package net.bridario.core.v2.tablet.shop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.shop.ProductoCompradoBase;
import net.bridario.core.v2.shop.ProductoFilter;
import net.bridario.core.v2.tablet.ShopTabletActivity;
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

/**
 * Handles taps on the header back button, the cart icon and the product image itself; the
 * add-to-cart block has its own listener, buyClickListener.
 */
public class DetailProductoActivityTablet extends FragmentActivity implements OnClickListener {

	static final int FB_AUTHORIZE_ACTIVITY = 1;
	static final int REQUEST_PERSONAL_INFO_ACTIVITY = 2;
	static final int ALARM_SETTINGS_ACTIVITY = 3;
	static final int TWITTER_POST_ACTIVITY = 4;
	static final int PRODUCT_BUYED = 5;
	private Handler mHandler = new Handler();
	private TextView mTitleTextView;
	private TextView mDescriptionView;
	private TextView mTextPrecio;
	private TextView mTextPrecioOferta;
	private RelativeLayout mHeadBarView; // Barra superior 
	private TextView mMenuBack; // Opcion de volver atras
	/**
	 * The product taken from the "Producto" extra; the cart toggle saves and deletes this same
	 * object, so its price and quantity are overwritten before it is stored.
	 */
	private ProductoCompradoBase mCurrentProducto;
	private View line;
	private ImageView mImagenSola;
	private TextView mTitle;
	
	private static final int QA_ID_ORGANIZE = 3;
	
	//Añadir al carrito
	private LinearLayout layoutAddCart;
	private TextView addCart;
	private TextView carrito;
	private TextView mMenuCountChart; // Contador del carrito
	private TextView mMenuChart; // Opcion del carrito
	
	//Nombres de las categorias
	private TextView mNameParent;
	private TextView mNameChild;
	private TextView arrow;
	//Animaciones
	private Animation animationIn;
	private Animation animationOut;
	
	private ViewGroup mLayoutRootNode;
	
	private ProgressWheel progressWheel;
	private transient Context mContext;
	
    /**
     * The shared loader instance; the options it uses are built in setupImageWorker, which
     * onCreate runs before any displayImage call.
     */
    protected ImageLoader imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options;
	
	private ArrayList<String> mListImagenes =new ArrayList<String>();
	private SharedPreferences mPreferences;
	/**
	 * Read from default shared preferences in onCreate and sent as a header on the stock request;
	 * it stays empty if the preference is missing.
	 */
	private String x_api_key="";
	/**
	 * Total of the quantities of all cart rows, not the number of rows; it is refreshed after each
	 * add or remove.
	 */
	private int numProductosCarrito=0;
	
	private String categoria="";
	private String subcategoria="";
	/**
	 * Origin tag from the "Vengo" extra; only "Producto" and "Busqueda" lead to the screen closing
	 * on back.
	 */
	private String viene="";
	/**
	 * Outcome of the last stock request: 0 means an exception came before a status was read, 1
	 * means HTTP 200 and 2 means any other status; onPostExecute switches on it.
	 */
	private int opcionDevuelta=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_producto_shop);
        // On API 21 and later, the status bar takes the configured main color with its HSV value
        // cut by 20%; for example #FF0000 has value 1.0, which becomes 0.8 and gives about
        // #CC0000.
        if (Build.VERSION.SDK_INT >= 21) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        	float[] hsv = new float[3];
        	int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
        	Color.colorToHSV(color, hsv);
        	hsv[2] *= 0.8f; // value component
        	color = Color.HSVToColor(hsv);
        	getWindow().setStatusBarColor(color);
        }
        // Must be set before the preferences lookup and setupWidgets, since both use mContext.
        mContext = DetailProductoActivityTablet.this;
        setupImageWorker();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        x_api_key= mPreferences.getString("X-API-KEY", "");
        Intent messengerIntent = getIntent();
        mCurrentProducto = messengerIntent.getParcelableExtra("Producto");
        // The product needs a context before alreadyExist, save or delete are called on it.
        mCurrentProducto.setContext(mContext);
        // Views must exist before the stock check, the breadcrumb and the price text below can
        // touch them.
        setupWidgets();
        // With zero stock the add-to-cart block is hidden, so no purchase or removal can be
        // started from this screen.
        if(mCurrentProducto.getmStock()==0)
        {
        	layoutAddCart.setVisibility(LinearLayout.GONE);
        }
        categoria = messengerIntent.getStringExtra("Categoria");
        subcategoria = messengerIntent.getStringExtra("SubCategoria");
        viene = messengerIntent.getStringExtra("Vengo");
        // An empty subcategory shows only the parent category and hides both the arrow and the
        // child label.
        if (subcategoria.equals("")){
        	mNameParent.setText(categoria);
        	arrow.setVisibility(TextView.GONE);
        	mNameChild.setVisibility(TextView.GONE);
        }else{
        	mNameParent.setText(categoria);
        	mNameChild.setText(subcategoria);
        }
        
        
        mTitleTextView.setText(mCurrentProducto.getmNombre());
        mDescriptionView.setText(mCurrentProducto.getmDescripcion());
        
        // Prices always show exactly two decimals in the device locale, prefixed by the SHIP_COIN
        // preference; for example coin "€" and price 12.5 give "€12.50" in an English locale, or
        // "€12,50" where the comma is the decimal mark.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);
       
       // A sale price of 0 means no sale: the regular price goes into the highlighted sale view,
       // and the plain price view and the line are hidden. Otherwise the regular and sale prices
       // are shown side by side.
       if(mCurrentProducto.getmPrecioOferta()==0)
       {
    	   mTextPrecioOferta.setText(new StringBuilder(String.valueOf(mPreferences
					.getString("SHIP_COIN", ""))).append(
					String.valueOf(formatter.format(mCurrentProducto.getmPrecio()))).toString());
    	   mTextPrecio.setVisibility(TextView.GONE);
    	  line.setVisibility(View.GONE);
       }
       else
       {
    	   mTextPrecio.setText(new StringBuilder(String.valueOf(mPreferences
					.getString("SHIP_COIN", ""))).append(
					String.valueOf(formatter.format(mCurrentProducto.getmPrecio()))).toString());
    	   mTextPrecioOferta.setText(new StringBuilder(String.valueOf(mPreferences
					.getString("SHIP_COIN", ""))).append(
					String.valueOf(formatter.format(mCurrentProducto.getmPrecioOferta()))).toString());
		 
       }
       // The button label starts out matching whether this product is already stored in the cart.
       if(!mCurrentProducto.alreadyExist())
       {
    	   addCart.setText(mContext.getResources().getString(R.string.anadir));
       }
       else
       {
    	   
    	   addCart.setText(mContext.getResources().getString(R.string.anadido));
       }
       // An empty image link shows the default image and hides the progress wheel. Otherwise the
       // relative link is appended to the shop host, and the listener shows the wheel on start and
       // hides it on failure or completion; byte progress is ignored.
       if(mCurrentProducto.getLink_img().equals(""))
       {
    	   mImagenSola.setImageResource(R.drawable.default_img);
    	    progressWheel.setVisibility(View.GONE);
       }
       else
       {
    	    String imagenProducto="http://shopbuilder.example/"+mCurrentProducto.getLink_img();
    	    imageLoader.displayImage(imagenProducto, mImagenSola, options, new SimpleImageLoadingListener() {
    	        @Override
    	        public void onLoadingStarted(String imageUri, View view) {
    	        	progressWheel.setVisibility(View.VISIBLE);
    	        }
    	        @Override
    	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    	        	progressWheel.setVisibility(View.GONE);
    	        }
    	        @Override
    	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    	        	progressWheel.setVisibility(View.GONE);
    	        }
    	    }, new ImageLoadingProgressListener() {

				@Override
				public void onProgressUpdate(String imageUri, View view, int current,
						int total) {
				}
    	        
    	    });

       }
       
	}
	/**
	 * Uses the default image for an empty URI or a failed load and caches in memory and on disk.
	 * It honours EXIF orientation and decodes to RGB_565, which takes 2 bytes per pixel instead of
	 * the 4 of ARGB_8888.
	 */
	private void setupImageWorker() {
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

	/**
	 * Finds the views and applies the configured colors and fonts. mMenuCountChart must be found
	 * before ObtenerProductosCarrito runs, because that method writes the badge text.
	 */
	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        
        animationIn = AnimationUtils.loadAnimation(mContext, R.anim.top_to_mid);
		animationOut = AnimationUtils.loadAnimation(mContext, R.anim.mid_to_top);
		
        // Normal and pressed backgrounds come from the main and hover colors and are joined into
        // one state list for the add-to-cart block.
        GradientDrawable normal = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),Util.getCfg(getApplicationContext()).mainColorHEX,"#FFFFFF");
        GradientDrawable clicked = Util.createRoundedStrokeGradientDrawable(getApplicationContext(),Util.getCfg(getApplicationContext()).hoverColorHEX,"#FFFFFF");
        StateListDrawable stateListDrawable = Util.createM4ButtonStateListDrawable(normal,clicked);
		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

        layoutAddCart = (LinearLayout) findViewById(R.id.layoutAddCart);
        layoutAddCart.setBackgroundDrawable(stateListDrawable);
        layoutAddCart.setOnClickListener(buyClickListener);
        
        addCart = (TextView) findViewById(R.id.add);
        carrito =  (TextView) findViewById(R.id.carrito);
        carrito.setTypeface(Util.getCategoriasFont(mContext));
        
        
		mTitleTextView = (TextView) findViewById(R.id.txtTitle);
	    mDescriptionView = (TextView) findViewById(R.id.txtDescription);
	    mTextPrecio = (TextView) findViewById(R.id.textPrecio);
	    mTextPrecioOferta =  (TextView) findViewById(R.id.title);
	    mTextPrecioOferta.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
	    line = (View) findViewById(R.id.line);
		mImagenSola = (ImageView) findViewById(R.id.imagen_sola);
		mImagenSola.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.titleScreen);
	    mTitle.setText(R.string.info_del_producto);
		
		
		// A TextView must be selected for marquee ellipsizing to scroll a long title.
		mTitleTextView.setSelected(true);
		
		mHeadBarView = (RelativeLayout) findViewById(R.id.shop_home_bar);
		mHeadBarView.setBackgroundColor(Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX));
		mMenuCountChart =  (TextView) findViewById(R.id.shop_home_bar_chart_count);
		numProductosCarrito = ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));
		mNameParent = (TextView) findViewById(R.id.nameParent);
		mNameChild =  (TextView) findViewById(R.id.nameChild);
		// The Roboto pass runs over the whole root; the back, cart and arrow typefaces set after
		// it are applied on top of it.
		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM, true, false);
        mMenuBack = (TextView) findViewById(R.id.shop_home_bar_back);
        mMenuBack.setTypeface(Util.getToolsFont(mContext));
        mMenuBack.setOnClickListener(this);
        mMenuChart =  (TextView) findViewById(R.id.shop_home_bar_chart);
        mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
        mMenuChart.setOnClickListener(this);
        arrow =  (TextView) findViewById(R.id.arrow);
        arrow.setTypeface(Util.getToolsFont(mContext));
		
	}

	public void showToast(int resource) {
		Toast.makeText(mContext, resource, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();      
	 }
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	

	@Override
	public void onClick(View v) {
		// Back picks its result code from the origin tag, and the cart icon always returns 2. The
		// image opens the full-size dialog only when a link exists, using the same host prefix as
		// onCreate.
		if (v == mMenuBack) {
			if (viene.equals("Producto"))
				closeActivity();
			else if(viene.equals("Busqueda"))
				closeActivityBusqueda();
		} else if (v == mMenuChart) {
			closeActivityToChart();
		}else if(v == mImagenSola)
		{
			if(!mCurrentProducto.getLink_img().equals(""))
			{
				 Intent messengerIntent = new Intent(mContext,ImageCarritoDialogTablet.class);
				 messengerIntent.putExtra("UrlImagen",
							"http://shopbuilder.example/" + mCurrentProducto.getLink_img());
				 startActivity(messengerIntent);
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		// The hardware back key behaves like the header back button; with any other origin tag the
		// screen stays open.
		if (viene.equals("Producto"))
			closeActivity();
		else if(viene.equals("Busqueda"))
			closeActivityBusqueda();
	}
	private void closeActivity() {
		// The caller tells the three exits apart by result code: 1 closes from a product list, 2
		// goes to the cart and 3 closes from search. overridePendingTransition after finish plays
		// the close animation.
		setResult(1);
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}
	
	private void closeActivityToChart() {
		setResult(2);
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}
	
	private void closeActivityBusqueda() {
		setResult(3);
		finish();
		overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_open_exit);
	}
	OnClickListener buyClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	      // Nothing happens without a network. Otherwise the stock is requested by product id. If
	      // starting the task throws, the catch casts the context to ShopTabletActivity to close
	      // its menu and show a no-internet fragment.
	      if (Utils.networkAvailable(mContext)) {
	    	  try{
		    	  //Consultamos al servidor el stock actual del producto
		    	GetActualStockProducto getStock = new DetailProductoActivityTablet.GetActualStockProducto();
		  		getStock.setProducto(mCurrentProducto);
		  		getStock.execute("https://www.shopbuilder.example/api/shop/productstockbyid/format/json/id/"+ mCurrentProducto.getmId());
	    	  }catch(Exception ex)
	    	  {
	  			Fragment fragment = new NoInternetTabletFragment();
	  			((ShopTabletActivity) mContext).closeMenu();
	  			((ShopTabletActivity) mContext).switchContent(fragment);
	    	  }
	      }
	    }
	  };
	  
	  // Suma las cantidades de los productos guardados en el carrito
	  public int ObtenerProductosCarrito()
	  {
		  // numeroTotalProductos is assigned only after the whole cursor has been read and closed,
		  // so any exception leaves it at 0 and the badge shows 0.
		  int numeroProductos=0;
		  int numeroTotalProductos=0;
		  ProductoFilter localProductoFilter = new ProductoFilter();
		  localProductoFilter.setSelection("_id");
		  
		  // The column names here must match the provider's column names, because each
		  // getColumnIndex lookup below uses them.
		  String[] projections={"_id","quantity","title","sku","description","price","saleprice","stock","link","option_selected"};
		  ProductoComprado producto;
		  try {
			ContentResolver cr= getApplication().getContentResolver();
			Cursor cursor = cr.query(ProductosCompradosContract.Productos.CONTENT_URI, projections, localProductoFilter.getSelection(), localProductoFilter.getSelectionArgs(),null);
			
			while(cursor.moveToNext())
			{
				 // A full ProductoComprado is built for every row, but only its quantity feeds the
				 // total.
				 producto= new ProductoComprado();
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
				 // Quantities add up across rows; for example rows with quantities 2, 1 and 3 give
				 // a badge of 6.
				 numeroProductos=numeroProductos + producto.getQuantity();
				
			}
			cursor.close();
			numeroTotalProductos=numeroProductos;
	  }catch (Exception ex) {
			Debug.LogError(ex);
	  }
	 	// The method sets the badge itself as well as returning the total, so callers only need
	 	// the return value for numProductosCarrito.
	 	mMenuCountChart.setText(String.valueOf(numeroTotalProductos));
	 	return numeroTotalProductos;
	  }
	  
	  /**
	   * Fetches the live stock as a plain string on a background thread. onPostExecute then runs
	   * on the UI thread and toggles mCurrentProducto in the cart.
	   */
	  class GetActualStockProducto extends
		AsyncTask<String, String, String>{

		private boolean showProgressDialog = false;
		private ProductoCompradoBase producto;
		
		public boolean isShowProgressDialog() {
			return showProgressDialog;
		}

		public void setShowProgressDialog(boolean showProgressDialog) {
			this.showProgressDialog = showProgressDialog;
		}
		
		public ProductoCompradoBase getProducto() {
			return producto;
		}

		public void setProducto(ProductoCompradoBase producto) {
			this.producto = producto;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... uri) {
			// A new client is created for every request; the finally block shuts down its
			// connection manager on every path, including exceptions.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			HttpResponse response;
			String responseString = null;
			
			httpget.setHeader("X-API-KEY", x_api_key);
			// Reset to 0 so that a network exception thrown before any status is read leaves the
			// task marked as a failure, and onPostExecute does nothing.
			opcionDevuelta=0;
			
			try {

				response = httpclient.execute(httpget);
				

				StatusLine statusLine = response.getStatusLine();
				// On 200 the whole body is buffered into a string, which onPostExecute parses as
				// the stock count.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta=1; //conectado
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// On any other status the content stream is closed and an IOException is
					// thrown; the empty catch swallows it, so the result stays null with state 2.
					opcionDevuelta=2; // no se pudo conectar
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			// The result is null unless the status was 200.
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Only state 1 does anything; states 0 and 2 end silently with no message to the user.
			switch (opcionDevuelta) {
			case 1://conectado
			         //Si hay suficiente tendremos que seguir añadiendo el producto
			            int stockProducto=Integer.valueOf(result);
   		   	 			int peticionStock=1;
                        mCurrentProducto.setContext(mContext);
	  		   	 		if( peticionStock>stockProducto) //si es mayor a lo que devolvió en el servidor
	  		   	 		{
	  		   	 			//No puede comprar más productos de este producto porque no hay existencias
	  		   	 			Toast.makeText(mContext, mContext.getResources().getString(R.string.no_more_stock), Toast.LENGTH_SHORT).show();
	  		   	 		}
	  		   	 		else{
	  		   	 		// The cart row stores the price actually charged: the sale price when it
	  		   	 		// is nonzero, otherwise the regular price.
	  		   	 		if(mCurrentProducto.getmPrecioOferta() == 0)
	  		   	 	    {
	  		   	 			 mCurrentProducto.setmPrecio(mCurrentProducto.getmPrecio());
	  		   	 	    }
	  		   	 	    else
	  		   	 	    {
	  		   	 	    	mCurrentProducto.setmPrecio(mCurrentProducto.getmPrecioOferta());
	  		   	 	    }
	                         mCurrentProducto.setQuantity(1);
	  		   	 	
	  		   	 	    // The tap toggles membership: a product not yet stored is saved with
	  		   	 	    // quantity 1 and the label changes to added, while a stored one is
	  		   	 	    // deleted. The stock check therefore runs even when the tap removes the
	  		   	 	    // product.
	  		   	 	    if(!mCurrentProducto.alreadyExist())
	  		   	 	    {
	  		   		 		
	  		   		 		mCurrentProducto.save();
	  		   		 		addCart.setText(mContext.getResources().getString(R.string.anadido));
	  		   		 		mMenuCountChart.startAnimation(animationIn);
	  		   	 	    }
	  		   	 	    else
	  		   	 	    {
	  		   	 	    
	  		   	 	    	mCurrentProducto.delete();
	  		   	 			addCart.setText(mContext.getResources().getString(R.string.anadir));
	  		   	 			mMenuCountChart.startAnimation(animationOut);
	  		   	 	    }
	  		   	 	    // The cart is recounted from the provider instead of being adjusted by ±1,
	  		   	 	    // so the badge reflects every row's quantity.
	  		   	 	    numProductosCarrito=ObtenerProductosCarrito();
	  		   	 	}
				break;
			case 2://no se pudo conectar
				break;
			default:
				break;
			}
			
		

		}
	}
}
