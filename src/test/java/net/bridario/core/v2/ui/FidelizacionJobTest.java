package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v2.model.Regalo;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** On the phone: the loyalty row shows the user's points and the gifts; one gift is redeemed, a dearer one refused. */
@RunWith(RobolectricTestRunner.class)
public class FidelizacionJobTest {

	@Test
	public void loyaltyShowsPointsAndGiftsAndRedeemsWhatTheUserCanAfford() throws Exception {
		MainActivity main = launch(MainActivity.class);
		logIn(main, "ana.fidel@example.org", "secreto1"); // registration gives 50 points
		tap(main, "Puntos");
		FidelizacionActivity screen = Run.next(FidelizacionActivity.class, 10);
		TextView points = screen.findViewById(R.id.textPoints);
		Run.until(() -> points.getText().toString().startsWith("50 "), 20);
		ListView list = screen.findViewById(R.id.fidelizacionList);
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(((TextView) screen.findViewById(R.id.textCountRegalos)).getText().toString().startsWith("4 "));

		list.setSelection(3);
		Run.until(() -> row(list, "Taza de regalo") != null, 10);
		assertEquals(View.GONE, row(list, "Taza de regalo").findViewById(R.id.btnCanjear).getVisibility()); // out of stock
		// Each gift shows its thumbnail; one without a picture, the default picture.
		Run.until(() -> loaded("http://www.loyalty-points.example/img/gifts/bolso_thumb.png") && loaded("http://i.imgur.com/g2f7fBT.png"), 10);

		redeem(list, "Vale de 10 euros"); // 40 points
		Run.until(() -> points.getText().toString().startsWith("10 "), 20);
		assertEquals(10, pointsOf("ana.fidel@example.org", "secreto1"));

		redeem(list, "Bufanda de lana"); // 120 points: refused (401)
		Run.until(() -> screen.getString(R.string.no_enough_points).equals(ShadowToast.getTextOfLatestToast()), 20);
		assertEquals(10, pointsOf("ana.fidel@example.org", "secreto1"));
	}

	private static void redeem(ListView list, String gift) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (gift.equals(((Regalo) list.getAdapter().getItem(i)).getmName())) list.setSelection(i);
		}
		Run.until(() -> row(list, gift) != null, 10);
		row(list, gift).findViewById(R.id.btnCanjear).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Whether the image loader has loaded the picture at this address (and holds it for the screen). */
	public static boolean loaded(String uri) {
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(uri, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}

	private static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (title.equals(((TextView) v.findViewById(R.id.titleProduct)).getText().toString())) return v;
		}
		return null;
	}

	/**
	 * Run.launch, then the sync service the start asked for runs as Android runs a started service (Robolectric
	 * only records it), so that the main banner finds its notifications; the test goes on once the sync has ended
	 * (its "notifications added" toast shown), as a user who waits for the start.
	 */
	public static <T extends Activity> T launch(Class<T> main) {
		T activity = Run.launch(main);
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (ContentSyncService.class.getName().equals(i.getComponent().getClassName())) {
				ContentSyncService sync = Robolectric.buildService(ContentSyncService.class, i).create().startCommand(0, 1).get();
				Run.until(() -> shadowOf(sync).isStoppedBySelf(), 10);
			}
		}
		try (Cursor c = app.getContentResolver().query(NotificationsContract.Notifications.CONTENT_URI, null,
				"id_category = ?", new String[] {"14"}, null)) {
			assertTrue("the start's sync stored nothing", c.getCount() > 0);
		}
		return activity;
	}

	/** Taps the menu row that shows the title. */
	public static void tap(Activity a, String title) {
		View v = find(a.getWindow().getDecorView(), title);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** A user registered at the stand-in as the app registers, then logged in as the login screen leaves it. */
	public static void logIn(Context c, String email, String password) throws Exception {
		JSONObject reg = new JSONObject(post("https://api.example/login/regdevice",
				"idAdvertiser=7&name=Ana&facebook=0&email=" + enc(email) + "&password=" + enc(password)));
		JSONObject key = new JSONObject(post("https://www.backend.example/api/login/getapikey",
				"idAdvertiser=7&email=" + enc(email) + "&password=" + enc(password)));
		PreferenceManager.getDefaultSharedPreferences(c).edit()
				.putString("emailRegistro", email).putString("password", password).putBoolean("is_user_registered", true)
				.putBoolean("is_user_logged", true).putString("id_device", reg.getJSONObject("result").getString("idUserDevice"))
				.putString("X-API-KEY", key.getString("key")).commit();
	}

	/** The user's points as the loyalty screen asks for them. */
	public static int pointsOf(String email, String password) throws Exception {
		return new JSONObject(post("https://www.loyalty-points.example/login/logindevice/format/json",
				"idAdvertiser=7&email=" + enc(email) + "&password=" + enc(password))).getInt("currentPoints");
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	public static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			in.transferTo(body);
		}
		return body.toString(StandardCharsets.UTF_8);
	}
}
