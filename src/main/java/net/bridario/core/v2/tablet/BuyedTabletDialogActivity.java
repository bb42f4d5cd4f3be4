/*
 * Shows a short confirmation dialog that slides up and closes itself one second after it is
 * resumed, or earlier on Back.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import net.bridario.tienda5334id2420.R;

public class BuyedTabletDialogActivity extends Activity {

    // Context
    private ViewGroup mLayoutRootNode;

    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_buyed);

        //spin in from bottom of screen
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A one-second timer with a single interval: onTick does nothing and onFinish closes the
        // activity. A new one is created in each onResume, so coming back from a pause restarts
        // the full second.
        mTimer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                BuyedTabletDialogActivity.this.finish();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops a paused dialog from finishing itself in the background; the timer
        // is only built in onResume.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        // close this activity
        finish();
        //spin back down
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
