package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.service.SaverService;

/**
 * Class modeling the behavior of a mobile digital object in state PAUSE
 */
public final class PauseBehavior extends UserBehavior {
	public PauseBehavior() {
        super(DATA_USER_MANUAL, null);
	}

	/**
	 * UserBehavior does not handle USER_PAUSE_TEMP_ON, so PAUSE must switch to PAUSE_TEMP here.
	 */
	@Override
	public final TransitionRule handleState(SaverService service, SaverEvent evt) {
		switch (evt) {
			case USER_PAUSE_TEMP_ON:
				return TransitionRule.DEF_TO_PAUSE_TEMP;
		}
		return TransitionRule.ALL_TO_SELF;
	}
}
