/*
 * Collects price points in an array that grows by one on each add, whatever the source: a ready
 * PricePoint, a ServiceNumber or a Currency. Each add sets the point's type from its argument, and
 * toString lists the points in insertion order.
 */
package biz.teldelor.api;

public class PricePoints {
	static public final int NONE = 0;
	static public final int SUCCESS = 1;
	static public final int COUNTRY_NETWORK_UNAVAILABLE = 2;
	static public final int ERROR = 3;

	private static final String PRICE_POINTS = "PRICE_POINTS";
	
	public PricePoint[] fPricePoints;
	public int status = NONE;
	public PricePoints() {
		fPricePoints = new PricePoint[0];
	}

	public void add(PricePoint p,String type) {
		// Changes the type on the caller's own object, not on a copy.
		p.type=type;
		PricePoint[] tmpfPricePoints = fPricePoints;
		fPricePoints = new PricePoint[tmpfPricePoints.length + 1];
		for (int i = 0; i < tmpfPricePoints.length; i++) {
			fPricePoints[i] = tmpfPricePoints[i];
		}
		fPricePoints[tmpfPricePoints.length] = p;
	}

	public void add(ServiceNumber serviceNumber,String type) {

		// A service number is a single price: lower and upper both take its value, and step is
		// "0".
		PricePoint p = new PricePoint(serviceNumber.fCurrency, serviceNumber.fValue, serviceNumber.fValue, "0",type);
		PricePoint[] tmpfPricePoints = fPricePoints;
		fPricePoints = new PricePoint[tmpfPricePoints.length + 1];
		for (int i = 0; i < tmpfPricePoints.length; i++) {
			fPricePoints[i] = tmpfPricePoints[i];
		}
		fPricePoints[tmpfPricePoints.length] = p;
	}

	public void add(Currency currency,String type) {

		// Copies the currency's range and step unchanged.
		PricePoint p = new PricePoint(currency.currencycode, currency.lower, currency.upper,
				currency.step,type);
		PricePoint[] tmpfPricePoints = fPricePoints;
		fPricePoints = new PricePoint[tmpfPricePoints.length + 1];
		for (int i = 0; i < tmpfPricePoints.length; i++) {
			fPricePoints[i] = tmpfPricePoints[i];
		}
		fPricePoints[tmpfPricePoints.length] = p;
	}

	public String toString() {
		StringBuffer ret = new StringBuffer("fPricePoints=[");
		// Needs fPricePoints to be non-null; the constructor ensures that unless the public field
		// is replaced later.
		for (int i = 0; i < fPricePoints.length; i++) {
			ret.append(fPricePoints[i]);
		}
		ret.append("]");
		return ret.toString();
	}

}
