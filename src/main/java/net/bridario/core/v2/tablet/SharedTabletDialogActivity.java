/*
 * Shows a message about points earned for sharing and closes itself after three seconds. onCreate
 * puts the "Points" extra in place of the XXX token in the shared_puntos string. onResume starts a
 * new countdown and onPause cancels it, so leaving and coming back restarts the full three
 * seconds.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bridario.tienda5334id2420.R;

public class SharedTabletDialogActivity extends Activity{

    private ViewGroup mLayoutRootNode;
    private TextView textPoints;
    private String points = "";
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shared);

        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
        points = getIntent().getStringExtra("Points");
        textPoints = (TextView) findViewById(R.id.textPoints);
        textPoints.setText(getApplicationContext().getResources().getString(R.string.shared_puntos).replace("XXX" , points));


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cierra el diálogo automáticamente a los 3 segundos
        timer = new CountDownTimer(3000, 1000) {


            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // Finishes with result code 1, while the back key sets no result and closes with
                // the slide-out animation.
                setResult(1);
                finish();

            }
        }.start();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.cancel();
            // Clearing the field means a later pause does not cancel the same timer again.
            timer = null;
        }
    }

    @Override
    public void onBackPressed(){
        closeActivity();
    }

    private void closeActivity(){
        finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }



}
