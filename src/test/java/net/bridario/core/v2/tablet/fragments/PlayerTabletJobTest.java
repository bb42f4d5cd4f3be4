/*
 * Robolectric tests of the tablet's audio rows on a large landscape layout. The media player
 * shadow is given stream info or a failure for a data source, the rows under the Más entry are
 * tapped, and the tests check MediaPlayerService's player and the row's toggle. One test plays and
 * stops a stream, one plays a station after another has failed, and one starts with a second
 * station switched off.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static net.bridario.core.v2.ui.FidelizacionJobTest.launch;
import static net.bridario.core.v2.ui.FidelizacionJobTest.tap;
import static net.bridario.core.v2.ui.PlayerJobTest.STREAM;

import net.bridario.core.Run;
import net.bridario.core.v1.commons.streaming.MediaPlayerService;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.PlayerJobTest;
import net.bridario.tienda5334id2420.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** On the tablet: the audio row of the menu plays its stream through MediaPlayerService, and a second tap silences it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class PlayerTabletJobTest {

	@Test
	public void audioRowPlaysThenSilencesItsStream() {
		// The shadow player needs media info registered for a source before it can prepare it.
		// Here the stream lasts 60000 ms with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivityTablet main = launch(MainActivityTablet.class);
		// The row fragment is found by its tag before any tap, so its toggle can be checked after
		// each tap.
		PlayerTabletFragment row = (PlayerTabletFragment) main.getSupportFragmentManager().findFragmentByTag("Radio");
		MediaPlayerService service = PlayerJobTest.service(main);
		tap(main, "Más");
		tap(main, "Radio");
		Run.until(() -> service.getMediaPlayer().isPlaying(), 10);
		assertTrue(row.mPlayerButton.isChecked());

		// A second tap on the same row must stop playback and uncheck the toggle.
		tap(main, "Radio");
		Run.until(() -> !service.getMediaPlayer().isPlaying(), 10);
		assertFalse(row.mPlayerButton.isChecked());
	}

	/** After one station's stream fails, the other station still plays. */
	@Test
	public void anotherStationPlaysAfterAFailedStream() throws Exception {
		// The IOException registered for the second stream makes preparing it fail. That failure
		// must show the connection error toast, and the first station must still play afterwards.
		ShadowMediaPlayer.addException(DataSource.toDataSource(PlayerJobTest.STREAM2), new IOException("sin emisora"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MainActivityTablet main = PlayerJobTest.launchWithTwoStations(MainActivityTablet.class);
		MediaPlayerService service = PlayerJobTest.service(main);
		tap(main, "Más");
		tap(main, "Radio 2");
		Run.until(() -> main.getString(R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio).equals(ShadowToast.getTextOfLatestToast()), 10);
		tap(main, "Radio");
		Run.until(() -> service.getMediaPlayer().isPlaying(), 10);
	}

	/** A second station that the advertiser switched off: the tablet starts, and the station gets no player. */
	@Test
	public void aDisabledStationGetsNoPlayer() throws Exception {
		MainActivityTablet main = PlayerJobTest.launchWithTwoStations(MainActivityTablet.class, false);
		// With the second station switched off, no fragment is added under its tag.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("Radio 2"));
	}
}
