/*
 * Builds the advanced settings screen from its XML, hooks the app-choice button to the whitelist
 * picker and routes every preference change to onPreferenceChange, which sends PREFS_CHANGED so
 * the running service hears of it.
 */
package com.elvaro.ggovernor.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.ButtonKey;
import com.elvaro.ggovernor.prefs.PreferenceBinder;
import com.elvaro.ggovernor.prefs.TimeSetting;

/**
 * Settings screen for the timings, the daily manager times and the whitelist of apps.
 */
public class AdvancedActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	SharedPreferences prefs;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("com.elvaro.ggovernor_preferences",
				Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.advanced_preferences);

		ButtonKey.APP_CHOICE.findButton(this).setOnPreferenceClickListener(
				new AppListClickListener(this));
		TimeSetting.AUTO_ENABLE_MANAGER_TIME.findTimePreference(this);
		TimeSetting.AUTO_DISABLE_MANAGER_TIME.findTimePreference(this);
		// Makes this activity the change listener of the screen's preferences, so each edit
		// reaches onPreferenceChange.
		PreferenceBinder.bindChangeListeners(this, this);
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		// Every key on this screen gets the same broadcast; returning true lets the preference
		// store the new value.
		AppBroadcast.PREFS_CHANGED.send(this);
		return true;
	}
}
