/*
 * PAUSE_TEMP follows the user's manual data choice for a limited time. The time is set by
 * SLEEP_MODE_TEMP_MINUTES, which getSeconds multiplies by 60.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state PAUSE_TEMP
 */
public final class PauseTempBehavior extends UserBehavior {
    public PauseTempBehavior(final StringSetting setting) {
        super(DATA_USER_MANUAL, setting);
    }

    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case TIMER_EXPIRED:
                // On expiry it only sends the CHOSEN_STATE broadcast with 0. The rule returned
                // here still keeps the current state.
                ChosenStateBroadcast.CHOSEN_STATE.send(service, 0);
                return TransitionRule.ALL_TO_SELF;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
