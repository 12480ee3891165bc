package com.selnelix.volumemanager.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Each action has one alarm: request code 0 with FLAG_CANCEL_CURRENT replaces any earlier
 * PendingIntent for the same action.
 */
public class Scheduler {

	/**
	 * Sets the alarm manager to call the restore receiver at the desired time.
	 * Also saves the state of the intent and time to the preferences so it can
	 * be recreated if needed.
	 * 
	 * @param context
	 * @param hours
	 * @param minutes
	 * @param desiredRingerVolume
	 */
	public static void scheduleVolumeRise(Context context, int hours,
			int minutes, int desiredRingerVolume) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Example: hours=1 and minutes=30 give now + 3,600,000 + 1,800,000 = now + 5,400,000 ms.
		// The products are int, so hours above 596 overflow before they are added to the long.
		long time = System.currentTimeMillis() + (hours * 60 * 60 * 1000)
				+ (minutes * 60 * 1000); // need this to be absolute time for
											// prefs!

		Intent intent = new Intent(Constants.VOLUME_RISE_INTENT);
		intent.putExtra(Constants.EXTRA_DESIRED_VOLUME, desiredRingerVolume);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, time, sender);

		// In case we need to recreate it
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(Constants.VOLUME_RISE_INTENT, time);
		editor.putInt(Constants.EXTRA_DESIRED_VOLUME, desiredRingerVolume);
		editor.commit();
	}

	public static void unscheduleVolumeRise(Context context) {

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(Constants.VOLUME_RISE_INTENT);
		// PendingIntent matching ignores extras, so this bare intent cancels the alarm set with a
		// "desired_volume" extra.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(sender);

		// Delete from prefs
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(Constants.VOLUME_RISE_INTENT);
		editor.remove(Constants.EXTRA_DESIRED_VOLUME);
		editor.commit();
	}

	/**
	 * Called to simply set the next profile to be executed.
	 * 
	 * @param context
	 */
	public static void setNextProfile(Context context) {
		// With no enabled profile left, any pending profile alarm is cancelled.
		Profile p = getNextProfile(context);
		if (p != null) {
			enableProfile(context, p, p.time);
		} else {
			disableProfile(context);
		}
	}

	/**
	 * Finds the enabled profile that will trigger at the VERY shortest time.
	 * One-time profiles whose time has already passed are disabled.
	 * 
	 * @param context
	 */
	public static Profile getNextProfile(Context context) {
		// Long.MAX_VALUE means none found yet. Strict < keeps the earliest row in cursor order on
		// ties.
		long smallestTime = Long.MAX_VALUE;
		long currentTime = System.currentTimeMillis();
		Profile nextProfile = null;

		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(Profile.Columns.CONTENT_URI,
				Profile.Columns.PROFILE_QUERY_COLUMNS, null, null, null);

		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					Profile p = new Profile(cur);
					if (p.enabled) {
						// Get repeat time, if applicable
						if (p.days.isRepeatSet()) {
							Calendar c = calculateTimeForProfile(p.hours,
									p.minutes, p.days);
							// Only the in-memory copy gets this time. It is what gets parceled
							// into the alarm.
							p.time = c.getTimeInMillis();

						} else if (p.time < currentTime) {
							/*
							 * If the profile's time is old we need to disable
							 * the profile so it doesnt trigger immediately.
							 */
							ProfileHelper.enableProfileInternal(context, p,
									false);
							// Disables without rescheduling, since this scan is already picking
							// the next alarm. The continue still advances via moveToNext.
							continue;
						}
						if (p.time < smallestTime) {
							smallestTime = p.time;
							nextProfile = p;
						}
					}
				} while (cur.moveToNext());
			}
			// A null cursor or an empty table yields null.
			cur.close();
		}
		return nextProfile;
	}

	/*
	 * Given a set time given by the user, returns the time in milliseconds that
	 * this profile should be enabled based on the corresponding days of the the
	 * week.
	 */
	public static Calendar calculateTimeForProfile(int hours, int minutes,
			Profile.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);

		// Check to see if the repeat set is in the past
		// For example, it's say 8pm and the repeat set in set to 10am. We can't
		// add 10am to the current date or the profile will happen in the
		// past!
		if (hours < nowHour || (hours == nowHour && minutes <= nowMinute)) {
			// The day is added before setting the hour, so Calendar handles month and year
			// rollover.
			c.add(Calendar.DAY_OF_YEAR, 1);
		}

		// Set the time, clear seconds and milliseconds
		c.set(Calendar.HOUR_OF_DAY, hours);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// Get the proper day of week given the repeat
		int addDays = daysOfWeek.getDaysUntilNextSetDay(c);
		// A zero or negative offset keeps the date already chosen.
		if (addDays > 0)
			c.add(Calendar.DAY_OF_WEEK, addDays);
		return c;
	}

	private static void enableProfile(Context context, Profile p,
			long atTimeInMillis) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(
				Constants.PROFILE_ACTION);

		// Place the entire parcelable object into the intent. That way we can
		// just rebuild the profile instead of requerying the ContentProvider
		Parcel parcel = Parcel.obtain();
		p.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		byte[] data = parcel.marshall();
		parcel.recycle();
		intent.putExtra(Constants.PROFILE_RAW_DATA, data);

		// Uses the same action and request code as disableProfile, so that cancel hits this alarm.
		// FLAG_CANCEL_CURRENT discards the previous profile's bytes.
		PendingIntent source = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, source);
	}

	private static void disableProfile(Context context) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(
				Constants.PROFILE_ACTION);
		PendingIntent source = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(source);
	}

}
