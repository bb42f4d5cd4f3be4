/*
 * Drives one toggle button that starts, pauses or stops a streamed station through a bound
 * MediaPlayerService. onCreateView reads the station category from the fragment arguments, tints
 * two button backgrounds for three interface types, and binds to the service, starting it first
 * when it is not already running. The ServiceConnection stores the service, registers this
 * fragment as its client and sets mBound, which gates both onClick and refreshControlsState. Those
 * two methods read the service's StatefulMediaPlayer state, and the button shows d1 while this
 * station plays and d2 otherwise. The error callback shuts the service down.
 */
package net.bridario.core.v2.tablet.fragments;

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
import net.bridario.core.v2.tablet.listeners.MediaPlayerListener;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class PlayerTabletFragment extends Fragment implements View.OnClickListener, MediaPlayerListener, IMediaPlayerServiceClient {

    public ToggleButton mPlayerButton;
    private ViewGroup mRootView;
    private Handler mHandler = new Handler();

    private byte spriteIndex = 0;

    public StatefulMediaPlayer mMediaPlayer;
    /**
     * Backgrounds for the playing state (d1) and the idle state (d2). Both stay null when
     * tipoInterfaz is not 9, 6 or 10, which is why later code checks them before swapping
     * backgrounds.
     */
    private Drawable d1 = null;
    private Drawable d2 = null;

    private String emisora = "";
    private Context mContext;

    private String category;
    private String url;
    private View mPlayingBarContainerView;

    //Media player service
    private MediaPlayerService mStreamingService;
    /**
     * True only between onServiceConnected and the next unbind or disconnect. mStreamingService
     * must not be used while this is false.
     */
    private boolean mBound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_player, null, false);

        mPlayerButton = (ToggleButton) mRootView.findViewById(R.id.playerControl);
        mPlayerButton.setEnabled(false);    // Disable playback button
        mPlayerButton.setClickable(false);
        mPlayerButton.setFocusable(false);

        // The fragment must be created with arguments holding "category". That value selects the
        // stream URL from the configuration map and becomes the station label.
        Bundle b = this.getArguments();
        category = b.getString("category");

        // Interface type 9 tints both icons with the configured foreground colour, type 6 with a
        // fixed light grey and type 10 with a fixed dark grey. Any other type keeps the layout's
        // own background.
        if (Util.getCfg(mContext).tipoInterfaz == 9) {
            d1 = getResources().getDrawable(R.drawable.sound_ko3);
            d1.setColorFilter(new PorterDuffColorFilter(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX), PorterDuff.Mode.SRC_IN));

            d2 = getResources().getDrawable(R.drawable.sound_ok3);
            d2.setColorFilter(new PorterDuffColorFilter(Color.parseColor(Util.getCfg(getActivity()).foregroundHEX), PorterDuff.Mode.SRC_IN));

            mPlayerButton.setBackgroundDrawable(d2);
        } else if (Util.getCfg(mContext).tipoInterfaz == 6) {
            d1 = getResources().getDrawable(R.drawable.sound_ko3);
            d1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN));

            d2 = getResources().getDrawable(R.drawable.sound_ok3);
            d2.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#cccccc"), PorterDuff.Mode.SRC_IN));

            mPlayerButton.setBackgroundDrawable(d2);
        } else if (Util.getCfg(mContext).tipoInterfaz == 10) {
            d1 = getResources().getDrawable(R.drawable.sound_ko3);
            d1.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN));

            d2 = getResources().getDrawable(R.drawable.sound_ok3);
            d2.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN));

            mPlayerButton.setBackgroundDrawable(d2);
        }

        // mContext is assigned from the activity here. bindToService and the click, refresh and
        // callback code all rely on it.
        mContext = getActivity();

        // Bind to MediaPlayerService
        bindToService();

        // Until onServiceConnected runs, a click only triggers the vibration, because onClick
        // checks mBound.
        mPlayerButton.setOnClickListener(this);

        FontUtils.setTypeFace(mContext, mRootView, FontUtils.Font.ROBOTO_REGULAR, true, false);
        return mRootView;
    }

    @Override
    public void refreshState(String idFragment) {

    }

    /*Streaming */
    public void bindToService() {
        Debug.Log("Linkar al servicio");
        Intent intent = new Intent(mContext, MediaPlayerService.class);

        // When the service is already running it is only bound. Otherwise startService is called
        // first, so the service keeps running after this fragment unbinds. BIND_AUTO_CREATE is
        // used for the binding in both cases.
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
    public void onClick(View v) {

        // The player is fetched again from the service on each click. A playing stream is stopped
        // first and its foreground notification removed. The checked state, which ToggleButton has
        // already flipped before onClick runs, then decides what happens: unchecked pauses a
        // started player; checked initializes a stopped, created or empty player with this
        // category's URL, or resumes a prepared or paused one.
        if (v == mPlayerButton && mBound) {

            mMediaPlayer = null;
            mMediaPlayer = mStreamingService.getMediaPlayer();

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mStreamingService.stopForeground(true);

                if (d1 != null || d2 != null)
                    mPlayerButton.setBackgroundDrawable(d2);
            }

            if (mPlayerButton.isChecked() == false) {
                if (mMediaPlayer.isStarted()) {
                    mStreamingService.pauseMediaPlayer();
                }
            } else if (mPlayerButton.isChecked()) {

                if (mMediaPlayer.isStopped() || mMediaPlayer.isCreated() || mMediaPlayer.isEmpty()) {
                    // The shared single-station configuration object is rewritten with this
                    // category's URL and label. refreshControlsState later compares that label
                    // against the fragment tag.
                    Util.getCfg(mContext).onlyOneStreamStation.setStationUrl(Util.getCfg(mContext).hashMapLabelStreamStationsUrl.get(category));
                    Util.getCfg(mContext).onlyOneStreamStation.setStationLabel(category);
                    mStreamingService.initializePlayer(Util.getCfg(mContext).onlyOneStreamStation);
                    if (d1 != null || d2 != null)
                        mPlayerButton.setBackgroundDrawable(d1);
                } else if (mMediaPlayer.isPrepared() || mMediaPlayer.isPaused()) {
                    mStreamingService.startMediaPlayer();
                    if (d1 != null || d2 != null)
                        mPlayerButton.setBackgroundDrawable(d1);
                }
            }
        }

        // Simple vibrate
        Utils.vibrate(mContext);
    }

    public void setMPlayerButtonBackgroundOff() {
        mPlayerButton.setBackgroundDrawable(d1);
    }

    public void setMPlayerButtonBackgroundOn() {
        mPlayerButton.setBackgroundDrawable(d2);
    }

    /**
     * Once connected, the fragment becomes the service's client, so onError and the initialize
     * callbacks reach it, and the controls are synced at once.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder serviceBinder) {
            Debug.Log("service connected");

            // Cast the IBinder and get the MediaPlayerService instance
            MediaPlayerService.MediaPlayerBinder binder =
                    (MediaPlayerService.MediaPlayerBinder) serviceBinder;

            mStreamingService = binder.getService();
            mStreamingService.setClient(PlayerTabletFragment.this);

            mBound = true;

            refreshControlsState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service's process dies unexpectedly, not on unbind.
            // That is why onDestroyView and shutdownService clear mBound themselves.
            mBound = false;
        }
    };

    @Override
    public void onPause() {
        super.onPause();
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
        // Unbinding does not stop a service that was started with startService, so playback can
        // continue after this view is gone.
        if (mBound) {
            mContext.unbindService(mConnection);
            mBound = false;
        }
        super.onDestroyView();
    }

    /**
     * The button is checked and shows d1 only when the player is playing and this fragment's tag
     * equals the label of the station last started. With tag "Radio" and label "Radio" the button
     * is checked; with label "News" it is unchecked, so only the matching fragment appears to
     * play.
     */
    public void refreshControlsState() {
        if (mBound) {

            if (mStreamingService.getMediaPlayer().isPlaying()) {
                if (getTag().equals(Util.getCfg(mContext).onlyOneStreamStation.getStationLabel())) {
                    mPlayerButton.setChecked(true);
                    if (d1 != null || d2 != null)
                        mPlayerButton.setBackgroundDrawable(d1);
                } else {
                    mPlayerButton.setChecked(false);
                    if (d1 != null || d2 != null)
                        mPlayerButton.setBackgroundDrawable(d2);
                }

            } else {
                mPlayerButton.setChecked(false);
                if (d1 != null || d2 != null)
                    mPlayerButton.setBackgroundDrawable(d2);
            }

        }
    }

    /*Streaming */
    private boolean MediaPlayerServiceRunning() {
        // Looks for the service by its fully qualified class name among all running services.
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MediaPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Playback is stopped and the service unbound before stopService is called, because a service
     * with bound clients is not destroyed by stopService. When the fragment is not bound, only
     * stopService is issued.
     */
    public void shutdownService() {
        if (mBound) {
            mStreamingService.stopMediaPlayer();
            mContext.unbindService(mConnection);
            mBound = false;
        }

        // Stop media player service
        Intent intent = new Intent(mContext, MediaPlayerService.class);
        mContext.stopService(intent);
    }

    /*  CALLBACKS */

    @Override
    public void onInitializePlayerStart(String url) {
        Debug.Log("Llamada a onInitializePlayerStart. Mostar cargando");
    }

    @Override
    public void onInitializePlayerSuccess() {
        Debug.Log("Llamada a onInitializePlayerSuccess. Mostar progreso");
    }

    @Override
    public void onError() {
        // Any player error tears the service down completely. A new service is started only when
        // bindToService runs again.
        shutdownService();

        Toast.makeText(mContext, R.string.ha_ocurrido_un_error_intentando_conectar_con_el_servicio, Toast.LENGTH_LONG).show();
    }
}
