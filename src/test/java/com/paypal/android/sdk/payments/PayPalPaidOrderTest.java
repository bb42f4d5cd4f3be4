/*
 * Drives a PayPal checkout through to a paid order, on the phone and on a tablet screen. Each test
 * fills the cart and takes the payment intent the app starts. It then builds the
 * PaymentConfirmation that PayPal's activity would return and hands it back as the activity's
 * result. The phone test then waits for the order confirmation and checks that the stock fell by
 * one; the tablet test checks the address kept in shared preferences. Both use the helpers of
 * ShopJobTest and ShopTabletJobTest, and Run to move the app on.
 */
package com.paypal.android.sdk.payments;

import static net.bridario.core.v2.ui.shop.ShopJobTest.addFromList;
import static net.bridario.core.v2.ui.shop.ShopJobTest.fill;
import static net.bridario.core.v2.ui.shop.ShopJobTest.openCart;
import static net.bridario.core.v2.ui.shop.ShopJobTest.openCategory;
import static net.bridario.core.v2.ui.shop.ShopJobTest.payPalAmount;
import static net.bridario.core.v2.ui.shop.ShopJobTest.payPalIntent;
import static net.bridario.core.v2.ui.shop.ShopJobTest.stock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.ShopTabletActivity;
import net.bridario.core.v2.tablet.shop.OrderOkTabletDialog;
import net.bridario.core.v2.tablet.shop.ShopTabletJobTest;
import net.bridario.core.v2.ui.shop.OrderOkDialog;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A paid PayPal order, on the phone and on a tablet: the billing stand-in never pays, so this test (in PayPal's
 * package, the only place a PaymentConfirmation can be made) hands back the confirmation a PayPal server would give.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPalPaidOrderTest {

	@Test
	public void paidPayPalOrderIsSavedByTheBackend() throws Exception {
		PrincipalActivityShop shop = openCategory("Mujer", "Abrigos", 2);
		int before = stock(1);
		addFromList(shop, "Abrigo de paño");
		// The flat shipping method is chosen before the cart opens; the total checked below
		// includes it.
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("SHIP_METHOD", "flat").commit();
		View cart = openCart(shop).getView();
		fill(cart);
		((CheckBox) cart.findViewById(R.id.checkTerms)).setChecked(true);
		// With the form filled and the terms ticked, this tap starts the PayPal activity, whose
		// intent payPalIntent picks up.
		cart.findViewById(R.id.btnPay).performClick();
		Intent pay = payPalIntent(shop);
		assertEquals("103.40", payPalAmount(pay)); // 99.90 on sale and 3.50 shipping, to the cent
		PayPalPayment payment = pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		// Sends back the payment the app itself sent, with an approved state, in the result extra
		// PayPal's activity uses.
		Intent paid = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
				new PaymentConfirmation("mock", payment, new JSONObject("{\"id\":\"PAY-1\",\"state\":\"approved\"}")));
		// Delivers the result to the activity as if PayPal's activity had finished with RESULT_OK.
		shadowOf(shop).receiveResult(pay, Activity.RESULT_OK, paid);
		OrderOkDialog ok = Run.next(OrderOkDialog.class, 20);
		// The order info must end in digits; (?s) lets the dot match across line breaks.
		assertTrue(((TextView) ok.findViewById(R.id.textInfoPedido)).getText().toString().matches("(?s).*\\d+"));
		// stock(1) is read again and must be exactly one lower after the paid order.
		assertEquals(before - 1, stock(1));
	}

	/** On a tablet, the address typed in the cart goes with the paid order and is kept for the next one. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void paidPayPalOrderOnATabletKeepsTheAddressTyped() throws Exception {
		ShopTabletActivity shop = ShopTabletJobTest.openCategory("Mujer", "Abrigos", 2);
		PreferenceManager.getDefaultSharedPreferences(shop).edit().putString("SHIP_METHOD", "flat").commit();
		ShopTabletJobTest.openProduct(shop, "Abrigo de paño").getView().findViewById(R.id.layoutAddCart).performClick();
		// Waits until the bar's cart counter reads 1 before paying.
		Run.until(() -> "1".equals(((TextView) shop.findViewById(R.id.shop_home_bar_chart_count)).getText().toString()), 10);
		ShopTabletJobTest.pay(ShopTabletJobTest.openCart(shop));
		Intent pay = payPalIntent(shop);
		PayPalPayment payment = pay.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		Intent paid = new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
				new PaymentConfirmation("mock", payment, new JSONObject("{\"id\":\"PAY-2\",\"state\":\"approved\"}")));
		shadowOf(shop).receiveResult(pay, Activity.RESULT_OK, paid);
		Run.next(OrderOkTabletDialog.class, 20);
		// Read only after the confirmation dialog has started, so the value checked is the one
		// kept after the order.
		assertEquals("Calle Mayor 1", PreferenceManager.getDefaultSharedPreferences(shop).getString("direcion", ""));
	}
}
