package com.selnelix.volumemanager.UI;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.selnelix.core.AngleActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Scheduler;
import com.selnelix.volumemanager.pro.R;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Dialog-like screen shown over the lock screen. It passes the picked hours, minutes and the ring
 * stream's maximum volume to Scheduler.scheduleVolumeRise.
 */
public class RingerModeActivity extends AngleActivity
{
	private static final String HOURS = "hours";
	private static final String MINUTES = "minutes";

	private AudioManager audioManager;

	private KeyguardManager.KeyguardLock mKeyguardLock;
	private KeyguardManager mKeyguardManager;

	// Wheels for picking the hours and minutes
	private WheelView mHoursWheel;
	private WheelView mMinutesWheel;
	private CheckBox mDontShowAgain;

	//Buttons
	private Button mOKButton;
	private Button mCancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		// Must come before setContentView, which updateLayout calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Make it so we're on top of everything!
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				// Show the activity over the lock-screen
				| WindowManager.LayoutParams.FLAG_BLUR_BEHIND
				// Blur what is behind the dialog
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Keep the screen on

		//Load layout
		updateLayout();

		//Record that we've shown the ringer dialog
		recordEvent(Constants.EVENT_VOLUME_DIALOG_SHOWN);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore hour and minute from preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Re-applies the saved time on every resume, after updateLayout has already done so in
		// onCreate.
		mHoursWheel.setCurrentItem(prefs.getInt(HOURS, 1));
		mMinutesWheel.setCurrentItem(prefs.getInt(MINUTES, 0));

		// Disable keyguard
		disableKeyguard();
	}

	/**
	 * Rebuilds every view, so unsaved wheel positions return to the stored time and the checkbox
	 * starts unchecked again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);

		//Load layout
		updateLayout();
	}

	@Override
	protected void updateLayout() 
	{
		setContentView(R.layout.ringermode);

		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		//Get max volume for ringer stream
		final int maxRingerVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

		// Get the hours wheel, set the adapter, and make it cyclic
		mHoursWheel = (WheelView) findViewById(R.id.hour);
		// Hours run 0..12 with a default of 1. Minutes run 0..59, padded by "%02d" so 5 shows as
		// "05".
		mHoursWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 12));
		mHoursWheel.setCyclic(true);

		// Get the minutes wheel, set the adapter and make it cyclic
		mMinutesWheel = (WheelView) findViewById(R.id.mins);
		mMinutesWheel.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d") );
		mMinutesWheel.setCyclic(true);

		// Restore hour and minute from preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mHoursWheel.setCurrentItem(prefs.getInt(HOURS, 1));
		mMinutesWheel.setCurrentItem(prefs.getInt(MINUTES, 0));

		//Get checkbox
		mDontShowAgain = (CheckBox) findViewById(R.id.dont_show);

		//Get OK button
		mOKButton = (Button) findViewById(R.id.ok);

		//Set OK button listener
		mOKButton.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				//Get values from wheels, and setup alarm
				Scheduler.scheduleVolumeRise(RingerModeActivity.this, 
						mHoursWheel.getCurrentItem(),
						mMinutesWheel.getCurrentItem(), 
						maxRingerVolume);

				// Save values to SharedPreferences so when we come back we can show the last-used time
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(RingerModeActivity.this).edit();
				// Stores wheel indexes. Both ranges start at 0, so each index equals the number
				// shown.
				edit.putInt(HOURS, mHoursWheel.getCurrentItem())
				.putInt(MINUTES, mMinutesWheel.getCurrentItem());

				//If the "Don't show again" checkbox is checked, mark the preference
				//so we don't detect the ringer again
				if (mDontShowAgain != null && mDontShowAgain.isChecked()) {
					// Committed together with the time below.
					edit.putBoolean(SettingsActivity.DETECT_RINGER_PREF, false);
					recordEvent(Constants.EVENT_DONT_SHOW_CHECKED);
				}

				edit.commit();

				finish();
			}
		});

		//Get cancel button
		mCancelButton = (Button) findViewById(R.id.cancel);

		//Set cancel button listener
		mCancelButton.setOnClickListener(new Button.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});

		reloadAd();
	}

	@Override
	protected void onPause() 
	{
		// Re-enabled on every pause so the lock screen is not left off after this screen leaves
		// the foreground.
		enableKeyguard();

		//If the "Don't show again" checkbox is checked, mark the preference
		//so we don't detect the ringer again
		if (mDontShowAgain != null && mDontShowAgain.isChecked()) {
			// Also stored here so a checked box takes effect when leaving by Cancel or Back.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(SettingsActivity.DETECT_RINGER_PREF, false).commit();
		}

		super.onPause();
	}
	
	private synchronized void enableKeyguard() 
	{
		// Null means no lock is held. Clearing it lets disableKeyguard take a fresh lock on the
		// next resume.
		if (mKeyguardLock != null) 
		{
			try 
			{
				mKeyguardLock.reenableKeyguard();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			mKeyguardLock = null;
		}
	}

	private synchronized void disableKeyguard() 
	{
		// Only one lock at a time. If newKeyguardLock throws, the field stays null and the next
		// resume tries again.
		if (mKeyguardLock == null) 
		{
			try 
			{
				mKeyguardLock = mKeyguardManager.newKeyguardLock("VolumeControl");
				mKeyguardLock.disableKeyguard();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
