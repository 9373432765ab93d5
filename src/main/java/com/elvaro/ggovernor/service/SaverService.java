/*
 * Runs as a long-lived background service that keeps preference flags, alarms, the foreground
 * notification and the widgets in step with the device, and hands every decision to StateMachine
 * as a SaverEvent sent through a service intent. onCreate loads prefs, builds the DataManager and
 * registers the two receivers. onStartCommand then either records start-up state and schedules the
 * daily repeating alarms, or, for intents fired by AlarmManager, turns the alarm action into a
 * preference change, a chosen-state broadcast or an event. The current SaverState lives in a field
 * mirrored to prefs, and the is... methods read live system services on each call.
 */
package com.elvaro.ggovernor.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.elvaro.ggovernor.R;
import com.elvaro.ggovernor.policy.SaverEvent;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.AppBroadcast;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ChosenStateBroadcast;
import com.elvaro.ggovernor.prefs.IntSetting;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.prefs.StringSetSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.prefs.TimeSetting;
import com.elvaro.ggovernor.prefs.TimestampSetting;
import com.elvaro.ggovernor.gui.ConfigureActivity;
import com.elvaro.ggovernor.util.DataManager;
import com.elvaro.ggovernor.util.DeviceUtils;
import com.elvaro.ggovernor.widget.WidgetProvider1x1;
import com.elvaro.ggovernor.widget.WidgetProvider2x1;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

public class SaverService extends Service{
	// SaverService is background service which performs
	// communication with other system components and forwards
	// events to StateMachine
	
	private static SaverService instance = null;
	
    /**
     * Both receivers hold this service from construction, but they are only registered in onCreate
     * and unregistered in onDestroy.
     */
    private ScreenNetworkReceiver screenNetworkReceiver = new ScreenNetworkReceiver(this);
    private ServiceStateReceiver serviceStateReceiver = new ServiceStateReceiver(this);
    
	private SharedPreferences prefs;
	private ActivityManager activityManager;
	private DataManager dataManager;
	/**
	 * Starts as NULL; onStartCommand treats NULL while SERVICE_RUNNING is set as a lost internal
	 * state and sends RESTART_SERVICE.
	 */
	private SaverState state = SaverState.NULL;

	/**
	 * Returns null until onCreate has run at least once.
	 */
	protected static SaverService getInstance(){
		return instance;
	}
	
	
	// scheduleAlarmAfter:
	// uses Alarm Manager to set alarm after given number of seconds
    protected final void scheduleAlarmAfter(int sec){
    	// Converts seconds to an absolute wall-clock time, e.g. sec = 30 at time T arms the alarm
    	// for T + 30000 ms.
    	setAlarm(System.currentTimeMillis() + sec * 1000);
	}
	
    protected final void setAlarm(long epochMillis){
	    // Request code 0 and the TIMER_EXPIRED action match cancelAlarm exactly, because
	    // AlarmManager finds an alarm by an equal PendingIntent; calling this again replaces the
	    // pending timer instead of adding a second one.
	    PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, 
	    		new Intent(getApplicationContext(), SaverService.class)
	    		.setAction("com.elvaro.ggovernor.TIMER_EXPIRED"), 0);
	    final AlarmManager alarm = (AlarmManager)
	            getApplicationContext().getSystemService(ALARM_SERVICE);
	    // The target time is written before arming, so prefs always show when the current timer is
	    // due.
	    TimestampSetting.LAST_ALARM_SET.setTimestamp(prefs, epochMillis);
	    // RTC_WAKEUP fires at the wall-clock time even while the device sleeps, and the intent
	    // comes back through onStartCommand with EXTRA_ALARM_COUNT above 0.
	    alarm.set(AlarmManager.RTC_WAKEUP, epochMillis, pi);
	}
	
    // SendEvent:
    // sends state machine event to StateMachine
    // which handles this event.
    protected final void sendEvent(SaverEvent event){
    	// The event travels as its toString() text in extra_event, and each call starts
    	// StateMachine through startService rather than a direct call.
    	startService(new Intent(getApplicationContext(), StateMachine.class)
    		.setAction("com.elvaro.ggovernor.ACTION_NEW_EVENT")
    		.putExtra("extra_event", event.toString()));
    }
	
    
	// SetState:
	// sets SaverService state and stores it in prefs
    // synchronized because StateMachine use it
    // to set actual state and in this time SaverService can use it too
    protected final synchronized void setState(SaverState lastStatus){
        // A null argument only resets the field; prefs keep the last non-null state, which
        // updateForegroundNotification reads for the temporary-pause icon.
        if(lastStatus == null){
            state = SaverState.NULL;                    
        } else {
            state = lastStatus;
            ServiceStateSetting.LAST_SERVICE_STATE.setState(prefs, lastStatus);
        }
    }

    
    protected final  void cancelAlarm(){
	    // Rebuilt with the same request code, action and flags as setAlarm so that the cancel
	    // matches the armed timer.
	    final PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, 
	    		new Intent(getApplicationContext(), SaverService.class)
	    		.setAction("com.elvaro.ggovernor.TIMER_EXPIRED"), 0);
	    final AlarmManager alarm = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
	    alarm.cancel(pi);
	    // The stored timestamp is cleared together with the alarm, so prefs show no pending timer.
	    TimestampSetting.LAST_ALARM_SET.clear(prefs);	    
	}

    
    // Updates foreground notification
	protected final void updateForegroundNotification(){
    	// First, check if running in foreground is allowed
    	if(BoolSetting.SERVICE_RUN_FOREGROUND.getValue(prefs)) {
	    	// Icons from resources
	    	Intent resultIntent = new Intent(this, ConfigureActivity.class);
	    	// CLEAR_TOP with SINGLE_TOP brings an existing ConfigureActivity to the front instead
	    	// of stacking another copy.
	    	resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	
	    	final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
	    	
	    	// Three icons come from three independent flags; note the pause icon is inverted, so
	    	// IS_ACTIVE true shows pause_off.
	    	final int icon_sync = BoolSetting.RECONNECT_ACTIVE.getValue(prefs)
	    			? R.drawable.sync_on : R.drawable.sync_off;
	    	// Reads the state stored in prefs rather than the state field.
	    	final int icon_pause_temp = ServiceStateSetting.LAST_SERVICE_STATE.getState(prefs) == 
	    			SaverState.PAUSE_TEMP ? R.drawable.clock_on : R.drawable.clock_off;
	    	final int icon_pause = BoolSetting.IS_ACTIVE.getValue(prefs) 
	    			? R.drawable.pause_off : R.drawable.pause_on;
	    	
	    	// Create remote view and set fall back image and text to view
	    	final RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification);
	    	remoteView.setImageViewResource(R.id.notif_icon, R.drawable.logo_notif);
	    	remoteView.setTextViewText(R.id.notif_title, getString(R.string.app_name));
	    	
	    	// Set pause temporary icon's listener
	        remoteView.setImageViewResource(R.id.notif_icon_pause_temp, icon_pause_temp);
	        // All three buttons use request code 0, but their actions differ, so each gets its own
	        // PendingIntent and fires its own broadcast.
	        remoteView.setOnClickPendingIntent(R.id.notif_icon_pause_temp, 
	        		PendingIntent.getBroadcast(getApplicationContext(), 0, new 
	        		Intent("com.elvaro.ggovernor.ACTION_TOGGLE_PAUSE_TEMP"), 0));
	                
	    	// Set sync icon and listener 
	        remoteView.setImageViewResource(R.id.notif_icon_sync, icon_sync);
	        remoteView.setOnClickPendingIntent(R.id.notif_icon_sync, PendingIntent.
	        		getBroadcast(getApplicationContext(), 0, 
	                new Intent("com.elvaro.ggovernor.ACTION_TOGGLE_SYNC"), 0));
	        
	        // Set Active icon and listener
	        remoteView.setImageViewResource(R.id.notif_icon_pause, icon_pause);
	        remoteView.setOnClickPendingIntent(R.id.notif_icon_pause, PendingIntent.
	        		getBroadcast(getApplicationContext(), 0, 
	                new Intent("com.elvaro.ggovernor.ACTION_TOGGLE_PAUSE"), 0));                

	    	// Build notification and start it as foreground
	        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	        
	        // Online shows a fixed label; offline shows the label followed by the formatted time
	        // connectivity was lost.
	        if (BoolSetting.CONNECTIVITY_STATE.getValue(prefs)) {
				remoteView.setTextViewText(R.id.notif_text, 
						getString(R.string.connection_online));
	        } else {
				final String tmp = TimestampSetting.LAST_CONNECTIVITY_LOST_TIME.
						formatTime(prefs, getApplicationContext());
				remoteView.setTextViewText(R.id.notif_text, 
						getString(R.string.connection_offline_from) + " " + tmp);
	        }
	        
	        // STATUS_BAR_ICON chooses between the highest and lowest priority for the
	        // notification.
	        builder.setPriority(BoolSetting.STATUS_BAR_ICON.getValue(prefs) 
	        		? Notification.PRIORITY_MAX 
	        		: Notification.PRIORITY_MIN);
	        
			final Notification mNotification = builder.
	        		setSmallIcon(R.drawable.logo_notif)
	        		.setContentIntent(contentIntent)
	        		.setContent(remoteView)
	        		.build();
	        
	        // A fixed notification id means each call replaces the one ongoing notification
	        // instead of adding more.
	        startForeground(2456, mNotification);
	        
    	} else {
    		// When foreground running is disabled, passing true also removes the notification.
    		stopForeground(true);
    	}
    }
    
    
	// UpdateWidgets:
	// send intent to all types of widget to update images
    protected final void updateWidgets(){
 	    // Each provider receives only the ids of its own placed widgets; with none placed the
 	    // array is empty.
 	    final Intent widget2 = new Intent(getApplicationContext(), WidgetProvider2x1.class)
			.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
			.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
		AppWidgetManager.getInstance(getApplicationContext())
        .getAppWidgetIds(new ComponentName(this, WidgetProvider2x1.class)));
	    sendBroadcast(widget2);
	
	    final Intent widget1 = new Intent(getApplicationContext(), WidgetProvider1x1.class)
	    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
	    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, 
	    AppWidgetManager.getInstance(getApplicationContext())
	    .getAppWidgetIds(new ComponentName(this, WidgetProvider1x1.class)));
	    sendBroadcast(widget1);
	}

	// Handles alarm intents, otherwise starts or restores the service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        
        // Check if onStartCommand was received by alarm
        if(intent == null || intent.getExtras() == null || 
                intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) <= 0){
            // Start service if it's not running
            if(!BoolSetting.SERVICE_RUNNING.getValue(prefs)){
            	// Update last states
    	  		final NetworkInfo activeNetwork = ((ConnectivityManager) getApplicationContext().
    	  				getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

    	  		// No active network at all is stored as offline.
    	  		if(activeNetwork == null){
    	  			BoolSetting.CONNECTIVITY_STATE.setValue(prefs, false);
    	  		} else {
    		  		BoolSetting.CONNECTIVITY_STATE.setValue(prefs, activeNetwork.isConnected());
    	  		}
            	// CHOSEN_STATE 2 is reset to 0 on every fresh start, 3 is reset to 0 only when
            	// mobile data is enabled, and any other value is kept.
            	if(IntSetting.CHOSEN_STATE.getValue(prefs) == 2){
            		IntSetting.CHOSEN_STATE.setValue(prefs, 0);
            	} else {
                	if(IntSetting.CHOSEN_STATE.getValue(prefs) == 3){
                		if(dataManager.isMobileDataEnabled()){
                			IntSetting.CHOSEN_STATE.setValue(prefs, 0);                			
                		}
                	}
            	}
            	// Set before the event is sent, so a repeated start command finds the flag and
            	// does not send START_SERVICE twice.
            	BoolSetting.SERVICE_RUNNING.setValue(prefs, true);
                // Service wasn't running so send EVENT.START_SERVICE to state machine
                sendEvent(SaverEvent.START_SERVICE);                
            }else{
                // With the flag set and a known state, the early return skips the alarm setup and
                // notification refresh below.
                if(state == SaverState.NULL){
                    // Service was running but lost its internal state so
                    // restart it with EVENT.RESTART_SERVICE
                    sendEvent(SaverEvent.RESTART_SERVICE);
                } else {
                    // Service is running so do nothing
                    return START_STICKY;
                }
            }
                        
            // Set repeating alarms which can be used if this time is correct
            // Alarm intents carry EXTRA_ALARM_COUNT greater than 0
    		final AlarmManager alarm = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
    		// Each enabled daily alarm first fires at the stored calendar time and repeats every
    		// INTERVAL_DAY; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so re-running
    		// this path does not stack alarms.
    		PendingIntent sender;
    		
    		// Enable alarms use request code 0 and disable alarms code 1, while the sync and
    		// manager pairs differ by action, giving four distinct alarms.
    		if(BoolSetting.AUTO_ENABLE_SYNC.getValue(prefs)){
        		final Calendar cal = TimeSetting.AUTO_ENABLE_SYNC_TIME.getCalendar(prefs);
        	    Intent i = new Intent(getApplicationContext(), SaverService.class)
        	    .setAction("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC")
        	    .putExtra("sync_value", true);
        	    sender = PendingIntent.getService(getApplicationContext(), 0, i, 
        	            PendingIntent.FLAG_CANCEL_CURRENT);            

        	    // Schedule the alarm!
	    		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 
	    				AlarmManager.INTERVAL_DAY, sender);
    		}
    		
    		if(BoolSetting.AUTO_DISABLE_SYNC.getValue(prefs)){
        		final Calendar cal = TimeSetting.AUTO_DISABLE_SYNC_TIME.getCalendar(prefs);
        	    final Intent i = new Intent(getApplicationContext(), SaverService.class)
        	    .setAction("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC")
        	    .putExtra("sync_value", false);
        	    sender = PendingIntent.getService(getApplicationContext(), 1, i, 
        	            PendingIntent.FLAG_CANCEL_CURRENT);            
        	    // Schedule the alarm!
	    		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 
	    				AlarmManager.INTERVAL_DAY, sender);
    		}    		

    		if(BoolSetting.AUTO_ENABLE_MANAGER.getValue(prefs)){
        		final Calendar cal = TimeSetting.AUTO_ENABLE_MANAGER_TIME.getCalendar(prefs);
        	    Intent i = new Intent(getApplicationContext(), SaverService.class)
        	    .setAction("com.elvaro.ggovernor.ACTION_TOGGLE_MANAGER")
        	    .putExtra("sync_value", true);
        	    sender = PendingIntent.getService(getApplicationContext(), 0, i, 
        	            PendingIntent.FLAG_CANCEL_CURRENT);            

        	    // Schedule the alarm!
	    		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 
	    				AlarmManager.INTERVAL_DAY, sender);
    		}
    		
    		if(BoolSetting.AUTO_DISABLE_MANAGER.getValue(prefs)){
        		final Calendar cal = TimeSetting.AUTO_DISABLE_MANAGER_TIME.getCalendar(prefs);
        	    final Intent i = new Intent(getApplicationContext(), SaverService.class)
        	    .setAction("com.elvaro.ggovernor.ACTION_TOGGLE_MANAGER")
        	    .putExtra("sync_value", false);
        	    sender = PendingIntent.getService(getApplicationContext(), 1, i, 
        	            PendingIntent.FLAG_CANCEL_CURRENT);            
        	    // Schedule the alarm!
	    		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 
	    				AlarmManager.INTERVAL_DAY, sender);
    		}

    		// Refreshed after the start-up state is written, so the notification shows current
    		// connectivity and flags.
    		updateForegroundNotification();
    		
        } else {
        	// Started from Alarm
            if(intent.getExtras().getInt(Intent.EXTRA_ALARM_COUNT) > 0){
                // Intents without an alarm count never reach this branch, so only AlarmManager
                // deliveries are dispatched by action here.
                if(intent.getAction().equals("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC")){
                	final boolean syncValue = intent.getExtras().getBoolean("sync_value");
                	// The stored sync flag is updated first, then the state machine is reset so it
                	// acts on the new value.
                	BoolSetting.RECONNECT_ACTIVE.setValue(prefs, syncValue);
                    sendEvent(SaverEvent.RESET_STATE_MACHINE);
                } else if(intent.getAction().equals("com.elvaro.ggovernor.ACTION_TOGGLE_MANAGER")){
                	final boolean forceValue = intent.getExtras().
                			getBoolean("sync_value");
                	// A true value sends chosen state 0 and false sends 1.
                	if(forceValue)
                		ChosenStateBroadcast.CHOSEN_STATE.
                			send(SaverService.this, 0);
                	else
                		ChosenStateBroadcast.CHOSEN_STATE.
                			send(SaverService.this, 1);
                } else if(intent.getAction().equals("com.elvaro.ggovernor.TIMER_EXPIRED")){
                	// Delivered by the single timer armed through setAlarm.
                	sendEvent(SaverEvent.TIMER_EXPIRED);                	
                }                
            }

        }
        
        // START_STICKY asks the system to recreate the service after it is killed; the restart
        // arrives with a null intent and takes the start path above.
        return START_STICKY;
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();
    	// Published first so getInstance works as soon as creation begins.
    	instance = this;
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		prefs = getApplicationContext().getSharedPreferences("com.elvaro.ggovernor_preferences", 
				Context.MODE_PRIVATE);
		// Use LAST_WIFI_STATE to check if it isn't reset
		// by some system-caused shutdown of whole app
		// So Initialize it with value from system
		BoolSetting.LAST_WIFI_STATE.setValue(prefs, isWifiConnected());
		// Created before onStartCommand can call isMobileDataEnabled on it.
		dataManager = new DataManager(getApplicationContext());
		
		// If any blacklisted application is found, disable screen locker
		if(!DeviceUtils.findBlacklistedApps(getApplicationContext()).isEmpty() && 
				BoolSetting.UNLOCK_ACTIVE.getValue(prefs)){
			// Only changes anything while the unlock feature is on; NOTIFY_LOCKER_ISSUE records
			// that it was switched off for this reason.
			BoolSetting.UNLOCK_ACTIVE.setValue(prefs, false);
			BoolSetting.NOTIFY_LOCKER_ISSUE.setValue(prefs, true);			
		}
		
		// Registered last, after prefs and dataManager are assigned.
		screenNetworkReceiver.registerActions();
		serviceStateReceiver.registerActions();
	}
	
	public final boolean isLockPending(){
	    // Returns true if there is condition screen lock to be fulfilled
        final PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen off the method returns false without checking the keyguard.
        final boolean isScreenOn = powerMgr.isScreenOn(); 
        
		if(!isScreenOn){
			return false; 
		} else {
			// Screen is on => check screen lock is active and if so, then 
			// check if device is locked, if yes => screen Lock is active, otherwise no
			if(!BoolSetting.UNLOCK_ACTIVE.getValue(prefs) || !isKeyguardLocked()){
				return true;
			} else {
				return false;
			}
		}
	}

	// IsPluggedIn:
	// Returns true if battery is in state pluggedin
	public final boolean isPluggedIn(){
	    // Passing a null receiver returns the sticky battery intent without registering anything.
	    Intent intent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    // Only USB and AC count; any other plug type, or a missing extra read as -1, gives false.
	    return plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_AC;
	}
	

	
    @SuppressLint({ "InlinedApi", "NewApi" })
	public final boolean isAirplaneModeOn(){
    	boolean result;

    	final String base = Settings.System.AIRPLANE_MODE_ON;
    	// The airplane setting moved to Settings.Global on API 17; both reads default to 0,
    	// meaning off.
    	if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
    		result = Settings.System.getInt(getContentResolver(), base, 0) != 0;
		} else {
			result = Settings.Global.getInt(getContentResolver(), base, 0) != 0;
		}
    	
    	return result;
    }
	
    // Is_keyguard_locked
    public final boolean isKeyguardLocked(){
        KeyguardManager keyguardMgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Reports whether input is restricted by the keyguard.
        return keyguardMgr.inKeyguardRestrictedInputMode();
    }

    
	// IsWifiConnected:
	// returns true if wifi network is connected
    public final boolean isWifiConnected(){
    	ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	// Only CONNECTED counts, so a network still CONNECTING reads as false.
    	return mWifi.getState() == NetworkInfo.State.CONNECTED;
    }

	
	// IsInCall:
	// returns true if phone is call state 
    public final boolean isInCall(){
    	final TelephonyManager telephony = (TelephonyManager) 
    			getSystemService(Context.TELEPHONY_SERVICE); 
    	// Ringing and off-hook both count as in a call.
    	return telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE; 
    }

    // IsBatteryLow: returns true if battery is below threshold set 
    // in prefs menu
    public final boolean isBatteryLow(){
    	Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    	int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    	int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    	// Percentage uses integer division, e.g. level 7 of scale 50 gives 14, which is low
    	// against a threshold of "15", while 45 of 100 is not.
    	return (level * 100 / scale) <= Integer.
    			parseInt(StringSetting.LOW_BATTERY_LEVEL.getValue(prefs));
    }
    
    
	// IsMobileDataEnabled:
	// return true if system has enabled mobile data connection
    public final boolean isMobileDataEnabled(){
    	return dataManager.isMobileDataEnabled();    	
    }
    
    public final SharedPreferences getPreferences(){
    	return prefs;
    }
    
    protected final DataManager getDataManager(){
    	return this.dataManager;
    }

    // Returns state
    protected final SaverState getState(){
    	return this.state;
    }
    
	// isWhitelistedAppRunning() - check all currently running services
	// foreground processes and check if app is found
	public final boolean isWhitelistedAppRunning(){
		// Tethering wins first; otherwise, playing music with DONT_DISCONNECT_MUSIC on also
		// returns true without scanning services.
		if(dataManager.hasTetheredInterfaces()){
			return true; // Skip all other check if any interface is tethered
		} else if (!BoolSetting.DONT_DISCONNECT_MUSIC.getValue(prefs) || 
				!((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isMusicActive()){
			// Check running services only if DONT_DISCONNECT_MUSIC is disabled or music isn't played

			List<ActivityManager.RunningServiceInfo> allServices = activityManager.getRunningServices(100);
			Set<String> whitelistedPkgs = StringSetSetting.WHITELISTED_APP_LIST.getSet(prefs);
			
			for(ActivityManager.RunningServiceInfo info : allServices){
				// A match needs both a whitelisted package and a service running in the
				// foreground.
				if(whitelistedPkgs.contains(info.service.getPackageName()) && info.foreground){
					return true;
				}
			}
			
			return false;
		} else {
			return true;
		}
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is driven only through start intents.
        return null;
    }
    
    @Override
    public void onDestroy() {
		// Stop state machine and disable all possible alarms
		sendEvent(SaverEvent.STOP_SERVICE);
		// The four daily alarms are cancelled by rebuilding PendingIntents with the same action
		// and request codes 0 and 1; extras are not compared, so the sync_value stored in them
		// does not matter.
		final AlarmManager alarm = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
	    Intent i = new Intent(getApplicationContext(), SaverService.class)
	    .setAction("com.elvaro.ggovernor.ACTION_ALARM_TOGGLE_SYNC");
	    PendingIntent sender = PendingIntent.getService(getApplicationContext(), 0, i, 0);            
	    alarm.cancel(sender);	    
	    sender = PendingIntent.getService(getApplicationContext(), 1, i, 0); 
	    alarm.cancel(sender);

	    i = new Intent(getApplicationContext(), SaverService.class)
	    .setAction("com.elvaro.ggovernor.ACTION_TOGGLE_MANAGER");
	    sender = PendingIntent.getService(getApplicationContext(), 0, i, 0);            
	    alarm.cancel(sender);	    
	    sender = PendingIntent.getService(getApplicationContext(), 1, i, 0); 
	    alarm.cancel(sender);
	    
		// Clearing SERVICE_RUNNING makes the next onStartCommand take the full start path again.
		BoolSetting.LAST_WIFI_STATE.setValue(prefs, false);
		BoolSetting.SERVICE_RUNNING.setValue(prefs, false);
		// The GUI update is broadcast after the flags change, so listeners read the stopped state.
		AppBroadcast.UPDATE_GUI.send(getApplicationContext());
		screenNetworkReceiver.unregisterActions();
		serviceStateReceiver.unregisterActions();
		
		// Receivers are unregistered before the base teardown runs.
		super.onDestroy();
    }
    
	@Override
	public void onLowMemory() {
	}
	
}
