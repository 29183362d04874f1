/*
 * Holds one price range for one currency and billing type, with every value kept as a string.
 * toSerial joins the fields with commas in the order type, currency, lower, upper, step, which
 * differs from the constructor's parameter order.
 */
package biz.teldelor.api;

import java.io.Serializable;

public class PricePoint implements Serializable {
	String currencycode = "";
	String lower = "";
	String upper = "";
	String step = "";
	String type = "";
	public String toString() {

		return("[fType="+type+",fCurrency="+currencycode+",fLower="+lower+",fUpper="+upper+",fStep="+step+"]");
	}
	public String toSerial() {
		return type+","+currencycode+","+lower+","+upper+","+step;
	}
	public PricePoint(String aCurrency, String aLower, String aUpper, String aStep,String atype) {
		currencycode = aCurrency;
		lower = aLower;
		upper = aUpper;
		step = aStep;
		type=atype;
	}

}
