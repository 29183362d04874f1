/*
 * Tests the Payments screen by starting it with a Request extra and driving its WebView client
 * directly with redirect URLs. phone() sets the telephony feature and SIM state. These decide
 * whether the transact URL asks for the wrapper and whether SMS or USSD redirects are acted on.
 * Success and fail redirects finish with RESULT_OK or RESULT_CANCELED. A wrapper redirect sends a
 * text, or in test mode shows it in a dialog, and a USSD redirect opens the dialer.
 */
package biz.teldelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebViewClient;

import biz.teldelor.objects.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
	private Application app;
	private Request request;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		request = new Request();
		request.setApp_id("vendor1");
		request.setAmount("10");
		request.setCurrency("KES");
		request.setApp_ref("ref 1");
		request.setApp_user("user@x");
		request.setTx_description("Gold coins");
		// This operator value appears as the operator parameter of the transact URL.
		request.setSimoperator("63902");
	}

	private void phone(boolean telephony, int simState) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(simState);
	}

	private Payments start() {
		Intent intent = new Intent(app, Payments.class);
		intent.putExtra("request", request);
		return Robolectric.buildActivity(Payments.class, intent).setup().get();
	}

	private boolean redirect(Payments payments, String url) {
		// Calling shouldOverrideUrlLoading directly stands for the page navigating. It returns
		// true when the screen handled the URL itself.
		WebViewClient client = shadowOf(payments.myWebView).getWebViewClient();
		return client.shouldOverrideUrlLoading(payments.myWebView, url);
	}

	private String clickOk() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs work posted by the button handler before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void loadsTheTransactAddressWithWrapperOnlyOnAReadyPhone() {
		phone(true, TelephonyManager.SIM_STATE_READY);
		String url = shadowOf(start().myWebView).getLastLoadedUrl();
		// Values are URL-encoded, so a space becomes + and @ becomes %40. istest defaults to
		// false, and wrapper=true is added only with telephony and a READY SIM.
		assertEquals("https://payments.example/WebClient/Transact?message=Gold+coins&amount=10&currency=KES"
				+ "&vendor_id=vendor1&txid=ref+1&appuser=user%40x&operator=63902&istest=false"
				+ "&fail=http%3A%2F%2Fwww.myfailureurl.com&success=http%3A%2F%2Fwww.mysuccessurl.com&wrapper=true", url);

		phone(true, TelephonyManager.SIM_STATE_ABSENT);
		// An absent SIM, or no telephony feature, leaves the wrapper parameter out.
		assertFalse(shadowOf(start().myWebView).getLastLoadedUrl().contains("wrapper"));
		phone(false, TelephonyManager.SIM_STATE_READY);
		assertFalse(shadowOf(start().myWebView).getLastLoadedUrl().contains("wrapper"));
	}

	@Test
	public void successAndFailRedirectsEndTheScreen() {
		Payments payments = start();
		// The status query value decides the result code: success gives RESULT_OK and fail gives
		// RESULT_CANCELED.
		assertTrue(redirect(payments, "https://payments.example/done?status=success"));
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());

		payments = start();
		assertTrue(redirect(payments, "https://payments.example/done?status=fail"));
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payments).getResultCode());
	}

	/**
	 * The number parameter becomes the destination, and the decoded template's @ placeholders are
	 * filled in order. With keyword PAY and version 1.2.5, app vendor1, amount 10 and currency
	 * KES, reference "ref 1", transaction tx9, user user@x and description "Gold coins", the
	 * result is MESSAGE.
	 */
	private static final String WRAPPER = "https://payments.example/Wrapper?keyword=PAY&number=20567"
			+ "&transaction_id=tx9&smstemplate=sms%3A%2F%2F%40shortcode%2F%40keyword+%40apiversion+%40application"
			+ "+%40amount+%40currency+%40appreference+%40transactionid+%40appuser+%40txdescription";
	private static final String MESSAGE = "PAY 1.2.5 vendor1 10 KES ref 1 tx9 user@x Gold coins";

	@Test
	public void smsInTestModeAsksAndOkEndsWithResultOk() {
		phone(true, TelephonyManager.SIM_STATE_READY);
		// In test mode no text is sent. A dialog shows "Would send SMS:" followed directly by the
		// message, and OK finishes with RESULT_OK.
		request.setIstest(true);
		Payments payments = start();
		assertTrue(redirect(payments, WRAPPER));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("Would send SMS:" + MESSAGE, clickOk());
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());
	}

	private ShadowSmsManager.TextSmsParams sendLive(Payments payments) {
		assertTrue(redirect(payments, WRAPPER));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("20567", sms.getDestinationAddress());
		assertEquals(MESSAGE, sms.getText());
		return sms;
	}

	@Test
	public void liveSmsIsSentAndItsSentResultEndsTheScreen() throws Exception {
		phone(true, TelephonyManager.SIM_STATE_READY);
		Payments payments = start();
		// Firing the sent intent with RESULT_OK plays the radio's report, and idling delivers it
		// so the screen finishes.
		sendLive(payments).getSentIntent().send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());

		payments = start();
		// An error code shows "Error: No service", and OK then finishes with RESULT_CANCELED.
		sendLive(payments).getSentIntent().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error: No service", clickOk());
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payments).getResultCode());
	}

	@Test
	public void ussdOpensTheDialerAndItsReturnEndsWithResultOk() {
		phone(true, TelephonyManager.SIM_STATE_READY);
		Payments payments = start();
		// The msg value becomes the dial number with # appended, giving tel:*144*10#.
		assertTrue(redirect(payments, "https://payments.example/Ussd?msg=*144*10"));
		Intent dial = shadowOf(payments).getNextStartedActivityForResult().intent;
		assertEquals("android.intent.action.DIAL", dial.getAction());
		assertEquals("tel:*144*10#", dial.getDataString());
		// Even a cancelled return from the dialer ends the screen with RESULT_OK.
		shadowOf(payments).receiveResult(dial, Activity.RESULT_CANCELED, null);
		assertTrue(payments.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payments).getResultCode());
	}

	@Test
	public void withoutAReadySimNeitherSmsNorUssdHappens() {
		// PIN_REQUIRED is not READY. Both redirects return false, nothing is sent or started, and
		// the screen stays open.
		phone(true, TelephonyManager.SIM_STATE_PIN_REQUIRED);
		Payments payments = start();
		assertFalse(redirect(payments, WRAPPER));
		assertFalse(redirect(payments, "https://payments.example/Ussd?msg=*144*10"));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(shadowOf(payments).getNextStartedActivity());
		assertFalse(payments.isFinishing());
	}
}
