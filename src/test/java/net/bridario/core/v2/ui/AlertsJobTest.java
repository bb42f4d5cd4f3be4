/*
 * Checks geo-alerts on phone and tablet: the notification near their place, the detail screen with
 * images and route, the list of read alerts and the geo push. The device position is set through
 * the LocationManager shadow, and openNotifiedAlert runs the LocationService the app started,
 * waits for its notification and sends its content intent to reach the detail. Other tests store
 * alerts directly with save, read the content provider back with stored, or make the backend
 * request fail by changing the cached config's advertiser id. startedService scans the
 * started-service queue for a class, and both the location path and the push path use it.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.GcmIntentService;
import net.bridario.core.v1.commons.components.LocationService;
import net.bridario.core.v1.commons.components.provider.AlertContract;
import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.fragments.AlertasDetailTabletFragment;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Geo-alerts fetched by LocationService, notified near their place, their detail, the list of read alerts, the geo push. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobTest {

	/**
	 * Title of the alert at the Tienda Centro, used to find it in the detail, the lists and the
	 * map pins.
	 */
	private static final String CENTRO = "Estás cerca de la Tienda Centro";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void phoneAlertNearTheDeviceIsNotifiedOpensItsDetailAndIsListed() {
		at(40.4170, -3.7040); // some 25 m from the Tienda Centro, 5 km from the Tienda Norte
		Run.launch(MainActivity.class);
		DetailAlertActivity detail = openNotifiedAlert();
		Run.until(() -> CENTRO.contentEquals(((TextView) detail.findViewById(R.id.txtTitle)).getText()), 5);
		ViewPager images = detail.findViewById(R.id.pager);
		assertEquals(1, images.getAdapter().getCount());
		assertTrue(images.getAdapter().getPageTitle(0).toString().endsWith("alerta1.png")); // the full image, not the thumb
		detail.findViewById(R.id.textTakeMe).performClick();
		// The route button starts navigation to the alert's place, 40.4168,-3.7038, not to the
		// device's position.
		assertEquals("google.navigation:q=40.4168,-3.7038", shadowOf(detail).getNextStartedActivity().getDataString());

		detail.onBackPressed();
		// Back from the detail leads to the main screen; from its menu the alert list is opened
		// and must show the alert just opened.
		MainActivity main = Run.next(MainActivity.class, 5);
		MapsJobTest.openMenuRow(main, "Alertas");
		AlertasActivity list = Run.next(AlertasActivity.class, 5);
		Run.until(() -> titles(list).equals(List.of(CENTRO)), 10);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletReadAlertShowsItsDetailWithMapImagesAndRoute() {
		at(40.4170, -3.7040);
		Run.launch(MainActivityTablet.class);
		// The detail is left at once, since opening it is what lets the alert appear in the
		// tablet's alert list.
		openNotifiedAlert().onBackPressed();
		MainActivityTablet main = Run.next(MainActivityTablet.class, 5);
		NotificationsJobTest.tap(main.getWindow().getDecorView(), "Alertas");
		Run.until(() -> NotificationsJobTest.find(main.getWindow().getDecorView(), CENTRO) != null, 10);
		NotificationsJobTest.tap(main.getWindow().getDecorView(), CENTRO);
		// A one-slot array lets the lambda keep the fragment it finds; if several have views, the
		// last one in the list is kept.
		AlertasDetailTabletFragment[] shown = new AlertasDetailTabletFragment[1];
		Run.until(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof AlertasDetailTabletFragment && f.getView() != null) shown[0] = (AlertasDetailTabletFragment) f;
			}
			return shown[0] != null;
		}, 5);
		View detail = shown[0].getView();
		List<Marker> pins = ((MapView) detail.findViewById(R.id.map)).getMap().getMarkers();
		assertEquals(1, pins.size());
		assertEquals(CENTRO, pins.get(0).getTitle());
		// The pin sits at the alert's place, not at the position set by at.
		assertEquals(new LatLng(40.4168, -3.7038), pins.get(0).getPosition());
		ViewPager images = detail.findViewById(R.id.pager);
		Run.until(() -> images.getAdapter() != null, 10); // the images load in the background
		assertEquals(1, images.getAdapter().getCount());
		detail.findViewById(R.id.btnAlertDetailComoLlegar).performClick();
		assertEquals("google.navigation:q=40.4168,-3.7038", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** A geo-update push fetches the alerts above the stored version: a new one is saved, a newer version rewrites the old. */
	@Test
	public void geoUpdatePushSavesNewAlertsAndUpdatesOlderVersions() {
		Run.launch(MainActivity.class);
		// Alert 2 is already stored at version 1 and unread, so the push's fetch should replace it
		// with a newer version.
		save("2", "Rebajas de ayer", 1, true);
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName()).putExtra("geoUpdate", "1"));
		// Idling the main looper delivers the broadcast, whose handling starts GcmIntentService;
		// the service is then built from that intent and run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent push = startedService(GcmIntentService.class);
		Robolectric.buildIntentService(GcmIntentService.class, push).create().startCommand(0, 1);
		// last_version_code_alert reaching 2 signals that the fetched alerts have been stored.
		Run.until(() -> "2".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("last_version_code_alert", "")), 10);
		// Sorted by _id: alert 1 is new, and alert 2 now has its newer version's title.
		assertEquals(Arrays.asList("1|Estás cerca de la Tienda Centro", "2|Rebajas en la Tienda Norte"), stored());
	}

	/** The list shows the read alerts the server still has; one it no longer has is dropped. */
	@Test
	public void alertsListDropsAlertsTheServerNoLongerHas() {
		MainActivity main = Run.launch(MainActivity.class);
		// Two read alerts are stored, and only the one with id 2 is expected to be kept by the
		// list's request.
		save("9", "Oferta caducada", 1, false);
		save("2", "Rebajas en la Tienda Norte", 2, false);
		MapsJobTest.openMenuRow(main, "Alertas");
		AlertasActivity list = Run.next(AlertasActivity.class, 5);
		Run.until(() -> titles(list).equals(List.of("Rebajas en la Tienda Norte")), 10);
		assertFalse(stored().contains("9|Oferta caducada"));
	}

	/** Opening the list before any alert has been read is a slip the screen answers with its "no alerts" text. */
	@Test
	public void alertsListWithNoReadAlertSaysSo() {
		MainActivity main = Run.launch(MainActivity.class);
		MapsJobTest.openMenuRow(main, "Alertas");
		AlertasActivity list = Run.next(AlertasActivity.class, 5);
		// The wait is for the no-alerts text to be visible; the list view must then be hidden.
		Run.until(() -> list.findViewById(R.id.txtAlerts).isShown(), 10);
		assertEquals("No hay alertas", ((TextView) list.findViewById(R.id.txtAlerts)).getText().toString());
		assertFalse(list.findViewById(R.id.alertasList).isShown());
	}

	/** The backend doesn't know the advertiser, so the list's request fails: the stored read alerts show, as offline. */
	@Test
	public void alertsListWhoseRequestFailsShowsTheStoredAlerts() throws Exception {
		MainActivity main = Run.launch(MainActivity.class);
		save("2", "Rebajas en la Tienda Norte", 2, false);
		// Done after launch, when fullNewJsonConfig holds the config to edit; the read alert
		// stored above must still be listed after the request fails.
		unknownAdvertiser();
		MapsJobTest.openMenuRow(main, "Alertas");
		AlertasActivity list = Run.next(AlertasActivity.class, 5);
		Run.until(() -> titles(list).equals(List.of("Rebajas en la Tienda Norte")), 10);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletAlertsListWhoseRequestFailsShowsTheStoredAlerts() throws Exception {
		MainActivityTablet main = Run.launch(MainActivityTablet.class);
		save("2", "Rebajas en la Tienda Norte", 2, false);
		unknownAdvertiser();
		NotificationsJobTest.tap(main.getWindow().getDecorView(), "Alertas");
		// Passes once the stored alert's title is found anywhere in the tablet's window.
		Run.until(() -> NotificationsJobTest.find(main.getWindow().getDecorView(), "Rebajas en la Tienda Norte") != null, 10);
	}

	/** A notified alert that is no longer stored (the list dropped it) closes its detail instead of crashing. */
	@Test
	public void detailOfAnAlertNoLongerStoredCloses() {
		Run.launch(MainActivity.class);
		Intent tapped = new Intent(app, DetailAlertActivity.class).putExtra("idalerta", "9");
		// create alone is enough here: the activity is already finishing after onCreate because
		// alert 9 is not stored.
		assertTrue(Robolectric.buildActivity(DetailAlertActivity.class, tapped).create().get().isFinishing());
	}

	/** Android runs the LocationService the main screen started; its notification is then tapped. */
	private DetailAlertActivity openNotifiedAlert() {
		// The service is built from the intent the app itself started, so it runs with that
		// intent's extras.
		Robolectric.buildService(LocationService.class, startedService(LocationService.class)).create().startCommand(0, 1);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		Run.until(() -> notifications.getNotification(1) != null, 10);
		assertEquals(1, notifications.size()); // the Tienda Norte is out of its range
		// send throws a checked exception, which is turned into an AssertionError so the helper
		// needs no throws clause.
		try {
			notifications.getNotification(1).contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		DetailAlertActivity detail = Run.next(DetailAlertActivity.class, 5);
		// Opening the detail clears the notification.
		assertEquals(0, notifications.size());
		return detail;
	}

	/** The start of the service, once the app has made it (with no key yet, only after the key arrives). */
	private Intent startedService(Class<?> service) {
		Intent[] started = new Intent[1];
		Run.until(() -> {
			// Started intents are taken off the queue as they are scanned, so intents for other
			// services seen before the wanted one are lost; the scan repeats until the wanted one
			// appears or Run.until gives up.
			for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) started[0] = i;
			}
			return started[0] != null;
		}, 10);
		return started[0];
	}

	private void at(double lat, double lon) {
		// The last known network location is what the app reads as the device's position.
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/** The stored config names an advertiser that the backend doesn't know. */
	private void unknownAdvertiser() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		cfg.getJSONObject("config").put("idAdvertiser", "99");
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		// getCfgUpdate is called after the commit so the app uses the edited config.
		Util.getCfgUpdate(app);
	}

	private void save(String id, String title, int version, boolean unread) {
		Alert alert = new Alert();
		alert.set_id(id);
		alert.setTitle(title);
		alert.setDescription("");
		// Every saved alert gets the same place and a range of 300, whatever its id or title.
		alert.setRange("300");
		alert.setVersionCode(version);
		AlertLocation place = new AlertLocation();
		place.setLatitude("40.4637");
		place.setLongitude("-3.6883");
		alert.setLocations(Arrays.asList(place));
		alert.setContext(app);
		alert.save();
		// The alert is saved first and only then marked as read, so unread ones stay unmarked.
		if (!unread) alert.markAsRead();
	}

	/** id|title of every stored alert, by id. */
	private List<String> stored() {
		List<String> out = new ArrayList<>();
		// Only _id and title, ordered by _id; the try block closes the cursor.
		try (Cursor c = app.getContentResolver().query(AlertContract.Alerts.CONTENT_URI, new String[] {"_id", "title"}, null, null, "_id")) {
			while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1));
		}
		return out;
	}

	private static List<String> titles(Activity list) {
		ListView view = list.findViewById(R.id.alertasList);
		List<String> out = new ArrayList<>();
		// With no adapter yet the list comes back empty, so a check that waits on it keeps waiting
		// instead of failing.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			out.add(((Alert) view.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}
}
