/*
 * Shows the shopping cart kept in a content provider, lets the user raise, lower or remove items,
 * displays subtotal, shipping and total, and sends the order to the shop server. onCreateView
 * reads the shipping method, shipping price, PayPal client id and the saved customer data from the
 * default SharedPreferences and sets the pay button label. onResume then rebuilds one row per
 * product, and starts one GetActualStockProducto task per row to align quantities with server
 * stock. The pay button's current label decides what onClick does: "cod" and "ret" orders go
 * straight to UserSendInfoAfterBuyTask, while other methods go through PayPal first, and
 * onActivityResult sends the order with the PayPal transaction id. Form strings, totals and result
 * flags are fields shared between the UI callbacks and both tasks.
 */
package net.bridario.core.v2.ui.shop;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalPaymentDetails;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.xtify.sdk.api.XtifySDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosContract;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.SharedPreferencesCompat;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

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
import org.json.JSONObject;

public class CarritoFragment extends Fragment implements android.view.View.OnClickListener {
	/**
	 * PayPal SDK environment handed to PayPalConfiguration in onCreateView together with the
	 * client id below.
	 */
	private static final String CONFIG_ENVIRONMENT = "live";
	/**
	 * Static, so the value is shared by every instance; onCreateView overwrites it with the
	 * SHIP_PAYPAL preference whenever that is neither empty nor "undefined".
	 */
	private static String	  CONFIG_CLIENT_ID  = "";

	/**
	 * Request code given to startActivityForResult for PaymentActivity; onActivityResult acts only
	 * on results carrying this code.
	 */
	private static final int REQUEST_CODE_PAYMENT = 5;
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	
	private static final String TAG = "payment";
	
	private ViewGroup mLayoutRootNode;
	/**
	 * Refilled from the content provider by ObtenerCarrito on every onResume; getStuffToBuy and
	 * the order task both read it, so they see the cart as it stood at the last redraw.
	 */
	private List<ProductoComprado>	mListaProductos = new ArrayList<ProductoComprado>();
	
	private TextView mTextSubTotal;
	private TextView mTextSubTotalInfo;
	private TextView mTextGastosInfo;
	private TextView mTextGastosEnvioTotal;
	private TextView mTextTotalInfo;
	private TextView mTextTotalCarrito;
	private float subTotal = 0;  
	/**
	 * Running sum of line prices while onResume builds the rows; reset to 0 at the end of onResume
	 * so the next pass starts from zero.
	 */
	private float totalCarrito = 0;
	private float gastosEnvio = 0; 
	/**
	 * Holds the unformatted subtotal as text, e.g. a cart worth 24 becomes "24.0"; the quantity
	 * listeners overwrite it with the total text they parse.
	 */
	private String subTotalParaEnvio = ""; 
	
	private String direccion;
	private String ciudad;
	private String cp;
	private String pais;
	private String dni;
	/**
	 * Set by UserSendInfoAfterBuyTask.doInBackground to 1 for HTTP 200 and 2 for any other status
	 * or I/O failure, then read by its onPostExecute to choose the message.
	 */
	private int opcionDevuelta = 0;
	private LinearLayout layoutUpdate;  
	private TextView imageCarrito; 
	private TextView user;
	private TextView update; 
	private TextView numTotalProductsCarrito;
	
	private LinearLayout layoutCarrito;
	private LinearLayout layoutDetallesCompra;
	private LinearLayout layoutNoCarrito;
	private LinearLayout layoutEnvio;
	private Button btnPagar;
	DisplayImageOptions options; 
	
	private Animation animationIn;
	private Animation animationOut;
	private TextView mMenuChart;
	private TextView mMenuCountChart;
	private SharedPreferences mPreferences; 
	/**
	 * Read from the "registration_fields_set" preference; when false the register row is hidden
	 * and the pay button gets the "must be registered" label, which onClick does not act on.
	 */
	private boolean registrationFieldsAvailable; 
	ProgressDialog progress;
	private EditText mEditNombre, mEditApellidos, mEditEmail, mEditTelefono, mEditDireccion, mEditCiudad, mEditZIP, mEditCountry, mEditDNI;
	private String nombre, apellidos, email, telefono, password, xid, cdnId;
	/**
	 * Shared result flag of checkDataRegister and checkDataSend; each resets it to true before
	 * running its checks.
	 */
	private boolean allOk;
	private String x_api_key = "";
	private int numProductosCarrito = 0; 
	/**
	 * Shipping preferences read in onCreateView; the values "undefined" and "" are both treated as
	 * not configured.
	 */
	private String gastosEnvioConsts = ""; 
	private String methodConts = "";
	private String paypalId = "";
	private String need_register = "";
	private String idUserDevice = "";
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private PayPalConfiguration config;
	/**
	 * Empty until onActivityResult stores the id from the PayPal response; the order task sends it
	 * as "paypal" only for the "free" and "flat" methods.
	 */
	private String paypalTrans = "";
	/**
	 * UserSendInfoAfterBuyTask compares the order response against RESPONSE_OK; any other status
	 * ends in the failure message.
	 */
	private int RESPONSE_OK =200;
	private int RESPONSE_OK_HASH=201;
	private int RESPONSE_ERROR=500;
	private int RESPONSE_MISSING_PARAMS=400;
	private int RESPONSE_USER_EXIST=401;
	private int RESPONSE_MISSING_PARAMS_UPDATE = 401;
	
	private CheckBox checkTerms;
	
	/**
	 * Rebuilds the whole cart view from the provider; the click listeners and the stock task also
	 * call it directly to redraw after they change the data.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Needed because onResume runs many times on one view; without clearing, every redraw
		// would append a second copy of each row.
		layoutCarrito.removeAllViews();
		
		// The register/update row appears only when registration fields are set, the register
		// wizard is enabled and no device id is stored yet.
		if(registrationFieldsAvailable){
			if(Util.getCfg(getActivity()).registerWizard){
				if(idUserDevice.equals("")){
					layoutUpdate.setVisibility(View.VISIBLE);
				} else {
					layoutUpdate.setVisibility(View.GONE);
				}
			} else {
				layoutUpdate.setVisibility(View.GONE);
			}
		} else {
			layoutUpdate.setVisibility(View.GONE);
			btnPagar.setText(R.string.es_necesario_estar_registrado_para_poder_comprar);
		}
		
		//Obtenemos el carrito
		ObtenerCarrito();
		
		//Visibilidades
		if(mListaProductos.size() != 0){
			// Summary and shipping sections show only when the cart has products; otherwise the
			// "empty cart" layout takes their place.
			layoutDetallesCompra.setVisibility(View.VISIBLE);
			layoutEnvio.setVisibility(View.VISIBLE);
			layoutNoCarrito.setVisibility(View.GONE);
		} else {
			layoutDetallesCompra.setVisibility(View.GONE);
			layoutEnvio.setVisibility(View.GONE);
			// Only this empty branch changes the pay button visibility; the non-empty branch
			// leaves it as it was.
			btnPagar.setVisibility(View.GONE);
			layoutNoCarrito.setVisibility(View.VISIBLE);
		}
		
		// Default-locale formatter with exactly two decimals, so 7.5 prints as "7.50" or "7,50" by
		// locale; the quantity listeners later parse this text back into numbers.
		NumberFormat formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumFractionDigits(2); 
        formatter.setMaximumFractionDigits(2); 
		
		for (int i = 0; i < mListaProductos.size(); i++) {
			final RelativeLayout childCarrito = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.list_row_carrito, null);
			ProductoComprado productoComprado =  mListaProductos.get(i);
			//Comprobamos el stock actual del producto en la tienda
			if(Utils.networkAvailable(getActivity())) {
		  		// One stock request per product; each task finishes after its row has been added
		  		// and then edits that row's quantity text.
		  		try {
					GetActualStockProducto getStock = new GetActualStockProducto();
					getStock.setProducto(productoComprado);
					getStock.setChildCarrito(childCarrito);
					getStock.execute("https://www.shop-api.example/api/shop/productstockbyid/format/json/id/"+productoComprado.getmId());
				} catch (Exception e) {
				} 
			} else {
				// When offline the content is switched to NoInternetFragment, and this runs once
				// for each product in the loop.
				Fragment f = new NoInternetFragment();
				((PrincipalActivityShop)getActivity()).closeMenu();
				((PrincipalActivityShop)getActivity()).switchContent(f);
			}
			ImageView imgProducto = (ImageView) childCarrito.findViewById(R.id.imgCoverProductoCarrito);
			// Tag keeps the image path relative to the shop host, which the click handler and the
			// loader prefix.
			imgProducto.setTag(productoComprado.getLink_img()); 
			imgProducto.setScaleType(ImageView.ScaleType.CENTER_CROP); 
			imgProducto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only products with an image path open the full-size dialog; the path is
					// prefixed with the shop host as in the loader below.
					if(!productoComprado.getLink_img().equals("")){
						Intent intent = new Intent(getActivity(), ImageCarritoDialog.class); 
						intent.putExtra("UrlImagen", "http://shop-api.example/"+productoComprado.getLink_img());
						startActivity(intent);
					} 
				}
			});
			TextView txtProducto = (TextView) childCarrito.findViewById(R.id.title);
			TextView txtPrecio = (TextView) childCarrito.findViewById(R.id.textPrecioProducto);
			TextView txtCantidadProducto = (TextView) childCarrito.findViewById(R.id.textNumeroCantidad);
			txtCantidadProducto.setText(String.valueOf(productoComprado.getQuantity()));
			// Line price uses the sale price when it is nonzero, else the regular price, times the
			// quantity: price 10, sale price 8, quantity 3 gives 24, shown as "24.00" after the
			// SHIP_COIN prefix.
			float precio = productoComprado.getmPrecio();
			float precioProductoOferta = productoComprado.getmPrecioOferta();
        	if (precioProductoOferta != 0) {
        		precio = precioProductoOferta;
        	}
			precio = (precio*productoComprado.getQuantity());
			txtPrecio.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format(precio)));
			TextView textMenos = (TextView) childCarrito.findViewById(R.id.btnCantidadMenos);
			// The ProductoComprado rides in the tag of each button so the shared listeners know
			// which product and row they act on.
			textMenos.setTag(productoComprado);
			textMenos.setOnClickListener(lessClickListener);
			textMenos.setTypeface(Util.getToolsFont(getActivity()));
			TextView textMas = (TextView) childCarrito.findViewById(R.id.btnCantidadMas);
			textMas.setTag(productoComprado);
			textMas.setOnClickListener(moreClickListener);
			textMas.setTypeface(Util.getToolsFont(getActivity()));
			TextView deleteProducto = (TextView) childCarrito.findViewById(R.id.textDelete);
			deleteProducto.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
			deleteProducto.setTypeface(Util.getToolsFont(getActivity()));
			deleteProducto.setTag(productoComprado);
			deleteProducto.setOnClickListener(deleteClickListener);
            imgProducto.setAdjustViewBounds(true);
			
			//Si el producto no tiene imagen ponemos la imagen por defecto.
			if(productoComprado.getLink_img().equals("")){
				// Empty path shows the bundled default image; the loader options also fall back to
				// it on load failure or empty URI.
				imgProducto.setImageResource(R.drawable.default_img);
			} else {
				String imgPrimary = "http://shop-api.example/"+productoComprado.getLink_img();
				// The loading and progress callbacks are left empty, so the loader only fills the
				// view.
				imageLoader.displayImage(imgPrimary, imgProducto, options, new SimpleImageLoadingListener() {
					@Override
    			    public void onLoadingStarted(String imageUri, View view) {
    			    }
    			    @Override
    			    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    			    }
    			    @Override
    			    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    			    }
    			}, new ImageLoadingProgressListener() { 
    			    @Override
    			    public void onProgressUpdate(String imageUri, View view, int current, int total) {
    			    }
    			});
			}
			
			txtProducto.setText(productoComprado.getmNombre());
			
			//Sumamos el coste total del producto
			totalCarrito = totalCarrito + precio; 
			// Intermediate text; it is replaced after the loop by the formatted total including
			// shipping.
			mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN", "")+totalCarrito);
			layoutCarrito.addView(childCarrito);
		}
		
		// Subtotal is the sum of all line prices, e.g. lines of 24 and 6 give 30.
		subTotalParaEnvio = String.valueOf(totalCarrito);
		mTextSubTotal.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format(totalCarrito)));
		mTextGastosEnvioTotal.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format(gastosEnvio)));
		// Total adds the shipping cost set in onCreateView: subtotal 30 and shipping 4.95 display
		// as 34.95 in the formatter's locale.
		mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format((totalCarrito+gastosEnvio))));
		// totalCarrito is a field, so it must be zeroed or the next redraw would add the line
		// prices on top of this sum.
		totalCarrito = 0;
	}
	
	
	
	/**
	 * Lowers a product's quantity by one, reading the unit price from the product and the quantity
	 * and line price back from the row's text. Below one the product is deleted from the provider
	 * and its row removed; otherwise the new quantity is saved. Either path ends in onResume,
	 * which redraws every row from the provider.
	 */
	View.OnClickListener lessClickListener = new View.OnClickListener() { 
        @Override
        public void onClick(View view) {
        	// borrar becomes true when the product is deleted so the update block is skipped; the
        	// button's grandparent holds the price and quantity views and its great-grandparent is
        	// the row inside layoutCarrito.
        	boolean borrar = false; 
        	//Localizamos la vista a cambiar el texto
            final View layoutCambiar = ((View)view.getParent().getParent());
            //Padre
            final View productoView = ((View) view.getParent().getParent().getParent());
        	ProductoComprado producto =  (ProductoComprado) view.getTag();
        	producto.setContext(getActivity());
			float precioProducto = producto.getmPrecio();
			float precioProductoOferta = producto.getmPrecioOferta();
        	if (precioProductoOferta != 0) {
        		precioProducto = precioProductoOferta;
        	}
        	//Obtenemos el précio actual del producto
        	TextView txtPrecio = (TextView) layoutCambiar.findViewById(R.id.textPrecioProducto);
        	String precioString = txtPrecio.getText().toString();
        	// Parses the shown line price by dropping the first character at the SHIP_COIN
        	// position, removing "." and turning "," into "."; for example "€1.234,50" becomes
        	// "1234.50".
        	precioString = precioString.substring(precioString.indexOf(mPreferences.getString("SHIP_COIN", ""))+1,precioString.length());
			precioString = precioString.replace(".", "").replace(",", ".");
			float precio = Float.parseFloat(precioString); 
			//Obtenemos la cantidad actual del producto
        	TextView txtCantidadProducto = (TextView) layoutCambiar.findViewById(R.id.textNumeroCantidad);
        	Integer cantidad = Integer.parseInt(txtCantidadProducto.getText().toString());
        	//Decrementamos la cantidad
        	cantidad = cantidad-1;
        	// Going from quantity 1 to 0 deletes the product rather than storing a zero quantity.
        	if(cantidad < 1){
        		//Lo borramos de la base de datos
        		borrar = true;
        		producto.delete();
        		//Lo borramos del carrito
        		layoutCarrito.removeView(productoView);
        		if(layoutCarrito.getChildCount() == 0){
					layoutDetallesCompra.setVisibility(View.GONE);
					layoutNoCarrito.setVisibility(View.VISIBLE);
				} 
        		// Redraws at once after the deletion; the update branch below does not run because
        		// borrar is true.
        		onResume(); 
        	} else if(cantidad == 1){
        		cantidad = 1;
        	}
        	if(borrar==false){
        		// New line price is unit price times new quantity: unit 8 at quantity 2 gives 16.
        		txtCantidadProducto.setText(String.valueOf(cantidad));
        		//Actualizamos el coste
        		precio = precioProducto * cantidad;
        		NumberFormat formatter = NumberFormat.getNumberInstance();
        		formatter.setMinimumFractionDigits(2);
        		formatter.setMaximumFractionDigits(2);
        		txtPrecio.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format(precio)));
        		//Lo guardamos en la BBDD
        		producto.setQuantity(cantidad);
        		producto.update();
        		//Y restamos el precio del subtotal
        		String precioActual = mTextTotalCarrito.getText().toString(); 
        		precioActual = precioActual.replace(".", "");
        		precioActual = precioActual.replace(",", ".");
        		// Total is parsed the same way as the line price, then one unit price is
        		// subtracted: "€34,95" less 8 shows 26.95.
        		float precioActualFloat = Float.parseFloat(precioActual.substring(precioActual.indexOf(mPreferences.getString("SHIP_COIN", ""))+1,precioActual.length())); 
        		mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format(precioActualFloat-precioProducto)));
        		subTotalParaEnvio = precioActual;
        		mMenuCountChart.startAnimation(animationOut);
    			// The manual text updates above are replaced by onResume, which recalculates every
    			// row and total from the stored quantities.
    			onResume();
        	}
        	
        	
        }
  };
  
  /**
   * Raises a product's quantity by one, capped at the stock stored on the product, which
   * GetActualStockProducto refreshes from the server. Example: stock 3 and quantity 3 would become
   * 4, so a toast is shown and the quantity stays 3.
   */
  View.OnClickListener moreClickListener = new View.OnClickListener() { 

      @Override
      public void onClick(View view) {
    	  
    	//Localizamos la vista a cambiar el texto
          final View layoutCambiar = ((View)view.getParent().getParent());
          
        	// The tag holds the product shared with the row's other buttons; its context is set
        	// before update so the provider write can run.
        	ProductoComprado producto =  (ProductoComprado) view.getTag();
        	producto.setContext(getActivity());
			float precioProducto = producto.getmPrecio();
			float precioProductoOferta = producto.getmPrecioOferta();
        	if (precioProductoOferta != 0) {
        		precioProducto = precioProductoOferta;
        	}
        	//Obtenemos el stock actual
        	int stockProducto = producto.getmStock();
        	//Obtenemos el précio actual del producto
        	TextView txtPrecio = (TextView) layoutCambiar.findViewById(R.id.textPrecioProducto);
        	String precioString = txtPrecio.getText().toString();
        	precioString = precioString.substring(precioString.indexOf(mPreferences.getString("SHIP_COIN", ""))+1,precioString.length());
			precioString = precioString.replace(".", "").replace(",", ".");
			float precio = Float.parseFloat(precioString); 
			//Obtenemos la cantidad actual del producto
        	TextView txtCantidadProducto = (TextView) layoutCambiar.findViewById(R.id.textNumeroCantidad);
        	Integer cantidad = Integer.parseInt(txtCantidadProducto.getText().toString());

        	cantidad = cantidad+1;
        	// Over the stock limit the quantity is put back to its previous value and no price or
        	// total is changed.
        	if(cantidad > stockProducto){
        		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_more_stock), Toast.LENGTH_SHORT).show();
        		cantidad = cantidad-1;
        		txtCantidadProducto.setText(String.valueOf(cantidad));
        	} else {
        		txtCantidadProducto.setText(String.valueOf(cantidad));
        		//Actualizamos el coste 
        		precio = precioProducto * cantidad;
        		NumberFormat formatter = NumberFormat.getNumberInstance();
        		formatter.setMinimumFractionDigits(2);
        		formatter.setMaximumFractionDigits(2);
        		txtPrecio.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format(precio)));
        		//Y sumamos el precio del subtotal 
        		String precioActual = mTextTotalCarrito.getText().toString(); 
        		
        		precioActual = precioActual.replace(".", "");
            	precioActual = precioActual.replace(",", ".");
        		float precioActualFloat = Float.parseFloat(precioActual.substring(precioActual.indexOf(mPreferences.getString("SHIP_COIN", ""))+1,precioActual.length()));
        		mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN", "")+String.valueOf(formatter.format((precioActualFloat+precioProducto))));
        		subTotalParaEnvio = precioActual;
        		mMenuCountChart.startAnimation(animationIn);
        	} 
        	//Lo guardamos en la BBDD
    		producto.setQuantity(cantidad);
    		// Saved in both branches; in the over-stock case the unchanged quantity is written
    		// again before the redraw.
    		producto.update();
    		onResume();
      }
    };
    /**
     * Removes a product from the provider and its row from the list, refreshes the header badge
     * from the activity's own count, then redraws through onResume.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() { 

        @Override
        public void onClick(View view) {
        	final View productoView = ((View) view.getParent().getParent().getParent());
        	ProductoComprado producto =  (ProductoComprado) view.getTag();
        	producto.setContext(getActivity());
        	//Lo borramos de la BBDD
        	producto.delete();
        	//Lo borramos del carrito
        	layoutCarrito.removeView(productoView);
        	mMenuCountChart.startAnimation(animationOut);
        	// The activity supplies the cart count, so the badge reflects the provider after the
        	// delete.
        	numProductosCarrito = ((PrincipalActivityShop)getActivity()).ObtenerProductosCarrito();
			mMenuCountChart.setText(String.valueOf(numProductosCarrito));
			onResume();
        }
      }; 

	/**
	 * Builds the cart screen once per view: loads animations and preferences, styles the buttons
	 * from the configured colours, picks the shipping cost, starts the PayPal service when a
	 * client id is set, binds views and fills the form from saved data. The registration block at
	 * the end decides the pay button label that onClick later tests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
		final View view = inflater.inflate(R.layout.carrito_fragment, null);
		mLayoutRootNode = (ViewGroup) view.findViewById(R.id.shop_home_menu_rootNode);
		animationIn = AnimationUtils.loadAnimation(getActivity(), R.anim.top_to_mid);
		animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.mid_to_top);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());  
		// Stored once here; onResume reuses this value on every redraw.
		registrationFieldsAvailable = mPreferences.getBoolean("registration_fields_set", false); 
		GradientDrawable normalState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, "#CCCCCC");
		GradientDrawable pressedState = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, "#CCCCCC"); 
		StateListDrawable stateDrawable = Util.createM4ButtonStateListDrawable(normalState, pressedState);
		GradientDrawable normalStateUpdate = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).mainColorHEX, "#CCCCCC");
		GradientDrawable pressedStateUpdate = Util.createRoundedStrokeGradientDrawable(getActivity(), Util.getCfg(getActivity()).hoverColorHEX, "#CCCCCC"); 
		StateListDrawable stateDrawableUpdate = Util.createM4ButtonStateListDrawable(normalStateUpdate, pressedStateUpdate); 
		btnPagar = (Button) view.findViewById(R.id.btnPay);
		btnPagar.setOnClickListener(this);
		btnPagar.setBackgroundDrawable(stateDrawable);
		x_api_key = mPreferences.getString("X-API-KEY", "");
		idUserDevice = mPreferences.getString("id_device", "");
		gastosEnvioConsts = mPreferences.getString("SHIP_PRICE", "");
		methodConts = mPreferences.getString("SHIP_METHOD", "");
		paypalId = mPreferences.getString("SHIP_PAYPAL", "");
		need_register = mPreferences.getString("NEED_REGISTER", "");
		// Shipping cost rule: "undefined" gives the closed-shop label and leaves gastosEnvio at 0,
		// "free" and "ret" give 0, otherwise SHIP_PRICE is parsed, e.g. "4.95" gives 4.95; a
		// non-numeric price makes Float.parseFloat throw NumberFormatException.
		if(methodConts.equals("undefined")){
			btnPagar.setText(R.string.tienda_en_obras_disculpen_las_molestias);
		} else if(methodConts.equals("free")){   
			gastosEnvio = (float) 0.0;
		} else if(methodConts.equals("ret")){
			gastosEnvio = (float) 0.0;  
		}else if(!gastosEnvioConsts.equals("undefined") && !gastosEnvioConsts.equals("")){
			gastosEnvio = Float.parseFloat(gastosEnvioConsts);
		} else{
			gastosEnvio = (float) 0.0; 
		}
		
		// With a PayPal client id, the PayPal service is started with live environment, card
		// payments and the shop title as merchant name; without one, the closed-shop label is set,
		// though the registration block below can still overwrite it.
		if(!paypalId.equals("undefined") && !paypalId.equals("")){
			//para paypal
			CONFIG_CLIENT_ID = paypalId;
			config = new PayPalConfiguration()
					.environment(CONFIG_ENVIRONMENT)
					.clientId(CONFIG_CLIENT_ID) 
					.acceptCreditCards(true)
					.merchantName(Util.getCfg(getActivity()).title);
			Intent intent = new Intent(getActivity(), PayPalService.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			getActivity().startService(intent);
		} else {
			btnPagar.setText(R.string.tienda_en_obras_disculpen_las_molestias);
		}

		// Must run before onResume, since row images are displayed with the options built there.
		setupImageWorker();

		// These two views belong to the activity's layout, not this fragment's view, so they are
		// looked up on getActivity().
		mMenuCountChart = (TextView) getActivity().findViewById(R.id.shop_home_bar_chart_count);
		imageCarrito  = (TextView) view.findViewById(R.id.imageCarrito);
		imageCarrito.setTypeface(Util.getCategoriasFont(getActivity()));
		imageCarrito.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		layoutCarrito = (LinearLayout) view.findViewById(R.id.layoutCarrito);
		layoutDetallesCompra = (LinearLayout) view.findViewById(R.id.resumenCompra);
		layoutNoCarrito = (LinearLayout) view.findViewById(R.id.noCarrito);
		layoutEnvio = (LinearLayout) view.findViewById(R.id.layoutEnvio);
		mTextTotalCarrito = (TextView) view.findViewById(R.id.textTotalInfo);
		mTextTotalInfo = (TextView) view.findViewById(R.id.textTotal);
		mTextTotalCarrito.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		mTextSubTotal = (TextView) view.findViewById(R.id.textSubTotalTotal);
		mTextGastosEnvioTotal = (TextView) view.findViewById(R.id.textGastosEnvioTotal);
		mTextGastosInfo = (TextView) view.findViewById(R.id.textGastosEnvio);
		
		// The shipping caption changes only for cash on delivery and in-store pickup; other
		// methods keep the layout's default text.
		if(methodConts.equals("cod")){
			mTextGastosInfo.setText(R.string.contrareembolso);
		} else if(methodConts.equals("ret")){
			mTextGastosInfo.setText(R.string.recogida_en_tienda);
		}
		checkTerms = (CheckBox) view.findViewById(R.id.checkTerms);
		// The terms text is HTML; LinkMovementMethod makes its links respond to taps inside the
		// checkbox label.
		checkTerms.setText(Html.fromHtml(getActivity().getResources().getString(R.string.terminosCompra)));
		checkTerms.setMovementMethod(LinkMovementMethod.getInstance());
		checkTerms.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));

		mMenuChart = (TextView) getActivity().findViewById(R.id.shop_home_bar_chart);
		mMenuChart.setTypeface(Util.getCategoriasFont(getActivity()));
		mMenuChart.setOnClickListener(this);
		
		
		
		user = (TextView) view.findViewById(R.id.user);
		user.setTypeface(Util.getCategoriasFont(getActivity()));
		update = (TextView) view.findViewById(R.id.update);
		
		layoutUpdate = (LinearLayout) view.findViewById(R.id.layoutUpdate);
		layoutUpdate.setBackgroundDrawable(stateDrawableUpdate);
		layoutUpdate.setOnClickListener(this);
		//Rellenamos los campos con los datos guardados
		nombre = mPreferences.getString("usuarioRegistro", "");
		apellidos = mPreferences.getString("apellidoRegistro", "");
		email = mPreferences.getString("emailRegistro", "");
		telefono = mPreferences.getString("telefono", "");
		direccion = mPreferences.getString("direcion", "");
		ciudad = mPreferences.getString("ciudad", "");
		cp = mPreferences.getString("cp", "");
		pais = mPreferences.getString("pais", "");
		dni = mPreferences.getString("dni", "");
		password = mPreferences.getString("password", "");
		xid = mPreferences.getString("xid", "");  
		mEditNombre = (EditText) view.findViewById(R.id.editTextNombre);
		mEditNombre.setText(nombre);
		mEditApellidos = (EditText) view.findViewById(R.id.editTextApellidos);
		mEditApellidos.setText(apellidos);
		mEditTelefono = (EditText) view.findViewById(R.id.editTextTelefono);
		mEditTelefono.setText(telefono);
		mEditEmail = (EditText) view.findViewById(R.id.editTextMail);
		mEditEmail.setText(email);
		mEditDireccion = (EditText) view.findViewById(R.id.editTextAddress);
		mEditDireccion.setText(direccion);
		mEditCiudad = (EditText) view.findViewById(R.id.editTextCity);
		mEditCiudad.setText(ciudad);
		mEditZIP = (EditText) view.findViewById(R.id.editTextZIP);
		mEditZIP.setText(cp);
		mEditCountry = (EditText) view.findViewById(R.id.editTextCountry);
		mEditCountry.setText(pais);
		mEditDNI = (EditText) view.findViewById(R.id.editTextDNI);
		mEditDNI.setText(dni);
		// Label rules when fields are set and the wizard is on: need_register "undefined" closes
		// the shop, "false" allows paying without registering, and any other value requires a
		// stored device id. In-store pickup hides the address fields in every branch that allows
		// paying.
		if(registrationFieldsAvailable){
			if(Util.getCfg(getActivity()).registerWizard){
				if(idUserDevice.equals("")){ 
					update.setText(R.string.menu_register);
				} 
				
				// In this branch the closed-shop label replaces whatever the PayPal check above
				// set.
				if(need_register.equals("undefined")){
					layoutUpdate.setVisibility(View.GONE);
					btnPagar.setText(R.string.tienda_en_obras_disculpen_las_molestias);
					if(methodConts.equals("ret")){  
						mEditDireccion.setVisibility(View.GONE); 
						mEditCiudad.setVisibility(View.GONE);
						mEditCountry.setVisibility(View.GONE);
						mEditZIP.setVisibility(View.GONE);
					}
				} else if(need_register.equals("false")){
					layoutUpdate.setVisibility(View.GONE);
					btnPagar.setText(R.string.realizar_pago);
					if(methodConts.equals("ret")){
						mEditDireccion.setVisibility(View.GONE);
						mEditCiudad.setVisibility(View.GONE);
						mEditCountry.setVisibility(View.GONE);
						mEditZIP.setVisibility(View.GONE);
					}
				} else {   
					// Without a device id the user must register first, so the pay label blocks
					// payment and the register row stays visible.
					if(idUserDevice.equals("")){
						update.setText(R.string.menu_register);
						btnPagar.setText(R.string.es_necesario_estar_registrado_para_poder_comprar);
					} else {
						// A registered user's email cannot be edited from the cart form.
						mEditEmail.setEnabled(false);
						btnPagar.setText(R.string.realizar_pago);
						if(methodConts.equals("ret")){
							mEditDireccion.setVisibility(View.GONE);
							mEditCiudad.setVisibility(View.GONE);
							mEditCountry.setVisibility(View.GONE);
							mEditZIP.setVisibility(View.GONE);
						}
					} 
					layoutUpdate.setVisibility(View.VISIBLE);
				}
				
			} else {
				layoutUpdate.setVisibility(View.GONE);
			}
		} else {
			layoutUpdate.setVisibility(View.GONE);
			btnPagar.setText(R.string.es_necesario_estar_registrado_para_poder_comprar);
		}
		
		numTotalProductsCarrito = (TextView) view.findViewById(R.id.numTotalProductosCarrito);
		numTotalProductsCarrito.setTextColor(Color.parseColor(Util.getCfg(getActivity()).mainColorHEX));
		 
		return view;
	}
	
	/**
	 * Initialises the shared ImageLoader singleton with its default configuration and builds row
	 * image options: default_img while loading, for empty URIs and on failure, with memory and
	 * disk caching and RGB_565 bitmaps.
	 */
	private void setupImageWorker() {
	    imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

	    options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img)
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
	 * Pay button actions depend on its label: only the realizar_pago text proceeds, the other
	 * labels lead to no action. The register row opens the pre-registration screen.
	 */
	@Override
	public void onClick(View v) {
		if(v==btnPagar){
			if(btnPagar.getText().toString().equals(getActivity().getResources().getString(R.string.realizar_pago))){
				// Cash on delivery and in-store pickup skip PayPal: with terms accepted and valid
				// form data, the order is sent straight to the server with an empty PayPal id.
				if(methodConts.equals("cod") || methodConts.equals("ret")){
					//Si es a contra reembolso
					if(checkTerms.isChecked()){
						if(checkDataSend()){ 
							//recoge un pedido sin necesidad de generar ninguna transacción en paypal
							if(Utils.networkAvailable(getActivity())) {
								try {
									UserSendInfoAfterBuyTask userBuyTask = new UserSendInfoAfterBuyTask();
									userBuyTask.setShowProgressDialog(true);
									userBuyTask.execute("https://www.shop-api.example/api/shop/saveOrder/format/json/");
								} catch (Exception e) {
								} 
							} else {
								Fragment f = new NoInternetFragment();
								((PrincipalActivityShop)getActivity()).closeMenu();
								((PrincipalActivityShop)getActivity()).switchContent(f);
							}
						}
					} else {
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_check), Toast.LENGTH_SHORT).show();
					}
				} else {
					//si es a través de paypal
					if(checkTerms.isChecked()){
						// Redraws first so mListaProductos and the totals match the stored cart
						// before the PayPal items are built from them.
						onResume();
						if(checkDataSend()){
							//Proceso de pago a paypal
							PayPalPayment thingToBuy = getStuffToBuy(PayPalPayment.PAYMENT_INTENT_SALE);
							Intent intent = new Intent(getActivity(), PaymentActivity.class);
							intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
					} else { 
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_check), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (btnPagar.getText().toString().equals(R.string.es_necesario_estar_registrado_para_poder_comprar)){
				
			} else if (btnPagar.getText().toString().equals(R.string.tienda_en_obras_disculpen_las_molestias)){
				
			} 
		} else if (v == layoutUpdate){
			// The extra tells PreRegisterActivity it was opened from the shop.
			Intent intent = new Intent(getActivity(), PreRegisterActivity.class);
			intent.putExtra("Vengo", "Tienda");
			Util.startActivityWithTransition(getActivity(), intent);
		}
	}
	
	/**
	 * Empties mListaProductos and refills it with one ProductoComprado per provider row, mapping
	 * every column of the projection. A query or mapping error is logged and leaves the list with
	 * the rows read so far. The badge and the count label are then refreshed from the activity's
	 * count.
	 */
	public void ObtenerCarrito(){
		mListaProductos.clear();
		String[] projection = { "_id", "quantity", "title", "sku", "description", "price", "saleprice", "stock", "link", "option_selected" };
		try {
			final Cursor cursor = getActivity().getContentResolver().query(ProductosCompradosContract.Productos.CONTENT_URI, projection, null, null, null);
			ProductoComprado producto;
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
				mListaProductos.add(producto);
			}
			cursor.close();
		} catch (Exception ex) {
			Debug.LogError(ex);
		}
		// Count comes from the activity, not from mListaProductos.size(), so it follows the
		// activity's own counting of the cart.
		numProductosCarrito = ((PrincipalActivityShop)getActivity()).ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));
		numTotalProductsCarrito.setText(String.valueOf(numProductosCarrito)+" "+getActivity().getResources().getString(R.string.productos).toLowerCase());  
	}
	
	
	/**
	 * Deletes every cart row by building a ProductoComprado for each provider row and calling its
	 * delete, then redraws the now empty cart.
	 */
	public void BorrarCarrito(){ 
		String[] projection = { "_id", "quantity", "title", "sku", "description", "price", "saleprice", "stock", "link", "option_selected" };
		try {
			
			final Cursor cursor = getActivity().getContentResolver().query(ProductosCompradosContract.Productos.CONTENT_URI, projection, null, null, null);
			ProductoComprado producto;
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
				producto.setContext(getActivity());
				producto.delete();
			}
			cursor.close();
		} catch (Exception ex) {
			Debug.LogError(ex);
		}
		onResume();
	}
	
	/**
	 * Builds the PayPal payment from mListaProductos: one PayPalItem per product in EUR, a
	 * subtotal from PayPalItem.getItemTotal, shipping from gastosEnvio, and zero tax. The amount
	 * is their sum, so it matches the payment details PayPal checks.
	 */
	private PayPalPayment getStuffToBuy(String paymentIntent) {
		//Creamos los items (productos)
		
		PayPalItem[] items =  new PayPalItem[mListaProductos.size()]; 
		
		//Sacamos los items
		for(int i=0; i<mListaProductos.size();i++){ 
			// SKU falls back to the product name when empty.
			String sku = mListaProductos.get(i).getmSku();
			if(sku.equals("")) sku = mListaProductos.get(i).getmNombre();
			try {
				// Sends the price shown in the cart (the sale price when there is one), rounded to
				// two decimals, as the PayPal unit price.
				// For example, 9.5 is sent as 9.50. When the SKU is empty, the product name is
				// used in its place.
				items[i] = new PayPalItem(mListaProductos.get(i).getmNombre(), mListaProductos.get(i).getQuantity(), new BigDecimal(String.valueOf(mListaProductos.get(i).getmPrecio())).setScale(2, RoundingMode.HALF_UP), "EUR", sku);
			} catch (Exception e) {
			}
		}
		//Total de los productos sin los gastos de envio
		BigDecimal subtotal = PayPalItem.getItemTotal(items); 
		//Gastos de envío
		BigDecimal shipping = new BigDecimal(String.valueOf(gastosEnvio)).setScale(2, RoundingMode.HALF_UP); 
		//Impuestos
		BigDecimal tax = new BigDecimal("0.00");
		//Detalles del pago
		PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(shipping, subtotal, tax);
		// Floats reach BigDecimal through String.valueOf, so 4.95f becomes 4.95 and not its binary
		// expansion. Example: one item at 9.50 with quantity 2 and shipping 4.95 gives subtotal
		// 19.00 and amount 23.95.
		BigDecimal amount = subtotal.add(shipping).add(tax);
		// Description is "Pedido " followed by the configured shop title; items and details are
		// attached to the same payment object.
		PayPalPayment payment = new PayPalPayment(amount, "EUR", "Pedido "+Util.getCfg(getActivity()).title, paymentIntent);
		return payment.items(items).paymentDetails(paymentDetails); 
	}

	/**
	 * Handles only the PayPal payment request. On RESULT_OK with a confirmation, the transaction
	 * id is kept and the order is posted with a progress dialog; cancellation and invalid
	 * configuration are only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			 if (resultCode == Activity.RESULT_OK) {
				 PaymentConfirmation confirm = data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);
		            if (confirm != null) {
		                try {
		                    // ahora usamos el id de transacción recibida por paypal para tener el número de orden
		                    JSONObject jsonResponse = new JSONObject(confirm.toJSONObject().toString(4));
		                    paypalTrans = jsonResponse.getJSONObject("response").getString("id");
		                    
		                    UserSendInfoAfterBuyTask userBuyTask = new UserSendInfoAfterBuyTask();
		                    userBuyTask.setShowProgressDialog(true);
		                    userBuyTask.execute("https://www.shop-api.example/api/shop/saveOrder/format/json/"); 
		                } catch (JSONException e) {
		                    Log.e(TAG, "an extremely unlikely failure occurred: ", e);
		                }
		            }
		        } else if (resultCode == Activity.RESULT_CANCELED) {
		            Log.i(TAG, "The user canceled.");
		        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
		            Log.i(TAG, "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
		        }
		    }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Whole-string match against Android's email pattern, so an empty email also fails here.
	 */
	private boolean validEmail(String email){ 
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}
	
	/**
	 * Checks all nine form fields with no early return, so every empty field gets a red hint in
	 * one pass. The email gets its own toast when it does not match the pattern. On success the
	 * form values, the Xtify xid and cdnId are copied into the fields.
	 */
	public boolean checkDataRegister(){
		allOk = true;
		if(TextUtils.isEmpty(mEditNombre.getText().toString())) {
			mEditNombre.setHintTextColor(getResources().getColor(R.color.redHint)); 
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditApellidos.getText().toString())) {
			mEditApellidos.setHintTextColor(getResources().getColor(R.color.redHint)); 
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditTelefono.getText().toString())) {
			mEditTelefono.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditEmail.getText().toString())) {
			mEditEmail.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if(!validEmail(mEditEmail.getText().toString())){
			mEditEmail.setHintTextColor(getResources().getColor(R.color.redHint));
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_email), Toast.LENGTH_SHORT).show();
			allOk = false;
		} 

		if(TextUtils.isEmpty(mEditDireccion.getText().toString())) {
			mEditDireccion.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditCiudad.getText().toString())) {
			mEditCiudad.setHintTextColor(getResources().getColor(R.color.redHint));;
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditZIP.getText().toString())) {
			mEditZIP.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditCountry.getText().toString())) {
			mEditCountry.setHintTextColor(getResources().getColor(R.color.redHint));;
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditDNI.getText().toString())) {
			mEditDNI.setHintTextColor(getResources().getColor(R.color.redHint));;
			allOk = false;
		}
		
		// Fields are copied only when every check passed, so a failed attempt leaves the earlier
		// values in place.
		if(allOk) {
			//Al guardar cargamos todos los datos menos el password y el check
			nombre = mEditNombre.getText().toString();  
			apellidos = mEditApellidos.getText().toString();
			telefono = mEditTelefono.getText().toString();
			email = mEditEmail.getText().toString();
			direccion= mEditDireccion.getText().toString();
			ciudad =  mEditCiudad.getText().toString();
			cp = mEditZIP.getText().toString();
			pais =  mEditCountry.getText().toString();
			dni = mEditDNI.getText().toString();
			// Example for cdnId below: BOARD of length 12 adds digit 2 and BRAND of length 7 adds
			// 7; thirteen fields give a fifteen-character string.
			xid = XtifySDK.getXidKey(getActivity());
			//cdnId: "35" seguido de un dígito por cada campo de Build
			cdnId = 35+"" +
			+ Build.BOARD.length()%10+ 
			Build.BRAND.length()%10 +
			Build.CPU_ABI.length()%10 + 
			Build.DEVICE.length()%10 + 
			Build.DISPLAY.length()%10 + 
			Build.HOST.length()%10 + 
			Build.ID.length()%10 + 
			Build.MANUFACTURER.length()%10 + 
			Build.MODEL.length()%10 + 
			Build.PRODUCT.length()%10 + 
			Build.TAGS.length()%10 + 
			Build.TYPE.length()%10 + 
			Build.USER.length()%10;
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();
		}
		 
		return allOk;
	}
	
	/**
	 * Name, surname, phone, email and DNI are always required. The address fields are required
	 * only for "cod", and are read from the form for every method except "ret", where no address
	 * is sent.
	 */
	public boolean checkDataSend(){
		// Every check runs even after one fails, so all bad fields are marked together; a bad
		// email can show both its own toast and the general one.
		allOk = true;
		if(TextUtils.isEmpty(mEditNombre.getText().toString())) {
			mEditNombre.setHintTextColor(getResources().getColor(R.color.redHint)); 
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditApellidos.getText().toString())) {
			mEditApellidos.setHintTextColor(getResources().getColor(R.color.redHint)); 
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditTelefono.getText().toString())) {
			mEditTelefono.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if(TextUtils.isEmpty(mEditEmail.getText().toString())) {
			mEditEmail.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if(!validEmail(mEditEmail.getText().toString())){
			mEditEmail.setHintTextColor(getResources().getColor(R.color.redHint));
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.intro_set_correct_email), Toast.LENGTH_SHORT).show();
			allOk = false;
		}

		
		if(TextUtils.isEmpty(mEditDNI.getText().toString())) {
			mEditDNI.setHintTextColor(getResources().getColor(R.color.redHint));;
			allOk = false;
		}
		
		// Address fields are required only for cash on delivery; PayPal methods accept them empty.
		if(methodConts.equals("cod")){
			if(TextUtils.isEmpty(mEditDireccion.getText().toString())) {
				mEditDireccion.setHintTextColor(getResources().getColor(R.color.redHint));
				allOk = false;
			}
			if(TextUtils.isEmpty(mEditCiudad.getText().toString())) {
				mEditCiudad.setHintTextColor(getResources().getColor(R.color.redHint));;
				allOk = false;
			}
			if(TextUtils.isEmpty(mEditZIP.getText().toString())) {
				mEditZIP.setHintTextColor(getResources().getColor(R.color.redHint));
				allOk = false;
			}
			if(TextUtils.isEmpty(mEditCountry.getText().toString())) {
				mEditCountry.setHintTextColor(getResources().getColor(R.color.redHint));;
				allOk = false;
			}
		}
		if(allOk) {
			//Al guardar cargamos todos los datos menos el password y el check
			nombre = mEditNombre.getText().toString();  
			apellidos = mEditApellidos.getText().toString();
			telefono = mEditTelefono.getText().toString();
			email = mEditEmail.getText().toString();
			dni = mEditDNI.getText().toString();
			// For in-store pickup the address fields keep the values loaded from preferences in
			// onCreateView.
			if(!methodConts.equals("ret")){
				direccion= mEditDireccion.getText().toString();
				ciudad =  mEditCiudad.getText().toString();
				cp = mEditZIP.getText().toString();
				pais =  mEditCountry.getText().toString();
			}
		} else {
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.parametros), Toast.LENGTH_SHORT).show();
		}
		return allOk;
	}
	
	//Averiguamos si cada producto aun tiene el mismo stock en la tienda.
	class GetActualStockProducto extends AsyncTask<String, String, String> { 
		/**
		 * Each task holds one cart product and the row built for it, so the result can update that
		 * row's quantity and the stored product.
		 */
		private ProductoComprado producto;
		private View childCarrito;
		/**
		 * 0 until doInBackground runs, then 1 for a 200 response with a body and 2 for any other
		 * status or I/O error; onPostExecute switches on it.
		 */
		private int resultadoStock = 0;
		private boolean showProgressDialog = false;
		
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
		/**
		 * Sends a GET with the X-API-KEY header and reads the whole body into a string; the body
		 * stays null when the request fails.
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
					resultadoStock = 1;
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// A non-200 status closes the response content and throws, so the IOException
					// handler records the failure the same way as a network error.
					resultadoStock = 2;
					//Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				resultadoStock = 2;
			} catch (IOException e) {
				resultadoStock = 2;
			} finally {
				// The connection manager is shut down in every case, including after the thrown
				// IOException.
				httpclient.getConnectionManager().shutdown();
			}
			return responseString;
		}
		/**
		 * Applies the server stock to the product and trims the quantity to fit it; only failure
		 * shows a toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			switch(resultadoStock){
			case 1:
				TextView txtCantidadProducto = (TextView) getChildCarrito().findViewById(R.id.textNumeroCantidad);
				// The body is read as a plain integer such as "5"; Integer.valueOf throws
				// NumberFormatException for any other text.
				int stockProducto = Integer.valueOf(result);
				int peticionStock = producto.getQuantity();
				//Marcamos el nuevo stock
				producto.setContext(getActivity());
				producto.setmStock(stockProducto);
				// Example: quantity 4 with server stock 2 stores quantity 2, shows 2 in the row
				// and opens the dialog naming the product. With stock 0 the quantity becomes 0 and
				// the product is deleted after the update.
				if(peticionStock > stockProducto){
					//Hay que dejar solo en carrito los items de ese stock.
					producto.setQuantity(stockProducto);
					//Devolvemos el stock a la lista.
					txtCantidadProducto.setText(String.valueOf(stockProducto));
					
					Intent intent = new Intent(getActivity(), ChangeStockProductsDialog.class); 
					intent.putExtra("Nombre", producto.getmNombre()); 
					intent.putExtra("Stock", String.valueOf(stockProducto));
					intent.putExtra("Imagen", "http://shop-api.example/"+producto.getLink_img());
					startActivity(intent);
				}
				//Lo actualizamos
				producto.update();
				//Si se ha quedado sin stock no puede seguir en el carrito.
				if(producto.getQuantity() == 0){
					producto.delete();
				} 
				// The cart is redrawn only when the count reaches zero; otherwise the row's price
				// and the totals keep the values drawn before the trim.
				mMenuCountChart.startAnimation(animationOut);
				numProductosCarrito = ((PrincipalActivityShop)getActivity()).ObtenerProductosCarrito();
				mMenuCountChart.setText(String.valueOf(numProductosCarrito));
				if(numProductosCarrito == 0){
					onResume();
				}
			break;
			
			// Failure leaves the stored stock and quantity unchanged.
			case 2:
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_refresh_stock), Toast.LENGTH_SHORT).show();
			break;
			}
		}
	}
	
	/**
	 * Posts the order as URL-encoded form fields from the values checkDataSend stored and the
	 * current mListaProductos. Success stores the contact and address data and opens the order
	 * confirmation with the response body.
	 */
	public class UserSendInfoAfterBuyTask extends AsyncTask<String, String, String> { 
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
			// Both callers enable the dialog, and it cannot be cancelled, so it stays up until
			// onPostExecute dismisses it.
			if(showProgressDialog){
				progress=new ProgressDialog(getActivity());
			    progress.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_launcher_app));
			    progress.setTitle("Procesando pedido");
			    progress.setMessage("Enviando información");
			    progress.setCancelable(false);
			    progress.show(); 
			}
			
		}
		@Override
		protected String doInBackground(String... uri) {
			HttpClient httpclient = new DefaultHttpClient(); 
		    HttpPost httppost = new HttpPost(uri[0]);
		    httppost.addHeader("X-API-KEY", x_api_key);
		    String result = "";
		    try {
		        // The capacity of 2 is only an initial size; the list grows to hold all fields.
		        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        // The device id is sent only when one is stored; address fields are skipped for
		        // in-store pickup, and the PayPal id is sent only for "free" and "flat".
		        if(!idUserDevice.equals("")){
		        	nameValuePairs.add(new BasicNameValuePair("idUserDevice", idUserDevice));
		        }		       
		        if(!methodConts.equals("ret")){
		        	nameValuePairs.add(new BasicNameValuePair("address", direccion));
			        nameValuePairs.add(new BasicNameValuePair("city", ciudad));
			        nameValuePairs.add(new BasicNameValuePair("zip", cp));
			        nameValuePairs.add(new BasicNameValuePair("country", pais));
		        }   		 
		        if(methodConts.equals("free") || methodConts.equals("flat")){
		        	nameValuePairs.add(new BasicNameValuePair("paypal", paypalTrans));
		        }
		        nameValuePairs.add(new BasicNameValuePair("idAdvertiser", String.valueOf(Util.getCfg(getActivity()).idAdvertiser)));
		        nameValuePairs.add(new BasicNameValuePair("firstname", nombre));
		        nameValuePairs.add(new BasicNameValuePair("lastname", apellidos));
		        nameValuePairs.add(new BasicNameValuePair("email", email));
		        nameValuePairs.add(new BasicNameValuePair("phone", telefono)); 
		        nameValuePairs.add(new BasicNameValuePair("dni", dni));
		        nameValuePairs.add(new BasicNameValuePair("order_size", String.valueOf(mListaProductos.size()))); 
		        
		        // Products are numbered from 1: two products with ids 12 and 40 and quantities 1
		        // and 3 send order_size=2, id_p1=12, quantity_p1=1, id_p2=40, quantity_p2=3.
		        for(int i=0; i<mListaProductos.size(); i++){
		        	String numeroId = String.valueOf(i+1);
		        	//Enviamos los datos
		        	nameValuePairs.add(new BasicNameValuePair("id_p"+numeroId, String.valueOf(mListaProductos.get(i).getmId())));
			        nameValuePairs.add(new BasicNameValuePair("quantity_p"+numeroId, String.valueOf(mListaProductos.get(i).getQuantity())));
		        } 
		        
		        
		        
		        nameValuePairs.add(new BasicNameValuePair("referral", "Android"));
		    
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		        HttpResponse response = httpclient.execute(httppost);

		        
		       	// The body is read before the status is checked, so it is returned in both
		       	// branches; only status 200 counts as a placed order.
		       	result = EntityUtils.toString(response.getEntity());
		       	StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == RESPONSE_OK) {
					//Pedido OK
					opcionDevuelta = 1;
					return result;
				} else {
					//Pedido NO OK
					opcionDevuelta = 2;
					return result;
				}
		    } catch (ClientProtocolException e) {
		    	opcionDevuelta = 2;
		    	return result;
		    } catch (IOException e) {
		    	opcionDevuelta = 2;
		    	return result;
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Uses the shared progress field, which onPreExecute fills when the dialog flag is
			// set.
			progress.dismiss();
			switch(opcionDevuelta){
			// On success the body is treated as the order id and passed to OrderOkDialog as
			// "Pedido".
			case 1:
				//Guardamos los datos del usuario y mostramos la confirmación del pedido.
				//result es el id del pedido.
				String idPedido = result;
				// Saves phone, DNI and address under the keys onCreateView reads, so the next cart
				// visit fills the form; name and email are not written here.
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("telefono", telefono);
				editor.putString("dni", dni);
				editor.putString("ciudad", ciudad);
				editor.putString("direcion", direccion);
				editor.putString("cp", cp);
				editor.putString("pais", pais);
				SharedPreferencesCompat.apply(editor);
				
				//Enviamos al usuario al dialog que le pedirá la conformidad de compra.
                Intent intent = new Intent(getActivity(), OrderOkDialog.class);
                intent.putExtra("Pedido", idPedido); 
                startActivity(intent);
			break;
			case 2:
				//Ha sido imposible enviar los datos
				Toast.makeText(getActivity(), R.string.ha_sido_imposible_enviar_los_datos, Toast.LENGTH_SHORT).show();
			break;
			case 3:
				//ERROR
				Toast.makeText(getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
			break;
			}
		}
	}
}
