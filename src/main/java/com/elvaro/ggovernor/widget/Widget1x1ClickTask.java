/*
 * Turns taps on the 1x1 widget into single or double clicks. onPreExecute opens a click window in
 * the provider's static fields, and the background step waits 400 ms while further taps raise
 * clickCount. onPostExecute then picks the action and closes the window.
 */
package com.elvaro.ggovernor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;

final class Widget1x1ClickTask extends AsyncTask<Context,Integer,Context> {
    @Override
    protected final void onPreExecute() {
        WidgetProvider1x1.clickPending=true;
        WidgetProvider1x1.clickCount=1;
    }

    @Override
    protected final Context doInBackground(Context... context) {
        try {
           Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return context[0];
    }

    @Override
    protected final void onPostExecute(Context c) {
        SharedPreferences pr = c.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);
        // more than one click during the delay counts as a double click
        if (WidgetProvider1x1.clickCount>1) {
            // A double click sends state 2 only when both the service and active flags are set;
            // otherwise it is handled like a single click.
            if (BoolSetting.SERVICE_ACTIVE.getValue(pr) && BoolSetting.IS_ACTIVE.getValue(pr)) {
                ChosenStateBroadcast.CHOSEN_STATE.send(c, 2);
            } else {
                WidgetProvider1x1.handleClick(c, pr);
            }
        } else {
            WidgetProvider1x1.handleClick(c, pr);
        }
        WidgetProvider1x1.clickCount=0;
        WidgetProvider1x1.clickPending=false;
    }
}
