package net.bridario.core.v2.tablet;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.ui.BannerJobTest;
import net.bridario.core.v2.tablet.fragments.AlertasTabletFragment;
import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.core.v2.tablet.fragments.RSSFragmentTablet;
import net.bridario.core.v2.tablet.fragments.WebFragmentTablet;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

/** On a tablet: the menu in the portrait drawer and in the fixed landscape column opens its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTabletJobTest {

	@Test
	@Config(qualifiers = "large-port")
	public void portraitMenuOpensACategoryAndTheGeoAlerts() {
		MainActivityTablet main = BannerJobTest.launch(MainActivityTablet.class).get();
		Run.row(main, "Noticias").performClick();
		Run.until(() -> shown(main, R.id.frame_container) instanceof NotificationsListTabletFragment, 5);

		int before = BackendServer.analytics().size();
		Run.row(main, "Alertas").performClick();
		Run.until(() -> shown(main, R.id.frame_container) instanceof AlertasTabletFragment, 5);
		// The geo row counts its opening as the landscape one does (fixed category id 11000).
		Run.until(() -> {
			List<Map<String, String>> a = BackendServer.analytics();
			return a.subList(before, a.size()).stream().anyMatch(e -> "11000".equals(e.get("idCat")));
		}, 10);
		assertEquals(List.of(), BackendServer.plain()); // no key or password went over plain http
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void landscapeMenuOpensAFolderItemAndSurvivesRotation() {
		ActivityController<MainActivityTablet> c = BannerJobTest.launch(MainActivityTablet.class);
		MainActivityTablet main = c.get();
		Run.row(main, "Más").performClick();
		Run.row(main, "Blog").performClick();
		Run.until(() -> shown(main, R.id.frame_container_landscape) instanceof RSSFragmentTablet, 5);
		ListView feed = (ListView) shown(main, R.id.frame_container_landscape).getView().findViewById(R.id.rssList);
		Run.until(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > 1, 20);
		feed.performItemClick(null, 1, 1);
		Run.until(() -> shown(main, R.id.frame_container_landscape) instanceof WebFragmentTablet, 5);

		// Turned to portrait on the feed item's page (its fragment tag has no ",id"): the screen is made again on it.
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		Run.until(() -> shown(c.get(), R.id.frame_container) instanceof WebFragmentTablet, 5);
	}

	private static Fragment shown(MainActivityTablet a, int container) {
		return a.getSupportFragmentManager().findFragmentById(container);
	}

	/** The menu row that shows this title: the view that takes its tap. */
}
