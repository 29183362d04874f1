/*
 * Holds a currency and a value as two strings, both empty by default.
 */
package biz.teldelor.api;

public class ServiceNumber {
	public String fCurrency = "";
	public String fValue = "";
}
