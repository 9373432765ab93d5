/*
 * Turns system broadcasts into SaverEvents sent to the owning SaverService, plus three app-defined
 * toggle actions. The broadcasts cover the screen, charging, calls, airplane mode, Wi-Fi,
 * connectivity and shutdown. Call registerActions before any intent can arrive, and call
 * unregisterActions later on the same service. Wi-Fi and connectivity changes are checked against
 * last values kept in shared preferences, so repeated broadcasts of an unchanged state send
 * nothing. The pause toggles do not send events directly. Instead they broadcast a chosen-state
 * number, which ServiceStateReceiver turns into a user event.
 */
package com.elvaro.ggovernor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.elvaro.ggovernor.policy.SaverEvent;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;

public final class ScreenNetworkReceiver extends BroadcastReceiver {

    private SaverService service;

    public ScreenNetworkReceiver(SaverService saverService) {
        this.service = saverService;
    }

    /**
     * Registers one filter on the service context that covers every action onReceive handles; an
     * action left out of this filter never reaches onReceive.
     */
    protected final void registerActions() {
        final IntentFilter filter = new IntentFilter();


        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SHUTDOWN);



        // App-defined actions; onReceive maps them to a preference toggle or to a chosen-state
        // broadcast rather than to a direct event.
        filter.addAction("com.elvaro.ggovernor.ACTION_TOGGLE_SYNC");
        filter.addAction("com.elvaro.ggovernor.ACTION_TOGGLE_PAUSE_TEMP");
        filter.addAction("com.elvaro.ggovernor.ACTION_TOGGLE_PAUSE");


        // All four Wi-Fi actions lead to the same isWifiConnected check, so several may arrive for
        // one change, and only the first one that sees a difference acts.
        filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);


        this.service.registerReceiver(this, filter);
    }

    /**
     * Must follow registerActions; Android throws IllegalArgumentException when a receiver that
     * was never registered is unregistered.
     */
    protected final void unregisterActions() {
        this.service.unregisterReceiver(this);
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean isConnected;

        // Same named preferences file that ServiceStateReceiver opens, so the stored last-known
        // values are shared with it.
        SharedPreferences prefs = context.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            // Compares the last stored service state with a fresh check, so a whitelist change
            // made while the screen was on is reported before SCREEN_OFF.
            boolean whitelistedBefore = ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs).equals(SaverState.IDLE_ON_WHITELIST);
            boolean whiteListedNow = service.isWhitelistedAppRunning();

            // For example, if the stored state is IDLE_ON_WHITELIST and no whitelisted app runs
            // now, this sends WHITELISTED_SERVICE_OFF; equal values send nothing.
            if (whiteListedNow != whitelistedBefore)
                service.sendEvent(whiteListedNow ? SaverEvent.WHITELISTED_SERVICE_ON : SaverEvent.WHITELISTED_SERVICE_OFF);

            service.sendEvent(SaverEvent.SCREEN_OFF);

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            service.sendEvent(SaverEvent.SCREEN_ON);
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            // La schermata di blocco e' stata sbloccata
            service.sendEvent(SaverEvent.SCREEN_UNLOCK);
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // Il telefono e' stato connesso al caricabatterie
            service.sendEvent(SaverEvent.POWER_CONNECTED);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            // Il telefono e' stato disconnesso al caricabatterie
            service.sendEvent(SaverEvent.POWER_DISCONNECTED);
        } else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            // Controlla se gli stati delle chiamate telefoniche sono cambiati.
            String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE); // Recieves "OFFHOOK", "RINGING" or "IDLE".

            // OFFHOOK and RINGING both count as a call in progress; any value other than these and
            // IDLE sends no event.
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                this.service.sendEvent(SaverEvent.CALL_STARTED);
            } else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                this.service.sendEvent(SaverEvent.CALL_ENDED);
            }
        } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // Controlla se lo stato della modalita aereo sono cambiati.
            if (intent.getBooleanExtra("state", false))
                service.sendEvent(SaverEvent.AIRPLANE_ON);
            else
                service.sendEvent(SaverEvent.AIRPLANE_OFF);
        } else if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)||action.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)||action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

            boolean wifi_new_state = service.isWifiConnected();

            // Acts only on a change against the stored LAST_WIFI_STATE, and stores the new value
            // before the event is sent.
            if (BoolSetting.LAST_WIFI_STATE.getValue(prefs) != wifi_new_state) {
                BoolSetting.LAST_WIFI_STATE.setValue(prefs, wifi_new_state);

                // Loss time is stamped only on disconnect, in the same LAST_CONNECTIVITY_LOST_TIME
                // that the connectivity branch writes.
                if (wifi_new_state == false)
                    TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.setNow(prefs);

                service.sendEvent(wifi_new_state ? SaverEvent.WIFI_CONNECTED : SaverEvent.WIFI_DISCONNECTED);
            }
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Controlla se i dati sono stati cambiati al di fuori dell'app
            isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // On a change this only stores the value and refreshes the GUI; it sends no
            // state-machine event.
            if (isConnected != BoolSetting.CONNECTIVITY_STATE.getValue(prefs)) {
                BoolSetting.CONNECTIVITY_STATE.setValue(prefs, isConnected);

                if (isConnected == false)
                    TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.setNow(prefs);

                AppBroadcast.UPDATE_GUI.send(service);
            }


            // Runs whatever the connectivity result was. If actual mobile data differs from the
            // stored MOBILE_DATA_STATE, data was switched outside the app, and StateMachine then
            // stores the new value.
            boolean dataEnabled = service.isMobileDataEnabled();

            // L'UTENTE HA MODIFICATO I DATI FUORI DALL'APP
            if (dataEnabled != BoolSetting.MOBILE_DATA_STATE.getValue(prefs)) {
                service.sendEvent(SaverEvent.HANDLE_MANUAL_CHANGE);

            }

        } else if (action.equals("com.elvaro.ggovernor.ACTION_TOGGLE_SYNC")) {
            // Only flips the preference and refreshes the GUI; determineState reads
            // RECONNECT_ACTIVE the next time it runs.
            BoolSetting.RECONNECT_ACTIVE.toggle(prefs);
            AppBroadcast.UPDATE_GUI.send(service.getApplicationContext());

        } else if (action.equals("com.elvaro.ggovernor.ACTION_TOGGLE_PAUSE_TEMP")) {
            // While the state is PAUSE_TEMP this chooses 0 (USER_ON), otherwise 2
            // (USER_PAUSE_TEMP_ON), as mapped by ServiceStateReceiver.
            if (ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs) == SaverState.PAUSE_TEMP)
                ChosenStateBroadcast.CHOSEN_STATE.send(context, 0);
            else
                ChosenStateBroadcast.CHOSEN_STATE.send(context, 2);
        } else if (action.equals("com.elvaro.ggovernor.ACTION_TOGGLE_PAUSE")) {
            // A persistent current state chooses 1, which becomes USER_PAUSE_ON; a non-persistent
            // one chooses 0, which becomes USER_ON.
            if (ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs).isPersistent())
                ChosenStateBroadcast.CHOSEN_STATE.send(context, 1);
            else
                ChosenStateBroadcast.CHOSEN_STATE.send(context, 0);


        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                service.stopSelf();
        }
}

}
