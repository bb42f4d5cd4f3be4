/*
 * On the tablet, opens the "Anuncio" item in the "Más" folder and checks through nextView that the
 * video's stream URL is opened as a view intent.
 */
package net.bridario.core.v2.tablet;

import static org.junit.Assert.assertEquals;

import static net.bridario.core.v2.ui.ExternalLinksJobTest.nextView;
import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On the tablet: the external video row opens as ACTION_VIEW. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ExternalLinksTabletJobTest {

	@Test
	public void videoRowOpensTheStreamInAViewer() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		tap(main, "Más");
		// The item sits inside the folder, so the folder row is tapped first.
		tap(main, "Anuncio");
		assertEquals("http://www.media.example/video/anuncio.mp4", nextView());
	}
}
