/*
 * Acts as the client side of the TeldeLor app: it builds intents for that app's screens and
 * exchanges Messenger messages with its TeldeLorService. doBindService binds only if the payment
 * screen resolves. onServiceConnected then registers mMessenger as the reply address and, if auto
 * is set, sends an update request. requestPricePoints and requestUpdate send the extras of a
 * freshly built request intent, and IncomingHandler turns the replies into PricePointListener
 * calls, flattening billing methods into price points. Every prepare method overwrites the shared
 * request field, and the appref last passed to preparePayIntent goes into every later request.
 */
package biz.teldelor.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;

import biz.teldelor.api.objects.Request;

import java.util.List;

/**
 * Client for the separate TeldeLor app: builds intents for its screens and talks to its service
 * over Messenger. Bind first, or requests return false.
 */
public class TeldeLorApi {

	/**
	 * Copied from doBindService's argument and read when the connection comes up; it is true until
	 * doBindService is first called.
	 */
	private boolean auto=true;
	private Request request=null;
	
	/**
	 * Receives both kinds of reply from IncomingHandler, so set it before sending requests,
	 * because replies are dispatched to it directly.
	 */
	PricePointListener pricepointlistener=null;
	/**
	 * Empty until preparePayIntent is called; after that, its last value goes into every request
	 * built by prepareBaseRequest.
	 */
	private String appref="";
	public void setPricePointListener(PricePointListener listener) {
		pricepointlistener=listener;
	}

	public TeldeLorApi(Context context, String appId) {
		fContext = context;
		fAppId = appId;
	}

	public boolean getIsTest() {
		return fIsTest;
	}

	public void setTest(boolean isTest) {
		fIsTest = isTest;
	}

	/**
	 * Falls back to the literal "this Application" when the package lookup fails, so the dialog
	 * text always has a name.
	 */
	private static String getApplicationName(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (String) (ai != null ? pm
				.getApplicationLabel(ai) : "this Application");
	}

	/**
	 * Shows a confirm dialog: OK opens the TeldeLor listing on Google Play with a plain
	 * ACTION_VIEW intent, and Cancel only dismisses the dialog.
	 */
	public static void downloadTeldeLor(final Context context) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		String appname = getApplicationName(context);
		alertbox.setMessage("The TeldeLor Application is required for this application."
				+ "TeldeLor is a Trusted Source for InApp billing, which is required for "
				+ appname + ". Click OK to download and install TeldeLor.");
		alertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=biz.teldelor.TeldeLor"));
						context.startActivity(browserIntent);
					}
				});
		alertbox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertbox.show();
	}

	/**
	 * Java picks this overload whenever the argument's static type is Activity. It shows the same
	 * dialog, but OK starts the view with startActivityForResult, so the result reaches this
	 * activity's onActivityResult under request code 999.
	 */
	public static void downloadTeldeLor(final Activity context) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		String appname = getApplicationName(context);
		alertbox.setMessage("The TeldeLor Application is required for this application."
				+ "TeldeLor is a Trusted Source for InApp billing, which is required for "
				+ appname + ". Click OK to download and install TeldeLor!");
		alertbox.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://play.google.com/store/apps/details?id=biz.teldelor.TeldeLor"));
						context.startActivityForResult(browserIntent, 999);
					}
				});
		alertbox.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertbox.show();
	}

	/**
	 * Looks for the PaymentMethods activity; an empty result means TeldeLor is not installed.
	 */
	public boolean isTeldeLorAvailable(Context context) {
		PackageManager packageManager = context.getPackageManager();

		// The intent is needed only for its component name, but building it also replaces the
		// request field.
		Intent intent = prepareBillingMethodIntent();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Returns false when not bound, not yet connected, or the send fails; the reply arrives later in
	 * IncomingHandler, not as the return value.
	 */
	public boolean requestPricePoints() {
		Intent intent = prepareBillingMethodIntent();
		// Only the extras are sent, meaning the bundle holding the "request" object built for the
		// payment screen.
		Bundle extras = intent.getExtras();
		boolean retVal = true;
		Message msg = Message
				.obtain(null, MSG_GET_BILLING_METHODS, hashCode(), 0);
		msg.setData(extras);
		// The service answers to replyTo, and IncomingHandler processes that answer.
		msg.replyTo = mMessenger;
		try {
			// mIsBound alone is not enough, because mService stays null until onServiceConnected
			// runs and becomes null again after a disconnect.
			if (mIsBound && mService != null) {
				mService.send(msg);
			} else {
				retVal = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			retVal = false;
		}

		return retVal;
	}
	
	public boolean requestUpdate() {
		// Sends the same way as requestPricePoints, but the request names the update operation and
		// the answer arrives as UPDATE_BILLING_METHODS.
		Intent intent = prepareUpdateIntent();
		Bundle extras = intent.getExtras();
		boolean retVal = true;
		Message msg = Message
				.obtain(null, UPDATE_BILLING_METHODS, hashCode(), 0);
		msg.setData(extras);
		msg.replyTo = mMessenger;
		try {
			if (mIsBound && mService != null) {
				mService.send(msg);
			} else {
				retVal = false;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			retVal = false;
		}

		return retVal;
	}

	public static final int SERVERERROR = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int NOSIMOPERATOR = 3;
	/**
	 * Sent as the request version by prepareBaseRequest; it is a mutable static, so changing it
	 * affects requests from every instance.
	 */
	public static String version = "V1.3.2";
	/**
	 * These what codes are shared with the service, and IncomingHandler dispatches only 99, 98 and
	 * 3.
	 */
	public static final int MSG_GET_PRICE_POINTS = 100;
	public static final int MSG_GET_BILLING_METHODS=99;
	public static final int UPDATE_BILLING_METHODS=98;
	public  static final int MSG_DO_BILLING=4;
	static final int MSG_SET_VALUE = 3;	
	public static final int MSG_UNREGISTER_CLIENT = 2;
	public static final int MSG_REGISTER_CLIENT = 1;
	protected Context fContext;
	protected String fAppId;
	protected boolean fIsTest = false;
	/**
	 * Operation names that the prepare methods store into the Request.
	 */
	public static final String OPERATION_BILL="BILL";
	public static final String OPERATION_GET_PRICE_POINTS="PRICE_POINTS";
	public static final String OPERATION_GET_BILLING_METHODS="BILLING_METHODS";
	public static final String OPERATION_UPDATE_BILLING_METHODS="UPDATE_BILLING_METHODS";

	

	/**
	 * Only names the MccMncScreen activity and attaches no request extra.
	 */
	public Intent prepareMccIntent() {

		Intent intent = new Intent();
		intent.setClassName("biz.teldelor.TeldeLor",
				"biz.teldelor.TeldeLor.MccMncScreen");

		return intent;
	}

	/**
	 * The caller starts the returned intent itself. _appref is stored first so that
	 * prepareBaseRequest, called next, picks it up, and later requests keep it too.
	 */
	public Intent preparePayIntent(String amount, String currency,
			String types, String appuser, String txdescription, String _appref) {
		appref=_appref;
		Intent intent = new Intent();
		intent.setClassName("biz.teldelor.TeldeLor",
				"biz.teldelor.TeldeLor.PaymentMethods");

		// prepareBaseRequest fills in version, app id, appref, graphics level and test flag, and
		// the bill-specific fields are added on top.
		request = prepareBaseRequest();
		request.setOperation(OPERATION_BILL);
		request.setAmount(amount);
		request.setCurrency(currency);
		request.setPaymenttypes(types);
		request.setApp_user(appuser);
		request.setTx_description(txdescription);
		intent.putExtra("request", request);

		return intent;

	}

	
	/**
	 * Builds the intent that asks TeldeLor for the available billing methods.
	 */
	protected Intent prepareBillingMethodIntent() {
		Intent intent = new Intent();
		intent.setClassName("biz.teldelor.TeldeLor",
				"biz.teldelor.TeldeLor.PaymentMethods");

		request = prepareBaseRequest();
		request.setOperation(OPERATION_GET_BILLING_METHODS);

		intent.putExtra("request", request);

		return intent;

	}
	
	
	/**
	 * Builds the intent that asks the TeldeLor service to update its billing methods.
	 */
	protected Intent prepareUpdateIntent() {
		// Targets the service component, unlike the other prepare methods, but requestUpdate uses
		// only its extras.
		Intent intent = new Intent();
		intent.setClassName("biz.teldelor.TeldeLor",
				"biz.teldelor.TeldeLor.TeldeLorService");

		request = prepareBaseRequest();
		request.setOperation(OPERATION_UPDATE_BILLING_METHODS);

		intent.putExtra("request", request);

		return intent;

	}

	/**
	 * basic request stuff like tp-app-id, tp-app-version tp-app-ref
	 */
	protected Request prepareBaseRequest() {
		Request ret = new Request();
		ret.setVersion(TeldeLorApi.version);
		ret.setApp_id(fAppId);
		// Holds whatever preparePayIntent last stored, and is empty before that.
		ret.setApp_ref(appref);

		ret.setGraphics_level(getGraphicSize());
		// Read at build time, so setTest affects only requests built after it is called.
		ret.setIstest(fIsTest);
		return ret;
	}

	private String getGraphicSize() {
		DisplayMetrics metrics = fContext.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		String ret = "HIGH";
		if ((height + width) < 800) {
			ret = "MEDIUM";
		}
		if ((height + width) < 400) {
			ret = "LOW";
		}
		if ((height + width) < 200) {
			ret = "NONE";
		}
		ret="HIGH";
		return ret;

	}

	




	/**
	 * updateOnConnect decides whether an update is requested as soon as the connection is made. mIsBound is set
	 * right after bindService, before onServiceConnected runs, so mService may still be null while
	 * mIsBound is true.
	 */
	public void doBindService(boolean updateOnConnect) {
		// Stored before binding because onServiceConnected reads it later, asynchronously.
		auto=updateOnConnect;
		Intent intent = new Intent();
		intent.setClassName("biz.teldelor.TeldeLor",
				"biz.teldelor.TeldeLor.TeldeLorService");
		// When TeldeLor is not installed nothing is bound and mIsBound keeps its value, so
		// requests keep returning false.
		if (isTeldeLorAvailable(fContext)) {

			fContext.bindService(intent, mConnection,
					Context.BIND_AUTO_CREATE);
			mIsBound = true;

		}
	}

	public void doUnbindService() {
		// Unregister is sent only while connected, and a send failure is ignored so that unbinding
		// still goes ahead.
		if (mIsBound) {
			if (mService != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = mMessenger;
					mService.send(msg);
				} catch (RemoteException e) {
				}
			}

			// Unbinds whenever bindService was called, even if the service never connected.
			fContext.unbindService(mConnection);
			mIsBound = false;
		}
	}




	/**
	 * Flattens billing methods into one price point per currency entry and tags each with its
	 * method's type; a method with a null currency array adds nothing. For example, two methods
	 * with 2 and 1 currencies give 3 price points, in method order.
	 */
	private PricePoints getPricePointsFromBillingMethods(BillingMethods bms) {
		System.out.println("Methods are :"+bms.toString());
		
		PricePoints pps = new PricePoints();
		for (int i = 0; i < bms.billingmethods.length; i++) {
			BillingMethod bm = bms.billingmethods[i];
			Currency[] curs = bm.getCurrencies();
			if (curs != null) {
				for (int z=0;z<curs.length;z++) {
					pps.add(curs[z],bms.billingmethods[i].type);
				}
			}
		}
		return pps;
	}

	private Messenger mService = null;
	private boolean mIsBound;

	/**
	 * Runs on the Looper of the thread that created this TeldeLorApi.
	 */
	private class IncomingHandler extends Handler {
	     @Override
	     public void handleMessage(Message msg) {
	    	 System.out.println("APi got message back"+msg.what);
	    	 switch (msg.what) {

				case MSG_GET_BILLING_METHODS:
					// Reads the BillingMethods object that the service serialized into the reply
					// bundle under the BILLING_METHODS key.
					BillingMethods bms = BillingMethods.getFromBundle(msg
							.getData());
					PricePoints retpps = getPricePointsFromBillingMethods(bms);
					pricepointlistener.onTeldeLorPricePointsResult(retpps);
					
					break;

				// Accepted and ignored.
				case MSG_SET_VALUE:

					break;
				case UPDATE_BILLING_METHODS:
					Bundle data=msg.getData();
					// The reply bundle carries a Boolean under "success" and an Integer under
					// "reason", and reason is unboxed to int here.
					Boolean success=(Boolean)data.get("success");
					int reason=(Integer)data.get("reason");
					pricepointlistener.onUpdateComplete(success,reason);
					
					break;
				default:
					// Any other what value goes to Handler's default handling, which does nothing.
					super.handleMessage(msg);
				}
	     }
	 }
	
	/**
	 * new Handler() attaches to the Looper of the thread running the constructor, so TeldeLorApi
	 * must be created on a thread with a Looper, such as the main thread, or construction throws.
	 */
	protected final Messenger mMessenger = new Messenger(new IncomingHandler());

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			// Wraps the binder so messages can be sent; from this point the request methods can
			// send.
			mService = new Messenger(service);

			try {
				// Registers mMessenger with the service as the reply target before any update
				// request is sent.
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = mMessenger;
				mService.send(msg);
			} catch (RemoteException e) {
			}
			
			if (auto) {
				requestUpdate();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Still bound: the system reconnects, and doUnbindService must still unbind.
			mService = null;
		}
	};

	
}
