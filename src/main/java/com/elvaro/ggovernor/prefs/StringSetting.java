package com.elvaro.ggovernor.prefs;

import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

/**
 * This class provides a wrapper for {@link String} properties stored in preferences system.
 */
public enum StringSetting {
	
	/** Delay in seconds. */
	DELAY_SECONDS("delay_seconds", "180"),

	/** Reconnect time in minutes. */
	RECONNECT_MINUTES("reconnect_minutes", "20"),

	/** Time for the first reconnect in minutes. */
	RECONNECT_MINUTES_FIRST("reconnect_minutes_first", "15"),

	/** Low battery level. */
	LOW_BATTERY_LEVEL("low_battery_level", "15"),

	/** Sleep mode temp delay in minutes. */
	SLEEP_MODE_TEMP_MINUTES("sleep_mode_temp_minutes", "30"),

	/** Short call duration in seconds. */
	SHORT_CALL_SECONDS("short_call_seconds", "120"),

	/** Wake time in seconds. */
	WAKE_SECONDS("wake_seconds", "120"),

	/** Background service polling in minutes. */
	BACKGR_SERV_POLLING_MINUTES("workaround_polling", "30");

	/**
	 * The default value.
	 */
	public final String		defaultValue;

	/**
	 * The key of the associated preference.
	 */
	public final String		key;

	/**
	 * Assigns a default value and a key to this enum.
	 * 
	 * @param key
	 *            is the key used to access this value in the preferences
	 * @param defaultValue
	 *            is the default value
	 */
	private StringSetting(String key, String defaultValue) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	// below are find and get methods used for stringSettings
	/**
	 * Finds the {@link EditTextPreference} corresponding to this {@link StringSetting}.
	 * 
	 * @param activity
	 *            is the {@link PreferenceActivity} used to find the {@link EditTextPreference}
	 * @return the {@link EditTextPreference} corresponding to this {@link StringSetting}
	 */
	public EditTextPreference findEditPreference(PreferenceActivity activity) {
		// Returns null when the key is absent. Throws ClassCastException if the preference is not
		// an EditTextPreference.
		return (EditTextPreference) activity.findPreference(key);
	}

	/**
	 * Gets the value of this {@link StringSetting} from the preferences.
	 * 
	 * @param prefs
	 *            is the {@link SharedPreferences} in which the value is saved
	 * @return the value of this {@link StringSetting} from the preferences or the default value if no value is saved
	 */
	public String getValue(SharedPreferences prefs) {
		// Values stay strings, for example "180" for DELAY_SECONDS. Parsing is left to callers,
		// and a non-numeric stored string is returned unchanged. getString throws
		// ClassCastException if the key holds a value that is not a String.
		return prefs.getString(key, defaultValue);
	}

	@Override
	public String toString() {
		return super.toString() + " DEF VAL: " + defaultValue;
	}
}
