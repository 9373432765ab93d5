package com.elvaro.ggovernor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.util.DeviceUtils;

public class OnBootReceiver extends BroadcastReceiver {

	//Hook on broadcasts to restart SaverService after BOOT_COMPLETED or PACKAGE_REPLACED
	//when the service is set as active
	@Override
	public void onReceive(Context context, Intent intent) {
		// This is the same preferences file SaverService uses, so SERVICE_ACTIVE reflects the
		// user's choice.
		SharedPreferences prefs = context.getSharedPreferences("com.elvaro.ggovernor_preferences", 
				Context.MODE_PRIVATE);
		String action = intent.getAction();
		// Other actions are ignored, and nothing restarts unless SERVICE_ACTIVE was left true.
		if((action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_BOOT_COMPLETED)) &&
				BoolSetting.SERVICE_ACTIVE.getValue(prefs)) {
			// Start SaverService
			DeviceUtils.startSaverService(context);
		}
		
	}

}
