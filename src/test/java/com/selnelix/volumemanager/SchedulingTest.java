/*
 * Tests the scheduled side of the app: firing a profile alarm, re-arming after boot, choosing the
 * next profile, and day-of-week text. It also tests the flow where silencing the ringer opens
 * RingerModeActivity, whose answer sets a volume-rise alarm. Rows come from the ProfilesTest
 * helpers, and alarms and broadcasts are delivered through Robolectric with the main looper idled
 * after each, so receivers have run before asserts. State passes between steps through default
 * preferences, such as previous_mode, detect_ringer and the pending-rise key, and through the
 * shadowed AlarmManager.
 */
package com.selnelix.volumemanager;

import static com.selnelix.volumemanager.ProfilesTest.row;
import static com.selnelix.volumemanager.ProfilesTest.scheduled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.selnelix.volumemanager.UI.RingerModeActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.base.ProfileHelper;
import com.selnelix.volumemanager.base.Scheduler;
import com.selnelix.volumemanager.pro.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Jobs 13-17: a scheduled profile fires, boot, ringer detection, the volume-rise prompt and rise. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** Fires the alarm as the phone would (the app reads the wall clock, so it fires early). */
	private void fire(ScheduledAlarm alarm) {
		// fireAlarm sends the alarm's pending intent, and the idle runs the receiver it reaches
		// before the caller asserts.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(Intent intent) {
		context.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Times are taken relative to the current moment, so the tests do not depend on when they run.
	 */
	private Calendar inMinutes(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/** A one-time profile at now + minutes, with media volume 3, enabled as the list does it. */
	private Profile oneTime(int minutes) {
		Calendar at = inMinutes(minutes);
		// Days 0 makes the profile one-time. It is inserted disabled and enabled through
		// ProfileHelper after the media update, which gives it the alarm the tests below fire.
		long id = scheduled(resolver, "Once", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0, false);
		ContentValues values = new ContentValues();
		values.put("media", 3);
		resolver.update(ContentUris.withAppendedId(Profile.Columns.CONTENT_URI, id), values, null, null);
		ProfileHelper.enableProfile(context, row(resolver, id), true);
		// Rereads the row so the caller gets the state stored after enabling, not the copy passed
		// in.
		return row(resolver, id);
	}

	@Test
	public void aFiredProfileIsAppliedAOneTimeProfileDisabledAndTheNextAlarmSet() {
		// The one-time profile at +60 minutes is ahead of the daily one at +180, so firing the
		// next alarm applies it: media goes to 3 and silent becomes normal.
		Profile once = oneTime(60);
		Calendar later = inMinutes(180);
		long daily = scheduled(resolver, "Daily", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 0x7f, true);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

		fire(alarms.peekNextScheduledAlarm());
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertFalse(row(resolver, once.id).enabled);
		// Afterwards the one-time row is disabled, and the pending alarm must be the daily
		// profile, which getNextProfile must also pick.
		Intent next = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(Constants.PROFILE_ACTION, next.getAction());
		assertEquals(Scheduler.getNextProfile(context).id, daily);
	}

	@Test
	public void aProfileMoreThanHalfAnHourLateIsIgnored() {
		Profile once = oneTime(60);
		// Moves the due time 31 minutes back, one minute past the half-hour limit. The profile is
		// then sent as raw parcel bytes under the raw-data extra, after its real alarm is
		// cancelled.
		once.time = System.currentTimeMillis() - 31 * 60 * 1000L;
		Parcel parcel = Parcel.obtain();
		once.writeToParcel(parcel, 0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
		broadcast(new Intent(Constants.PROFILE_ACTION).putExtra(Constants.PROFILE_RAW_DATA, parcel.marshall()));
		// The late profile is not applied, so media stays 0 and the row stays enabled. The next
		// alarm is still set at getNextProfile's time.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(row(resolver, once.id).enabled);
		assertEquals(Scheduler.getNextProfile(context).time, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void bootSetsTheNextProfileAlarmAgain() {
		Calendar at = inMinutes(90);
		scheduled(resolver, "Daily", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), 0x7f, true);
		// Inserting through the provider alone sets no alarm, so the alarm seen after the boot
		// broadcast comes from the boot handling.
		assertNull(alarms.peekNextScheduledAlarm());
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(Scheduler.getNextProfile(context).time, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void getNextProfileTakesTheSoonestAndDisablesOneTimeProfilesInThePast() {
		Calendar soon = inMinutes(30);
		Calendar later = inMinutes(120);
		scheduled(resolver, "Later", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE), 0x7f, true);
		long sooner = scheduled(resolver, "Soon", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), 0x7f, true);
		// A one-time row whose time is forced one second into the past. getNextProfile must
		// disable it and return the +30 minute profile, even though that one was inserted after
		// the +120 one.
		long past = scheduled(resolver, "Past", 0, 0, 0, true);
		ContentValues values = new ContentValues();
		values.put("time", System.currentTimeMillis() - 1000);
		resolver.update(ContentUris.withAppendedId(Profile.Columns.CONTENT_URI, past), values, null, null);

		assertEquals(sooner, Scheduler.getNextProfile(context).id);
		assertFalse(row(resolver, past).enabled);
	}

	@Test
	public void daysOfWeekTextAndNextDay() {
		assertEquals(context.getString(R.string.never), new Profile.DaysOfWeek(0).toString(context, true));
		// With the flag false, an empty set gives empty text rather than never. All seven bits
		// give the every-day string, one day gives its full name, and several days give short
		// names in week order.
		assertEquals("", new Profile.DaysOfWeek(0).toString(context, false));
		assertEquals(context.getString(R.string.every_day), new Profile.DaysOfWeek(0x7f).toString(context, false));
		assertEquals("Wednesday", new Profile.DaysOfWeek(4).toString(context, false));
		assertEquals("Mon, Fri, Sun", new Profile.DaysOfWeek(1 | 16 | 64).toString(context, false));

		Calendar wednesday = Calendar.getInstance();
		// The calendar is moved to a Wednesday. Wednesday's own bit gives 0 days, Monday alone
		// gives 5, and an empty set gives -1 since no day matches.
		wednesday.set(2026, Calendar.DECEMBER, 16);
		assertEquals(0, new Profile.DaysOfWeek(4).getDaysUntilNextSetDay(wednesday));
		assertEquals(5, new Profile.DaysOfWeek(1).getDaysUntilNextSetDay(wednesday));
		assertEquals(-1, new Profile.DaysOfWeek(0).getDaysUntilNextSetDay(wednesday));
	}

	private static Intent ringerMode(int mode) {
		return new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, mode);
	}

	private Intent nextStarted() {
		// The prompt is started outside any activity, so it is read from the application's shadow.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void silencingTheRingerOpensThePromptOnlyFromNormalMode() {
		// From the starting normal mode, silent opens the prompt and records silent as
		// previous_mode. A later switch to vibrate, made from silent, opens nothing but still
		// updates previous_mode.
		broadcast(ringerMode(AudioManager.RINGER_MODE_SILENT));
		assertEquals(RingerModeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(AudioManager.RINGER_MODE_SILENT, prefs.getInt("previous_mode", -1));

		broadcast(ringerMode(AudioManager.RINGER_MODE_VIBRATE));
		assertNull(nextStarted());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, prefs.getInt("previous_mode", -1));
	}

	@Test
	public void noPromptWithDetectionOffOrARisePending() {
		// With detect_ringer false no prompt opens. With it true, previous mode normal and a rise
		// already pending, silencing still opens nothing.
		prefs.edit().putBoolean("detect_ringer", false).commit();
		broadcast(ringerMode(AudioManager.RINGER_MODE_VIBRATE));
		assertNull(nextStarted());

		prefs.edit().putBoolean("detect_ringer", true).putInt("previous_mode", AudioManager.RINGER_MODE_NORMAL).commit();
		Scheduler.scheduleVolumeRise(context, 1, 0, 5);
		broadcast(ringerMode(AudioManager.RINGER_MODE_SILENT));
		assertNull(nextStarted());
	}

	@Test
	public void backToNormalCancelsAPendingRise() {
		Scheduler.scheduleVolumeRise(context, 1, 0, 5);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Returning to normal cancels the pending rise alarm and removes the stored rise key, read
		// back as the -1 default.
		broadcast(ringerMode(AudioManager.RINGER_MODE_NORMAL));
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(-1, prefs.getLong(Constants.VOLUME_RISE_INTENT, -1));
	}

	private ActivityController<RingerModeActivity> openPrompt() {
		broadcast(ringerMode(AudioManager.RINGER_MODE_SILENT));
		return Robolectric.buildActivity(RingerModeActivity.class, nextStarted()).setup();
	}

	@Test
	public void okSetsTheRiseAlarmAndKeepsThePickedTime() {
		RingerModeActivity prompt = openPrompt().get();
		((WheelView) prompt.findViewById(R.id.hour)).setCurrentItem(2);
		((WheelView) prompt.findViewById(R.id.mins)).setCurrentItem(15);
		// Hour item 2 and minute item 15 mean 135 minutes ahead, 8,100,000 ms. The alarm may fall
		// up to one second later because the prompt reads the clock after this line.
		long before = System.currentTimeMillis() + (2 * 60 + 15) * 60 * 1000L;
		prompt.findViewById(R.id.ok).performClick();
		assertTrue(prompt.isFinishing());

		ScheduledAlarm rise = alarms.peekNextScheduledAlarm();
		assertTrue(rise.triggerAtTime >= before && rise.triggerAtTime <= before + 1000);
		Intent intent = shadowOf(rise.operation).getSavedIntent();
		assertEquals(Constants.VOLUME_RISE_INTENT, intent.getAction());
		// The rise intent targets the ringer's maximum volume, and OK leaves detection on.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), intent.getIntExtra(Constants.EXTRA_DESIRED_VOLUME, -1));
		assertTrue(prefs.getBoolean("detect_ringer", true));

		// A prompt opened with no intent shows the last picked 2 hours and 15 minutes, so the
		// choice persists between openings.
		RingerModeActivity again = Robolectric.buildActivity(RingerModeActivity.class).setup().get();
		assertEquals(2, ((WheelView) again.findViewById(R.id.hour)).getCurrentItem());
		assertEquals(15, ((WheelView) again.findViewById(R.id.mins)).getCurrentItem());
	}

	@Test
	public void dontShowAgainTurnsDetectionOffAndCancelSetsNoAlarm() {
		ActivityController<RingerModeActivity> prompt = openPrompt();
		((CheckBox) prompt.get().findViewById(R.id.dont_show)).setChecked(true);
		prompt.get().findViewById(R.id.cancel).performClick();
		assertTrue(prompt.get().isFinishing());
		// Drives the prompt through pause, stop and destroy before checking, so any write made in
		// those callbacks is included.
		prompt.pause().stop().destroy();
		assertFalse(prefs.getBoolean("detect_ringer", true));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void theFiredRiseSetsNormalModeAndTheRingVolumeAndClearsThePendingRise() {
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		// A rise 30 minutes ahead with volume 6. Firing it must switch silent to normal, set the
		// ring stream to 6 and delete both stored rise keys.
		Scheduler.scheduleVolumeRise(context, 0, 30, 6);
		fire(alarms.peekNextScheduledAlarm());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertFalse(prefs.contains(Constants.VOLUME_RISE_INTENT));
		assertFalse(prefs.contains(Constants.EXTRA_DESIRED_VOLUME));
	}
}
