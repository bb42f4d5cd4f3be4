/*
 * Robolectric tests of the phone's audio rows against MediaPlayerService. Before launch,
 * ShadowMediaPlayer is primed per URL, so preparing STREAM succeeds and STREAM2 throws.
 * FidelizacionJobTest's launch and tap helpers drive the UI, and Run.until polls the bound
 * service's player until playback starts or stops. launchWithTwoStations edits the stored config
 * JSON and restarts through SplashActivity, which adds a second audio subcategory. service binds
 * its own connection to read the player.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.streaming.MediaPlayerService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** On the phone: the audio row of the "Más" folder plays its stream through MediaPlayerService, and a second tap silences it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

	/**
	 * Media info is registered under this URL, so preparing it yields a 60000 ms track.
	 */
	public static final String STREAM = "http://www.media.example/audio/radio.mp3";
	/**
	 * launchWithTwoStations gives this URL to the added "Radio 2" subcategory; one test maps it to
	 * an IOException.
	 */
	public static final String STREAM2 = "http://www.media.example/audio/radio2.mp3";

	@Test
	public void audioRowPlaysThenSilencesItsStream() {
		// MediaInfo(60000, 0) means a 60000 ms duration and no preparation delay; it has to be
		// registered before the row prepares the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity main = launch(MainActivity.class);
		// The row fragment is looked up by its title as tag before the folder is opened, so it
		// already exists at launch.
		PlayerFragment row = (PlayerFragment) main.getSupportFragmentManager().findFragmentByTag("Radio");
		// Bound before any tap, so the polls below can read the same player the row drives.
		MediaPlayerService service = service(main);
		tap(main, "Más");
		tap(main, "Radio");
		// Playback starts asynchronously, so the test polls with a limit of 10 rather than
		// asserting at once.
		Run.until(() -> service.getMediaPlayer().isPlaying(), 10);
		assertTrue(row.mPlayerButton.isChecked());

		// A second tap on the same row toggles it, so playback stops and the button unchecks.
		tap(main, "Radio");
		Run.until(() -> !service.getMediaPlayer().isPlaying(), 10);
		assertFalse(row.mPlayerButton.isChecked());
	}

	/** A stream that can't be opened: the row tells the user, and the player is left stopped; the other station still plays. */
	@Test
	public void streamThatCannotBeOpenedIsReported() throws Exception {
		// setDataSource on STREAM2 now throws this IOException, which stands for a station that
		// cannot be reached.
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM2), new IOException("sin emisora"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivity main = launchWithTwoStations(MainActivity.class);
		MediaPlayerService service = service(main);
		tap(main, "Radio 2");
		// The toast is matched against the string resource, so a change in the translated text
		// does not break the test.
		Run.until(() -> main.getString(net.bridario.tienda5334id2420.R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio)
				.equals(ShadowToast.getTextOfLatestToast()), 10);
		assertFalse(service.getMediaPlayer().isPlaying());
		// After the failure, the same service can still play the other station.
		tap(main, "Radio");
		Run.until(() -> service.getMediaPlayer().isPlaying(), 10);
	}

	/** A second station that the advertiser switched off: the app starts, and the station gets no player. */
	@Test
	public void aDisabledStationGetsNoPlayer() throws Exception {
		MainActivity main = launchWithTwoStations(MainActivity.class, false);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Radio"));
		// A subcategory with enabled false gets no fragment under its title, while "Radio" still
		// gets one.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("Radio 2"));
	}

	/** The app once the advertiser added a second station, "Radio 2", to the "Más" folder: a second start. */
	public static <T extends Activity> T launchWithTwoStations(Class<T> type) throws Exception {
		return launchWithTwoStations(type, true);
	}

	/**
	 * The app is started once so that the config is stored, the JSON is edited, and the app is
	 * restarted from the splash screen.
	 */
	public static <T extends Activity> T launchWithTwoStations(Class<T> type, boolean enabled) throws Exception {
		T first = Run.launch(type);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		JSONArray categories = cfg.getJSONArray("categoriesNew");
		// The new audio entry goes to the end of the last category's subcategories: id "19", URL
		// STREAM2, and enabled taken from the parameter.
		categories.getJSONObject(categories.length() - 1).getJSONArray("subcategories").put(new JSONObject("{\"id\":\"19\",\"type\":\"audio\","
				+ "\"title\":\"Radio 2\",\"icon\":\"R\",\"protected\":\"0\",\"enabled\":" + enabled + ",\"banner\":\"0\",\"url\":\"" + STREAM2 + "\"}"));
		// commit() writes synchronously, so the splash screen started below reads the edited
		// config.
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		// The first instance is finished, so the test goes on with the instance the restart opens.
		first.finish();
		// The splash screen reruns startup on the edited config; Run.next then waits up to 30 for
		// the new activity of type.
		Robolectric.buildActivity(SplashActivity.class).setup();
		return Run.next(type, 30);
	}

	/** The service, as the row's binding reaches it. */
	public static MediaPlayerService service(Activity a) {
		// A one-element array lets the anonymous callback hand the service back, because captured
		// locals must be effectively final.
		MediaPlayerService[] service = new MediaPlayerService[1];
		a.bindService(new Intent(a, MediaPlayerService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The binder is cast to MediaPlayerBinder to reach the service instance.
				service[0] = ((MediaPlayerService.MediaPlayerBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection arrives asynchronously, so the method waits up to 5 for the callback
		// before returning.
		Run.until(() -> service[0] != null, 5);
		return service[0];
	}
}
