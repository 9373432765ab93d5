/*
 * Broadcast receiver that, whatever intent arrives, has the held DashExtension build fresh data
 * and publishes the result at once.
 */
package com.elvaro.ggovernor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExtensionReceiver extends BroadcastReceiver {
    final DashExtension extension;

    ExtensionReceiver(final DashExtension extension) {
        this.extension = extension;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        extension.publishData(extension.buildData());
    }

}
