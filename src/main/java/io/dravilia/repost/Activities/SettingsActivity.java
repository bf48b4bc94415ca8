package io.dravilia.repost.Activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import io.dravilia.repost.R;

/**
 * The default page id and default tags that CommandActivity reads from the default shared
 * preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
