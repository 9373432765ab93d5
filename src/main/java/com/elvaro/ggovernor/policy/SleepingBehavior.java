/*
 * SLEEPING and its reconnect substates keep data forced off. One class serves all three, and it
 * tells them apart only by whether a timer setting was supplied. Screen, unlock and call events
 * wake it into ON or an idle state.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in states SLEEPING, SLEEPING_RECONN
 * and SLEEPING_FIRST_RECONN
 */
public final class SleepingBehavior extends IndependentBehavior {
    protected SleepingBehavior(final StringSetting setting) {
        super(DATA_FORCED_OFF, setting);
    }
    
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case SCREEN_ON:
                // If the keyguard is locked and UNLOCK_ACTIVE is set, the state waits for
                // SCREEN_UNLOCK. Otherwise the screen turning on leads to ON.
                return service.isKeyguardLocked() ? 
                    BoolSetting.UNLOCK_ACTIVE.getValue(service.getPreferences()) ?
                        TransitionRule.ALL_TO_SELF : TransitionRule.DEF_TO_ON : TransitionRule.DEF_TO_ON;
            case SCREEN_UNLOCK:
                return BoolSetting.UNLOCK_ACTIVE.getValue(service.getPreferences()) ?
                    TransitionRule.DEF_TO_ON : TransitionRule.ALL_TO_SELF;
            case TIMER_EXPIRED:
                // Only the reconnect substates have a setting, so only they wake into WAKED. Plain
                // SLEEPING ignores the timer.
                return (setting != null) ?
                    TransitionRule.DEF_TO_WAKED : TransitionRule.ALL_TO_SELF;
            case CALL_STARTED:
                // Unlike ON and PRESLEEP, DISABLE_CONN_CALL here chooses IDLE_OFF, so data stays
                // forced off for the call.
                return BoolSetting.DISABLE_CONN_CALL.getValue(service.getPreferences()) ?
                    TransitionRule.DEF_TO_IDLE_OFF : TransitionRule.DEF_TO_IDLE_ON;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
