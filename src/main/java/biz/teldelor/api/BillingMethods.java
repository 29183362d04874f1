/*
 * Holds the billing methods that the TeldeLor service returns, together with a status code. It
 * moves them through an Android Bundle by Java serialization under one fixed key. add grows the
 * array by one on each call, getFromBundle reads back what addToBundle stored, and toString dumps
 * each method's fields and currencies.
 */
package biz.teldelor.api;

import android.os.Bundle;

import java.io.Serializable;

public class BillingMethods implements java.io.Serializable {
	   static public final int NONE = 0; //initialisation only invalid!
	   static public final int SUCCESS = 1;
	   static public final int COUNTRY_NETWORK_UNAVAILABLE =2;
	   static public final int ERROR =3;	
	   /**
	    * Starts as NONE and takes one of the four codes above.
	    */
	   public int status=NONE;
	/**
	 * Copies the array into a new one that is one element longer and puts bmp last, so methods
	 * keep the order they were added in; each call copies the whole array.
	 */
	public void add(BillingMethod bmp) {
		BillingMethod[] tmpbillingmethods = billingmethods;
		billingmethods = new BillingMethod[tmpbillingmethods.length + 1];
		for (int i = 0; i < tmpbillingmethods.length; i++) {
			billingmethods[i] = tmpbillingmethods[i];
		}
		billingmethods[tmpbillingmethods.length] = bmp;
	}

	private static final String BILLING_METHODS = "BILLING_METHODS";
	public Bundle addToBundle(Bundle bundle) {
		// Returns the same bundle it was given, so calls can be chained.
		bundle.putSerializable(BILLING_METHODS, this);
		return bundle;
	}

	public static BillingMethods getFromBundle(Bundle bundle) {
		// Returns null when the key is absent, and throws ClassCastException if the key holds some
		// other type.
		return (BillingMethods) bundle
				.getSerializable(BILLING_METHODS);
	}
	/**
	 * Objects of this class cross processes inside a reply bundle, so both sides need compatible
	 * class definitions for deserialization to work.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty rather than null, so the first add has an array to copy from.
	 */
	public BillingMethod[] billingmethods=new BillingMethod[0];

	public String toString() {
		StringBuffer ret = new StringBuffer("BillingMethods=[");
		if (billingmethods != null)
			for (int i = 0; i < billingmethods.length; i++) {
				ret.append(billingmethods[i].provider + "\n");
				ret.append(billingmethods[i].applicationname + "\n");
				ret.append(billingmethods[i].country + "\n");
				ret.append(billingmethods[i].operator + "\n");
				ret.append(billingmethods[i].type + "\n");
				Currency[] currs = billingmethods[i].getCurrencies();
				ret.append("Currencies=[");
				if (currs != null)
					for (int z = 0; z < currs.length; z++) {
						ret.append(currs[z].toString());
					}
				ret.append("]\n");
			}
		ret.append("]");
		return ret.toString();
	}

	public BillingMethods() {

	}
}
