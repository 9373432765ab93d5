/*
 * Lists the answers a state can give to an event, each pairing an optional target state with a
 * flag for staying put: only ALL_TO_SELF sets the flag, and only it and ALL_TO_START have no
 * target.
 */
package com.elvaro.ggovernor.policy;

/**
 * Transitions a behavior answers with: to the state determined from scratch, to the current state,
 * or to a state's default (DEF_TO_<state>, see SaverState.toDefState).
 */
public enum TransitionRule {
    /**
     * No target and no self flag: the next state is chosen from scratch.
     */
    ALL_TO_START(null, false),
    ALL_TO_SELF(null, true),
    DEF_TO_NULL(SaverState.NULL, false),
    DEF_TO_ON(SaverState.ON, false),
    DEF_TO_WAKED(SaverState.WAKED, false),
    DEF_TO_PRESLEEP(SaverState.PRESLEEP, false),
    DEF_TO_SLEEPING(SaverState.SLEEPING, false),
    DEF_TO_SLEEPING_RECONN(SaverState.SLEEPING_RECONN, false),
    DEF_TO_SLEEPING_FIRST_RECONN(SaverState.SLEEPING_FIRST_RECONN, false),
    DEF_TO_IDLE_OFF(SaverState.IDLE_OFF, false),
    DEF_TO_IDLE_ON(SaverState.IDLE_ON, false),
    DEF_TO_IDLE_ON_PHONE(SaverState.IDLE_ON_PHONE, false),
    DEF_TO_PAUSE_TEMP(SaverState.PAUSE_TEMP, false),
    DEF_TO_PAUSE_4_MAN_CHANGE(SaverState.PAUSE_4_MAN_CHANGE, false),
    DEF_TO_PAUSE(SaverState.PAUSE, false),
    DEF_TO_IDLE_ON_WHITELIST(SaverState.IDLE_ON_WHITELIST, false);

    /** The state this transition leads to; null for ALL_TO_START and ALL_TO_SELF. */
    public final SaverState target;

    /** True where the transition stays on the current state; StateMachine reads it as restoring. */
    public final boolean applyToSelf;

    /**
     * Each DEF_TO_ constant passes the state whose name it carries, so its target matches its
     * name.
     */
    TransitionRule(final SaverState target, final boolean applyToSelf) {
        this.target = target;
        this.applyToSelf = applyToSelf;
    }
}
