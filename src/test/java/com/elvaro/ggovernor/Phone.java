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

import com.elvaro.ggovernor.service.SaverService;
import com.elvaro.ggovernor.service.StateMachine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Does the phone's part for tests and the start example: services, alarms, the battery. */
public final class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final SharedPreferences prefs = app.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);
	private ServiceController<SaverService> saver;

	public Phone() {
		battery(80, 0);
	}

	/** The sticky battery broadcast that a phone always has. */
	public void battery(int level, int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
	}

	/** Runs what was started and stopped, and idles the main looper, until nothing is left. */
	public void deliver() {
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (saver != null && (shadowOf(app).getNextStoppedService() != null || shadowOf(saver.get()).isStoppedBySelf())) {
				saver.destroy();
				saver = null;
				continue;
			}
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			if (intent.getComponent().getClassName().equals(StateMachine.class.getName()))
				Robolectric.buildIntentService(StateMachine.class, intent).create().handleIntent().destroy();
			else if (saver == null)
				saver = Robolectric.buildService(SaverService.class, intent).create().startCommand(0, 1);
			else
				saver.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Fires the next alarm as Android does, with EXTRA_ALARM_COUNT. */
	public void fireNextAlarm() throws PendingIntent.CanceledException {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		shadowOf(alarms).getNextScheduledAlarm().operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		deliver();
	}

	public SaverService service() {
		return saver == null ? null : saver.get();
	}
}
