/*
 * These are the inputs fed to SaverState.dispatch. Each behavior's handleIndependent or
 * handleState maps them to a TransitionRule.
 */
package com.elvaro.ggovernor.policy;

/**
 * List of events causing an object state change
 */
public enum SaverEvent { 
    STOP_SERVICE, START_SERVICE, RESTART_SERVICE, RESET_STATE_MACHINE, SCREEN_ON, SCREEN_OFF, TIMER_EXPIRED,
    POWER_CONNECTED, POWER_DISCONNECTED, SCREEN_UNLOCK, CALL_STARTED, CALL_ENDED, AIRPLANE_ON, AIRPLANE_OFF,
    WIFI_CONNECTED, WIFI_DISCONNECTED, USER_PAUSE_ON, USER_PAUSE_TEMP_ON, USER_ON, USER_DATA_CHANGE,
    HANDLE_MANUAL_CHANGE, WHITELISTED_SERVICE_ON, WHITELISTED_SERVICE_OFF
}
