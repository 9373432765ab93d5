/*
 * IDLE_ON_PHONE keeps mobile data forced on during a call, with its timer read from
 * SHORT_CALL_SECONDS. The inherited independent events are checked first, and only unmatched
 * events reach handleState.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state IDLE_ON_PHONE
 */
public final class IdleOnPhoneBehavior extends IndependentBehavior {
    public IdleOnPhoneBehavior(final StringSetting setting) {
        super(DATA_FORCED_ON, setting);
    }
	
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case CALL_ENDED:
                return TransitionRule.ALL_TO_START;
            // When the short-call time runs out, data is dropped by moving to IDLE_OFF, whose mode
            // is DATA_FORCED_OFF, while the call goes on.
            case TIMER_EXPIRED:
                return TransitionRule.DEF_TO_IDLE_OFF;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
