/*
 * Shows the dialog_buyed layout sliding up from the bottom and closes it one second later; the
 * timer starts in onResume and is cancelled in onPause, so returning to the screen restarts a full
 * second.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;

import net.bridario.tienda5334id2420.R;

public class BuyedDialog extends Activity {

    private ViewGroup mLayoutRootNode;

    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buyed);
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
    }

    protected void onResume() {
        super.onResume();
        // onTick does nothing; only onFinish matters, and it closes the screen with the default
        // exit animation.
        mTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {
                BuyedDialog.this.finish();
            }

        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTimer != null) {
            // Cancelling here stops the screen from finishing while it is hidden.
            mTimer.cancel();
        }
    }

    public void onBackPressed() {
        // The back key closes the screen with the slide-down animation instead of the default one.
        closeActivity();
    }

    private void closeActivity() {
        finish();
        overridePendingTransition(0,R.anim.slideout_up_to_bottom);
    }
}
