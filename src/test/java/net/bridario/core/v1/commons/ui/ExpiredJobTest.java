/*
 * Launches the main screen so the config is loaded, builds ExpiredActivity directly and checks
 * that its button opens the config's company web through nextView.
 */
package net.bridario.core.v1.commons.ui;

import static org.junit.Assert.assertEquals;

import static net.bridario.core.v2.ui.ExternalLinksJobTest.nextView;

import net.bridario.core.Run;
import net.bridario.core.v2.ui.MainActivity;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The expired screen (no screen of the app starts it) opens the config's company web. */
@RunWith(RobolectricTestRunner.class)
public class ExpiredJobTest {

	@Test
	public void expiredScreenOpensTheCompanyWeb() {
		// The company web comes from the config that this launch loads, so it must run before the
		// expired screen is built.
		Run.launch(MainActivity.class);
		ExpiredActivity expired = Robolectric.buildActivity(ExpiredActivity.class).setup().get();
		expired.findViewById(R.id.expiredButton).performClick();
		assertEquals("http://www.company-site.example/", nextView());
	}
}
