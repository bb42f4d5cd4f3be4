package net.bridario.core.v1.commons.streaming;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

import net.bridario.core.v1.commons.util.Debug;
import net.bridario.tienda5334id2420.R;

/**
 * Bound service that plays one StreamStation through a StatefulMediaPlayer. While a stream plays
 * the service is in the foreground, with a notification naming the station; the client set with
 * setClient hears how the stream opens.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private static final int NOTIFICATION_ID = 1;

	private final IBinder mBinder = new MediaPlayerBinder();
	private StatefulMediaPlayer mMediaPlayer = new StatefulMediaPlayer();
	private StreamStation mStreamStation;
	private IMediaPlayerServiceClient mClient;

	/**
	 * Hands the bound client the service itself.
	 */
	public class MediaPlayerBinder extends Binder {
		public MediaPlayerService getService() {
			return MediaPlayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void setClient(IMediaPlayerServiceClient client) {
		mClient = client;
	}

	public StatefulMediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	/**
	 * Drops the current player and opens the station in a new one, which starts playing as soon
	 * as it is prepared.
	 */
	public void initializePlayer(StreamStation station) {
		mStreamStation = station;
		mMediaPlayer.release();
		if (mClient != null) {
			mClient.onInitializePlayerStart(station.getStationUrl());
		}
		mMediaPlayer = new StatefulMediaPlayer();
		try {
			mMediaPlayer.setDataSource(station.getStationUrl());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			Debug.Log("No se ha podido abrir la emisora " + station.getStationUrl());
			mMediaPlayer.setState(StatefulMediaPlayer.MPStates.ERROR);
			if (mClient != null) {
				mClient.onError();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mMediaPlayer.setState(StatefulMediaPlayer.MPStates.PREPARED);
		if (mClient != null) {
			mClient.onInitializePlayerSuccess();
		}
		startMediaPlayer();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Debug.Log("Error en la reproduccion: " + what + ", " + extra);
		mMediaPlayer.setState(StatefulMediaPlayer.MPStates.ERROR);
		stopForeground(true);
		if (mClient != null) {
			mClient.onError();
		}
		// Handled here, so no completion follows.
		return true;
	}

	/**
	 * The stream ended: the player counts as stopped, so the next play opens the station again.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		mMediaPlayer.stop();
		stopForeground(true);
	}

	public void startMediaPlayer() {
		mMediaPlayer.start();
		startForeground(NOTIFICATION_ID, createNotification());
	}

	public void pauseMediaPlayer() {
		mMediaPlayer.pause();
		stopForeground(true);
	}

	/**
	 * Stops playback and frees the player; it then holds nothing usable.
	 */
	public void stopMediaPlayer() {
		if (mMediaPlayer.isStarted() || mMediaPlayer.isPaused() || mMediaPlayer.isPrepared()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();
		stopForeground(true);
	}

	@Override
	public void onDestroy() {
		mMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * The foreground notification, naming the station that plays.
	 */
	private Notification createNotification() {
		return new NotificationCompat.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.ic_inbox_white_24dp)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(mStreamStation.getStationLabel())
				.setOngoing(true)
				.build();
	}
}
