/*
 * Inflates the real settings screen and checks the defaults that R.xml.pref_notification declares.
 * It also checks that toggling a checkbox writes straight through to the default SharedPreferences
 * that GcmIntentService reads.
 */
package com.alnolia.GERMANOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void changesReachTheSettingsThatGcmReads() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        CheckBoxPreference newMessage = (CheckBoxPreference) activity.findPreference("notifications_new_message");
        assertTrue(newMessage.isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("netnotif")).isChecked());
        assertTrue(((CheckBoxPreference) activity.findPreference("notifications_new_message_sound")).isChecked());
        // Vibration is the only switch that is off by default; new messages, netnotif and sound
        // start on.
        assertFalse(((CheckBoxPreference) activity.findPreference("notifications_new_message_vibrate")).isChecked());
        ListPreference frequency = (ListPreference) activity.findPreference("sync_frequency");
        // The frequency defaults to "1" and offers exactly three choices.
        assertEquals("1", frequency.getValue());
        assertEquals(3, frequency.getEntryValues().length);
        // The ringtone picker is limited to notification sounds.
        assertEquals(RingtoneManager.TYPE_NOTIFICATION,
                ((RingtonePreference) activity.findPreference("notifications_new_message_ringtone")).getRingtoneType());

        // setChecked persists the value immediately. The fallback of true passed to getBoolean
        // would be returned only if nothing had been written.
        newMessage.setChecked(false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("notifications_new_message", true));
    }
}
