package com.elvaro.ggovernor.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

/**
 * This enum works as a wrapper for boolean values associated with the preferences system.
 */
public enum BoolSetting {

	/**
	 * These strings are the keys stored in SharedPreferences. Renaming one leaves the old value
	 * unread, and getValue falls back to defaultValue.
	 */
	SERVICE_RUNNING("service_running", false),

	SERVICE_ACTIVE("service_active", false),

	SERVICE_RUN_FOREGROUND("service_run_foreground", true),

	PRESLEEP_ACTIVE("delay_active", true),
	
	RECONNECT_ACTIVE("reconnect_active", true),

	CHARGE_ACTIVE("charge_active", true), 

	UNLOCK_ACTIVE("unlock_active", true), 

	DISABLE_ON_WIFI("disable_conn_on_wifi", true),

	DISABLE_CONN_CALL("disable_conn_call_active", true),
	
	RECONN_LOW_BATTERY("disable_reconn_on_low_battery", true),		
	
	//Automation
	AUTO_ENABLE_SYNC("auto_enable_sync_checker", false),

	AUTO_DISABLE_SYNC("auto_disable_sync_checker", false),

	AUTO_ENABLE_MANAGER("auto_enable_manager_checker", false),

	AUTO_DISABLE_MANAGER("auto_disable_manager_checker", false),

	//Reconnection
	USER_MANUALLY_DATA_STATE("user_mobile_data_state", true),

	MOBILE_DATA_STATE("mobile_data_state", false),

	FAKE_MOBILE_DATA_STATE("fake_mobile_data_state", false),

	HAS_RESYNCED("waker_has_resynced", false),

	//General
	NOTIFY_LOCKER_ISSUE("notify_locker_issue", false),

	IS_FIRST_START("is_first_start", true),

	STATUS_BAR_ICON("status_bar_icon", false),

	LAST_WIFI_STATE("last_wifi_state", false),

	MANAGER_ACTIVE("manager_active", false),

	CONNECTIVITY_STATE("connectivity_state", false),		
	
	DONT_DISCONNECT_MUSIC("dont_disconnect_music_active", false),

	IS_ACTIVE("service_is_active", false);	

	/**
	 * The default value.
	 */
	public final boolean	defaultValue;

	/**
	 * Key associated with this preference value.
	 */
	public final String		key;

	/**
	 * Internal constructor. Assign key and default value.
	 * 
	 * @param k
	 *            is the key to be used for accessing this value in preferences
	 * @param dv
	 *            is the default value
	 */
	private BoolSetting(String k, boolean dv) {
		key = k;
		defaultValue = dv;
	}

	/**
	 * Finds the {@link CheckBoxPreference} in {@link PreferenceActivity} corresponding to this setting.
	 * 
	 * @param activity
	 *            is the {@link PreferenceActivity} to use
	 * @return the {@link CheckBoxPreference} corresponding to this setting
	 */
	public CheckBoxPreference findCheckBox(final PreferenceActivity activity) {
		// Returns null if no preference has this key. Throws ClassCastException if the preference
		// is not a CheckBoxPreference.
		return (CheckBoxPreference) activity.findPreference(key);
	}

	/**
	 * Gets the value.
	 * 
	 * @param prefs
	 *            the prefs
	 * @return the value
	 */
	public Boolean getValue(SharedPreferences prefs) {
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Sets the value, committing only if it differs from the stored one.
	 * 
	 * @param prefs
	 *            the prefs
	 * @param value
	 *            the value
	 */
	public void setValue(SharedPreferences prefs, boolean value){
		// The Boolean from getValue is unboxed against the primitive, so this compares values.
		// When the value is unchanged, the synchronous commit is skipped.
		if(getValue(prefs) != value)
			prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Creates a {@link PreferenceToggle} for the preference
	 * corresponding to this setting.
	 * 
	 * @param activity
	 *            is the {@link PreferenceActivity} which will be used to find
	 *            the corresponding preference
	 * @return a {@link PreferenceToggle} for the preference corresponding to this setting
	 */
	@SuppressLint("NewApi")
	public PreferenceToggle createWrapper(final PreferenceActivity activity) {
		// A missing preference is passed on as null, and setChecked then throws.
		return new PreferenceToggle(activity.findPreference(key));
	}

	/**
	 * Toggles the value.
	 * 
	 * @param prefs
	 *            the prefs
	 * @return the new value
	 */
	public Boolean toggle(SharedPreferences prefs) {
		Boolean value = !getValue(prefs);
		setValue(prefs, value);
		return value;
	}

	@Override
	public String toString() {
		// For example, this gives "SERVICE_RUNNING DEF VAL: false".
		return super.toString() + " DEF VAL: " + defaultValue;
	}
}
