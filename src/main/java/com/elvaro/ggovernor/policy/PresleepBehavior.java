/*
 * PRESLEEP keeps data on for DELAY_SECONDS after the screen goes off, then chooses a sleeping
 * substate. If the screen comes back, or a call starts before the timer runs out, it leaves for ON
 * or an idle state.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state PRESLEEP
 */
public final class PresleepBehavior extends IndependentBehavior {
    public PresleepBehavior(final StringSetting setting) {
        super(DATA_FORCED_ON, setting);
    }
    
    @Override
    public final TransitionRule handleState(final SaverService service, final SaverEvent evt) {
        switch (evt) {
            case SCREEN_ON:
                // With the keyguard locked and UNLOCK_ACTIVE set, the state holds and waits for
                // SCREEN_UNLOCK. An unlocked screen, or UNLOCK_ACTIVE off, goes straight to ON.
                return service.isKeyguardLocked() ? 
                    BoolSetting.UNLOCK_ACTIVE.getValue(service.getPreferences()) ?
                        TransitionRule.ALL_TO_SELF : TransitionRule.DEF_TO_ON : TransitionRule.DEF_TO_ON;
            case SCREEN_UNLOCK:
                // When UNLOCK_ACTIVE is off, the unlock event is ignored here, because SCREEN_ON
                // alone already leads to ON.
                return BoolSetting.UNLOCK_ACTIVE.getValue(service.getPreferences()) ?
                    TransitionRule.DEF_TO_ON : TransitionRule.ALL_TO_SELF;
            case TIMER_EXPIRED:
                // With reconnect on, the time since ON is compared with the presleep delay plus 20
                // seconds. Take DELAY_SECONDS "30": the limit is 50, so 40 seconds gives
                // SLEEPING_RECONN and 70 gives SLEEPING_FIRST_RECONN.
                return BoolSetting.RECONNECT_ACTIVE.getValue(service.getPreferences()) ?
                    TimestampSetting.LAST_STATE_ON_TIME.secondsSince(service.getPreferences()) <
                        SaverState.PRESLEEP.getSeconds(service.getPreferences()) + 20
                            ? TransitionRule.DEF_TO_SLEEPING_RECONN :
                                TransitionRule.DEF_TO_SLEEPING_FIRST_RECONN : TransitionRule.DEF_TO_SLEEPING;
            case CALL_STARTED:
                // This is the same choice as in ON: DISABLE_CONN_CALL selects IDLE_ON_PHONE, and
                // otherwise IDLE_ON.
                return BoolSetting.DISABLE_CONN_CALL.getValue(service.getPreferences()) ?
                    TransitionRule.DEF_TO_IDLE_ON_PHONE : TransitionRule.DEF_TO_IDLE_ON;
        }
        return TransitionRule.ALL_TO_SELF;
    }
}
