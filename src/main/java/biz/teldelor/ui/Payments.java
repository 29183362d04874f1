/*
 * Runs a payment in a WebView: onCreate builds a transaction URL from the Request in the launch
 * intent and loads it, then the WebViewClient inspects each redirect. A URL containing "fail" or
 * "success" ends the activity at once, "Wrapper" turns the URL's query into an SMS, and "Ussd"
 * opens the dialer with a code. After an SMS is sent, two broadcast receivers and a 10-second
 * timer race; the first to fire dismisses the spinner and either finishes or shows an alert.
 * returnResult sets the result, unregisters the receivers if they were registered, and finishes.
 */
package biz.teldelor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import biz.teldelor.objects.Request;
import biz.teldelor.utils.Telephony;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class Payments extends Activity {
	WebView myWebView = null;
	private Bundle bundle;
	/**
	 * Set false when a page starts and true when it finishes; onPageFinished uses it with redirect
	 * to decide whether to dismiss the spinner.
	 */
	private boolean loadingFinished = true;
	private boolean redirect = false;
	private ProgressDialog progressDialog = null;
	private Request request = null;
	/**
	 * Set only by sendSms, which registers both receivers together, so this one flag tells
	 * returnResult that both can be unregistered; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private  boolean registered = false;
	/**
	 * SMS timeout; whichever receiver fires first cancels it and sets it to null.
	 */
	private Timer myTimer = null;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScrollView sv = new ScrollView(this);
		FrameLayout.LayoutParams svlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
	    sv.setLayoutParams(svlayoutParams);
	    
		myWebView = new WebView(this);
		sv.addView(myWebView);
		setContentView(sv);
		// The launch intent must carry a "request" extra holding a Request, or the next line or
		// the URL building throws NullPointerException.
		bundle = this.getIntent().getExtras();
		request = (Request) bundle.get("request");
		myWebView.getSettings().setJavaScriptEnabled(true);

		myWebView.setWebViewClient(new WebViewClient() {

			// Returning true stops the WebView from loading the URL itself. "fail" is tested
			// before "success", so ".../fail?x=success" ends with RESULT_CANCELED.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				System.out.println("Redirecting to :" + url);
				
				boolean ret = false;
				if (url.contains("fail")) { 
					System.out.println("Transaction cancelled");
					ret = true; 
					returnResult(RESULT_CANCELED);  
					return ret;
				} else {
					if (url.contains("success")) { 
						System.out.println("Transaction succeeded");
						ret = true; 
						returnResult(RESULT_OK);  
						return ret;
					} else {
						// For these two cases the handler's result is returned, so when the device
						// is not a ready phone they return false and the page loads normally.
						if (url.contains("Wrapper")) {
							return HandleSMS(url);
						} else {
							if (url.contains("Ussd")) {
								return HandleUssd(url);
							}
						}
					}				
				}	
				
				System.out.println("Redirecting to :" + url);
				
				return ret;
			}

			// progressDialog is created before loadUrl is called, so it is non-null here.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				System.out.println("PageStarted " + " to :" + url);
				loadingFinished = false;
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(" Loading...");
				progressDialog.setCancelable(true);
				progressDialog.show();
			}

			public void onPageFinished(WebView view, String url) {
				System.out.println("PageFinished " + " to :" + url);
				if (!redirect) {
					loadingFinished = true;
				}

				if (loadingFinished && !redirect) {
					if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} else {
					redirect = false;
				}
			}
		});

		// Must run before loadUrl, because onPageStarted uses the dialog.
		progressDialog = new ProgressDialog(this);

		try {
			// Each value except app_id is URL-encoded as UTF-8, e.g. "Pay now" becomes "Pay+now".
			// The fail and success callback URLs are fixed, and shouldOverrideUrlLoading matches
			// on those words.
			String urlload = "https://payments.example/WebClient/Transact?message="
					+ URLEncoder.encode(request.getTx_description(), "UTF-8")
					+ "&amount="
					+ URLEncoder.encode(request.getAmount(), "UTF-8")
					+ "&currency="
					+ URLEncoder.encode(request.getCurrency(), "UTF-8")
					+ "&vendor_id="
					+ request.getApp_id()
					+ "&txid="
					+ URLEncoder.encode(request.getApp_ref(), "UTF-8")
					+ "&appuser="
					+ URLEncoder.encode(request.getApp_user(), "UTF-8")
					+ "&operator="
					+ URLEncoder.encode(request.getSimoperator(), "UTF-8")
					+ "&istest=false&fail=http%3A%2F%2Fwww.myfailureurl.com&success=http%3A%2F%2Fwww.mysuccessurl.com";

			// The same phone and SIM check is repeated by HandleSMS and HandleUssd before they
			// act.
			if (Telephony.isPhone(this) && Telephony.isSimReady(this)) { 
				urlload = urlload + "&wrapper=true";
			}

			myWebView.loadUrl(urlload);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes the last "msg" query value; if there is none, the dialer opens with just "tel:#".
	 * Returns true only when the dialer was opened.
	 */
	private boolean HandleUssd(String url) {
		boolean ret = false;
		if (Telephony.isPhone(this) && Telephony.isSimReady(this)) {
			String message = "";
			try {
				List<NameValuePair> parameters = URLEncodedUtils.parse(
						new URI(url), "UTF-8");
				for (NameValuePair p : parameters) {
					if (p.getName().equals("msg")) {
						message = p.getValue();
					}
				}
				ret = true;
				openDialer(message);
			} catch (URISyntaxException e) {
				ret= false;
				e.printStackTrace();
			}

		}
		return ret;
	}

	/**
	 * Reads four query values, where a later duplicate overwrites an earlier one; the destination
	 * comes from "number", not from the template.
	 */
	private boolean HandleSMS(String url) {
		boolean ret = false;
		if (Telephony.isPhone(this) && Telephony.isSimReady(this)) {
			try {
				String keyword = "";
				String shortcode = "";
				String transaction_id = "";
				String smstemplate = "";
				List<NameValuePair> parameters = URLEncodedUtils.parse(
						new URI(url), "UTF-8");
				for (NameValuePair p : parameters) {
					if (p.getName().equals("keyword")) {
						keyword = p.getValue();
					}
					if (p.getName().equals("number")) {
						shortcode = p.getValue();
					}
					if (p.getName().equals("transaction_id")) {
						transaction_id = p.getValue();
					}
					if (p.getName().equals("smstemplate")) {
						smstemplate = p.getValue();
					}
				}
				String message = smstemplate;
				message = message.replace("sms://@shortcode/", "");
				message = message.replace("@keyword", keyword);
				message = message.replace("@apiversion", request.getVersion());
				message = message.replace("@application", request.getApp_id());
				message = message.replace("@amount", request.getAmount());
				message = message.replace("@currency", request.getCurrency());
				message = message.replace("@appreference", request.getApp_ref());
				message = message.replace("@transactionid", transaction_id);
				message = message.replace("@appuser", request.getApp_user());
				message = message.replace("@txdescription",
						request.getTx_description());

				ret = true;
				sendSms(shortcode, message);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Hands the original launch intent back as the result data.
	 */
	public void returnResult(int status) {
		Intent intent = getIntent();
		setResult(status, intent);	
		if (registered){
			unregisterReceiver(this.sender); 
			unregisterReceiver(this.deliverer);	
		}
	    finish();
	}

	/**
	 * Steps back through the WebView history before leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * ACTION_DIAL only fills in the dialer, with "#" appended, and does not place the call;
	 * request code 101 links it to onActivityResult.
	 */
	public void openDialer(String number) {
		Intent dial = new Intent();
		dial.setAction(Intent.ACTION_DIAL);
		dial.setData(Uri.parse("tel:" + number +"#"));
		startActivityForResult(dial, 101);
	}

	/**
	 * Any return from the dialer finishes with RESULT_OK, whatever resultCode it gives.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 101) {
	        this.returnResult(RESULT_OK);
	    }
	}

	
	public void sendSms(String number, String message) {
		// In test mode nothing is sent; the alert's OK button finishes with RESULT_OK.
		if (request.getIstest()){
			showMessage("Would send SMS:"+message, RESULT_OK);
		} else {
			SmsManager sms = SmsManager.getDefault();
	
	
			// ---SENDING SMS---
	        String SENT = "SMS_SENT";
	        String DELIVERED = "SMS_DELIVERED";
	
	        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for the
	        // same action.
	        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0,
	                new Intent(SENT), PendingIntent.FLAG_CANCEL_CURRENT);
	        // The receivers are registered before sending so that no report is missed.
	        this.registerReceiver(this.sender, new IntentFilter(SENT));
	
	        PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
	                new Intent(DELIVERED), PendingIntent.FLAG_CANCEL_CURRENT);
	        this.registerReceiver(this.deliverer, new IntentFilter(DELIVERED));
	        registered = true;
	
	        sms.sendTextMessage(number, null, message, sentPI, deliverPI);
	        progressDialog.show();
	        
	        
	    	// Fires after 10000 ms unless a receiver cancels it first; Problem runs on the timer
	    	// thread, which is why it posts its work to the UI thread.
	    	myTimer = new Timer();
	    	myTimer.schedule(new TimerTask() {
	    	    @Override
	    	    public void run() { Problem();}
	    	}, 10000);
		}
	}

	
	/**
	 * On timeout it dismisses the spinner and shows an alert whose OK button finishes with
	 * RESULT_CANCELED.
	 */
	public void Problem(){
		this.runOnUiThread(new Thread(new Runnable() {
	        public void run() {
	        	if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
        		  progressDialog.dismiss();
        		}
	    	    showMessage("Communication Error", RESULT_CANCELED);
	        }
		}));
	}
	
	/**
	 * Handles the sent report. A result code not listed leaves message null and error true, so an
	 * empty alert appears. On success returnResult unregisters both receivers, so no delivery
	 * report is handled afterwards.
	 */
	BroadcastReceiver sender = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Cancelling here keeps Problem from firing after a report has arrived.
        	if (myTimer != null){
        		myTimer.cancel();
        		myTimer.purge();
	    	    myTimer = null;
        	}
        	String message = null;
        	boolean error = true;
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                	message = "Success";
                	error = false;
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    message = "Error: Make sure you have enough airtime for the transaction!";
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                	message = "Error: No service";
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                	message = "Error:";
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                	message = "Error: Radio off";
                    break;
            }
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
        		  progressDialog.dismiss();
        	}
            if (error){
            	showMessage(message, RESULT_CANCELED);
            } else {
            	returnResult(RESULT_OK);
            }
        }
    };
    /**
     * Handles the delivery report; any code other than RESULT_OK is treated as an error.
     */
    BroadcastReceiver deliverer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (myTimer != null){
        		myTimer.cancel();
        		myTimer.purge();
	    	    myTimer = null;
        	}
        	String message = null;
        	boolean error = true;
            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                	message = "Success";
                	error = false;
                    break;
                case Activity.RESULT_CANCELED:
                	message = "Error";
                    break;
            }
            if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
        		  progressDialog.dismiss();
        		}
            if (error){
            	showMessage(message, RESULT_CANCELED);
            } else {
            	returnResult(RESULT_OK);
            }
        }
    };
    
    /**
     * Only the OK button calls returnResult; dismissing the dialog any other way leaves the
     * activity open. No dialog is shown once the activity is finishing.
     */
    public void showMessage(String msg, final int resultcode) {
    	AlertDialog.Builder alertbox= new AlertDialog.Builder(this);    
        alertbox.setMessage(msg);    
        alertbox.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
        	public void onClick(DialogInterface dialog, int which) {
        		returnResult(resultcode);
            }    
        });  
        if (!isFinishing())
        	alertbox.show();    
    }
}
