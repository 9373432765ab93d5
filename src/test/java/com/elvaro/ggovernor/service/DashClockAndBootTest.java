package com.elvaro.ggovernor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elvaro.ggovernor.Phone;
import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.gui.ConfigureActivity;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DashClockAndBootTest {
	private final Phone phone = new Phone();

	/** DashClock's part: a host that records what the extension publishes. */
	private static final class Host extends IExtensionHost.Stub {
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

		ExtensionData awaitUpdate(int count) throws InterruptedException {
			for (int wait = 0; wait < 200 && published.size() < count; wait++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			return published.get(count - 1);
		}
	}

	@Test
	public void dashClockExtensionPublishesTheStatusAndRefreshes() throws Exception {
		Intent bind = new Intent(DashClockExtension.ACTION_EXTENSION);
		DashExtension extension = Robolectric.buildService(DashExtension.class, bind).create().get();
		Host host = new Host();
		IExtension.Stub.asInterface(extension.onBind(bind)).onInitialize(host, false);
		assertFalse(host.awaitUpdate(1).visible()); // the service is not running

		phone.start(); // its UPDATE_GUI asks the extension for a refresh
		ExtensionData data = host.awaitUpdate(2);
		assertTrue(data.visible());
		assertEquals("On", data.status());
		assertEquals("Online", data.expandedTitle());
		assertEquals("Saving battery", data.expandedBody());
		assertEquals(R.drawable.logo_notif, data.icon());
		assertEquals(ConfigureActivity.class.getName(), data.clickIntent().getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenItIsOn() {
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(phone.app).getNextStartedService());

		BoolSetting.SERVICE_ACTIVE.setValue(phone.prefs, true);
		new OnBootReceiver().onReceive(phone.app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertNull(shadowOf(phone.app).getNextStartedService());
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric's manifest receivers match actions alone, so the host's part is done by hand here
		new OnBootReceiver().onReceive(phone.app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.elvaro.ggovernor")));
		assertEquals(SaverService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
		assertEquals(SaverService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
	}
}
