/*
 * Walks the first launch end to end: builds ConfigureActivity from a launcher intent, clicks the
 * service switch, runs the service through Phone, then prints the stored state and the foreground
 * notification's title and text, and writes a PNG of the window.
 */
package com.elvaro.ggovernor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.elvaro.ggovernor.gui.ConfigureActivity;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the launcher opens ConfigureActivity and the user turns the service on; the phone's
 * part is done by Phone. Prints the state and the notification, and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		Phone phone = new Phone();
		ConfigureActivity activity = Robolectric.buildActivity(ConfigureActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The click toggles the switch and calls onPreferenceChange, which queues the service
		// start; deliver then runs it.
		activity.findPreference("service_active").performClick(activity.getPreferenceScreen());
		phone.deliver();

		System.out.println("State: " + ServiceStateSetting.LAST_SERVICE_STATE.getState(phone.prefs));
		// Needs the service still running, as phone.service() is null after a stop.
		Notification notification = shadowOf(phone.service()).getLastForegroundNotification();
		View view = notification.contentView.apply(activity, null);
		System.out.println("Notification: " + ((TextView) view.findViewById(R.id.notif_title)).getText() + ": "
				+ ((TextView) view.findViewById(R.id.notif_text)).getText());

		View decor = activity.getWindow().getDecorView();
		// Sized by the layout pass that setup ran; NATIVE graphics mode makes draw render real
		// pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target directory must exist there.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}
}
