/*
 * Robolectric tests that drive the saver service end to end through a Phone object. Each test sets
 * device conditions and preferences, starts the service, then sends system broadcasts, user
 * choices, notification clicks or alarms, and checks the resulting SaverState, stored settings,
 * alarms, toasts and foreground notification. Conditions set on phone and values committed to
 * prefs before start() decide the starting state, so their order matters. Choices and clicks reach
 * the service as queued starts that deliver() hands over, so the helpers call it after each send.
 */
package com.elvaro.ggovernor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaro.ggovernor.Phone;
import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.IntSetting;
import com.elvaro.ggovernor.prefs.ManualChangeBroadcast;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.prefs.TimeSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;
import com.elvaro.ggovernor.util.DataManager;
import com.elvaro.ggovernor.util.DeviceUtils;
import com.rootlib.core.RootAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SaverServiceTest {
	/**
	 * JUnit makes a new instance of this class for each test, so every test gets its own Phone and
	 * preferences.
	 */
	private final Phone phone = new Phone();
	/**
	 * These are the preferences the service reads and writes: values committed here before start()
	 * choose the starting state, and the assertions read the service's results back from them.
	 */
	private final SharedPreferences prefs = phone.prefs;

	/** Stops the service, starts it again on a fresh install with these switches off. */
	private void startFresh(SaverState expected, BoolSetting... off) {
		// The old instance is stopped, and the stop delivered, before the preferences are wiped,
		// so the restart below is a new instance reading a fresh install.
		DeviceUtils.stopSaverService(phone.app);
		phone.deliver();
		// clear() removes every key, so all switches return to their defaults except those in off;
		// conditions set on phone are not preferences and stay, which lets callers add one
		// condition at a time.
		SharedPreferences.Editor editor = prefs.edit().clear();
		for (BoolSetting setting : off)
			editor.putBoolean(setting.key, false);
		// commit() writes synchronously, so the values are stored before start() reads them.
		editor.commit();
		phone.start();
		assertEquals(expected, phone.state());
	}

	/**
	 * Sends a user choice and delivers it; in these tests 0 returns to automatic saving, 1 gives
	 * PAUSE, 2 PAUSE_TEMP, and 3 is the value stored when data was switched outside the app.
	 */
	private void chosen(int state) {
		ChosenStateBroadcast.CHOSEN_STATE.send(phone.app, state);
		phone.deliver();
	}

	/**
	 * Inflates the last foreground notification's RemoteViews into a real View so its text and
	 * icons can be read and its buttons clicked; each call builds a new View, so call it again
	 * after every state change.
	 */
	private View notification() {
		return shadowOf(phone.service()).getLastForegroundNotification().contentView.apply(phone.app, null);
	}

	/**
	 * Gives the resource id an ImageView's drawable was created from, so icons compare against
	 * R.drawable constants.
	 */
	private int icon(View notification, int id) {
		return shadowOf(((ImageView) notification.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Each startFresh keeps the conditions already set on phone and adds one, so the expected
	 * state shows which condition wins: Wi-Fi outranks the call, which outranks the screen, and
	 * airplane mode or charging give IDLE_ON; a switch passed as off changes the result, e.g.
	 * CHARGE_ACTIVE off turns charging's IDLE_ON into IDLE_OFF.
	 */
	@Test
	public void startGivesTheStateOfThePhoneInDetermineStatesOrder() {
		phone.start();
		assertTrue(BoolSetting.SERVICE_RUNNING.getValue(prefs));
		assertTrue(BoolSetting.CONNECTIVITY_STATE.getValue(prefs));
		assertEquals(SaverState.ON, phone.state());
		assertTrue(BoolSetting.IS_ACTIVE.getValue(prefs));

		phone.screen(false, false);
		startFresh(SaverState.SLEEPING_FIRST_RECONN);
		startFresh(SaverState.SLEEPING, BoolSetting.RECONNECT_ACTIVE);
		// With the screen still off, an off-hook call gives IDLE_OFF on defaults, and
		// IDLE_ON_PHONE only when DISABLE_CONN_CALL is off.
		phone.call(TelephonyManager.CALL_STATE_OFFHOOK);
		startFresh(SaverState.IDLE_OFF);
		startFresh(SaverState.IDLE_ON_PHONE, BoolSetting.DISABLE_CONN_CALL);
		// Wi-Fi comes on while the call is still off hook; from here the state follows
		// DISABLE_ON_WIFI, not the call switch.
		phone.wifi(true);
		startFresh(SaverState.IDLE_OFF);
		startFresh(SaverState.IDLE_ON, BoolSetting.DISABLE_ON_WIFI);
		phone.airplane(true);
		startFresh(SaverState.IDLE_ON);
		phone.airplane(false);
		phone.battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		startFresh(SaverState.IDLE_ON);
		startFresh(SaverState.IDLE_OFF, BoolSetting.CHARGE_ACTIVE);
	}

	@Test
	public void timerExpiredWakesTheSleepingState() throws Exception {
		// Both settings are stored as strings; 9 minutes puts the first reconnect alarm 9 × 60 =
		// 540 seconds ahead.
		prefs.edit().putString(StringSetting.RECONNECT_MINUTES_FIRST.key, "9")
				.putString(StringSetting.WAKE_SECONDS.key, "50").commit();
		phone.screen(false, false);
		phone.start();
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());
		assertEquals(9 * 60, phone.alarmInSeconds());

		// Firing the timer moves the state to WAKED, marks a resync done and replaces the
		// 540-second alarm with the wake alarm.
		phone.fireTimer();
		assertEquals(SaverState.WAKED, phone.state());
		assertTrue(BoolSetting.HAS_RESYNCED.getValue(prefs));
		assertEquals(2 * 50, phone.alarmInSeconds()); // the unknown network type doubles it
	}

	@Test
	public void systemEventsMoveTheState() {
		// Reconnect off makes screen-off give plain SLEEPING with no reconnect step, so each event
		// below returns to that same state.
		prefs.edit().putBoolean(BoolSetting.RECONNECT_ACTIVE.key, false).commit();
		phone.screen(false, false);
		phone.start();
		assertEquals(SaverState.SLEEPING, phone.state());

		// Each event takes two steps: the condition is changed on phone, then the matching system
		// broadcast is sent for the service to react to.
		phone.call(TelephonyManager.CALL_STATE_OFFHOOK);
		phone.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		assertEquals(SaverState.IDLE_OFF, phone.state());
		phone.call(TelephonyManager.CALL_STATE_IDLE);
		phone.broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		assertEquals(SaverState.SLEEPING, phone.state());

		phone.wifi(true);
		phone.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		assertEquals(SaverState.IDLE_OFF, phone.state());
		phone.wifi(false);
		phone.broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		assertEquals(SaverState.SLEEPING, phone.state());
		assertTrue(TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.getTimestamp(prefs) > 0);

		// The timestamp is cleared first, so the next checks prove that CONNECTIVITY_ACTION with
		// EXTRA_NO_CONNECTIVITY sets it again by itself and marks connectivity down.
		TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.clear(prefs);
		phone.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertFalse(BoolSetting.CONNECTIVITY_STATE.getValue(prefs));
		assertTrue(TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.getTimestamp(prefs) > 0);

		// SCREEN_ON with screen(true, true) leaves the state SLEEPING; only screen(true, false)
		// followed by USER_PRESENT brings ON.
		phone.screen(true, true);
		phone.broadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals(SaverState.SLEEPING, phone.state());
		phone.screen(true, false);
		phone.broadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals(SaverState.ON, phone.state());
	}

	@Test
	public void powerAndAirplaneRestartTheMachine() {
		phone.screen(false, false);
		phone.start();
		// USB charging plus ACTION_POWER_CONNECTED moves the sleeping service to IDLE_ON without a
		// restart.
		phone.battery(50, BatteryManager.BATTERY_PLUGGED_USB);
		phone.broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		assertEquals(SaverState.IDLE_ON, phone.state());

		// Unplugged before startFresh, so the fresh start sees only the screen off again.
		phone.battery(50, 0);
		startFresh(SaverState.SLEEPING_FIRST_RECONN);
		phone.airplane(true);
		// The broadcast alone, with "state" true, moves the running service to IDLE_ON.
		phone.broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
		assertEquals(SaverState.IDLE_ON, phone.state());
	}

	@Test
	public void mobileDataThatDidNotSwitchTakesTheManualChangePath() {
		phone.start();
		assertNotNull(phone.service()); // the root check passed: the service runs
		assertEquals(SaverState.ON, phone.state());
		assertTrue(BoolSetting.MOBILE_DATA_STATE.getValue(prefs));

		phone.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // data found off: switched outside the app
		assertEquals(SaverState.PAUSE_4_MAN_CHANGE, phone.state());
		// The manual change stores choice 3, the same value chosen(3) sends, records data as off
		// and tells the user with a toast.
		assertEquals(3, IntSetting.CHOSEN_STATE.getValue(prefs));
		assertFalse(BoolSetting.MOBILE_DATA_STATE.getValue(prefs));
		// showedCustomToast matches both the text and the id of the TextView in the custom toast
		// layout.
		assertTrue(ShadowToast.showedCustomToast(phone.app.getString(R.string.toast_user_disable_data), R.id.text));
	}

	/** Root as the phone grants it, until it is revoked. */
	@Implements(RootAccess.class)
	public static class RevocableRoot {
		/**
		 * Static, so the answer can change while the service runs; each test using this shadow
		 * sets it before start().
		 */
		static boolean given;

		@Implementation
		protected static boolean isAccessGiven() {
			return given;
		}
	}

	/**
	 * instrumentedPackages has Robolectric rewrite the classes in com.rootlib.core, so
	 * RevocableRoot's isAccessGiven replaces RootAccess's own.
	 */
	@Test
	@Config(shadows = RevocableRoot.class, instrumentedPackages = "com.rootlib.core")
	public void rootRevokedWhileTheShellIsGoneStopsTheService() throws Exception {
		// Root is granted at first so the service starts and its DataManager opens its shell.
		RevocableRoot.given = true;
		phone.start();
		phone.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // data found off: PAUSE_4_MAN_CHANGE
		Field shell = DataManager.class.getDeclaredField("shellProcess");
		shell.setAccessible(true);
		Process process = (Process) shell.get(phone.service().getDataManager());
		// waitFor() makes sure the process has ended before the choice below, so the data switch
		// finds it dead rather than still closing.
		process.destroy();
		process.waitFor();
		// Root is refused only now, after the start has passed the root check.
		RevocableRoot.given = false;

		chosen(0); // back to ON: the data switch finds the shell gone and root refused
		assertTrue(ShadowToast.showedCustomToast("You Need Root for LOLLIPOP SUPPORT", R.id.text));
		assertFalse(BoolSetting.SERVICE_ACTIVE.getValue(prefs));
		assertNull(phone.service());
	}

	@Test
	public void hiddenMethodsMissingOnAnOlderPhoneLeaveDataUnswitched() {
		// SDK_INT is faked as KITKAT only while the DataManager is built, and restored in finally
		// even if the constructor throws, so later code and tests see the real value.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
		DataManager dataManager;
		try {
			dataManager = new DataManager(phone.app);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// A manager built for KITKAT switches nothing here: asking for data on leaves it reported
		// off, and no tethered interface is found.
		dataManager.setMobileData(true);
		assertFalse(dataManager.hasTetheredInterfaces());
		assertFalse(dataManager.isMobileDataEnabled());
	}

	@Test
	public void notificationShowsTheStateAndItsButtonsChooseIt() {
		// 12 minutes of temporary pause gives a 12 × 60 = 720-second alarm and a toast naming 12.
		prefs.edit().putString(StringSetting.SLEEP_MODE_TEMP_MINUTES.key, "12").commit();
		phone.screen(false, false);
		phone.start();
		View view = notification();
		assertEquals("Online", ((TextView) view.findViewById(R.id.notif_text)).getText().toString());
		assertEquals(R.drawable.pause_off, icon(view, R.id.notif_icon_pause));

		phone.broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		view = notification();
		assertEquals("Offline since " + TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.formatTime(prefs, phone.app),
				((TextView) view.findViewById(R.id.notif_text)).getText().toString());

		// The view inflated before the last check still sends its button's PendingIntent;
		// deliver() hands the result to the service.
		view.findViewById(R.id.notif_icon_pause_temp).performClick();
		phone.deliver();
		assertEquals(SaverState.PAUSE_TEMP, phone.state());
		assertEquals(12 * 60, phone.alarmInSeconds());
		assertTrue(ShadowToast.showedCustomToast("Saving paused for 12 minutes", R.id.text));
		view = notification();
		assertEquals(R.drawable.clock_on, icon(view, R.id.notif_icon_pause_temp));
		assertEquals(R.drawable.pause_on, icon(view, R.id.notif_icon_pause));

		view.findViewById(R.id.notif_icon_sync).performClick();
		phone.deliver();
		assertFalse(BoolSetting.RECONNECT_ACTIVE.getValue(prefs));
		assertEquals(R.drawable.sync_off, icon(notification(), R.id.notif_icon_sync));

		// Pause from PAUSE_TEMP returns to automatic saving, choice 0; with reconnect now off the
		// screen-off state is SLEEPING, not SLEEPING_FIRST_RECONN.
		notification().findViewById(R.id.notif_icon_pause).performClick();
		phone.deliver();
		assertEquals(0, IntSetting.CHOSEN_STATE.getValue(prefs));
		assertEquals(SaverState.SLEEPING, phone.state());

		// Further taps toggle between PAUSE and SLEEPING.
		notification().findViewById(R.id.notif_icon_pause).performClick();
		phone.deliver();
		assertEquals(SaverState.PAUSE, phone.state());
		notification().findViewById(R.id.notif_icon_pause).performClick();
		phone.deliver();
		assertEquals(SaverState.SLEEPING, phone.state());
	}

	@Test
	public void userChoicesReachTheStateMachine() throws Exception {
		phone.screen(false, false);
		phone.start();
		chosen(1);
		assertEquals(SaverState.PAUSE, phone.state());
		// Sent by hand so the queue can be checked before deliver(); idling the main looper runs
		// the receiver.
		ChosenStateBroadcast.CHOSEN_STATE.send(phone.app, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phone.app).peekNextStartedService()); // a repeated choice does nothing
		// Choice 3 while paused still shows the data-off toast but leaves PAUSE in place.
		chosen(3);
		assertTrue(ShadowToast.showedCustomToast(phone.app.getString(R.string.toast_user_disable_data), R.id.text));
		assertEquals(SaverState.PAUSE, phone.state());
		chosen(0);
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());

		// PREFS_CHANGED makes the service reread settings, so reconnect off turns the sleeping
		// state into SLEEPING.
		prefs.edit().putBoolean(BoolSetting.RECONNECT_ACTIVE.key, false).commit();
		AppBroadcast.PREFS_CHANGED.send(phone.app);
		phone.deliver();
		assertEquals(SaverState.SLEEPING, phone.state());

		// FG_CHANGED with foreground off makes the service leave the foreground and remove its
		// notification.
		prefs.edit().putBoolean(BoolSetting.SERVICE_RUN_FOREGROUND.key, false).commit();
		AppBroadcast.FG_CHANGED.send(phone.app);
		phone.deliver();
		assertTrue(shadowOf(phone.service()).isForegroundStopped());
		assertTrue(shadowOf(phone.service()).getNotificationShouldRemoved());

		// This start reaches the service only later, so the loop polls every 50 ms, up to 200
		// times (10 seconds), before reading its event name.
		ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.send(phone.app, true);
		shadowOf(Looper.getMainLooper()).idle();
		for (int wait = 0; wait < 200 && shadowOf(phone.app).peekNextStartedService() == null; wait++)
			Thread.sleep(50);
		assertEquals("HANDLE_MANUAL_CHANGE", shadowOf(phone.app).peekNextStartedService().getStringExtra("extra_event"));
		phone.deliver();
		assertEquals(SaverState.SLEEPING, phone.state()); // the phone's data did not change
	}

	@Test
	public void dailyAlarmsAreSetAtTheirTimesAndFire() throws Exception {
		// Times are stored as two ints under the key plus ".hour" and ".minute": sync on at 7:30,
		// manager off at 23:10, with reconnect off so the sync alarm's effect shows.
		prefs.edit().putBoolean(BoolSetting.AUTO_ENABLE_SYNC.key, true).putBoolean(BoolSetting.AUTO_DISABLE_MANAGER.key, true)
				.putBoolean(BoolSetting.RECONNECT_ACTIVE.key, false)
				.putInt(TimeSetting.AUTO_ENABLE_SYNC_TIME.key + ".hour", 7).putInt(TimeSetting.AUTO_ENABLE_SYNC_TIME.key + ".minute", 30)
				.putInt(TimeSetting.AUTO_DISABLE_MANAGER_TIME.key + ".hour", 23).putInt(TimeSetting.AUTO_DISABLE_MANAGER_TIME.key + ".minute", 10)
				.commit();
		phone.screen(false, false);
		phone.start();
		// The sync alarm is found only with the second argument true, while the manager and timer
		// alarms are found with false.
		assertNull(phone.alarm("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC", false));
		ScheduledAlarm sync = phone.alarm("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC", true);
		assertEquals(AlarmManager.INTERVAL_DAY, sync.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(sync.triggerAtTime);
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// Set for 7:30 yet ahead of now, so once 7:30 has passed today it falls on the next day.
		assertTrue(sync.triggerAtTime > System.currentTimeMillis());
		at.setTimeInMillis(phone.alarm("com.elvaro.ggovernor.ACTION_TOGGLE_MANAGER", false).triggerAtTime);
		assertEquals(23, at.get(Calendar.HOUR_OF_DAY));

		assertEquals(SaverState.SLEEPING, phone.state());
		// Firing the sync alarm turns reconnect on, which moves SLEEPING to SLEEPING_FIRST_RECONN;
		// the manager alarm then pauses saving.
		phone.fire("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC", true);
		assertTrue(BoolSetting.RECONNECT_ACTIVE.getValue(prefs));
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());
		phone.fire("com.elvaro.ggovernor.ACTION_TOGGLE_MANAGER", false);
		assertEquals(SaverState.PAUSE, phone.state());
	}

	@Test
	public void restartRestoresATimedStateOnlyWhileItsAlarmIsAhead() {
		phone.screen(false, false);
		long ahead = System.currentTimeMillis() + 100000;
		// A timed state whose alarm is still 100 seconds ahead comes back as it was, with the
		// alarm time kept.
		lostState(SaverState.SLEEPING_FIRST_RECONN, ahead);
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());
		assertEquals(ahead, TimestampSetting.LAST_ALARM_SET.getTimestamp(prefs));

		// An alarm one second past is not restored; with default settings a new alarm is set 15 ×
		// 60 = 900 seconds ahead.
		lostState(SaverState.SLEEPING_FIRST_RECONN, System.currentTimeMillis() - 1000);
		assertEquals(15 * 60, phone.alarmInSeconds());

		// SLEEPING_RECONN, even with its alarm ahead, comes back as SLEEPING_FIRST_RECONN.
		lostState(SaverState.SLEEPING_RECONN, ahead);
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());
	}

	/** The service was running in this state, and a new instance of it starts. */
	private void lostState(SaverState state, long alarm) {
		// Written before recreateService so the new instance finds them when it starts.
		BoolSetting.SERVICE_RUNNING.setValue(prefs, true);
		ServiceStateSetting.LAST_SERVICE_STATE.setState(prefs, state);
		TimestampSetting.LAST_ALARM_SET.setTimestamp(prefs, alarm);
		phone.recreateService();
	}

	@Test
	public void shutdownStopsTheServiceAndItsAlarms() {
		// Daily sync on, so there is a repeating alarm whose removal can be checked.
		prefs.edit().putBoolean(BoolSetting.AUTO_ENABLE_SYNC.key, true).commit();
		phone.screen(false, false);
		phone.start();
		assertNotNull(phone.alarm("com.elvaro.ggovernor.TIMER_EXPIRED", false));

		// Shutdown stops the service, resets the state to NULL, clears SERVICE_RUNNING and cancels
		// both the timer and the daily alarm.
		phone.broadcast(new Intent(Intent.ACTION_SHUTDOWN));
		assertNull(phone.service());
		assertEquals(SaverState.NULL, phone.state());
		assertFalse(BoolSetting.SERVICE_RUNNING.getValue(prefs));
		assertNull(phone.alarm("com.elvaro.ggovernor.TIMER_EXPIRED", false));
		assertNull(phone.alarm("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC", true));

		// Sent straight through the app with the looper idled: no service start is queued, so
		// after shutdown a screen event no longer starts the service.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phone.app).peekNextStartedService());
	}
}
