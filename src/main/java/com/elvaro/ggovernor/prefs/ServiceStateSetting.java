package com.elvaro.ggovernor.prefs;

import android.content.SharedPreferences;

import com.elvaro.ggovernor.policy.SaverState;

/**
 * Convenience wrapper to put/get a {@link SaverState} in the preferences.
 */
public enum ServiceStateSetting {
	
	/** Which state the service last was in. */
	LAST_SERVICE_STATE("last_service_state", SaverState.NULL);
	
	/** Default {@link SaverState} to use if no value is present. */
	private final SaverState	defaultState;
	
	/** The key for the preference this setting manages. */
	private final String		key;
	
	/**
	 * Instantiates a new {@link ServiceStateSetting}.
	 * 
	 * @param k the key for the preference
	 * @param defaultState the default {@link SaverState} to use if no value is present.
	 */
	private ServiceStateSetting(final String k, SaverState defaultState) {
		this.key = k;
		this.defaultState = defaultState;
	}
	
	/**
	 * Gets the {@link SaverState} of this setting from the given {@link SharedPreferences}
	 * 
	 * @param prefs
	 *            is the {@link SharedPreferences} to get the {@link SaverState} from
	 * @return the {@link SaverState} stored in {@link SharedPreferences} or {@link #defaultState} if no value is present
	 */
	public SaverState getState(SharedPreferences prefs) {
		// The state is stored as its toString() and read back through fromName, so the two must
		// stay inverse. With nothing stored, the default's string also passes through fromName.
		return SaverState.fromName(prefs.getString(key, defaultState.toString()));
	}
	
	/**
	 * Puts a {@link SaverState} into the {@link SharedPreferences} given with the key from this setting.
	 * 
	 * @param prefs is the {@link SharedPreferences} to put the {@link SaverState} into
	 * @param newState the {@link SaverState} to put into the {@link SharedPreferences}
	 */
	public void setState(SharedPreferences prefs, SaverState newState) {
		// newState must not be null, since toString() is called on it.
		prefs.edit().putString(key, newState.toString()).commit();
	}
}
