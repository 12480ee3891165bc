/*
 * Robolectric tests that reach SettingsActivity the way a user does, by clicking the main screen's
 * settings button and launching the intent that click starts. Each test finds preference rows by
 * key in the screen's list adapter, taps them, and then checks what the tap left behind: stored
 * preferences, the newest AlertDialog, system settings or the next started activity. After each
 * tap, tap() drains the main looper so queued work has run before the checks. The context and its
 * default SharedPreferences are shared by the helpers and the tests.
 */
package com.selnelix.volumemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.volumemanager.UI.Introduction;
import com.selnelix.volumemanager.UI.SetSchedule;
import com.selnelix.volumemanager.UI.SettingsActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.base.Utils;
import com.selnelix.volumemanager.pro.R;
import com.selnelix.volumemanager.pro.VolumeControlMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 18 and 20: the settings screen and the upgrade banner. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Tests read this store back with a default opposite to the expected value, so a passing check
	 * proves the key was written.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/** Opens Settings from the main screen's button. */
	private SettingsActivity open() {
		// commit() writes synchronously, so the flag is stored before VolumeControlMain is set up.
		prefs.edit().putBoolean("dont_show_again", true).commit();
		VolumeControlMain main = Robolectric.buildActivity(VolumeControlMain.class).setup().get();
		main.findViewById(R.id.settings_button).performClick();
		// This is the oldest activity queued since setup, so nothing else may be started before
		// the button click.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/**
	 * Linear search over the adapter's items, each cast to Preference, returning the row index for
	 * the key. When no row matches it throws AssertionError, so a missing preference fails the
	 * test instead of yielding an index.
	 */
	private int position(SettingsActivity settings, String key) {
		ListAdapter rows = settings.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (key.equals(((Preference) rows.getItem(i)).getKey())) return i;
		}
		throw new AssertionError("no preference " + key);
	}

	/** Taps the preference's row. */
	private void tap(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		int i = position(settings, key);
		// getView with a null convertView builds a fresh row to pass as the clicked view.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		// Runs the work the click queued on the main thread, such as a dialog being shown or a
		// preference being stored, before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theScreenListsEachPreferenceAndAboutShowsTheVersion() {
		SettingsActivity settings = open();
		String[] keys = { "play_sound", "detect_ringer", "date_time_24hour", "mute_streams", "unlink_volumes", "about", "more_apps" };
		// Only the relative order is checked, one adjacent pair at a time: i = 1 compares
		// play_sound with detect_ringer. Other rows may sit between them.
		for (int i = 1; i < keys.length; i++) {
			assertTrue(position(settings, keys[i - 1]) < position(settings, keys[i]));
		}
		assertEquals(context.getString(R.string.app_label) + " v2.0a", settings.findPreference("about").getSummary());
	}

	@Test
	public void theCheckboxesAreStoredAndChangeWhatTheirReadersDo() {
		SettingsActivity settings = open();
		tap(settings, "play_sound");
		assertTrue(prefs.getBoolean("play_sound", false));
		tap(settings, "detect_ringer");
		assertFalse(prefs.getBoolean("detect_ringer", true));
		// With detect_ringer now false, a broadcast switching to silent mode must start no
		// activity.
		context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE,
				AudioManager.RINGER_MODE_SILENT));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Profile p = new Profile(1, false, "", 0, false, 0, false, 0, 0, 0, 0, new Profile.DaysOfWeek(0), 15, 0);
		Intent schedule = new Intent(context, SetSchedule.class).putExtra("extra_profile", p);
		for (boolean on : new boolean[] { true, false }) {
			// Taps only when the stored value differs from the target. An absent key reads as !on,
			// so it also counts as different. The loop therefore checks both on and off, whatever
			// the starting state.
			if (prefs.getBoolean("date_time_24hour", !on) != on) tap(settings, "date_time_24hour");
			assertEquals(on, prefs.getBoolean("date_time_24hour", !on));
			Activity wheels = Robolectric.buildActivity(SetSchedule.class, schedule).setup().get();
			// A 24-hour setting hides the AM/PM wheel and a 12-hour setting shows it.
			assertEquals(on ? View.GONE : View.VISIBLE, wheels.findViewById(R.id.am_pm).getVisibility());
		}
	}

	@Test
	public void muteStreamsShowsTheMaskAndOkWritesItWithTheRingBit() {
		// Seeds the mask with the music bit alone, 1 << 3 = 8.
		Settings.System.putInt(context.getContentResolver(), "mode_ringer_streams_affected", 1 << AudioManager.STREAM_MUSIC);
		SettingsActivity settings = open();
		tap(settings, "mute_streams");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		// The item clicked before cancelling must leave no trace when the dialog reopens.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(settings, "mute_streams");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView streams = dialog.getListView();
		assertEquals(4, streams.getCount());
		boolean[] checked = new boolean[4];
		for (int i = 0; i < 4; i++) checked[i] = streams.isItemChecked(i);
		// Only row 2 reflects the seeded mask.
		assertArrayEquals(new boolean[] { false, false, true, false }, checked);

		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Rows 0 and 2 are toggled, then OK is pressed. The stored mask must be (1 << 2) | (1 <<
		// 5) = 36: ring and notification are set, and music is gone.
		assertEquals((1 << AudioManager.STREAM_RING) | (1 << AudioManager.STREAM_NOTIFICATION),
				Settings.System.getInt(context.getContentResolver(), "mode_ringer_streams_affected", 0));
	}

	/**
	 * Taps unlink_volumes, checks the confirmation text, confirms, and idles so the confirmation's
	 * result is in place.
	 */
	private void answerYesToUnlink(SettingsActivity settings) {
		tap(settings, "unlink_volumes");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.link_volumes_dialog_message), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unlinkVolumesOpensTheSoundSettingsOrTheErrorDialog() {
		SettingsActivity settings = open();
		answerYesToUnlink(settings);
		// No activity resolves ACTION_SOUND_SETTINGS yet, so the error dialog appears and nothing
		// is started.
		assertEquals(context.getString(R.string.error_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(settings).getNextStartedActivity());

		ResolveInfo sound = new ResolveInfo();
		sound.activityInfo = new ActivityInfo();
		sound.activityInfo.packageName = "com.android.settings";
		sound.activityInfo.name = "SoundSettings";
		// Registering a resolver makes the sound-settings intent resolvable, so the second
		// confirmation starts it.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SOUND_SETTINGS), sound);
		answerYesToUnlink(settings);
		assertEquals(Settings.ACTION_SOUND_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void aboutOpensTheIntroductionInAboutModeAndMoreAppsTheMarket() {
		SettingsActivity settings = open();
		tap(settings, "about");
		Intent about = shadowOf(settings).getNextStartedActivity();
		assertEquals(Introduction.class.getName(), about.getComponent().getClassName());
		assertTrue(about.getBooleanExtra("about", false));

		tap(settings, "more_apps");
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(Constants.MORE_APPS_LINK_ANDROID), market.getData());
	}

	@Test
	public void theUpgradeBannerShowsItsTextAndOpensTheUpgradeLink() {
		SettingsActivity activity = open();
		// Utils.getHouseAd(activity) returns the banner TextView, whose click must start a VIEW of
		// the upgrade link.
		TextView banner = Utils.getHouseAd(activity);
		assertEquals(context.getString(R.string.upgrade_ad), banner.getText().toString());
		banner.performClick();
		Intent upgrade = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertEquals(Uri.parse(Constants.UPGRADE_LINK_ANDROID), upgrade.getData());
	}
}
