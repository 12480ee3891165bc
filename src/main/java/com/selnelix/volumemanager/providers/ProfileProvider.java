/*
 * Serves volume profiles from one SQLite table through content URIs: "profile" addresses the whole
 * table and "profile/#" addresses one row, and each operation switches on that match. The helper
 * is built in onCreate, and the first get...Database call that finds no database file creates the
 * table and seeds a loud and a silent profile sized to the device's stream maxima. Inserts fill
 * every missing column with a default before writing. Delete, successful inserts and updates
 * notify the content resolver so observers reload.
 */
package com.selnelix.volumemanager.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import com.selnelix.volumemanager.base.Constants;
import com.selnelix.volumemanager.base.Profile;
import com.selnelix.volumemanager.pro.R;

public class ProfileProvider extends ContentProvider {
	/**
	 * Unmatched URIs yield NO_MATCH, which every switch below sends to a default branch that
	 * throws.
	 */
	private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * PROFILES means the whole table; PROFILE_ID means one row whose id is path segment 1.
     */
    private static final int PROFILES = 1;
    private static final int PROFILE_ID = 2;
    
    static {
        sURLMatcher.addURI(Constants.PACKAGE_NAME, "profile", PROFILES);
        // The "#" wildcard matches only digits, so PROFILE_ID URIs carry a numeric id that is
        // later appended straight into SQL text.
        sURLMatcher.addURI(Constants.PACKAGE_NAME, "profile/#", PROFILE_ID);
    }
    
    /**
     * Set once in onCreate and shared by query, insert, update and delete.
     */
    private SQLiteOpenHelper mOpenHelper;
    
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final String DATABASE_NAME = "profiles.db";
        private static final int DATABASE_VERSION = 1;
        /**
         * Kept so onCreate can reach the audio service and string resources when the database is
         * first built.
         */
        private Context mContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet, so the seed rows below are
			// written once per install.
			db.execSQL("CREATE TABLE profiles ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "enabled INTEGER, "
					+ "label TEXT, "
					+ "ringer INTEGER, "
					+ "ringer_vibrate INTEGER, "
					+ "notification INTEGER, "
					+ "notification_vibrate INTEGER, "
					+ "media INTEGER, " + "alarm"
					+ " INTEGER, " + "voice" + " INTEGER, "
					+ "system INTEGER, " + "time"
					+ " INTEGER, " + "hours" + " INTEGER, "
					+ "minutes INTEGER, " + "days"
					+ " INTEGER);");
            
            //Set the intial set of profiles here.
            AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            // Maxima depend on the device, so the loud seed stores real limits; if the ring stream
            // tops out at 7, the loud profile stores ringer 7.
            int maxRingerVolume = am.getStreamMaxVolume(AudioManager.STREAM_RING);
            int maxNotificationVolume = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            int maxMedia = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int maxSystem = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            int maxAlarm = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            int maxVoice = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            
            // Shared column prefix; the value order in both seed rows must follow this column
            // order.
            String insert = "INSERT INTO profiles ("
                + "enabled, label, "
                + "ringer, ringer_vibrate, "
                + "notification, notification_vibrate, "
                + "media, alarm, "
                + "voice, system, "
                + "time, hours, "
                + "minutes, days"
                + ") VALUES ";
            
            //Go overboard and add all the values!
            //Enabled  label    ringer volume   bits  notification vol  bits   media  alarm  voice  system  time  hours min  days
            db.execSQL(insert+"(0, '"+mContext.getString(R.string.loud)+"', "+maxRingerVolume+", 1, "+maxNotificationVolume+", 1, "+maxMedia+", "+maxAlarm+", "+maxVoice+", "+maxSystem+", 0, -1, -1, 0);");
            // Silent seed: every volume and vibrate flag 0, disabled, time 0, hours and minutes
            // -1, no days.
            db.execSQL(insert+"(0, '"+mContext.getString(R.string.silent)+"', 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // TODO Handle upgrades here
        }
        
    }
    
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sURLMatcher.match(uri)) {
        case PROFILES:
            // The caller's filter applies to the whole table, so a null where removes every row.
            count = db.delete("profiles", where, whereArgs);
            break;

        case PROFILE_ID:
            // Index 1 is the id because the path is profile/<id>.
            String segment = uri.getPathSegments().get(1);
            // The caller's clause is wrapped in parentheses so an OR inside it cannot reach other
            // rows; id 5 with "enabled=1" becomes "_id=5 AND (enabled=1)".
            count = db.delete("profiles", TextUtils.isEmpty(where)
                    ? "_id=" + segment
                    	: "_id=" + segment + " AND (" + where + ")", whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        // Notifies with the request URI after any matched delete, even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}

	@Override
	public String getType(Uri uri) {
		// Collection URIs get the dir type and single-row URIs the item type.
		int match = sURLMatcher.match(uri);
        String contentType;
        switch (match) {
            case PROFILES:
                contentType = "vnd.android.cursor.dir/profiles";
                break;
            case PROFILE_ID:
                contentType = "vnd.android.cursor.item/profiles";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Validate the requested uri
        if (sURLMatcher.match(uri) != PROFILES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        ContentValues values;
        if (initialValues != null) {
            // Working on a copy keeps the defaults added below out of the caller's object.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        
        // Set default values if they are not explicitly specified.
        if (values.containsKey(Profile.Columns.LABEL) == false) {
            values.put(Profile.Columns.LABEL, getContext().getString(R.string.profile_label));
        }
        if(values.containsKey(Profile.Columns.ENABLED) == false)
        {
        	// ContentValues binds the Boolean false as 0 in the row.
        	values.put(Profile.Columns.ENABLED, false);
        }
        // Missing volume columns default to each stream's device maximum.
        AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        if (values.containsKey(Profile.Columns.RINGER) == false) {
            values.put(Profile.Columns.RINGER, am.getStreamMaxVolume(AudioManager.STREAM_RING));
        }
        if (values.containsKey(Profile.Columns.NOTIFICATION) == false) {
            values.put(Profile.Columns.NOTIFICATION, am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
        }
        if (values.containsKey(Profile.Columns.MEDIA) == false) {
            values.put(Profile.Columns.MEDIA, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
        if (values.containsKey(Profile.Columns.SYSTEM) == false) {
            values.put(Profile.Columns.SYSTEM, am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
        }
        if (values.containsKey(Profile.Columns.VOICE) == false) {
            values.put(Profile.Columns.VOICE, am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
        }
        if (values.containsKey(Profile.Columns.ALARM) == false) {
            values.put(Profile.Columns.ALARM, am.getStreamMaxVolume(AudioManager.STREAM_ALARM));
        }
        if(values.containsKey(Profile.Columns.TIME) == false)
        {
        	values.put(Profile.Columns.TIME, 0);
        }
        if(values.containsKey(Profile.Columns.DAYS) == false)
        {
        	values.put(Profile.Columns.DAYS, 0);//No days set
        }
        if(values.containsKey(Profile.Columns.HOURS) == false)
        {
        	// With hours 8 and minutes 0, a new profile defaults to 08:00 on no days, unlike the
        	// seeds, which store -1.
        	values.put(Profile.Columns.HOURS, 8);
        }
        if(values.containsKey(Profile.Columns.MINUTES) == false)
        {
        	values.put(Profile.Columns.MINUTES, 0);
        }
        
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Insert returns -1 on failure; the label is always set above, so the null-column fallback
        // has a value to use.
        long rowId = db.insert("profiles", Profile.Columns.LABEL, values);
        if (rowId >= 0) {
            // The notification and the result use the new row's URI; row id 3 gives CONTENT_URI
            // followed by /3.
            Uri newUrl = ContentUris.withAppendedId(Profile.Columns.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(newUrl, null);
            return newUrl;
        }

        // Reached only when insert returned -1.
        throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper; no database is opened until the first operation asks for one.
		mOpenHelper = new DatabaseHelper(getContext());
        return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		int match = sURLMatcher.match(uri);
        switch (match) {
        case PROFILES:
            qb.setTables("profiles");
            break;
        case PROFILE_ID:
            qb.setTables("profiles");
            // Get the profile's ID and append it to the query.
            qb.appendWhere("_id=");
            // The builder ANDs this clause with the caller's selection, so a single-row query
            // never returns other rows.
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Queries only read, so the readable handle is enough here.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        if (ret != null) {
        	// Lets the cursor's observers reload when notifyChange fires for this URI.
        	ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int match = sURLMatcher.match(uri);

        int count = 0;
        String segment = null;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        switch (match) {
        case PROFILE_ID:{
            segment = uri.getPathSegments().get(1);
            // Matcher rules ensure the segment is digits before it is parsed.
            long rowId = Long.parseLong(segment);
            // The caller's selection and selectionArgs are not passed on; the row id alone chooses
            // the row.
            count = db.update("profiles", values, "_id" + "=" + rowId, null);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
        default:
            // The PROFILES collection URI is rejected for updates, so updates only go through
            // profile/<id>.
            throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
	}
	
}
