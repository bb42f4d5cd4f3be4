/*
 * Checks that the video row and the social buttons start ACTION_VIEW intents with the expected
 * addresses. nextView drains the application's started-activity queue until it finds an
 * ACTION_VIEW intent, dropping the others it passes. The social test switches the cached config to
 * projectType 2, builds a new main activity on it, and puts projectType 1 back in finally.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.bridario.core.Run;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On the phone: the external video row and the config's social links open as ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
public class ExternalLinksJobTest {

	@Test
	public void videoRowOpensTheStreamInAViewer() {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Más");
		tap(main, "Anuncio");
		// The first ACTION_VIEW intent after the two taps carries the video stream's address.
		assertEquals("http://www.media.example/video/anuncio.mp4", nextView());
	}

	/** The menu layouts with social buttons (here layout 2) open the config's pages. */
	@Test
	public void socialButtonsOpenTheConfigsPages() throws Exception {
		MainActivity first = launch(MainActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(first);
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		cfg.getJSONObject("config").put("projectType", "2");
		prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
		// getCfgUpdate makes the app use the edited config before the new activity is built.
		Util.getCfgUpdate(first);
		try {
			// A new MainActivity is built so that its menu comes from the config with projectType
			// 2.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.btnFb).performClick();
			assertEquals("http://www.company-site.example/facebook", nextView());
			main.findViewById(R.id.btnTw).performClick();
			assertEquals("http://www.company-site.example/twitter", nextView());
		} finally {
			cfg.getJSONObject("config").put("projectType", "1"); // the config is cached for the next tests
			prefs.edit().putString("fullNewJsonConfig", cfg.toString()).commit();
			Util.getCfgUpdate(first);
		}
	}

	/** The address of the next ACTION_VIEW the app started. */
	public static String nextView() {
		String[] seen = new String[1];
		Run.until(() -> {
			// Intents taken from the queue are gone, so any that are not ACTION_VIEW are lost to
			// later checks.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					seen[0] = i.getDataString();
					return true;
				}
			}
			return false;
		}, 10);
		return seen[0];
	}
}
