/*
 * Handles the app's own broadcasts for the owning SaverService: user-chosen states, manual data
 * changes, foreground-notification switches, preference changes and GUI refresh requests.
 * registerActions subscribes through LocalBroadcastManager, so only broadcasts sent inside this
 * process arrive here. Chosen-state numbers are stored in CHOSEN_STATE and turned into
 * SaverEvents. StateMachine's determineState reads that stored choice back later.
 */
package com.elvaro.ggovernor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverEvent;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.IntSetting;
import com.elvaro.ggovernor.prefs.ManualChangeBroadcast;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.util.Toasts;

public final class ServiceStateReceiver extends BroadcastReceiver {

    SaverService service;

    public ServiceStateReceiver(SaverService saverService) {
        this.service = saverService;
    }

    /**
     * Builds one filter from the action string of every constant in the three broadcast enums, so
     * a new constant is received without changes here.
     */
    protected final void registerActions() {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(service);
        IntentFilter intentfilter = new IntentFilter();

        for (ChosenStateBroadcast cb : ChosenStateBroadcast.values())
            intentfilter.addAction(cb.action);
        for (ManualChangeBroadcast lb : ManualChangeBroadcast.values())
            intentfilter.addAction(lb.action);
        for (AppBroadcast appb : AppBroadcast.values())
            intentfilter.addAction(appb.action);

        broadcastManager.registerReceiver(this, intentfilter);
    }

    protected final void unregisterActions() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(service);
        broadcastManager.unregisterReceiver(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);
        String action = intent.getAction();

        if (action.equals(ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.action)) {
            // The manual-change work runs on a separate ManualChangeThread instead of inside
            // onReceive.
            new ManualChangeThread(this, context, intent).start();
        } else if (action.equals(ChosenStateBroadcast.CHOSEN_STATE.action)) { //se l'utente ha scelto di cambiare lo stato
            int newChosenState = ChosenStateBroadcast.CHOSEN_STATE.readExtra(intent);

            // A value equal to the stored choice is ignored, so resending the same state repeats
            // neither the event nor the toast.
            if (newChosenState != IntSetting.CHOSEN_STATE.getValue(prefs)) {
                IntSetting.CHOSEN_STATE.setValue(prefs, newChosenState);

                // 0 means normal, 1 pause, 2 temporary pause and 3 data switched off by the user;
                // any other number is stored but sends no event.
                switch (newChosenState) {
                    case 0:
                        this.service.sendEvent(SaverEvent.USER_ON);
                        break;

                    case 1:
                        this.service.sendEvent(SaverEvent.USER_PAUSE_ON);
                        break;

                    case 2:
                        this.service.sendEvent(SaverEvent.USER_PAUSE_TEMP_ON);
                        // The toast shows the configured SLEEP_MODE_TEMP_MINUTES value between the
                        // message and its unit string.
                        Toasts.showLayoutToast(service, context.getString(R.string.toast_sleep_temp_enabled) + " " + StringSetting.SLEEP_MODE_TEMP_MINUTES.getValue(prefs) + " " + context.getString(R.string.sleep_mode_temp_minutes_unit));
                        break;

                    case 3:
                        this.service.sendEvent(SaverEvent.USER_DATA_CHANGE);
                        Toasts.showLayoutToast(service, context.getString(R.string.toast_user_disable_data));
                        break;

                    default:
                        break;
                }
            }
        } else if (action.equals(AppBroadcast.FG_CHANGED.action)) {
            // Removes the foreground notification, then rebuilds it so it reflects the changed
            // setting.
            service.stopForeground(true);
            service.updateForegroundNotification();
        } else if (action.equals(AppBroadcast.PREFS_CHANGED.action)) {
            // Changed preferences send RESET_STATE_MACHINE, which StateMachine handles as
            // ALL_TO_START, recomputing the state from scratch.
            service.sendEvent(SaverEvent.RESET_STATE_MACHINE);
        } else if (action.equals(AppBroadcast.UPDATE_GUI.action)) {
            // Refreshes every view of the state: widgets, the notification and the dashboard
            // extension.
            service.updateWidgets();
            service.updateForegroundNotification();

            DashExtension.requestRefresh(context);

        }
    }

}
