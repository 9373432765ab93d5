/*
 * Dialog preference that picks a 24-hour time and stores it as two ints, under the key plus
 * ".hour" and ".minute". Opening the dialog loads the stored time into the picker, falling back to
 * the fields, which hold 8:00 unless setTime changed them. Confirming sends the picked time as a
 * Calendar to the change listener and saves the two ints only if the listener accepts.
 */
package com.elvaro.ggovernor.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.elvaro.ggovernor.R;

import java.util.Calendar;

public class TimePreference extends DialogPreference {
	    
    // Hours
    private int hour=8;
    
    // Minutes
    private int minute=0;
    
    // Time Picker
    private TimePicker tp;
    
    /* (non-Javadoc)
     * @see android.preference.DialogPreference#onBindDialogView(android.view.View)
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onBindDialogView (View v) {
        super.onBindDialogView(v);
        tp = (TimePicker) v.findViewById(R.id.prefTimePicker);
        tp.setIs24HourView(true);
        // The hour and minute fields are used only as fallbacks when nothing is stored yet under
        // the derived keys.
        tp.setCurrentHour(getSharedPreferences().getInt(getKey() + ".hour", hour));
        tp.setCurrentMinute(getSharedPreferences().getInt(getKey() + ".minute", minute));
    }
    
    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Persistence is off because the value lives in two derived keys that onDialogClosed
        // writes itself.
        this.setPersistent(false);
    }
    
    public final void setTime(int hour, int minute) {
    	// Out-of-range input is ignored silently, so setTime(24, 0) keeps the previous time.
    	if (hour < 24 && hour >= 0 && minute >= 0 && minute < 60) {
    		this.hour = hour;
    		this.minute = minute;
    	}
    }
    
    /* (non-Javadoc)
     * @see android.preference.DialogPreference#onDialogClosed(boolean)
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onDialogClosed (boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
        	// Clearing focus makes the picker commit a value still being typed before it is read.
        	tp.clearFocus();
        	Calendar tempCal = Calendar.getInstance();
        	tempCal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
        	tempCal.set(Calendar.MINUTE, tp.getCurrentMinute());
            // A false result from the listener, such as NotifActivity rejecting equal on and off
            // times, skips the save.
            if (callChangeListener(tempCal)) {
                SharedPreferences.Editor e = getEditor();
                e.putInt(getKey() + ".hour", tp.getCurrentHour());
                e.putInt(getKey() + ".minute", tp.getCurrentMinute());
                // commit writes synchronously, so the new time is stored before the dialog
                // finishes closing.
                e.commit();
            }
        }
    }
}
