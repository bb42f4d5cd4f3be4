package net.bridario.core.v1.commons.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import net.bridario.core.v2.geomarketing.Alert;
import net.bridario.core.v2.geomarketing.AlertLocation;
import net.bridario.core.v2.ui.DetailAlertActivity;
import net.bridario.core.v2.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the provider alone, without the app's start-up
public class LocationServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The first-run config (geoAlerts on), as the splash screen stores it. */
	@Before
	public void storeConfig() throws Exception {
		try (InputStream in = context.getAssets().open("json.json")) {
			Util.readNewJson(context, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
		Util.getCfgUpdate(context);
	}

	private void saveAlert(String id, String rangeMeters, String lat, String lon) {
		Alert alert = new Alert();
		alert.set_id(id);
		alert.setTitle("Oferta " + id);
		alert.setDescription("Descuento en tienda");
		alert.setRange(rangeMeters);
		alert.setVersionCode(1);
		AlertLocation place = new AlertLocation();
		place.setLatitude(lat);
		place.setLongitude(lon);
		alert.setLocations(Arrays.asList(place));
		alert.setContext(context);
		alert.save();
	}

	@Test
	public void notifiesOnceTheUnreadAlertsInRangeOfTheDevice() {
		saveAlert("31", "500", "40.4168", "-3.7038"); // about 25 m away
		saveAlert("32", "500", "41.3874", "2.1686"); // about 500 km away
		LocationService service = Robolectric.buildService(LocationService.class).create().get();

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4170);
		here.setLongitude(-3.7040);
		service.onLocationChanged(here);
		service.onLocationChanged(here);

		ShadowNotificationManager notifications =
				shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.size());
		assertNull(notifications.getNotification(32));
		// The notification opens the alert's detail, which cancels it by the alert id.
		Intent opens = shadowOf(notifications.getNotification(31).contentIntent).getSavedIntent();
		assertEquals(DetailAlertActivity.class.getName(), opens.getComponent().getClassName());
		assertEquals("31", opens.getStringExtra("idalerta"));
	}
}
