package com.elvaro.ggovernor.prefs;

import android.annotation.SuppressLint;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;

/**
 * Wrapper for CheckBoxPreference/SwitchPreference to make dealing with them easier.
 */
public final class PreferenceToggle
{
	
	/** Which preference to use. */
	@SuppressLint("NewApi")
	public boolean					useSwitch			= Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	
	/** The preference component. */
	public Preference	preference;
	
	/**
	 * Instantiates a new preference toggle.
	 * 
	 * @param prf the wrapped preference
	 */
	@SuppressLint("NewApi")
	public PreferenceToggle(Preference prf) {
		this.preference = prf;
	}
	
	/**
	 * Sets the checked state of the wrapped preference.
	 * 
	 * @param value the value
	 */
	@SuppressLint("NewApi")
	public void setChecked(boolean value) {
		// Casts by useSwitch. On API 14 and above the wrapped preference must be a
		// SwitchPreference, otherwise a CheckBoxPreference; any other type throws
		// ClassCastException.
		if (useSwitch)
			((SwitchPreference) preference).setChecked(value);
		else
			((CheckBoxPreference) preference).setChecked(value);
	}
}
