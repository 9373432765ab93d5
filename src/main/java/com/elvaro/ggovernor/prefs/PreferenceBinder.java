package com.elvaro.ggovernor.prefs;

import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * A utility class to take out some of the repetition in getting {@link Preference}s and binding their
 * change listeners to an OnPreferenceChangeListener.
 */
public final class PreferenceBinder {

	/**
	 * Binds the change listeners for all {@link BoolSetting}s, {@link TimeSetting}s and {@link StringSetting}s
	 * to the same OnPreferenceChangeListener.
	 * 
	 * @param prefAct
	 *            is the {@link PreferenceActivity} in which the preferences
	 *            exist
	 * @param listener
	 *            is the listener that the found {@link Preference}s will be bound
	 *            to
	 */
	public static void bindChangeListeners(PreferenceActivity prefAct, Preference.OnPreferenceChangeListener listener) {
		// A key with no matching preference in the activity is skipped, so a screen may hold any
		// subset of these settings. Setting a listener replaces the one already bound. IntSetting
		// and the other enums are not bound here.
		for (BoolSetting cb : BoolSetting.values()) {
			Preference p = prefAct.findPreference(cb.key);
			if (p != null)
				p.setOnPreferenceChangeListener(listener);
		}
		for (TimeSetting tp : TimeSetting.values()) {
			Preference p = prefAct.findPreference(tp.key);
			if (p != null)
				p.setOnPreferenceChangeListener(listener);
		}
		for (StringSetting xsp : StringSetting.values()) {
			Preference p = prefAct.findPreference(xsp.key);
			if (p != null)
				p.setOnPreferenceChangeListener(listener);
		}
	}
}
