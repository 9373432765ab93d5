package com.elvaro.ggovernor.prefs;

import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * {@link Preference} used to access Dialogs or open Activities
 * 
 * 
 */
public enum ButtonKey {

	/**
	 * Button for the app choice.
	 */
	APP_CHOICE("apps_choice"),

	/**
	 * Button for the advanced settings.
	 */
	ADVANCED_BUTTON("advanced_button"),

	/**
	 * Button for the notification settings.
	 */
	NOTIFICATION_BUTTON("notif_pref_button");

	/**
	 * Association to a {@link Preference} with this key in {@link PreferenceActivity}
	 * .
	 */
	public final String	key;

	/**
	 * Assigns a key to this {@link ButtonKey}.
	 * 
	 * @param buttonKey
	 *            is the key of the {@link Preference}.
	 */
	private ButtonKey(String buttonKey) {
		this.key = buttonKey;
	}

	/**
	 * Finds and returns the corresponding {@link Preference} using
	 * {@link PreferenceActivity#findPreference(CharSequence)}.
	 * 
	 * @param activity
	 *            is the {@link PreferenceActivity} used for the search
	 * @return the corresponding {@link Preference}
	 */
	public Preference findButton(PreferenceActivity activity) {
		// Returns null when no preference with this key is in the activity, so the key must match
		// the one the preference was declared with.
		return activity.findPreference(key);
	}
}
