/*
 * Opens the notification settings screen, NotifActivity, when its preference is clicked.
 */
package com.elvaro.ggovernor.gui;

import android.content.Intent;
import android.preference.Preference;

final class OpenNotifListener implements Preference.OnPreferenceClickListener {

	OpenNotifListener(final ConfigureActivity targetActivity) {
		this.activity = targetActivity;
	}

	final ConfigureActivity activity;

	@Override
	public final boolean onPreferenceClick(final Preference preference) {
		final Intent intent = new Intent(activity.getApplicationContext(),
				NotifActivity.class);
		// Started through the activity rather than the application context, so no new-task flag is
		// needed.
		activity.startActivity(intent);
		return true;
	}
}
