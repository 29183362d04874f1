/*
 * Tests TeldeLorApi against the stub billing service and PaymentMethods screen under Robolectric.
 * The test class is its own price-point listener, so callbacks land in fields the tests assert on.
 * installTeldeLor registers the billing app's activity and routes bind intents for its service
 * component to a created service instance, so both the availability check and messaging work.
 * idle() runs the main looper to deliver the connection and messages. tearDown resets the
 * service's static billing methods and update result, which would otherwise carry over to later
 * tests.
 */
package biz.teldelor.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import biz.teldelor.TeldeLor.PaymentMethods;
import biz.teldelor.TeldeLor.TeldeLorService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TeldeLorApiTest implements PricePointListener {
	private Application app;
	private TeldeLorApi api;
	private TeldeLorService service;
	private PricePoints pricePoints;
	/**
	 * This stays null until onUpdateComplete runs, so a null shows that no update reply came.
	 */
	private Boolean updateSuccess;
	private int updateReason;

	public void onTeldeLorPricePointsResult(PricePoints result) {
		pricePoints = result;
	}

	public void onUpdateComplete(Boolean success, int reasoncode) {
		updateSuccess = success;
		updateReason = reasoncode;
	}

	public void onTeldeLorPricePointsResult(JSONObject result) {
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		api = new TeldeLorApi(app, "vendor1");
		api.setPricePointListener(this);
	}

	@After
	public void tearDown() {
		TeldeLorService.setBillingMethods(new BillingMethods());
		TeldeLorService.setUpdateResult(false, TeldeLorApi.NETWORK_ERROR);
	}

	/** The Android system's part: TeldeLor is installed and its service bound. */
	private void installTeldeLor() {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("biz.teldelor.TeldeLor", "biz.teldelor.TeldeLor.PaymentMethods"));
		// Built through Robolectric so onCreate has run and its clients list can be checked.
		service = Robolectric.buildService(TeldeLorService.class).create().get();
		ComponentName name = new ComponentName("biz.teldelor.TeldeLor", "biz.teldelor.TeldeLor.TeldeLorService");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent().setComponent(name), name, service.onBind(null));
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Currency currency(String code, String lower, String upper, String step) {
		Currency c = new Currency();
		c.currencycode = code;
		c.lower = lower;
		c.upper = upper;
		c.step = step;
		return c;
	}

	@Test
	public void knowsWhetherTeldeLorIsInstalledAndOffersTheDownload() {
		assertFalse(api.isTeldeLorAvailable(app));
		installTeldeLor();
		assertTrue(api.isTeldeLorAvailable(app));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Shows a dialog. Its positive button starts a VIEW intent with request code 999 whose id
		// query parameter is the billing app's package.
		TeldeLorApi.downloadTeldeLor(activity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(999, store.requestCode);
		assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
		assertEquals("biz.teldelor.TeldeLor", store.intent.getData().getQueryParameter("id"));
	}

	@Test
	public void bindingRegistersAndAsksForTheUpdateAtOnce() {
		installTeldeLor();
		// Passing true registers and requests an update in one step. With the default service
		// result, the reply is false with NETWORK_ERROR.
		api.doBindService(true);
		idle();
		assertEquals(1, service.clients.size());
		assertEquals(Boolean.FALSE, updateSuccess);
		assertEquals(TeldeLorApi.NETWORK_ERROR, updateReason);

		// The static result is changed before asking again, so the second reply reports success.
		TeldeLorService.setUpdateResult(true, 0);
		api.requestUpdate();
		idle();
		assertEquals(Boolean.TRUE, updateSuccess);
	}

	@Test
	public void pricePointsComeFromEveryCurrencyOfEveryBillingMethod() {
		// This returns false while no service is bound.
		assertFalse(api.requestPricePoints());
		installTeldeLor();
		BillingMethods bms = new BillingMethods();
		BillingMethod sms = new BillingMethod();
		sms.type = "SMS";
		sms.currencies = new Currency[] { currency("KES", "10", "100", "10"), currency("USD", "1", "5", "1") };
		// A method with null currencies contributes no price point.
		BillingMethod none = new BillingMethod();
		none.type = "CARD";
		BillingMethod ussd = new BillingMethod();
		ussd.type = "USSD";
		// The lower and upper bounds are equal and the step is 0; the values pass through as
		// given.
		ussd.currencies = new Currency[] { currency("UGX", "500", "500", "0") };
		bms.add(sms);
		bms.add(none);
		bms.add(ussd);
		TeldeLorService.setBillingMethods(bms);

		// Passing false registers without an update request, which is why updateSuccess stays null
		// at the end.
		api.doBindService(false);
		// This is still false because the connection is only delivered when the looper idles.
		assertFalse(api.requestPricePoints());
		idle();
		assertTrue(api.requestPricePoints());
		idle();
		// Three points come from two SMS, none from CARD and one from USSD, in method order and
		// then currency order. Each serial reads type,code,lower,upper,step.
		assertEquals(3, pricePoints.fPricePoints.length);
		assertEquals("SMS,KES,10,100,10", pricePoints.fPricePoints[0].toSerial());
		assertEquals("SMS,USD,1,5,1", pricePoints.fPricePoints[1].toSerial());
		assertEquals("USSD,UGX,500,500,0", pricePoints.fPricePoints[2].toSerial());
		assertNull(updateSuccess);
	}

	@Test
	public void payingThroughTheStandInComesBackUnpaid() {
		installTeldeLor();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric does not launch the intent, so it is read from the shadow and PaymentMethods
		// is built with it by hand.
		activity.startActivityForResult(api.preparePayIntent("10", "KES", "SMS", "user1", "Gold coins", "ref7"), 5);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		PaymentMethods payment = Robolectric.buildActivity(PaymentMethods.class, started).setup().get();

		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		BillingResult result = BillingResult.getFromBundle(shadowOf(payment).getResultIntent().getExtras());
		assertFalse(result.fSuccess);
		assertEquals("vendor1", result.fAppid);
		assertEquals("10", result.fAmount);
		assertEquals("KES", result.fCurrency);
		assertEquals("ref7", result.fAppref);
	}

	@Test
	public void unbindingUnregistersAndUnbinds() {
		installTeldeLor();
		api.doBindService(false);
		idle();
		assertEquals(1, service.clients.size());
		api.doUnbindService();
		idle();
		assertEquals(0, service.clients.size());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		// Once unbound, there is no service to ask, so the request reports false.
		assertFalse(api.requestPricePoints());
	}
}
