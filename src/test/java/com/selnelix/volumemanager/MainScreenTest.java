/*
 * Drives the main volume screen, its first-run Introduction and the About form of that activity
 * under Robolectric. The tests check what each screen shows and which system state a user action
 * changes. Each test builds its own activity from the package launch intent or an explicit intent,
 * acts through views, then reads back the shadowed AudioManager, the default shared preferences or
 * the activities started. The request captured from the main activity is replayed with
 * receiveResult, so the Introduction's answer reaches the main screen. The static text helpers are
 * also used by the profile tests.
 */
package com.selnelix.volumemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnelix.volumemanager.UI.Introduction;
import com.selnelix.volumemanager.pro.R;
import com.selnelix.volumemanager.pro.VolumeControlMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-4: start, main-screen volumes, first-run Introduction, About. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The application context, so every lookup here goes through the same Robolectric environment
	 * as the activities the tests build.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric backs this manager with a shadow that stores volumes and modes, so values the
	 * app writes can be read back here.
	 */
	private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	/**
	 * Builds the activity from the launcher intent and runs create, start and resume through
	 * setup, so it starts as a tap on the app icon would. Any first-run work in those callbacks
	 * has already happened on return.
	 */
	private VolumeControlMain start() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(VolumeControlMain.class, launch).setup().get();
	}

	/**
	 * Searches from the decor view so an id anywhere in the window is found; the cast in the View
	 * overload fails if the id is not a TextView.
	 */
	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private SeekBar bar(Activity activity, int id) {
		return (SeekBar) activity.findViewById(id);
	}

	/**
	 * The launcher must resolve to the main activity. Media is set to 4 before launch, so the seek
	 * bar's position proves the bar was read from the stream.
	 */
	@Test
	public void launcherOpensSixTitledBarsAndTheIntroductionOnFirstRun() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(VolumeControlMain.class.getName(), launch.getComponent().getClassName());
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		VolumeControlMain main = start();

		// Each row holds the title view id, the expected title string, the progress text id and
		// the stream. The progress text must read "current / max", e.g. "4 / 15" for music with a
		// maximum of 15.
		int[][] bars = { { R.id.ringer_title, R.string.ringer_volume_title, R.id.ringer_progress, AudioManager.STREAM_RING },
				{ R.id.notification_title, R.string.notification_volume_title, R.id.notification_progress, AudioManager.STREAM_NOTIFICATION },
				{ R.id.media_title, R.string.media_volume_title, R.id.media_progress, AudioManager.STREAM_MUSIC },
				{ R.id.alarm_title, R.string.alarm_volume_title, R.id.alarm_progress, AudioManager.STREAM_ALARM },
				{ R.id.system_title, R.string.system_volume_title, R.id.system_progress, AudioManager.STREAM_SYSTEM },
				{ R.id.voice_title, R.string.voice_volume_title, R.id.voice_progress, AudioManager.STREAM_VOICE_CALL } };
		for (int[] b : bars) {
			assertEquals(context.getString(b[1]), text(main, b[0]));
			assertEquals(audio.getStreamVolume(b[3]) + " / " + audio.getStreamMaxVolume(b[3]), text(main, b[2]));
		}
		assertEquals(4, bar(main, R.id.media_seekbar).getProgress());
		assertEquals(context.getString(R.string.profiles), text(main, R.id.profiles_button));
		assertEquals(context.getString(R.string.settings), text(main, R.id.settings_button));

		// On a first run the main activity opens the Introduction for a result, so it is taken
		// from the for-result queue.
		IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Introduction.class.getName(), intro.intent.getComponent().getClassName());
	}

	@Test
	public void noIntroductionOnceItWasShown() {
		// Writing the flag straight into default preferences stands for an earlier close of the
		// Introduction. Commit is synchronous, so the activity sees it at create.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dont_show_again", true).commit();
		// Null means no activity at all was started during launch.
		assertNull(shadowOf(start()).getNextStartedActivity());
	}

	@Test
	public void movingABarSetsThatStreamsVolume() {
		VolumeControlMain main = start();
		// setProgress fires the seek bar listener as a drag would, and the listener must both set
		// the alarm stream and refresh its label.
		bar(main, R.id.alarm_seekbar).setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals("3 / " + audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), text(main, R.id.alarm_progress));
	}

	@Test
	public void ringerAtZeroSilencesOrVibratesByTheVibrateSettingAndShowsTheAffectedMutedLabels() {
		// The bitmask marks the streams that ringer mode mutes. Ring is bit 2 and music is bit 3,
		// giving 4 + 8 = 12. Only the media bar may show its muted label; alarm's bit is clear, so
		// its label stays hidden.
		Settings.System.putInt(context.getContentResolver(), "mode_ringer_streams_affected",
				(1 << AudioManager.STREAM_RING) | (1 << AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// With ringer vibrate off, dragging the ring bar to zero must give silent mode. The same
		// drag after vibrate is turned on must give vibrate.
		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
		VolumeControlMain main = start();
		View mediaMuted = main.findViewById(R.id.media_muted_by_ringer_text);
		View alarmMuted = main.findViewById(R.id.alarm_muted_by_ringer_text);

		bar(main, R.id.ringer_seekbar).setProgress(0);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(View.VISIBLE, mediaMuted.getVisibility());
		assertEquals(View.GONE, alarmMuted.getVisibility());

		// A non-zero ring volume brings normal mode back and hides the muted label again.
		bar(main, R.id.ringer_seekbar).setProgress(2);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(View.GONE, mediaMuted.getVisibility());

		audio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_ON);
		bar(main, R.id.ringer_seekbar).setProgress(0);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(View.VISIBLE, mediaMuted.getVisibility());
	}

	@Test
	public void ringerModeBroadcastAndVolumeKeyRefreshTheBars() {
		VolumeControlMain main = start();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// The broadcast reaches receivers only when the main looper runs, hence the idle before
		// checking that the bar picked up the volume changed outside the activity.
		context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, bar(main, R.id.media_seekbar).getProgress());

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// A volume key release goes through dispatchKeyEvent. The bar must then show the 2 set
		// just before, not the 6 from the broadcast step.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, bar(main, R.id.media_seekbar).getProgress());
	}

	private Introduction openIntroduction(VolumeControlMain main, IntentForResult intro) {
		return Robolectric.buildActivity(Introduction.class, intro.intent).setup().get();
	}

	@Test
	public void introductionCloseReturnsToTheMainScreenAndIsNotShownAgain() {
		VolumeControlMain main = start();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Introduction intro = openIntroduction(main, request);
		// The check is contains, so other text may surround the slogan in that view.
		assertTrue(text(intro, R.id.intro_slogan_text).contains(context.getString(R.string.intro_slogan)));
		// Opened for the first run, without the about extra, the Introduction hides the email
		// button.
		assertEquals(View.GONE, intro.findViewById(R.id.email_us_button).getVisibility());

		// Close must finish the Introduction and leave a result that keeps the main activity open
		// and stores the dont-show-again flag.
		intro.findViewById(R.id.close_button).performClick();
		assertTrue(intro.isFinishing());
		// Replays the Introduction's result code and intent into the main activity, as a real
		// return would.
		shadowOf(main).receiveResult(request.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		assertFalse(main.isFinishing());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Introduction.KEY_DONT_SHOW_AGAIN, false));
	}

	@Test
	public void backingOutOfTheFirstRunIntroductionClosesTheApp() {
		VolumeControlMain main = start();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Android returns no result for a negative request code
		assertTrue(request.requestCode >= 0);
		// The Introduction is built from the captured request intent, so it sees the same extras
		// the main activity sent.
		Introduction intro = openIntroduction(main, request);
		// Back leaves a result that, once replayed, finishes the main activity, so leaving the
		// first Introduction without Close leaves the app.
		intro.onBackPressed();
		shadowOf(main).receiveResult(request.intent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void helpOpensTheFaqAddress() {
		// Built with no extras; the help button is checked only for a view intent whose address
		// ends with the FAQ path.
		Introduction intro = Robolectric.buildActivity(Introduction.class).setup().get();
		intro.findViewById(R.id.help_button).performClick();
		Intent view = shadowOf(intro).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("/products/volume-manager-faq"));
	}

	@Test
	public void aboutEmailOffersThreeTopicsAndSendsWithTheVersionInTheSubject() {
		// The about extra switches the same activity to its About form, where the email button is
		// visible.
		Introduction about = Robolectric.buildActivity(Introduction.class,
				new Intent(context, Introduction.class).putExtra("about", true)).setup().get();
		about.findViewById(R.id.email_us_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		assertEquals(3, shadow.getItems().length);
		// Picks the second of three topics. The subject must be the app label, the version and
		// that topic's string, so item 1 is the bug report topic.
		shadow.clickOnItem(1);

		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is wrapped in a chooser and is read back from its EXTRA_INTENT extra.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(context.getString(R.string.app_label) + " v2.0a - " + context.getString(R.string.bug_report),
				send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
