package biz.teldelor.api;

import org.json.JSONObject;

public interface PricePointListener {

	
	/**
	 * Called with the price points derived from the billing methods TeldeLor returned.
	 */
	public void onTeldeLorPricePointsResult(PricePoints result);
	/**
	 * Called when TeldeLor reports an update; reasoncode is the "reason" value it sent.
	 */
	public void onUpdateComplete(Boolean success,int reasoncode);
	void onTeldeLorPricePointsResult(JSONObject result);
}
