/*
 * Plays the phone's side in Robolectric tests: it keeps one SaverService controller, feeds started
 * and stopped service intents to it or to a fresh StateMachine, and sets the battery, screen,
 * wifi, call, airplane and alarm state that the app reads. Every action that may start services
 * (start, broadcast, fire) ends in deliver, so a test sees the state after all follow-up work has
 * run. The state is read back from the same preferences file the app writes.
 */
package com.elvaro.ggovernor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.app.KeyguardManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;
import com.elvaro.ggovernor.util.DeviceUtils;

import com.elvaro.ggovernor.service.SaverService;
import com.elvaro.ggovernor.service.StateMachine;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Does the phone's part for tests and the start example: services, alarms, the battery. */
public final class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final SharedPreferences prefs = app.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);
	/**
	 * Null while no SaverService instance is live; deliver creates it on the first start and drops
	 * it on a stop.
	 */
	private ServiceController<SaverService> saver;

	public Phone() {
		// Every Phone begins at 80% and off power, so code reading the sticky battery intent finds
		// a value.
		battery(80, 0);
		try { // a new process: LocalBroadcastManager's singleton would outlive the test's application
			Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The sticky battery broadcast that a phone always has. */
	public void battery(int level, int plugged) {
		// EXTRA_SCALE 100 makes level a percentage; plugged 0 means no power source.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/** Runs what was started and stopped, and idles the main looper, until nothing is left. */
	public void deliver() {
		while (true) {
			// Idling first runs queued broadcasts and posted work, which may start or stop
			// services before the queues are read.
			shadowOf(Looper.getMainLooper()).idle();
			boolean stopped = shadowOf(app).getNextStoppedService() != null;
			// Stops are handled before starts and loop back to idle again, since onDestroy may
			// post more work; a consumed stop with no live instance only clears the controller.
			if (stopped || saver != null && shadowOf(saver.get()).isStoppedBySelf()) {
				if (saver != null)
					saver.destroy();
				saver = null;
				continue;
			}
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			// StateMachine gets a new instance per intent, built, run and destroyed at once;
			// SaverService keeps one instance and later intents reach it through startCommand.
			if (intent.getComponent().getClassName().equals(StateMachine.class.getName()))
				Robolectric.buildIntentService(StateMachine.class, intent).create().handleIntent().destroy();
			else if (saver == null)
				saver = Robolectric.buildService(SaverService.class, intent).create().startCommand(0, 1);
			else
				saver.withIntent(intent).startCommand(0, 1);
		}
	}

	/** The system recreates the service: a new instance, the old state lost. */
	public void recreateService() {
		// Drops the controller without calling destroy, so onDestroy never runs and the next start
		// builds a new instance with create.
		saver = null;
		start();
	}

	public void start() {
		DeviceUtils.startSaverService(app);
		deliver();
	}

	public void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		deliver();
	}

	public SaverState state() {
		return ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs);
	}

	/** Seconds from now to the state machine's alarm. */
	public long alarmInSeconds() {
		// Rounds to the nearest second: an alarm 179.6 s away gives 180.
		return Math.round((TimestampSetting.LAST_ALARM_SET.getTimestamp(prefs) - System.currentTimeMillis()) / 1000.0);
	}

	public void screen(boolean on, boolean locked) {
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
	}

	public void wifi(boolean connected) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, connected ? State.CONNECTED : State.DISCONNECTED));
	}

	public void call(int callState) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(callState);
	}

	public void airplane(boolean on) {
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
	}

	/** The scheduled alarm whose intent has this action and extra value, or null. */
	public ScheduledAlarm alarm(String action, boolean syncValue) {
		// Returns the first match; an intent without sync_value counts as false.
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (action.equals(intent.getAction()) && intent.getBooleanExtra("sync_value", false) == syncValue)
				return alarm;
		}
		return null;
	}

	/** Fires the alarm as Android does, with EXTRA_ALARM_COUNT. */
	public void fire(String action, boolean syncValue) throws PendingIntent.CanceledException {
		// The fill-in intent adds EXTRA_ALARM_COUNT 1 as the system's alarm delivery does, then
		// deliver runs what the receiver started.
		alarm(action, syncValue).operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		deliver();
	}

	public void fireTimer() throws PendingIntent.CanceledException {
		fire("com.elvaro.ggovernor.TIMER_EXPIRED", false);
	}

	public SaverService service() {
		return saver == null ? null : saver.get();
	}
}
