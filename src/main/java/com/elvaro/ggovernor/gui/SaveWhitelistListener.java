/*
 * Writes the chosen set of whitelisted packages to preferences when the dialog's OK button is
 * pressed.
 */
package com.elvaro.ggovernor.gui;

import android.content.DialogInterface;

import com.elvaro.ggovernor.prefs.StringSetSetting;

import java.util.Set;

final class SaveWhitelistListener implements DialogInterface.OnClickListener {

	SaveWhitelistListener(final AppListTask targetTask,
			final Set<String> selectedApps) {
		this.task = targetTask;
		this.selectedApps = selectedApps;
	}

	final AppListTask task;

	final Set<String> selectedApps;

	@Override
	public final void onClick(final DialogInterface dialog, final int select) {
		// selectedApps is the same set the checkbox listener edits, so it holds every toggle made
		// before OK; the button index is ignored.
		StringSetSetting.WHITELISTED_APP_LIST.setSet(task.activity.prefs,
				selectedApps);
	}
}
