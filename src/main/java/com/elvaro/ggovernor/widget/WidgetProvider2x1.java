/*
 * Drives the 2x1 widget, which has a service button and a sync button. updateViews builds both
 * click broadcasts and chooses images from the service, active and reconnect flags and the last
 * service state; onUpdate and a sync click both call it. Service-button taps go through
 * Widget2x1ClickTask, which uses the static clickPending and clickCount fields and later calls
 * handleClick. Sync taps toggle the reconnect flag directly. handleClick either sends a
 * chosen-state code or turns the service flag on and starts the saver service.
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
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.util.DeviceUtils;

public class WidgetProvider2x1 extends AppWidgetProvider {
    static boolean clickPending=false;
    /**
     * Taps in the current 400 ms window, set to 1 by the task before it waits; only onReceive
     * increments it.
     */
    static int clickCount=0;

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        updateViews(context);
    }

    private static void updateViews(Context context) {
        RemoteViews rvButton = new RemoteViews(context.getPackageName(),R.layout.widget_layout2x1);

        Intent buttonClick = new Intent("com.elvaro.ggovernor.WIDGET12_SERV_CLICK");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, buttonClick, PendingIntent.FLAG_UPDATE_CURRENT);
        rvButton.setOnClickPendingIntent(R.id.btnService, pi);

        Intent buttonClick2 = new Intent("com.elvaro.ggovernor.WIDGET12_SYNC_CLICK");
        // Both broadcasts use request code 0, but their different actions keep the two
        // PendingIntents separate.
        PendingIntent pi2 = PendingIntent.getBroadcast(context, 0, buttonClick2, PendingIntent.FLAG_UPDATE_CURRENT);
        rvButton.setOnClickPendingIntent(R.id.btnSync, pi2);

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);

        if (BoolSetting.SERVICE_ACTIVE.getValue(prefs)) {
            // The sync image reflects the reconnect flag only while the service is active; every
            // other branch shows the plain off image for it.
            if (BoolSetting.IS_ACTIVE.getValue(prefs)) {
                rvButton.setImageViewResource(R.id.btnService, R.drawable.selector12_left_on);
                if (BoolSetting.RECONNECT_ACTIVE.getValue(prefs)) {
                    rvButton.setImageViewResource(R.id.btnSync, R.drawable.selector12_sync_on);
                } else {
                    rvButton.setImageViewResource(R.id.btnSync, R.drawable.selector12_sync_off);
                }
            } else if(ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs)== SaverState.PAUSE_4_MAN_CHANGE) {
                rvButton.setImageViewResource(R.id.btnService, R.drawable.selector12_left_trans_on);
                rvButton.setImageViewResource(R.id.btnSync, R.drawable.widget12_sync_off);
            } else {
                rvButton.setImageViewResource(R.id.btnService, R.drawable.selector12_left_off);
                rvButton.setImageViewResource(R.id.btnSync, R.drawable.widget12_sync_off);
            }
        } else {
            rvButton.setImageViewResource(R.id.btnService, R.drawable.selector12_left_off);
            rvButton.setImageViewResource(R.id.btnSync, R.drawable.widget12_sync_off);
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Applies the views to all instances of this provider, which lets onReceive refresh the
        // widget without widget ids.
        manager.updateAppWidget(new ComponentName(context, WidgetProvider2x1.class), rvButton);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        super.onReceive(context,intent);
        // Prefs are read before the action is checked, and only the sync branch uses them.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);

        if (intent.getAction().equals("com.elvaro.ggovernor.WIDGET12_SERV_CLICK")) {
            if (!clickPending) {
                Widget2x1ClickTask cb = new Widget2x1ClickTask();
                cb.execute(context);
            } else {
                clickCount++;
            }
        } else if (intent.getAction().equals("com.elvaro.ggovernor.WIDGET12_SYNC_CLICK")) {
            // Sync taps do nothing unless the active flag is set. Otherwise the reconnect flag is
            // toggled, the change is broadcast, and the views are rebuilt so the sync image shows
            // the new value at once.
            if (BoolSetting.IS_ACTIVE.getValue(prefs)) {
                BoolSetting.RECONNECT_ACTIVE.toggle(prefs);
                AppBroadcast.PREFS_CHANGED.send(context);
                updateViews(context);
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
