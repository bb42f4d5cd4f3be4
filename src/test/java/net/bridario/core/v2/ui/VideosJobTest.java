/*
 * Opens the videos screen from the main menu through "Más" and "Vídeos", waits until the list
 * adapter holds rows, and checks the titles in order. It then taps the second row and checks which
 * video id the player screen cues. titles() reads each adapter item as a VideoEntry and collects
 * its text, so it works for any adapter holding those entries.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubePlayerView;

import net.bridario.core.Run;
import net.bridario.core.v2.model.VideoEntry;
import net.bridario.core.v2.tablet.YoutubeTabletDialog;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** On the phone: the YouTube row lists the user's uploads and plays one in the player. */
@RunWith(RobolectricTestRunner.class)
public class VideosJobTest {

	@Test
	public void uploadsAreListedAndOnePlays() {
		MainActivity main = launch(MainActivity.class);
		tap(main, "Más");
		tap(main, "Vídeos");
		VideosActivity videos = Run.next(VideosActivity.class, 10);
		ListView list = videos.findViewById(R.id.listVideos);
		// The list fills from a network load, hence the long wait on the adapter's count.
		Run.until(() -> list.getAdapter().getCount() > 0, 20);
		assertEquals(List.of("Desfile de invierno 2026", "Así se hace un abrigo", "Visita la Tienda Norte"), titles(list.getAdapter()));

		// Position 1 is the second title; no row view is passed.
		list.performItemClick(null, 1, 1);
		YoutubeTabletDialog player = Run.next(YoutubeTabletDialog.class, 10);
		assertEquals("tbVideo0002", ((YouTubePlayerView) player.findViewById(R.id.youtube_view)).getCuedVideoId());
	}

	public static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) titles.add(((VideoEntry) adapter.getItem(i)).getText());
		return titles;
	}
}
