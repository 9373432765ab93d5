package com.elvaro.ggovernor.prefs;

import android.content.Context;
import android.content.Intent;

/**
 * Some local broadcasts used within the app.
 * 
 */
public enum AppBroadcast {

	FG_CHANGED("fg_changed"),

	PREFS_CHANGED("prefs_changed"),

	UPDATE_GUI("update_gui");

	/**
	 * The action associated with this {@link AppBroadcast}.
	 */
	public final String action;

	/**
	 * Internal constructor. Constructs action by prefixing the suffix with the app's package name.
	 * 
	 * @param suffix
	 *            is the suffix that will be added to the prefix
	 */
	private AppBroadcast(String suffix) {
		// For example, UPDATE_GUI becomes "com.elvaro.ggovernor.update_gui".
		this.action = "com.elvaro.ggovernor." + suffix;
	}

	/**
	 * Sends this broadcast with a given context.
	 * 
	 * @param c
	 *            is the {@link Context} used to send the broadcast
	 */
	public void send(Context c) {
		// Carries no extras; receivers get only the action.
		android.support.v4.content.LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(this.action));
	}
}
