/*
 * WAKED is a data-on window that opens periodically during sleep and lasts WAKE_SECONDS. When it
 * ends it returns to reconnect sleeping, unless screen, unlock or call events move it to ON or an
 * idle state.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state WAKED
 */
public final class WakedBehavior extends IndependentBehavior {
    public WakedBehavior(final StringSetting setting) {
        super(DATA_FORCED_ON, setting);
    }
    
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case SCREEN_ON:
                // Unlike the sleeping states, the keyguard is not checked here: with UNLOCK_ACTIVE
                // off, any screen-on goes to ON, and with it set the state waits for unlock.
                return !BoolSetting.UNLOCK_ACTIVE.getValue(service.getPreferences()) ? 
                		TransitionRule.DEF_TO_ON : TransitionRule.ALL_TO_SELF;
            case SCREEN_UNLOCK:
                return BoolSetting.UNLOCK_ACTIVE.getValue(service.getPreferences()) ?
                		TransitionRule.DEF_TO_ON : TransitionRule.ALL_TO_SELF;
            case TIMER_EXPIRED:
                // The next sleep is always SLEEPING_RECONN, so wake windows recur at
                // RECONNECT_MINUTES intervals.
                return TransitionRule.DEF_TO_SLEEPING_RECONN;
            case CALL_STARTED:
                // With DISABLE_CONN_CALL set the call goes to IDLE_ON_PHONE, and otherwise to
                // IDLE_ON.
                return BoolSetting.DISABLE_CONN_CALL.getValue(service.getPreferences()) ?
                    TransitionRule.DEF_TO_IDLE_ON_PHONE : TransitionRule.DEF_TO_IDLE_ON;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
