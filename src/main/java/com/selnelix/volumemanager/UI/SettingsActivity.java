/*
 * Shows the preference screen loaded from R.xml.settings and handles the items that open other
 * screens instead of storing a value. onCreate inflates the preferences, drops the mute-streams
 * item on platforms older than Froyo, and puts the app label and version into the About summary.
 * onResume attaches the click handler for the unlink-volumes item. onPreferenceTreeClick routes
 * About and More apps clicks to their activities and passes other clicks to the superclass.
 */
package com.selnelix.volumemanager.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.selnelix.core.AnglePreferenceActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.pro.R;

import java.util.List;

public class SettingsActivity extends AnglePreferenceActivity {
	/**
	 * These keys must match the keys used in R.xml.settings, because findPreference and
	 * onPreferenceTreeClick look items up by them.
	 */
	public static final String UNLINK_VOLUMES_PREF = "unlink_volumes";
	public static final String MUTE_STREAMS_PREF = "mute_streams";
	public static final String DETECT_RINGER_PREF = "detect_ringer";
	public static final String PLAY_SOUND_PREF = "play_sound";
	public static final String ABOUT_PREF = "about";
	private static final String MORE_APPS_PREF = "more_apps";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			getPreferenceScreen().removePreference(findPreference(MUTE_STREAMS_PREF));
		}
		Preference about = findPreference(ABOUT_PREF);
		about.setSummary(getString(R.string.app_label) + " " + Constants.VERSION_NUMBER);
	}

	@Override
	protected void onResume() {
		final Preference unlinkVolumesPref = findPreference(UNLINK_VOLUMES_PREF);
		// The handler consumes the click by returning true and only shows a yes/no dialog; the
		// preference value itself is not changed here.
		unlinkVolumesPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.unlink_volumes_title).setMessage(R.string.link_volumes_dialog_message)
					.setCancelable(false).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(Settings.ACTION_SOUND_SETTINGS);
							// The sound-settings action is resolved first, so a device with no
							// matching activity gets an error dialog instead of startActivity
							// throwing ActivityNotFoundException.
							List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, 0);

							if (list.size() > 0) {
								startActivity(i);
							} else {
								new AlertDialog.Builder(SettingsActivity.this).setTitle(R.string.error_title).setMessage(R.string.error_message)
									.setCancelable(false).setNeutralButton(R.string.ok, null).create().show();
							}
						}
					}).create().show();

				return true;
			}
		});

		super.onResume();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean ret = true;
		String key = preference.getKey();

		// A preference with no key is reported as unhandled (false) and is not passed to the
		// superclass.
		if (key == null) {
			ret = false;
		} else if (ABOUT_PREF.equals(key)) {
			startActivity(new Intent(this, Introduction.class).putExtra(ABOUT_PREF, true));
		} else if (MORE_APPS_PREF.equals(key)) {
			Intent viewMarketIntent = new Intent(Intent.ACTION_VIEW);
			viewMarketIntent.setData(Uri.parse(Constants.MORE_APPS_LINK_ANDROID));
			startActivity(viewMarketIntent);
		} else {
			ret = super.onPreferenceTreeClick(preferenceScreen, preference);
		}

		return ret;
	}
}
