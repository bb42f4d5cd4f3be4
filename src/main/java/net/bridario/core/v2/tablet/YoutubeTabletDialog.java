/*
 * Plays a YouTube video inside a tablet dialog. onCreate reads the "idVideo" extra and initializes
 * the YouTubePlayerView with this activity as its listener. getYouTubePlayerProvider returns that
 * same view to YouTubeFailureRecoveryActivity.
 */
package net.bridario.core.v2.tablet;

import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import net.bridario.core.v2.ui.YouTubeFailureRecoveryActivity;
import net.bridario.tienda5334id2420.R;

public class YoutubeTabletDialog extends YouTubeFailureRecoveryActivity{


    private ViewGroup mLayoutRootNode;
    private String idVideo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_youtube);

        // Fades the dialog in. closeActivity uses the matching fade-out.
        overridePendingTransition(android.R.anim.fade_in, 0);


        idVideo = getIntent().getStringExtra("idVideo");

        setupWidgets();

        YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    private void setupWidgets(){
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);


    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // A restored player keeps its previous state, so the video is only cued on the first
        // initialization.
        if (!wasRestored) {

            // cueVideo loads the video without starting playback, so the user has to press play.
            player.cueVideo(idVideo);

        }
    }

    /**
     * Returns the {@link YouTubePlayer.Provider} used to initialize the
     * YouTubePlayerView
     */
    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }



    /**
     * Finishes the dialog and replaces the default exit animation with a fade-out.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

}
