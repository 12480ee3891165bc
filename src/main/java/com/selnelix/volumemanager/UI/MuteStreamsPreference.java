package com.selnelix.volumemanager.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.preference.ListPreference;
import android.provider.Settings;
import android.util.AttributeSet;

import com.selnelix.volumemanager.pro.R;

/**
 * Multi-choice list that edits the system setting "mode_ringer_streams_affected", a bitmask with
 * bit (1 << streamType) set for each stream the ringer mode affects.
 */
public class MuteStreamsPreference extends ListPreference
{
	private int mNewMuteStreams;
	
	public MuteStreamsPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		String[] streamNames = new String[4];
		streamNames[0] = context.getString(R.string.notification_volume_title);
		streamNames[1] = context.getString(R.string.system_volume_title);
		streamNames[2] = context.getString(R.string.media_volume_title);
		streamNames[3] = context.getString(R.string.alarm_volume_title);

		// Working copy of the mask, seeded from the setting (ring bit only if unset) and again each
		// time the dialog opens; the dialog toggles change this copy until it is saved.
		mNewMuteStreams = Settings.System.getInt(context.getContentResolver(),
				Settings.System.MODE_RINGER_STREAMS_AFFECTED,
				(1 << AudioManager.STREAM_RING)
				);
		
		// Set the real data for the list
		setEntries(streamNames);
		
		// Use this list for the value so we can retrieve the index the user selects
		setEntryValues(streamNames);
	}

	@Override
    protected void onDialogClosed(boolean positiveResult) 
	{
        if (positiveResult) 
        {
        	// The ring bit is always forced on; checking only media gives (1 << 2) | (1 << 3) =
        	// 12.
        	Settings.System.putInt(getContext().getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED,  1 << AudioManager.STREAM_RING | mNewMuteStreams);
        }
    }

    /**
     * Overridden to setup the correct dialog layout, as well as setting up other properties of the dialog.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    	CharSequence[] entries = getEntries();
    	mNewMuteStreams = Settings.System.getInt(getContext().getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 1 << AudioManager.STREAM_RING);

        builder.setMultiChoiceItems(entries, getMuteStreamBooleanArray(), new DialogInterface.OnMultiChoiceClickListener() 
        {
        	@Override
        	public void onClick(DialogInterface dialog, int which, boolean isChecked) 
        	{
        		// The row index must follow the order of streamNames and
        		// getMuteStreamBooleanArray; other indexes leave the mask untouched.
        		int stream = -1;
        		if (which == 0) stream = AudioManager.STREAM_NOTIFICATION;
        		else if (which == 1) stream = AudioManager.STREAM_SYSTEM;
        		else if (which == 2) stream = AudioManager.STREAM_MUSIC;
        		else if (which == 3) stream = AudioManager.STREAM_ALARM;

        		if (stream != -1)
        		{
        			if (isChecked) 
        			{
        				mNewMuteStreams |= (1 << stream);
        			} 
        			else 
        			{
        				mNewMuteStreams &= ~(1 << stream);
        			}
        		}
        	}
        });
    }
    
    private boolean[] getMuteStreamBooleanArray()
    {
    	boolean[] boolArray = new boolean[4];
    	
    	if (isStreamAffectedByRingerMode(AudioManager.STREAM_NOTIFICATION)) boolArray[0] = true;
    	if (isStreamAffectedByRingerMode(AudioManager.STREAM_SYSTEM)) boolArray[1] = true;
    	if (isStreamAffectedByRingerMode(AudioManager.STREAM_MUSIC)) boolArray[2] = true;
    	if (isStreamAffectedByRingerMode(AudioManager.STREAM_ALARM)) boolArray[3] = true;

    	return boolArray;
    }
    
    /**
     * Reads the stored setting on every call, not the working copy, so the checked rows reflect
     * what was last saved.
     */
    private boolean isStreamAffectedByRingerMode(int streamType) 
    {
        int ret = Settings.System.getInt(getContext().getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 1 << AudioManager.STREAM_RING);
        return (ret & (1 << streamType)) != 0;
    }

}
