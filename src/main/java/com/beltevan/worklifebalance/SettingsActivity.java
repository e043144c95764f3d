/*
 * Hosts the preference screen and reschedules reward reminders for the times the user changed.
 * onCreate places SettingsFragment in the settings container and snapshots the wake-up, wrap-up
 * and reflection times with readTimePrefs. onBackPressed reads the times again and, for each one
 * that differs from its snapshot, calls NotificationJob.setRewardReminder with that period's
 * request code. The fragment binds one shared change listener to the five list preferences and
 * re-applies their values once its view exists.
 */
package com.beltevan.worklifebalance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.beltevan.worklifebalance.service.NotificationJob;

import androidx.appcompat.app.ActionBar;
import unnamed.BalancePeriod;
import unnamed.BaseActivity;
import unnamed.ErrorLogger;
import unnamed.SettingsChangeListener;
import unnamed.SyncTarget;
import unnamed.WorkLifeUtils;

public final class SettingsActivity extends BaseActivity implements SyncTarget {

    /**
     * Snapshot taken by readTimePrefs when the screen opens; onBackPressed compares the stored
     * times against these three.
     */
    public String wakeupTime;
    public String wrapupTime;
    public String reflectionTime;

    public final String logTag = "WLBalance.Settings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.settings_activity);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Inflate the fragment
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.settings, new SettingsFragment());
            transaction.commit();

            // Reads straight from prefs, so it records the values stored before any edit made on
            // this screen.
            readTimePrefs();
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "onCreate: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    public final void readTimePrefs() {
        try {
            // Each read falls back to the same resource default that onBackPressed uses, so a key
            // that was never stored compares as unchanged.
            wakeupTime = prefs.getString("pref_time_wakeup",
                    getString(R.string.pref_def_wakeup_time));
            wrapupTime = prefs.getString("pref_time_wrapup",
                    getString(R.string.pref_def_wrapup_time));
            reflectionTime = prefs.getString("pref_time_reflection",
                    getString(R.string.pref_def_reflection_time));
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "readTimePrefs: ", WorkLifeUtils.INSTANCE, logTag);
        }
    }

    /**
     * This screen fetches nothing here; the fragment reads its values from the preferences itself.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void onBackPressed() {

        try {
            String currentWakeupTime = prefs.getString("pref_time_wakeup",
                    getString(R.string.pref_def_wakeup_time));
            // Any difference in the stored text reschedules that period only: the sleep reminder
            // uses code 2001, wrap-up 2002 and reflection 2003, and each check runs on its own, so
            // changing two times resets two reminders.
            if(currentWakeupTime != null && currentWakeupTime.compareTo(wakeupTime)!=0) {
                NotificationJob.setRewardReminder(this, 2001, BalancePeriod.SLEEP, true);
            }

            String currentWrapupTime = prefs.getString("pref_time_wrapup",
                    getString(R.string.pref_def_wrapup_time));
            if(currentWrapupTime != null && currentWrapupTime.compareTo(wrapupTime)!=0) {
                NotificationJob.setRewardReminder(this, 2002, BalancePeriod.WRAPUP, true);
            }

            String currentReflectionTime = prefs.getString("pref_time_reflection",
                    getString(R.string.pref_def_reflection_time));
            if(currentReflectionTime != null && currentReflectionTime.compareTo(reflectionTime)!=0) {
                NotificationJob.setRewardReminder(this, 2003, BalancePeriod.REFLECTION, true);
            }
        } catch (Exception e) {
            ErrorLogger.logWithPrefix(e, "onBackPressed: ", WorkLifeUtils.INSTANCE, logTag);
        }

        // Runs even if rescheduling threw, so a failed reschedule does not keep the user on this
        // screen.
        super.onBackPressed();
    }

    /**
     * Preference screen built from root_preferences, whose five list preferences share one change
     * listener.
     */
    public static final class SettingsFragment extends PreferenceFragmentCompat {

        public final String logTag = "WLBalance.SettingsFr";

        public ListPreference wakeupPref;
        public ListPreference wrapupPref;
        public ListPreference reflectionPref;
        public ListPreference balancePref;
        public ListPreference habitPref;

        /**
         * Built once per fragment instance, with the fragment itself, and shared by all five list
         * preferences.
         */
        public final Preference.OnPreferenceChangeListener changeListener
                = new SettingsChangeListener(this);

        public static final int INITIAL_VALUE = 0;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            try {
                // Load preferences from XML file
                setPreferencesFromResource(R.xml.root_preferences, rootKey);

                // A key missing from the XML leaves its field null; the null checks then skip that
                // preference, here and in onViewCreated.
                wakeupPref = findPreference("pref_time_wakeup");
                wrapupPref = findPreference("pref_time_wrapup");
                reflectionPref = findPreference("pref_time_reflection");
                balancePref = findPreference("pref_balance_tracker");
                habitPref   = findPreference("pref_habit_tracker");

                if (wakeupPref != null) {
                    wakeupPref.setOnPreferenceChangeListener(changeListener);
                }
                if (wrapupPref != null) {
                    wrapupPref.setOnPreferenceChangeListener(changeListener);
                }
                if (reflectionPref != null) {
                    reflectionPref.setOnPreferenceChangeListener(changeListener);
                }
                if (balancePref != null) {
                    balancePref.setOnPreferenceChangeListener(changeListener);
                }
                if (habitPref != null) {
                    habitPref.setOnPreferenceChangeListener(changeListener);
                }
            } catch (Exception e) {
                ErrorLogger.logWithPrefix(e, "onCreatePreferences: ", WorkLifeUtils.INSTANCE, logTag);
            }
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Re-apply each list's current value
            try {
                if (wakeupPref != null) {
                    // Writing back the value already held persists it and notifies the preference
                    // of a change, so its shown state is refreshed; setValue does not call the
                    // change listener.
                    wakeupPref.setValue(wakeupPref.getValue());
                }
                if (wrapupPref != null) {
                    wrapupPref.setValue(wrapupPref.getValue());
                }
                if (reflectionPref != null) {
                    reflectionPref.setValue(reflectionPref.getValue());
                }
                if (balancePref != null) {
                    balancePref.setValue(balancePref.getValue());
                }
                if (habitPref != null) {
                    habitPref.setValue(habitPref.getValue());
                }

            } catch (Exception e) {
                ErrorLogger.logWithPrefix(e, "initDefaultVals: ", WorkLifeUtils.INSTANCE, logTag);
            }
        }
    } // End of Settings fragment
} // End of SettingsActivity
