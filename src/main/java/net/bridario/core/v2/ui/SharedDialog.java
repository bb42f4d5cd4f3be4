/*
 * Shows a points message for three seconds, then closes with result code 1. The text comes from
 * the shared_puntos string with its "XXX" placeholder replaced by the "Points" extra. The timer
 * starts in onResume and is cancelled in onPause, so each return to the foreground restarts the
 * full three seconds.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.tienda5334id2420.R;

public class SharedDialog extends Activity {

    private ViewGroup mLayoutRootNode;

	private TextView textPoints;

	private String points = "";

	private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shared);
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

		// The caller must pass "Points", since String.replace throws on a null replacement.
		points = getIntent().getStringExtra("Points");

		textPoints = (TextView) findViewById(R.id.textPoints);

		textPoints.setText(getApplicationContext().getResources().getString(R.string.shared_puntos).replace("XXX", points));
	}

	@Override
	protected void onResume() {
		super.onResume();

		mTimer = new CountDownTimer(3000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// Only the timed close sets result 1; closing with Back leaves the result unset.
				setResult(1);
				finish();
			}
		}.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        finish();
		// No enter animation is used; this screen slides out downward.
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }

}
