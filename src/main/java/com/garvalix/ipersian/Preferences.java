/*
 * Applies the stored display settings and then shows the preference screen built from
 * R.xml.preferences, so it looks like the other screens.
 */
package com.garvalix.ipersian;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings that PreferencesWrapper reads, on one screen.
 */
public class Preferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Before super.onCreate, which sets the content that a window feature must precede.
		new PreferencesWrapper(this).loadDisplaySettings(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
