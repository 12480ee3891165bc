/*
 * Edits one volume profile: a label, six stream volumes, ringer and notification vibrate flags,
 * and a schedule time with weekdays. The profile arrives as an intent extra, and a missing extra
 * means a new profile. Save inserts a new row first when needed, takes the row id from the
 * returned URI, and then writes every field through ProfileHelper.setProfile. When the layout has
 * no schedule_button, the schedule is edited inline on wheels and checkboxes. Otherwise
 * SetSchedule is started for a result, and onActivityResult copies back its hours, minutes and
 * days. The ringer and notification bars mirror each other when a one-time probe of the
 * AudioManager finds the two streams move together.
 */
package com.selnelix.volumemanager.UI;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selnelix.core.AngleActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.base.Profile.DaysOfWeek;
import com.selnelix.volumemanager.base.ProfileHelper;
import com.selnelix.volumemanager.pro.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class SetProfile extends AngleActivity{

	/**
	 * Intent extra key. When true, Save inserts a new database row before writing the fields, and
	 * the Apply and Delete buttons are hidden.
	 */
	public static final String ADD_IF_SAVED = "add_if_saved";

	/**
	 * Set from ADD_IF_SAVED, and forced true when the intent carries no profile. It decides
	 * insert-then-update on Save and which buttons are shown.
	 */
	private boolean justAdded;

	private EditText label;

	private SeekBar ringerSeekBar;
	private SeekBar notificationSeekBar;
	private SeekBar mediaSeekBar;
	private SeekBar alarmSeekBar;
	private SeekBar systemSeekBar;
	private SeekBar voiceSeekBar;

	private TextView ringerProgressText;
	private TextView notificationProgressText;
	private TextView mediaProgressText;
	private TextView alarmProgressText;
	private TextView systemProgressText;
	private TextView voiceProgressText;
	private TextView scheduleText;

	/**
	 * Read in onCreate before updateLayout runs. Each is used as its seek bar's max and as the
	 * denominator of the "progress / max" text.
	 */
	private int maxRingerVolume;
	private int maxNotificationVolume;
	private int maxMediaVolume;
	private int maxAlarmVolume;
	private int maxSystemVolume;
	private int maxVoiceVolume;

	private CheckBox ringerVibrate;
	private CheckBox notificationVibrate;

	// HACK find a better way to embed schedule into Profile
	private int id;
	/**
	 * Always kept in 24-hour form, 0 to 23. A value of -1 in hours or minutes means no time is
	 * set, and Save then passes the profile as disabled.
	 */
	private int hours;
	private int minutes;
	private DaysOfWeek days;
	// END HACK

	// tablet layout: schedule is edited inline instead of in SetSchedule
	private boolean tablet = false;
	/**
	 * True when the hours wheel shows 0 to 23 with no AM/PM wheel. The save handler reads it to
	 * decide whether the wheel index needs converting.
	 */
	private boolean militaryTimeMode;
	/**
	 * The wheels and day checkboxes are bound only in the inline (tablet) layout and stay null on
	 * phones.
	 */
	private WheelView mHoursWheel;
	private WheelView mMinutesWheel;
	private WheelView mAmPmWheel;
	private CheckBox monday;
	private CheckBox tuesday;
	private CheckBox wednesday;
	private CheckBox thursday;
	private CheckBox friday;
	private CheckBox saturday;
	private CheckBox sunday;

	/**
	 * Request code for SetSchedule, matched again in onActivityResult.
	 */
	private final int scheduleCode = 42;

	/**
	 * The profile from the launching intent, later replaced by the one SetSchedule returns.
	 */
	private Profile mProfile;

	/**
	 * Null until isRingerNotifVolumeCoupled first probes the device, then cached for this activity
	 * instance.
	 */
	private Boolean isVolumeCoupled = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The max volumes must be known before updateLayout, which sets them as seek bar maxima.
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// get max volume for each stream
		maxRingerVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
		maxNotificationVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		maxMediaVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		maxAlarmVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		maxSystemVolume = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		maxVoiceVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

		updateLayout();
	}

	@Override
	protected void updateLayout() {
		// Each call inflates a fresh layout and reloads every field from the launching intent, so
		// values picked in the widgets are not carried across calls.
		setContentView(R.layout.setprofile);

		Intent i = getIntent();
		mProfile = i.getParcelableExtra(Constants.PROFILE_INTENT_EXTRA);
		justAdded = i.getBooleanExtra(ADD_IF_SAVED, false);
		// An existing profile copies its id and schedule into the fields that Save and the
		// schedule widgets read.
		if (mProfile != null) { // existing profile
			// HACK - init schedule
			id = mProfile.id;
			days = mProfile.days;
			hours = mProfile.hours;
			minutes = mProfile.minutes;
		} else { // new profile
			// Without a profile there is no row yet, so justAdded is forced true and the id is
			// only known after the insert on Save.
			justAdded = true;
			// HACK - init schedule
			hours = -1;
			minutes = -1;
			days = new DaysOfWeek(0);
		}
		Button saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// if user added a new profile then insert it into db
				if (justAdded) {
					ContentResolver cr = getContentResolver();
					// The new row's id is path segment 1 of the returned URI. For example, a path
					// of /profiles/7 gives segments "profiles" and "7", so id becomes 7.
					// Integer.parseInt throws if that segment is not numeric.
					Uri resultUri = ProfileHelper.addProfile(cr);
					// get id of newly inserted profile for updating label
					String resultId = resultUri.getPathSegments().get(1);
					id = Integer.parseInt(resultId);
				}
				// get label from UI
				String label_string = label.getText().toString().trim();
				// if user didn't give any name for profile, one is provided
				if (label_string == null || label_string.length() == 0) {
					// toString never returns null here, so only the empty case applies. For id 7
					// the label becomes the profile_label string, a space, then 7.
					label_string = getString(R.string.profile_label) + " " + id;
				}

				// get time and days from the inline schedule widgets
				if (tablet) {
					// The 12-hour hours wheel uses index 0 to 11 to show 1 to 12. PM maps index 11
					// (12 PM) to 12 and any other index i to i+13, so index 2 (3 PM) becomes 15.
					// AM maps index 11 (12 AM) to 0 and index i to i+1, so index 6 becomes 7. This
					// reverses the mapping used when loading the wheels.
					hours = mHoursWheel.getCurrentItem();

					if (!militaryTimeMode) {
						if (mAmPmWheel.getCurrentItem() > 0) {
							if (mHoursWheel.getCurrentItem() == 11) {
								hours = 12;
							} else {
								hours += 13;
							}
						} else {
							if (mHoursWheel.getCurrentItem() == 11) {
								hours = 0;
							} else {
								hours += 1;
							}
						}
					}

					minutes = mMinutesWheel.getCurrentItem();
					// Index 0 is Monday through index 6 Sunday, the same order getBooleanArray is
					// read in when the checkboxes are filled.
					boolean[] daysOfWeek = new boolean[7];
					daysOfWeek[0] = monday.isChecked();
					daysOfWeek[1] = tuesday.isChecked();
					daysOfWeek[2] = wednesday.isChecked();
					daysOfWeek[3] = thursday.isChecked();
					daysOfWeek[4] = friday.isChecked();
					daysOfWeek[5] = saturday.isChecked();
					daysOfWeek[6] = sunday.isChecked();
					// After this branch, hours and minutes are wheel values of 0 or more. So a
					// profile saved from the inline layout is always passed as enabled, and only
					// the phone layout can save with -1.
					days.setBooleanArray(daysOfWeek);
				}

				// save profile into database; only a profile with a time is enabled
				ProfileHelper.setProfile(SetProfile.this, id, hours >= 0 && minutes >= 0, label_string, ringerSeekBar.getProgress(),
						ringerVibrate.isChecked(), notificationSeekBar.getProgress(), notificationVibrate.isChecked(),
						mediaSeekBar.getProgress(), systemSeekBar.getProgress(), alarmSeekBar.getProgress(),
						voiceSeekBar.getProgress(), hours, minutes, days);

				// The activity closes without setting a result.
				finish();
			}
		});

		// A new profile has no row yet, because the insert happens only in the save handler, so
		// Cancel leaves the database untouched.
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// if user canceled, then we don't save/insert it to DB
				finish();
			}
		});

		// Apply button
		if (justAdded) {
			// if user creates a new profile right now he/she won't be able to apply this profile
			findViewById(R.id.apply_button).setVisibility(View.GONE);
			// no delete options as well because the profile hasn't been created yet
			findViewById(R.id.delete_button).setVisibility(View.GONE);
		} else {
			// Deletes by the id copied from the intent profile, then closes.
			Button deleteButton = (Button) findViewById(R.id.delete_button);
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ProfileHelper.deleteProfile(SetProfile.this, id);
					finish();
				}
			});
			Button applyButton = (Button) findViewById(R.id.apply_button);
			applyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pushes the current bar and checkbox values straight to the AudioManager
					// without saving them. The argument order here puts alarm before media, unlike
					// setProfile.
					ProfileHelper.applyProfile((AudioManager) getSystemService(AUDIO_SERVICE),
							ringerSeekBar.getProgress(), notificationSeekBar.getProgress(), alarmSeekBar.getProgress(),
							mediaSeekBar.getProgress(), systemSeekBar.getProgress(), voiceSeekBar.getProgress(),
							ringerVibrate.isChecked(), notificationVibrate.isChecked());
				}
			});
		}

		// schedule profile
		ImageButton scheduleButton = (ImageButton) findViewById(R.id.schedule_button);
		scheduleText = (TextView) findViewById(R.id.schedule_text);

		// handle schedule specific to tablets
		if (scheduleButton == null) {
			// The inline layout is recognised only by the lack of schedule_button.
			tablet = true;
			findViewById(R.id.schedule_text).setVisibility(View.GONE);
			monday = (CheckBox) findViewById(R.id.monday);
			tuesday = (CheckBox) findViewById(R.id.tuesday);
			wednesday = (CheckBox) findViewById(R.id.wednesday);
			thursday = (CheckBox) findViewById(R.id.thursday);
			friday = (CheckBox) findViewById(R.id.friday);
			saturday = (CheckBox) findViewById(R.id.saturday);
			sunday = (CheckBox) findViewById(R.id.sunday);

			// days is set in both branches above, so it is non-null on this path.
			boolean[] daysOfWeek = days.getBooleanArray();
			monday.setChecked(daysOfWeek[0]);
			tuesday.setChecked(daysOfWeek[1]);
			wednesday.setChecked(daysOfWeek[2]);
			thursday.setChecked(daysOfWeek[3]);
			friday.setChecked(daysOfWeek[4]);
			saturday.setChecked(daysOfWeek[5]);
			sunday.setChecked(daysOfWeek[6]);

			boolean is24HourMode = ProfileHelper.get24HourMode(this, PreferenceManager.getDefaultSharedPreferences(this));
			// stored values always use 24 hour mode
			// 12 hour mode is only for display
			// set adapters according to the 24 hour mode setting
			if (is24HourMode) {
				militaryTimeMode = true;
				mHoursWheel = (WheelView) findViewById(R.id.hours);
				// In 24-hour mode the wheel index equals the hour, so stored values are used
				// directly.
				mHoursWheel.setViewAdapter(new NumericWheelAdapter(SetProfile.this, 0, 23));
				mHoursWheel.setCyclic(true);

				mMinutesWheel = (WheelView) findViewById(R.id.mins);
				mMinutesWheel.setViewAdapter(new NumericWheelAdapter(SetProfile.this, 0, 59, "%02d"));
				mMinutesWheel.setCyclic(true);

				// no need for this AM/PM since there's 24 hour mode
				findViewById(R.id.am_pm).setVisibility(View.GONE);

				// An unscheduled profile shows 00:00. Saving from here then stores that time.
				if (hours >= 0 && minutes >= 0) {
					mHoursWheel.setCurrentItem(hours);
					mMinutesWheel.setCurrentItem(minutes);
				} else {
					mHoursWheel.setCurrentItem(0);
					mMinutesWheel.setCurrentItem(0);
				}
			} else {
				militaryTimeMode = false;
				mHoursWheel = (WheelView) findViewById(R.id.hours);
				// 12 hour mode forces the user to look up AM/PM as well
				mHoursWheel.setViewAdapter(new NumericWheelAdapter(SetProfile.this, 1, 12));
				mHoursWheel.setCyclic(true);

				mMinutesWheel = (WheelView) findViewById(R.id.mins);
				mMinutesWheel.setViewAdapter(new NumericWheelAdapter(SetProfile.this, 0, 59, "%02d"));
				mMinutesWheel.setCyclic(true);

				final String[] amPm = new String[] { getString(R.string.am), getString(R.string.pm) };
				mAmPmWheel = (WheelView) findViewById(R.id.am_pm);
				mAmPmWheel.setViewAdapter(new ArrayWheelAdapter<String>(SetProfile.this, amPm));
				mAmPmWheel.setCyclic(false);

				if (hours >= 0 && minutes >= 0) {
					// convert the stored 24 hour value to the 12 hour wheels
					if (hours > 11) {
						mAmPmWheel.setCurrentItem(1);
						if (hours == 12) {
							mHoursWheel.setCurrentItem(11);
						} else {
							mHoursWheel.setCurrentItem(hours - 13);
						}
					} else {
						mAmPmWheel.setCurrentItem(0);
						mHoursWheel.setCurrentItem(hours - 1);
					}
					mMinutesWheel.setCurrentItem(minutes);
				} else {
					// Unscheduled defaults to index 11 with AM, shown as 12 AM, which Save
					// converts to hour 0.
					mHoursWheel.setCurrentItem(11);
					mMinutesWheel.setCurrentItem(0);
					mAmPmWheel.setCurrentItem(0);
				}
			}
		} else {
			// handle schedule specific to phones (non-tablets)
			scheduleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Packs the current widget values and schedule into a temporary profile passed
					// as disabled. SetSchedule sends a profile back under the same extra key.
					Intent i = new Intent(SetProfile.this, SetSchedule.class);
					Profile temp = new Profile(id, false, label.getText().toString().trim(), ringerSeekBar
							.getProgress(), ringerVibrate.isChecked(), notificationSeekBar.getProgress(),
							notificationVibrate.isChecked(), mediaSeekBar.getProgress(), systemSeekBar.getProgress(),
							alarmSeekBar.getProgress(), voiceSeekBar.getProgress(), days == null ? new DaysOfWeek(0)
									: days, hours, minutes);
					i.putExtra(Constants.PROFILE_INTENT_EXTRA, temp);
					startActivityForResult(i, scheduleCode);
				}
			});
			// The phone layout shows the schedule as a summary line instead of wheels.
			updateScheduleText();
		}

		// May be null in some layouts, so each listener checks it before moving focus there.
		final RelativeLayout scrollViewLayout = (RelativeLayout) findViewById(R.id.scrollviewlayout);

		ringerProgressText = (TextView) findViewById(R.id.ringer_progress);
		notificationProgressText = (TextView) findViewById(R.id.notification_progress);
		mediaProgressText = (TextView) findViewById(R.id.media_progress);
		alarmProgressText = (TextView) findViewById(R.id.alarm_progress);
		systemProgressText = (TextView) findViewById(R.id.system_progress);
		voiceProgressText = (TextView) findViewById(R.id.voice_progress);

		// The max is set before the listener and before the initial setProgress further down, so
		// that first call can fire onProgressChanged and fill in the text.
		ringerSeekBar = (SeekBar) findViewById(R.id.ringer_seekbar);
		ringerSeekBar.setMax(maxRingerVolume);
		ringerSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ringerProgressText.setText(progress + " / " + maxRingerVolume);

				// The first call probes the device and briefly changes its real ringer volume. It
				// already runs during layout when the initial progress is set.
				if (isRingerNotifVolumeCoupled()) {
					// This fires the notification listener, which sets the ringer bar in turn.
					// Mirroring runs both ways.
					notificationSeekBar.setProgress(progress);
				}
				// move focus to the scroll view layout
				if (scrollViewLayout != null) {
					findViewById(R.id.scrollviewlayout).requestFocusFromTouch();
				}
			}
		});

		notificationSeekBar = (SeekBar) findViewById(R.id.notification_seekbar);
		notificationSeekBar.setMax(maxNotificationVolume);
		notificationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				notificationProgressText.setText(progress + " / " + maxNotificationVolume);

				if (isRingerNotifVolumeCoupled()) {
					// Mirrors back into the ringer bar when the device couples the two streams.
					ringerSeekBar.setProgress(progress);
				}
				if (scrollViewLayout != null) {
					findViewById(R.id.scrollviewlayout).requestFocusFromTouch();
				}
			}
		});

		mediaSeekBar = (SeekBar) findViewById(R.id.media_seekbar);
		mediaSeekBar.setMax(maxMediaVolume);
		mediaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mediaProgressText.setText(progress + " / " + maxMediaVolume);

				if (scrollViewLayout != null) {
					findViewById(R.id.scrollviewlayout).requestFocusFromTouch();
				}
			}
		});

		alarmSeekBar = (SeekBar) findViewById(R.id.alarm_seekbar);
		alarmSeekBar.setMax(maxAlarmVolume);
		alarmSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				alarmProgressText.setText(progress + " / " + maxAlarmVolume);

				if (scrollViewLayout != null) {
					findViewById(R.id.scrollviewlayout).requestFocusFromTouch();
				}
			}
		});

		systemSeekBar = (SeekBar) findViewById(R.id.system_seekbar);
		systemSeekBar.setMax(maxSystemVolume);
		systemSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				systemProgressText.setText(progress + " / " + maxSystemVolume);

				if (scrollViewLayout != null) {
					findViewById(R.id.scrollviewlayout).requestFocusFromTouch();
				}
			}
		});

		voiceSeekBar = (SeekBar) findViewById(R.id.voice_seekbar);
		voiceSeekBar.setMax(maxVoiceVolume);
		voiceSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				voiceProgressText.setText(progress + " / " + maxVoiceVolume);

				if (scrollViewLayout != null) {
					findViewById(R.id.scrollviewlayout).requestFocusFromTouch();
				}
			}
		});

		label = (EditText) findViewById(R.id.profile_name);

		// Tapping anywhere in each indicator row toggles its hidden checkbox and swaps the on/off
		// image.
		LinearLayout indicatorRinger = (LinearLayout) findViewById(R.id.ringer_vibrate_indicator_layout);
		LinearLayout indicatorNotification = (LinearLayout) findViewById(R.id.notification_vibrate_indicator_layout);

		final ImageView ringerBarOnOff = (ImageView) indicatorRinger.findViewById(R.id.ringer_bar_onoff);
		final ImageView notificationBarOnOff = (ImageView) indicatorNotification.findViewById(R.id.notification_bar_onoff);

		ringerVibrate = (CheckBox) indicatorRinger.findViewById(R.id.ringer_vibrate_onoff);
		notificationVibrate = (CheckBox) indicatorNotification.findViewById(R.id.notification_vibrate_onoff);

		indicatorRinger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ringerVibrate.toggle();
				updateIndicator(ringerVibrate.isChecked(), ringerBarOnOff);
			}
		});

		indicatorNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				notificationVibrate.toggle();
				updateIndicator(notificationVibrate.isChecked(), notificationBarOnOff);
			}
		});

		// mProfile is null only when justAdded is already true. A profile passed with ADD_IF_SAVED
		// also gets these defaults, and its values and label are ignored.
		if (justAdded || mProfile == null) { // new profile
			// New profiles start with every stream at its maximum and both vibrate flags on.
			ringerSeekBar.setProgress(maxRingerVolume);
			notificationSeekBar.setProgress(maxNotificationVolume);
			mediaSeekBar.setProgress(maxMediaVolume);
			systemSeekBar.setProgress(maxSystemVolume);
			alarmSeekBar.setProgress(maxAlarmVolume);
			voiceSeekBar.setProgress(maxVoiceVolume);
			ringerVibrate.setChecked(true);
			notificationVibrate.setChecked(true);
			ringerBarOnOff.setImageResource(R.drawable.ic_indicator_on);
			notificationBarOnOff.setImageResource(R.drawable.ic_indicator_on);
		} else {
			ringerSeekBar.setProgress(mProfile.ringer);
			notificationSeekBar.setProgress(mProfile.notification);
			mediaSeekBar.setProgress(mProfile.media);
			systemSeekBar.setProgress(mProfile.system);
			alarmSeekBar.setProgress(mProfile.alarm);
			voiceSeekBar.setProgress(mProfile.voice);

			// The texts are set here because setProgress with the bar's current value, such as 0
			// on a fresh bar, does not call onProgressChanged.
			ringerProgressText.setText(mProfile.ringer + " / " + maxRingerVolume);

			notificationProgressText.setText(mProfile.notification + " / " + maxNotificationVolume);

			mediaProgressText.setText(mProfile.media + " / " + maxMediaVolume);

			systemProgressText.setText(mProfile.system + " / " + maxSystemVolume);

			alarmProgressText.setText(mProfile.alarm + " / " + maxAlarmVolume);

			voiceProgressText.setText(mProfile.voice + " / " + maxVoiceVolume);

			ringerVibrate.setChecked(mProfile.ringerVibrate);
			ringerBarOnOff.setImageResource(mProfile.ringerVibrate ? R.drawable.ic_indicator_on : R.drawable.ic_indicator_off);

			notificationVibrate.setChecked(mProfile.notificationVibrate);
			notificationBarOnOff.setImageResource(mProfile.notificationVibrate ? R.drawable.ic_indicator_on
					: R.drawable.ic_indicator_off);

			label.setText(mProfile.label);
		}
	}

	/**
	 * Shows "not scheduled" when either value is -1. Otherwise it shows the repeat days, if any
	 * are set, followed by the formatted time. It is used only on the phone layout, where
	 * scheduleText is visible.
	 */
	private void updateScheduleText() {
		if (hours >= 0 && minutes >= 0) {
			String text = "";
			if (days != null && days.isRepeatSet()) {
				text = days.toString(this, false) + " ";
			}
			text = text + ProfileHelper.formatTime(this, hours, minutes, days);
			scheduleText.setText(text);
		} else {
			scheduleText.setText(R.string.not_scheduled);
		}
	}

	/**
	 * Only a RESULT_OK reply to scheduleCode is used. The schedule fields are replaced, while the
	 * volume widgets keep their current values.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == scheduleCode) {
			if (resultCode == RESULT_OK) {
				mProfile = data.getParcelableExtra(Constants.PROFILE_INTENT_EXTRA);
				hours = mProfile.hours;
				minutes = mProfile.minutes;
				days = mProfile.days;

				updateScheduleText();
			}
		}
	}

	/**
	 * Shows the on image when onOff is true and the off image otherwise.
	 */
	private void updateIndicator(boolean onOff, ImageView barOnOff) {
		barOnOff.setImageResource(onOff ? R.drawable.ic_indicator_on : R.drawable.ic_indicator_off);
	}

	/**
	 * Finds out whether setting the ringer volume also moves the notification volume. The ringer
	 * is nudged by one step, the two streams are compared, and the start state is restored. For
	 * example, with ringer 5, notification 5 and max 7, the ringer goes to 6: if notification
	 * reads 6 the streams are coupled, and if it stays 5 they are not. Starting from ringer 4 and
	 * notification 5, the nudge makes both 5, so the ringer is put back to 4 and they count as
	 * uncoupled only if notification stays at 5. This writes real device volumes with flags 0.
	 */
	private boolean isRingerNotifVolumeCoupled() {
		if (isVolumeCoupled != null) {
			return isVolumeCoupled;
		} else {
			// Defaults to TRUE. If code below throws an exception,
			// the cached result stays TRUE.
			isVolumeCoupled = true;

			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			int ringerMax = am.getStreamMaxVolume(AudioManager.STREAM_RING);
			int ringerVolume = am.getStreamVolume(AudioManager.STREAM_RING);
			int notificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			// remember whether ringer and notification volumes started out equal
			boolean soundVolumeWereSame = false;
			if (notificationVolume == ringerVolume) {
				soundVolumeWereSame = true;
			}

			// check whether changing the ringer volume also changes the notification volume
			int tempRingerVolume = (ringerVolume == ringerMax) ? ringerVolume - 1 : ringerVolume + 1;
			am.setStreamVolume(AudioManager.STREAM_RING, tempRingerVolume, 0);
			int ringerVolume2 = am.getStreamVolume(AudioManager.STREAM_RING);
			int notificationVolume2 = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			if (soundVolumeWereSame == false && notificationVolume2 == ringerVolume2) {
				am.setStreamVolume(AudioManager.STREAM_RING, ringerVolume, 0);
				ringerVolume2 = am.getStreamVolume(AudioManager.STREAM_RING);
				notificationVolume2 = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				if (notificationVolume2 != ringerVolume2) {
					isVolumeCoupled = false;
				}
			} else if (notificationVolume2 != ringerVolume2) {
				isVolumeCoupled = false;
			}

			// return the state where it was
			am.setStreamVolume(AudioManager.STREAM_RING, ringerVolume, 0);
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, notificationVolume, 0);
			return isVolumeCoupled;
		}
	}

}
