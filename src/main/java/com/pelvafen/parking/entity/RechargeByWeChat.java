/*
 * WeChat recharge parameters, uncached. They have the same prepay id, nonce, timestamp and
 * signature as the order payment entity, plus the recharge id that identifies this top-up.
 */
package com.pelvafen.parking.entity;

/**
 * 微信充值下单参数
 */
public class RechargeByWeChat extends BaseJsonEntity<RechargeByWeChat> {

	private String rechargeId;
	private String prePayId;
	private String nonceStr;
	private String timeStamp;
	private String sign;

	public String getRechargeId() {
		return rechargeId;
	}

	public String getPrePayId() {
		return prePayId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getSign() {
		return sign;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/rechargeByWeChat";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
