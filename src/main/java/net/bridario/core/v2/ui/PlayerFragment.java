/*
 * Drives a single play/pause toggle for a streamed station through MediaPlayerService.
 * onCreateView picks tinted play-state icons for some interface types and binds to the service,
 * starting it first if it is not running. Once connected, the fragment registers itself as the
 * service's client. onClick reads the service's StatefulMediaPlayer to stop, pause, initialize or
 * resume it, writing the station chosen by the "category" argument into the configuration's shared
 * onlyOneStreamStation. refreshControlsState, run on connect, pause and resume, shows the button
 * as playing only when the playing station's label equals this fragment's tag.
 */
package net.bridario.core.v2.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.bridario.core.v1.commons.streaming.IMediaPlayerServiceClient;
import net.bridario.core.v1.commons.streaming.MediaPlayerService;
import net.bridario.core.v1.commons.streaming.StatefulMediaPlayer;
import net.bridario.core.v1.commons.util.Debug;
import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class PlayerFragment extends Fragment implements View.OnClickListener, IMediaPlayerServiceClient {

	public ToggleButton mPlayerButton;

	private MediaPlayerService mStreamingService;

	private StatefulMediaPlayer mMediaPlayer;

	private boolean mBound;

	private Handler mHandler = new Handler();

	private View mPlayingBarContainerView;

	private byte spriteIndex = 0;

	private String emisora = "";

	/**
	 * d1 is shown while a stream is playing or being started, and d2 while idle. Both stay null
	 * for interface types without tinted icons, and every swap checks for that.
	 */
	private Drawable d1 = null;

	private Drawable d2 = null;

	private String url;

	private String category;

	private ViewGroup mRootView;

	private Context mContext;

	private String currentStation = "";

	/**
	 * These are the binding callbacks; mBound guards each use of mStreamingService in this class.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
			Debug.Log("service connected");

			// The cast relies on the service returning its MediaPlayerBinder from onBind.
			MediaPlayerService.MediaPlayerBinder binder = (MediaPlayerService.MediaPlayerBinder) serviceBinder;
			mStreamingService = binder.getService();
			// Registers this fragment for the player callbacks below, then syncs the button with
			// whatever the service is already doing.
			mStreamingService.setClient(PlayerFragment.this);
			mBound = true;
			refreshControlsState();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			// Only the flag is cleared. The old service reference stays, but it is not used while
			// mBound is false.
			mBound = false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_player, null, false);

		mPlayerButton = (ToggleButton) mRootView.findViewById(R.id.playerControl);

		mPlayerButton.setEnabled(false);
		mPlayerButton.setClickable(false);
		mPlayerButton.setFocusable(false);

		// This label keys the station URL map and becomes the station label. refreshControlsState
		// compares that label with getTag(), so the fragment must carry the same tag for the
		// button to show playing.
		category = getArguments().getString("category");

		// Type 9 tints both icons with the foreground color, type 6 with #cccccc and type 10 with
		// #333333. Other types leave d1 and d2 null and keep the layout background.
		if (Util.getCfg(mContext).tipoInterfaz == 9) {
			d1 = getResources().getDrawable(R.drawable.sound_ko3);
			d1.setColorFilter(new PorterDuffColorFilter(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX),
					PorterDuff.Mode.SRC_IN));

			d2 = getResources().getDrawable(R.drawable.sound_ok3);
			d2.setColorFilter(new PorterDuffColorFilter(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX),
					PorterDuff.Mode.SRC_IN));
			mPlayerButton.setBackgroundDrawable(d2);
		} else if (Util.getCfg(mContext).tipoInterfaz == 6) {
			d1 = getResources().getDrawable(R.drawable.sound_ko3);
			d1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN));

			d2 = getResources().getDrawable(R.drawable.sound_ok3);
			d2.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN));
			mPlayerButton.setBackgroundDrawable(d2);
		} else if (Util.getCfg(mContext).tipoInterfaz == 10){
			d1 = getResources().getDrawable(R.drawable.sound_ko3);
			d1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN));

			d2 = getResources().getDrawable(R.drawable.sound_ok3);
			d2.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN));
			mPlayerButton.setBackgroundDrawable(d2);
		}

		mContext = this.getActivity();

		bindToService();

		mPlayerButton.setOnClickListener(this);

		FontUtils.setTypeFace(mContext, mRootView, FontUtils.Font.ROBOTO_REGULAR, true, false);

		return mRootView;
	}

	public void bindToService() {
		Debug.Log("Linkar al servicio");

		Intent intent = new Intent(mContext, MediaPlayerService.class);
		// An already running service is just bound. Otherwise it is started first, so it keeps
		// running after this fragment unbinds until shutdownService stops it.
		if (MediaPlayerServiceRunning()) {
			Debug.Log("El servicio de streaming no esta en ejecucion");
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} else {
			Debug.Log("El servicio de streaming se esta ejecutando");
			mContext.startService(intent);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks before the connection are ignored, though the vibration at the end still runs.
		if (view == mPlayerButton && mBound) {
			mMediaPlayer = null;
			mMediaPlayer = mStreamingService.getMediaPlayer();
			// Verificar si se estaba reproduciendo antes otro streaming
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				mStreamingService.stopForeground(true);
				if (d1 != null || d2 != null) {
					mPlayerButton.setBackgroundDrawable(d2);
				}
			}
			// ToggleButton has already flipped its checked state when onClick runs, so unchecked
			// here means the user asked to pause.
			if (!mPlayerButton.isChecked()) {
				if (mMediaPlayer.isStarted()) {
					mStreamingService.pauseMediaPlayer();
				}
			} else {
				if (mPlayerButton.isChecked()) {
					// A player with nothing loaded gets the shared station set to this category's
					// URL and label, then initializePlayer prepares it.
					if (mMediaPlayer.isStopped() || mMediaPlayer.isCreated() || mMediaPlayer.isEmpty()) {
						Util.getCfg(mContext).onlyOneStreamStation.setStationUrl(
								Util.getCfg(mContext).hashMapLabelStreamStationsUrl.get(category));
						Util.getCfg(mContext).onlyOneStreamStation.setStationLabel(category);
						mStreamingService.initializePlayer(Util.getCfg(mContext).onlyOneStreamStation);
						if (d1 != null || d2 != null) {
							mPlayerButton.setBackgroundDrawable(d1);
						}
					} else {
						// A prepared or paused player just resumes, keeping the station already
						// loaded.
						if (mMediaPlayer.isPrepared() || mMediaPlayer.isPaused()) {
							mStreamingService.startMediaPlayer();
							if (d1 != null || d2 != null) {
								mPlayerButton.setBackgroundDrawable(d1);
							}
						}
					}
				}
			}

		}
		// Runs for every click, bound or not.
		Utils.vibrate(mContext);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Re-syncs the button, since another fragment or the service may have changed playback
		// meanwhile.
		refreshControlsState();
		Debug.Log("Llamada a onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshControlsState();
		Debug.Log("Llamada a onResume()");
	}

	@Override
	public void onDestroyView() {
		// Unbinds only while bound, because unbindService throws for a connection that is not
		// bound and shutdownService may have unbound already.
		if (mBound) {
			mContext.unbindService(mConnection);
			mBound = false;
		}
		super.onDestroyView();
	}

	/**
	 * For example, with station "B" playing, the fragment tagged "B" is checked with d1 and every
	 * other fragment is unchecked with d2; with nothing playing, all are unchecked.
	 */
	private void refreshControlsState() {
		if (mBound) {
			if (mStreamingService.getMediaPlayer().isPlaying()) {
				// getTag() must be non-null here, as equals is called on it.
				if (getTag().equals(Util.getCfg(mContext).onlyOneStreamStation.getStationLabel())) {
					mPlayerButton.setChecked(true);
					if (d1 != null || d2 != null) {
						mPlayerButton.setBackgroundDrawable(d1);
					}
				} else {
					mPlayerButton.setChecked(false);
					if (d1 != null || d2 != null) {
						mPlayerButton.setBackgroundDrawable(d2);
					}
				}
			} else {
				mPlayerButton.setChecked(false);
				if (d1 != null || d2 != null) {
					mPlayerButton.setBackgroundDrawable(d2);
				}
			}
		}
	}

	/**
	 * Scans the running services for MediaPlayerService's class name; true means the service is
	 * already running.
	 */
	private boolean MediaPlayerServiceRunning() {
		ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (MediaPlayerService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stops playback and unbinds, then stopService ends the started service; both steps are needed
	 * because a started service outlives its bindings.
	 */
	public void shutdownService() {
		if (mBound) {
			mStreamingService.stopMediaPlayer();
			mContext.unbindService(mConnection);
			mBound = false;
		}
		Intent intent = new Intent(mContext, MediaPlayerService.class);
		mContext.stopService(intent);
	}

	@Override
	public void onInitializePlayerStart(String message) {
		Debug.Log("Llamada a onInitializePlayerStart. Mostar cargando");

	}

	@Override
	public void onInitializePlayerSuccess() {
		Debug.Log("Llamada a onInitializePlayerSuccess. Mostar progreso");
	}

	@Override
	public void onError() {
		// On any player error the service is shut down. Clicks are then ignored until the view is
		// created again and rebinds.
		shutdownService();
		Toast.makeText(mContext, R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio,
				Toast.LENGTH_LONG).show();

	}

}
