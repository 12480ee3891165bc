/*
 * Calls Scheduler.setNextProfile on each broadcast it receives to arm the next profile, ignoring
 * the intent's contents.
 */
package com.selnelix.volumemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnelix.volumemanager.base.Scheduler;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Scheduler.setNextProfile(context);
	}
}
