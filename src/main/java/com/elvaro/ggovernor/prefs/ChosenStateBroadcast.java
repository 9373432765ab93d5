package com.elvaro.ggovernor.prefs;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcast carrying the chosen state.
 */
public enum ChosenStateBroadcast {

	/** Broadcast that sets the chosen state. */
	CHOSEN_STATE("set_choosen_state", "CHOOSEN_STATE");
	
	/** Action name. */
	public final String	action;
	
	/** Name of included extra. */
	public final String	extraName;
	
	/**
	 * Internal constructor. Constructs action by prefixing the suffix with the app's package name.
	 * 
	 * @param suffix
	 *            is the suffix that will be added to the prefix
	 * @param extra
	 *            is the name of the included extra
	 */
	private ChosenStateBroadcast(final String suffix, final String extra) {
		// The action becomes "com.elvaro.ggovernor.set_choosen_state", and the receiver's filter
		// must use this exact spelling.
		this.action = "com.elvaro.ggovernor." + suffix;
		this.extraName = extra;
	}
	
	/**
	 * Reads the value of the extra used by this broadcast.
	 * 
	 * @param in is the {@link Intent} in which the extra is saved.
	 * @return the value associated with the extra
	 */
	public int readExtra(Intent in){
		// A missing extra reads as 0. An intent with no extras at all throws NullPointerException.
		return in.getExtras().getInt(extraName);
	}
	
	/**
	 * Sends this broadcast locally with the given state.
	 * 
	 * @param c
	 *            is the {@link Context} used to send the broadcast
	 * @param state
	 *            is the state that will be put into the extra
	 */
	public void send(Context c, int state){
		android.support.v4.content.LocalBroadcastManager.getInstance(c).sendBroadcast(new Intent(this.action).putExtra(this.extraName, state));
	}
}
