/*
 * Receives the WeChat SDK callback through handleIntent and turns a payment response into an
 * intent for the matching result screen, carrying the id without its prefix, the WeChat pay type
 * and a state text.
 */
package com.pelvafen.parking.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvafen.parking.activity.PayResultActivity;
import com.pelvafen.parking.activity.mine.RechargeSuccessActivity;
import com.pelvafen.parking.config.Constants;
import com.pelvafen.parking.pay.PayWechat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果: WeChat returns here; an order ("DD_") goes on to PayResultActivity, a recharge ("CH_") to
 * RechargeSuccessActivity. No layout of its own.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, PayWechat.APP_ID).handleIntent(getIntent(), this);
		// Finishes right after handleIntent, since the screen only relays the response.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types are ignored; the check also makes the PayResp cast below valid.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return;
		}
		// Only ERR_OK counts as paid; a cancel or any error gives 未支付.
		String state = resp.errCode == BaseResp.ErrCode.ERR_OK ? "已支付" : "未支付";
		// extData is the prefixed id: DD_123 gives order id 123 and CH_88 recharge id 88.
		String id = ((PayResp) resp).extData;
		Intent intent;
		if (id != null && id.startsWith(Constants.PREFIX_DD)) {
			intent = new Intent(this, PayResultActivity.class);
			intent.putExtra(PayResultActivity.ARGUMENT_ORDER_ID, id.substring(Constants.PREFIX_DD.length()));
			intent.putExtra(PayResultActivity.ARGUMENT_TYPE, PayResultActivity.TYPE_WECHAT);
			intent.putExtra(PayResultActivity.ARGUMENT_STATE, state);
		} else if (id != null && id.startsWith(Constants.PREFIX_CH)) {
			intent = new Intent(this, RechargeSuccessActivity.class);
			intent.putExtra(RechargeSuccessActivity.ARGUMENT_ID, id.substring(Constants.PREFIX_CH.length()));
			intent.putExtra(RechargeSuccessActivity.ARGUMENT_TYPE, RechargeSuccessActivity.TYPE_WECHAT);
			intent.putExtra(RechargeSuccessActivity.ARGUMENT_STATE, state);
		} else {
			// A null or unknown extData starts nothing.
			return;
		}
		startActivity(intent);
	}
}
