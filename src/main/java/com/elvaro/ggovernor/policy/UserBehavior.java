/*
 * Base class for the non-persistent, user-chosen states. USER_ON is the only event it handles
 * before handleState, and it sends that event to ALL_TO_START.
 */
package com.elvaro.ggovernor.policy;

import com.elvaro.ggovernor.prefs.StringSetting;

/**
 * Class modeling user behavior
 */
public abstract class UserBehavior extends StateBehavior {
    public UserBehavior(final short policy, final StringSetting setting) {
        super(policy, setting, Boolean.FALSE);
    }

    @Override
    public final TransitionRule handleIndependent(final SaverEvent evt) {
        switch (evt) {
            case USER_ON:
                return TransitionRule.ALL_TO_START;
        }
        // Any other event gets null, so it reaches the subclass's handleState.
        return null;
    }
}
