package com.elvaro.ggovernor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.rootlib.core.RootAccess;
import com.elvaro.ggovernor.prefs.BoolSetting;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Drives mobile data through hidden system interfaces found by reflection; the mode set in the
 * constructor picks how the state is written.
 */
public class DataManager {

	//VARIABLES
	/**
	 * Enables usage of the root shell on supported devices.
	 */
	private boolean shellReady = false;
	private Process shellProcess;
	private DataOutputStream shellStream;
	private Context context;
	private Object iConnectivityManager;
	private Method getMobileDataEnabledMethod;
	private Method getTetheredIfaces;
	private Method setMobileDataEnabledMethod;
	/**
	 * Transaction number of setDataEnabled, read by reflection; it stays 0 unless the Lollipop
	 * path reads it.
	 */
	private int setDataEnabledCode = 0;
	private MobileDataMode mode = MobileDataMode.STANDARD;


	public DataManager(Context c) {
		context = c;
		try {
			// -> Create ConnectivityManager and get needed stuff
			Object connectivityOwner;
			Field connectivityField = null;
			// On Lollipop and later, the root shell is started before any reflection, because that
			// path writes data state only through the shell.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				startRootShell();
				mode = MobileDataMode.LOLLIPOP;
				TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
				connectivityOwner = telephonyManager;
				connectivityField = Class.forName(connectivityOwner.getClass().getName()).getDeclaredField("sInstance");
				Class<?> itelephony = Class.forName("com.android.internal.telephony.ITelephony");
				// ITelephony's Stub class holds the transaction constant.
				Field field = Class.forName(itelephony.getName() + "$Stub").getDeclaredField("TRANSACTION_setDataEnabled");
				field.setAccessible(true);
				// The field is static, so the object passed to get is ignored.
				setDataEnabledCode = (Integer) field.get(telephonyManager);
			}
			else {
				ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
				connectivityOwner = connectivityManager;
			
				connectivityField = Class.forName(connectivityOwner.getClass().getName()).getDeclaredField("mService");
			}
			connectivityField.setAccessible(true);
			// On the Lollipop path this holds the telephony instance, not a connectivity service.
			iConnectivityManager = connectivityField.get(connectivityOwner);
			Class<?> iConnectivityClass = Class.forName(iConnectivityManager.getClass().getName());
			
			// -> Get getter and setter methods
			if (mode == MobileDataMode.LOLLIPOP) {
				getMobileDataEnabledMethod = iConnectivityClass.getDeclaredMethod("getDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);
			}
			else {
				getMobileDataEnabledMethod = iConnectivityClass.getDeclaredMethod("getMobileDataEnabled");
				getMobileDataEnabledMethod.setAccessible(true);
				try {
					setMobileDataEnabledMethod = iConnectivityClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
					mode = MobileDataMode.STANDARD;
				}
				catch (NoSuchMethodException e) {
					// Swap modes to "cyano mode"
					setMobileDataEnabledMethod = iConnectivityClass.getDeclaredMethod("setMobileDataEnabled", String.class, Boolean.TYPE);
					mode = MobileDataMode.CYANO;
				}
				setMobileDataEnabledMethod.setAccessible(true);
				getTetheredIfaces = iConnectivityClass.getMethod("getTetheredIfaces");
				getTetheredIfaces.setAccessible(true);
			}
		}
		catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the running shell if there is one; exitValue throws while the process is still
	 * alive. It starts a new shell otherwise.
	 */
	private Process startRootShell() {
		if (shellProcess != null) {
			try {
				shellProcess.exitValue();
			} catch (IllegalThreadStateException e) {
				// Process is still running
				return shellProcess;
			}
		}
		// The stream of an exited shell is closed so that it is never written to again.
		if (shellStream != null) {
			try {
				shellStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			shellStream = null;
		}
	
		// Start a shell
		if (RootAccess.isRootAvailable() && RootAccess.isAccessGiven()) {
			try {
				// The shell runs in the system_app SELinux context.
				shellProcess = Runtime.getRuntime().exec(new String[]{"su", "-cn",
						"u:r:system_app:s0", "-c", "/system/bin/sh"});
				shellStream = new DataOutputStream(shellProcess.getOutputStream());
				shellReady = true;
				return shellProcess;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	
		// We have failed to start the shell
		Toasts.showLayoutToast(context, "You Need Root for LOLLIPOP SUPPORT");
		BoolSetting.SERVICE_ACTIVE.setValue(context.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE), false);
		DeviceUtils.stopSaverService(context);
		return null;
	}

	private void applyMobileData(boolean dataState) {
		try {
			if (mode == MobileDataMode.CYANO) {
				setMobileDataEnabledMethod.invoke(iConnectivityManager, context.getPackageName(), dataState);
			}
			else if (mode == MobileDataMode.STANDARD) {
				setMobileDataEnabledMethod.invoke(iConnectivityManager, dataState);
			}
			else {
				// shellReady turns true only after a first successful start; startRootShell
				// restarts the shell if it has exited, and nothing is written when that fails.
				if (shellReady) {
					try {
						if (startRootShell() == null) {
							return;
						}
						// With the code N and dataState true, this writes "service call phone N
						// i32 1".
						shellStream.writeBytes("service call phone "
								+ Integer.toString(setDataEnabledCode) + " i32 " + (dataState ? "1\n" : "0\n"));
						shellStream.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Attempts to set whether the system should use mobile data without user interaction.
	 * Retries multiple times until {@link #isMobileDataEnabled()} reports the requested state
	 * or until the maximum retry count is reached, then stores the requested state in the preferences.
	 */
	public final void setMobileData(boolean b) {
		SharedPreferences prefs = context.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);
		applyMobileData(b);
		// One write, then up to 7 checks, each followed by a rewrite and a 1 s sleep. The worst
		// case is 8 writes and about 7 s blocking the caller.
		for(int attempt = 0; attempt < 7; attempt++) {
			if(isMobileDataEnabled() == b) {
				BoolSetting.MOBILE_DATA_STATE.setValue(prefs, b);
				return;
			}
			applyMobileData(b);
			SystemClock.sleep(1000);
		}
		// The requested state is stored even when it was never reached.
		BoolSetting.MOBILE_DATA_STATE.setValue(prefs, b);
	}
	
	/**
	 * Determines whether mobile data is enabled at the moment.
	 * 
	 * @return the reported mobile data state, or false when there was an exception
	 * trying to determine the state.
	 */
	public final boolean isMobileDataEnabled() {
		try {
			return ((Boolean) getMobileDataEnabledMethod.invoke(iConnectivityManager)).booleanValue();
		}
		catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// A failed read also returns false, so callers can't tell it apart from data being off.
		return false;
	}
	
	public final boolean hasTetheredInterfaces() {
		// getTetheredIfaces is not looked up on this path, so the result is always false.
		if (mode == MobileDataMode.LOLLIPOP) {
			return false;
		}
		try {
			String[] interfaces = (String[]) getTetheredIfaces.invoke(iConnectivityManager);
			return interfaces.length > 0;
		}
		catch (IllegalArgumentException | NullPointerException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Attempts to set whether the system should use mobile data.
	 * Retries multiple times until {@link #isMobileDataEnabled()} reports the requested state
	 * or until the maximum retry count is reached.
	 *
	 * @return true if the requested state was reached.
	 */
	public final boolean setMobileDataConfirmed(boolean b) {
		// Same retry schedule as setMobileData, but no preference is written.
		applyMobileData(b);
		for(int attempt = 0; attempt < 7; attempt++) {
			if(isMobileDataEnabled() == b) {
				return true;
			}
			applyMobileData(b);
			SystemClock.sleep(1000);
		}
		return false;
	}
}
