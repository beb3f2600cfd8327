package com.pelvafen.parking;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXApp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the user pays in the WeChat app (the stand-in's user always cancels). Use with
 * {@code @Config(shadows = PaidWeChat.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi")}; the server
 * learns of the payment only from Host.server().platformPaid.
 */
@Implements(WXApp.class)
public class PaidWeChat {

	@Implementation
	public int pay(PayReq req) {
		return BaseResp.ErrCode.ERR_OK;
	}
}
