/*
 * PAUSE_4_MAN_CHANGE forces data off and never leaves by itself. Only USER_ON, caught in
 * UserBehavior, returns it to the start.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state PAUSE_4_MAN_CHANGE
 */
public final class Pause4ManChangeBehavior extends UserBehavior {
	public Pause4ManChangeBehavior() {
        super(DATA_FORCED_OFF, null);
	}

    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
    	// A manual data change only triggers the CHOSEN_STATE broadcast when mobile data is now
    	// enabled. The returned rule keeps the state either way.
    	if (evt == SaverEvent.USER_DATA_CHANGE &&
    			service.isMobileDataEnabled()) {
    		ChosenStateBroadcast.CHOSEN_STATE.send(service, 0);
    	}
        return TransitionRule.ALL_TO_SELF;
    }
}
