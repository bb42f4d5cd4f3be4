/*
 * Lets the user pick a birth date and returns it to the calling activity as a Calendar. Save
 * rejects any year outside 1901 through the current year with a toast and keeps the dialog open. A
 * valid date goes back under the "com.bridario.puublix.extra2.calendar_date" extra with RESULT_OK.
 * Cancel and back finish without setting a result, so the caller receives RESULT_CANCELED.
 * getRealMonth separately maps Spanish three-letter month abbreviations to Calendar's zero-based
 * month numbers.
 */
package net.bridario.core.v1.commons.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.tienda5334id2420.R;

public class SetBirthSettingsDialog extends Activity implements View.OnClickListener {

    private ViewGroup mLayoutRootNode;
    private DatePicker mDateAlarmView;
    private TimePicker mTimeAlarmView;
    private View mSaveButton, mCancelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_birth_settings);
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

        // Keeps the soft keyboard hidden when the dialog opens, even if a picker field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setupWidgets();
    }

    /**
     * Función usada para setear el Layout.
     */
    private void setupWidgets() {

        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mDateAlarmView  = (DatePicker) findViewById(R.id.dayAlarm);
        mSaveButton     = findViewById(R.id.btnSave);
        mCancelView     = findViewById(R.id.btnCancel);

        Calendar c = Calendar.getInstance();
        int year  = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day   = c.get(Calendar.DAY_OF_MONTH);

        // Only on API level 11 and later do the buttons get rounded-corner backgrounds, with Save
        // on the left and Cancel on the right. Their vertical padding is 11 dip converted to
        // pixels.
        if ( Build.VERSION.SDK_INT > 10) {
            int buttonsVPadding = Utils.convertFromDipToPixels(this, 11);

            mSaveButton.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
            mSaveButton.setPadding(0, buttonsVPadding, 0, buttonsVPadding);

            mCancelView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
            mCancelView.setPadding(0, buttonsVPadding, 0, buttonsVPadding);
        }

        mSaveButton.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        // Cambio la tipografía
        FontUtils.setTypeFace(this, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancelView) {
            closeActivity();
        } else if (v == mSaveButton) {

            // Starts from the current instant, so after set the date is the picked one while the
            // time-of-day fields keep the current time.
            Calendar calendarDate = Calendar.getInstance();

            // The accepted years run from 1901 to the current year inclusive. In year Y, picking Y
            // passes, but Y+1 or 1900 shows the invalid-date toast. Month and day are not checked,
            // so a later day of the current year also passes.
            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();

            // comprobación antes de establecer la fecha
            if (mDateAlarmView.getYear() > 1900 && mDateAlarmView.getYear() <= today.year)

                calendarDate.set(mDateAlarmView.getYear(), mDateAlarmView.getMonth(), mDateAlarmView.getDayOfMonth());

            else {
                Toast.makeText(this,R.string.fecha_invalida,Toast.LENGTH_LONG).show();
                // Returning here keeps the dialog open with no result set, so the user can pick
                // again.
                return;
            }


            Intent intentResponse = new Intent();
            // Calendar is Serializable, so it travels as a serializable extra. DatePicker months
            // are zero-based like Calendar's and pass through unchanged.
            intentResponse.putExtra("com.bridario.puublix.extra2.calendar_date", calendarDate);
            setResult(Activity.RESULT_OK, intentResponse);


            closeActivity();
        }
    }

    /**
     * Maps a Spanish three-letter month abbreviation, in any letter case, to a zero-based month:
     * "ENE" gives 0 and "dic" gives 11. Unrecognized text also returns 0, the same as January. A
     * null argument throws from toLowerCase.
     */
    public int getRealMonth(String month3letters) {
        switch (month3letters.toLowerCase()) {
            case "ene":
                return 0;
            case "feb":
                return 1;
            case "mar":
                return 2;
            case "abr":
                return 3;
            case "may":
                return 4;
            case "jun":
                return 5;
            case "jul":
                return 6;
            case "ago":
                return 7;
            case "sep":
                return 8;
            case "oct":
                return 9;
            case "nov":
                return 10;
            case "dic":
                return 11;
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Función que destruye la actividad actual.
     */
    private void closeActivity() {
        // The exit animation is set right after finish so that it applies to this closing
        // transition.
        finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
