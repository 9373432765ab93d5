/*
 * Orders installed applications by their visible label, ignoring case, so the whitelist dialog
 * lists them by name.
 */
package com.elvaro.ggovernor.gui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

final class AppLabelComparator implements Comparator<ApplicationInfo> {

	AppLabelComparator(final AppListTask targetTask,
			final PackageManager manager) {
		this.task = targetTask;
		this.packageManager = manager;
	}

	final AppListTask task;
	final PackageManager packageManager;

	@Override
	public final int compare(final ApplicationInfo info1, final ApplicationInfo info2) {
		// Labels are loaded again on every comparison, two per call, with nothing cached between
		// calls.
		final String label1 = info1.loadLabel(packageManager).toString();
		final String label2 = info2.loadLabel(packageManager).toString();
		return label1.compareToIgnoreCase(label2);
	}
}
