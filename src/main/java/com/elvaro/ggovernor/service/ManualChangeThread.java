/*
 * Worker thread that ServiceStateReceiver starts for a manual data-change broadcast. It creates a
 * DataManager and stores the boolean carried in the intent as the confirmed mobile-data state. It
 * then sends HANDLE_MANUAL_CHANGE through the service, all outside onReceive.
 */
package com.elvaro.ggovernor.service;

import android.content.Context;
import android.content.Intent;

import com.elvaro.ggovernor.prefs.ManualChangeBroadcast;
import com.elvaro.ggovernor.policy.SaverEvent;
import com.elvaro.ggovernor.util.DataManager;

final class ManualChangeThread extends Thread {

    final ServiceStateReceiver receiver;
    final Context context;
    final Intent intent;

    ManualChangeThread(final ServiceStateReceiver receiver, final Context context, final Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        final DataManager dataManager = new DataManager(context);
        final boolean newState = ManualChangeBroadcast.HANDLE_MANUAL_CHANGE.readExtra(intent);

        dataManager.setMobileDataConfirmed(newState);
        receiver.service.sendEvent(SaverEvent.HANDLE_MANUAL_CHANGE);
    }

}
