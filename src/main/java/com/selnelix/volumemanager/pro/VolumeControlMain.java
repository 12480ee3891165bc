/*
 * Shows one seek bar and one "current / max" label for each of six audio streams (ring,
 * notification, music, alarm, system, voice call). Moving a bar writes that volume to the
 * AudioManager, and the bars are then reread so they match what the audio manager reports.
 * onCreate caches each stream's maximum and may launch the introduction screen. onResume rebuilds
 * the layout through updateLayout and registers a receiver whose broadcasts refresh the bars, and
 * onPause unregisters it. The changeMode flag keeps the ringer bar from changing the ringer mode
 * while updateLayout fills in the starting values.
 */
package com.selnelix.volumemanager.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnelix.core.AngleActivity;
import com.selnelix.volumemanager.UI.Introduction;
import com.selnelix.volumemanager.UI.ProfileList;
import com.selnelix.volumemanager.UI.SettingsActivity;
import com.selnelix.volumemanager.base.Constants;

public class VolumeControlMain extends AngleActivity {
	private SeekBar ringerSeekBar, mediaSeekBar, alarmSeekBar, notificationSeekBar, systemSeekBar, voiceSeekBar;
	private TextView ringerProgressText, mediaProgressText, alarmProgressText, notificationProgressText, systemProgressText, voiceProgressText;
	/**
	 * Read once in onCreate; each one is both the setMax of its bar and the denominator shown in
	 * its label.
	 */
	private int maxRingerVolume, maxNotificationVolume, maxMediaVolume, maxAlarmVolume, maxSystemVolume, maxVoiceVolume;
	/**
	 * Passed as the flags argument of every setStreamVolume call: either 0 or FLAG_PLAY_SOUND,
	 * depending on the play-sound preference that updateLayout reads.
	 */
	private int playSoundOnChangeFlags = 0;
	private AudioManager mAudioManager;
	private static final int introScreenRequestCode = 10;
	/**
	 * False while updateLayout sets the starting bar positions, so the ringer listener does not
	 * write a volume or switch the ringer mode; set true once setup ends.
	 */
	private boolean changeMode = false;
	
	/**
	 * Any result other than RESULT_OK from the introduction screen closes this activity as well;
	 * results for other request codes are ignored.
	 */
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == VolumeControlMain.introScreenRequestCode) {
			if (resultCode != RESULT_OK) finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The intro is launched only while its "don't show again" preference is unset; setup here
		// carries on either way, and the answer arrives in onActivityResult.
		if(!prefs.getBoolean(Introduction.KEY_DONT_SHOW_AGAIN, false)){
			startActivityForResult(new Intent(this, Introduction.class), VolumeControlMain.introScreenRequestCode);
		}
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxRingerVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		maxNotificationVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		maxMediaVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		maxAlarmVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		maxSystemVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		maxVoiceVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so volumes changed while the activity was paused are read again.
		updateLayout();
		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(Constants.VOLUME_RISE_INTENT);
		filter.addAction(Constants.PROFILE_ACTION);
        // Registered here and unregistered in onPause, so each resume and pause pair stays
        // balanced.
        registerReceiver(mReceiver , filter);
	}
	
	protected void updateLayout() {
		// Replaces the whole view tree, so every view field and listener below must be fetched and
		// attached again; onConfigurationChanged relies on this to switch layouts.
		setContentView(R.layout.main);
		ringerProgressText = (TextView) findViewById(R.id.ringer_progress);
		notificationProgressText = (TextView) findViewById(R.id.notification_progress);
		mediaProgressText  = (TextView) findViewById(R.id.media_progress);
		alarmProgressText  = (TextView) findViewById(R.id.alarm_progress);
		systemProgressText = (TextView) findViewById(R.id.system_progress);
		voiceProgressText  = (TextView) findViewById(R.id.voice_progress);
		
		Button profilesButton = (Button) findViewById(R.id.profiles_button);
		profilesButton.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	startActivity(new Intent(VolumeControlMain.this, ProfileList.class));
	        }
	    });
		
		// Ringer volume control
		ringerSeekBar = (SeekBar) findViewById(R.id.ringer_seekbar);
		ringerSeekBar.setMax(maxRingerVolume);
		ringerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ringerProgressText.setText(progress+" / "+maxRingerVolume);
				// refreshSeekBars calls setProgress with fromUser false; this guard stops those
				// starting values from being written back or changing the ringer mode during
				// updateLayout.
				if (changeMode) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_RING, progress, playSoundOnChangeFlags);
					// A nonzero ringer volume switches to normal mode, zero to silent or vibrate depending on the vibrate setting
					if (progress > 0) {
						mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
						hideMutedByTextViews();
					} else {
						// At zero volume the ringer vibrate setting picks the mode: silent when it
						// is off, vibrate otherwise; both show the muted labels.
						if (mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF) {
							mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
							showMutedByTextViews();
						} else {
							mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
							showMutedByTextViews();
						}
					}
					// Only user moves trigger a full refresh, so every bar shows what the audio
					// manager now reports; refreshSeekBars itself causes fromUser false, so it
					// does not recurse.
					if (fromUser) refreshSeekBars();
				}
			}
		});
		
		// Notification volume control
		notificationSeekBar = (SeekBar) findViewById(R.id.notification_seekbar);
		notificationSeekBar.setMax(maxNotificationVolume);
		notificationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				notificationProgressText.setText(progress+" / "+maxNotificationVolume);
				// Unlike the ringer listener this one has no changeMode guard, so during the
				// starting refresh it writes back the volume it was just given.
				mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, playSoundOnChangeFlags);
				if (fromUser) refreshSeekBars();
			}
		});
		
		// Media volume control
		mediaSeekBar = (SeekBar) findViewById(R.id.media_seekbar);
		mediaSeekBar.setMax(maxMediaVolume);
		mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mediaProgressText.setText(progress+" / "+maxMediaVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, playSoundOnChangeFlags);
				if (fromUser) refreshSeekBars();
			}
		});

		// Alarm volume control
		alarmSeekBar = (SeekBar) findViewById(R.id.alarm_seekbar);
		alarmSeekBar.setMax(maxAlarmVolume);
		alarmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				alarmProgressText.setText(progress+" / "+maxAlarmVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, playSoundOnChangeFlags);
				if (fromUser) refreshSeekBars();
			}
		});

		// System volume control
		systemSeekBar = (SeekBar) findViewById(R.id.system_seekbar);
		systemSeekBar.setMax(maxSystemVolume);
		systemSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				systemProgressText.setText(progress+" / "+maxSystemVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, progress, playSoundOnChangeFlags);
				if (fromUser) refreshSeekBars();
			}
		});

		// Voice volume control
		voiceSeekBar = (SeekBar) findViewById(R.id.voice_seekbar);
		voiceSeekBar.setMax(maxVoiceVolume);
		voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				voiceProgressText.setText(progress+" / "+maxVoiceVolume);
				mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, playSoundOnChangeFlags);
				if (fromUser) refreshSeekBars();
			}
		});
		
		Button settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	startActivity(new Intent(VolumeControlMain.this, SettingsActivity.class));
	        }
	    });
		
		// Flags are cleared and changeMode is false before the first refresh, so the starting
		// callbacks play no sound and leave the ringer mode alone; only after that are the
		// preference and the guard turned on.
		playSoundOnChangeFlags = 0;
		changeMode = false;
		refreshSeekBars();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getBoolean(SettingsActivity.PLAY_SOUND_PREF, false)) {
			playSoundOnChangeFlags = AudioManager.FLAG_PLAY_SOUND;
		}
		// Both silent and vibrate count as not normal, so either one shows the muted labels.
		if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			showMutedByTextViews();
		} else {
			hideMutedByTextViews();
		}
		changeMode = true;
		reloadAd();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
	}

	/**
	 * Hides the muted labels for the five non-ringer streams.
	 */
	private void hideMutedByTextViews() {
		findViewById(R.id.notification_muted_by_ringer_text).setVisibility(TextView.GONE);
		findViewById(R.id.system_muted_by_ringer_text).setVisibility(TextView.GONE);
		findViewById(R.id.media_muted_by_ringer_text).setVisibility(TextView.GONE);
		findViewById(R.id.alarm_muted_by_ringer_text).setVisibility(TextView.GONE);
		findViewById(R.id.voice_muted_by_ringer_text).setVisibility(TextView.GONE);
	}
	
	private void showMutedByTextViews() {
		// On versions before FROYO nothing is changed, so the labels keep whatever visibility they
		// had. Otherwise each label is shown only for streams whose bit is set in the
		// affected-streams mask.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			if (isStreamAffectedByRingerMode(AudioManager.STREAM_NOTIFICATION)) findViewById(R.id.notification_muted_by_ringer_text).setVisibility(TextView.VISIBLE);
			else findViewById(R.id.notification_muted_by_ringer_text).setVisibility(TextView.GONE);
			if (isStreamAffectedByRingerMode(AudioManager.STREAM_MUSIC)) findViewById(R.id.media_muted_by_ringer_text).setVisibility(TextView.VISIBLE);
			else findViewById(R.id.media_muted_by_ringer_text).setVisibility(TextView.GONE);
			if (isStreamAffectedByRingerMode(AudioManager.STREAM_SYSTEM)) findViewById(R.id.system_muted_by_ringer_text).setVisibility(TextView.VISIBLE);
			else findViewById(R.id.system_muted_by_ringer_text).setVisibility(TextView.GONE);
			if (isStreamAffectedByRingerMode(AudioManager.STREAM_ALARM)) findViewById(R.id.alarm_muted_by_ringer_text).setVisibility(TextView.VISIBLE);
			else findViewById(R.id.alarm_muted_by_ringer_text).setVisibility(TextView.GONE);
			if (isStreamAffectedByRingerMode(AudioManager.STREAM_VOICE_CALL)) findViewById(R.id.voice_muted_by_ringer_text).setVisibility(TextView.VISIBLE);
			else findViewById(R.id.voice_muted_by_ringer_text).setVisibility(TextView.GONE);
		}
	}

	private boolean isStreamAffectedByRingerMode(int stream)
	{
		// Bit mask of streams muted by the ringer mode, one bit per stream type
		int ringerModeAffectedStreamFlags = Settings.System.getInt(getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 1 << AudioManager.STREAM_RING);
		// Example: a mask of 38 (bits 1, 2 and 5) marks system, ring and notification;
		// STREAM_NOTIFICATION (5) gives 38 & 32 = 32, so the result is true.
		return (ringerModeAffectedStreamFlags & (1 << stream)) != 0;
	}
	
	/**
	 * Reads every stream's current volume and moves its bar and label to match. It uses the view
	 * fields, so it may only run after updateLayout has assigned them; it is called from the
	 * listeners, the receiver, the key handler and updateLayout.
	 */
	private void refreshSeekBars() {
		int currentRingerVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		// setProgress fires the listener with fromUser false when the value changes, so the
		// listener also writes this same volume back to its stream.
		ringerSeekBar.setProgress(currentRingerVolume);
		ringerProgressText.setText(currentRingerVolume+" / "+maxRingerVolume);
		int currentNotificationVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		notificationSeekBar.setProgress(currentNotificationVolume);
		notificationProgressText.setText(currentNotificationVolume+ " / "+maxNotificationVolume);
		int currentMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mediaSeekBar.setProgress(currentMediaVolume);
		mediaProgressText.setText(currentMediaVolume+" / "+maxMediaVolume);
		int currentAlarmVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		alarmSeekBar.setProgress(currentAlarmVolume);
		alarmProgressText.setText(currentAlarmVolume+" / "+maxAlarmVolume);
		int currentSystemVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
		systemSeekBar.setProgress(currentSystemVolume);
		systemProgressText.setText(currentSystemVolume+" / "+maxSystemVolume);
		int currentVoiceVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		voiceSeekBar.setProgress(currentVoiceVolume);
		voiceProgressText.setText(currentVoiceVolume+" / "+maxVoiceVolume);
	}
	
	@Override
	protected void onPause() {
		// Sounds are turned off while paused; updateLayout reads the preference again on the next
		// resume.
		playSoundOnChangeFlags = 0;
		unregisterReceiver(mReceiver);
		super.onPause();
	}
	
	/**
	 * Each of the three registered actions is handled the same way: the intent's contents are
	 * ignored and all bars are reread.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSeekBars();
        }
    };
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Volume keys change stream volumes directly, so the seek bars are refreshed on key release
    	boolean keyUp = event.getAction() == KeyEvent.ACTION_UP;
    	if (keyUp) {
    		switch (event.getKeyCode()) {
			// Only the volume keys trigger a refresh; any other key passes through untouched.
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				refreshSeekBars();
				break;
    		}
    	}
    	// Every event, volume keys included, still goes to the superclass, and its return value is
    	// passed back unchanged.
    	return super.dispatchKeyEvent(event);
    }

}
