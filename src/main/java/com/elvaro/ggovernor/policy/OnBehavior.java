/*
 * State ON, with data forced on and no timer setting, decides where to go when a call starts or
 * the screen turns off. Every other event not caught by IndependentBehavior keeps the state.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state ON
 */
public final class OnBehavior extends IndependentBehavior {
    protected OnBehavior() {
        super(DATA_FORCED_ON, null);
    }
    
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case CALL_STARTED:
                // With DISABLE_CONN_CALL set, the call goes to IDLE_ON_PHONE, which later drops to
                // IDLE_OFF. Otherwise it goes to IDLE_ON.
                return BoolSetting.DISABLE_CONN_CALL.getValue(service.getPreferences()) ?
                    TransitionRule.DEF_TO_IDLE_ON_PHONE : TransitionRule.DEF_TO_IDLE_ON;
            case SCREEN_OFF: 
                // PRESLEEP_ACTIVE wins over RECONNECT_ACTIVE. With reconnect on, an ON state last
                // entered 12 seconds ago gives SLEEPING_RECONN, and one entered 45 seconds ago
                // gives SLEEPING_FIRST_RECONN.
                if (BoolSetting.PRESLEEP_ACTIVE.getValue(service.getPreferences())) {
                    return TransitionRule.DEF_TO_PRESLEEP;
                } else if (BoolSetting.RECONNECT_ACTIVE.getValue(service.getPreferences())) {
                    // the screen has been on for less than 20 seconds
                    return TimestampSetting.LAST_STATE_ON_TIME.secondsSince(service.getPreferences()) <
                        20L ?
                            TransitionRule.DEF_TO_SLEEPING_RECONN : TransitionRule.DEF_TO_SLEEPING_FIRST_RECONN;
                }
                // Plain SLEEPING has a null setting, so its timer never moves it to WAKED.
                return TransitionRule.DEF_TO_SLEEPING;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
