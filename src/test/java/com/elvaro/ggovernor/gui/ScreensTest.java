/*
 * Drives the settings screens in Robolectric and checks what each control does: the service switch
 * starts and stops the service, the buttons open their screens, changes go out as local
 * broadcasts, the menu item asks for a manual data change, the locker warning appears once, the
 * whitelist dialog stores its choice and the service then finds a whitelisted app running, and the
 * reconnect screen rejects out-of-range entries. Phone supplies the device, and launch records the
 * local broadcasts in the order they arrive.
 */
package com.elvaro.ggovernor.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannedString;
import android.widget.TimePicker;

import com.elvaro.ggovernor.Phone;
import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ManualChangeBroadcast;
import com.elvaro.ggovernor.prefs.StringSetSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * JUnit builds a new instance per test, so each test gets a fresh Phone and an empty broadcast
	 * log.
	 */
	private final Phone phone = new Phone();
	private final List<Intent> local = new ArrayList<>();

	/**
	 * Receivers go in before the activity is built, so nothing sent during setup or later clicks
	 * is missed.
	 */
	private ActivityController<ConfigureActivity> launch() {
		for (String action : Arrays.asList(AppBroadcast.PREFS_CHANGED.action, AppBroadcast.FG_CHANGED.action,
				ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.action))
			LocalBroadcastManager.getInstance(phone.app).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					local.add(intent);
				}
			}, new IntentFilter(action));
		return Robolectric.buildActivity(ConfigureActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	/**
	 * Idling after the click runs what the click posted, such as broadcasts and dialogs, before
	 * the test checks.
	 */
	private void click(PreferenceActivity activity, String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only a launchable package gets a launcher activity; the whitelist test shows the picker
	 * lists only such packages.
	 */
	private void install(String packageName, CharSequence label, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(phone.app.getPackageManager()).installPackage(info);
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	@Test
	public void serviceSwitchStartsAndStopsTheService() {
		ActivityController<ConfigureActivity> controller = launch();
		ConfigureActivity activity = controller.get();
		click(activity, "service_active");
		assertTrue(BoolSetting.SERVICE_ACTIVE.getValue(phone.prefs));
		// getNextStartedService consumes the queued intent; no deliver runs here, so only the
		// request is checked.
		assertEquals(SaverService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());

		click(activity, "service_active");
		assertEquals(SaverService.class.getName(), shadowOf(phone.app).getNextStoppedService().getComponent().getClassName());

		// Written behind the screen's back; pause and resume make onResume re-read it into the
		// switch.
		BoolSetting.SERVICE_ACTIVE.setValue(phone.prefs, true); // switched elsewhere
		controller.pause().resume();
		assertTrue(((SwitchPreference) activity.findPreference("service_active")).isChecked());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		ConfigureActivity activity = launch().get();
		click(activity, "advanced_button");
		assertEquals(AdvancedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, "notif_pref_button");
		assertEquals(NotifActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingChangesTellTheService() {
		ConfigureActivity activity = launch().get();
		click(activity, "reconnect_active");
		click(activity, "status_bar_icon");
		click(activity, "service_run_foreground");
		// reconnect_active falls into the PREFS_CHANGED branch and the other two into FG_CHANGED,
		// in click order; the one click also turns the reconnect setting from on to off.
		assertEquals(Arrays.asList(AppBroadcast.PREFS_CHANGED.action, AppBroadcast.FG_CHANGED.action, AppBroadcast.FG_CHANGED.action),
				Arrays.asList(local.get(0).getAction(), local.get(1).getAction(), local.get(2).getAction()));
		assertFalse(BoolSetting.RECONNECT_ACTIVE.getValue(phone.prefs));
	}

	@Test
	public void menuItemSwitchesMobileDataByHand() {
		ConfigureActivity activity = launch().get();
		RoboMenu menu = new RoboMenu(activity);
		// Called by hand with a RoboMenu to get the inflated item and its action view.
		activity.onCreateOptionsMenu(menu);
		menu.findItem(R.id.menu_mobile_data).getActionView().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.action, local.get(0).getAction());
		// The extra is true, the reverse of the stored mobile data state, which reads false here.
		assertTrue(ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.readExtra(local.get(0)));
	}

	@Test
	public void lockerIssueFromTheServiceIsShownOnce() {
		// Installed but not launchable; starting the service with it present turns unlocking off
		// and raises the warning flag the screen reads on resume.
		install("com.mobint.locker", "Mobint Locker", false);
		phone.start();
		assertFalse(BoolSetting.UNLOCK_ACTIVE.getValue(phone.prefs));

		ActivityController<ConfigureActivity> controller = launch();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message carries the found apps after the description, so the installed label shows
		// up in it.
		assertTrue(shadowOf(alert).getMessage().toString().contains("Mobint Locker"));
		assertFalse(BoolSetting.NOTIFY_LOCKER_ISSUE.getValue(phone.prefs));
		// Resetting lets the second resume prove that no new dialog was built.
		ShadowAlertDialog.reset();
		controller.pause().resume();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void whitelistIsChosenInTheDialogAndFoundRunning() throws Exception {
		install("com.example.zeta", new SpannedString("Zeta"), true); // a styled label
		install("com.example.alpha", "alpha", true);
		install("com.example.hidden", "Hidden", false);
		StringSetSetting.WHITELISTED_APP_LIST.setSet(phone.prefs, new HashSet<>(Collections.singleton("com.example.zeta")));
		AdvancedActivity activity = Robolectric.buildActivity(AdvancedActivity.class).setup().get();
		click(activity, "apps_choice");
		Dialog progress = ShadowDialog.getShownDialogs().get(0); // the list may already follow it
		assertTrue(progress instanceof ProgressDialog);
		// Polls for up to 1000 rounds of 20 ms (about 20 s), idling the main looper each time,
		// until a dialog newer than the progress one has been shown.
		for (int wait = 0; wait < 1000 && ShadowDialog.getLatestDialog() == progress; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(progress.isShowing());
		assertEquals("Whitelisted apps", shadowOf(list).getTitle().toString());
		// Labels sort without regard to case, alpha before Zeta; the styled label comes back as
		// plain text and the non-launchable package is left out.
		assertArrayEquals(new CharSequence[] { "alpha", "Zeta" }, shadowOf(list).getItems());
		// Index 1 is Zeta, checked because it was stored before the dialog opened.
		assertTrue(list.getListView().isItemChecked(1));

		// Toggles alpha on and Zeta off; the positive button then stores the choice.
		list.getListView().performItemClick(null, 0, 0);
		list.getListView().performItemClick(null, 1, 1);
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StringSetSetting.WHITELISTED_APP_LIST.getSet(phone.prefs).contains("com.example.alpha"));
		assertFalse(StringSetSetting.WHITELISTED_APP_LIST.getSet(phone.prefs).contains("com.example.zeta"));

		// A foreground service of the now whitelisted package is running when the service starts,
		// which leads to IDLE_ON_WHITELIST.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName("com.example.alpha", "com.example.alpha.Sync");
		running.foreground = true;
		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		phone.start();
		assertEquals(SaverState.IDLE_ON_WHITELIST, phone.state());
	}

	/** Types into an edit preference's dialog and presses OK; gives whether the value was kept. */
	private boolean type(NotifActivity activity, StringSetting setting, String text) {
		EditTextPreference preference = setting.findEditPreference(activity);
		click(activity, setting.key);
		// Text is set on the open dialog's field; the positive button then runs the preference's
		// check.
		preference.getEditText().setText(text);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// False whenever the check rejected the text and the old value stayed.
		return text.equals(setting.getValue(phone.prefs));
	}

	/**
	 * Sets the dialog's picker and presses OK; gives whether the stored key.hour and key.minute
	 * ints now equal the picked time, -1 standing for a missing entry.
	 */
	private boolean pickTime(NotifActivity activity, String key, int hour, int minute) {
		DialogPreference preference = (DialogPreference) activity.findPreference(key);
		click(activity, key);
		TimePicker picker = preference.getDialog().findViewById(R.id.prefTimePicker);
		assertTrue(picker.is24HourView());
		picker.setHour(hour);
		picker.setMinute(minute);
		((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return phone.prefs.getInt(key + ".hour", -1) == hour && phone.prefs.getInt(key + ".minute", -1) == minute;
	}

	@Test
	public void reconnectScreenChecksEachEdit() {
		// A stored interval of 25 bounds the first interval from above in the checks below.
		phone.prefs.edit().putString(StringSetting.RECONNECT_MINUTES.key, "25").commit();
		NotifActivity activity = Robolectric.buildActivity(NotifActivity.class).setup().get();
		assertEquals("Reconnect every 25 minutes", activity.findPreference("reconnect_minutes").getSummary().toString());
		assertEquals("Reconnect on daily at 08:00", activity.findPreference("auto_enable_sync_time").getSummary().toString());

		// Worked limits: first interval 6 fails (minimum 7), 26 fails against the stored interval
		// 25, empty fails, 9 passes; then interval 8 fails below the first interval 9 while 9
		// passes; battery level 0 and 61 fail, 60 passes.
		assertFalse(type(activity, StringSetting.RECONNECT_MINUTES_FIRST, "6"));
		assertTrue(ShadowToast.showedToast("The first interval must be at least 7"));
		assertFalse(type(activity, StringSetting.RECONNECT_MINUTES_FIRST, "26"));
		assertFalse(type(activity, StringSetting.RECONNECT_MINUTES_FIRST, ""));
		assertTrue(type(activity, StringSetting.RECONNECT_MINUTES_FIRST, "9"));
		assertEquals("First reconnect after 9 minutes", activity.findPreference("reconnect_minutes_first").getSummary().toString());
		assertFalse(type(activity, StringSetting.RECONNECT_MINUTES, "8"));
		assertFalse(type(activity, StringSetting.RECONNECT_MINUTES, ""));
		assertTrue(type(activity, StringSetting.RECONNECT_MINUTES, "9"));
		assertFalse(type(activity, StringSetting.LOW_BATTERY_LEVEL, "0"));
		assertFalse(type(activity, StringSetting.LOW_BATTERY_LEVEL, "61"));
		assertFalse(type(activity, StringSetting.LOW_BATTERY_LEVEL, ""));
		assertTrue(type(activity, StringSetting.LOW_BATTERY_LEVEL, "60"));
		assertEquals("No reconnect below 60%", activity.findPreference("low_battery_level").getSummary().toString());

		// 06:45 for on is accepted, the same time for off is rejected with a toast, and 22:05 is
		// accepted.
		assertTrue(pickTime(activity, "auto_enable_sync_time", 6, 45));
		assertEquals("Reconnect on daily at 06:45", activity.findPreference("auto_enable_sync_time").getSummary().toString());
		assertFalse(pickTime(activity, "auto_disable_sync_time", 6, 45));
		assertTrue(ShadowToast.showedToast("The on and off times must differ"));
		assertTrue(pickTime(activity, "auto_disable_sync_time", 22, 5));
	}
}
