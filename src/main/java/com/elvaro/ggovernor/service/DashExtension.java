/*
 * Feeds DashClock a summary of the saver service, built from shared preferences each time the
 * extension is asked to update or is told to refresh. onInitialize loads prefs and registers the
 * local refresh receiver, then publishes once. buildData picks the status and body texts, and
 * onDestroy removes the receiver.
 */
package com.elvaro.ggovernor.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;
import com.elvaro.ggovernor.gui.ConfigureActivity;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

//DashClock extension class
public class DashExtension extends DashClockExtension {
	SharedPreferences prefs;
	/**
	 * Created with this extension at construction, but it only receives anything between the
	 * register call in onInitialize and the unregister call in onDestroy.
	 */
	private ExtensionReceiver refreshReceiver = new ExtensionReceiver(this);
	
	//Sends broadcast to DashClock extension to update GUI
	public static void requestRefresh(Context context) {
		// LocalBroadcastManager delivers only inside this app's process, so this reaches receivers
		// registered with the same manager, such as the one registered in onInitialize.
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.elvaro.ggovernor.dashclock.refresh"));
	}
	
	//Build new ExtensionData to pass to DashClock API
	final ExtensionData buildData() {
		ExtensionData data = new ExtensionData();
		Intent intent = new Intent(getApplicationContext(), ConfigureActivity.class);
		
		// Icon and click intent are set on every build, so the card opens ConfigureActivity
		// whether it is visible or not.
		data = data.icon(R.drawable.logo_notif).clickIntent(intent);
		
		// While SERVICE_RUNNING is false, the card is published hidden rather than showing stale
		// text.
		if (BoolSetting.SERVICE_RUNNING.getValue(prefs)) {
			data.visible(true);
			
			if (BoolSetting.CONNECTIVITY_STATE.getValue(prefs)) {
				data.status(getString(R.string.connection_online_dash_short));
				data.expandedTitle(getString(R.string.connection_online));
			} else {
				// When offline, the short status is just the formatted time of the loss, and the
				// title prefixes it with the offline label.
				String tmp = TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.
						formatTime(prefs, getApplicationContext());
				
				data.status(tmp);
				data.expandedTitle(getString(R.string.connection_offline_from) + " " + tmp);
			}
			
			if (BoolSetting.IS_ACTIVE.getValue(prefs)) {
				data.expandedBody(getString(R.string.run_service_desc_on));
			} else {
				data.expandedBody(getString(R.string.run_service_desc_sleep));
			}
		} else {
			data.visible(false);
		}
		
		return data;
	}
	
	//Publishes data handed on by ExtensionReceiver
	final void publishData(ExtensionData data) {
		publishUpdate(data);
	}
	
	//Override base method to update GUI
	@Override
	protected final void onUpdateData(int reason) {
		publishUpdate(buildData());
	}
	
	//Override necessary for DashClock API
	@Override
	protected final void onInitialize(boolean isReconnect) {
		super.onInitialize(isReconnect);
		// Same preferences file that SaverService reads and writes, so both see one set of flags.
		prefs = getApplicationContext().getSharedPreferences("com.elvaro.ggovernor_preferences", 
				Context.MODE_PRIVATE);
		LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, 
				new IntentFilter("com.elvaro.ggovernor.dashclock.refresh"));
		
		setUpdateWhenScreenOn(true);
		// onUpdateData publishes buildData(), so this first update shows the current state right away.
		onUpdateData(UPDATE_REASON_INITIAL);
	}
	
    //Unregister broadcast refresh receiver 
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }
    
}
