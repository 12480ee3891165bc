/*
 * Models a volume profile: stream levels, vibrate flags, a label, an enabled flag and an optional
 * schedule made of a time of day plus repeat days. A Profile can be built from a database cursor
 * laid out by Columns, from a Parcel, or from explicit values. It is parceled so it can travel in
 * intents. DaysOfWeek packs the repeat days into an int bitmask, bit 0 for Monday through bit 6
 * for Sunday, and that int is what the DAYS column and the parcel store.
 */
package com.selnelix.volumemanager.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.selnelix.volumemanager.pro.R;

import java.util.Calendar;

public class Profile implements Parcelable {

	public int id;

	public String label;

	public boolean enabled;

	public int ringer, notification, media, system, voice, alarm;
	public boolean ringerVibrate, notificationVibrate;

	public long time;

	public DaysOfWeek days;
	/**
	 * When a time is set, hours is 0–23 and minutes is 0–59; SetSchedule writes -1 to both to mean
	 * no time.
	 */
	public int hours;
	public int minutes;

	public static class Columns implements BaseColumns {
		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + Constants.PACKAGE_NAME + "/profile");

		/**
		 * user given label
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String LABEL = "label";

		/**
		 * enabled state
		 * <P>
		 * Type: BOOLEAN
		 * </P>
		 */
		public static final String ENABLED = "enabled";

		public static final String RINGER = "ringer";
		public static final String RINGER_VIBRATE = "ringer_vibrate";
		public static final String NOTIFICATION = "notification";
		public static final String NOTIFICATION_VIBRATE = "notification_vibrate";
		public static final String MEDIA = "media";
		public static final String SYSTEM = "system";
		public static final String VOICE = "voice";
		public static final String ALARM = "alarm";

		public static final String TIME = "time";

		public static final String DAYS = "days";

		public static final String HOURS = "hours";

		public static final String MINUTES = "minutes";

		/**
		 * This order defines the column positions, and the *_INDEX constants below must stay in
		 * step with it if a column is added or moved.
		 */
		public static final String[] PROFILE_QUERY_COLUMNS = { _ID, ENABLED, LABEL, RINGER, RINGER_VIBRATE, NOTIFICATION, NOTIFICATION_VIBRATE, MEDIA,
			SYSTEM, VOICE, ALARM, TIME, DAYS, HOURS, MINUTES };

		/**
		 * these save calling Cursor.getColumnIndexOrThrow()
		 */
		public static final int PROFILE_ID_INDEX = 0;
		public static final int PROFILE_ENABLED_INDEX = 1;
		public static final int PROFILE_LABEL_INDEX = 2;
		public static final int PROFILE_RINGER_INDEX = 3;
		public static final int PROFILE_RINGER_VIBRATE_INDEX = 4;
		public static final int PROFILE_NOTIFICATION_INDEX = 5;
		public static final int PROFILE_NOTIFICATION_VIBRATE_INDEX = 6;
		public static final int PROFILE_MEDIA_INDEX = 7;
		public static final int PROFILE_SYSTEM_INDEX = 8;
		public static final int PROFILE_VOICE_INDEX = 9;
		public static final int PROFILE_ALARM_INDEX = 10;
		public static final int PROFILE_TIME_INDEX = 11;
		public static final int PROFILE_DAYS_INDEX = 12;
		public static final int PROFILE_HOURS_INDEX = 13;
		public static final int PROFILE_MINUTES_INDEX = 14;
	}

	public static final Creator<Profile> CREATOR = new Creator<Profile>() {
		public Profile createFromParcel(Parcel p) {
			return new Profile(p);
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Field order must match Profile(Parcel) exactly, including alarm before voice, which differs
	 * from the column order. days is written as its bitmask, so it must be non-null here.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeInt(enabled ? 1 : 0);
		parcel.writeString(label);
		parcel.writeInt(ringer);
		parcel.writeInt(ringerVibrate ? 1 : 0);
		parcel.writeInt(notification);
		parcel.writeInt(notificationVibrate ? 1 : 0);
		parcel.writeInt(media);
		parcel.writeInt(system);
		parcel.writeInt(alarm);
		parcel.writeInt(voice);
		parcel.writeLong(time);
		parcel.writeInt(days.getCoded());
		parcel.writeInt(hours);
		parcel.writeInt(minutes);
	}

	public Profile(Cursor c) {
		// The cursor must come from a query using PROFILE_QUERY_COLUMNS. A boolean column is true
		// only when it holds exactly 1.
		id = c.getInt(Columns.PROFILE_ID_INDEX);
		label = c.getString(Columns.PROFILE_LABEL_INDEX);
		enabled = c.getInt(Columns.PROFILE_ENABLED_INDEX) == 1;
		ringer = c.getInt(Columns.PROFILE_RINGER_INDEX);
		ringerVibrate = c.getInt(Columns.PROFILE_RINGER_VIBRATE_INDEX) == 1;
		notification = c.getInt(Columns.PROFILE_NOTIFICATION_INDEX);
		notificationVibrate = c.getInt(Columns.PROFILE_NOTIFICATION_VIBRATE_INDEX) == 1;
		media = c.getInt(Columns.PROFILE_MEDIA_INDEX);
		system = c.getInt(Columns.PROFILE_SYSTEM_INDEX);
		alarm = c.getInt(Columns.PROFILE_ALARM_INDEX);
		voice = c.getInt(Columns.PROFILE_VOICE_INDEX);
		time = c.getLong(Columns.PROFILE_TIME_INDEX);
		days = new DaysOfWeek(c.getInt(Columns.PROFILE_DAYS_INDEX));
		hours = c.getInt(Columns.PROFILE_HOURS_INDEX);
		minutes = c.getInt(Columns.PROFILE_MINUTES_INDEX);
	}

	public Profile(Parcel p) {
		id = p.readInt();
		enabled = p.readInt() == 1;
		label = p.readString();
		ringer = p.readInt();
		ringerVibrate = p.readInt() == 1;
		notification = p.readInt();
		notificationVibrate = p.readInt() == 1;
		media = p.readInt();
		system = p.readInt();
		alarm = p.readInt();
		voice = p.readInt();
		time = p.readLong();
		days = new DaysOfWeek(p.readInt());
		hours = p.readInt();
		minutes = p.readInt();
	}

	/**
	 * time is not a parameter and stays 0. The DaysOfWeek instance passed in is stored as is, so
	 * later changes through either reference affect both.
	 */
	public Profile(int id, boolean enabled, String label, int ringer, boolean ringerVibrate, int notification, boolean notificationVibrate, int media,
		int system, int alarm, int voice, DaysOfWeek days, int hours, int minutes) {
		this.id = id;
		this.enabled = enabled;
		this.label = label;
		this.ringer = ringer;
		this.ringerVibrate = ringerVibrate;
		this.notification = notification;
		this.notificationVibrate = notificationVibrate;
		this.media = media;
		this.system = system;
		this.alarm = alarm;
		this.voice = voice;
		this.days = days;
		this.hours = hours;
		this.minutes = minutes;

	}

	public String getLabel(Context context) {
		// A null or whitespace-only label falls back to the profile_label string plus a space and
		// the id, e.g. id 3 gives that string followed by 3.
		return label != null && !label.trim().equals("") ? label : context.getString(R.string.profile_label) + " " + id;
	}

	public static final class DaysOfWeek {

		private int mDays;

		/**
		 * Any int is accepted; only bits 0–6 are read as days, and 0 means no days.
		 */
		public DaysOfWeek(int days) {
			mDays = days;
		}

		public String toString(Context context, boolean showNever) {
			StringBuilder ret = new StringBuilder();

			// no days
			if (mDays == 0) {
				return showNever ? context.getText(R.string.never).toString() : "";
			}

			// every day
			if (mDays == 0x7f) {
				// 0x7f has bits 0 to 6 all set, Monday through Sunday.
				return context.getText(R.string.every_day).toString();
			}

			// count selected days
			int dayCount = 0, days = mDays;
			// The count of set bits decides the name form and how many separators follow: one day
			// uses the full name, several use the abbreviations.
			while (days > 0) {
				if ((days & 1) == 1) dayCount++;
				days >>= 1;
			}

			// short or long form?
			String [] daysList;
			if (dayCount > 1)
				daysList = context.getResources().getStringArray(R.array.days_of_week_abbreviated);
			else
				daysList = context.getResources().getStringArray(R.array.days_of_week);

			// selected days
			for (int i = 0; i < 7; i++) {
				// Example: mDays 5 (bits 0 and 2) gives a count of 2. The result is the
				// abbreviated Monday name, the day_concat text, then the abbreviated Wednesday
				// name, with no separator after the last day because dayCount reaches 0.
				if ((mDays & (1 << i)) != 0) {
					ret.append(daysList[i]);
					dayCount -= 1;
					if (dayCount > 0)
						ret.append(context.getText(R.string.day_concat));
				}
			}

			return ret.toString();
		}

		/**
		 * Returns true if the specified day of the week is set.
		 * Days are numbered Mon=0, Tue=1 ... Sun=6.
		 */
		public boolean isSet(int day) {
			// For day 0 to 6 the shifted mask is positive, so > 0 works as a bit test.
			return ((mDays & (1 << day)) > 0);
		}

		/**
		 * Set whether day is enabled.
		 * Days are numbered Mon=0, Tue=1 ... Sun=6.
		 */
		public void set(int day, boolean set) {
			if (set)
				mDays |= 1 << day;
			else
				mDays &= ~(1 << day);
		}

		public void set(DaysOfWeek dow) {
			// Copies only the bitmask value, so the two objects stay independent afterwards.
			mDays = dow.mDays;
		}

		public int getCoded() {
			return mDays;
		}

		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++)
				ret[i] = this.isSet(i);
			return ret;
		}

		/**
		 * b must have at least 7 entries. Bits 0–6 are each set or cleared from it, and any higher
		 * bits are left as they were.
		 */
		public void setBooleanArray(boolean[] b) {
			for (int i = 0; i < 7; i++)
				this.set(i, b[i]);
		}

		// Returns true if any repeating day is set.
		public boolean isRepeatSet() {
			return mDays != 0;
		}

		public int getDaysUntilNextSetDay(Calendar calendar) {
			// -1 means no repeat day is set.
			if (mDays == 0) return -1;

			// convert java day to this format, Mon=0, Tue=1 ... Sun=6
			int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int day = 0;
			int daysUntil;
			// Returns 0 when today is set. Example: on Wednesday (today 2) with only Monday set,
			// daysUntil 5 gives day (2+5)%7 = 0, so 5 is returned.
			for (daysUntil = 0; daysUntil < 7; daysUntil++) {
				day = (today + daysUntil) % 7;
				if (isSet(day)) break;
			}
			return daysUntil;
		}
	}
}
