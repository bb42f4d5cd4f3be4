/*
 * Drives the phone's shop under Robolectric against BackendServer. The covered cases are
 * categories and search, the product detail, adding to the cart while in stock, purging deleted
 * products, offline refresh, cash, pick-up and PayPal orders, a stock drop, a shop for registered
 * buyers only, and the policy pages. openShop() brings the app up by running the content sync by
 * hand and then opens the shop; openCategory(), row(), addFromList() and openCart() build on the
 * screen it returns. stock() and order() talk to the backend directly, sending the app's stored
 * API key, so the tests compare the stock before and after an order. find() and tap() walk the
 * view tree the way a user reads and taps the screen.
 */
package net.bridario.core.v2.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v2.shop.ProductoComprado;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.PreRegisterActivity;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;

/** On the phone: the shop from the main menu's fixed shop row. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobTest {

	@Test
	public void shopListsCategoriesAndTheProductsOfOne() {
		PrincipalActivityShop shop = openShop();
		tap(shop.findViewById(R.id.layoutCategorias), "Mujer"); // opens its subcategories
		tap(shop.findViewById(R.id.layoutCategorias), "Abrigos");
		TextView count = shop.findViewById(R.id.countProductos);
		// The count text starts with the number and a space, so startsWith("2 ") matches two
		// products but not, say, "20 productos".
		Run.until(() -> count.getText().toString().startsWith("2 "), 20);
		assertEquals("Abrigos", ((TextView) shop.findViewById(R.id.titleScreen)).getText().toString());
		assertTrue(find(shop.findViewById(R.id.frame_container), "Chaquetón acolchado") != null);
		// Search lists the products loaded.
		shop.findViewById(R.id.shop_home_bar_search).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.searchContainer).getVisibility());
		AutoCompleteTextView search = shop.findViewById(R.id.txtSearch);
		search.setText("chaq");
		// The search's suggestions come from the products already loaded; "chaq" narrows them to
		// one.
		Run.until(() -> search.getAdapter().getCount() == 1, 5);
		// The user picks the one suggestion (Robolectric shows no drop-down window to tap).
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		DetailProductoActivity detail = Run.next(DetailProductoActivity.class, 5);
		assertEquals("Chaquetón acolchado", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	public void shopPurgesDeletedProductsFromTheCartAndShowsNoConnectionOffline() {
		// A cart line for a product the shop no longer offers is saved before the shop opens.
		ProductoComprado gone = product(8, "Retirado", 1);
		gone.save();
		PrincipalActivityShop shop = openShop();
		// Opening the shop reports the deleted product in a dialog and removes it from the cart,
		// which leaves the cart badge at "0".
		Run.next(DeletedProductsDialog.class, 10);
		assertFalse(gone.alreadyExist());
		assertEquals("0", ((TextView) shop.findViewById(R.id.shop_home_bar_chart_count)).getText().toString());

		ConnectivityManager cm = (ConnectivityManager) shop.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the refresh puts NoInternetFragment in the content frame instead
		// of products.
		shadowOf(cm).setActiveNetworkInfo(null);
		shop.findViewById(R.id.refresh).performClick();
		Run.until(() -> false, 1, true);
		assertTrue(content(shop) instanceof NoInternetFragment);
	}

	@Test
	public void productDetailShowsTheImageAndAddsToTheCartWhileInStock() {
		PrincipalActivityShop shop = openCategory("Mujer", "Abrigos", 2);
		DetailProductoActivity detail = openProduct(shop, "Abrigo de paño");
		detail.findViewById(R.id.imagen_sola).performClick();
		// The detail screen's image opens ImageCarritoDialog and passes it the image URL in the
		// "UrlImagen" extra.
		assertEquals("http://shop.example/img/products/p1.png",
				Run.next(ImageCarritoDialog.class, 5).getIntent().getStringExtra("UrlImagen"));
		TextView add = detail.findViewById(R.id.add);
		detail.findViewById(R.id.layoutAddCart).performClick();
		// The add label switching to anadido marks that the product is in the cart, and the badge
		// then reads "1".
		Run.until(() -> add.getText().toString().equals(detail.getString(R.string.anadido)), 10);
		assertEquals("1", ((TextView) detail.findViewById(R.id.shop_home_bar_chart_count)).getText().toString());

		// A product out of stock is not added.
		tap(shop.findViewById(R.id.layoutCategorias), "Hombre");
		Run.until(() -> find(shop.findViewById(R.id.frame_container), "Camisa de franela") != null, 20);
		DetailProductoActivity none = openProduct(shop, "Camisa de franela");
		none.findViewById(R.id.layoutAddCart).performClick();
		Run.until(() -> none.getString(R.string.no_more_stock).equals(ShadowToast.getTextOfLatestToast()), 10);
		// An out-of-stock product gives the no_more_stock toast, and the badge keeps the earlier
		// "1".
		assertEquals("1", ((TextView) none.findViewById(R.id.shop_home_bar_chart_count)).getText().toString());
	}

	@Test
	public void cashOrderIsSavedByTheBackendAndEmptiesTheCart() throws Exception {
		PrincipalActivityShop shop = openCategory("Mujer", "Bolsos", 1);
		// The backend's stock is read before buying, so the order's effect can be measured against
		// it.
		int before = stock(3);
		addFromList(shop, "Bolso bandolera");
		Fragment cart = openCart(shop);
		// One tap on "+" raises the line to two units, which is awaited in the quantity field.
		tap(cart.getView(), "+"); // two of it
		Run.until(() -> "2".equals(((TextView) cart.getView().findViewById(R.id.textNumeroCantidad)).getText().toString()), 10);
		fill(cart.getView());
		// Paying without accepting the terms is refused.
		cart.getView().findViewById(R.id.btnPay).performClick();
		// Without the terms box the pay button gives a toast at once, and no order is sent.
		assertEquals(shop.getString(R.string.please_check), ShadowToast.getTextOfLatestToast());
		((CheckBox) cart.getView().findViewById(R.id.checkTerms)).setChecked(true);
		cart.getView().findViewById(R.id.btnPay).performClick();
		OrderOkDialog ok = Run.next(OrderOkDialog.class, 20);
		String text = ((TextView) ok.findViewById(R.id.textInfoPedido)).getText().toString();
		// With (?s) the dot also crosses line breaks; the text must end with "pedido es: ", a line
		// break and digits, the order number.
		assertTrue(text, text.matches("(?s).*pedido es: \n\\d+"));
		// Two units were ordered, so the backend's stock falls by exactly 2.
		assertEquals(before - 2, stock(3));
		ok.findViewById(R.id.btnEnviar).performClick();
		// After the order dialog closes, a new object with id 3 is used only to ask alreadyExist,
		// which must now be false.
		assertFalse(product(3, "Bolso bandolera", 1).alreadyExist());
	}

	@Test
	public void pickUpOrderAsksForNoAddress() throws Exception {
		PrincipalActivityShop shop = openCategory("Mujer", "Bolsos", 1);
		// With SHIP_METHOD set to "ret", address, city, ZIP and country stay empty, yet the order
		// still goes through.
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("SHIP_METHOD", "ret").commit();
		int before = stock(3);
		addFromList(shop, "Bolso bandolera");
		View cart = openCart(shop).getView();
		((EditText) cart.findViewById(R.id.editTextNombre)).setText("Ana");
		((EditText) cart.findViewById(R.id.editTextApellidos)).setText("Ruiz");
		((EditText) cart.findViewById(R.id.editTextTelefono)).setText("600000000");
		((EditText) cart.findViewById(R.id.editTextMail)).setText("ana@example.org");
		((EditText) cart.findViewById(R.id.editTextDNI)).setText("12345678Z");
		((CheckBox) cart.findViewById(R.id.checkTerms)).setChecked(true);
		cart.findViewById(R.id.btnPay).performClick();
		Run.next(OrderOkDialog.class, 20);
		// One unit was bought, so the stock falls by one.
		assertEquals(before - 1, stock(3));
	}

	@Test
	public void cartTellsWhenTheStockFellAndPayPalLeavesItUnpaid() throws Exception {
		PrincipalActivityShop shop = openCategory("Complementos", null, 2);
		addFromList(shop, "Guantes de piel");
		Fragment cart = openCart(shop);
		tap(cart.getView(), "+"); // two of it
		// Meanwhile another buyer takes all but one.
		order(6, stock(6) - 1);
		// Back to the products and to the cart again.
		tap(shop.findViewById(R.id.layoutCategorias), "Complementos");
		openCart(shop);
		// Reopening the cart compares it with the new stock and reports the one unit left through
		// the "Stock" extra.
		ChangeStockProductsDialog dialog = Run.next(ChangeStockProductsDialog.class, 10);
		assertEquals("1", dialog.getIntent().getStringExtra("Stock"));

		// A shop that takes PayPal: the billing stand-in ends unpaid, and no order is saved.
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("SHIP_METHOD", "flat").commit();
		tap(shop.findViewById(R.id.layoutCategorias), "Complementos");
		Fragment paid = openCart(shop);
		fill(paid.getView());
		((CheckBox) paid.getView().findViewById(R.id.checkTerms)).setChecked(true);
		paid.getView().findViewById(R.id.btnPay).performClick();
		// PaymentActivity runs on the shop's payment intent and its result is sent back to the
		// shop.
		payPalAnswers(shop);
		Run.until(() -> false, 2, true);
		// An unpaid result leaves the backend's stock at 1 and the line still in the cart, so no
		// order was saved.
		assertEquals(1, stock(6));
		assertTrue(product(6, "Guantes de piel", 1).alreadyExist());
	}

	@Test
	public void shopForRegisteredBuyersSendsTheUnregisteredUserToRegister() throws Exception {
		PrincipalActivityShop shop = openCategory("Hombre", null, 2);
		// An advertiser whose config turns the registration wizard on; the shop wants registered buyers.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(shop);
		// The stored config is edited and written back, and Util.getCfgUpdate then re-reads it;
		// after that NEED_REGISTER must be "true".
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		cfg.getJSONObject("config").put("registerWizard", "1");
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		Util.getCfgUpdate(shop);
		assertEquals("true", prefs.getString("NEED_REGISTER", ""));
		int before = stock(4);
		addFromList(shop, "Jersey de lana");
		View cart = openCart(shop).getView();
		Button pay = cart.findViewById(R.id.btnPay);
		// In a shop that needs registered buyers, the pay button's text asks the user to register.
		assertEquals(shop.getString(R.string.es_necesario_estar_registrado_para_poder_comprar), pay.getText().toString());
		fill(cart);
		((CheckBox) cart.findViewById(R.id.checkTerms)).setChecked(true);
		pay.performClick();
		Run.until(() -> false, 2, true);
		// Paying as an unregistered user saves no order, so the stock stays as it was.
		assertEquals(before, stock(4));
		cart.findViewById(R.id.layoutUpdate).performClick();
		// layoutUpdate starts PreRegisterActivity with "Vengo" set to "Tienda", which marks that
		// the login came from the shop.
		Intent register = shadowOf(shop).getNextStartedActivity();
		assertEquals(PreRegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("Tienda", register.getStringExtra("Vengo"));
	}

	@Test
	public void policiesShowTheShopsTexts() {
		PrincipalActivityShop shop = openShop();
		shop.findViewById(R.id.politicaVentas).performClick();
		// Each policy click swaps the content fragment, so a short wait comes before its web view
		// is read.
		Run.until(() -> false, 1, true);
		assertEquals(shop.getString(R.string.sales_policy), ((TextView) shop.findViewById(R.id.titleScreen)).getText().toString());
		assertTrue(shown(shop).contains("Devoluciones en 30 días"));
		shop.findViewById(R.id.politicaEnvio).performClick();
		Run.until(() -> false, 1, true);
		assertTrue(shown(shop).contains("Envío en 48 h"));
		shop.findViewById(R.id.politicaPrivacidad).performClick();
		Run.until(() -> false, 1, true);
		assertTrue(shown(shop).contains("Tus datos sólo"));
	}

	// ---- helpers ----

	static PrincipalActivityShop openShop() {
		MainActivity main = Run.launch(MainActivity.class);
		// The sync the start asked for runs, as Android runs a started service (Robolectric only records it);
		// the main screen is up once its banner shows what it stored.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(ContentSyncService.class.getName())) {
				Robolectric.buildService(ContentSyncService.class, i).create().startCommand(0, 1);
			}
		}
		// The banner gains children only from what the sync stored, so this marks the main screen
		// as ready.
		Run.until(() -> ((ViewGroup) main.findViewById(R.id.banner_flipper)).getChildCount() > 0, 20);
		tap(main.getWindow().getDecorView(), main.getString(R.string.shop));
		PrincipalActivityShop shop = Run.next(PrincipalActivityShop.class, 10);
		// Both the category list and a non-empty SHIP_METHOD must be present; tests that set
		// SHIP_METHOD do so after this returns.
		Run.until(() -> find(shop.findViewById(R.id.layoutCategorias), "Hombre") != null
				&& !PreferenceManager.getDefaultSharedPreferences(shop).getString("SHIP_METHOD", "").isEmpty(), 20);
		return shop;
	}

	public static PrincipalActivityShop openCategory(String category, String sub, int products) {
		PrincipalActivityShop shop = openShop();
		tap(shop.findViewById(R.id.layoutCategorias), category);
		// A null sub means the category's own products are listed, with no subcategory tap.
		if (sub != null) tap(shop.findViewById(R.id.layoutCategorias), sub);
		TextView count = shop.findViewById(R.id.countProductos);
		// The same count prefix as above: the number of products and then a space.
		Run.until(() -> count.getText().toString().startsWith(products + " "), 20);
		return shop;
	}

	static DetailProductoActivity openProduct(PrincipalActivityShop shop, String name) {
		// The cover image in the product's row opens the detail screen.
		row(shop, name).findViewById(R.id.imgCoverProducto).performClick();
		return Run.next(DetailProductoActivity.class, 5);
	}

	public static void addFromList(PrincipalActivityShop shop, String name) {
		View row = row(shop, name);
		row.findViewById(R.id.layoutAddCart).performClick();
		// Waits for this row's own add label, so an earlier row's label cannot satisfy the check.
		Run.until(() -> ((TextView) row.findViewById(R.id.add)).getText().toString().equals(shop.getString(R.string.anadido)), 10);
	}

	static View row(PrincipalActivityShop shop, String name) {
		View v = find(shop.findViewById(R.id.frame_container), name);
		while (!(v.getTag() instanceof ProductoComprado)) v = (View) v.getParent();
		return v;
	}

	/** The payment the shop asked PayPal for. */
	public static Intent payPalIntent(Activity shop) {
		Intent pay = shadowOf(shop).getNextStartedActivityForResult().intent;
		// Each call takes the next recorded start-for-result intent, so intents started before the
		// payment are skipped until PaymentActivity's.
		while (!pay.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
			pay = shadowOf(shop).getNextStartedActivityForResult().intent;
		}
		return pay;
	}

	/** The amount the shop asked PayPal to charge, as the payment carries it. */
	public static String payPalAmount(Intent pay) {
		Parcel p = Parcel.obtain();
		// The payment is written to a Parcel and read back as its first string; the position is
		// reset to 0 first, or the read would start after the written data.
		pay.<PayPalPayment>getParcelableExtra(PaymentActivity.EXTRA_PAYMENT).writeToParcel(p, 0);
		p.setDataPosition(0);
		return p.readString();
	}

	/** The billing stand-in's PaymentActivity runs on the payment the shop asked for, and the shop gets its answer. */
	public static void payPalAnswers(Activity shop) {
		Intent pay = payPalIntent(shop);
		// setup() runs PaymentActivity through its start; the result code and intent it set are
		// then delivered to the shop.
		ShadowActivity payPal = shadowOf(Robolectric.buildActivity(PaymentActivity.class, pay).setup().get());
		shadowOf(shop).receiveResult(pay, payPal.getResultCode(), payPal.getResultIntent());
	}

	public static Fragment openCart(PrincipalActivityShop shop) {
		shop.findViewById(R.id.shop_home_bar_chart).performClick();
		// The cart opens as a fragment; after the wait the content frame must hold a
		// CarritoFragment or the assert fails.
		Run.until(() -> false, 2, true);
		Fragment f = content(shop);
		assertTrue(f instanceof CarritoFragment);
		return f;
	}

	static Fragment content(PrincipalActivityShop shop) {
		// frame_container hosts whichever content fragment the shop is showing.
		return shop.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	public static void fill(View cart) {
		// ids and values are paired by index, nine of each, from the name through to the DNI
		// field.
		int[] ids = {R.id.editTextNombre, R.id.editTextApellidos, R.id.editTextTelefono, R.id.editTextMail,
				R.id.editTextAddress, R.id.editTextCity, R.id.editTextZIP, R.id.editTextCountry, R.id.editTextDNI};
		String[] values = {"Ana", "Ruiz", "600000000", "ana@example.org", "Calle Mayor 1", "Madrid", "28001", "España", "12345678Z"};
		for (int i = 0; i < ids.length; i++) ((EditText) cart.findViewById(ids[i])).setText(values[i]);
	}

	static String shown(PrincipalActivityShop shop) {
		WebView web = content(shop).getView().findViewById(R.id.webview);
		// Returns the HTML that was last handed to the web view through loadDataWithBaseURL.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	public static ProductoComprado product(int id, String name, int quantity) {
		// A cart line that is built but not saved, with empty text fields; the context is set so
		// that save and alreadyExist can be called on it.
		ProductoComprado p = new ProductoComprado();
		p.setmId(id);
		p.setmNombre(name);
		p.setmSku("");
		p.setmDescripcion("");
		p.setLink_img("");
		p.setmOption("");
		p.setQuantity(quantity);
		p.setContext(RuntimeEnvironment.getApplication());
		return p;
	}

	/** The stock the backend stand-in holds now, as the app asks for it. */
	public static int stock(int id) throws Exception {
		// The body must be a plain number; anything else makes parseInt throw.
		return Integer.parseInt(http("GET", "https://www.shop-api.example/api/shop/productstockbyid/format/json/id/" + id, null));
	}

	/** Another buyer's cash order, straight to the backend stand-in. */
	public static void order(int id, int quantity) throws Exception {
		// order_size=1 with id_p1 and quantity_p1 describes a one-line order.
		http("POST", "https://www.shop-api.example/api/shop/saveOrder/format/json/", "idAdvertiser=7&firstname=Eva&lastname=Gil"
				+ "&email=eva@example.org&phone=600111222&order_size=1&id_p1=" + id + "&quantity_p1=" + quantity);
	}

	static String http(String method, String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod(method);
		// The app's stored API key is sent, so these calls reach the backend as the app's own do.
		c.setRequestProperty("X-API-KEY", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("X-API-KEY", ""));
		// A body is written only for a form; try-with-resources closes the output before the
		// answer is read.
		if (form != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The first text view under root that reads text (after any bullet), or null. */
	public static TextView find(View root, String text) {
		// Every bullet is removed and the rest is trimmed before comparing, so "• Hombre" matches
		// "Hombre"; children are searched depth-first, and the first match in child order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().replace("\u2022", "").trim().equals(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Taps what shows text, as the user does: the nearest view holding it that listens for taps. */
	public static void tap(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// A short wait after the click lets the tap's effects show before the caller checks them.
		Run.until(() -> false, 1, true);
	}
}
