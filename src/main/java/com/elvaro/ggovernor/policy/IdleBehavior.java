package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in states IDLE_OFF and IDLE_ON
 */
public final class IdleBehavior extends IndependentBehavior {
    /**
     * There is no setting, so no timer. Only the events below, or the independent ones, leave this
     * state.
     */
    protected IdleBehavior(final short policy) {
        super(policy, null);
    }
    
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case CALL_ENDED:
            case AIRPLANE_OFF:
            case WIFI_DISCONNECTED:
            case POWER_CONNECTED:
            case POWER_DISCONNECTED:
                return TransitionRule.ALL_TO_START;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
