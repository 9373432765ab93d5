/*
 * Each state is bound to one StateBehavior instance, which supplies its data mode, its timer
 * setting and its persistence. dispatch routes events through the behavior's handle, which runs
 * the independent checks first and then handleState, and it turns a null rule into ALL_TO_START.
 */
package com.elvaro.ggovernor.policy;

import android.content.SharedPreferences;

import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Mobile digital object states 
 */
public enum SaverState {
    /**
     * The behaviors are built once when the enum initialises, and the three sleeping states share
     * a class but differ in their setting.
     */
    NULL(new NullBehavior()),
    ON(new OnBehavior()),
    WAKED(new WakedBehavior(StringSetting.WAKE_SECONDS)), 
    PRESLEEP(new PresleepBehavior(StringSetting.DELAY_SECONDS)), 
    SLEEPING(new SleepingBehavior(null)), // SleepingBehavior also models behaviors of substates SLEEPING_RECONN and SLEEPING_FIRST_RECONN
    SLEEPING_RECONN(new SleepingBehavior(StringSetting.RECONNECT_MINUTES)),
    SLEEPING_FIRST_RECONN(new SleepingBehavior(StringSetting.RECONNECT_MINUTES_FIRST)),
    IDLE_OFF(new IdleBehavior(StateBehavior.DATA_FORCED_OFF)), // IdleBehavior also models behaviors of IDLE_ON state
    IDLE_ON(new IdleBehavior(StateBehavior.DATA_FORCED_ON)),
    IDLE_ON_PHONE(new IdleOnPhoneBehavior(StringSetting.SHORT_CALL_SECONDS)),
    PAUSE_TEMP(new PauseTempBehavior(StringSetting.SLEEP_MODE_TEMP_MINUTES)),
    PAUSE_4_MAN_CHANGE(new Pause4ManChangeBehavior()),
    PAUSE(new PauseBehavior()),
    IDLE_ON_WHITELIST(new IdleOnWhitelistBehavior(StringSetting.BACKGR_SERV_POLLING_MINUTES));
    
    private final StateBehavior behavior;
    
    SaverState(final StateBehavior behavior) {
    	this.behavior = behavior;
    }

    /**
     * Enum valueOf throws IllegalArgumentException for an unknown name.
     */
    public static SaverState fromName(final String name) {
        return valueOf(name);
    }
    
    /**
     * The setting string is parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException. Minute-based states are multiplied by 60: RECONNECT_MINUTES "15"
     * gives 900, WAKE_SECONDS "10" gives 10, and a state with no setting gives -1.
     */
    public final int getSeconds(final SharedPreferences prefs) {
        return hasSetting() ?
            Integer.valueOf(behavior.setting.getValue(prefs)) * 
            	(this.equals(SLEEPING_RECONN) || this.equals(SLEEPING_FIRST_RECONN) ||
            	this.equals(PAUSE_TEMP) || this.equals(IDLE_ON_WHITELIST) ? 60 : 1) : -1;
    }

    /**
     * Method which dispatches an event to the behavior associated to a state
     * 
     * @param event event to be handled
     * 
     * @return transition rule to use to move from current state to a new state
     */
    public final TransitionRule dispatch(final SaverService service, final SaverEvent event) {
    	// A null rule falls back to restarting the machine.
    	final TransitionRule rule = behavior.handle(service, event);
    	if (rule == null) {
            return TransitionRule.ALL_TO_START;
        }
    	return rule;
    }
    
    public final boolean hasSetting() {
        return behavior.setting != null;
    }
    
    /**
     * The rule is found by name, so SLEEPING_RECONN gives DEF_TO_SLEEPING_RECONN. A state with no
     * matching rule constant throws IllegalArgumentException.
     */
    public final TransitionRule toDefState() {
        return TransitionRule.valueOf("DEF_TO_" + toString());
    }

    /**
     * DATA_FORCED_OFF gives false, DATA_FORCED_ON gives true, and DATA_USER_MANUAL (-1) reads
     * USER_MANUALLY_DATA_STATE.
     */
    public final boolean isUserDataEnabled(final SharedPreferences prefs) {
        return behavior.mode == StateBehavior.DATA_FORCED_OFF ? false :
            behavior.mode == StateBehavior.DATA_FORCED_ON ? true : 
                BoolSetting.USER_MANUALLY_DATA_STATE.getValue(prefs);
    }
    
    /**
     * This is true for IndependentBehavior states and false for UserBehavior states: NULL,
     * PAUSE_TEMP, PAUSE_4_MAN_CHANGE and PAUSE.
     */
    public final boolean isPersistent() {
        return behavior.persistent;
    }
}
