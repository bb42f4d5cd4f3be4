/*
 * Exercises the tablet shop: opening it from the main tablet screen, browsing a category, the
 * product detail, the cart, cash and PayPal payment, the policy page and a screen rotation. The
 * static helpers work as a chain. openShop starts the main activity, runs the pending
 * ContentSyncService start, taps the shop row and builds the started ShopTabletActivity through a
 * controller kept in a static field. openCategory, openProduct and openCart then tap through that
 * shop, content reads whichever fragment fills frame_container, and pay works on the cart view
 * that openCart returns.
 */
package net.bridario.core.v2.tablet.shop;

import static net.bridario.core.v2.ui.shop.ShopJobTest.fill;
import static net.bridario.core.v2.ui.shop.ShopJobTest.find;
import static net.bridario.core.v2.ui.shop.ShopJobTest.order;
import static net.bridario.core.v2.ui.shop.ShopJobTest.payPalAmount;
import static net.bridario.core.v2.ui.shop.ShopJobTest.payPalAnswers;
import static net.bridario.core.v2.ui.shop.ShopJobTest.payPalIntent;
import static net.bridario.core.v2.ui.shop.ShopJobTest.product;
import static net.bridario.core.v2.ui.shop.ShopJobTest.stock;
import static net.bridario.core.v2.ui.shop.ShopJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.ShopTabletActivity;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** On the tablet: the shop from the fixed menu's shop row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ShopTabletJobTest {

	@Test
	public void shopListsTheProductsOfACategoryAndTheDetailAddsToTheCart() {
		// Mujer and then its Abrigos subcategory; openCategory waits until the count text says 2
		// products.
		ShopTabletActivity shop = openCategory("Mujer", "Abrigos", 2);
		Fragment detail = openProduct(shop, "Abrigo de paño");
		assertTrue(detail instanceof DetailProductoTabletFragment);
		detail.getView().findViewById(R.id.imagen_sola).performClick();
		// Tapping the single image must open the image dialog before the cart button is used.
		Run.next(ImageCarritoDialogTablet.class, 5);
		TextView add = detail.getView().findViewById(R.id.add);
		detail.getView().findViewById(R.id.layoutAddCart).performClick();
		// The add label turns into the anadido string once the product is in the cart, and the
		// bar's cart count then reads 1.
		Run.until(() -> add.getText().toString().equals(shop.getString(R.string.anadido)), 10);
		assertEquals("1", ((TextView) shop.findViewById(R.id.shop_home_bar_chart_count)).getText().toString());
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	public void aProductsPictureLosesItsSpinnerOnceLoaded() {
		ShopTabletActivity shop = openCategory("Mujer", "Abrigos", 2);
		View v = find(shop.findViewById(R.id.frame_container), "Abrigo de paño");
		while (v.findViewById(R.id.progressWheel) == null) v = (View) v.getParent();
		View wheel = v.findViewById(R.id.progressWheel);
		// The wheel of this cell is expected to go GONE once its picture has loaded.
		Run.until(() -> wheel.getVisibility() == View.GONE, 10);
	}

	@Test
	public void productsRefreshAfterTheScreenTurns() {
		openCategory("Hombre", null, 2);
		// openCategory left the static controller on this shop, so recreate gives the new
		// instance, whose content fragment has to be awaited before use.
		ShopTabletActivity turned = controller.recreate().get();
		Run.until(() -> content(turned) instanceof ProductosTabletFragment && content(turned).getView() != null, 5);
		PullToRefreshScrollView list = content(turned).getView().findViewById(R.id.pull_refresh_scrollview);
		// The refresh is started by hand; the test passes when refreshing stops and the products
		// fragment is still the content.
		list.setRefreshing();
		Run.until(() -> !list.isRefreshing(), 10);
		assertTrue(content(turned) instanceof ProductosTabletFragment);
	}

	@Test
	public void cashOrderIsSavedByTheBackendAndShowsItsNumber() throws Exception {
		ShopTabletActivity shop = openCategory("Complementos", null, 2);
		// Stock of product 7 before the order, so the saved cash order can be seen as one fewer.
		int before = stock(7);
		openProduct(shop, "Gorro de punto").getView().findViewById(R.id.layoutAddCart).performClick();
		Run.until(() -> "1".equals(((TextView) shop.findViewById(R.id.shop_home_bar_chart_count)).getText().toString()), 10);
		View cart = openCart(shop);
		pay(cart);
		OrderOkTabletDialog ok = Run.next(OrderOkTabletDialog.class, 20);
		// The info text has to end in digits, the order number; (?s) lets the dot match across
		// line breaks.
		assertTrue(((TextView) ok.findViewById(R.id.textInfoPedido)).getText().toString().matches("(?s).*\\d+"));
		assertEquals(before - 1, stock(7));
		ok.findViewById(R.id.btnEnviar).performClick();
		// After the dialog's button the cart entry for product 7 is gone, so alreadyExist is
		// false.
		assertFalse(product(7, "Gorro de punto", 1).alreadyExist());
	}

	@Test
	public void cartTellsWhenTheStockFellAndPayPalLeavesItUnpaid() throws Exception {
		ShopTabletActivity shop = openCategory("Mujer", "Abrigos", 2);
		openProduct(shop, "Chaquetón acolchado").getView().findViewById(R.id.layoutAddCart).performClick();
		Run.until(() -> "1".equals(((TextView) shop.findViewById(R.id.shop_home_bar_chart_count)).getText().toString()), 10);
		View cart = openCart(shop);
		// With the plus tap the cart asks for two of the coat.
		tap(cart, "+"); // two of it
		// Meanwhile another buyer takes all but one; back to the products and to the cart again.
		order(2, stock(2) - 1);
		tap(shop.findViewById(R.id.layoutCategorias), "Abrigos");
		openCart(shop);
		// Opening the cart again checks the stock, and the dialog's Stock extra carries the single
		// unit left.
		assertEquals("1", Run.next(ChangeStockProductsDialogTablet.class, 10).getIntent().getStringExtra("Stock"));

		// A shop that takes PayPal: the billing stand-in ends unpaid, and no order is saved.
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("SHIP_METHOD", "flat").commit();
		tap(shop.findViewById(R.id.layoutCategorias), "Abrigos");
		View paid = openCart(shop);
		pay(paid);
		payPalAnswers(shop);
		Run.until(() -> false, 2, true);
		// Stock is still 1 and the cart entry still exists, so no order was saved.
		assertEquals(1, stock(2));
		assertTrue(product(2, "Chaquetón acolchado", 1).alreadyExist());
	}

	@Test
	public void payPalIsAskedForTheCartsTotalToTheCent() {
		ShopTabletActivity shop = openCategory("Mujer", "Abrigos", 2);
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("SHIP_METHOD", "flat").commit();
		openProduct(shop, "Abrigo de paño").getView().findViewById(R.id.layoutAddCart).performClick();
		Run.until(() -> "1".equals(((TextView) shop.findViewById(R.id.shop_home_bar_chart_count)).getText().toString()), 10);
		View cart = openCart(shop);
		pay(cart);
		assertEquals("103.40", payPalAmount(payPalIntent(shop))); // 99.90 on sale and 3.50 shipping
	}

	@Test
	public void policiesShowTheShopsTexts() {
		ShopTabletActivity shop = openShop();
		shop.findViewById(R.id.politicaEnvio).performClick();
		// The condition never holds, so this only gives the policy page time to load.
		Run.until(() -> false, 1, true);
		WebView web = content(shop).getView().findViewById(R.id.webview);
		// The text is loaded with loadDataWithBaseURL, and the WebView shadow keeps the data of
		// the last such call.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Envío en 48 h"));
	}

	/** The shop's activity as Android runs it, to turn the screen. */
	static ActivityController<ShopTabletActivity> controller;

	static ShopTabletActivity openShop() {
		MainActivityTablet main = Run.launch(MainActivityTablet.class);
		// The services the main activity started are drained from the queue, and each
		// ContentSyncService start is run so the shop's content is synced.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(ContentSyncService.class.getName())) {
				Robolectric.buildService(ContentSyncService.class, i).create().startCommand(0, 1);
			}
		}
		tap(main.findViewById(R.id.layoutCategoriasLandscape), main.getString(R.string.shop));
		// Tapping the shop row only records the started intent; setup builds the activity from it
		// through create, start and resume.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Other activities may have been started before the shop, so intents are skipped until the
		// shop's own.
		while (!started.getComponent().getClassName().equals(ShopTabletActivity.class.getName())) {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		controller = Robolectric.buildActivity(ShopTabletActivity.class, started).setup();
		ShopTabletActivity shop = controller.get();
		// Returns once the Hombre category is listed and SHIP_METHOD holds a value, both of which
		// the tests rely on.
		Run.until(() -> find(shop.findViewById(R.id.layoutCategorias), "Hombre") != null
				&& !PreferenceManager.getDefaultSharedPreferences(shop).getString("SHIP_METHOD", "").isEmpty(), 20);
		return shop;
	}

	/**
	 * sub may be null for a category with no subcategory, and products is the expected count
	 * matched as the prefix "N " of the count text, so 2 does not match a text starting with 20.
	 */
	public static ShopTabletActivity openCategory(String category, String sub, int products) {
		ShopTabletActivity shop = openShop();
		tap(shop.findViewById(R.id.layoutCategorias), category);
		if (sub != null) tap(shop.findViewById(R.id.layoutCategorias), sub);
		TextView count = shop.findViewById(R.id.countProductos);
		Run.until(() -> count.getText().toString().startsWith(products + " "), 20);
		return shop;
	}

	/** A tap on the product's picture in the grid opens its detail. */
	public static Fragment openProduct(ShopTabletActivity shop, String name) {
		View v = find(shop.findViewById(R.id.frame_container), name);
		while (v.findViewById(R.id.imgCoverProducto) == null) v = (View) v.getParent();
		v.findViewById(R.id.imgCoverProducto).performClick();
		// Gives the detail fragment time to replace the grid in frame_container before content is
		// read.
		Run.until(() -> false, 1, true);
		return content(shop);
	}

	public static View openCart(ShopTabletActivity shop) {
		shop.findViewById(R.id.shop_home_bar_chart).performClick();
		Run.until(() -> false, 2, true);
		// The cart button must have put CarritoTabletFragment in the content frame, or the
		// returned view would belong to another screen.
		assertTrue(content(shop) instanceof CarritoTabletFragment);
		return content(shop).getView();
	}

	static Fragment content(ShopTabletActivity shop) {
		// Whatever fragment currently fills frame_container; it changes with each screen the shop
		// shows.
		return shop.getSupportFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** Goes on from the cart, fills the buyer's form, accepts the terms and pays. */
	public static void pay(View cart) {
		// Continue comes first, because the buyer's form is filled inside the cart view after it.
		cart.findViewById(R.id.layoutContinuar).performClick();
		fill(cart);
		((CheckBox) cart.findViewById(R.id.checkTerms)).setChecked(true);
		cart.findViewById(R.id.btnPay).performClick();
	}
}
