package biz.teldelor.api;

import org.json.JSONObject;

public interface PricePointListener {
	void onTeldeLorPricePointsResult(JSONObject result);
}
