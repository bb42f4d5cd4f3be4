/*
 * Exercises the advertiser's call, mail and web actions from three places: the phone's contact
 * screen, the phone home of layout 5 and the tablet home fragment. After each tap, opened() drains
 * the activity starts recorded by Robolectric and returns the last one, which the test inspects. A
 * call is checked as a tel: data URI and a web link as an http data URI. Mail starts a chooser,
 * and the address is read from the Intent inside its EXTRA_INTENT. homeLayoutCallsTheConfigsPhone
 * switches the stored config to project type 5 and restores type 1 in a finally block.
 */
package net.bridario.core.v1.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.PhoneOptionsTabletDialogActivity;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The advertiser's contact screen (phone) and home (tablet, phone layout 5): call, mail and web. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobTest {

	@Test
	public void contactRowCallsMailsAndOpensTheWeb() {
		MainActivity main = Run.launch(MainActivity.class);
		Run.row(main, "Contacto").performClick();
		// Run.next waits for the InfoActivity that the row starts.
		InfoActivity info = Run.next(InfoActivity.class, 5);
		assertEquals("Tienda Bridario Centro", ((TextView) info.findViewById(R.id.appDescriptionTitle)).getText().toString());

		info.findViewById(R.id.layInfoLeftPhone).performClick();
		// txtPhone1 is the dialog's first number, and tapping it starts the tel: intent checked
		// next.
		Run.next(PhoneOptionsDialog.class, 5).findViewById(R.id.txtPhone1).performClick();
		assertEquals("tel:912345678", opened().getDataString());
		info.findViewById(R.id.layInfoLeftEmail).performClick();
		// Mail goes out as a chooser, so the address is the scheme-specific part of the data of
		// the intent it wraps.
		assertEquals("tienda@company-site.example",
				opened().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getSchemeSpecificPart());
		info.findViewById(R.id.layInfoLeftWeb).performClick();
		assertEquals("http://www.company-site.example/", opened().getDataString());
	}

	@Test
	public void homeLayoutCallsTheConfigsPhone() throws Exception {
		MainActivity main = Run.launch(MainActivity.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
		// The whole config is read from the default preferences, where launch() has left it under
		// fullNewJsonConfig.
		JSONObject cfg = new JSONObject(prefs.getString("fullNewJsonConfig", ""));
		try {
			cfg.getJSONObject("config").put("projectType", "5");
			// The edited JSON is parsed first and applied second; the finally block repeats the
			// same pair with type 1.
			Util.readNewJson(main, cfg.toString());
			Util.getCfgUpdate(main);
			// The config is changed before this screen is built, so it is built with the layout-5
			// home that holds appPhoneLayout.
			MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
			home.findViewById(R.id.appPhoneLayout).performClick();
			Run.next(PhoneOptionsDialog.class, 5).findViewById(R.id.txtPhone1).performClick();
			assertEquals("tel:912345678", opened().getDataString());
		} finally {
			// Restoring type 1 here runs even when an assertion above fails.
			cfg.getJSONObject("config").put("projectType", "1");
			Util.readNewJson(main, cfg.toString());
			Util.getCfgUpdate(main);
		}
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletHomeCallsMailsAndOpensTheWeb() {
		MainActivityTablet main = Run.launch(MainActivityTablet.class);
		// On the tablet, the home is the fragment in frame_container_landscape, so its views are
		// looked up in that fragment's view.
		View home = main.getSupportFragmentManager().findFragmentById(R.id.frame_container_landscape).getView();
		assertEquals("Tienda Bridario Centro", ((TextView) home.findViewById(R.id.appDescriptionTitle)).getText().toString());

		home.findViewById(R.id.appPhoneLayout).performClick();
		Run.next(PhoneOptionsTabletDialogActivity.class, 5).findViewById(R.id.txtPhone1).performClick();
		assertEquals("tel:912345678", opened().getDataString());
		home.findViewById(R.id.appMailLayout).performClick();
		assertEquals("tienda@company-site.example",
				opened().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getSchemeSpecificPart());
		home.findViewById(R.id.appWebLayout).performClick();
		assertEquals("http://www.company-site.example/", opened().getDataString());
	}

	/** The last activity the app asked to start since the previous call. */
	private static Intent opened() {
		// Returns null when the app started no activity since the last drain.
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) last = i;
		return last;
	}
}
