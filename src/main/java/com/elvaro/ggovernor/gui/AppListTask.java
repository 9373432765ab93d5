/*
 * Builds the app whitelist dialog in three stages. Before the work starts, a non-cancelable
 * progress dialog is shown and a dialog builder is created. The background step gathers launchable
 * installed apps other than this one, sorts them by label and fills the builder with a checkbox
 * list. The final step hides the progress dialog and shows the list. Checkbox clicks edit the
 * whitelist set read from preferences, and the OK button writes that set back.
 */
package com.elvaro.ggovernor.gui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.prefs.StringSetSetting;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class AppListTask extends AsyncTask<Void, Void, Void> {

	public AppListTask(final AdvancedActivity targetActivity, final Context context) {
		this.activity = targetActivity;
		this.context = context;
	}

	/**
	 * Both dialogs are created in onPreExecute, so doInBackground and onPostExecute rely on that
	 * step having run first.
	 */
	ProgressDialog progressDialog;
	AlertDialog.Builder dialogBuilder;
	final AdvancedActivity activity;
	Context context;

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(activity.getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		dialogBuilder = new AlertDialog.Builder(context);
	}

	@Override
	protected final Void doInBackground(final Void... params) {

		dialogBuilder.setTitle(activity.getString(R.string.apps_list_dialog_title));
		final PackageManager packageManager = activity.getApplicationContext()
				.getPackageManager();
		final List<ApplicationInfo> packages = packageManager
				.getInstalledApplications(0);

		final Iterator<ApplicationInfo> iterator = packages.iterator();

		// This one set object is handed to both listeners: checkbox clicks add and remove names in
		// it, and only the OK button saves it.
		final Set<String> whitelistSet = StringSetSetting.WHITELISTED_APP_LIST
				.getSet(activity.prefs);

		// Keep only launchable apps other than this one
		while (iterator.hasNext()) {
			ApplicationInfo appInfo = iterator.next();
			if (packageManager.getLaunchIntentForPackage(appInfo.packageName) == null
					|| appInfo.packageName.equals(activity.getApplicationContext()
							.getPackageName())) {
				iterator.remove();
			}
		}

		Collections.sort(packages, new AppLabelComparator(this, packageManager));

		// Three parallel arrays share one index: shown label, package name, and whether the
		// package is already whitelisted. For example, if the second sorted app is whitelisted,
		// checked[1] is true.
		final String[] names = new String[packages.size()];
		final String[] values = new String[packages.size()];
		final boolean[] checked = new boolean[packages.size()];

		{
			int i = 0;
			for (ApplicationInfo appInfo : packages) {
				names[i] = appInfo.loadLabel(packageManager).toString();
				values[i] = appInfo.packageName;
				checked[i] = whitelistSet.contains(values[i]);
				i++;
			}
		}

		dialogBuilder.setMultiChoiceItems(names, checked,
				new AppChoiceListener(this, whitelistSet, values));

		dialogBuilder.setPositiveButton(activity.getString(android.R.string.ok),
				new SaveWhitelistListener(this, whitelistSet));

		return null;
	}

	@Override
	protected final void onPostExecute(final Void param) {
		progressDialog.dismiss();
		// Runs on the UI thread once loading is done, so the list replaces the progress dialog.
		dialogBuilder.show();
	}

}
