/*
 * Shows one shop product passed in through the launching Intent, with its category breadcrumb,
 * two-decimal prices, image and a cart toggle button. Tapping the cart button starts a background
 * stock request. On an HTTP 200 reply with stock of at least one, the product is saved into or
 * deleted from the purchased-products content provider, which flips the button label and animates
 * the cart counter. The counter is the sum of the quantity column over the provider's rows. The
 * stock task hands its outcome back through the shared opcionDevuelta field and acts on
 * mCurrentProducto rather than on its own copy.
 */
package net.bridario.core.v2.ui.shop;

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
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.ProgressWheel;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Handles taps on the back label, the cart icon and the product image itself; the add-to-cart
 * layout uses the separate buyClickListener instead.
 */
public class DetailProductoActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * This field holds this activity once onCreate has run, and it is shared by the
	 * listener and the stock task.
	 */
	private transient Context mContext;
	private Handler mHandler = new Handler();
	private TextView mTitleTextView, mDescriptionView, mNameParent, mNameChild;
	private TextView mTextPrecio, mTextPrecioOferta, mMenuCountChart;
	private ImageView mImagenSola;
	private TextView mMenuBack,/* Title del actionbar atrás */
	mMenuChart; /* Title del actionbar carrito */
	private LinearLayout layoutAddCart;
	private TextView carrito, addCart;
	private RelativeLayout mHeadBarView;
	private TextView arrow, mTitle;
	private ProgressWheel progressWheel;
	private ViewGroup mLayoutRootNode;
	private View line;
	private SharedPreferences mPreferences;
	private ArrayList<String> mListImagenes = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read once in onCreate from the default preferences under "X-API-KEY" (empty when absent) and
	 * sent as a header on every stock request.
	 */
	private String x_api_key = "";
	/**
	 * Total number of items in the cart, summed over row quantities; refreshed in setupWidgets and
	 * again after each add or remove.
	 */
	private int numProductosCarrito = 0;
	static final int FB_AUTHORIZE_ACTIVITY = 1;
	static final int REQUEST_PERSONAL_INFO_ACTIVITY = 2;
	static final int ALARM_SETTINGS_ACTIVITY = 3;
	static final int TWITTER_POST_ACTIVITY = 4;
	static final int PRODUCT_BUYED = 5;
	private String categoria = "", subcategoria = "";
	/**
	 * Origin tag from the "Vengo" extra; only "Producto" and "Busqueda" make back navigation
	 * finish the activity.
	 */
	private String viene = "";
	/**
	 * Written by doInBackground and read in onPostExecute; it stays 0 until a stock request has
	 * run.
	 */
	private int opcionDevuelta = 0;
	/**
	 * Product from the "Producto" extra; it is also the object saved to or deleted from the cart.
	 */
	private ProductoCompradoBase mCurrentProducto;
	/**
	 * Played on the cart counter: animationIn after an add, animationOut after a removal.
	 */
	private Animation animationIn, animationOut;
	private static final int QA_ID_ORGANIZE = 3;
	// procedemos a realizar la descarga de la imagen.
	DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_producto_shop);

		// From Lollipop on, the status bar uses the configured main colour with its HSV value
		// scaled by 0.8, e.g. a value of 0.5 becomes 0.4, giving a darker shade of the same hue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			float[] hsv = new float[3];
			int color = Color.parseColor(Util.getCfg(getApplicationContext()).mainColorHEX);
			Color.colorToHSV(color, hsv);
			hsv[2] *= 0.8f; // value component
			color = Color.HSVToColor(hsv);
			getWindow().setStatusBarColor(color);
		}

		// Set first because setupImageWorker, setupWidgets and the listeners all rely on mContext.
		mContext = this;
		setupImageWorker();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		x_api_key = mPreferences.getString("X-API-KEY", "");

		Intent messengerIntent = getIntent();
		mCurrentProducto = messengerIntent.getParcelableExtra("Producto");
		// The product needs a context before alreadyExist, save or delete can reach the cart
		// store.
		mCurrentProducto.setContext(mContext);
		// Must precede the code below, which uses the views it binds; it also computes the initial
		// cart count.
		setupWidgets();
		// Products with zero stock get no add-to-cart button at all.
		if (mCurrentProducto.getmStock() == 0) {
			layoutAddCart.setVisibility(View.GONE);
		}

		categoria = messengerIntent.getStringExtra("Categoria");
		subcategoria = messengerIntent.getStringExtra("SubCategoria");
		viene = messengerIntent.getStringExtra("Vengo");
		// With an empty subcategory the breadcrumb shows only the category, hiding the arrow and
		// the child label.
		if (subcategoria.equals("")) {
			mNameParent.setText(categoria);
			arrow.setVisibility(View.GONE);
			mNameChild.setVisibility(View.GONE);
		} else {
			mNameParent.setText(categoria);
			mNameChild.setText(subcategoria);
		}

		mTitleTextView.setText(mCurrentProducto.getmNombre());
		mDescriptionView.setText(mCurrentProducto.getmDescripcion());
		// Prices always show exactly two fraction digits in the device locale, prefixed with the
		// SHIP_COIN symbol, e.g. 12.5 with symbol "$" becomes "$12.50".
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);
		// An offer price of 0 means no offer: the regular price goes into the offer view and the
		// separate price view and its line are hidden; otherwise both prices are shown.
		if (mCurrentProducto.getmPrecioOferta() == 0.00f) {
			mTextPrecioOferta
					.setText(new StringBuilder().append(
							mPreferences.getString("SHIP_COIN", "")).append(
							formatter.format(mCurrentProducto.getmPrecio())
									+ "").toString());
			mTextPrecio.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			mTextPrecio.setText(new StringBuilder().append(
					mPreferences.getString("SHIP_COIN", "")).append(
					formatter.format(mCurrentProducto.getmPrecio()) + "")
					.toString());
			mTextPrecioOferta.setText(new StringBuilder().append(
					mPreferences.getString("SHIP_COIN", "")).append(
					formatter.format(mCurrentProducto.getmPrecioOferta()) + "")
					.toString());
		}
		// The label reflects whether the product is already stored in the cart when the screen
		// opens.
		if(!mCurrentProducto.alreadyExist()){
			addCart.setText(mContext.getResources().getString(R.string.anadir));
		} else{
			addCart.setText(mContext.getResources().getString(R.string.anadido));
		} 
		// asignamos la imagen que se va a mostrar, o si no existe se muestra
		// una por defecto
		if (mCurrentProducto.getLink_img().equals("")) {
			mImagenSola.setImageResource(R.drawable.default_img);
			progressWheel.setVisibility(View.GONE);
		} else {
			// The stored link is relative and is appended to the shop base address.
			String imagenProducto = "http://shop.example/" + mCurrentProducto.getLink_img();
			// The listener keeps the progress wheel visible only while the download is in
			// progress, hiding it on both success and failure.
			imageLoader.displayImage(imagenProducto, mImagenSola, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressWheel.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							progressWheel.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressWheel.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});
		}

	}

	/**
	 * This is to setup image cache service which will allow the app to download
	 * and store images on operation requiring image downloading
	 */
	private void setupImageWorker() {

		// Empty or failed URIs fall back to the default image; results are cached in memory and on
		// disk, and RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				// cuando la url de la imagen esta vacia
				.showImageForEmptyUri(R.drawable.default_img)
				// cuando se produce un error
				.showImageOnFail(R.drawable.default_img)
				// indicamos que se almacene la imagen en memoria cache
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		animationIn = AnimationUtils.loadAnimation(mContext, R.anim.top_to_mid);
		animationOut = AnimationUtils.loadAnimation(mContext,
				R.anim.mid_to_top);

		// Normal and pressed backgrounds use the main and hover colours and are combined into one
		// state list for the add-to-cart layout.
		GradientDrawable gradientDrawableNormal = Util
				.createRoundedStrokeGradientDrawable(
						getApplicationContext(),
						Util.getCfg(getApplicationContext()).mainColorHEX,
						"#FFFFFF");

		GradientDrawable gradientDrawablePress = Util
				.createRoundedStrokeGradientDrawable(
						getApplicationContext(),
						Util.getCfg(getApplicationContext()).hoverColorHEX,
						"#FFFFFF");

		StateListDrawable stateListDrawable = Util
				.createM4ButtonStateListDrawable(gradientDrawableNormal,
						gradientDrawablePress);

		progressWheel = (ProgressWheel) findViewById(R.id.progressWheel);
		progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		layoutAddCart = (LinearLayout) findViewById(R.id.layoutAddCart);
		layoutAddCart.setBackgroundDrawable(stateListDrawable);
		// Cart-button taps go to buyClickListener, not to this activity's onClick.
		layoutAddCart.setOnClickListener(buyClickListener);
		
		addCart = (TextView) findViewById(R.id.add);
		carrito = (TextView) findViewById(R.id.carrito);
		carrito.setTypeface(Util.getCategoriasFont(mContext));
		mTitleTextView = (TextView) findViewById(R.id.txtTitle);
		mDescriptionView = (TextView) findViewById(R.id.txtDescription);
		mTextPrecio = (TextView) findViewById(R.id.textPrecio);
		mTextPrecioOferta = (TextView) findViewById(R.id.title);
		// The offer price is tinted with the configured main colour.
		mTextPrecioOferta.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));
		
		line = findViewById(R.id.line);
		mImagenSola = (ImageView) findViewById(R.id.imagen_sola);
		mImagenSola.setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.titleScreen);
		mTitle.setText(R.string.info_del_producto);
		mTitleTextView.setSelected(true);


		// AÑADIMOS EL CHART A LA ACTIVITY
		mHeadBarView = (RelativeLayout) findViewById(R.id.shop_home_bar);
		mHeadBarView.setBackgroundColor(Color.parseColor(Util
				.getCfg(getApplicationContext()).mainColorHEX));

		mMenuCountChart = (TextView) findViewById(R.id.shop_home_bar_chart_count);

		// ObtenerProductosCarrito writes to mMenuCountChart itself, so that view must be bound
		// before this call.
		numProductosCarrito = ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));

		mNameParent = (TextView) findViewById(R.id.nameParent);
		mNameChild = (TextView) findViewById(R.id.nameChild);
		/* ============================================================== */
		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM,
				true, false);
		/* ============================================================== */
		/* Elemento para poder volver atrás */
		mMenuBack = (TextView) findViewById(R.id.shop_home_bar_back);
		mMenuBack.setTypeface(Util.getToolsFont(mContext));
		mMenuBack.setOnClickListener(this);
		// Elemento para ir al carrito.
		mMenuChart = (TextView) findViewById(R.id.shop_home_bar_chart);
		mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
		mMenuChart.setOnClickListener(this);

		// FIN AÑADIDO DE EVENTO PARA EL CHART
		
		/* para los productos */
		arrow = (TextView) findViewById(R.id.arrow);
		arrow.setTypeface(Util.getToolsFont(mContext));
		/* ============================================================== */

	}

	/**
	 * Shows a short toast with the given string resource.
	 */
	public void showToast(int resourceId) {
		Toast.makeText(mContext, resourceId, Toast.LENGTH_SHORT).show();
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
	public void onClick(View widget) {
		// Views are matched by identity against the fields bound in setupWidgets.
		if (widget == mMenuBack) {
			// Any other origin value leaves the activity open.
			if (viene.equals("Producto")) {
				closeActivity();
			} else if (viene.equals("Busqueda")) {
				closeActivityBusqueda();
			}

		} else if (widget == mMenuChart) {
			closeActivityToChart();
		} else if (widget == mImagenSola) {
			// A tap on the image does nothing without a link; otherwise the full image URL is
			// passed to ImageCarritoDialog under "UrlImagen".
			if (mCurrentProducto.getLink_img().equals("")) {

			} else {
				Intent i = new Intent(mContext, ImageCarritoDialog.class);
				i.putExtra("UrlImagen", "http://shop.example/"
						+ mCurrentProducto.getLink_img());
				startActivity(i);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the activity closes only through the close methods; an unknown
		// origin keeps it open.
		if (viene.equals("Producto")) {
			closeActivity();
		} else if (viene.equals("Busqueda")) {
			closeActivityBusqueda();
		}
	}

	/**
	 * Result code 1 signals a return from a product list; the transition is overridden right after
	 * finish to set the closing animation.
	 */
	private void closeActivity() {
		setResult(1);
		finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_open_exit);

	}

	/**
	 * Result code 2 tells the caller to go to the cart.
	 */
	private void closeActivityToChart() {
		setResult(2);
		finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_open_exit);

	}

	/**
	 * Result code 3 signals a return to search results.
	 */
	private void closeActivityBusqueda() {
		setResult(3);
		finish();
		overridePendingTransition(R.anim.activity_close_enter,
				R.anim.activity_open_exit);

	}

	/**
	 * Sums the quantity column over every cart row, e.g. rows with quantities 2 and 3 give 5. A
	 * ProductoComprado is filled for each row, but only its quantity feeds the total. The total is
	 * copied only after the loop finishes, so any exception, including one partway through the
	 * rows, yields 0.
	 */
	public int ObtenerProductosCarrito() {
		int numeroProductos = 0;
		int numeroTotalProductos = 0;
		ProductoFilter pf = new ProductoFilter();
		pf.setSelection(BaseColumns._ID);
		Cursor c = null;
		String[] projection = { BaseColumns._ID, "quantity", "title", "sku",
				"description", "price", "saleprice", "stock", "link",
				"option_selected" };
		try {
			c = getApplication()
					.getContentResolver()
					.query(ProductosCompradosContract.Productos.CONTENT_URI,
							projection, pf.getSelection(),
							pf.getSelectionArgs(), null);
			// iteramos el cursor
			while (c.moveToNext()) {
				ProductoComprado producto = new ProductoComprado();
				producto.setmId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
				producto.setQuantity(c.getInt(c.getColumnIndex("quantity")));
				producto.setmNombre(c.getString(c.getColumnIndex("title")));
				producto.setmSku(c.getString(c.getColumnIndex("sku")));
				producto.setmDescripcion(c.getString(c
						.getColumnIndex("description")));

				producto.setmPrecio(c.getFloat(c.getColumnIndex("price")));
				producto.setmPrecioOferta(c.getFloat(c
						.getColumnIndex("saleprice")));
				producto.setmStock(c.getInt(c.getColumnIndex("stock")));

				producto.setLink_img(c.getString(c.getColumnIndex("link")));
				producto.setmOption(c.getString(c
						.getColumnIndex("option_selected")));
				producto.setContext(mContext);
				numeroProductos = numeroProductos + producto.getQuantity();
			}
			numeroTotalProductos = numeroProductos;

		} catch (Exception ex) {
			Debug.LogError(ex);
		} finally {
			// The cursor is closed on both success and failure.
			if (c != null) {
				c.close();
			}
		}

		// Updates the counter label directly as well as returning the count.
		mMenuCountChart.setText(String.valueOf(numeroTotalProductos));

		return numeroTotalProductos;

	}
	
	/**
	 * Does nothing when no network is available. If creating or starting the task throws, mContext
	 * is treated as a PrincipalActivityShop, its menu is closed and a NoInternetFragment is shown.
	 */
	View.OnClickListener buyClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
            // Verificamos primero si existe o no una conexión a internet
            if (Utils.networkAvailable(mContext)) {
                try {
                    GetActualStockProducto getActualStockProducto = new GetActualStockProducto();
                    getActualStockProducto.setProducto(mCurrentProducto);
                    // The product id is appended to the stock endpoint path.
                    getActualStockProducto.execute("https://www.shop.example/api/shop/productstockbyid/format/json/id/" + mCurrentProducto.getmId());
                } catch (Exception e) {
                    Fragment fragmentNetworking = new NoInternetFragment();
                    ((PrincipalActivityShop) mContext).closeMenu();
                    ((PrincipalActivityShop) mContext).switchContent(fragmentNetworking);

                }
            }
        }
	};

	/**
	 * Fetches the product's current stock off the main thread and applies the add-or-remove toggle
	 * on the main thread once the reply arrives.
	 */
	class GetActualStockProducto extends AsyncTask<String, String, String> {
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
			// A fresh client is created for each request, and its connection manager is shut down
			// in the finally block on every path.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);
			HttpResponse response;
			String responseString = null;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					// The outcome is passed to onPostExecute through this activity field rather
					// than the return value: 1 means HTTP 200, 2 means any other status or a failed request.
					opcionDevuelta = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// Buffers the whole body; toString decodes it with the platform default
					// charset.
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					opcionDevuelta = 2;
					// Closes the connection.
					response.getEntity().getContent().close();
					// Thrown so a non-200 status ends up in the same catch handling as a transport
					// failure, with a null result.
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			int stockProducto;
			int peticionStock = 1;
			// Only status 1 (HTTP 200) is acted on; any other value of opcionDevuelta, including
			// the initial 0, leaves the cart and the label untouched.
			switch (opcionDevuelta) {
			case 1:
				// The body must be a bare integer such as "4", or Integer.valueOf throws
				// NumberFormatException.
				stockProducto = Integer.valueOf(result);
				mCurrentProducto.setContext(mContext);
				// One unit is requested, so a reported stock of 0 shows the no-stock toast and
				// leaves the cart unchanged.
				if (peticionStock > stockProducto) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.no_more_stock), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The effective price is stored, e.g. price 20 with offer 15 saves 15; with no
					// offer the regular price is kept.
					if (mCurrentProducto.getmPrecioOferta()==0.00f){
						mCurrentProducto.setmPrecio(mCurrentProducto.getmPrecio());
					}else{
						mCurrentProducto.setmPrecio(mCurrentProducto.getmPrecioOferta());
					}
					
					// Each cart entry made here has quantity 1.
					mCurrentProducto.setQuantity(1);
					// Toggles membership: a product not yet stored is saved and labelled as added;
					// one already stored is deleted and labelled as addable again.
					if (!mCurrentProducto.alreadyExist()) {
						mCurrentProducto.save();
						addCart.setText(mContext.getResources()
								.getString(R.string.anadido));
						mMenuCountChart.startAnimation(animationIn);
					} else {
						mCurrentProducto.delete();
						addCart.setText(mContext.getResources().getString(
								R.string.anadir));
						mMenuCountChart.startAnimation(animationOut);

					}
					// Recounts from the provider so the counter matches the stored rows after the
					// save or delete.
					numProductosCarrito = ObtenerProductosCarrito();
				}

				break;
			}
		}

	}




}
