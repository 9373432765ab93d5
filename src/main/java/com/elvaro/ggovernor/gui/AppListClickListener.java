/*
 * Starts a new background task on each click of the whitelist preference, and that task builds and
 * shows the app selection dialog.
 */
package com.elvaro.ggovernor.gui;

import android.preference.Preference;

// Opens the app whitelist dialog on click.
final class AppListClickListener implements Preference.OnPreferenceClickListener {

	AppListClickListener(final AdvancedActivity targetActivity) {
		this.activity = targetActivity;
	}

	final AdvancedActivity activity;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.preference.Preference.OnPreferenceClickListener#onPreferenceClick
	 * (android.preference.Preference)
	 */
	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		// A fresh task is needed per click because an AsyncTask instance can execute only once.
		new AppListTask(activity, preference.getContext()).execute();
		// Returning true marks the click as handled.
		return true;
	}
}
