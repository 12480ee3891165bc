package com.selnelix.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.selnelix.volumemanager.base.Log;

/**
 * An abstract base class from which most/all Activities should derive. This is
 * essentially just a wrapper for common functions in activities.
 */
public abstract class AngleActivity extends Activity {
	/**
	 * Per-instance log tag; subclasses may assign their own value.
	 */
	protected String TAG = "AngleActivity";
	protected boolean gradient = true;
	protected ViewFlipper viewFlipper;
	protected boolean updateLayoutOnConfigChange = false;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	/**
	 * If applicable, re-load the application's AdView
	 */
	protected void reloadAd() {
	}

	/**
	 * Update the layout. All classes that derive from AngleActivity should
	 * implement this method
	 */
	protected abstract void updateLayout();

	/**
	 * Only logs the callback before the default handling; this base releases nothing itself.
	 */
	@Override
	public void onLowMemory() {
		Log.d("Low on memory");
		super.onLowMemory();
	}

	/**
	 * Helper method to record events. This version contains no tracking, so
	 * this does nothing.
	 * 
	 * @param action
	 *            The event action.
	 */
	public static void recordEvent(String action) {
	}
}
