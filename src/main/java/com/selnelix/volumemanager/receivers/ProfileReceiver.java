package com.selnelix.volumemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;

import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Log;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.base.ProfileHelper;
import com.selnelix.volumemanager.base.Scheduler;

public class ProfileReceiver extends BroadcastReceiver {
	// Seconds after its scheduled time during which a profile is still applied
	private static final int STALE_WINDOW = 30 * 60;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] raw = intent.getByteArrayExtra(Constants.PROFILE_RAW_DATA);
		Profile profile = null;
		if (raw != null) {
			Parcel in = Parcel.obtain();
			// The profile arrives as raw parcel bytes. The position must be rewound to 0 after
			// unmarshall, or reading starts at the end.
			in.unmarshall(raw, 0, raw.length);
			in.setDataPosition(0);
			profile = Profile.CREATOR.createFromParcel(in);
			in.recycle();
		}	
		
		if (profile == null) {
			Log.d("**********ProfileReceiver failed to parse the profile from the intent");
			// Profile parsing failed, so just bail
			return;
		}
		
		long currTime = System.currentTimeMillis();
		// STALE_WINDOW * 1000L = 1,800,000 ms, so a profile firing more than 30 minutes late is
		// skipped. The next profile is still scheduled, so later profiles keep firing.
		if (currTime > (profile.time + STALE_WINDOW * 1000L)) {
			Log.d("**********ProfileReceiver ignoring stale profile id = " + profile.id);
			Scheduler.setNextProfile(context);
			return;
		}
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		ProfileHelper.applyProfile(audioManager, profile);
		
		// A one-shot profile is disabled after it is applied and before the next profile is
		// scheduled.
		if (!profile.days.isRepeatSet()) {
			// Single occurrence
			// Disable it
			ProfileHelper.enableProfileInternal(context, profile, false);
		}
		
		Scheduler.setNextProfile(context);
	}
}
