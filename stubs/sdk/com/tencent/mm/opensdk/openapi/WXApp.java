// Stand-in for the WeChat app itself (WeChat Pay, billing): the user's answer to a payment is always "cancelled".
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXApp {

	/** the error code WeChat returns for the payment */
	public int pay(PayReq req) {
		return BaseResp.ErrCode.ERR_USER_CANCEL;
	}
}
