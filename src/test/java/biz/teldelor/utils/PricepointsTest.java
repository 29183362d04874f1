/*
 * Tests Pricepoints against a local PricePointServer whose address is set in the
 * teldelor.pricepoints.server system property. Bodies are registered per vendor and operator, with
 * a null operator for requests that name none. fetch sets the SIM operator, then waits up to 20
 * seconds on a latch released by the JSON callback. tearDown stops the server and clears the
 * property so neither carries into later tests.
 */
package biz.teldelor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import biz.teldelor.api.PricePointListener;
import biz.teldelor.api.PricePoints;
import biz.teldelor.stubs.PricePointServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PricepointsTest {
	private PricePointServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new PricePointServer();
		server.put("vendor1", "63902", "{\"status\":\"ok\",\"pricepoints\":[{\"currency\":\"KES\",\"value\":\"10\"}]}");
		server.put("vendor1", null, "{\"status\":\"ok\",\"pricepoints\":[{\"currency\":\"USD\",\"value\":\"1\"}]}");
		server.put("broken", null, "<html>not json</html>");
		System.setProperty("teldelor.pricepoints.server", server.start());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("teldelor.pricepoints.server");
	}

	private JSONObject fetch(String appId, String simOperator) throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		// A one-element array lets the anonymous listener hand its result back to this method.
		final JSONObject[] result = new JSONObject[1];
		final CountDownLatch done = new CountDownLatch(1);
		new Pricepoints(appId, app, new PricePointListener() {
			public void onTeldeLorPricePointsResult(JSONObject r) {
				result[0] = r;
				done.countDown();
			}
			public void onTeldeLorPricePointsResult(PricePoints r) {
			}
			public void onUpdateComplete(Boolean success, int reasoncode) {
			}
		}).getPricePoints();
		// The test fails here rather than hanging when no callback arrives.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		return result[0];
	}

	@Test
	public void aVendorsPricePointsComeBackChosenByTheSimOperator() throws Exception {
		// Operator 63902 picks the KES body. An empty operator picks the body registered with a
		// null operator.
		assertEquals("{\"status\":\"ok\",\"pricepoints\":[{\"currency\":\"KES\",\"value\":\"10\"}]}",
				fetch("vendor1", "63902").toString());
		assertEquals("{\"status\":\"ok\",\"pricepoints\":[{\"currency\":\"USD\",\"value\":\"1\"}]}",
				fetch("vendor1", "").toString());
	}

	@Test
	public void failuresBecomeErrorObjects() throws Exception {
		// Each failure comes back through the same JSON callback as a status error object. An
		// unknown vendor gets a 404, a non-JSON body gives a data error, and a stopped server
		// gives a network error.
		assertEquals("{\"status\":\"error\",\"message\":\"http error 404\"}", fetch("unknown", "").toString());
		assertEquals("{\"status\":\"error\",\"message\":\"data error\"}", fetch("broken", "").toString());
		server.stop();
		assertEquals("{\"status\":\"error\",\"message\":\"network error\"}", fetch("vendor1", "").toString());
	}
}
