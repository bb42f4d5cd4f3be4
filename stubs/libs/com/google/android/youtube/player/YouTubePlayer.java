// Stand-in for the YouTube Android Player API YouTubePlayer: the player handed to OnInitializedListener, with Provider and the listener.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video's thumbnail and prepares it, without playing it. */
    void cueVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
