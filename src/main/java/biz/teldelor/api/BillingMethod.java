package biz.teldelor.api;

import java.io.Serializable;

/**
 * One way to pay, as the TeldeLor app fills it; currencies may stay null.
 */
public class BillingMethod implements Serializable {
	private static final long serialVersionUID = 1L;
	public String provider = "";
	public String applicationname = "";
	public String country = "";
	public String operator = "";
	public String type = "";
	/**
	 * Stays null unless set; readers check for null before iterating.
	 */
	public Currency[] currencies = null;
	public Currency[] getCurrencies() {
		return currencies;
	}
}
