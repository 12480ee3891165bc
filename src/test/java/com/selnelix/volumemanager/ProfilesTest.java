/*
 * Exercises the profile list, the SetProfile editor, the SetSchedule time picker and the profiles
 * content provider. The tests check both what screens show and what lands in the provider's table
 * and the shadowed AlarmManager. Each test starts from the table the provider creates, with two
 * seeded rows, Loud at id 1 and Silent at id 2, and adds rows through the static scheduled helper,
 * which SchedulingTest reuses along with row. Activities a screen starts are read from
 * Robolectric's started-activity queue and built by hand, and SetSchedule results go back to
 * SetProfile through receiveResult. Schedule days are a bit set from Monday as 1 to Sunday as 64.
 */
package com.selnelix.volumemanager;

import static com.selnelix.volumemanager.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.selnelix.volumemanager.UI.ProfileList;
import com.selnelix.volumemanager.UI.SetProfile;
import com.selnelix.volumemanager.UI.SetSchedule;
import com.selnelix.volumemanager.UI.SettingsActivity;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.pro.R;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5-12 and 19: the profile list, SetProfile, SetSchedule and the provider. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	/**
	 * A shadow over the system alarm manager, so tests can count, peek at and fire the alarms the
	 * app sets.
	 */
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Reads one row through the provider's item URI. It returns null when the cursor is empty,
	 * which is how the tests prove a delete. The finally block closes the cursor even if the
	 * Profile constructor throws.
	 */
	static Profile row(ContentResolver resolver, long id) {
		Cursor c = resolver.query(ContentUris.withAppendedId(Profile.Columns.CONTENT_URI, id), Profile.Columns.PROFILE_QUERY_COLUMNS, null, null, null);
		try {
			return c.moveToFirst() ? new Profile(c) : null;
		} finally {
			c.close();
		}
	}

	/** Inserts a profile scheduled at hours:minutes on the days given. */
	static long scheduled(ContentResolver resolver, String label, int hours, int minutes, int days, boolean enabled) {
		// Only the schedule columns are put. Columns left out take the provider's defaults, as the
		// empty insert in the provider test shows.
		ContentValues values = new ContentValues();
		values.put("label", label);
		values.put("hours", hours);
		values.put("minutes", minutes);
		values.put("days", days);
		values.put("enabled", enabled ? 1 : 0);
		// The new id is parsed off the end of the URI that insert returns, so a URI ending in /3
		// gives 3.
		return ContentUris.parseId(resolver.insert(Profile.Columns.CONTENT_URI, values));
	}

	private void use24Hours(boolean on) {
		// Set before building a screen that shows or picks a time, so that screen formats or picks
		// in 24-hour or 12-hour form.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("date_time_24hour", on).commit();
	}

	private ProfileList openList() {
		return Robolectric.buildActivity(ProfileList.class).setup().get();
	}

	private ListView listView(ProfileList list) {
		return (ListView) list.findViewById(R.id.profile_list);
	}

	private SetProfile openProfile(Intent intent) {
		return Robolectric.buildActivity(SetProfile.class, intent).setup().get();
	}

	/**
	 * A row click must start SetProfile. Robolectric only records the start, so the recorded
	 * intent is built into the editor here.
	 */
	private SetProfile tapRow(ProfileList list, int position) {
		shadowOf(listView(list)).performItemClick(position);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(SetProfile.class.getName(), edit.getComponent().getClassName());
		return openProfile(edit);
	}

	/** Long-presses a row and picks the context menu item with the title given. */
	private void contextMenu(ProfileList list, int position, int title) {
		// Long-pressing the row view opens the context menu, which Robolectric shows as an alert
		// dialog whose adapter holds the MenuItems. Items are matched by title, so the test does
		// not depend on their order.
		listView(list).getChildAt(position).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(context.getString(title))) {
				shadowOf(menu).clickOnItem(i);
				// Idles the main looper so work posted by the item's handler finishes before the
				// caller checks the provider or the list.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// Reached only when no item carries the title, so a missing menu entry fails the test.
		throw new AssertionError("no item " + context.getString(title));
	}

	private SeekBar bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	@Test
	public void listShowsTheSeededProfilesUnscheduledWithAddAndSettings() {
		ActivityController<ProfileList> controller = Robolectric.buildActivity(ProfileList.class).setup();
		ProfileList list = controller.get();
		ListView rows = listView(list);
		// A fresh table holds two rows. With no time set neither is scheduled, so the enabled
		// checkbox is gone.
		assertEquals(2, rows.getAdapter().getCount());
		View loud = rows.getChildAt(0);
		assertEquals(context.getString(R.string.loud), text(loud, R.id.label));
		assertEquals(context.getString(R.string.not_scheduled), text(loud, R.id.time));
		assertEquals(View.GONE, loud.findViewById(R.id.enabled).getVisibility());
		assertEquals(context.getString(R.string.silent), text(rows.getChildAt(1), R.id.label));

		list.findViewById(R.id.add_button).performClick();
		// Add opens SetProfile with ADD_IF_SAVED true, which makes save insert a row.
		assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra(SetProfile.ADD_IF_SAVED, false));
		list.findViewById(R.id.settings_button).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// Keeps the cursor shown before pausing. After pause and resume it must be closed, and a
		// new cursor must back the list with the same two rows.
		Cursor shown = ((CursorAdapter) rows.getAdapter()).getCursor();
		controller.pause().resume();
		assertTrue(shown.isClosed());
		assertEquals(2, listView(list).getAdapter().getCount());
	}

	@Test
	public void aScheduledRowShowsItsCheckboxAndDaysAndTime() {
		use24Hours(true);
		// Days 1 | 4 are Monday and Wednesday. At 7:05 in 24-hour form the new row, the third at
		// index 2, must read the scheduled string, a newline, then "Mon, Wed 07:05".
		scheduled(resolver, "Work", 7, 5, 1 | 4, true);
		View row = listView(openList()).getChildAt(2);
		assertEquals("Work", text(row, R.id.label));
		assertEquals(context.getString(R.string.scheduled) + "\nMon, Wed 07:05", text(row, R.id.time));
		CheckBox enabled = (CheckBox) row.findViewById(R.id.enabled);
		assertEquals(View.VISIBLE, enabled.getVisibility());
		assertTrue(enabled.isChecked());
	}

	@Test
	public void anEmptyTableShowsTheNoProfilesText() {
		// A delete with no selection removes every row, so the list must hide and the no-profiles
		// text must show.
		resolver.delete(Profile.Columns.CONTENT_URI, null, null);
		ProfileList list = openList();
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_profiles).getVisibility());
		assertEquals(View.GONE, listView(list).getVisibility());
	}

	@Test
	public void addStartsAtTheMaximumsAndAnEmptyNameSavesAsProfileAndItsId() {
		SetProfile add = openProfile(new Intent(context, SetProfile.class).putExtra(SetProfile.ADD_IF_SAVED, true));
		int maxMedia = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A new profile starts at each stream's maximum, e.g. "15 / 15" on media if its maximum is
		// 15. Both vibrate boxes are on and there is no delete button.
		assertEquals(maxMedia, bar(add, R.id.media_seekbar).getProgress());
		assertEquals(maxMedia + " / " + maxMedia, text(add, R.id.media_progress));
		assertTrue(((CheckBox) add.findViewById(R.id.ringer_vibrate_onoff)).isChecked());
		assertTrue(((CheckBox) add.findViewById(R.id.notification_vibrate_onoff)).isChecked());
		assertEquals(View.GONE, add.findViewById(R.id.delete_button).getVisibility());

		add.findViewById(R.id.save_button).performClick();
		assertTrue(add.isFinishing());
		// The table held ids 1 and 2, so the new row gets id 3. An empty name is saved as the
		// profile label string, a space and that id.
		Profile saved = row(resolver, 3);
		assertEquals(context.getString(R.string.profile_label) + " 3", saved.label);
		assertEquals(maxMedia, saved.media);
		assertTrue(saved.ringerVibrate);
		assertTrue(saved.notificationVibrate);
		// with no time it is not scheduled, so no alarm may apply it
		assertFalse(saved.enabled);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void editShowsTheRowAndSavesChangedVolumesVibrateAndName() {
		SetProfile edit = tapRow(openList(), 0);
		Profile loud = row(resolver, 1);
		assertEquals("Loud", ((EditText) edit.findViewById(R.id.profile_name)).getText().toString());
		assertEquals(loud.alarm, bar(edit, R.id.alarm_seekbar).getProgress());
		assertTrue(((CheckBox) edit.findViewById(R.id.ringer_vibrate_onoff)).isChecked());

		bar(edit, R.id.media_seekbar).setProgress(3);
		// Clicking the layout around the indicator toggles ringer vibrate, turning off the on
		// state Loud was saved with.
		edit.findViewById(R.id.ringer_vibrate_indicator_layout).performClick();
		((EditText) edit.findViewById(R.id.profile_name)).setText("Quiet");
		edit.findViewById(R.id.save_button).performClick();

		Profile saved = row(resolver, 1);
		assertEquals("Quiet", saved.label);
		assertEquals(3, saved.media);
		assertFalse(saved.ringerVibrate);
		// The notification vibrate box was not touched, so it keeps its saved value.
		assertTrue(saved.notificationVibrate);
	}

	@Test
	public void cancelSavesNothing() {
		SetProfile edit = tapRow(openList(), 1);
		((EditText) edit.findViewById(R.id.profile_name)).setText("Changed");
		bar(edit, R.id.media_seekbar).setProgress(5);
		// Cancel must finish without writing, so Silent keeps its name and its media volume of 0.
		edit.findViewById(R.id.cancel_button).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("Silent", row(resolver, 2).label);
		assertEquals(0, row(resolver, 2).media);
	}

	@Test
	public void deleteFromSetProfileAndFromTheContextMenu() {
		SetProfile edit = tapRow(openList(), 1);
		// Delete in the editor removes row 2 at once; the fresh list below then holds Loud alone
		// at index 0.
		edit.findViewById(R.id.delete_button).performClick();
		assertNull(row(resolver, 2));

		ProfileList list = openList();
		contextMenu(list, 0, R.string.delete);
		assertNull(row(resolver, 1));
		// Removing the last row from the context menu must switch the open list to the no-profiles
		// text.
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_profiles).getVisibility());
		assertEquals(View.GONE, listView(list).getVisibility());
	}

	@Test
	public void applyFromTheContextMenuSetsVolumesVibrateAndNormalMode() {
		// Starting silent shows that applying a profile also forces normal ringer mode, besides
		// volumes and vibrate.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		contextMenu(openList(), 0, R.string.apply);
		Profile loud = row(resolver, 1);
		assertEquals(loud.media, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(loud.ringer, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(loud.voice, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertEquals(AudioManager.VIBRATE_SETTING_ON, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
	}

	@Test
	public void applyFromSetProfileSetsTheUnsavedValues() {
		SetProfile edit = tapRow(openList(), 0);
		bar(edit, R.id.alarm_seekbar).setProgress(2);
		edit.findViewById(R.id.notification_vibrate_indicator_layout).performClick();
		// Apply uses the editor's current values, alarm 2 and notification vibrate off, without
		// saving. Row 1 keeps its stored alarm volume, the stream maximum.
		edit.findViewById(R.id.apply_button).performClick();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(AudioManager.VIBRATE_SETTING_OFF, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), row(resolver, 1).alarm);
	}

	/** Opens SetSchedule from SetProfile's schedule button. */
	private SetSchedule openSchedule(SetProfile edit) {
		// SetProfile starts SetSchedule for a result, and that recorded intent is built into the
		// picker.
		edit.findViewById(R.id.schedule_button).performClick();
		return Robolectric.buildActivity(SetSchedule.class, shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
	}

	private void returnTo(SetProfile edit, SetSchedule schedule) {
		// Replays the picker's result into SetProfile, with the picker's own intent as the
		// request, as a return from SetSchedule would.
		shadowOf(edit).receiveResult(schedule.getIntent(), shadowOf(schedule).getResultCode(), shadowOf(schedule).getResultIntent());
	}

	private WheelView wheel(Activity activity, int id) {
		return (WheelView) activity.findViewById(id);
	}

	@Test
	public void scheduleIn24HourModeShowsOnSetProfileIsSavedAndSetsTheAlarm() {
		use24Hours(true);
		SetProfile edit = tapRow(openList(), 0);
		SetSchedule schedule = openSchedule(edit);
		// In 24-hour mode the AM/PM wheel is hidden, and wheel items equal the values: hour item
		// 21 is 21 and minute item 30 is 30.
		assertEquals(View.GONE, schedule.findViewById(R.id.am_pm).getVisibility());
		wheel(schedule, R.id.hours).setCurrentItem(21);
		wheel(schedule, R.id.mins).setCurrentItem(30);
		((CheckBox) schedule.findViewById(R.id.tuesday)).setChecked(true);
		((CheckBox) schedule.findViewById(R.id.sunday)).setChecked(true);
		schedule.findViewById(R.id.ok_button).performClick();
		returnTo(edit, schedule);
		assertEquals("Tue, Sun 21:30", text(edit, R.id.schedule_text));

		edit.findViewById(R.id.save_button).performClick();
		Profile saved = row(resolver, 1);
		assertEquals(21, saved.hours);
		assertEquals(30, saved.minutes);
		// Tuesday 2 plus Sunday 64 is stored as 66. Saving a timed profile enables it and sets one
		// alarm whose intent carries the profile action.
		assertEquals(2 | 64, saved.days.getCoded());
		assertTrue(saved.enabled);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(com.selnelix.volumemanager.base.Constants.PROFILE_ACTION, shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());
	}

	@Test
	public void scheduleIn12HourModeAndClear() {
		use24Hours(false);
		SetProfile edit = tapRow(openList(), 1);
		SetSchedule schedule = openSchedule(edit);
		// In 12-hour mode hour item 6 with PM item 1 shows "7:15" and the PM string, so hour items
		// run from 1 o'clock at item 0.
		wheel(schedule, R.id.hours).setCurrentItem(6);
		wheel(schedule, R.id.mins).setCurrentItem(15);
		wheel(schedule, R.id.am_pm).setCurrentItem(1);
		schedule.findViewById(R.id.ok_button).performClick();
		returnTo(edit, schedule);
		assertEquals("7:15" + context.getString(R.string.pm), text(edit, R.id.schedule_text));

		schedule = openSchedule(edit);
		// Clear returns a result that removes the schedule, so the text falls back to the
		// not-scheduled string.
		schedule.findViewById(R.id.clear_button).performClick();
		returnTo(edit, schedule);
		assertEquals(context.getString(R.string.not_scheduled), text(edit, R.id.schedule_text));
	}

	@Test
	public void the12HourWheelsGiveBackEachHourOfTheDay() {
		use24Hours(false);
		// Round-trips every hour from 0 to 23. The wheels must show the 12-hour form: 12 for hours
		// 0 and 12, otherwise hour mod 12, with AM before noon. For example, 0 is 12AM and 13 is
		// 1PM, and OK must hand the same hour back in the result's profile.
		for (int hour = 0; hour < 24; hour++) {
			Profile p = new Profile(1, false, "", 0, false, 0, false, 0, 0, 0, 0, new Profile.DaysOfWeek(0), hour, 10);
			Intent intent = new Intent(context, SetSchedule.class).putExtra("extra_profile", p);
			SetSchedule schedule = Robolectric.buildActivity(SetSchedule.class, intent).setup().get();
			String shown = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? "AM" : "PM");
			assertEquals(shown, wheel(schedule, R.id.hours).getDisplayedValues()[wheel(schedule, R.id.hours).getCurrentItem()]
					+ wheel(schedule, R.id.am_pm).getDisplayedValues()[wheel(schedule, R.id.am_pm).getCurrentItem()]);
			schedule.findViewById(R.id.ok_button).performClick();
			Profile back = shadowOf(schedule).getResultIntent().getParcelableExtra("extra_profile");
			assertEquals(hour, back.hours);
		}
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheTimeAndDaysAreEditedInline() {
		// With the large qualifier SetProfile holds the time and day controls itself and has no
		// schedule button. Hour item 11 with PM is noon, stored as 12, and Saturday is 32.
		use24Hours(false);
		SetProfile edit = tapRow(openList(), 1);
		assertNull(edit.findViewById(R.id.schedule_button));
		wheel(edit, R.id.hours).setCurrentItem(11);
		wheel(edit, R.id.mins).setCurrentItem(45);
		wheel(edit, R.id.am_pm).setCurrentItem(1);
		((CheckBox) edit.findViewById(R.id.saturday)).setChecked(true);
		edit.findViewById(R.id.save_button).performClick();
		Profile saved = row(resolver, 2);
		assertEquals(12, saved.hours);
		assertEquals(45, saved.minutes);
		assertEquals(32, saved.days.getCoded());
	}

	@Test
	public void theListCheckboxAndTheContextMenuEnableAndDisableTheAlarm() {
		// 127 sets all seven days. The row is stored disabled, so the list shows it third,
		// unchecked.
		long id = scheduled(resolver, "Work", 7, 5, 127, false);
		ProfileList list = openList();
		((CheckBox) listView(list).getChildAt(2).findViewById(R.id.enabled)).performClick();
		// Clicking the checkbox enables the row and sets its alarm.
		assertTrue(row(resolver, id).enabled);
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Each menu pick uses a newly opened list built from the current table.
		list = openList();
		contextMenu(list, 2, R.string.disable);
		assertFalse(row(resolver, id).enabled);
		// Disabling cancels the alarm, and enabling again sets exactly one.
		assertEquals(0, alarms.getScheduledAlarms().size());

		contextMenu(openList(), 2, R.string.enable);
		assertTrue(row(resolver, id).enabled);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void theProviderAnswersItsOwnUrisAndRefusesOthers() {
		Uri table = Profile.Columns.CONTENT_URI;
		// An insert with no values still gets defaults: the profile label, the maximum media
		// volume, hour 8 and disabled.
		Uri added = resolver.insert(table, new ContentValues());
		Profile p = row(resolver, ContentUris.parseId(added));
		assertEquals(context.getString(R.string.profile_label), p.label);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), p.media);
		assertEquals(8, p.hours);
		assertFalse(p.enabled);

		ContentValues values = new ContentValues();
		values.put("label", "Renamed");
		// An update on an item URI reports one row. getType gives the dir type for the table and
		// the item type for a row.
		assertEquals(1, resolver.update(added, values, null, null));
		assertEquals("Renamed", row(resolver, ContentUris.parseId(added)).label);
		assertEquals("vnd.android.cursor.dir/profiles", resolver.getType(table));
		assertEquals("vnd.android.cursor.item/profiles", resolver.getType(added));
		assertEquals(1, resolver.delete(added, null, null));
		assertNull(row(resolver, ContentUris.parseId(added)));

		Uri other = Uri.parse("content://" + com.selnelix.volumemanager.base.Constants.PACKAGE_NAME + "/other");
		// Each call is invalid: an unknown path, insert on an item URI, update on the whole table
		// and delete on the unknown path. Each must throw one of the two caught types; if any
		// returns normally, the AssertionError escapes the catch.
		for (Runnable refused : new Runnable[] { () -> resolver.query(other, null, null, null, null),
				() -> resolver.insert(added, values), () -> resolver.update(table, values, null, null),
				() -> resolver.delete(other, null, null) }) {
			try {
				refused.run();
				throw new AssertionError("accepted");
			} catch (IllegalArgumentException | UnsupportedOperationException expected) {
			}
		}
	}
}
