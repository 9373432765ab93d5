/*
 * Base class for the persistent states. It catches a fixed set of events that apply in every such
 * state, and handleIndependent returns null for the rest so StateBehavior.handle falls through to
 * the subclass's handleState.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.StringSetting;

/**
 * Class modeling the state-independent behavior of a mobile digital object
 */
public abstract class IndependentBehavior extends StateBehavior {
    protected IndependentBehavior(final short dataManagePolicy, final StringSetting setting) {
        super(dataManagePolicy, setting, Boolean.TRUE);
    }

    @Override
    protected final TransitionRule handleIndependent(final SaverEvent evt) {
        // These cases take priority over any subclass case for the same event, because handle
        // consults this method first.
        switch (evt) {
            case POWER_CONNECTED:
            case AIRPLANE_ON:
            case WIFI_CONNECTED:
                return TransitionRule.ALL_TO_START;
            case WHITELISTED_SERVICE_ON:
                return TransitionRule.DEF_TO_IDLE_ON_WHITELIST;
            case USER_PAUSE_TEMP_ON:
                return TransitionRule.DEF_TO_PAUSE_TEMP;
            case USER_PAUSE_ON:
                return TransitionRule.DEF_TO_PAUSE;
            case USER_DATA_CHANGE:
                return TransitionRule.DEF_TO_PAUSE_4_MAN_CHANGE;
        }
        // A null result is the signal to hand the event on to handleState.
        return null;
    }
}
