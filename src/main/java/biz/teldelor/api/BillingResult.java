/*
 * Records the outcome of one billing request as nullable text fields plus a success flag, and
 * carries it through a Bundle by Java serialization under a fixed key. setRequestParms copies the
 * request's identifiers into it and fixes the operation to BILL. The reference, message and
 * success fields are set separately.
 */
package biz.teldelor.api;

import android.os.Bundle;

import biz.teldelor.api.objects.Request;

import java.io.Serializable;

public class BillingResult implements Serializable {
	
	public CharSequence fAppid=null;
	public CharSequence fOperation=null;
	public CharSequence fAmount=null;
	public CharSequence fCurrency=null;
	public CharSequence fAppref=null;
	/**
	 * Boxed so that null can mean the test flag was never set.
	 */
	public Boolean fIsTest=null;
	public CharSequence fTeldeLorRef=null;
	public CharSequence fMessage=null;
	public boolean fSuccess=false;
	
	public String toString() {
		return ("BillingResult[fAppid="+fAppid+",fOperation="+fOperation+",fAmount="+fAmount+",fCurrency="+fCurrency+",fAppref="+fAppref+",fIsTest="+fIsTest+",fTeldeLorRef="+fTeldeLorRef+",fMessage="+fMessage+",fSuccess="+fSuccess+"]");
	}
	private static final String BILLING_RESULT = "BILLING_RESULT";
	public Bundle addToBundle(Bundle bundle) {
		bundle.putSerializable(BILLING_RESULT, this);
		return bundle;
	}

	/**
	 * Returns null when the bundle has no entry under the key.
	 */
	public static BillingResult getFromBundle(Bundle bundle) {
		return (BillingResult) bundle
				.getSerializable(BILLING_RESULT);
	}
	
	public void setTeldeLorRef(String tp_ref) {
		fTeldeLorRef=tp_ref;
	}
	
	public void setRequestParms(Request req) {
		fAppid=req.getApp_id();
		fOperation="BILL";
		fAmount=req.getAmount();
		fCurrency=req.getCurrency();
		fAppref=req.getApp_ref();
		fIsTest=req.getIstest();
	}

}
