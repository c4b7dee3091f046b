/*
 * Builds the settings screen from R.xml.preferences when the fragment is created;
 * PreferenceFragment then writes each change under its key, with no further code here.
 */
package net.lanbetix.visicallwidget;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The widget settings, stored in the default shared preferences where the provider and the
 * factory read them.
 */
public class ConfigureFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
