/*
 * Runs the library end to end under Robolectric and prints each result. First it fetches price
 * points over HTTP from a local PricePointServer and waits for the JSON callback. Then it puts the
 * stub billing service behind a bind intent, binds, and asks for price points through the
 * Messenger protocol. Then it sends a pay intent through the stub PaymentMethods screen and reads
 * back its BillingResult. Last it opens the Payments web screen. Each step must finish before the
 * next reads its output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import biz.teldelor.TeldeLor.PaymentMethods;
import biz.teldelor.TeldeLor.TeldeLorService;
import biz.teldelor.api.BillingMethod;
import biz.teldelor.api.BillingMethods;
import biz.teldelor.api.BillingResult;
import biz.teldelor.api.Currency;
import biz.teldelor.api.PricePointListener;
import biz.teldelor.api.PricePoints;
import biz.teldelor.api.TeldeLorApi;
import biz.teldelor.objects.Request;
import biz.teldelor.stubs.PricePointServer;
import biz.teldelor.ui.Payments;
import biz.teldelor.utils.Pricepoints;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library as an app uses it, under Robolectric with the stand-ins of stubs/; it prints what
 * comes back and asserts nothing. Run: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only the JSON callback counts this down, so the await below returns once the HTTP answer
		// is delivered. It has no timeout, so a callback that never arrives hangs the run.
		final CountDownLatch done = new CountDownLatch(1);
		PricePointListener listener = new PricePointListener() {
			public void onTeldeLorPricePointsResult(JSONObject result) {
				System.out.println("Price points from the server: " + result);
				done.countDown();
			}
			public void onTeldeLorPricePointsResult(PricePoints result) {
				System.out.println("Price points from TeldeLor: " + result);
			}
			public void onUpdateComplete(Boolean success, int reasoncode) {
				System.out.println("TeldeLor update: success=" + success + " reason=" + reasoncode);
			}
		};

		// Host's part: the stand-in price-point server, and the setting pointed at it.
		PricePointServer server = new PricePointServer();
		// A null operator files this body under requests that name no operator.
		server.put("vendor1", null, "{\"status\":\"ok\",\"pricepoints\":[{\"currency\":\"USD\",\"value\":\"1\"}]}");
		// start() binds a free loopback port and returns its http address. The property points the
		// fetch at that address, so it is set before getPricePoints.
		System.setProperty("teldelor.pricepoints.server", server.start());
		new Pricepoints("vendor1", app, listener).getPricePoints();
		done.await();
		// Stopped only after the latch is released, so the answer has already been read.
		server.stop();

		// Host's part: the stand-in TeldeLor app, installed and bound, with one billing method.
		BillingMethod method = new BillingMethod();
		method.type = "SMS";
		Currency usd = new Currency();
		usd.currencycode = "USD";
		usd.lower = "1";
		usd.upper = "5";
		usd.step = "1";
		method.currencies = new Currency[] { usd };
		BillingMethods methods = new BillingMethods();
		methods.add(method);
		// Static on the service class, so every instance answers with these methods. They are set
		// before binding so the billing-methods reply carries them.
		TeldeLorService.setBillingMethods(methods);
		ComponentName service = new ComponentName("biz.teldelor.TeldeLor", "biz.teldelor.TeldeLor.TeldeLorService");
		// Registering the activity and routing the bind intent to a created service instance is
		// what makes isTeldeLorAvailable report true, as TeldeLorApiTest's installTeldeLor shows.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("biz.teldelor.TeldeLor", "biz.teldelor.TeldeLor.PaymentMethods"));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service,
				Robolectric.buildService(TeldeLorService.class).create().get().onBind(null));

		TeldeLorApi api = new TeldeLorApi(app, "vendor1");
		api.setPricePointListener(listener);
		System.out.println("TeldeLor installed: " + api.isTeldeLorAvailable(app));
		// Passing true also asks for an update at once. With the service's default result,
		// onUpdateComplete gets false and NETWORK_ERROR.
		api.doBindService(true);
		// Idling the main looper delivers the connection and the register message.
		// requestPricePoints does nothing useful before that.
		shadowOf(Looper.getMainLooper()).idle();
		api.requestPricePoints();
		// The reply is delivered here and yields one price point, SMS,USD,1,5,1.
		shadowOf(Looper.getMainLooper()).idle();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric does not launch the started activity. The intent is taken from the shadow
		// and PaymentMethods is built with it by hand.
		activity.startActivityForResult(api.preparePayIntent("2", "USD", "SMS", "user1", "Gold coins", "order-1"), 1);
		PaymentMethods payment = Robolectric.buildActivity(PaymentMethods.class,
				shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
		// PaymentMethods finishes in onCreate with RESULT_CANCELED. Its BillingResult has fSuccess
		// false and echoes the request's app id, amount, currency and reference.
		System.out.println("Payment: " + BillingResult.getFromBundle(shadowOf(payment).getResultIntent().getExtras()));
		api.doUnbindService();

		Request request = new Request();
		request.setApp_id("vendor1");
		request.setAmount("2");
		request.setCurrency("USD");
		request.setApp_ref("order-1");
		request.setTx_description("Gold coins");
		Payments payments = Robolectric.buildActivity(Payments.class,
				new Intent(app, Payments.class).putExtra("request", request)).setup().get();
		// The casts assume the first child of the content view is a layout whose first child is
		// the WebView.
		ViewGroup page = (ViewGroup) ((ViewGroup) payments.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Payments loads: " + shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
	}
}
