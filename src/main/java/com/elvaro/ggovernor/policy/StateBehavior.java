package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling state behavior
 * This class describes the behavior of an object state of type SaverState
 */
public abstract class StateBehavior {
    /** Data connection is kept off */
    protected static final short DATA_FORCED_OFF = 0;

    /** Data connection is kept on */
    protected static final short DATA_FORCED_ON = 1;

    /** Data connection follows the state manually chosen by the user */
    protected static final short DATA_USER_MANUAL = -1;

    /**
     * Null when the state has no timer; SaverState.hasSetting is then false and getSeconds returns
     * -1.
     */
    protected final StringSetting setting;
	
	/**
	 * One of the DATA_* constants; SaverState.isUserDataEnabled maps it to the data on/off
	 * decision.
	 */
	protected final short mode;
    
    /**
     * True for every IndependentBehavior state and false for every UserBehavior state.
     */
    protected final boolean persistent;
    
    /**
     * StateBehavior construction for StateBehavior sub-classes
     * 
     * @param persistent persistency of an object state or an object sub-state
     * @param mode data management policy
     * @param setting setting associated to the object state
     */
    protected StateBehavior(final short mode, 
    		final StringSetting setting,
    		final Boolean persistent) {
        this.mode = mode;
        this.setting = setting;
        this.persistent = persistent;
    }
    
    /**
     * Returns null when the event is not state-independent; any non-null rule here wins over
     * handleState.
     */
    protected abstract TransitionRule handleIndependent(final SaverEvent event);
    
    /**
     * Decide if the object has to change state or not, and which one
     * 
     * @param event object event
     * 
     * @return transition rule of the actual event
     */
    protected final TransitionRule handle(final SaverService service, final SaverEvent event) {
    	// The independent rules are checked first, so a state's own switch never sees an event
    	// they already answer.
    	final TransitionRule value = handleIndependent(event);
    	return value == null ? handleState(service, event) : value;
    }
    
    protected abstract TransitionRule handleState(final SaverService service, final SaverEvent event);
}
