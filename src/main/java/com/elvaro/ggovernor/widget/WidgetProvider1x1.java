/*
 * Drives the 1x1 toggle widget. onUpdate picks one of three images from stored preferences and
 * wires the button to a WIDGET11_CLICK broadcast. onReceive catches that broadcast and either
 * starts a Widget1x1ClickTask or, while one is pending, counts an extra tap. The task later calls
 * handleClick, which sends a chosen-state code when the service flag is set, or else sets the flag
 * and starts the saver service. clickPending and clickCount are static state shared with that
 * task.
 */
package com.elvaro.ggovernor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.util.DeviceUtils;

public class WidgetProvider1x1 extends AppWidgetProvider {
    /**
     * True from the task's onPreExecute until the end of its onPostExecute; while it is true, taps
     * are only counted.
     */
    static boolean clickPending=false;
    /**
     * Taps in the current window, including the first one; a value above 1 marks a double click.
     */
    static int clickCount=0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        RemoteViews rvButton = new RemoteViews(context.getPackageName(),R.layout.widget_layout1x1);
        Intent buttonClick = new Intent("com.elvaro.ggovernor.WIDGET11_CLICK");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, buttonClick, PendingIntent.FLAG_UPDATE_CURRENT);
        rvButton.setOnClickPendingIntent(R.id.btnBack, pi);

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);

        if (BoolSetting.SERVICE_ACTIVE.getValue(prefs)) {
            if (BoolSetting.IS_ACTIVE.getValue(prefs)) {
                rvButton.setImageViewResource(R.id.btnBack, R.drawable.selector_on);
            } else if(ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs)== SaverState.PAUSE_4_MAN_CHANGE) {
                rvButton.setImageViewResource(R.id.btnBack, R.drawable.selector_trans);
            } else {
                rvButton.setImageViewResource(R.id.btnBack, R.drawable.selector_off);
            }
        } else {
            rvButton.setImageViewResource(R.id.btnBack, R.drawable.selector_off);
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Applies the views to every instance of this provider, not only to the ids passed in
        // appWidgetIds.
        manager.updateAppWidget(new ComponentName(context, WidgetProvider1x1.class), rvButton);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context,intent);

        if (intent.getAction().equals("com.elvaro.ggovernor.WIDGET11_CLICK")) {
            if (!clickPending) {
                Widget1x1ClickTask cb = new Widget1x1ClickTask();
                cb.execute(context);
            } else {
                clickCount++;
            }
        }
    }

    static void handleClick(Context c, SharedPreferences p) {
        if (BoolSetting.SERVICE_ACTIVE.getValue(p)) {
            if (ServiceStateSetting.LAST_SERVICE_STATE.getState(p).isPersistent()) {
                ChosenStateBroadcast.CHOSEN_STATE.send(c, 1);
            } else {
                ChosenStateBroadcast.CHOSEN_STATE.send(c, 0);
            }
        } else {
            BoolSetting.SERVICE_ACTIVE.setValue(p, true);
            DeviceUtils.startSaverService(c);
        }
    }
}
