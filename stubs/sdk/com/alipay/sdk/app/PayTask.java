// Stand-in for the Alipay mobile payment SDK (billing): every payment ends unpaid, the user cancelled it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * Blocks as the Alipay cashier would, so it runs off the UI thread. Answers resultStatus "6001" (cancelled by
	 * the user); "9000" would be paid.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "6001");
		return result;
	}
}
