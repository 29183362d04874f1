/*
 * One currency's amount range for a billing method, all as strings; toString prints the four
 * fields in brackets.
 */
package biz.teldelor.api;

import java.io.Serializable;

public class Currency implements Serializable {
	private static final long serialVersionUID = 1L;
	public String currencycode = "";
	public String lower = "";
	public String upper = "";
	public String step = "";
	public String toString() {

		return("[fCurrency="+currencycode+",fLower="+lower+",fUpper="+upper+",fStep="+step+"]");
	}
}
