package com.pelvafen.parking.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付. The answer comes back to wxapi.WXPayEntryActivity, with extData ("DD_" order or "CH_" recharge id).
 */
public class PayWechat {

	// same app id as PlatformConfig.setWeixin in ParkingApplication
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	// 商户号, not in the server's reply
	private static final String MCH_ID = "YOUR_WEIXIN_MCH_ID";

	public void pay(Activity activity, String extData, String prepayId, String nonceStr, String timeStamp, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = MCH_ID;
		req.prepayId = prepayId;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		req.extData = extData;
		api.sendReq(req);
	}
}
