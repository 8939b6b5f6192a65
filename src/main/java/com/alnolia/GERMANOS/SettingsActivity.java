/*
 * Inflates its whole screen from R.xml.pref_notification on creation, and each change is saved to
 * the default SharedPreferences, as SettingsActivityTest checks.
 */
package com.alnolia.GERMANOS;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The notification settings, kept in the default SharedPreferences where GcmIntentService reads
 * them.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_notification);
    }
}
