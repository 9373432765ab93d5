/*
 * Preference screen for the reconnect intervals, the low-battery level and the sync on and off
 * times. onStart builds each summary from stored values, limits number fields to digits and binds
 * this activity as change listener. onPreferenceChange then checks each proposed value: it shows a
 * toast and returns false to reject it, or updates the summary and returns true to accept it.
 */
package com.elvaro.ggovernor.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.widget.Toast;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.prefs.PreferenceBinder;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.prefs.TimeSetting;
import com.elvaro.ggovernor.util.Toasts;

import java.util.Calendar;

public class NotifActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private SharedPreferences prefs;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All validation below reads the current values of the other settings from this
		// preferences instance.
		prefs = getSharedPreferences("com.elvaro.ggovernor_preferences",
				Context.MODE_PRIVATE);

		setContentView(R.layout.activity_notif);
		addPreferencesFromResource(R.xml.notif_preferences);
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		// Starts false, so every branch that shows a toast rejects the change; keys not checked
		// here reach the last branch and are accepted.
		boolean ret = false;
		final String key = pref.getKey();

		// The regular reconnect interval may not be lower than the first one. Empty input, or input
		// too long for an int, is rejected with no message.
		if (key.equals(StringSetting.RECONNECT_MINUTES.key)) {
			String value = (String) newValue;
			// The regular interval has the first interval as its floor. With the first interval at
			// 7, "5" shows the minimum-value toast and "10" is accepted.
			if (value.matches("\\d{1,9}")) {
				int minutes = Integer.parseInt(value);
				// The stored first interval is parsed with no digit check, so it must hold a
				// number.
				if (minutes < Integer.parseInt(StringSetting.RECONNECT_MINUTES_FIRST
						.getValue(prefs))) {
					Toasts.showToast(NotifActivity.this,
							getString(R.string.toast_min_value));
				} else {
					pref.setSummary(getString(R.string.reconnect_minutes_desc)
							+ " " + Integer.toString(minutes) + " "
							+ getString(R.string.reconnect_minutes_unit));
					ret = true;
				}
			}
		} else if (key.equals(StringSetting.RECONNECT_MINUTES_FIRST.key)) {
			String value = (String) newValue;
			if (value.matches("\\d{1,9}")) {
				int minutes = Integer.parseInt(value);
				// The first interval has a fixed floor of 7 and the regular interval as its
				// ceiling. With the regular interval at 30, 6 and 31 are rejected and 7 to 30 are
				// accepted.
				if (minutes < 7) {
					Toasts.showToast(NotifActivity.this,
							getString(R.string.toast_min_value_first) + " "
									+ Integer.toString(7));
				} else if (minutes > Integer
						.parseInt(StringSetting.RECONNECT_MINUTES
								.getValue(prefs))) {
					Toast.makeText(
							NotifActivity.this,
							getString(R.string.toast_max_value_first) + " ",
							Toast.LENGTH_LONG).show();
				} else {
					pref.setSummary(getString(R.string.reconnect_minutes_first_desc)
							+ " "
							+ Integer.toString(minutes)
							+ " "
							+ getString(R.string.reconnect_minutes_unit));
					ret = true;
				}
			}
		} else if (key.equals(StringSetting.LOW_BATTERY_LEVEL.key)) {
			String value = (String) newValue;

			// The accepted range is 1 to 60 percent. The digit check comes first, so parseInt
			// never sees "" or a number too long for an int.
			if (!value.matches("\\d{1,9}") || Integer.parseInt(value) > 60
					|| Integer.parseInt(value) <= 0) {
				Toast.makeText(
						NotifActivity.this,
						getString(R.string.toast_max_value) + " 60%",
						Toast.LENGTH_LONG).show();
			} else {

				pref.setSummary(getString(R.string.low_battery_level_desc)
						+ " " + value + "%");
				ret = true;
			}
		} else if (key.equals(TimeSetting.AUTO_ENABLE_SYNC_TIME.key)) {
			// TimePreference passes the picked time as a Calendar.
			Calendar tempTime = (Calendar) newValue;
			// A compareTime result of 0 counts as the same time as the disable time, and the
			// enable and disable times may not match.
			if (TimeSetting.AUTO_DISABLE_SYNC_TIME.compareTime(prefs,
					tempTime) == 0) {
				Toast.makeText(NotifActivity.this,
						getString(R.string.toast_night_value), Toast.LENGTH_LONG).show();
			} else {
				// The time is stored before the summary is built, because the summary is formatted
				// from the stored value.
				TimeSetting.AUTO_ENABLE_SYNC_TIME.setTime(prefs, tempTime);
				pref.setSummary(getString(R.string.auto_enable_sync_time_desc)
						+ " "
						+ TimeSetting.AUTO_ENABLE_SYNC_TIME.formatTime(
								prefs, "HH:mm"));
				ret = true;
			}
		} else if (key.equals(TimeSetting.AUTO_DISABLE_SYNC_TIME.key)) {
			Calendar tempTime = (Calendar) newValue;
			// Same check as above, with the roles swapped: the disable time may not match the
			// enable time.
			if (TimeSetting.AUTO_ENABLE_SYNC_TIME.compareTime(prefs,
					tempTime) == 0) {
				Toast.makeText(NotifActivity.this,
						getString(R.string.toast_night_value), Toast.LENGTH_LONG).show();
			} else {
				TimeSetting.AUTO_DISABLE_SYNC_TIME.setTime(prefs, tempTime);
				pref.setSummary(getString(R.string.auto_disable_sync_time_desc)
						+ " "
						+ TimeSetting.AUTO_DISABLE_SYNC_TIME.formatTime(
								prefs, "HH:mm"));
				ret = true;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();

		EditTextPreference tempMinutesFirst = StringSetting.RECONNECT_MINUTES_FIRST
				.findEditPreference(this);
		// The number input type shows a digit keyboard, and the regex checks in onPreferenceChange
		// still validate whatever text arrives.
		tempMinutesFirst.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		// parseInt relies on the stored value being numeric, which onPreferenceChange enforces for
		// edits made on this screen.
		int minutesFirst = Integer.parseInt(StringSetting.RECONNECT_MINUTES_FIRST
				.getValue(prefs));
		tempMinutesFirst
				.setSummary(getString(R.string.reconnect_minutes_first_desc)
						+ " "
						+ Integer.toString(minutesFirst)
						+ " "
						+ getString(R.string.reconnect_minutes_unit));

		EditTextPreference tempMinutes = StringSetting.RECONNECT_MINUTES
				.findEditPreference(this);
		tempMinutes.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		int minutes = Integer.parseInt(StringSetting.RECONNECT_MINUTES
				.getValue(prefs));
		tempMinutes.setSummary(getString(R.string.reconnect_minutes_desc)
				+ " " + Integer.toString(minutes) + " "
				+ getString(R.string.reconnect_minutes_unit));

		EditTextPreference tempBat = StringSetting.LOW_BATTERY_LEVEL
				.findEditPreference(this);
		tempBat.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		int batLevel = Integer.parseInt(StringSetting.LOW_BATTERY_LEVEL
				.getValue(prefs));
		tempBat.setSummary(getString(R.string.low_battery_level_desc) + " "
				+ Integer.toString(batLevel) + "%");

		// Time summaries use the same HH:mm format that onPreferenceChange writes, so they look
		// the same before and after an edit.
		TimeSetting.AUTO_ENABLE_SYNC_TIME.findTimePreference(this)
				.setSummary(getString(R.string.auto_enable_sync_time_desc) + " "
				+ TimeSetting.AUTO_ENABLE_SYNC_TIME.formatTime(prefs,
						"HH:mm"));

		TimeSetting.AUTO_DISABLE_SYNC_TIME.findTimePreference(this)
				.setSummary(getString(R.string.auto_disable_sync_time_desc) + " "
				+ TimeSetting.AUTO_DISABLE_SYNC_TIME.formatTime(prefs,
						"HH:mm"));

		// Passes this activity both as the screen and as the listener; onPreferenceChange only
		// sees edits for the preferences bound here.
		PreferenceBinder.bindChangeListeners(this, this);
	}
}
