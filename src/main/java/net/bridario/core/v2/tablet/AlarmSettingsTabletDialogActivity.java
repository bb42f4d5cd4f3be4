/*
 * Shows a tablet dialog where the user picks a date and a time, and returns them to the calling
 * activity as a Calendar result. onCreate inflates the layout, plays the slide-up entry animation
 * and keeps the soft keyboard hidden, then setupWidgets binds the pickers and wires both buttons
 * to this activity as click listener. Save builds the Calendar and sets RESULT_OK before closing.
 * Cancel and Back close through closeActivity without setting a result, so the caller receives the
 * default cancelled result.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

import net.bridario.core.v1.commons.util.Utils;
import net.bridario.core.v2.util.FontUtils;
import net.bridario.core.v2.util.Util;
import net.bridario.tienda5334id2420.R;

public class AlarmSettingsTabletDialogActivity extends Activity implements View.OnClickListener {

    // Context
    private ViewGroup mLayoutRootNode;
    private DatePicker mDateAlarmView;
    private TimePicker mTimeAlarmView;
    private View mSaveButton;
    private View mCancelView;
    public SharedPreferences preferences;

    private String mColor1 = "";

    private Context mContext = this;

    // OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarm_settings_tablet_dialog);
        //spin in from bottom of screen
        overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // get shared preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // initialize colors
        mColor1 = Util.getCfg(mContext).mainColorHEX;

        setupWidgets();
    }

    private void setupWidgets() {
        mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);
        mDateAlarmView = (DatePicker) findViewById(R.id.dayAlarm);
        mTimeAlarmView = (TimePicker) findViewById(R.id.timeAlarm);
        mSaveButton = findViewById(R.id.btnSave);
        mCancelView = findViewById(R.id.btnCancel);

        // On API 11 and above the buttons get rounded-corner backgrounds, Save on the left and
        // Cancel on the right, with 11 dp of vertical padding converted to pixels; the padding is
        // applied after the background so the explicit value is the one that stays.
        if (Build.VERSION.SDK_INT > 10) {
            int padding = Utils.convertFromDipToPixels(this, 11);
            mSaveButton.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
            mSaveButton.setPadding(0, padding, 0, padding);
            mCancelView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
            mCancelView.setPadding(0, padding, 0, padding);
        }

        mSaveButton.setOnClickListener(this);
        mCancelView.setOnClickListener(this);

        // Applies the font to every view under the root node, so it must run after the views are
        // found.
        FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ANOMOLY_REGULAR, true, false);
    }

    // OnClick
    @Override
    public void onClick(View view) {
        if (view == mCancelView) {
            closeActivity();
        } else if (view == mSaveButton) {
            // getInstance starts from the current moment and set replaces year, month, day, hour
            // of day and minute, so seconds and milliseconds keep their current values. DatePicker
            // months are zero-based like Calendar's, so getMonth passes through unchanged; for
            // example, 5 means June.
            Calendar calendarDate = Calendar.getInstance();
            calendarDate.set(
                    mDateAlarmView.getYear(),
                    mDateAlarmView.getMonth(),
                    mDateAlarmView.getDayOfMonth(),
                    mTimeAlarmView.getCurrentHour(),
                    mTimeAlarmView.getCurrentMinute());

            Intent intentResponse = new Intent();
            // Calendar is Serializable, so it travels as a serializable extra; the caller must
            // read it back under this same key.
            intentResponse.putExtra("com.bridario.puublix.extra2.calendar_date", calendarDate);
            setResult(Activity.RESULT_OK, intentResponse);
            closeActivity();
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Finishes and then overrides the exit transition so the dialog slides down; the override has
     * to follow finish to apply to this exit.
     */
    private void closeActivity() {
        // close this activity
        finish();
        //spin back down
        overridePendingTransition(0, R.anim.slideout_up_to_bottom);
    }
}
