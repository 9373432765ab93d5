/*
 * Runs the data-saving state machine on an IntentService worker thread. Each ACTION_NEW_EVENT
 * intent carries a SaverEvent name, applied against the live SaverService instance and its
 * preferences. An event first passes checks for data changed outside the app and for a missed
 * Wi-Fi change. It then resets, restores or stops the machine, or the current state dispatches it
 * into a TransitionRule. applyTransition records entry times and flags, and setState re-arms the
 * service alarm, switches mobile data and publishes the state, while determineState derives the
 * right state from user choice, device conditions and stored timestamps.
 */
package com.elvaro.ggovernor.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverEvent;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.policy.TransitionRule;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.IntSetting;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;

public class StateMachine extends IntentService {
  /**
   * Fetched again from SaverService.getInstance() for each intent; null until then.
   */
  private SaverService saverService;
  /**
   * Loaded from the service for each intent and replaced by setState.
   */
  private SaverState currentState;
  private SharedPreferences prefs;

  public StateMachine() {
    super("StateMachine");
    saverService = null;
    currentState = null;
  }

  /**
   * Acts only when isMobileDataEnabled() differs from the stored MOBILE_DATA_STATE. Both data settings
   * take the new value, and LAST_CONNECTIVITY_LOST_TIME is stamped whichever way data changed.
   */
  private void handleManualChange() {
    boolean newState = saverService.isMobileDataEnabled();
    if (BoolSetting.MOBILE_DATA_STATE.getValue(prefs) != newState) {
        TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.setNow(prefs);
        BoolSetting.MOBILE_DATA_STATE.setValue(prefs, newState);
        BoolSetting.USER_MANUALLY_DATA_STATE.setValue(prefs, newState);

      // L'utente ha cambiato lo stato dei dati fuori dall'app
      if (newState == false) {
        // Data turned off while a persistent state is active becomes choice 3; data turned off
        // while inactive sends nothing.
        if (BoolSetting.IS_ACTIVE.getValue(prefs))
          ChosenStateBroadcast.CHOSEN_STATE.send(this, 3);
      } else {
        // Data turned on while active chooses 1 (pause); while inactive, a pending choice 3 is
        // cleared back to 0.
        if (BoolSetting.IS_ACTIVE.getValue(prefs))
          ChosenStateBroadcast.CHOSEN_STATE.send(this, 1);
        else if (IntSetting.CHOSEN_STATE.getValue(prefs) == 3)
          ChosenStateBroadcast.CHOSEN_STATE.send(this, 0);
      }
    }
  }

  private void handleEvent(SaverEvent ev) {
    // A data mismatch takes priority: the manual change is handled and this event is dropped.
    if (BoolSetting.MOBILE_DATA_STATE.getValue(prefs) != saverService.isMobileDataEnabled())
      handleManualChange();
    else {
      boolean newState = saverService.isWifiConnected();
      if (BoolSetting.LAST_WIFI_STATE.getValue(prefs) != newState) {
          BoolSetting.LAST_WIFI_STATE.setValue(prefs, newState);

        // A missed Wi-Fi change is stored first and then handled as its own event; the nested call
        // finds the stored value matching, so it goes straight to its switch, and ev is still
        // processed afterwards.
        handleEvent(newState ? SaverEvent.WIFI_CONNECTED : SaverEvent.WIFI_DISCONNECTED);
      }

      switch (ev) {
          case START_SERVICE:
          case RESET_STATE_MACHINE:
              applyTransition(TransitionRule.ALL_TO_START);
              break;
          // Tries to resume the stored state after a restart; a mismatch or an expired alarm
          // throws, which falls back to ALL_TO_START.
          case RESTART_SERVICE:
              try { // ripristina lo stato all'avvio del servizio se non fa scadere l'alarm
                  SaverState rightState = determineState();

                  if (rightState != ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs))
                      throw new Exception("RESTORE of \"" + ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs) + "\" failed because rightState != stateBackup  = " + rightState + " != " + ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs));
                  // A timed state is resumed only while its saved alarm still lies in the future.
                  if (rightState.hasSetting() && TimestampSetting.isPastOrNow(TimestampSetting.LAST_ALARM_SET.getTimestamp(prefs)) == true)
                      throw new Exception("RESTORE of \"" + ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs) + "\" failed because the last alarm is past or not set");

                  // Passing restoring=true makes setState re-arm the saved alarm time instead of
                  // starting a fresh timeout.
                  setState(rightState, true);
              } catch (Exception ex) {
                  ex.printStackTrace();
                  applyTransition(TransitionRule.ALL_TO_START);
              }

              break;
          case STOP_SERVICE:
              applyTransition(TransitionRule.DEF_TO_NULL);
              break;
          default: // ------------------------ STATE MACHINE ------------------------------------
              try {
                  // The current state chooses the transition; any exception from dispatch or from
                  // applying it resets the machine through ALL_TO_START.
                  applyTransition(currentState.dispatch(saverService, ev));
              } catch (Exception ex) {
                  applyTransition(TransitionRule.ALL_TO_START);
              }
              break;
      }
    }
  }

  /**
   * Makes newState current. It cancels the alarm and sets IS_ACTIVE, then schedules a timeout for
   * states with a setting. It switches mobile data for persistent states, then saves the state on
   * the service and requests a GUI refresh.
   */
  @SuppressLint("Wakelock")
  private void setState(SaverState newState, boolean restoring) {
    // Remove pending timeouts
    long previousTimeoutTimes = TimestampSetting.LAST_ALARM_SET.getTimestamp(prefs);
    // The saved deadline was read just above, before cancelAlarm, so a restore can re-arm it.
    saverService.cancelAlarm();
    currentState = newState;
    // handleManualChange reads IS_ACTIVE to pick a chosen state.
    BoolSetting.IS_ACTIVE.setValue(prefs, newState.isPersistent());

    // Schedule the next switch based on the new states timeout
    if (newState.hasSetting()) {
      // When the saved value is -1, a fresh timeout is scheduled even while restoring.
      if (restoring == true && previousTimeoutTimes != -1) {  // ripristina il vecchio alarm basandosi sull'ora
        saverService.setAlarm(previousTimeoutTimes);
      }
      else {
        if (newState == SaverState.WAKED) { // Network types not listed below get twice the waked time
          int seconds = newState.getSeconds(prefs);
          int multiplier;
          switch (((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
              multiplier = 1;
              break;
            default:
              multiplier = 2;
              break;
          }
          // For example, a WAKED setting of 60 seconds gives 60 s on LTE or HSPA, and 120 s on an
          // unlisted type such as GPRS.
          saverService.scheduleAlarmAfter(multiplier * seconds);
        } else
          saverService.scheduleAlarmAfter(newState.getSeconds(prefs));
      }
    }

    // Only persistent states switch mobile data; the others leave it as it is.
    if (currentState.isPersistent()) {
      if (newState == SaverState.WAKED) {
        // With a low battery and RECONN_LOW_BATTERY set, WAKED leaves data untouched. Otherwise a
        // partial wake lock is taken, released by its 30-second timeout, and data is then
        // switched.
        if (saverService.isBatteryLow() && BoolSetting.RECONN_LOW_BATTERY.getValue(prefs));
        else {
          ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.MY_TAG)).acquire(30 * 1000);
          saverService.getDataManager().setMobileData(newState.isUserDataEnabled(prefs));
        }

      } else
        saverService.getDataManager().setMobileData(newState.isUserDataEnabled(prefs));
    }

    // Update current state and backup it..
    saverService.setState(newState);
    // Refresh widgets and notification
    AppBroadcast.UPDATE_GUI.send(getApplicationContext());
  }

  private void applyTransition(TransitionRule transition) {
    // ALL_TO_START is first resolved through determineState into the default rule of the computed
    // state.
    if (transition.equals(TransitionRule.ALL_TO_START)) {
      transition = determineState().toDefState();
    }

    // Keeps the current state and its alarm, and only reapplies the data setting for persistent
    // states.
    if (transition == TransitionRule.ALL_TO_SELF) {
      if (currentState.isPersistent()) // Riseleziona la modalita di funzionamento, utile se la configurazione e' cambiata
        saverService.getDataManager().setMobileData(ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs).isUserDataEnabled(prefs));
      return; // no state change, do not reschedule the timeout
    }

    // Record when the new state was entered
    switch (transition) {
      // HAS_RESYNCED lets determineState choose between SLEEPING_FIRST_RECONN and SLEEPING_RECONN.
      // The entry times feed hasStateTimeLeft.
      case DEF_TO_ON:
        BoolSetting.HAS_RESYNCED.setValue(prefs, false);
        TimestampSetting.LAST_STATE_ON_TIME.setNow(prefs);
        break;
      case DEF_TO_WAKED:
        BoolSetting.HAS_RESYNCED.setValue(prefs, true);
        TimestampSetting.LAST_STATE_WAKED_TIME.setNow(prefs);
        break;
      case DEF_TO_PRESLEEP:
        TimestampSetting.LAST_STATE_PRESLEEP_TIME.setNow(prefs);
        break;
    }

    // applyToSelf is passed as the restoring flag, so rules that set it keep the previously saved
    // alarm.
    setState(transition.target, transition.applyToSelf);
  }

  private boolean hasStateTimeLeft(SaverState state) {
    long secondsInState;

    /*
     * Only PRESLEEP and WAKED are checked against their configured seconds;
     * any other state always returns false.
     */
    switch (state) {
        case PRESLEEP:
            secondsInState = TimestampSetting.LAST_STATE_PRESLEEP_TIME.secondsSince(prefs);
            break;
        case WAKED:
            secondsInState = TimestampSetting.LAST_STATE_WAKED_TIME.secondsSince(prefs);
            break;
        default:
            return false;
    }

    // For example, PRESLEEP entered 40 s ago with 60 configured seconds returns true; at 60 s or
    // more it returns false.
    return secondsInState < state.getSeconds(prefs);
  }

  /**
   * Derives the state from scratch. User choices 1 to 3 override every device condition; otherwise
   * conditions are tried in order, from charging down to plain SLEEPING.
   */
  private SaverState determineState() {
    SaverState state;

    // =============================================================
    // User choices
    // =============================================================

    if (IntSetting.CHOSEN_STATE.getValue(prefs) == 1)
      state = SaverState.PAUSE;
    else if (IntSetting.CHOSEN_STATE.getValue(prefs) == 2) {
      // A temporary pause holds only while its alarm is pending and PAUSE_TEMP was the last state.
      if (TimestampSetting.LAST_ALARM_SET.isPast(prefs) == false && ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs) == SaverState.PAUSE_TEMP)
        state = SaverState.PAUSE_TEMP;
      else {
        // Otherwise the choice is reset to 0 and the last stored state is used until that
        // broadcast is handled.
        ChosenStateBroadcast.CHOSEN_STATE.send(saverService, 0);
        state = ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs);
      }
    } else if (IntSetting.CHOSEN_STATE.getValue(prefs) == 3) {
      // Choice 3 ends as soon as mobile data is back on.
      if (saverService.isMobileDataEnabled()) {
        ChosenStateBroadcast.CHOSEN_STATE.send(saverService, 0);
        state = ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs);
      } else {
        state = SaverState.PAUSE_4_MAN_CHANGE;
      }

    } else {
      // =========================================================
      // Activation events
      // =========================================================

      //Plugged
      if (saverService.isPluggedIn() && BoolSetting.CHARGE_ACTIVE.getValue(prefs))
        state = SaverState.IDLE_ON;
        //Airplane mode
      else if (saverService.isAirplaneModeOn())
        state = SaverState.IDLE_ON;
        //Whitelist application on foreground
      else if (saverService.isWhitelistedAppRunning())
        state = SaverState.IDLE_ON_WHITELIST;
        //Wifi connected
      else if (saverService.isWifiConnected())
        state = BoolSetting.DISABLE_ON_WIFI.getValue(prefs) ? SaverState.IDLE_OFF : SaverState.IDLE_ON;
        //Call in progress
      else if (saverService.isInCall()) {
        state = BoolSetting.DISABLE_CONN_CALL.getValue(prefs) ? SaverState.IDLE_OFF : SaverState.IDLE_ON_PHONE;
      }
        //Screen locked
      else if (saverService.isLockPending())
        state = SaverState.ON;
        //Presleep set and presleep not timed out
      else if (BoolSetting.PRESLEEP_ACTIVE.getValue(prefs) && hasStateTimeLeft(SaverState.PRESLEEP))
        state = SaverState.PRESLEEP;
        //Time synchronization set
      else if (BoolSetting.RECONNECT_ACTIVE.getValue(prefs)) {
          // For example, with WAKED entered 10 s ago and 30 s configured, the state stays WAKED.
          // After that it is SLEEPING_RECONN if a WAKED period followed the last ON, else
          // SLEEPING_FIRST_RECONN.
          if (hasStateTimeLeft(SaverState.WAKED))
              state = SaverState.WAKED;
          else if (BoolSetting.HAS_RESYNCED.getValue(prefs))
              state = SaverState.SLEEPING_RECONN;
          else
              state = SaverState.SLEEPING_FIRST_RECONN;
      } else
        state = SaverState.SLEEPING;
    }

    return state;
  }

    @Override
    protected void onHandleIntent(Intent intent) {
    // Intents with any other action are ignored, and so is every event while no service instance
    // exists.
    if ("com.elvaro.ggovernor.ACTION_NEW_EVENT".equals(intent.getAction())) {
      saverService = SaverService.getInstance();

      if (saverService != null) {
          // State and preferences are reloaded for each intent, so each event works on the
          // service's current values.
          currentState = saverService.getState();
          prefs = saverService.getPreferences();
        SaverEvent ev = SaverEvent.valueOf(intent.getStringExtra("extra_event"));
        if (ev != null) {
          // HANDLE_MANUAL_CHANGE goes straight to handleManualChange, skipping handleEvent's Wi-Fi
          // check.
          if (ev.equals(SaverEvent.HANDLE_MANUAL_CHANGE))
            handleManualChange();
          else
            handleEvent(ev);

        }
      }
    }
  }

}
