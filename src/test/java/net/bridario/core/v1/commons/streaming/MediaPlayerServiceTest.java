package net.bridario.core.v1.commons.streaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerServiceTest {

	private static final String URL = "http://radio.example/stream";

	private final List<String> calls = new ArrayList<>();
	private MediaPlayerService service;

	@Before
	public void bind() {
		service = Robolectric.buildService(MediaPlayerService.class).create().get();
		service.setClient(new IMediaPlayerServiceClient() {
			@Override
			public void onInitializePlayerStart(String message) {
				calls.add("start");
			}

			@Override
			public void onInitializePlayerSuccess() {
				calls.add("success");
			}

			@Override
			public void onError() {
				calls.add("error");
			}
		});
	}

	/** The states the player toggle of PlayerFragment asks for, as the service drives the player. */
	@Test
	public void aStationPlaysOnceReadyThenPausesAndStops() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
		assertTrue(service.getMediaPlayer().isEmpty());

		service.initializePlayer(new StreamStation("Radio", URL));
		shadowOf(Looper.getMainLooper()).idle();
		StatefulMediaPlayer player = service.getMediaPlayer();
		assertEquals(Arrays.asList("start", "success"), calls);
		assertTrue(player.isPlaying());

		service.pauseMediaPlayer();
		assertTrue(player.isPaused());
		assertFalse(player.isPlaying());

		service.startMediaPlayer();
		assertTrue(player.isStarted());

		service.stopMediaPlayer();
		assertTrue(player.isStopped());
		assertFalse(player.isPlaying());
	}

	@Test
	public void aStationThatCannotBeOpenedIsReportedAsAnError() {
		ShadowMediaPlayer.addException(DataSource.toDataSource(URL), new IOException("sin emisora"));

		service.initializePlayer(new StreamStation("Radio", URL));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("start", "error"), calls);
		assertFalse(service.getMediaPlayer().isPlaying());
	}
}
