package com.seltarix.blaster;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen. Its values live in the default preferences, which UltimateBlasterMain
 * reads again in onStart.
 */
public class Preferences extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
