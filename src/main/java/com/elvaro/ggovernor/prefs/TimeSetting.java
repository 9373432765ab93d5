package com.elvaro.ggovernor.prefs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;

import com.elvaro.ggovernor.gui.TimePreference;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This class manages settings containing date information and provides utility methods.
 */
public enum TimeSetting {

	/**
	 * The default minute is always 0, so the defaults are 08:00 for the enable times and 01:00 for
	 * the disable times.
	 */
	AUTO_ENABLE_SYNC_TIME("auto_enable_sync_time", 8),

	AUTO_DISABLE_SYNC_TIME("auto_disable_sync_time", 1),

	AUTO_ENABLE_MANAGER_TIME("auto_enable_manager_time", 8),

	AUTO_DISABLE_MANAGER_TIME("auto_disable_manager_time", 1);

	/**
	 * Default value for hour field of {@link java.util.Calendar#HOUR_OF_DAY}.
	 */
	public final int	defaultHour;

	/**
	 * Default value for minute field of {@link Calendar#MINUTE}.
	 */
	public final int	defaultMinute;

	/**
	 * Key associated with the preference.
	 */
	public final String	key;

	/**
	 * Internal constructor. Assigns a key and its default value to each
	 * {@link TimeSetting}. The default minute is always 0.
	 * 
	 * @param k
	 *            is the key to be used to access this setting in the
	 *            preferences
	 * @param h
	 *            is the default value for the hour field
	 */
	private TimeSetting(String k, int h) {
		key = k;
		defaultHour = h;
		defaultMinute = 0;
	}

	/**
	 * Finds and returns the {@link TimePreference} corresponding to this {@link TimeSetting}.
	 * 
	 * @param activity
	 *            is the {@link PreferenceActivity} used to find the
	 *            {@link TimePreference}
	 * @return the {@link TimePreference} corresponding to this {@link TimeSetting}
	 */
	public TimePreference findTimePreference(PreferenceActivity activity) {
		// The cast throws if the preference is not a TimePreference. A missing key gives null, and
		// setTime then throws. setTime is called with the defaults every time the preference is
		// found.
		TimePreference preference = (TimePreference) activity.findPreference(key);
		preference.setTime(defaultHour, defaultMinute);
		return preference;
	}

	/**
	 * Formats the time according to the given format string.
	 * 
	 * @param prefs
	 *            are the preferences in which the information is saved
	 * @param format
	 *            is the format
	 * @return formatted time
	 */
	@SuppressLint("SimpleDateFormat")
	public String formatTime(SharedPreferences prefs, String format) {
		Calendar cal = getCalendar(prefs);
		return new SimpleDateFormat(format).format(cal.getTime());
	}

	/**
	 * Gets the time from the preferences and sets it to the hour & minute field of a {@link Calendar} object.
	 * If that time is not in the future, the calendar is moved to the next day.
	 * 
	 * @param prefs
	 *            are the preferences in which the information is saved
	 * @return {@link Calendar} object containing date information from the preferences
	 */
	public Calendar getCalendar(SharedPreferences prefs) {
		Calendar calendar = Calendar.getInstance();
		// Hour and minute live under key + ".hour" and key + ".minute". The bare key holds the
		// "HH:mm" string that setTime writes.
		int hour = prefs.getInt(key + ".hour", defaultHour);
		int minute = prefs.getInt(key + ".minute", defaultMinute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		// Only a compareTo result of exactly 1 counts as the future; anything else moves the
		// calendar a day ahead. For example, at 09:30 a stored 08:00 gives 08:00 tomorrow.
		if(calendar.compareTo(Calendar.getInstance()) != 1)
			calendar.add(Calendar.DATE, 1);
		return calendar;
	}

	/**
	 * Saves the hour and minute of the given calendar to the preference.
	 * 
	 * @param prefs
	 *            is the preference to which the data is saved
	 * @param cal
	 *            is the {@link Calendar} whose time is saved
	 */
	public void setTime(SharedPreferences prefs, Calendar cal) {
		// Hour and minute are committed first, so formatTime on the next line reads the new
		// values.
		prefs.edit().putInt(key + ".hour", cal.get(Calendar.HOUR_OF_DAY)).putInt(key + ".minute", cal.get(Calendar.MINUTE)).commit();
		prefs.edit().putString(key, formatTime(prefs, "HH:mm")).commit();
	}

	/**
	 * Compares a {@link Calendar} object to time in hours and minutes
	 * preferences associated with this {@link TimeSetting}.
	 * 
	 * @param prefs
	 *            are the preferences in which the information is saved
	 * @param cal
	 *            is the {@link Calendar} object used for comparison
	 * @return 1 if the preferences time is bigger, -1
	 *         if smaller or 0 if the times are equal
	 */
	public int compareTime(SharedPreferences prefs, Calendar cal) {
		// Compares the hour, then the minute; the date and seconds are ignored. For example, a
		// stored 08:15 gives -1 against 08:40 and 1 against 07:59.
		int result = 0;
		int[] prefTime = { prefs.getInt(key + ".hour", defaultHour), prefs.getInt(key + ".minute", defaultMinute) };
		int[] calendarTime = { cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE) };
		if (prefTime[0] == calendarTime[0])
			if (prefTime[1] != calendarTime[1])
				result = prefTime[1] > calendarTime[1] ? 1
						: -1;
			else
				result = 0;
		else
			result = prefTime[0] > calendarTime[0] ? 1
					: -1;
		return result;
	}

	@Override
	public String toString() {
		return super.toString() + " DEF VAL: " + defaultHour + "-" + defaultMinute;
	}
}
