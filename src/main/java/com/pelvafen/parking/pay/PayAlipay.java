package com.pelvafen.parking.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付. pay() returns at once; the outcome reaches the callback set by then, on the UI thread.
 */
public class PayAlipay {

	// 商户PID, not in the server's reply
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

	private IPayCallback mIPayCallback;

	public interface IPayCallback {
		void success();

		void failed();
	}

	public void setIPayCallback(IPayCallback callback) {
		mIPayCallback = callback;
	}

	public void pay(final Activity activity, String outTradeNo, String sellerId, String subject, String body,
			String notifyUrl, String sign, double totalFee) {
		String orderInfo = "partner=\"" + PARTNER + "\"&seller_id=\"" + sellerId + "\"&out_trade_no=\"" + outTradeNo
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
				+ "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
		try {
			orderInfo += "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		final String payInfo = orderInfo;
		final Handler handler = new Handler(Looper.getMainLooper());
		// PayTask blocks until the cashier closes, so it runs off the UI thread
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(payInfo, true);
				// "9000" 支付成功; anything else (6001 取消, 4000 失败 ...) is not paid
				final boolean paid = "9000".equals(result.get("resultStatus"));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							mIPayCallback.success();
						} else {
							mIPayCallback.failed();
						}
					}
				});
			}
		}).start();
	}
}
