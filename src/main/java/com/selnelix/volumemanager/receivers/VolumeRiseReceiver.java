/*
 * Restores ringing when its broadcast arrives: switches the ringer to normal mode, sets the ring
 * stream volume, then clears the stored pending-rise entries.
 */
package com.selnelix.volumemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.selnelix.volumemanager.base.Constants;

public class VolumeRiseReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Got an alarm, bump the phone back to normal
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		
		// Without the extra, the volume falls back to the ring stream's maximum; a maximum of 7
		// gives volume 7. Flag 0 shows no volume UI.
		int volume = intent.getIntExtra(Constants.EXTRA_DESIRED_VOLUME, am.getStreamMaxVolume(AudioManager.STREAM_RING));
		am.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// And also clear the pending volume rise
		editor.remove(Constants.VOLUME_RISE_INTENT);
		editor.remove(Constants.EXTRA_DESIRED_VOLUME);
		editor.commit();
	}
}
