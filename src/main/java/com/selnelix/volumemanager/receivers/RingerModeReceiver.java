package com.selnelix.volumemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.selnelix.volumemanager.UI.RingerModeActivity;
import com.selnelix.volumemanager.UI.SettingsActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Scheduler;

public class RingerModeReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The mode is -1 when the extra is missing. That value takes the else branch and is saved
		// as previous_mode.
		int newMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
		if (newMode == AudioManager.RINGER_MODE_SILENT || newMode == AudioManager.RINGER_MODE_VIBRATE) {
			int previousMode = prefs.getInt("previous_mode", AudioManager.RINGER_MODE_NORMAL);
			// The prompt appears only if detection is on (default true), the previous mode was
			// normal, and no rise is pending (RISE is absent).
			if (prefs.getBoolean(SettingsActivity.DETECT_RINGER_PREF, true) && previousMode == AudioManager.RINGER_MODE_NORMAL
					&& prefs.getLong(Constants.VOLUME_RISE_INTENT, -1) == -1) {
				// This is a settings change from normal to vibrate or silent, offer to change it back after
				// some other time
				
				Intent promptIntent = new Intent(context, RingerModeActivity.class);
				// Starting an activity from a receiver context requires NEW_TASK.
				promptIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				promptIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				context.startActivity(promptIntent);
			}	
		} else {
			// The user went to normal, so kill any pending volume rise alarms
			Scheduler.unscheduleVolumeRise(context);
		}
		
		// Save off last mode
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The mode is saved on every broadcast so the next one can detect a change away from
		// normal.
		editor.putInt("previous_mode", newMode);
		editor.commit();
	}
}
