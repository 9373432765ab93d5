package com.elvaro.ggovernor.prefs;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcast for when the user manually changes the data connection.
 */
public enum ManualChangeBroadcast {

	/** Broadcast for a manual change of mobile data. */
	HANDLE_MANUAL_CHANGE("handle_manual_change", "CHOSEN_DATA");
	
	/** Name of included extra. */
	public final String	extraName;
	
	/** Action name. */
	public final String	action;
	
	/**
	 * Internal constructor. Constructs action by prefixing the suffix with the app's package name.
	 * 
	 * @param suffix
	 *            is the suffix that will be added to the prefix
	 * @param extra
	 *            is the name of the included extra
	 */
	private ManualChangeBroadcast(final String suffix, final String extra) {
		// The action becomes "com.elvaro.ggovernor.handle_manual_change", and receivers must
		// filter on this exact string.
		this.action = "com.elvaro.ggovernor." + suffix;
		this.extraName = extra;
	}
	
	/**
	 * Sends a local broadcast for this {@link ManualChangeBroadcast} with the given boolean value.
	 * 
	 * @param c is the {@link Context} used to send the broadcast.
	 * @param value is the boolean to send
	 */
	public void send(final Context c, final boolean value){
		android.support.v4.content.LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(this.action).putExtra(this.extraName, value));
	}

	/**
	 * Reads the value of the saved extra in the given {@link Intent}. If you
	 * are calling this on a {@link ManualChangeBroadcast}, make sure the
	 * {@link Intent} is associated with the {@link ManualChangeBroadcast}
	 * you're calling this on.
	 * 
	 * @param in is the {@link Intent} with the extra
	 * @return the value of the extra in the {@link Intent}
	 */
	public boolean readExtra(Intent in){
		// An intent with no extras makes getExtras() return null and this line throw. A missing
		// extra reads as false.
		return in.getExtras().getBoolean(extraName);
	}
}
