/*
 * Lets the user pick a time of day and repeat days for a Profile passed in the launching intent,
 * then returns the edited profile as the activity result. onResume reads the profile extra and
 * calls updateLayout. updateLayout builds the hour, minute and optional AM/PM wheels according to
 * the 24-hour preference, loads the profile's values into them and wires the buttons. OK turns the
 * wheel positions back into a 0–23 hour plus a day bitmask and returns RESULT_OK; Clear returns
 * the profile with no time and no days; Cancel returns RESULT_CANCELED with no data.
 * militaryTimeMode carries the chosen layout from setup to the OK handler.
 */
package com.selnelix.volumemanager.UI;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.selnelix.core.AngleActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.base.ProfileHelper;
import com.selnelix.volumemanager.pro.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetSchedule extends AngleActivity {
	private Profile profile;
	/**
	 * Set in updateLayout and read by the OK handler, so a click converts wheel positions with the
	 * same mapping the wheels were built with.
	 */
	private boolean militaryTimeMode;
	private WheelView mHoursWheel;
	private WheelView mAmPmWheel;
	private WheelView mMinutesWheel;
	private CheckBox monday;
	private CheckBox tuesday;
	private CheckBox wednesday;
	private CheckBox thursday;
	private CheckBox friday;
	private CheckBox saturday;
	private CheckBox sunday;

	@Override
	protected void onResume() {
		super.onResume();

		// Read afresh from the launching intent on every resume, so the layout is rebuilt from the
		// profile as it was passed in, not from unsaved wheel positions. A missing extra closes
		// the screen, because every handler below writes into profile.
		profile = getIntent().getParcelableExtra(Constants.PROFILE_INTENT_EXTRA);
		if (profile == null) {
			finish();
			return;
		}

		updateLayout();
	}

	@Override
	protected void updateLayout() {
		setContentView(R.layout.setschedule);

		boolean is24HourMode = ProfileHelper.get24HourMode(this, PreferenceManager.getDefaultSharedPreferences(this));

		if (is24HourMode) {
			militaryTimeMode = true;

			mHoursWheel = (WheelView) findViewById(R.id.hours);
			// Here the item index equals the hour, 0 to 23, so the profile's hour is used directly
			// as the index.
			mHoursWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
			mHoursWheel.setCyclic(true);

			mMinutesWheel = (WheelView) findViewById(R.id.mins);
			mMinutesWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
			mMinutesWheel.setCyclic(true);

			findViewById(R.id.am_pm).setVisibility(View.GONE);

			// Negative hours or minutes mark a profile with no scheduled time (Clear writes -1);
			// such profiles start the wheels at 00:00.
			if (profile.hours >= 0 && profile.minutes >= 0) {
				mHoursWheel.setCurrentItem(profile.hours);
				mMinutesWheel.setCurrentItem(profile.minutes);
			} else {
				mHoursWheel.setCurrentItem(0);
				mMinutesWheel.setCurrentItem(0);
			}
		} else {
			militaryTimeMode = false;

			mHoursWheel = (WheelView) findViewById(R.id.hours);
			// Values 1 to 12 sit at indices 0 to 11, so index 11 shows 12.
			mHoursWheel.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
			mHoursWheel.setCyclic(true);

			mMinutesWheel = (WheelView) findViewById(R.id.mins);
			mMinutesWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
			mMinutesWheel.setCyclic(true);

			String[] amPm = new String[2];
			amPm[0] = getString(R.string.am);
			amPm[1] = getString(R.string.pm);
			mAmPmWheel = (WheelView) findViewById(R.id.am_pm);
			mAmPmWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, amPm));
			mAmPmWheel.setCyclic(false);

			if (profile.hours >= 0 && profile.minutes >= 0) {
				// Hours 12 to 23 are PM. Hour 12 goes to index 11 (shows 12); other hours use
				// hours - 13, e.g. 14 gives index 1, which shows 2.
				if (profile.hours > 11) {
					mAmPmWheel.setCurrentItem(1);
					if (profile.hours == 12) {
						mHoursWheel.setCurrentItem(11);
					} else {
						mHoursWheel.setCurrentItem(profile.hours - 13);
					}
				} else {
					mAmPmWheel.setCurrentItem(0);
					mHoursWheel.setCurrentItem(profile.hours - 1);
				}
				mMinutesWheel.setCurrentItem(profile.minutes);
			} else {
				// With no time set the wheels show 12 AM, which the OK handler turns into hour 0,
				// the same midnight default as 24-hour mode.
				mHoursWheel.setCurrentItem(11);
				mMinutesWheel.setCurrentItem(0);
				mAmPmWheel.setCurrentItem(0);
			}
		}

		final Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In 12-hour mode the index becomes a 0–23 hour: PM index 11 gives 12 and other PM
				// indices add 13 (index 1 gives 14); AM index 11 gives 0 and other AM indices add
				// 1 (index 2 gives 3).
				profile.hours = mHoursWheel.getCurrentItem();
				if (!militaryTimeMode) {
					if (mAmPmWheel.getCurrentItem() > 0) {
						if (mHoursWheel.getCurrentItem() == 11) {
							profile.hours = 12;
						} else {
							profile.hours += 13;
						}
					} else {
						if (mHoursWheel.getCurrentItem() == 11) {
							profile.hours = 0;
						} else {
							profile.hours++;
						}
					}
				}

				profile.minutes = mMinutesWheel.getCurrentItem();

				// Monday-to-Sunday order matches the DaysOfWeek bit numbering Mon=0 ... Sun=6.
				boolean[] booleans = { monday.isChecked(), tuesday.isChecked(), wednesday.isChecked(), thursday.isChecked(), friday.isChecked(),
					saturday.isChecked(), sunday.isChecked() };
				profile.days.setBooleanArray(booleans);

				Intent profileIntent = new Intent();
				profileIntent.putExtra(Constants.PROFILE_INTENT_EXTRA, profile);
				setResult(Activity.RESULT_OK, profileIntent);
				finish();
			}
		});

		final Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		final Button clearButton = (Button) findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the no-time marker that updateLayout tests with >= 0, and DaysOfWeek(0)
				// means no repeat days.
				profile.hours = -1;
				profile.minutes = -1;
				profile.days = new Profile.DaysOfWeek(0);

				Intent profileIntent = new Intent();
				profileIntent.putExtra(Constants.PROFILE_INTENT_EXTRA, profile);
				setResult(Activity.RESULT_OK, profileIntent);
				finish();
			}
		});

		// The checkbox fields are assigned after the listeners are created. This works because the
		// OK handler reads them only when clicked, after updateLayout has returned.
		monday = (CheckBox) findViewById(R.id.monday);
		tuesday = (CheckBox) findViewById(R.id.tuesday);
		wednesday = (CheckBox) findViewById(R.id.wednesday);
		thursday = (CheckBox) findViewById(R.id.thursday);
		friday = (CheckBox) findViewById(R.id.friday);
		saturday = (CheckBox) findViewById(R.id.saturday);
		sunday = (CheckBox) findViewById(R.id.sunday);
		boolean[] days = profile.days.getBooleanArray();
		monday.setChecked(days[0]);
		tuesday.setChecked(days[1]);
		wednesday.setChecked(days[2]);
		thursday.setChecked(days[3]);
		friday.setChecked(days[4]);
		saturday.setChecked(days[5]);
		sunday.setChecked(days[6]);
	}
}
