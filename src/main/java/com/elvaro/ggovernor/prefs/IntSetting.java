package com.elvaro.ggovernor.prefs;

import android.content.SharedPreferences;

/**
 * A wrapper for Integer values associated with the preferences system.
 */
public enum IntSetting {

	//Misc
	WIDGET_CLICK_COUNTER("widget_click_counter", 0),
	
	//Service data managers
	CHOSEN_STATE("chosen_state", 0);
		
	
	/** The default value to use if the setting is not present. */
	public final int			defaultValue;
	
	/** The key for the preference this setting manages. */
	public final String		key;

	/**
	 * Internal constructor. Assign key and default value.
	 * 
	 * @param k
	 *            is the key to be used for accessing this value in preferences
	 * @param value
	 *            is the default value
	 */
	private IntSetting(String k, int value) {
		this.key = k;
		this.defaultValue = value;
	}
	
	/**
	 * Gets the value.
	 * 
	 * @param prefs
	 *            the prefs
	 * @return the value
	 */
	public int getValue(SharedPreferences prefs) {
		// Returns defaultValue, which is 0 for both settings, when the key is absent. getInt
		// throws ClassCastException if the key holds a value that is not an int.
		return prefs.getInt(key, defaultValue);
	}	

	/**
	 * Sets the value.
	 * 
	 * @param prefs
	 *            the prefs
	 * @param value
	 *            the value
	 */
	public void setValue(SharedPreferences prefs, int value) {
		prefs.edit().putInt(key, value).commit();
	}	
	
	/**
	 * For example, this gives "CHOSEN_STATE DEF VAL: 0".
	 */
	@Override
	public String toString() {
		return super.toString() + " DEF VAL: " + Integer.toString(defaultValue);
	}
}
