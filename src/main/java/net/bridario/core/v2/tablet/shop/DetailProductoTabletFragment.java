/*
 * Shows one product's details on a tablet (name, description, price or sale price, image and
 * category path) and offers a button that adds the product to the local cart or takes it out.
 * onCreateView reads the product and category labels from the fragment arguments, builds the views
 * through setupWidgets and loads the image with the shared ImageLoader. Tapping the add button
 * runs GetActualStockProducto, which fetches the current stock with the stored API key. Its
 * onPostExecute then saves or deletes the product in the cart and refreshes the cart count through
 * ObtenerProductosCarrito. The host activity is cast to ShopTabletActivity, and the cart counter
 * view is looked up in that activity rather than in this fragment's layout.
 */
package net.bridario.core.v2.tablet.shop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DetailProductoTabletFragment extends Fragment implements OnClickListener {
	static final int FB_AUTHORIZE_ACTIVITY = 1;
	static final int REQUEST_PERSONAL_INFO_ACTIVITY = 2;
	static final int ALARM_SETTINGS_ACTIVITY = 3;
	static final int TWITTER_POST_ACTIVITY = 4;
	static final int PRODUCT_BUYED = 5;
	private static final int QA_ID_ORGANIZE = 3;
	private Handler mHandler = new Handler();
	private ArrayList<String> mListImagenes = new ArrayList<String>();
	private Animation animationIn, animationOut;
	private ViewGroup mLayoutRootNode;
	private TextView mTextPrecio, mTextPrecioOferta, mDescriptionView,
			mTitleTextView, mTitle, carrito, addCart, arrow;
	private ImageView mImagenSola;
	private LinearLayout layoutAddCart;
	private ProgressWheel progressWheel;
	private View line;
	private TextView mNameParent, mNameChild;
	private ProductoCompradoBase mCurrentProducto;
	private RelativeLayout mHeadBarView;
	private TextView mMenuBack, mMenuChart, mMenuCountChart;
	/**
	 * Each onCreateView sets it to the hosting
	 * activity.
	 */
	private transient Context mContext;
	/**
	 * Built once in setupImageWorker and passed to every displayImage call in this fragment.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private SharedPreferences mPreferences;
	/**
	 * Read from the default preferences under "X-API-KEY" in onCreateView and sent as a header on
	 * each stock request; it is an empty string when nothing was stored.
	 */
	private String x_api_key = "";
	/**
	 * Sum of the quantity column over all cart rows, as computed by ObtenerProductosCarrito and
	 * shown in mMenuCountChart.
	 */
	private int numProductosCarrito = 0;
	/**
	 * Filled from the "Categoria", "SubCategoria" and "Vengo" arguments; subcategoria decides
	 * whether the breadcrumb shows one level or two.
	 */
	private String categoria = "", subcategoria = "", viene = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.detail_producto_shop_tablet,
				container, false);
		mContext = getActivity();
		setupImageWorker();

		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		x_api_key = mPreferences.getString("X-API-KEY", "");
		// The product arrives as a parcelable under "Producto". It is given the activity context
		// before alreadyExist is called further down.
		mCurrentProducto = getArguments().getParcelable("Producto");
		mCurrentProducto.setContext(mContext);

		setupWidgets(v);

		// With zero stock the whole add button is hidden, so the stock request can't be started
		// from this screen for that product.
		if (mCurrentProducto.getmStock() == 0) {
			layoutAddCart.setVisibility(View.GONE);
		}

		categoria = getArguments().getString("Categoria");
		subcategoria = getArguments().getString("SubCategoria");
		viene = getArguments().getString("Vengo");

		// An empty subcategory leaves only the category name in the breadcrumb and hides the arrow
		// and child label.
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

		// Prices are shown with exactly two decimals and the default locale's grouping, then
		// prefixed with the stored SHIP_COIN string. For example, 1234.5 becomes "1,234.50" in an
		// English locale.
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);

		// A sale price of 0 means there is no offer. The regular price is then put into the
		// sale-price view, which uses the main colour, and the plain price and the line view are
		// hidden. Otherwise both prices are shown.
		if (mCurrentProducto.getmPrecioOferta() == 0) {
			mTextPrecioOferta.setText(mPreferences.getString("SHIP_COIN", "")
					+ String.valueOf(formatter.format(mCurrentProducto
							.getmPrecio())));
			mTextPrecio.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		} else {
			mTextPrecio.setText(mPreferences.getString("SHIP_COIN", "")
					+ String.valueOf(formatter.format(mCurrentProducto
							.getmPrecio())));
			mTextPrecioOferta.setText(mPreferences.getString("SHIP_COIN", "")
					+ String.valueOf(formatter.format(mCurrentProducto
							.getmPrecioOferta())));
		}

		// The label follows the same cart-membership test that onPostExecute uses to decide
		// between save and delete.
		if (!mCurrentProducto.alreadyExist()) {
			addCart.setText(mContext.getResources()
					.getString(R.string.anadir));
		} else {
			addCart.setText(mContext.getResources().getString(
					R.string.anadido));
		}

		// An empty image link shows the default drawable without a network load. Otherwise the
		// stored relative link is appended to the backend host, and the listener shows the
		// progress wheel while loading and hides it on failure or completion.
		if (mCurrentProducto.getLink_img().equals("")) {
			mImagenSola.setImageResource(R.drawable.default_img);
			progressWheel.setVisibility(View.GONE);
		} else {
			String imagenProducto = "http://shop-backend.example/"
					+ mCurrentProducto.getLink_img();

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
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressWheel.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view,
								int current, int total) {
						}
					});
		}

		return v;
	}

	private void setupImageWorker() {

		// Empty URIs and failed loads both fall back to default_img. Bitmaps are cached in memory
		// and on disk and decoded as RGB_565.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * Needs mContext to be set first, and onCreateView relies on every view field it assigns.
	 */
	private void setupWidgets(View v) {
		mLayoutRootNode = (ViewGroup) v.findViewById(R.id.rootNode);

		animationIn = AnimationUtils.loadAnimation(mContext, R.anim.top_to_mid);
		animationOut = AnimationUtils.loadAnimation(mContext, R.anim.mid_to_top);

		// The add button's background is a state list of two rounded drawables, one in the
		// configured main colour and one in the hover colour for the pressed state.
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, "#FFFFFF");
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, "#FFFFFF");
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);

		this.progressWheel = (ProgressWheel) v.findViewById(R.id.progressWheel);
		this.progressWheel.setBarColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		layoutAddCart = (LinearLayout) v.findViewById(R.id.layoutAddCart);
		layoutAddCart.setBackgroundDrawable(stateDrawable);
		layoutAddCart.setOnClickListener(buyClickListener);

		addCart = (TextView) v.findViewById(R.id.add);
		carrito = (TextView) v.findViewById(R.id.carrito);
		carrito.setTypeface(Util.getCategoriasFont(mContext));

		mTitleTextView = (TextView) v.findViewById(R.id.txtTitle);
		mDescriptionView = (TextView) v.findViewById(R.id.txtDescription);
		mTextPrecio = (TextView) v.findViewById(R.id.textPrecio);
		mTextPrecioOferta = (TextView) v.findViewById(R.id.title);
		mTextPrecioOferta.setTextColor(Color.parseColor(Util.getCfg(mContext).mainColorHEX));

		line = (View) v.findViewById(R.id.line);
		mImagenSola = (ImageView) v.findViewById(R.id.imagen_sola);
		mImagenSola.setOnClickListener(this);

		mTitle = (TextView) v.findViewById(R.id.titleScreen);
		mTitle.setText(R.string.info_del_producto);
		mTitleTextView.setSelected(true);

		mHeadBarView = (RelativeLayout) v.findViewById(R.id.shop_home_bar);
		mHeadBarView.setBackgroundColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		// The fragment's own header bar is hidden, yet its back and cart views still get click
		// listeners below.
		mHeadBarView.setVisibility(View.GONE);

		// Taken from the activity's view tree, not from v. It has to be assigned here because
		// ObtenerProductosCarrito writes to it.
		mMenuCountChart = (TextView) getActivity().findViewById(R.id.shop_home_bar_chart_count);
		numProductosCarrito = ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));

		mNameParent = (TextView) v.findViewById(R.id.nameParent);
		mNameChild = (TextView) v.findViewById(R.id.nameChild);

		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ROBOTO_MEDIUM,
				true, false);

		mMenuBack = (TextView) v.findViewById(R.id.shop_home_bar_back);
		mMenuBack.setTypeface(Util.getToolsFont(mContext));
		mMenuBack.setOnClickListener(this);

		mMenuChart = (TextView) v.findViewById(R.id.shop_home_bar_chart);
		mMenuChart.setTypeface(Util.getCategoriasFont(mContext));
		mMenuChart.setOnClickListener(this);

		arrow = (TextView) v.findViewById(R.id.arrow);
		arrow.setTypeface(Util.getToolsFont(mContext));
	}

	/**
	 * Does nothing when no network is available. If starting the task throws, the activity menu is
	 * closed and the content is replaced with NoInternetTabletFragment.
	 */
	OnClickListener buyClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {

			if (Utils.networkAvailable(mContext)) {
				try {
					GetActualStockProducto getStock = new GetActualStockProducto();
					getStock.setProducto(mCurrentProducto);
					getStock.execute("https://www.shop-backend.example/api/shop/productstockbyid/format/json/id/"
							+ mCurrentProducto.getmId());
				} catch (Exception e) {
					Fragment f = new NoInternetTabletFragment();
					((ShopTabletActivity) mContext).closeMenu();
					((ShopTabletActivity) mContext).switchContent(f);
				}
			}
		}

	};

	/**
	 * Shows a short toast for a string resource using the activity context.
	 */
	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Hides the activity's search bar each time the fragment becomes visible, which requires the
	 * host to be a ShopTabletActivity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		((ShopTabletActivity) getActivity()).hideSearchBar();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		if (view == mMenuBack) {

		} else if (view == mMenuChart) {

		} else if (view == mImagenSola) {

			// The enlarged image dialog opens only when a link exists, and it receives the same
			// full URL that was used for the thumbnail.
			if (!mCurrentProducto.getLink_img().equals("")) {
				Intent i = new Intent(mContext, ImageCarritoDialogTablet.class);
				i.putExtra("UrlImagen", "http://shop-backend.example/"
						+ mCurrentProducto.getLink_img());
				startActivity(i);
			}
		}
	}

	// Result of the last stock request: 1 = success, 2 = server error
	private int opcionDevuelta = 0;

	/**
	 * doInBackground runs off the UI thread and only records the outcome in opcionDevuelta. The
	 * views are touched only in onPostExecute, which runs on the UI thread.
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
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);
			// Reset so that a success from an earlier run is not read after this run fails.
			opcionDevuelta = 0;
			try {
				response = httpclient.execute(httpget);
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
					opcionDevuelta = 1;
				} else {
					opcionDevuelta = 2;
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				Debug.LogError(e);
			} catch (IOException e) {
				Debug.LogError(e);
			} finally {
				// Each call builds its own client, so its connection manager is shut down whether
				// or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only a successful request (flag 1) has any effect; flags 0 and 2 end without a
			// message or a change to the button.
			switch (opcionDevuelta) {
			case 1:
				// The body is read as a plain integer and one unit is requested. For example, "0"
				// gives 1 > 0 and the no_more_stock toast, while "3" goes on. The check runs
				// before a removal from the cart as well as before an addition.
				int stockProducto = Integer.valueOf(result);
				int peticionStock = 1;

				mCurrentProducto.setContext(mContext);

				if (peticionStock > stockProducto) {
					Toast.makeText(
							mContext,
							mContext.getResources().getString(
									R.string.no_more_stock), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Stores the effective unit price on the product before saving. For example,
					// price 20 with a sale price of 15 makes the saved price 15.
					if (mCurrentProducto.getmPrecioOferta() == 0)
						mCurrentProducto.setmPrecio(mCurrentProducto
								.getmPrecio());
					else
						mCurrentProducto.setmPrecio(mCurrentProducto
								.getmPrecioOferta());

					// Every save writes a quantity of one; tapping again removes the row instead
					// of adding a second unit.
					mCurrentProducto.setQuantity(1);

					// The button toggles: a product not yet in the cart is saved and labelled as
					// added, and one already there is deleted and labelled as addable again.
					if (!mCurrentProducto.alreadyExist()) {
						mCurrentProducto.save();
						addCart.setText(mContext.getResources().getString(
								R.string.anadido));
					} else {
						mCurrentProducto.delete();
						addCart.setText(mContext.getResources().getString(
								R.string.anadir));
					}

					// Recounted from the provider after the save or delete so the header badge
					// matches the stored rows.
					numProductosCarrito = ObtenerProductosCarrito();
					mMenuCountChart.setText(String.valueOf(numProductosCarrito));
				}
				break;
			}
		}
	}

	// Sums the quantities of all products stored in the cart
	public int ObtenerProductosCarrito() {
		int numeroTotalProductos = 0, numeroProductos = 0;
		ProductoComprado producto;
		ProductoFilter filter = new ProductoFilter();
		filter.setSelection("_id");
		String[] projection = { "_id",
				"quantity", "title",
				"sku", "description",
				"price", "saleprice",
				"stock", "link",
				"option_selected" };
		Cursor c = null;
		try {
			c = getActivity().getContentResolver().query(
					ProductosCompradosContract.Productos.CONTENT_URI, projection, filter.getSelection(),
					filter.getSelectionArgs(), null);

			while (c.moveToNext()) {
				// Each row is mapped into a full ProductoComprado, but only its quantity counts
				// toward the result.
				producto = new ProductoComprado();

				producto.setmId(c.getInt(c
						.getColumnIndex("_id")));
				producto.setQuantity(c.getInt(c
						.getColumnIndex("quantity")));
				producto.setmNombre(c.getString(c
						.getColumnIndex("title")));
				producto.setmSku(c.getString(c
						.getColumnIndex("sku")));
				producto.setmDescripcion(c.getString(c
						.getColumnIndex("description")));
				producto.setmPrecio(c.getFloat(c
						.getColumnIndex("price")));
				producto.setmPrecioOferta(c.getFloat(c
						.getColumnIndex("saleprice")));
				producto.setmStock(c.getInt(c
						.getColumnIndex("stock")));
				producto.setLink_img(c.getString(c
						.getColumnIndex("link")));
				producto.setmOption(c.getString(c
						.getColumnIndex("option_selected")));

				producto.setContext(mContext);

				numeroProductos += producto.getQuantity();
			}
			// The total is copied only after the loop finishes, so an exception partway through
			// the rows returns 0 instead of a partial sum.
			numeroTotalProductos = numeroProductos;
		} catch (Exception ex) {
			Debug.LogError(ex);
		} finally {
			// The cursor is closed even when the query or a row read throws.
			if (c != null)
				c.close();
		}

		mMenuCountChart.setText(String.valueOf(numeroTotalProductos));

		return numeroTotalProductos;
	}
}
