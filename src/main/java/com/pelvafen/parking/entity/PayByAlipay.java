/*
 * Alipay parameters for paying an order, fetched without caching. They match the recharge entity's
 * seller, subject, body, notify address and signature fields, without an order id.
 */
package com.pelvafen.parking.entity;

/**
 * 支付宝支付参数
 */
public class PayByAlipay extends BaseJsonEntity<PayByAlipay> {

	private String seller_id;
	private String subject;
	private String body;
	private String notify_url;
	private String sign;

	public String getSeller_id() {
		return seller_id;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getSign() {
		return sign;
	}

	@Override
	public String getUrl() {
		return "http://api.example:8080/ctict/services/AppService/payByAlipay";
	}

	@Override
	public int getCacheTime() {
		return 0;
	}

}
