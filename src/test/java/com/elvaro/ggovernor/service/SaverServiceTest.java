package com.elvaro.ggovernor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elvaro.ggovernor.Phone;
import com.elvaro.ggovernor.policy.SaverState;
import com.elvaro.ggovernor.prefs.BoolSetting;
import com.elvaro.ggovernor.prefs.ServiceStateSetting;
import com.elvaro.ggovernor.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaverServiceTest {
	private final Phone phone = new Phone();

	private SaverState state() {
		return ServiceStateSetting.LAST_SERVICE_STATE.getState(phone.prefs);
	}

	@Test
	public void startReachesTheStateOfThePhone() {
		DeviceUtils.startSaverService(phone.app);
		phone.deliver();
		assertTrue(BoolSetting.SERVICE_RUNNING.getValue(phone.prefs));
		assertEquals(SaverState.ON, state());
		assertTrue(BoolSetting.IS_ACTIVE.getValue(phone.prefs));
	}
}
