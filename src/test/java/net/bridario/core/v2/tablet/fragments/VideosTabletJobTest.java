/*
 * Robolectric test of the tablet's videos screen on a large landscape layout. It opens the Vídeos
 * row under Más, waits until the list has rows, and checks the titles in order. It then clicks one
 * and checks which video the player dialog has cued.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayerView;

import net.bridario.core.Run;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.tablet.YoutubeTabletDialog;
import net.bridario.core.v2.ui.VideosJobTest;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** On the tablet: the videos fragment lists the user's uploads and plays one in the player dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class VideosTabletJobTest {

	@Test
	public void uploadsAreListedAndOnePlays() {
		MainActivityTablet main = launch(MainActivityTablet.class);
		tap(main, "Más");
		tap(main, "Vídeos");
		// The adapter fills only after the uploads load, so the wait requires a count above zero,
		// not just the list.
		Run.until(() -> main.findViewById(R.id.listVideos) != null
				&& ((ListView) main.findViewById(R.id.listVideos)).getAdapter().getCount() > 0, 20);
		ListView list = main.findViewById(R.id.listVideos);
		assertEquals(List.of("Desfile de invierno 2026", "Así se hace un abrigo", "Visita la Tienda Norte"),
				VideosJobTest.titles(list.getAdapter()));

		// Position 2 picks the third title, and the player dialog must cue that video's id.
		list.performItemClick(null, 2, 2);
		YoutubeTabletDialog player = Run.next(YoutubeTabletDialog.class, 10);
		assertEquals("tbVideo0003", ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).getCuedVideoId());
	}
}
