package com.selnelix.volumemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

public class VolumeRiseReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Got an alarm, bump the phone back to normal
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		
		// Without the extra, the ring volume goes to the stream maximum. Flags 0 means no UI is
		// shown.
		int volume = intent.getIntExtra("desired_volume", am.getStreamMaxVolume(AudioManager.STREAM_RING));
		am.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// And also clear the pending volume rise
		editor.remove("com.selnelix.volumemanager.pro.RISE");
		editor.remove("desired_volume");
		editor.commit();
	}
}
