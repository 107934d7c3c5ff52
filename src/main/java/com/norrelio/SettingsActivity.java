package com.norrelio;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.norrelio.notifications.petevent.PetEventNotificationJob;
import com.norrelio.util.PrefUtil;

/**
 * The notification settings of R.xml.settings_noti, kept in the default preferences. A new
 * frequency reschedules the new-events job; a new radius is stored where the lists and the job
 * read it.
 */
public class SettingsActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotiPreferenceFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * "noti_freq" is a String of half-hours and "noti_radius" a String of km.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("noti_freq".equals(key)) {
            PetEventNotificationJob.schedulePeriodic(this);
        } else if ("noti_radius".equals(key)) {
            PrefUtil.get().saveNotiRadius(Integer.parseInt(prefs.getString(key, "5")));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public static class NotiPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_noti);
        }
    }
}
