/*
 * Builds the main settings screen and turns each preference change into an action: the service
 * switch starts or stops SaverService directly, the foreground and status-bar-icon switches send
 * FG_CHANGED, and every other key sends PREFS_CHANGED. On each resume the switch is re-synced with
 * the stored flag and a pending locker warning is shown once. The mobile data menu item asks for
 * the opposite of the stored data state through HANDLE_MANUAL_CHANGE.
 */
package com.elvaro.ggovernor.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ButtonKey;
import com.elvaro.ggovernor.prefs.ManualChangeBroadcast;
import com.elvaro.ggovernor.prefs.PreferenceBinder;
import com.elvaro.ggovernor.util.DeviceUtils;

/**
 * Main settings screen. The service switch starts and stops SaverService, other changes are told
 * to the running service, and the menu item switches mobile data by hand.
 */
public class ConfigureActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private SharedPreferences prefs;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("com.elvaro.ggovernor_preferences",
				Context.MODE_PRIVATE);
		addPreferencesFromResource(R.xml.preferences);

		ButtonKey.ADVANCED_BUTTON.findButton(this).setOnPreferenceClickListener(
				new OpenAdvancedListener(this));
		ButtonKey.NOTIFICATION_BUTTON.findButton(this).setOnPreferenceClickListener(
				new OpenNotifListener(this));
		PreferenceBinder.bindChangeListeners(this, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The service may have switched itself off meanwhile.
		BoolSetting.SERVICE_ACTIVE.createWrapper(this).setChecked(
				BoolSetting.SERVICE_ACTIVE.getValue(prefs));

		// A one-shot flag raised outside this screen; clearing it right after the dialog keeps
		// later resumes from showing it again.
		if (BoolSetting.NOTIFY_LOCKER_ISSUE.getValue(prefs)) {
			DeviceUtils.showAlertDialog(this, getString(R.string.locker_issue_title),
					getString(R.string.locker_issue_desc) + " "
							+ DeviceUtils.findBlacklistedApps(this));
			BoolSetting.NOTIFY_LOCKER_ISSUE.setValue(prefs, false);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		final String key = pref.getKey();

		if (key.equals(BoolSetting.SERVICE_ACTIVE.key)) {
			// The service switch acts directly instead of broadcasting; the cast holds because
			// this key belongs to a switch.
			if ((Boolean) newValue)
				DeviceUtils.startSaverService(this);
			else
				DeviceUtils.stopSaverService(this);
		} else if (key.equals(BoolSetting.SERVICE_RUN_FOREGROUND.key)
				|| key.equals(BoolSetting.STATUS_BAR_ICON.key)) {
			AppBroadcast.FG_CHANGED.send(this);
		} else {
			AppBroadcast.PREFS_CHANGED.send(this);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.configure, menu);
		final MenuItem item = menu.findItem(R.id.menu_mobile_data);
		// A tap on an action view does not reach onOptionsItemSelected by itself, so the view gets
		// its own listener along with the item.
		item.getActionView().setOnClickListener(new MenuItemClickListener(this, item));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_mobile_data) {
			// Asks for the reverse of the stored state: stored false sends true, a request to
			// switch data on.
			ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.send(this,
					!BoolSetting.MOBILE_DATA_STATE.getValue(prefs));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
