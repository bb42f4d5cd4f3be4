/*
 * Checks on both phone and tablet that the main banner cycles through three notifications of
 * category 14, and that tapping each opens its link or shows a toast. The shared launch() walks
 * the start-up as Android would: it runs Splash until it asks for the requested screen, stops it,
 * runs the ContentSyncService start by hand and waits for the banner rows in the provider. Only
 * then does it build the main screen with the Splash's intent. showsAndOpens clicks whichever
 * banner is shown, waits for the flipper to move on and finally waits for the analytics event of
 * that category.
 */
package net.bridario.core.v1.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ViewFlipper;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.components.ContentSyncService;
import net.bridario.core.v1.commons.components.provider.NotificationsContract;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.core.v2.ui.SplashActivity;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer;

/** The main banner shows the banner category's notifications and opens the link of the one shown. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

	@Test
	public void phoneBannerOpensTheShownBannersLink() {
		showsAndOpens(launch(MainActivity.class).get());
	}

	/**
	 * Same check on the tablet screen, chosen by the extra-large landscape qualifier.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletBannerOpensTheShownBannersLink() {
		showsAndOpens(launch(MainActivityTablet.class).get());
	}

	private static void showsAndOpens(Activity main) {
		ViewFlipper banner = main.findViewById(R.id.banner_flipper);
		// One flipper child per banner is expected, so the test waits for all three before
		// clicking.
		Run.until(() -> banner.getChildCount() == 3, 10);
		// Only analytics events recorded after this point are searched at the end, so earlier
		// openings of category 14 cannot satisfy the check.
		int before = BackendServer.analytics().size();
		// Each banner in turn, as the flipper shows it: two open their first video's link (each has two), one has none.
		Set<String> seen = new HashSet<>();
		for (int k = 0; k < 3; k++) {
			int shown = banner.getDisplayedChild();
			// Clearing the toasts keeps a toast from the previous banner from being read as this
			// banner's answer.
			ShadowToast.reset();
			banner.getCurrentView().performClick();
			Intent link = null;
			// Drains every activity start and keeps the last one. link stays null when the banner
			// started nothing.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) link = i;
			// Each banner adds either the link it opened or the toast text, so the set ends with
			// three distinct entries.
			seen.add(link != null ? link.getDataString() : ShadowToast.getTextOfLatestToast());
			// The flipper moves on by itself, and waiting for a different child makes the next
			// turn click another banner.
			Run.until(() -> banner.getDisplayedChild() != shown, 10);
		}
		// A set is compared, so the order in which the flipper shows the banners does not matter.
		assertEquals(Set.of("http://www.youtube.com/watch?v=tbVideo0001", "http://www.youtube.com/watch?v=tbVideo0003",
				main.getString(R.string.este_banner_no_contiene_enlace_asociado)), seen);
		Run.until(() -> {
			List<Map<String, String>> a = BackendServer.analytics();
			return a.subList(before, a.size()).stream().anyMatch(e -> "14".equals(e.get("idCat")));
		}, 10);
	}

	/**
	 * As Run.launch, keeping the screen's controller; and, as Android does, the finished Splash is stopped and the
	 * sync service that it starts runs and stores the notifications before the main screen's banner reads them.
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> screen) {
		Run.host();
		// setup() takes Splash through create, start and resume, which sends it on to the main
		// screen.
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent[] main = new Intent[1];
		// Polls and drains started activities until one targets the requested screen class.
		// Intents for other screens are dropped, and the last match is kept.
		Run.until(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) main[0] = i;
			}
			return main[0] != null;
		}, 30);
		// A finishing Splash is taken through pause, stop and destroy, so anything it does at
		// those steps happens before the main screen exists.
		if (splash.get().isFinishing()) splash.pause().stop().destroy();
		// The service is not started automatically, so each queued ContentSyncService intent is
		// run here with start id 1. Other services are drained and ignored.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (ContentSyncService.class.getName().equals(i.getComponent().getClassName())) {
				Robolectric.buildService(ContentSyncService.class, i).create().startCommand(0, 1);
			}
		}
		// More than two rows means at least the three banners; the cursor is closed on every poll
		// by the try block.
		Run.until(() -> {
			try (Cursor n = RuntimeEnvironment.getApplication().getContentResolver().query(
					NotificationsContract.Notifications.CONTENT_URI, null, "id_category = ?", new String[] {"14"}, null)) {
				return n.getCount() > 2;
			}
		}, 20);
		// The main screen is built from the Splash's own intent, so any extras the Splash sets
		// reach it.
		return Robolectric.buildActivity(screen, main[0]).setup();
	}
}
