/*
 * Robolectric tests of the 1x1 and 2x1 home-screen widgets: a widget is created through
 * Robolectric's widget host, taps are sent as the widgets' own PendingIntents, and the service
 * work they cause is delivered through Phone before the widget's drawables, the saver state and
 * the settings are checked. LauncherHost makes provider-wide updates reach the created widgets, so
 * the views read back are the latest. Taps are counted within a short window, so tap() waits for
 * both providers' clickPending flags to clear before delivering.
 */
package com.elvaro.ggovernor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.elvaro.ggovernor.Phone;
import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.IntSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.LauncherHost.class)
public class WidgetsTest {
	/** The launcher's part that Robolectric lacks: an update for the provider reaches its widgets. */
	@Implements(AppWidgetManager.class)
	public static class LauncherHost extends ShadowAppWidgetManager {
		/**
		 * Looks up the provider's widget ids and reuses the id-based update, so getViewFor returns
		 * what the provider last pushed.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Phone phone = new Phone();
	/**
	 * Actions the widgets' PendingIntents carry; tap() finds them with FLAG_NO_CREATE, so they
	 * must match exactly.
	 */
	private static final String CLICK_1X1 = "com.elvaro.ggovernor.WIDGET11_CLICK";
	private static final String SERVICE_2X1 = "com.elvaro.ggovernor.WIDGET12_SERV_CLICK";
	private static final String SYNC_2X1 = "com.elvaro.ggovernor.WIDGET12_SYNC_CLICK";
	private final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(phone.app));

	private int image(int widget, int id) {
		return shadowOf(((ImageView) host.getViewFor(widget).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps as many times as the widget's PendingIntent does, then lets the click window pass. */
	private void tap(String action, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// FLAG_NO_CREATE returns only a PendingIntent the widget already made and null
			// otherwise, so a wrong action fails here instead of creating a new one.
			PendingIntent.getBroadcast(phone.app, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE).send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Waits up to 100 × 20 ms (2 seconds) for the click window to close, idling the looper
		// each time so the providers' delayed handling runs.
		for (int wait = 0; wait < 100 && (WidgetProvider1x1.clickPending || WidgetProvider2x1.clickPending); wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		phone.deliver();
	}

	@Test
	public void widget1x1TapsPauseResumeOrStartTheService() throws Exception {
		phone.screen(false, false);
		int widget = host.createWidget(WidgetProvider1x1.class, R.layout.widget_layout1x1);
		assertEquals(R.drawable.selector_off, image(widget, R.id.btnBack));

		// While the service is inactive one tap starts it; while it runs one tap toggles PAUSE,
		// and two taps in one window choose the timed pause, choice 2.
		tap(CLICK_1X1, 1);
		assertTrue(BoolSetting.SERVICE_ACTIVE.getValue(phone.prefs));
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());
		assertEquals(R.drawable.selector_on, image(widget, R.id.btnBack));

		tap(CLICK_1X1, 1);
		assertEquals(SaverState.PAUSE, phone.state());
		assertEquals(R.drawable.selector_off, image(widget, R.id.btnBack));
		tap(CLICK_1X1, 1);
		assertEquals(SaverState.SLEEPING_FIRST_RECONN, phone.state());

		tap(CLICK_1X1, 2);
		assertEquals(2, IntSetting.CHOSEN_STATE.getValue(phone.prefs));
		assertEquals(SaverState.PAUSE_TEMP, phone.state());
	}

	@Test
	public void widget2x1ShowsTheStateAndTogglesReconnect() throws Exception {
		int widget = host.createWidget(WidgetProvider2x1.class, R.layout.widget_layout2x1);
		assertEquals(R.drawable.widget12_sync_off, image(widget, R.id.btnSync));
		tap(SYNC_2X1, 1);
		assertTrue(BoolSetting.RECONNECT_ACTIVE.getValue(phone.prefs)); // inactive: no toggle

		// Without screen(false, false) the screen is on, so the started service is ON and both
		// buttons show on.
		tap(SERVICE_2X1, 1);
		assertEquals(SaverState.ON, phone.state());
		assertEquals(R.drawable.selector12_left_on, image(widget, R.id.btnService));
		assertEquals(R.drawable.selector12_sync_on, image(widget, R.id.btnSync));

		// Sent without tap() so the widget is checked before deliver(): the receiver itself flips
		// reconnect and redraws the sync button.
		PendingIntent.getBroadcast(phone.app, 0, new Intent(SYNC_2X1), PendingIntent.FLAG_NO_CREATE).send();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(BoolSetting.RECONNECT_ACTIVE.getValue(phone.prefs));
		assertEquals(R.drawable.selector12_sync_off, image(widget, R.id.btnSync));
		phone.deliver();
		// PREFS_CHANGED reached the state machine, which found data off after ON: the in-between state
		assertEquals(SaverState.PAUSE_4_MAN_CHANGE, phone.state());
		assertEquals(R.drawable.selector12_left_trans_on, image(widget, R.id.btnService));
	}
}
