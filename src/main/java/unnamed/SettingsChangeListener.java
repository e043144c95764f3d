/*
 * Logs each settings change as the key and new value under the fragment's log tag, and accepts it.
 */
package unnamed;

import androidx.preference.Preference;

import com.beltevan.worklifebalance.SettingsActivity;

/**
 * The one change listener of the settings lists: accepts the value the user picked, so the list
 * stores it and shows it as its summary.
 */
public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener {
    private final SettingsActivity.SettingsFragment fragment;

    public SettingsChangeListener(SettingsActivity.SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        WorkLifeUtils.INSTANCE.log(fragment.logTag, preference.getKey() + ": " + newValue);
        // Returning true lets androidx.preference store the value; false would discard the change.
        return true;
    }
}
