/*
 * Shows the shopping cart stored in the purchased-products content provider and runs checkout.
 * onCreateView must run first: it reads the shop settings from default SharedPreferences, binds
 * the views, starts the PayPal service when an account id is set, and picks the pay button's
 * label. onResume reloads mListaProductos from the provider, rebuilds one row per product, starts
 * a stock request per row and recomputes the totals. The quantity and delete listeners write to
 * the provider and then call onResume to redraw. Checkout validates the form, then posts the order
 * at once for cash-on-delivery or pickup, or after a PayPal payment succeeds.
 */
package net.bridario.core.v2.tablet.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import net.bridario.core.v2.tablet.ShopTabletActivity;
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

/**
 * Implements View.OnClickListener so one onClick handles the back, continue, pay and register
 * controls; the row buttons use the separate listener fields further down.
 */
public class CarritoTabletFragment extends Fragment implements View.OnClickListener {

	// paypal. define the config objects
	private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_LIVE;
	/**
	 * Static, so every instance shares it; onCreateView overwrites it with the SHIP_PAYPAL
	 * preference before building the PayPal configuration.
	 */
	private static String CONFIG_CLIENT_ID = "";
	// paypal. define the result to expect back from the payment request.
	private static final int REQUEST_CODE_FUTURE_PAYMENT = 2;
	/**
	 * Request code passed to startActivityForResult for the PayPal screen; onActivityResult
	 * handles only this code.
	 */
	private static final int REQUEST_CODE_PAYMENT = 5;

	private static final String TAG = "payment";

	/**
	 * Built in onCreateView only when a PayPal account id is present; otherwise it stays null and
	 * the PayPal service is not started.
	 */
	private PayPalConfiguration config;

	// Loading in Background
	ProgressDialog progress;

	// Edits
	private EditText mEditNombre, mEditApellidos, mEditEmail, mEditTelefono,
			mEditDireccion, mEditCiudad, mEditZIP, mEditCountry, mEditDNI;

	private CheckBox checkTerms;

	// Datos para registro
	private TextView user, update;
	private String nombre;
	private String apellidos;
	private String email;
	private String dni;
	private String xid;
	private String cdnId;
	/**
	 * Read from the "registration_fields_set" preference, default false; when false the register
	 * control is hidden and the pay button asks the user to register.
	 */
	private boolean registrationFieldsAvailable;

	// Datos para venta
	private String telefono;
	private String direccion;
	private String ciudad;
	private String cp;
	private String pais;

	// Botones
	private Button btnPagar;
	private Button btnVolverAlCarrito;
	private LinearLayout layContinuar;

	// Detalles envio
	private TextView textDatosEnvio;
	private TextView textDatosFacturacion;
	private LinearLayout layFacturacion;

	/**
	 * Result of the last checkDataSend or checkDataRegister call; each call resets it to true
	 * before testing fields.
	 */
	private boolean allOk = false;

	/**
	 * Cleared and refilled from the provider by ObtenerCarrito on every onResume; the order post
	 * and the PayPal item list both read it.
	 */
	private List<ProductoComprado> mListaProductos = new ArrayList<ProductoComprado>();

	// Layout
	private LinearLayout layoutCarrito;
	private LinearLayout layoutDetallesCompra;
	private LinearLayout layoutNoCarrito;
	private LinearLayout layoutEnvio;
	private LinearLayout layoutUpdate;

	private RelativeLayout layTotal;

	// Text Views para calcular el total
	private TextView mTextTotalCarrito;
	private TextView mTextTotalInfo;

	private TextView mTextGastosInfo;

	private TextView mTextSubTotal;
	private TextView mTextGastosEnvioTotal;

	/**
	 * Text form of a running total, refreshed by onResume and by the quantity listeners.
	 */
	private String subTotalParaEnvio = "";

	// Variables para los c√°lculos en el carrito de la compra
	private float subTotal = 0;
	/**
	 * Accumulates line totals while onResume builds the rows and is reset to 0 at the end, so each
	 * rebuild starts from zero.
	 */
	private float totalCarrito = 0;
	/**
	 * Set once in onCreateView from the shipping settings; added to the displayed total and sent
	 * to PayPal as the shipping amount.
	 */
	private float gastosEnvio = 0;

	private TextView imageCarrito;

	// ActionBar
	private SharedPreferences mPreferences;
	private TextView mMenuChart;
	private ViewGroup mLayoutRootNode;
	private TextView mMenuCountChart;
	private TextView numTotalProductsCarrito;

	private Animation animationIn;
	private Animation animationOut;

	private int opcionDevuelta = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	// Datos Paypal
	private String paypalId = "";
	private String methodConts = "";
	private String gastosEnvioConsts = "";
	private String paypalTrans = "";
	/**
	 * Status 200 is the only code UserSendInfoAfterBuyTask counts as success; any other status, or
	 * a network exception, is treated as a failure.
	 */
	private int RESPONSE_OK = 200;
	private int RESPONSE_OK_HASH = 201;
	private int RESPONSE_ERROR = 500;
	private int RESPONSE_MISSING_PARAMS = 400;
	private int RESPONSE_USER_EXIST = 401;
	private int RESPONSE_MISSING_PARAMS_UPDATE = 401;

	/**
	 * Sent as the X-API-KEY header on both the order post and the stock requests.
	 */
	private String x_api_key = "";
	/**
	 * An empty value means the device has no registered user; it decides whether the register
	 * control is shown and whether idUserDevice goes into the order post.
	 */
	private String idUserDevice = "";
	private int numProductosCarrito = 0;
	/**
	 * Compared with "undefined" and "false" in onCreateView; any other value means the user must
	 * be registered before paying.
	 */
	private String need_register = "";

	@Override
	public void onResume() {
		super.onResume();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Clears the old rows first; without this each repeated call would append a second copy of
		// every product.
		layoutCarrito.removeAllViews();

		// Datos para registro
		if (registrationFieldsAvailable) {
			// The register control shows only when the register wizard is enabled and no user id
			// is stored.
			if (Util.getCfg(getActivity()).registerWizard) {
				if (idUserDevice.equals("")) {
					layoutUpdate.setVisibility(View.VISIBLE);
				} else {
					layoutUpdate.setVisibility(View.GONE);
				}
			} else {
				layoutUpdate.setVisibility(View.GONE);
			}
		} else {
			// Si no esta definido, no puede registrarse.
			layoutUpdate.setVisibility(View.GONE);
			// Aviso que necesita estar registrado
			btnPagar.setText(R.string.es_necesario_estar_registrado_para_poder_comprar);
		}

		// The product list must be reloaded before the empty-cart check and the row loop below,
		// since both read mListaProductos.
		ObtenerCarrito();

		if (mListaProductos.size() != 0) {
			layoutDetallesCompra.setVisibility(View.VISIBLE);
			layoutNoCarrito.setVisibility(View.GONE);

		} else {
			layoutDetallesCompra.setVisibility(View.GONE);
			// On an empty cart the summary and the pay button are hidden and the empty-cart layout
			// shows.
			btnPagar.setVisibility(View.GONE);
			layoutNoCarrito.setVisibility(View.VISIBLE);
		}

		// Uses the device's default locale with exactly two decimals, so 45 prints as "45,00" in a
		// comma-decimal locale; the quantity listeners parse these strings back assuming a comma
		// decimal and dot grouping.
		final NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMinimumFractionDigits(2);
		formatter.setMaximumFractionDigits(2);

		for (int i = 0; i < mListaProductos.size(); i++) {
			final RelativeLayout childCarrito = (RelativeLayout) getActivity()
					.getLayoutInflater().inflate(
							R.layout.list_row_carrito_fragment_tablet, null);

			final ProductoComprado productoComprado = mListaProductos.get(i);

			// Each row starts its own stock request, passing the product and its row view so the
			// reply can correct that row; without a network connection the activity switches to
			// the no-internet fragment instead.
			if (Utils.networkAvailable(getActivity())) {
				try {
					GetActualStockProducto getStockProducto = new GetActualStockProducto();
					getStockProducto.setProducto(productoComprado);
					getStockProducto.setChildCarrito(childCarrito);
					getStockProducto
							.execute("https://www.tienda-api.example/api/shop/productstockbyid/format/json/id/"
									+ productoComprado.getmId());
				} catch (Exception e) {
				}
			} else {
				Fragment f = new NoInternetTabletFragment();
				((ShopTabletActivity) getActivity()).closeMenu();
				((ShopTabletActivity) getActivity()).switchContent(f);
			}

			final ImageView imgProducto = (ImageView) childCarrito
					.findViewById(R.id.imgCoverProductoCarrito);
			// The image path is stored as the view tag; a tap opens the image dialog only when the
			// path is not empty.
			imgProducto.setTag(mListaProductos.get(i).getLink_img());
			imgProducto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imgProducto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!productoComprado.getLink_img().equals("")) {
						Intent intent = new Intent(getActivity(),
								ImageCarritoDialogTablet.class);
						intent.putExtra("UrlImagen",
								"http://tienda-api.example/"
										+ productoComprado.getLink_img());
						startActivity(intent);
					}
				}
			});

			final TextView txtProducto = (TextView) childCarrito
					.findViewById(R.id.title);

			final TextView txtPrecio = (TextView) childCarrito
					.findViewById(R.id.textPrecioProducto);

			final TextView txtCantidadProducto = (TextView) childCarrito
					.findViewById(R.id.textNumeroCantidad);

			txtCantidadProducto.setText(String.valueOf(productoComprado
					.getQuantity()));

			float precio = productoComprado.getmPrecio();
			float precioProductoOferta = productoComprado.getmPrecioOferta();
			// A non-zero sale price replaces the regular price. Example: price 20, sale price 15,
			// quantity 3 gives a line total of 15 × 3 = 45.
			if (precioProductoOferta != 0) {
				precio = precioProductoOferta;
			}
			precio = precio * (float) productoComprado.getQuantity();

			// The SHIP_COIN preference (default empty) prefixes every amount shown; the listeners
			// later strip this prefix to parse the number back.
			txtPrecio.setText(mPreferences.getString("SHIP_COIN", "")
					+ String.valueOf(formatter.format(precio)));

			final TextView textMenos = (TextView) childCarrito
					.findViewById(R.id.btnCantidadMenos);
			// Each row button carries its ProductoComprado as its tag, and the shared listeners
			// read the product back from it.
			textMenos.setTag(productoComprado);
			textMenos.setOnClickListener(lessClickListener);
			textMenos.setTypeface(Util.getToolsFont(getActivity()));

			final TextView textMas = (TextView) childCarrito
					.findViewById(R.id.btnCantidadMas);
			textMas.setTag(productoComprado);
			textMas.setOnClickListener(moreClickListener);
			textMas.setTypeface(Util.getToolsFont(getActivity()));

			final TextView deleteProducto = (TextView) childCarrito
					.findViewById(R.id.textDelete);
			deleteProducto.setTextColor(Color.parseColor(Util
					.getCfg(getActivity()).mainColorHEX));
			deleteProducto.setTypeface(Util.getToolsFont(getActivity()));
			deleteProducto.setTag(productoComprado);
			deleteProducto.setOnClickListener(deleteClickListener);
			
			imgProducto.setAdjustViewBounds(true);
			// Products with no image path use the bundled default image; otherwise the loader
			// fetches it with the options built in setupImageWorker.
			if (productoComprado.getLink_img().equals("")) {
				imgProducto.setImageResource(R.drawable.default_img);
			} else {
				String imgPrimary = "http://tienda-api.example/"
						+ productoComprado.getLink_img();
				imageLoader.displayImage(imgPrimary, imgProducto, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});
			}


			txtProducto.setText(productoComprado.getmNombre());

			// Calculo los totales
			totalCarrito = totalCarrito + precio;
			mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN", "")
					+ totalCarrito);

			layoutCarrito.addView(childCarrito);

		}

		// Stored with Float formatting, e.g. 45.0 becomes "45.0", not the locale format used on
		// screen.
		subTotalParaEnvio = String.valueOf(totalCarrito);

		mTextSubTotal.setText(mPreferences.getString("SHIP_COIN", "")
				+ String.valueOf(formatter.format(totalCarrito)));
		mTextGastosEnvioTotal.setText(mPreferences.getString("SHIP_COIN", "")
				+ String.valueOf(formatter.format(gastosEnvio)));

		// The grand total adds shipping to the subtotal, e.g. 45 + 4.95 displays as 49,95 in a
		// comma-decimal locale.
		mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN", "")
				+ String.valueOf(formatter.format((totalCarrito + gastosEnvio))));

		// Reset here because the next onResume call adds every line again from zero.
		totalCarrito = 0;
		((ShopTabletActivity) getActivity()).hideSearchBar();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.carrito_fragment_tablet, null);
		mLayoutRootNode = (ViewGroup) view
				.findViewById(R.id.shop_home_menu_rootNode);

		animationIn = AnimationUtils.loadAnimation(getActivity(),
				R.anim.top_to_mid);
		animationOut = AnimationUtils.loadAnimation(getActivity(),
				R.anim.mid_to_top);

		// Every setting below comes from the default SharedPreferences, so values written
		// elsewhere in the app take effect the next time the view is created.
		mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// See if the registration fields are available
		registrationFieldsAvailable = mPreferences.getBoolean("registration_fields_set", false);

		// Boton para registrar
		GradientDrawable normalStateReg = Util
				.createRoundedStrokeGradientDrawable(getActivity(),
						Util.getCfg(getActivity()).mainColorHEX, "#CCCCCC");
		GradientDrawable pressedStateReg = Util
				.createRoundedStrokeGradientDrawable(getActivity(),
						Util.getCfg(getActivity()).hoverColorHEX, "#CCCCCC");

		Util.createM4ButtonStateListDrawable(normalStateReg,
				pressedStateReg);

		// Boton para comprar
		GradientDrawable normalState = Util
				.createRoundedStrokeGradientDrawable(getActivity(), Util
						.getCfg(getActivity()).mainColorHEX, "#CCCCCC");
		GradientDrawable pressedState = Util
				.createRoundedStrokeGradientDrawable(getActivity(), Util
						.getCfg(getActivity()).hoverColorHEX, "#CCCCCC");

		Util.createM4ButtonStateListDrawable(normalState, pressedState);

		btnPagar = (Button) view.findViewById(R.id.btnPay);
		btnPagar.setOnClickListener(this);
		btnPagar.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		btnVolverAlCarrito = (Button) view.findViewById(R.id.btnVolverAlCarrito);
		btnVolverAlCarrito.setOnClickListener(this);
		btnVolverAlCarrito.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		// Cojo el x_api de la sesion
		x_api_key = mPreferences.getString("X-API-KEY", "");
		idUserDevice = mPreferences.getString("id_device", "");

		// Costes de envio
		gastosEnvioConsts = mPreferences.getString("SHIP_PRICE", "");
		methodConts = mPreferences.getString("SHIP_METHOD", "");

		// Cuenta paypal
		paypalId = mPreferences.getString("SHIP_PAYPAL", "");
		// Necesita registrarse
		need_register = mPreferences.getString("NEED_REGISTER", "");

		// Si no hay metodo de envio definido, tienda en obras
		if (methodConts.equals("undefined")) {
			btnPagar.setText(R.string.tienda_en_obras_disculpen_las_molestias);
		} else if (methodConts.equals("free")) {
			gastosEnvio = 0;
		} else if (methodConts.equals("ret")) {
			gastosEnvio = 0;
		} else if (gastosEnvioConsts.equals("undefined")
				|| gastosEnvioConsts.equals("")) {
			gastosEnvio = 0;
		} else {
			// Gastos Envio
			gastosEnvio = Float.parseFloat(gastosEnvioConsts);
		}

		// Without a PayPal account id the button shows the under-construction label; the
		// registration block further down sets the label again in most branches, so the final
		// label comes from the last assignment that runs.
		if (paypalId.equals("undefined") || paypalId.equals("")) {
			btnPagar.setText(R.string.tienda_en_obras_disculpen_las_molestias);
		} else {
			CONFIG_CLIENT_ID = paypalId;
			config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT)
					.clientId(CONFIG_CLIENT_ID).acceptCreditCards(true)
					.merchantName(Util.getCfg(getActivity()).title);

			// Starts PayPalService with the configuration as an extra, before PaymentActivity is
			// launched from onClick.
			Intent intent = new Intent(getActivity(), PayPalService.class);
			intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
			getActivity().startService(intent);
		}

		setupImageWorker();

		// The cart counter lives in the activity's layout, not in this fragment's view, so it is
		// found through getActivity().
		mMenuCountChart = (TextView) getActivity().findViewById(
				R.id.shop_home_bar_chart_count);

		imageCarrito = (TextView) view.findViewById(R.id.imageCarrito);
		imageCarrito.setTypeface(Util.getCategoriasFont(getActivity()));
		imageCarrito.setTextColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		layTotal = (RelativeLayout) view.findViewById(R.id.layTotal);
		layTotal.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		layoutCarrito = (LinearLayout) view.findViewById(R.id.layoutCarrito);

		layoutDetallesCompra = (LinearLayout) view
				.findViewById(R.id.resumenCompra);

		layoutNoCarrito = (LinearLayout) view.findViewById(R.id.noCarrito);

		layoutEnvio = (LinearLayout) view.findViewById(R.id.layoutEnvio);

		mTextTotalCarrito = (TextView) view.findViewById(R.id.textTotalInfo);
		mTextTotalInfo = (TextView) view.findViewById(R.id.textTotal);

		mTextTotalCarrito.setTextColor(getActivity().getResources().getColor(
				R.color.white));
		mTextTotalInfo.setTextColor(getActivity().getResources().getColor(
				R.color.white));

		mTextTotalCarrito.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));
		mTextTotalInfo.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		mTextSubTotal = (TextView) view.findViewById(R.id.textSubTotalTotal);

		mTextGastosEnvioTotal = (TextView) view
				.findViewById(R.id.textGastosEnvioTotal);

		mTextGastosInfo = (TextView) view.findViewById(R.id.textGastosEnvio);
		// contrareembolso
		if (methodConts.equals("cod")) {
			mTextGastosInfo.setText(R.string.contrareembolso);
		}
		// recogida en tienda
		else if (methodConts.equals("ret")) {
			mTextGastosInfo.setText(R.string.recogida_en_tienda);
		}

		checkTerms = (CheckBox) view.findViewById(R.id.checkTerms);
		// The terms text is HTML, and LinkMovementMethod makes its links clickable inside the
		// check box label.
		checkTerms.setText(Html.fromHtml(getActivity().getResources().getString(R.string.terminosCompra)));
		checkTerms.setMovementMethod(LinkMovementMethod.getInstance());
		checkTerms.setTextColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		// barChart
		mMenuChart = (TextView) getActivity().findViewById(
				R.id.shop_home_bar_chart);
		mMenuChart.setTypeface(Util.getCategoriasFont(getActivity()));
		mMenuChart.setOnClickListener(this);

		user = (TextView) view.findViewById(R.id.user);
		user.setTypeface(Util.getCategoriasFont(getActivity()));

		update = (TextView) view.findViewById(R.id.update);

		// Boton para iniciar sesion, registrarse...
		layoutUpdate = (LinearLayout) view.findViewById(R.id.layoutUpdate);
		layoutUpdate.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));
		layoutUpdate.setOnClickListener(this);

		layContinuar = (LinearLayout) view.findViewById(R.id.layoutContinuar);
		layContinuar.setOnClickListener(this);
		layContinuar.setBackgroundColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		// Datos para envio
		textDatosEnvio = (TextView) view.findViewById(R.id.textDatosEnvio);
		textDatosFacturacion = (TextView) view
				.findViewById(R.id.textDatosFacturacion);

		textDatosEnvio.setTypeface(Util.getRobotoBoldFont(getActivity()));
		textDatosFacturacion.setTypeface(Util.getRobotoBoldFont(getActivity()));

		layFacturacion = (LinearLayout) view
				.findViewById(R.id.layoutFacturacion);

		// Cojo los datos del sharedPref
		nombre = mPreferences.getString("usuarioRegistro", "");
		apellidos = mPreferences.getString("apellidoRegistro", "");
		email = mPreferences.getString("emailRegistro", "");
		telefono = mPreferences.getString("telefono", "");
		direccion = mPreferences.getString("direcion", "");
		ciudad = mPreferences.getString("ciudad", "");
		cp = mPreferences.getString("cp", "");
		pais = mPreferences.getString("pais", "");
		dni = mPreferences.getString("dni", "");

		// Loaded from the "password" preference.
		password = mPreferences.getString("password", "");
		xid = mPreferences.getString("xid", "");

		// get EDIT TEXT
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

		// Chooses the register control and pay label: "undefined" need_register hides registration
		// and shows under construction; "false" allows paying without registering; any other value
		// requires a stored user id, showing the register prompt if it is missing or enabling
		// payment if present. In-store pickup ("ret") hides the address fields in each branch that
		// allows or attempts payment.
		if (registrationFieldsAvailable) {
			if (Util.getCfg(getActivity()).registerWizard) {
				if (idUserDevice.equals("")) {
					update.setText(R.string.aceptarRegistro);
				}
				// Si no esta definido si necesita registrarse
				if (need_register.equals("undefined")) {
					layoutUpdate.setVisibility(View.GONE);
					// Avisoq ue la tienda no funciona
					btnPagar.setText(R.string.tienda_en_obras_disculpen_las_molestias);
					// Para Recogida en tienda no necesita datos de envio.
					if (methodConts.equals("ret")) {
						mEditDireccion.setVisibility(View.GONE);
						mEditCiudad.setVisibility(View.GONE);
						mEditCountry.setVisibility(View.GONE);
						mEditZIP.setVisibility(View.GONE);
					}
				} else if (need_register.equals("false")) {
					// No necesitas estar registrado
					layoutUpdate.setVisibility(View.GONE);
					btnPagar.setText(R.string.realizar_pago);
					// Para Recogida en tienda no necesita datos de envio.
					if (methodConts.equals("ret")) {
						mEditDireccion.setVisibility(View.GONE);
						mEditCiudad.setVisibility(View.GONE);
						mEditCountry.setVisibility(View.GONE);
						mEditZIP.setVisibility(View.GONE);
					}
				} else {
					// Si no esta registrado
					if (idUserDevice.equals("")) {
						update.setText(R.string.aceptarRegistro);
						btnPagar.setText(R.string.es_necesario_estar_registrado_para_poder_comprar);
					}
					// Si ya esta registrado
					else {
						// A registered user's email is locked, so the order is always sent with
						// the registered address.
						mEditEmail.setEnabled(false);
						btnPagar.setText(R.string.realizar_pago);
						// Para Recogida en tienda hay que estar registrado pero no necesitas otros datos.
						if (methodConts.equals("ret")) {
							mEditDireccion.setVisibility(View.GONE);
							mEditCiudad.setVisibility(View.GONE);
							mEditCountry.setVisibility(View.GONE);
							mEditZIP.setVisibility(View.GONE);
						}
					}
					// Shown here in every case of this branch, but onResume hides it again when a
					// user id is stored.
					layoutUpdate.setVisibility(View.VISIBLE);
				}
			} else {
				layoutUpdate.setVisibility(View.GONE);
			}
		} else {
			// Si no esta definido, no puede registrarse.
			layoutUpdate.setVisibility(View.GONE);
			// Aviso que necesita estar registrado
			btnPagar.setText(R.string.es_necesario_estar_registrado_para_poder_comprar);
		}

		numTotalProductsCarrito = (TextView) view
				.findViewById(R.id.numTotalProductosCarrito);
		numTotalProductsCarrito.setTextColor(Color.parseColor(Util
				.getCfg(getActivity()).mainColorHEX));

		return view;
	}

	private void setupImageWorker() {
		// Initializes the shared ImageLoader with its default configuration; onResume's image
		// calls rely on this having run first.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// The default image is used while loading, for an empty URI and on failure; images are
		// cached in memory and on disk, and RGB_565 stores each pixel in 2 bytes instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.default_img)
				.showImageOnFail(R.drawable.default_img).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Loaded from the "password" preference in onCreateView.
	 */
	private String password;

	// Procedemos a comprar
	@Override
	public void onClick(View v) {
		// Volver al carrito
		if (v == btnVolverAlCarrito) {
			layoutDetallesCompra.setVisibility(View.VISIBLE);
			layFacturacion.setVisibility(View.GONE);
		} 
		// Paso a los datos de envio
		else if (v == layContinuar) {
			layoutDetallesCompra.setVisibility(View.GONE);
			layFacturacion.setVisibility(View.VISIBLE);
		}
		// Send info
		else if (v == btnPagar) {
			// PayPal
			if (btnPagar
					.getText()
					.toString()
					.equals(getActivity().getResources().getString(
							R.string.realizar_pago))) {
				// Va a pagar
				// Si es contrarreemvolso o recogida en tienda
				if (methodConts.equals("cod") || methodConts.equals("ret")) {
					// Si ha aceptado las condiciones
					if (checkTerms.isChecked()) {
						// Si los campos estan rellenos
						if (checkDataSend()) {
							// The order is posted only with a network connection; otherwise the
							// activity switches to the no-internet fragment.
							if (Utils.networkAvailable(getActivity())) {
								try {
									UserSendInfoAfterBuyTask myTask = new UserSendInfoAfterBuyTask();
									myTask.setShowProgressDialog(true);
									myTask.execute("https://www.tienda-api.example/api/shop/saveOrder/format/json/");
								} catch (Exception e) {
								}
							} else {
								Fragment f = new NoInternetTabletFragment();
								((ShopTabletActivity) getActivity()).closeMenu();
								((ShopTabletActivity) getActivity()).switchContent(f);
							}
						}
					} else {
						// A toast asks the user to accept the terms when the box is unchecked.
						Toast.makeText(
								getActivity(),
								getActivity()
										.getResources()
										.getString(R.string.please_check),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Si es pago por Paypal
				else {
					// Si ha aceptado las condiciones
					if (checkTerms.isChecked()) {
						// Si los campos estan rellenos
						// Lanza la vantana de paypal
						onResume();
						// onResume runs just before this, reloading mListaProductos from the
						// provider so the PayPal amount reflects any quantity changes.
						if (checkDataSend()) {
							PayPalPayment thingToBuy = getStuffToBuy(PayPalPayment.PAYMENT_INTENT_SALE);
							Intent intent = new Intent(getActivity(),PaymentActivity.class);
							intent.putExtra(PaymentActivity.EXTRA_PAYMENT,thingToBuy);
							// The result comes back in onActivityResult under
							// REQUEST_CODE_PAYMENT.
							startActivityForResult(intent, REQUEST_CODE_PAYMENT);
						}
					} else {
						Toast.makeText(
								getActivity(),
								getActivity()
										.getResources()
										.getString(R.string.please_check),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// Tienes que registrarte
			else if (btnPagar.getText()
					.toString()
					.equals(R.string.es_necesario_estar_registrado_para_poder_comprar)) {
			}
			// Estamos en obras
			else if (btnPagar.getText().toString()
					.equals(R.string.tienda_en_obras_disculpen_las_molestias)) {
			}

		}
		// Registro
		else if (v == layoutUpdate) {
			((ShopTabletActivity) getActivity()).setAndGoToRegisterFragment();
		}
	}

	/**
	 * Replaces mListaProductos with every row of the purchased-products provider, mapping each
	 * column into a ProductoComprado. An exception during the query is only logged, so the list
	 * may be empty or partly filled. Then refreshes the bar counter and the "N productos" summary
	 * from the activity's own count.
	 */
	public void ObtenerCarrito() {

		mListaProductos.clear();
		final String[] projection = new String[] { "_id", "quantity",
				"title", "sku", "description", "price", "saleprice", "stock",
				"link", "option_selected" };
		try {

			// No selection or sort is passed, so all stored rows are returned in the provider's
			// default order.
			final Cursor c = getActivity().getContentResolver().query(
					ProductosCompradosContract.Productos.CONTENT_URI,
					projection, null, null, null);

			while (c.moveToNext()) {

				final ProductoComprado producto = new ProductoComprado();
				producto.setmId(c.getInt(c.getColumnIndex("_id")));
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

				mListaProductos.add(producto);

			}
			c.close();
		} catch (final Exception ex) {
			Debug.LogError(ex);
		}
		// The count comes from the activity's ObtenerProductosCarrito, not from the size of the
		// list built here.
		numProductosCarrito = ((ShopTabletActivity) getActivity())
				.ObtenerProductosCarrito();
		mMenuCountChart.setText(String.valueOf(numProductosCarrito));
		numTotalProductsCarrito
				.setText(new StringBuilder()
						.append(String.valueOf(numProductosCarrito))
						.append(" ")
						.append(getActivity().getResources()
								.getString(R.string.productos)
								.toLowerCase()).toString());

	}

	/**
	 * Deletes every product in the provider by loading each row into a ProductoComprado and
	 * calling delete on it, then calls onResume so the view shows the empty cart.
	 */
	public void BorrarCarrito() {
		final String[] projection = new String[] { "_id", "quantity",
				"title", "sku", "description", "price", "saleprice", "stock",
				"link", "option_selected" };
		try {

			final Cursor c = getActivity().getContentResolver().query(
					ProductosCompradosContract.Productos.CONTENT_URI,
					projection, null, null, null);

			// Iteriamos y obtenemos cada producto obteniendo sus datos de la
			// base de datos
			while (c.moveToNext()) {
				// Generamos el nuevo objeto ProductoComprado
				final ProductoComprado producto = new ProductoComprado();

				// Recuperamos los datos del producto desde la BB.DD
				producto.setmId(c.getInt(c.getColumnIndex("_id")));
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
				// delete needs the context set first, since a freshly built ProductoComprado
				// carries none.
				producto.setContext(getActivity());

				producto.delete();
			}
			c.close();
		} catch (final Exception ex) {
			Debug.LogError(ex);
		}
		onResume();
	}

	/**
	 * Posts the order as a URL-encoded form to the shop API and records the outcome in its own
	 * opcionDevuelta: 1 for HTTP 200, 2 for any other status or an I/O failure. onPostExecute then
	 * saves the shipping details and opens the order confirmation, or shows an error toast.
	 */
	public class UserSendInfoAfterBuyTask extends
			AsyncTask<String, String, String> {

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
			// Both callers set showProgressDialog to true, so the dialog exists when onPostExecute
			// dismisses it.
			if (showProgressDialog) {
				progress = new ProgressDialog(getActivity());
				progress.setIcon(getResources().getDrawable(
						R.drawable.ic_launcher_app));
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
			String jsonResult = "";

			try {
				// The initial capacity of 2 is only a sizing hint; the list grows to hold every
				// field.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				// Envio los parametros necesarios si el usuario esta
				// registrado
				if (!idUserDevice.equals("")) {
					nameValuePairs.add(new BasicNameValuePair("idUserDevice",
							idUserDevice));
				}

				// Si no es Recogida en tienda envio los datos
				if (!methodConts.equals("ret")) {
					nameValuePairs.add(new BasicNameValuePair("address",
							direccion));
					nameValuePairs.add(new BasicNameValuePair("city", ciudad));
					nameValuePairs.add(new BasicNameValuePair("zip", cp));
					nameValuePairs.add(new BasicNameValuePair("country", pais));
				}
				// Si es Gratuito o envio fijo
				if (methodConts.equals("free") || methodConts.equals("flat")) {
					// envio transaction paypal
					nameValuePairs.add(new BasicNameValuePair("paypal",
							paypalTrans));
				}
				nameValuePairs.add(new BasicNameValuePair("idAdvertiser",
						String.valueOf(Util.getCfg(getActivity()).idAdvertiser)));
				nameValuePairs.add(new BasicNameValuePair("firstname", nombre));
				nameValuePairs
						.add(new BasicNameValuePair("lastname", apellidos));
				nameValuePairs.add(new BasicNameValuePair("email", email));
				nameValuePairs.add(new BasicNameValuePair("phone", telefono));
				nameValuePairs.add(new BasicNameValuePair("dni", dni));
				// Products are numbered from 1. Example: two products send order_size=2, then
				// id_p1, quantity_p1, id_p2, quantity_p2.
				nameValuePairs.add(new BasicNameValuePair("order_size",
						String.valueOf(mListaProductos.size())));
				for (int i = 0; i < mListaProductos.size(); i++) {
					String numeroId = String.valueOf(i + 1);
					nameValuePairs.add(new BasicNameValuePair("id_p" + numeroId,
							String.valueOf(mListaProductos.get(i).getmId())));
					nameValuePairs.add(new BasicNameValuePair("quantity_p"
							+ numeroId, String.valueOf(mListaProductos.get(i)
							.getQuantity())));
				}
				nameValuePairs.add(new BasicNameValuePair("referral", "Android"));
				// Encoded as UTF-8 so accented names and addresses survive the form encoding.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

				HttpResponse response = httpclient.execute(httppost);
				// Obtengo el JSON
				jsonResult = EntityUtils.toString(response.getEntity());
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == RESPONSE_OK) {
					opcionDevuelta = 1;
				} else {
					opcionDevuelta = 2;
				}
			} catch (ClientProtocolException e) {
				opcionDevuelta = 2;
			} catch (IOException e) {
				opcionDevuelta = 2;
			} finally {
				// Runs on both success and failure so the client's connections are always
				// released.
				httpclient.getConnectionManager().shutdown();
			}

			return jsonResult;

		}

		protected void onPostExecute(String result) {
			// Do anything with response..
			super.onPostExecute(result);
			progress.dismiss();
			String idPedido = "";
			switch (opcionDevuelta) {
			// Ok llega hasta aqui
			case 1:

				// The raw response body is used as the order id without parsing.
				idPedido = result;

				// Saves only the shipping fields and the phone and DNI; name and email are not
				// written here.
				SharedPreferences.Editor edit = mPreferences.edit();
				edit.putString("telefono", telefono);
				edit.putString("dni", dni);
				edit.putString("ciudad", ciudad);
				edit.putString("direcion", direccion);
				edit.putString("cp", cp);
				edit.putString("pais", pais);
				SharedPreferencesCompat.apply(edit);

				Intent intent = new Intent(getActivity(),OrderOkTabletDialog.class);
				intent.putExtra("Pedido", idPedido);
				startActivity(intent);
				break;
			case 2:
				Toast.makeText(getActivity(), R.string.ha_sido_imposible_enviar_los_datos, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
				break;

			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// paypal. OBTENER LOS PRODUCTOS, COSTES DE ENVIO, IMPUESTOS...
	private PayPalPayment getStuffToBuy(String paymentIntent) {

		PayPalItem[] items = new PayPalItem[mListaProductos.size()];

		for (int i = 0; i < mListaProductos.size(); i++) {
			String sku = mListaProductos.get(i).getmSku();
			if (sku.equals("")) {
				sku = mListaProductos.get(i).getmNombre();
			}

			// An exception while creating an item is swallowed, leaving that array slot null.
			try {

				items[i] = new PayPalItem(mListaProductos.get(i).getmNombre(),
						mListaProductos.get(i).getQuantity(), new BigDecimal(
								mListaProductos.get(i).getmPrecio())
								.setScale(2, RoundingMode.HALF_UP), "EUR", sku);
			} catch (Exception exc) {
			}
		}

		BigDecimal subtotal = PayPalItem.getItemTotal(items);

		// new BigDecimal(float) holds the float's exact binary value, so rounding is needed: 4.95f
		// is 4.94999980926513671875, which HALF_UP at two decimals turns back into 4.95.
		BigDecimal shipping = new BigDecimal(gastosEnvio).setScale(2, RoundingMode.HALF_UP);
		BigDecimal tax = new BigDecimal("0.00");
		PayPalPaymentDetails paymentDetails = new PayPalPaymentDetails(
				shipping, subtotal, tax);
		// Example: two items at 12.50 give a subtotal of 25.00; with 4.95 shipping the amount is
		// 29.95.
		BigDecimal amount = subtotal.add(shipping).add(tax);
		PayPalPayment payment = new PayPalPayment(amount, "EUR", "Pedido "
				+ Util.getCfg(getActivity()).title, paymentIntent);
		return payment.items(items).paymentDetails(paymentDetails);
	}

	// paypal. results
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// If the result is from paying
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

				if (confirm != null) {
					try {
						JSONObject jsonObj = new JSONObject(confirm.toJSONObject().toString(4));
						// Sets paypalTrans before the task starts, so the order post includes the
						// transaction id.
						paypalTrans = jsonObj.getJSONObject("response")
									  		 .getString("id");
						UserSendInfoAfterBuyTask myTask = new UserSendInfoAfterBuyTask();
						myTask.setShowProgressDialog(true);
						myTask.execute("https://www.tienda-api.example/api/shop/saveOrder/format/json/");
					} catch (JSONException e) {
						Log.e(TAG, "an extremely unlikely failure occurred: ", e);
					}
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i(TAG, "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i(TAG,
						"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
		}
	}

	/**
	 * Matches the whole string against the platform email pattern; an empty string does not match.
	 */
	private boolean validEmail(String correo) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(correo).matches();

	}

	/**
	 * Requires all nine form fields. Each empty field gets a red hint, and an invalid email also
	 * shows a toast, so an empty email fails both checks. On success copies the fields into the
	 * registration data, reads the push SDK key and builds cdnId.
	 */
	public boolean checkDataRegister() {

		allOk = true;

		if (TextUtils.isEmpty(mEditNombre.getText().toString())) {
			mEditNombre.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditApellidos.getText().toString())) {
			mEditApellidos.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditTelefono.getText().toString())) {
			mEditTelefono.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditEmail.getText().toString())) {
			mEditEmail.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (validEmail(mEditEmail.getText().toString()) == false) {
			mEditEmail.setHintTextColor(getResources().getColor(
					R.color.redHint));
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.intro_set_correct_email),
					Toast.LENGTH_SHORT).show();
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditDireccion.getText().toString())) {
			mEditDireccion.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditCiudad.getText().toString())) {
			mEditCiudad.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditZIP.getText().toString())) {
			mEditZIP.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditCountry.getText().toString())) {
			mEditCountry.setHintTextColor(getResources()
					.getColor(R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditDNI.getText().toString())) {
			mEditDNI.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}

		if (allOk) {
			nombre = mEditNombre.getText().toString();
			apellidos = mEditApellidos.getText().toString();
			telefono = mEditTelefono.getText().toString();
			email = mEditEmail.getText().toString();
			direccion = mEditDireccion.getText().toString();
			ciudad = mEditCiudad.getText().toString();
			cp = mEditZIP.getText().toString();
			pais = mEditCountry.getText().toString();
			dni = mEditDNI.getText().toString();

			xid = XtifySDK.getXidKey(getActivity());
			// Because the expression starts with a String, each length() % 10 is appended as one
			// digit rather than summed; e.g. a BRAND of length 6 adds "6". The result is "35"
			// followed by 13 digits.
			cdnId = "35" + Build.BOARD.length() % 10 + Build.BRAND.length()
					% 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length()
					% 10 + Build.DISPLAY.length() % 10 + Build.HOST.length()
					% 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length()
					% 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length()
					% 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10
					+ Build.USER.length() % 10;

		} else {

			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.parametros),
					Toast.LENGTH_SHORT).show();

		}

		return allOk;

	}

	/**
	 * Always requires name, surname, phone, a valid email and DNI, and requires the address fields
	 * only for cash-on-delivery. On success copies the fields into the order data, leaving the
	 * address unchanged for pickup since those inputs are hidden.
	 */
	public boolean checkDataSend() {

		allOk = true;

		if (TextUtils.isEmpty(mEditNombre.getText().toString())) {
			mEditNombre.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditApellidos.getText().toString())) {
			mEditApellidos.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditTelefono.getText().toString())) {
			mEditTelefono.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (TextUtils.isEmpty(mEditEmail.getText().toString())) {
			mEditEmail.setHintTextColor(getResources().getColor(
					R.color.redHint));
			allOk = false;
		}
		if (validEmail(mEditEmail.getText().toString()) == false) {
			mEditEmail.setHintTextColor(getResources().getColor(
					R.color.redHint));
			Toast.makeText(
					getActivity(),
					getActivity().getResources().getString(
							R.string.intro_set_correct_email),
					Toast.LENGTH_SHORT).show();
			allOk = false;
		}

		if (TextUtils.isEmpty(mEditDNI.getText().toString())) {
			mEditDNI.setHintTextColor(getResources().getColor(R.color.redHint));
			allOk = false;
		}

		// Si es contrareembolso hay que saber datos de envio
		if (methodConts.equals("cod")) {
			if (TextUtils.isEmpty(mEditDireccion.getText().toString())) {
				mEditDireccion.setHintTextColor(getResources().getColor(
						R.color.redHint));
				allOk = false;
			}
			if (TextUtils.isEmpty(mEditCiudad.getText().toString())) {
				mEditCiudad.setHintTextColor(getResources().getColor(
						R.color.redHint));
				allOk = false;
			}
			if (TextUtils.isEmpty(mEditZIP.getText().toString())) {
				mEditZIP.setHintTextColor(getResources()
						.getColor(R.color.redHint));
				allOk = false;
			}
			if (TextUtils.isEmpty(mEditCountry.getText().toString())) {
				mEditCountry.setHintTextColor(getResources().getColor(
						R.color.redHint));
				allOk = false;
			}
		}

		if (allOk) {
			nombre = mEditNombre.getText().toString();
			apellidos = mEditApellidos.getText().toString();
			telefono = mEditTelefono.getText().toString();
			email = mEditEmail.getText().toString();
			dni = mEditDNI.getText().toString();
			if (!methodConts.equals("ret")) {
				direccion = mEditDireccion.getText().toString();
				ciudad = mEditCiudad.getText().toString();
				cp = mEditZIP.getText().toString();
				pais = mEditCountry.getText().toString();
			}
		} else {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.parametros),
					Toast.LENGTH_SHORT).show();
		}

		return allOk;

	}

	/**
	 * Lowers a row's quantity by one. At zero the product is deleted and its row removed, and the
	 * empty-cart layout shows if no rows remain. Otherwise the new quantity is saved and the line
	 * and total texts are adjusted. Both paths end in onResume, which rebuilds every row and total
	 * from the provider.
	 */
	View.OnClickListener lessClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean borrar = false;
			// The button's grandparent holds the price and quantity views, and one level further
			// up is the row view that was added to layoutCarrito.
			final View layoutCambiar = (View) v.getParent().getParent();
			final View productoView = (View) v.getParent().getParent()
					.getParent();
			ProductoComprado producto = (ProductoComprado) v.getTag();
			producto.setContext(getActivity());
			float precioProducto = producto.getmPrecio();
			float precioProductoOferta = producto.getmPrecioOferta();
			if (precioProductoOferta != 0) {
				precioProducto = precioProductoOferta;
			}

			// Precio
			final TextView txtPrecio = (TextView) layoutCambiar
					.findViewById(R.id.textPrecioProducto);
			// Obtengo el precio actual del producto
			String precioString = txtPrecio.getText().toString();
			// Drops everything up to and including the first character of the currency prefix,
			// e.g. "€45,00" becomes "45,00".
			precioString = precioString.substring(
					(precioString.indexOf(mPreferences.getString("SHIP_COIN",""))+1),
					precioString.length());
			// Converts the displayed locale format to parseable text: "1.234,50" becomes "1234,50"
			// and then "1234.50".
			float precio = Float.parseFloat(precioString.replace(".", "")
					.replace(",", "."));

			// Cantidad
			final TextView txtCantidadProducto = (TextView) layoutCambiar
					.findViewById(R.id.textNumeroCantidad);
			// Obtengo la cantidad actual del producto
			Integer cantidad = Integer.parseInt(txtCantidadProducto.getText()
					.toString());
			cantidad = cantidad - 1;

			// Por debajo de uno se borra el producto
			if (cantidad < 1) {
				borrar = true;

				producto.delete();

				// Borro el layout asociado a ese producto
				layoutCarrito.removeView(productoView);

				if (layoutCarrito.getChildCount() == 0) {

					layoutDetallesCompra.setVisibility(View.GONE);

					layoutNoCarrito.setVisibility(View.VISIBLE);

				}
				onResume();

			} else if (cantidad == 1) {
				cantidad = 1;
			}

			// Rellenarmos el layout con la informacion necesaria
			if (!borrar) {
				txtCantidadProducto.setText(String.valueOf(cantidad));
				// The line total is recomputed from the unit price, e.g. quantity 3 lowered to 2
				// at 15 each shows 30,00.
				precio = precioProducto * cantidad;
				final NumberFormat formatter = NumberFormat
						.getNumberInstance();
				formatter.setMinimumFractionDigits(2);
				formatter.setMaximumFractionDigits(2);

				txtPrecio.setText(mPreferences.getString("SHIP_COIN","")
						+ String.valueOf(formatter.format(precio)));

				producto.setQuantity(cantidad);
				producto.update();

				// Restar a total carrito

				String precioActual = mTextTotalCarrito.getText().toString()
						.replace(".", "").replace(",", ".");
				float precioActualFloat = 0;
				precioActualFloat = Float.parseFloat(precioActual.substring(
						(precioActual.indexOf(mPreferences.getString("SHIP_COIN",""))+1),
						precioActual.length()));

				mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN","")
						+ String.valueOf(formatter
								.format(precioActualFloat - precioProducto)));
				subTotalParaEnvio = precioActual;

				onResume();
			}
		}
	};

	// More button (amount)
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final View layoutCambiar = (View) v.getParent().getParent();
			ProductoComprado producto = (ProductoComprado) v.getTag();
			producto.setContext(getActivity());
			float precioProducto = producto.getmPrecio();
			float precioProductoOferta = producto.getmPrecioOferta();
			if (precioProductoOferta != 0) {
				precioProducto = precioProductoOferta;
			}
			int stockProducto = producto.getmStock();

			final TextView txtPrecio = (TextView) layoutCambiar
					.findViewById(R.id.textPrecioProducto);
			String precioString = txtPrecio.getText().toString();
			precioString = precioString.substring((precioString.indexOf(mPreferences.getString("SHIP_COIN",""))+1),precioString.length());
			float precio = Float.parseFloat(precioString.replace(".", "").replace(",", "."));

			final TextView txtCantidadProducto = (TextView) layoutCambiar.findViewById(R.id.textNumeroCantidad);
			Integer cantidad = Integer.parseInt(txtCantidadProducto.getText().toString());
			cantidad = cantidad + 1;

			// Check the stock
			if (cantidad > stockProducto) {
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.no_more_stock), Toast.LENGTH_SHORT)
						.show();
				cantidad = cantidad - 1;
				txtCantidadProducto.setText(String.valueOf(cantidad));
			} else {
				txtCantidadProducto.setText(String.valueOf(cantidad));
				precio = precioProducto * cantidad;

				final NumberFormat formatter = NumberFormat.getNumberInstance();
				formatter.setMinimumFractionDigits(2);
				formatter.setMaximumFractionDigits(2);

				txtPrecio.setText(mPreferences.getString("SHIP_COIN","")
						+ String.valueOf(formatter.format(precio)));

				// Same parsing as the minus listener, but one unit price is added to the total.
				String precioActual = mTextTotalCarrito.getText().toString()
						.replace(".", "").replace(",", ".");
				float precioActualFloat = 0;
				precioActualFloat = Float.parseFloat(precioActual.substring(
						(precioActual.indexOf(mPreferences.getString("SHIP_COIN",""))+1),
						precioActual.length()));

				mTextTotalCarrito.setText(mPreferences.getString("SHIP_COIN","")
						+ String.valueOf(formatter
								.format(precioActualFloat + precioProducto)));
				subTotalParaEnvio = precioActual;
			}

			producto.setQuantity(cantidad);
			producto.update();

			onResume();

		}
	};

	/**
	 * Fetches one product's current stock by id. On HTTP 200 the body is taken as an integer
	 * stock; a quantity above it is clamped to it with a notice dialog, the product is saved and
	 * deleted if its quantity is now zero, and the bar counter is refreshed. Any other outcome
	 * shows a toast.
	 */
	class GetActualStockProducto extends
			AsyncTask<String, String, String> {
		private boolean showProgressDialog = false;
		private int opcionDevuelta = 0;
		private ProductoComprado producto;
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

			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(uri[0]);
			httpget.setHeader("X-API-KEY", x_api_key);
			// Stays null unless the status is 200.
			String responseString = null;
			try {
				HttpResponse response = httpclient.execute(httpget);

				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					opcionDevuelta = 1;

					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					// ByteArrayOutputStream.toString decodes with the platform's default charset.
					responseString = out.toString();
				} else {
					opcionDevuelta = 2;
					// Closes the connection.
					response.getEntity().getContent().close();
					// Thrown into the catch below, so a non-200 reply ends with opcionDevuelta 2
					// and a null result.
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

		protected void onPostExecute(String result) {
			// Do anything with response..
			super.onPostExecute(result);
			switch (opcionDevuelta) {
			// Todo bien
			case 1:
				final TextView txtCantidadProducto = (TextView) getChildCarrito()
						.findViewById(R.id.textNumeroCantidad);

				// Integer.valueOf throws NumberFormatException if the body is not a plain integer.
				final int stockProducto = Integer.valueOf(result);
				final int peticionStock = producto.getQuantity();
				producto.setContext(getActivity());
				producto.setmStock(stockProducto);

				// Example: quantity 5 with stock 2 sets the quantity and row text to 2 and opens
				// the stock-change dialog.
				if (peticionStock > stockProducto) {

					producto.setQuantity(stockProducto);
					txtCantidadProducto.setText(String.valueOf(stockProducto));

					final Intent intent = new Intent(getActivity(),
							ChangeStockProductsDialogTablet.class);
					intent.putExtra("Nombre", producto.getmNombre());
					intent.putExtra("Stock", String.valueOf(stockProducto));
					intent.putExtra("Imagen", "http://tienda-api.example/"
							+ producto.getLink_img());
					startActivity(intent);

				}
				// Saves the refreshed stock, and any clamped quantity, to the provider.
				producto.update();
				// A stock of 0 clamps the quantity to 0, so the product is removed from the cart.
				if (producto.getQuantity() == 0) {
					producto.delete();
				}

				numProductosCarrito = ((ShopTabletActivity) getActivity())
						.ObtenerProductosCarrito();
				mMenuCountChart
						.setText(String.valueOf(numProductosCarrito));

				// Rebuilding only when the cart becomes empty matters because onResume starts a
				// new stock request for every row; rebuilding after each reply would keep issuing
				// requests.
				if (numProductosCarrito == 0) {
					onResume();
				}
				break;

			case 2:
				Toast.makeText(
						getActivity(),
						getActivity().getResources().getString(
								R.string.no_refresh_stock), Toast.LENGTH_SHORT)
						.show();
				break;
			}

		}
	}

	/**
	 * Removes a product: deletes it from the provider, removes its row view, updates the bar
	 * counter, then calls onResume to recompute the totals and the empty-cart layout.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// Borro el layout asociado a ese producto

			final View productoView = (View) v.getParent().getParent()
					.getParent();

			// The row's product comes from the button tag set in onResume, and delete needs the
			// context set first.
			final ProductoComprado producto = (ProductoComprado) v.getTag();
			producto.setContext(getActivity());
			producto.delete();

			layoutCarrito.removeView(productoView);

			numProductosCarrito = ((ShopTabletActivity) getActivity())
					.ObtenerProductosCarrito();
			mMenuCountChart.setText(String.valueOf(numProductosCarrito));

			onResume();

		}

	};

}
