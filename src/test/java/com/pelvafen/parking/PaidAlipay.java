package com.pelvafen.parking;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Tests only: the user pays in the Alipay cashier (the stand-in's user always cancels). Use with
 * {@code @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")}; the server learns of the
 * payment only from Host.server().platformPaid.
 */
@Implements(PayTask.class)
public class PaidAlipay {

	@Implementation
	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<>();
		result.put("resultStatus", "9000");
		return result;
	}
}
