package com.elvaro.ggovernor.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps saved in the preferences.
 */
public enum TimestampSetting
{
	
	/** The last alarm set. */
	LAST_ALARM_SET("alarm_backup"),
	
	/** Time when the state was last on. */
	LAST_STATE_ON_TIME("last_state_on_time"),

	/** Time when service woke up. */
	LAST_STATE_WAKED_TIME("last_state_waked_time"),
	
	/** The last presleep state on time. */
	LAST_STATE_PRESLEEP_TIME("last_presleep_on_time"),	
	
	/** Last time data state changed. */
	LAST_CONNECTIVITY_LOST_TIME("last_data_change_time");
	
	
	/**
	 * Formats a timestamp into readable date and time.
	 */
	public static String formatTimestamp(long timestamp) {
		String out = "NOT SET";
		
		// -1 means unset; clear() writes it, and getTimestamp returns it when the key is absent.
		if(timestamp == -1)
		  return out;
		
	  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	  
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTimeInMillis(timestamp);
	  
	  out = formatter.format(calendar.getTime());
	  return out;
	}

	/**
	 * Checks if the timestamp is before the current time plus one second.
	 * 
	 * @param timestamp
	 *            the timestamp
	 * @return true, if is past or now
	 */
	public static boolean isPastOrNow(long timestamp) {
		// The one-second allowance also counts timestamps up to 999 ms ahead as now.
		return timestamp < System.currentTimeMillis() + 1000L;
	}

	/**
	 * The key of this timestamp.
	 */
	public final String	key;

	/**
	 * Sets the key.
	 * 
	 * @param key
	 *            the new key
	 */
	private TimestampSetting(String key) {
		this.key = key;
	}

	/**
	 * Gets the timestamp as readable time
	 * 
	 * @param prefs
	 *            the prefs
	 * @param context
	 *            a context that can provide {@link DateFormat}
	 * @return the formatted time
	 */
	public String formatTime(SharedPreferences prefs, Context context) {
		long timestamp = getTimestamp(prefs);
		if (timestamp == -1)
			return "NOT SET";
		// Shows the time only, using the 12- or 24-hour setting from the context. The date is
		// omitted, unlike in formatTimestamp.
		String formatString = DateFormat.getTimeFormat(context).format(new Date(timestamp));
		return formatString;
	}

	/**
	 * Sets the timestamp to the current time.
	 * 
	 * @param prefs
	 *            the prefs
	 */
	public void setNow(SharedPreferences prefs) {
		setTimestamp(prefs, System.currentTimeMillis());
	}

	/**
	 * Sets the using the given timestamp.
	 * 
	 * @param prefs
	 *            the prefs
	 * @param timestamp
	 *            the timestamp
	 */
	public void setTimestamp(SharedPreferences prefs, long timestamp) {
		prefs.edit().putLong(key, timestamp).commit();
	}

	/**
	 * Gets the timestamp
	 * 
	 * @param prefs
	 *            the prefs
	 * @return the timestamp from the preferences
	 */
	public long getTimestamp(SharedPreferences prefs) {
		return prefs.getLong(key, -1);
	}

	/**
	 * Clears the saved timestamp (puts -1 instead without removing the key).
	 * 
	 * @param prefs
	 *            the prefs in which this timestamp information is saved
	 */
	public void clear(SharedPreferences prefs) {
		prefs.edit().putLong(key, -1).commit();
	}

	public boolean isPast(SharedPreferences prefs) {
		// Same test as isPastOrNow on the stored value, so an unset timestamp (-1) counts as past.
		return getTimestamp(prefs) < System.currentTimeMillis() + 1000L;
	}

	public long secondsSince(SharedPreferences prefs) {
		// Integer division truncates; a value stored 61,500 ms ago gives 61. For an unset
		// timestamp (-1), this returns roughly the seconds since the epoch.
		return (System.currentTimeMillis() - getTimestamp(prefs)) / 1000L;
	}
}
