/*
 * Distinguishes single from double taps on the 2x1 widget's service button. onPreExecute sets the
 * count to 1, and WidgetProvider2x1.onReceive adds one per tap during the 400 ms background sleep.
 * onPostExecute acts on the total before clearing both shared fields.
 */
package com.elvaro.ggovernor.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;

final class Widget2x1ClickTask extends AsyncTask<Context,Integer,Context> {
    @Override
    protected final void onPreExecute() {
        WidgetProvider2x1.clickPending=true;
        WidgetProvider2x1.clickCount=1;
    }

    @Override
    protected final Context doInBackground(Context... context) {
        try {
           // An interruption prints the stack trace and ends the wait early; the Context is still
           // returned, so the click is handled anyway.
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
        if (WidgetProvider2x1.clickCount>1) {
            if (BoolSetting.SERVICE_ACTIVE.getValue(pr) && BoolSetting.IS_ACTIVE.getValue(pr)) {
                ChosenStateBroadcast.CHOSEN_STATE.send(c, 2);
            } else {
                WidgetProvider2x1.handleClick(c, pr);
            }
        } else {
            WidgetProvider2x1.handleClick(c, pr);
        }
        WidgetProvider2x1.clickCount=0;
        WidgetProvider2x1.clickPending=false;
    }
}
