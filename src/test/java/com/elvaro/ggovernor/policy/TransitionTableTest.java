/*
 * Checks the whole transition table: each parameter pairs a state with a text row of "EVENT RULE"
 * cells, and the test asks that state to dispatch every SaverEvent against a service created with
 * default settings, comparing each answer with the row. Shared strings hold the cells most rows
 * have in common; the PAUSE rows leave them out, so pauses ignore power, airplane and wifi
 * changes.
 */
package com.elvaro.ggovernor.policy;

import static com.elvaro.ggovernor.policy.SaverState.*;
import static org.junit.Assert.assertEquals;

import com.elvaro.ggovernor.service.SaverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Each state's behaviour against every event, with the default settings, the screen unlocked and
 * no whitelisted app: the cells not listed stay on the state (ALL_TO_SELF).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TransitionTableTest {
	/**
	 * Answers shared by every active state: power, airplane and wifi connecting restart from
	 * scratch, and the whitelist and user events go to their own states.
	 */
	private static final String INDEPENDENT = "POWER_CONNECTED ALL_TO_START, AIRPLANE_ON ALL_TO_START, "
			+ "WIFI_CONNECTED ALL_TO_START, WHITELISTED_SERVICE_ON DEF_TO_IDLE_ON_WHITELIST, "
			+ "USER_PAUSE_TEMP_ON DEF_TO_PAUSE_TEMP, USER_PAUSE_ON DEF_TO_PAUSE, USER_DATA_CHANGE DEF_TO_PAUSE_4_MAN_CHANGE";
	private static final String SLEEPING_ROW = INDEPENDENT
			+ ", SCREEN_ON DEF_TO_ON, SCREEN_UNLOCK DEF_TO_ON, CALL_STARTED DEF_TO_IDLE_OFF";
	private static final String IDLE_ROW = INDEPENDENT + ", CALL_ENDED ALL_TO_START, AIRPLANE_OFF ALL_TO_START, "
			+ "WIFI_DISCONNECTED ALL_TO_START, POWER_DISCONNECTED ALL_TO_START";

	@Parameters(name = "{0}")
	public static Collection<Object[]> table() {
		// NULL has no row and answers ALL_TO_START to every event; the ON row reads as ON plus
		// SCREEN_OFF gives DEF_TO_PRESLEEP, and so on.
		return Arrays.asList(new Object[][] {
				{ NULL, null },
				{ ON, INDEPENDENT + ", CALL_STARTED DEF_TO_IDLE_ON_PHONE, SCREEN_OFF DEF_TO_PRESLEEP" },
				{ WAKED, INDEPENDENT + ", SCREEN_UNLOCK DEF_TO_ON, TIMER_EXPIRED DEF_TO_SLEEPING_RECONN, "
						+ "CALL_STARTED DEF_TO_IDLE_ON_PHONE" },
				{ PRESLEEP, INDEPENDENT + ", SCREEN_ON DEF_TO_ON, SCREEN_UNLOCK DEF_TO_ON, "
						+ "TIMER_EXPIRED DEF_TO_SLEEPING_FIRST_RECONN, CALL_STARTED DEF_TO_IDLE_ON_PHONE" },
				{ SLEEPING, SLEEPING_ROW },
				{ SLEEPING_RECONN, SLEEPING_ROW + ", TIMER_EXPIRED DEF_TO_WAKED" },
				{ SLEEPING_FIRST_RECONN, SLEEPING_ROW + ", TIMER_EXPIRED DEF_TO_WAKED" },
				{ IDLE_OFF, IDLE_ROW },
				{ IDLE_ON, IDLE_ROW },
				{ IDLE_ON_PHONE, INDEPENDENT + ", CALL_ENDED ALL_TO_START, TIMER_EXPIRED DEF_TO_IDLE_OFF" },
				{ PAUSE_TEMP, "USER_ON ALL_TO_START" },
				{ PAUSE_4_MAN_CHANGE, "USER_ON ALL_TO_START" },
				{ PAUSE, "USER_ON ALL_TO_START, USER_PAUSE_TEMP_ON DEF_TO_PAUSE_TEMP" },
				{ IDLE_ON_WHITELIST, INDEPENDENT + ", WHITELISTED_SERVICE_OFF ALL_TO_START, TIMER_EXPIRED ALL_TO_START" } });
	}

	private final SaverState state;
	private final Map<SaverEvent, TransitionRule> row = new HashMap<>();

	/** A null row: every event starts anew. */
	public TransitionTableTest(SaverState state, String row) {
		this.state = state;
		// Fills every event first with the fallback, so a cell only overrides; a misspelled name
		// makes valueOf throw and fails the run.
		for (SaverEvent event : SaverEvent.values())
			this.row.put(event, row == null ? TransitionRule.ALL_TO_START : TransitionRule.ALL_TO_SELF);
		if (row != null)
			for (String cell : row.split(", ")) {
				// "SCREEN_OFF DEF_TO_PRESLEEP" splits into the event SCREEN_OFF and the rule
				// DEF_TO_PRESLEEP.
				String[] parts = cell.split(" ");
				this.row.put(SaverEvent.valueOf(parts[0]), TransitionRule.valueOf(parts[1]));
			}
	}

	@Test
	public void eachEventGivesItsTransition() {
		// The service is created but not started, so the answers come from the default settings
		// the table assumes.
		SaverService service = Robolectric.buildService(SaverService.class).create().get();
		for (SaverEvent event : SaverEvent.values())
			assertEquals(state + " + " + event, row.get(event), state.dispatch(service, event));
	}
}
