/*
 * Stores and schedules volume profiles through the app's content provider and applies a profile's
 * levels to the device audio streams. Each write that changes which profile fires next (edit,
 * delete, enable) is followed by Scheduler.setNextProfile, which re-reads every row and re-arms or
 * cancels the single profile alarm. One-time profiles keep an absolute trigger time in TIME, while
 * repeating ones store 0 there and get their next time recomputed by the scheduler. It also
 * formats a profile's next trigger time in the user's chosen 12- or 24-hour style.
 */
package com.selnelix.volumemanager.base;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Calendar;

public class ProfileHelper {

	/**
	 * Inserts a row holding only ENABLED = 0 and returns the provider's Uri for it, whose id can
	 * then be passed to setProfile to fill in the remaining columns.
	 */
	public static Uri addProfile(ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put(Profile.Columns.ENABLED, 0);
		return cr.insert(Profile.Columns.CONTENT_URI, values);
	}

	public static void setProfile(Context context, int id, boolean enabled,
			String label, int ringerVolume, boolean ringerVibrate,
			int notificationVolume, boolean notificationVibrate,
			int mediaVolume, int systemVolume, int alarmVolume, int voiceVolume,
			int hour, int minutes, Profile.DaysOfWeek daysOfWeek) {

		ContentValues values = new ContentValues(12);
		ContentResolver cr = context.getContentResolver();
		long time;
		// A repeating profile stores TIME 0 because the scheduler recomputes its next occurrence
		// on each pass; a one-time profile stores its absolute next occurrence, e.g. 10:00
		// requested at 20:00 becomes 10:00 tomorrow.
		if (daysOfWeek == null || daysOfWeek.isRepeatSet()) {
			time = 0;
		} else {
			time = Scheduler.calculateTimeForProfile(hour, minutes, daysOfWeek)
					.getTimeInMillis();
		}

		values.put(Profile.Columns.ENABLED, enabled ? 1 : 0);
		values.put(Profile.Columns.HOURS, hour);
		values.put(Profile.Columns.MINUTES, minutes);
		// With null days the DAYS column is left out of the update, so the row keeps its previous
		// value.
		if (daysOfWeek != null)
			values.put(Profile.Columns.DAYS, daysOfWeek.getCoded());
		values.put(Profile.Columns.TIME, time);
		values.put(Profile.Columns.RINGER_VIBRATE, ringerVibrate ? 1 : 0);
		values.put(Profile.Columns.NOTIFICATION_VIBRATE,
				notificationVibrate ? 1 : 0);
		values.put(Profile.Columns.LABEL, label);
		values.put(Profile.Columns.RINGER, ringerVolume);
		values.put(Profile.Columns.NOTIFICATION, notificationVolume);
		values.put(Profile.Columns.SYSTEM, systemVolume);
		values.put(Profile.Columns.MEDIA, mediaVolume);
		values.put(Profile.Columns.ALARM, alarmVolume);
		values.put(Profile.Columns.VOICE, voiceVolume);

		// The row must be written before rescheduling, since setNextProfile picks the next profile
		// by querying the provider.
		cr.update(ContentUris.withAppendedId(Profile.Columns.CONTENT_URI, id),
				values, null, null);
		Scheduler.setNextProfile(context);

	}

	public static void deleteProfile(Context context, int profileId) {
		ContentResolver cr = context.getContentResolver();
		Uri profileUri = ContentUris.withAppendedId(
				Profile.Columns.CONTENT_URI, profileId);
		// Rescheduling after the delete re-points the pending alarm at the remaining profiles, or
		// cancels it when none is enabled.
		cr.delete(profileUri, "", null);
		Scheduler.setNextProfile(context);
	}

	/**
	 * Called by external activities to update the profile.
	 * 
	 * @param context
	 * @param profile
	 *            Profile to update
	 * @param enabled
	 *            Sets whether the profile is enabled or disabled.
	 */
	public static void enableProfile(Context context, Profile profile,
			boolean enabled) {
		enableProfileInternal(context, profile, enabled);
		Scheduler.setNextProfile(context);
	}

	/**
	 * Handles the update. Note: Does not call
	 * Scheduler.setNextProfile(context); because we don't want the side efects
	 * if we are calling this in a loop.
	 * 
	 * @param context
	 * @param profile
	 * @param enabled
	 */
	public static void enableProfileInternal(Context context, Profile profile,
			boolean enabled) {
		// The TIME column is written only when enabling; disabling leaves the stored time as it
		// was, and enabling a repeating profile stores 0 there.
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(2);
		values.put(Profile.Columns.ENABLED, enabled ? 1 : 0);

		// If we are enabling the profile, calculate the time and update
		// the time field as well.
		if (enabled) {
			long time = 0;
			if (!profile.days.isRepeatSet()) {
				Calendar c = Scheduler.calculateTimeForProfile(profile.hours,
						profile.minutes, profile.days);
				time = c.getTimeInMillis();
			}
			values.put(Profile.Columns.TIME, time);
		}

		resolver.update(
				ContentUris.withAppendedId(Profile.Columns.CONTENT_URI,
						profile.id), values, null, null);
	}

	/**
	 * Returns all profile rows with the standard column set; the caller owns the cursor and must
	 * close it.
	 */
	public static Cursor getProfileCursor(ContentResolver cr) {
		return cr.query(Profile.Columns.CONTENT_URI,
				Profile.Columns.PROFILE_QUERY_COLUMNS, null, null, null);
	}

	/**
	 * Sets every stream from the profile with flags 0, so no volume UI or sound is shown, then the
	 * two vibrate settings, and finally forces normal ringer mode; a null profile changes nothing.
	 */
	public static void applyProfile(AudioManager audioManager, Profile profile) {
		if (profile != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
					profile.alarm, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_RING,
					profile.ringer, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					profile.media, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
					profile.notification, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
					profile.system, 0);
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
					profile.voice, 0);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					profile.ringerVibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
			audioManager.setVibrateSetting(
					AudioManager.VIBRATE_TYPE_NOTIFICATION,
					profile.notificationVibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);

			// Put the ringer back into normal mode
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	/**
	 * Same sequence as the Profile overload, for callers that hold the individual levels instead
	 * of a Profile object.
	 */
	public static void applyProfile(AudioManager audioManager, int ringer,
			int notification, int alarm, int media, int system, int voice,
			boolean ringerVibrate, boolean notificationVibrate) {

		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarm, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, ringer, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, media, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				notification, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, system, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, voice, 0);
		audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
				ringerVibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
		audioManager.setVibrateSetting(
				AudioManager.VIBRATE_TYPE_NOTIFICATION,
				notificationVibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);

		// Put the ringer back into normal mode
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

	}

	/**
	 * Patterns passed to android.text.format.DateFormat.format, chosen by get24HourMode.
	 */
	static final String M24 = "kk:mm";
	static final String M12 = "h:mmaa";

	// Format given time for the given profile, suitable for public consumption.
	public static final String formatTime(final Context context, int hour,
			int minute, Profile.DaysOfWeek daysOfWeek) {
		// Formats the next occurrence computed for these days, not the raw hour and minute.
		Calendar c = Scheduler.calculateTimeForProfile(hour, minute, daysOfWeek);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String format = get24HourMode(context, prefs) ? M24 : M12;
		return c == null ? "" : (String) DateFormat.format(format, c);
	}

	public static final boolean get24HourMode(final Context context,
			final SharedPreferences prefs) {

		// The system clock setting is only the fallback; a stored KEY_24HOUR preference overrides
		// it.
		boolean defaultVal = android.text.format.DateFormat
				.is24HourFormat(context);
		return prefs.getBoolean(Constants.KEY_24HOUR, defaultVal);
	}
}
