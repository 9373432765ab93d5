package com.elvaro.ggovernor.prefs;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class contains microsettings that are saved in the preferences as a Set.
 * 
 */
public enum StringSetSetting {

	/**
	 * The list of whitelisted apps.
	 */
	WHITELISTED_APP_LIST("whitelisted_apps_list");

	/**
	 * The key of the preference.
	 */
	private final String	key;

	/**
	 * Assigns a name for this setting.
	 * 
	 * @param key
	 *            is the name for this setting
	 */
	private StringSetSetting(String key) {
		this.key = key;
	}

	/**
	 * Gets the {@link String} {@link Set} from the preferences using
	 * {@link #key}. The stored value is split on '|'.
	 * 
	 * @param prefs
	 *            are the preferences in which the {@link Set} is saved
	 * @return the {@link String} {@link Set} associated with {@link #key} in
	 *         the given {@link SharedPreferences}
	 */
	public Set<String> getSet(SharedPreferences prefs) {
		// The pattern is a regex, so the pipe is escaped. TextUtils.split keeps trailing empty
		// strings, so "a|b|" reads back as {a, b, ""}. An absent key gives an empty set.
		String[] strings = TextUtils.split(prefs.getString(key, ""), "\\|");

		Set<String> list = new HashSet<String>();

		for (int i = 0; i < strings.length; i++) {
			list.add(strings[i]);
		}

		return list;
	}

	/**
	 * Sets the {@link String} {@link Set} into the preferences using
	 * {@link #key}. An empty string is removed from the set first.
	 * 
	 * @param prefs
	 *            the {@link SharedPreferences} are used to put the {@link Set}.
	 * @param set
	 *            is the {@link Set} that will be put into {@link SharedPreferences}.
	 */
	public void setSet(SharedPreferences prefs, Set<String> set) {
		String prefString = "";
		// This removes "" from the caller's own set object, so the empty element produced by
		// getSet is not written back.
		set.remove("");
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			// Each entry is followed by '|', so {a, b} becomes "a|b|" in set iteration order. An
			// entry containing '|' reads back as two entries.
			prefString = prefString + iter.next();
			prefString = prefString + "|";
		}

		prefs.edit().putString(key, prefString).commit();
	}
}
