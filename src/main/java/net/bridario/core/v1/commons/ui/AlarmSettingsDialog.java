/*
 * Shows a date picker and a time picker in a dialog-styled activity that slides in from the
 * bottom. Save packs the chosen minute into a Calendar extra and returns it with RESULT_OK. Cancel
 * and Back only close the activity and set no result. Every exit goes through closeActivity, so
 * the slide-down animation runs on all paths.
 */
package net.bridario.core.v1.commons.ui;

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

public class AlarmSettingsDialog extends Activity implements View.OnClickListener {

	public SharedPreferences preferences;

	private ViewGroup mLayoutRootNode;

	private DatePicker mDateAlarmView;
	private TimePicker mTimeAlarmView;

	private View mSaveButton;
	private View mCancelView;

	private String mColor1 = "";

	private Context mContext = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_alarm_settings);
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);

		// Keeps the soft keyboard hidden when the window opens, even if a picker field takes
		// focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mColor1 = Util.getCfg(mContext).mainColorHEX;
		setupWidgets();

	}

	private void setupWidgets() {
		mLayoutRootNode = (ViewGroup) findViewById(R.id.rootNode);

		mDateAlarmView = (DatePicker) findViewById(R.id.dayAlarm);
		mTimeAlarmView = (TimePicker) findViewById(R.id.timeAlarm);

		mSaveButton = findViewById(R.id.btnSave);
		mCancelView = findViewById(R.id.btnCancel);
		// On API levels above 10, Save gets a left-rounded background and Cancel a right-rounded
		// one, each with 11dp of vertical padding converted to pixels. Older levels keep the
		// backgrounds set in the layout.
		if (Build.VERSION.SDK_INT > 10) {
			int padding = Utils.convertFromDipToPixels(this, 11);
			mSaveButton.setBackgroundResource(R.drawable.bg_button_rounded_left_corners);
			mSaveButton.setPadding(0, padding, 0, padding);

			mCancelView.setBackgroundResource(R.drawable.bg_button_rounded_right_corners);
			mCancelView.setPadding(0, padding, 0, padding);
		}
		mSaveButton.setOnClickListener(this);
		mCancelView.setOnClickListener(this);

		// Applies the font starting from the root node; it runs after the widgets are looked up
		// and wired.
		FontUtils.setTypeFace(mContext, mLayoutRootNode, FontUtils.Font.ANOMOLY_REGULAR, true, false);
	}

	@Override
	public void onClick(View view) {
		if (view == mCancelView) {
			closeActivity();
		} else if (view == mSaveButton) {

			// Building a calendar with the date selected
			Calendar calendarDate = Calendar.getInstance();
			// DatePicker months are 0-based, the same as Calendar. set() leaves seconds and
			// milliseconds at the current time, so they are cleared to give the exact minute.
			calendarDate.set(mDateAlarmView.getYear(), mDateAlarmView.getMonth(), mDateAlarmView.getDayOfMonth(), mTimeAlarmView.getCurrentHour(),
					mTimeAlarmView.getCurrentMinute());
			calendarDate.set(Calendar.SECOND, 0);
			calendarDate.set(Calendar.MILLISECOND, 0);

			Intent intentResponse = new Intent();
			// Calendar is Serializable, so it travels as a serializable extra, and callers must
			// read it back under this exact key.
			intentResponse.putExtra("com.bridario.puublix.extra2.calendar_date", calendarDate);
			setResult(RESULT_OK, intentResponse);

			closeActivity();
		}
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	private void closeActivity() {
		// The exit animation is replaced after finish(). The enter slot of 0 means the activity
		// underneath appears with no animation of its own.
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}

}
