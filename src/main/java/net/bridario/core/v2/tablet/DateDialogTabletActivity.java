/*
 * Shows a tablet dialog where the user picks a date and returns it to the caller as a Calendar
 * extra, after rejecting years outside 1901 to the current year. onCreate inflates the layout,
 * slides in from the bottom, hides the keyboard and wires the buttons in setupWidgets. onClick
 * handles Save and Cancel. Back and Cancel both leave through closeActivity with no result set, so
 * the caller receives the default cancelled result. An invalid year keeps the dialog open with a
 * toast so the user can pick again.
 */
package net.bridario.core.v2.tablet;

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

public class DateDialogTabletActivity extends Activity implements View.OnClickListener {

    private ViewGroup mLayoutRootNode;
    private DatePicker mDateAlarmView;
    private TimePicker mTimeAlarmView;
    private View mSaveButton;
    private View mCancelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_birth_settings);
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setupWidgets();
    }

    private void setupWidgets() {
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mDateAlarmView = (DatePicker) findViewById(R.id.dayAlarm);

        mSaveButton = findViewById(R.id.btnSave);
        mCancelView = findViewById(R.id.btnCancel);
        Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);

        // On API 11 and above both buttons get rounded-corner backgrounds, left for Save and right
        // for Cancel, and 11 dp of vertical padding converted to pixels, set after the background
        // so this value is the one kept.
        if (Build.VERSION.SDK_INT > 10) {
            int padding = Utils.convertFromDipToPixels(this, 11);
            mSaveButton.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
            mSaveButton.setPadding(0, padding, 0, padding);
            mCancelView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
            mCancelView.setPadding(0, padding, 0, padding);
        }

        mSaveButton.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        // Applies the font to every view under the root node found above.
        FontUtils.setTypeFace(DateDialogTabletActivity.this, mLayoutRootNode, FontUtils.Font.ROBOTO_REGULAR, true, false);
    }
    public void onClick(View view) {
        if (view == mCancelView) {
            closeActivity();
        } else if (view == mSaveButton) {
            // Only year, month and day are set below, so the hour, minute, seconds and
            // milliseconds keep the current time of day.
            Calendar calendarDate = Calendar.getInstance();

            // The current year comes from a Time set to now in the device's current timezone, and
            // it bounds the accepted range.
            Time today = new Time(Time.getCurrentTimezone());
            today.setToNow();

            int yearNow = today.year;
            // Accepts years from 1901 up to the current year inclusive. For example, 1900 and next
            // year are both rejected.
            if (mDateAlarmView.getYear() > 1900 && mDateAlarmView.getYear() <= yearNow) {

                calendarDate.set(mDateAlarmView.getYear(), mDateAlarmView.getMonth(), mDateAlarmView.getDayOfMonth());
                // The chosen date goes back under the same extra key the alarm dialog uses, with
                // RESULT_OK, before the dialog closes.
                Intent intentResponse = new Intent();
                intentResponse.putExtra("com.bridario.puublix.extra2.calendar_date", calendarDate);
                setResult(Activity.RESULT_OK, intentResponse);
                closeActivity();
            } else {
                // The dialog stays open on an invalid year, so the user can correct the picker and
                // press Save again.
                Toast.makeText(this, R.string.fecha_invalida, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Maps a three-letter month abbreviation, compared in lowercase, to Calendar's zero-based
     * month index; for example, "Ago" lowers to "ago" and returns 7. Any unrecognised text also
     * returns 0, the same index as "ene", and a null argument throws from toLowerCase.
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
            default:
                return 0;
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Finishes, then overrides the exit transition so the dialog slides back down; the override
     * must come after finish.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
