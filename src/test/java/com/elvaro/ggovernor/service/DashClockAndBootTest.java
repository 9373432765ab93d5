/*
 * Checks the service's outside faces: a DashClock extension bound through a recording host, the
 * home-screen widgets, and the boot receiver. The extension is bound by hand, its binder handed a
 * Host, and the test polls the host's list while idling the main looper until the expected number
 * of updates has arrived. Phone starts and stops SaverService so that its UPDATE_GUI broadcasts
 * reach the extension and the widgets.
 */
package com.elvaro.ggovernor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.elvaro.ggovernor.Phone;
import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.gui.ConfigureActivity;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.widget.WidgetProvider1x1;
import com.elvaro.ggovernor.widget.WidgetProvider2x1;
import com.elvaro.ggovernor.widget.WidgetsTest;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashClockAndBootTest {
	private final Phone phone = new Phone();

	/** DashClock's part: a host that records what the extension publishes. */
	private static final class Host extends IExtensionHost.Stub {
		/**
		 * Written on whichever thread the extension publishes from and read by the polling test
		 * thread, so a copy-on-write list keeps both sides consistent.
		 */
		final List<ExtensionData> published = new CopyOnWriteArrayList<>();

		@Override
		public void publishUpdate(ExtensionData data) {
			published.add(data);
		}

		@Override
		public void addWatchContentUris(String[] uris) {
		}

		@Override
		public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
		}

		@Override
		public void removeAllWatchContentUris() {
		}

		/**
		 * Waits up to 200 rounds of 10 ms (about 2 s) for the count-th update, 1-based; if it
		 * never came, get throws and the test fails.
		 */
		ExtensionData awaitUpdate(int count) throws InterruptedException {
			for (int wait = 0; wait < 200 && published.size() < count; wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return published.get(count - 1);
		}
	}

	private Host bindExtension() throws Exception {
		Intent bind = new Intent(DashClockExtension.ACTION_EXTENSION);
		// Created with the extension's bind action; onBind then gives the binder that asInterface
		// wraps.
		DashExtension extension = Robolectric.buildService(DashExtension.class, bind).create().get();
		Host host = new Host();
		// false marks a first connection rather than a reconnect; initializing makes the extension
		// publish its first update, which the tests read as update 1.
		IExtension.Stub.asInterface(extension.onBind(bind)).onInitialize(host, false);
		return host;
	}

	@Test
	public void dashClockExtensionPublishesTheStatusAndRefreshes() throws Exception {
		Host host = bindExtension();
		assertFalse(host.awaitUpdate(1).visible()); // the service is not running

		phone.start(); // its UPDATE_GUI asks the extension for a refresh
		ExtensionData data = host.awaitUpdate(2);
		assertTrue(data.visible());
		// The service starts in ON with default settings, which the extension shows as these texts
		// and the notification icon.
		assertEquals("On", data.status());
		assertEquals("Online", data.expandedTitle());
		assertEquals("Saving battery", data.expandedBody());
		assertEquals(R.drawable.logo_notif, data.icon());
		assertEquals(ConfigureActivity.class.getName(), data.clickIntent().getComponent().getClassName());
	}

	@Test
	@Config(shadows = WidgetsTest.LauncherHost.class)
	public void switchingTheServiceOffShowsWidgetsOffAndHidesTheExtension() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(phone.app));
		// Two widgets, one per provider, so both layouts' images are checked after the switch goes
		// off.
		int widget1 = widgets.createWidget(WidgetProvider1x1.class, R.layout.widget_layout1x1);
		int widget2 = widgets.createWidget(WidgetProvider2x1.class, R.layout.widget_layout2x1);
		// Built without a launcher intent; the switch is clicked directly and deliver runs the
		// resulting start.
		ConfigureActivity activity = Robolectric.buildActivity(ConfigureActivity.class).setup().get();
		activity.findPreference("service_active").performClick(activity.getPreferenceScreen());
		phone.deliver();
		Host host = bindExtension();
		assertTrue(host.awaitUpdate(1).visible());
		assertEquals(R.drawable.selector_on, image(widgets, widget1, R.id.btnBack));

		activity.findPreference("service_active").performClick(activity.getPreferenceScreen());
		phone.deliver(); // the service stops: onDestroy's UPDATE_GUI must still reach its receiver
		assertFalse(host.awaitUpdate(2).visible());
		assertEquals(R.drawable.selector_off, image(widgets, widget1, R.id.btnBack));
		assertEquals(R.drawable.selector12_left_off, image(widgets, widget2, R.id.btnService));
	}

	/**
	 * Reads the drawable's source resource id, so the test compares ids rather than bitmaps.
	 */
	private static int image(ShadowAppWidgetManager widgets, int widget, int id) {
		return shadowOf(((ImageView) widgets.getViewFor(widget).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bootStartsTheServiceOnlyWhenItIsOn() {
		// With SERVICE_ACTIVE unset, boot starts nothing.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phone.app).getNextStartedService());

		BoolSetting.SERVICE_ACTIVE.setValue(phone.prefs, true);
		// Called directly with an action other than boot or package replaced, which starts nothing
		// even with the service on.
		new OnBootReceiver().onReceive(phone.app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertNull(shadowOf(phone.app).getNextStartedService());
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's manifest receivers match actions alone, so the host's part is done by hand here
		new OnBootReceiver().onReceive(phone.app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.elvaro.ggovernor")));
		// Two starts are queued, one from the boot broadcast and one from the package-replaced
		// call, read in that order.
		assertEquals(SaverService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
		assertEquals(SaverService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
	}
}
