package com.selnelix.core;

import android.preference.PreferenceActivity;

/**
 * An abstract base class from which most/all PreferenceActivities should derive
 * 
 */
public abstract class AnglePreferenceActivity extends PreferenceActivity
{
}
