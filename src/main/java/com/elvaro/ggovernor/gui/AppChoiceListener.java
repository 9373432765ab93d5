/*
 * Keeps a set of chosen package names in step with the checkboxes of a multi-choice dialog. It
 * maps each row index to a package through a parallel array.
 */
package com.elvaro.ggovernor.gui;

import android.content.DialogInterface;

import java.util.Set;

final class AppChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

	AppChoiceListener(final AppListTask targetTask,
			final Set<String> selectedApps, final String[] packageNames) {
		this.task = targetTask;
		this.selectedApps = selectedApps;
		this.packageNames = packageNames;
	}

	final AppListTask task;

	final Set<String> selectedApps;

	final String[] packageNames;

	@Override
	public final void onClick(final DialogInterface dialog, final int which,
			final boolean isChecked) {
		if (isChecked) {
			// which is a row index into packageNames, so that array must list packages in the same
			// order as the dialog's items.
			selectedApps.add(packageNames[which]);
		} else if (selectedApps.contains(packageNames[which])) {
			selectedApps.remove(packageNames[which]);
		}
	}
}
