/*
 * Checks the settings rules the state machine's timers rest on: how each state's timer length
 * comes from its setting and unit, how a stored time of day becomes the next instant it occurs,
 * and that the whitelist set is read back as written.
 */
package com.elvaro.ggovernor.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvaro.ggovernor.prefs.StringSetSetting;
import com.elvaro.ggovernor.prefs.StringSetting;
import com.elvaro.ggovernor.prefs.TimeSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/** The rules the jobs rest on: timer units, daily times, the whitelist's storage. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.elvaro.ggovernor_preferences", Context.MODE_PRIVATE);

	@Test
	public void getSecondsCountsMinutesForTheLongTimers() {
		// Minute settings are multiplied by 60 and the wake setting is taken as seconds: 7 gives
		// 420 for SLEEPING_RECONN but 7 for WAKED, and 3 gives 180 for PAUSE_TEMP.
		prefs.edit().putString(StringSetting.RECONNECT_MINUTES.key, "7").putString(StringSetting.WAKE_SECONDS.key, "7")
				.putString(StringSetting.SLEEP_MODE_TEMP_MINUTES.key, "3").commit();
		assertEquals(420, SaverState.SLEEPING_RECONN.getSeconds(prefs));
		// 900 here, and 1800 and 180 below, come from settings this test leaves unset.
		assertEquals(900, SaverState.SLEEPING_FIRST_RECONN.getSeconds(prefs));
		assertEquals(180, SaverState.PAUSE_TEMP.getSeconds(prefs));
		assertEquals(1800, SaverState.IDLE_ON_WHITELIST.getSeconds(prefs));
		assertEquals(7, SaverState.WAKED.getSeconds(prefs));
		assertEquals(180, SaverState.PRESLEEP.getSeconds(prefs));
		// SLEEPING gives -1, matching its row in TransitionTableTest, which has no TIMER_EXPIRED
		// cell.
		assertEquals(-1, SaverState.SLEEPING.getSeconds(prefs));
	}

	@Test
	public void getCalendarGivesTheNextTimeOfDay() {
		Calendar now = Calendar.getInstance();
		Calendar past = (Calendar) now.clone();
		past.add(Calendar.MINUTE, -2);
		Calendar ahead = (Calendar) now.clone();
		ahead.add(Calendar.MINUTE, 2);
		// A time 2 minutes past must roll to tomorrow and one 2 minutes ahead stays today; both
		// land after now and less than 24 hours away with the same hour and minute.
		for (Calendar time : Arrays.asList(past, ahead)) {
			TimeSetting.AUTO_ENABLE_SYNC_TIME.setTime(prefs, time);
			Calendar next = TimeSetting.AUTO_ENABLE_SYNC_TIME.getCalendar(prefs);
			assertTrue(next.after(now));
			assertTrue(next.getTimeInMillis() - now.getTimeInMillis() < 24 * 3600 * 1000L);
			assertEquals(time.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));
			assertEquals(time.get(Calendar.MINUTE), next.get(Calendar.MINUTE));
		}
	}

	@Test
	public void whitelistSurvivesItsStorage() {
		Set<String> apps = new HashSet<>(Arrays.asList("com.example.maps", "org.example.music"));
		StringSetSetting.WHITELISTED_APP_LIST.setSet(prefs, new HashSet<>(apps));
		Set<String> stored = StringSetSetting.WHITELISTED_APP_LIST.getSet(prefs);
		// An empty entry the storage may add is dropped before the comparison.
		stored.remove("");
		assertEquals(apps, stored);
		StringSetSetting.WHITELISTED_APP_LIST.setSet(prefs, new HashSet<String>());
		assertTrue(StringSetSetting.WHITELISTED_APP_LIST.getSet(prefs).isEmpty());
	}
}
