/*
 * IDLE_ON_WHITELIST keeps mobile data forced on while a whitelisted background service needs it.
 * Its polling period comes from BACKGR_SERV_POLLING_MINUTES, which getSeconds turns into seconds.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state IDLE_ON_WHITELIST
 */
public final class IdleOnWhitelistBehavior extends IndependentBehavior {
    public IdleOnWhitelistBehavior(final StringSetting setting) {
        super(DATA_FORCED_ON, setting);
    }
	
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case WHITELISTED_SERVICE_OFF:
                return TransitionRule.ALL_TO_START;
            case TIMER_EXPIRED:
                // On each timer expiry the service is asked again: a running whitelisted app keeps
                // the state, and otherwise the machine returns to the start.
                return service.isWhitelistedAppRunning() ?
                    TransitionRule.ALL_TO_SELF : TransitionRule.ALL_TO_START;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
