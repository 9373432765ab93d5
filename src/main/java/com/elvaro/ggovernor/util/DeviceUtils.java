package com.elvaro.ggovernor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elvaro.ggovernor.service.SaverService;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for performing some common operations.
 */
public final class DeviceUtils {
	
	/**
	 * @return the labels of installed apps found in the blacklist.
	 */
	public static final List<String> findBlacklistedApps(Context c) {
		// Packages are matched by exact name. Each match adds its label once, and the list is
		// empty if none are installed.
		String[] blacklistedApps = { "com.teslacoilsw.widgetlocker",
										"com.jiubang.goscreenlock",
										"com.mobint.locker"};

	    // Check to see if any of the applications we do not want installed are installed
	    PackageManager pkManager = c.getPackageManager();
	    List<ApplicationInfo> appList = pkManager.getInstalledApplications(PackageManager.GET_META_DATA);
	    List<String> foundAppNames = new ArrayList<String>();
	    
	    for (ApplicationInfo appInfo : appList) {
	        for (int i = 0; i < blacklistedApps.length; i++) {          
	            if (appInfo.packageName.equals(blacklistedApps[i])) {
	            	foundAppNames.add(appInfo.loadLabel(pkManager).toString());
	            }
	        }
	    }
	    return foundAppNames;
	}
	
	/**
	 * Shows a dialog with the given title and message and an OK button.
	 */
	public static final void showAlertDialog(Context context, String title, String message) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setMessage(message)
	    	.setTitle(title);
	    // The listener does nothing; the dialog is dismissed by the neutral button itself.
	    builder.setNeutralButton(context.getString(android.R.string.ok), new DismissClickListener());    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * @return true if the device runs Ice Cream Sandwich or later.
	 */
	public static final boolean supportsIcs() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * Starts the saver service.
	 */
	public static final void startSaverService(Context c) {
		// The intent uses the application context, so it does not hold the caller.
		c.startService(new Intent(c.getApplicationContext(), SaverService.class));
	}
	
	/**
	 * If the service is not running, this has no effect.
	 */
	public static final void stopSaverService(Context c) {
		c.stopService(new Intent(c.getApplicationContext(), SaverService.class));
	}
}
