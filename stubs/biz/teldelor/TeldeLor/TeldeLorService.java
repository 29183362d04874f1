package biz.teldelor.TeldeLor;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import biz.teldelor.api.BillingMethods;
import biz.teldelor.api.TeldeLorApi;

import java.util.ArrayList;

/**
 * Stand-in for the TeldeLorService of the separate TeldeLor billing app: it keeps the clients that
 * register, answers MSG_GET_BILLING_METHODS with the billing methods it holds and
 * UPDATE_BILLING_METHODS with its update result. It holds no billing methods and its update fails
 * with NETWORK_ERROR, unless a test's own call gives it others.
 */
public class TeldeLorService extends Service {
	private static BillingMethods billingMethods = new BillingMethods();
	private static boolean updateSuccess = false;
	private static int updateReason = TeldeLorApi.NETWORK_ERROR;

	public final ArrayList<Messenger> clients = new ArrayList<Messenger>();

	public static void setBillingMethods(BillingMethods bms) {
		billingMethods = bms;
	}

	public static void setUpdateResult(boolean success, int reason) {
		updateSuccess = success;
		updateReason = reason;
	}

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message reply = Message.obtain(null, msg.what);
			switch (msg.what) {
			case TeldeLorApi.MSG_REGISTER_CLIENT:
				clients.add(msg.replyTo);
				return;
			case TeldeLorApi.MSG_UNREGISTER_CLIENT:
				clients.remove(msg.replyTo);
				return;
			case TeldeLorApi.MSG_GET_BILLING_METHODS:
				reply.setData(billingMethods.addToBundle(new Bundle()));
				break;
			case TeldeLorApi.UPDATE_BILLING_METHODS:
				Bundle data = new Bundle();
				data.putBoolean("success", updateSuccess);
				data.putInt("reason", updateReason);
				reply.setData(data);
				break;
			default:
				super.handleMessage(msg);
				return;
			}
			try {
				msg.replyTo.send(reply);
			} catch (RemoteException e) {
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
}
