package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the null behavior, that is the behavior related to the NullState
 */
public final class NullBehavior extends UserBehavior {

	protected NullBehavior() {
		super(DATA_USER_MANUAL, null);
	}

	/**
	 * Every event, USER_ON included, sends the NULL state to start.
	 */
	@Override
	public final TransitionRule handleState(SaverService service,
			SaverEvent event) {
		return TransitionRule.ALL_TO_START;
	}

}
