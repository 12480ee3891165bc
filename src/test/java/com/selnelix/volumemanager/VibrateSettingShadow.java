package com.selnelix.volumemanager;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Robolectric's audio manager keeps no vibrate settings; this keeps them, as the phone does, so
 * that the code's setVibrateSetting and getVibrateSetting calls can be seen (robolectric.properties).
 */
@Implements(AudioManager.class)
public class VibrateSettingShadow extends ShadowAudioManager {
	private static final int[] settings = new int[2];

	@Implementation
	protected void setVibrateSetting(int vibrateType, int vibrateSetting) {
		settings[vibrateType] = vibrateSetting;
	}

	@Implementation
	protected int getVibrateSetting(int vibrateType) {
		return settings[vibrateType];
	}

	@Resetter
	public static void resetVibrateSettings() {
		settings[0] = settings[1] = AudioManager.VIBRATE_SETTING_OFF;
	}
}
