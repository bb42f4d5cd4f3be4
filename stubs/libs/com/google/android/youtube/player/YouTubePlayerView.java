// Stand-in for the YouTube Android Player API YouTubePlayerView: a view that initializes at once with a player that records the cued video (nothing is streamed).
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;
    private String cuedVideoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Answers at once with onInitializationSuccess(this, player, false). */
    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, new Player(), false);
    }

    /** Stand-in: the id of the last video cued in this view's player, or null. */
    public String getCuedVideoId() {
        return cuedVideoId;
    }

    private final class Player implements YouTubePlayer {
        @Override
        public void cueVideo(String videoId) {
            cuedVideoId = videoId;
            label.setText(videoId != null ? "https://www.youtube.com/watch?v=" + videoId : null);
        }
    }
}
