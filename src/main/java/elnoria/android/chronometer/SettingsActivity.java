package elnoria.android.chronometer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the switches for the default preferences that the app reads, and the theme entry.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
