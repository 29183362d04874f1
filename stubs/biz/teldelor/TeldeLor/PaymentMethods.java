package biz.teldelor.TeldeLor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import biz.teldelor.api.BillingResult;
import biz.teldelor.api.objects.Request;

/**
 * Stand-in for the PaymentMethods screen of the separate TeldeLor billing app. It takes no payment:
 * every request is answered unpaid, RESULT_CANCELED with a BillingResult whose fSuccess is false.
 */
public class PaymentMethods extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Request request = (Request) getIntent().getSerializableExtra("request");
		BillingResult result = new BillingResult();
		result.setRequestParms(request);
		result.fSuccess = false;
		Intent data = new Intent();
		data.putExtras(result.addToBundle(new Bundle()));
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
