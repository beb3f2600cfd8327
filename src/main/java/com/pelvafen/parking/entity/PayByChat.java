/*
 * WeChat Pay parameters for an order, fetched with no caching: the prepay id, nonce, timestamp and
 * signature that a pay request is built from.
 */
package com.pelvafen.parking.entity;

/**
 * 微信支付下单参数
 */
public class PayByChat extends BaseJsonEntity<PayByChat> {

	private String prePayId;
	private String nonceStr;
	private String timeStamp;
	private String sign;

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
		return "http://api.example:8080/ctict/services/AppService/payByWeChat";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
