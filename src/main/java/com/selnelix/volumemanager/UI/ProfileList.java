/*
 * Lists the stored profiles from a cursor supplied by ProfileHelper. Each resume re-queries the
 * cursor and rebuilds the screen, and ProfileAdapter turns each row into a Profile for display.
 * Tapping a row or choosing Edit opens SetProfile with that Profile; the Add button opens
 * SetProfile with ADD_IF_SAVED instead. A long-press context menu can toggle scheduling, apply the
 * profile to the audio service, or delete it. mFactory must be set in onCreate before onResume,
 * because the adapter and the menu header both inflate through it.
 */
package com.selnelix.volumemanager.UI;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnelix.core.AngleActivity;
import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.base.ProfileHelper;
import com.selnelix.volumemanager.pro.R;

/**
 * List of Profiles
 */

public class ProfileList extends AngleActivity 
implements AdapterView.OnItemClickListener  
{
	/**
	 * Set in onCreate; used by ProfileAdapter.newView and by the context menu header.
	 */
	LayoutInflater mFactory;
	/**
	 * Replaced on every resume and closed in onDestroy; the adapter reads its rows.
	 */
	private Cursor mCursor;
	/**
	 * Fetched again on every updateLayout, because setContentView creates a new list view.
	 */
	private ListView mProfileList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFactory = LayoutInflater.from(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queried on every resume so changes made in SetProfile or through the menu show on
		// return; updateLayout builds a new adapter on it. The previous cursor is closed first.
		if (mCursor != null) mCursor.close();
		mCursor = ProfileHelper.getProfileCursor(getContentResolver());
		updateLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isClosed check avoids closing twice; nulling the field means later checks see no
		// cursor.
		if (mCursor != null && !mCursor.isClosed()) {
			try {
				mCursor.close();
			} catch (Exception e) {
			}
			mCursor = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		getMenuInflater().inflate(R.menu.context_menu, menu);

		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The adapter returns its cursor moved to the pressed row, which is read into a Profile.
		Cursor c = (Cursor) mProfileList.getAdapter().getItem(acmi.position);
		final Profile profile = new Profile(c);
		View v = mFactory.inflate(R.layout.context_menu_header, null);
		TextView tv = (TextView) v.findViewById(R.id.header_label);
		tv.setText(profile.getLabel(ProfileList.this));
		menu.setHeaderView(v);

		// Only profiles whose hours and minutes are both non-negative can be scheduled; with hours
		// of -1 the Enable item is hidden. For an enabled profile the same item is retitled
		// Disable.
		if (profile.hours >= 0 && profile.minutes >= 0) {
			if (profile.enabled) {
				MenuItem item = menu.findItem(R.id.enable);
				item.setTitle(R.string.disable);
			}
		} else {
			MenuItem item = menu.findItem(R.id.enable);
			item.setVisible(false);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Cursor c = (Cursor) mProfileList.getAdapter().getItem(acmi.position);
		final Profile profile = new Profile(c);

		switch (item.getItemId()) {
		case R.id.enable:
			// Passes the opposite of the current state, so the one menu item both enables and
			// disables.
			ProfileHelper.enableProfile(ProfileList.this, profile, !profile.enabled);
			return true;

		case R.id.apply:
			// Applies the profile's settings to the audio service immediately, outside any
			// schedule.
			ProfileHelper.applyProfile((AudioManager) 
					getSystemService(Context.AUDIO_SERVICE), profile);
			return true;

		case R.id.edit:
			Intent i = new Intent(ProfileList.this, SetProfile.class);
			// The Profile travels as an intent extra for SetProfile to edit.
			i.putExtra(Constants.PROFILE_INTENT_EXTRA, profile);
			startActivity(i);
			return true;

		case R.id.delete:
			ProfileHelper.deleteProfile(ProfileList.this, profile.id);
			// Re-queried so the count is the one after the delete; switches to the empty-list view
			// once the cursor reports no rows.
			mCursor.requery();
			// After the last profile is deleted, the count is 0 and the empty-list message
			// replaces the list.
			if (mCursor == null || mCursor.getCount() == 0) {
				findViewById(R.id.no_profiles).setVisibility(View.VISIBLE);
				mProfileList.setVisibility(View.GONE);
			}
			return true;
		}
		// Item ids not handled above go to the superclass.
		return super.onContextItemSelected(item);
	}

	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		Intent i = new Intent(ProfileList.this, SetProfile.class);
		// A tap opens the editor in the same way as the Edit menu item.
		i.putExtra(Constants.PROFILE_INTENT_EXTRA, new Profile((Cursor) mProfileList.getAdapter().getItem(pos)));
		startActivity(i);
	}

	@Override
	protected void updateLayout() {
		// Runs on every resume, so the adapter and all listeners are rebuilt each time.
		setContentView(R.layout.profilelist);
		mProfileList = (ListView) findViewById(R.id.profile_list);
		Button add = (Button) findViewById(R.id.add_button);
		add.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ProfileList.this, SetProfile.class);
				// No profile extra is sent here, unlike the edit paths; only the ADD_IF_SAVED flag
				// is set.
				i.putExtra(SetProfile.ADD_IF_SAVED, true);
				startActivity(i);
			}
		});
		Button settings = (Button) findViewById(R.id.settings_button);
		settings.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ProfileList.this, SettingsActivity.class));
			}
		});

		// With zero rows the no_profiles view is shown and no adapter or listeners are attached.
		if (mCursor == null || mCursor.getCount() == 0) {
			findViewById(R.id.no_profiles).setVisibility(View.VISIBLE);
			mProfileList.setVisibility(View.GONE);
		} else {
			findViewById(R.id.no_profiles).setVisibility(View.GONE);
			ProfileAdapter adapter = new ProfileAdapter(this, mCursor);
			mProfileList.setAdapter(adapter);
			mProfileList.setVerticalScrollBarEnabled(true);

			mProfileList.setOnItemClickListener(this);
			// The context menu is registered only when there are rows to press.
			mProfileList.setOnCreateContextMenuListener(this);
		}

		// reloadAd is empty in AngleActivity, so this has an effect only if a subclass overrides
		// it.
		reloadAd();
	}

	/**
	 * List adapter
	 */
	private class ProfileAdapter extends CursorAdapter {
		public ProfileAdapter(Context context, Cursor cursor) {
			super(context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Passing parent with attachToRoot false applies the parent's layout params and leaves
			// attaching to the list.
			return mFactory.inflate(R.layout.profile_list_item, parent, false);
		}


		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Views are reused across rows, so each bind gives the checkbox a new listener for
			// this row's profile.
			final Profile profile = new Profile(cursor);

			CheckBox enable_button = (CheckBox) view.findViewById(R.id.enabled);
			enable_button.setChecked(profile.enabled);
			enable_button.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// The checkbox has already toggled when onClick runs, so this is the new
					// state.
					boolean checked = ((CheckBox) v).isChecked();
					ProfileHelper.enableProfile(ProfileList.this,
							profile, checked);
				}
			});
			TextView labelView = (TextView) view.findViewById(R.id.label);
			labelView.setText(profile.getLabel(context));

			TextView timeText = (TextView) view.findViewById(R.id.time);
			if (profile.hours >= 0 && profile.minutes >= 0) {
				String summary = "";

				// The summary is the repeat days (when set) plus a space, then the formatted time;
				// a "scheduled" or "not scheduled" line is put above it.
				if (profile.days != null && profile.days.isRepeatSet()) {
					summary = profile.days.toString(ProfileList.this, false) + " ";
				}
				summary = summary + ProfileHelper.formatTime(ProfileList.this, profile.hours, profile.minutes, profile.days);

				if (profile.enabled) {
					timeText.setText(getString(R.string.scheduled) + "\n" + summary);
				} else {
					timeText.setText(getString(R.string.not_scheduled) + "\n" + summary);
				}

				enable_button.setVisibility(View.VISIBLE);
			} else {
				timeText.setText(R.string.not_scheduled);
				// A profile with no time cannot be scheduled, so its checkbox is hidden.
				enable_button.setVisibility(View.GONE);
			}
		}
	}
}
