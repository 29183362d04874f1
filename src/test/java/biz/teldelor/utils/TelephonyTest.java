/*
 * Checks the Telephony helpers against values set on Robolectric's TelephonyManager shadow.
 */
package biz.teldelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class TelephonyTest {
	@Test
	public void reportsTheSimAndThePhone() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

		tm.setSimOperator("");
		// An empty SIM operator is reported as "000".
		assertEquals("000", Telephony.getSimOperator(app));
		tm.setSimOperator("63902");
		assertEquals("63902", Telephony.getSimOperator(app));

		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(Telephony.isSimReady(app));
		tm.setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		// PIN_REQUIRED counts as not ready; only READY was seen to give true.
		assertFalse(Telephony.isSimReady(app));

		tm.setDeviceId("356938035643809");
		tm.setLine1Number("+254700000001");
		// The device id and line number come back exactly as set on the shadow.
		assertEquals("356938035643809", Telephony.getImei(app));
		assertEquals("+254700000001", Telephony.getMsisdn(app));
	}
}
