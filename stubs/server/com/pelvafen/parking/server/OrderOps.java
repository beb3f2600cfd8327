// Backend replacement: order operations (orders, payments, purchased vouchers and their codes, coupons, shares).
package com.pelvafen.parking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvafen.parking.server.Server.Fail;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's orders, purchased vouchers and coupons in the server's lists, and moves an
 * order from unpaid to paid or cancelled through the registered operations. createOrder stores an
 * unpaid order whose total is the goods price times the count, rounded to two places. payByBalance
 * debits the balance and calls pay at once. payByWeChat and payByAlipay only return MD5-signed
 * trade parameters generated here, so the order stays unpaid until platformPaid is called with its
 * number. pay issues a voucher with one random twelve-digit code per item, redrawing any number
 * another voucher already uses. Requesting validation moves a code or coupon from state 0 to 2,
 * and the order, code and coupon helpers fail unless the record belongs to the token's user.
 */
class OrderOps {

	private static final String UNPAID = "未支付";
	private static final String PAID = "已支付";
	private static final String CANCELLED = "已取消";
	private static final String SELLER = "pay@parking.example";
	private static final String NOTIFY_URL = "http://soap.example:8080/services/payNotify";
	private static final String SIGN_KEY = "parking-merchant-key";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final Server s) {
		s.add("createOrder", p -> {
			JsonObject user = s.user(p);
			JsonObject goods = s.find("goods", "spbh", p.get("spbh"));
			if (goods == null) {
				throw new Fail("商品不存在");
			}
			int count = Integer.parseInt(p.get("spsl"));
			BigDecimal total = goods.get("spjg").getAsBigDecimal().multiply(BigDecimal.valueOf(count))
					.setScale(2, RoundingMode.HALF_UP);
			JsonObject shop = s.find("merchants", "id", goods.get("sdbh").getAsString());
			JsonObject order = new JsonObject();
			order.addProperty("ddbh", ProfileOps.id(s, "orders"));
			order.add("identityId", user.get("identityId"));
			order.add("spbh", goods.get("spbh"));
			order.add("sdbh", goods.get("sdbh"));
			order.add("sdmc", shop.get("name"));
			order.add("sdlx", shop.get("sdlx"));
			order.add("spmc", goods.get("spmc"));
			order.addProperty("ddzt", UNPAID);
			order.add("spjg", goods.get("spjg"));
			order.addProperty("tjsj", ProfileOps.now());
			order.add("sptp", goods.get("sptp"));
			order.addProperty("zje", total);
			order.add("spyxq", goods.get("jzsj"));
			order.addProperty("spsl", count);
			s.list("orders").add(order);
			JsonObject reply = new JsonObject();
			reply.add("order", out(order));
			return reply;
		});
		s.add("getOrderList", p -> {
			String type = p.get("orderType");
			List<JsonObject> orders = ProfileOps.mine(s, "orders", s.user(p).get("identityId").getAsString());
			Collections.reverse(orders);
			List<JsonObject> shown = new ArrayList<>();
			int unpaid = 0;
			for (JsonObject o : orders) {
				String state = o.get("ddzt").getAsString();
				unpaid += UNPAID.equals(state) ? 1 : 0;
				if (!CANCELLED.equals(state) && (p.get("sdlx") == null || p.get("sdlx").equals(o.get("sdlx").getAsString()))
						&& ("-1".equals(type) || state.equals("0".equals(type) ? UNPAID : PAID))) {
					shown.add(o);
				}
			}
			JsonObject reply = ProfileOps.page(shown, p.get("toPage"), "orderList");
			reply.addProperty("unpaidCount", String.valueOf(unpaid));
			return reply;
		});
		s.add("getOrderDetail", p -> {
			JsonObject order = order(s, p, p.get("orderId"));
			JsonObject detail = out(order);
			JsonObject voucher = s.find("vouchers", "ddbh", order.get("ddbh").getAsString());
			detail.add("spyzm", voucher == null ? new JsonArray() : voucher.get("VouCodes"));
			JsonObject reply = new JsonObject();
			reply.add("orderdetail", detail);
			return reply;
		});
		s.add("cancelOrder", p -> {
			JsonObject order = unpaid(order(s, p, p.get("orderId")));
			order.addProperty("ddzt", CANCELLED);
			int unpaid = 0;
			for (JsonObject o : ProfileOps.mine(s, "orders", order.get("identityId").getAsString())) {
				unpaid += UNPAID.equals(o.get("ddzt").getAsString()) ? 1 : 0;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("num", String.valueOf(unpaid));
			return reply;
		});
		s.add("payByBalance", p -> {
			JsonObject user = s.user(p);
			JsonObject order = unpaid(order(s, p, p.get("orderId")));
			BigDecimal total = order.get("zje").getAsBigDecimal();
			if (ProfileOps.balance(user).compareTo(total) < 0) {
				throw new Fail("余额不足");
			}
			ProfileOps.book(s, user, total.negate(), "购买" + order.get("spmc").getAsString());
			order.addProperty("zffs", "余额支付");
			JsonObject voucher = pay(s, order);
			JsonObject reply = new JsonObject();
			reply.add("yhspbh", voucher.get("yhspbh"));
			reply.add("VouCodes", voucher.get("VouCodes"));
			return reply;
		});
		s.add("payByWeChat", p -> {
			JsonObject order = unpaid(order(s, p, p.get("orderId")));
			order.addProperty("zffs", "微信支付");
			return weChatTrade(order.get("ddbh").getAsString());
		});
		s.add("payByAlipay", p -> {
			JsonObject order = unpaid(order(s, p, p.get("orderId")));
			order.addProperty("zffs", "支付宝");
			return alipayTrade(order.get("ddbh").getAsString(), order.get("spmc").getAsString(),
					order.get("sdmc").getAsString() + " " + order.get("spmc").getAsString() + " x" + order.get("spsl"));
		});
		Server.Op query = p -> {
			String id = p.get("orderId");
			JsonObject record = s.find("recharges", "rechargeId", id);
			if (record == null || !record.get("identityId").equals(s.user(p).get("identityId"))) {
				record = order(s, p, id);
			}
			JsonObject reply = new JsonObject();
			reply.add("orderRecord", out(record));
			return reply;
		};
		s.add("queryWePayResult", query);
		s.add("queryAlipayResult", query);
		s.add("getMyCommdityList", p -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject v : ProfileOps.mine(s, "vouchers", s.user(p).get("identityId").getAsString())) {
				if (ofType(v, p.get("sdlx"))) {
					JsonObject item = new JsonObject();
					for (String key : new String[]{"jzsj", "sptp", "sfyh", "yhspbh", "spbh", "spmc", "zfzj"}) {
						item.add(key, v.get(key));
					}
					item.addProperty("sycs", usesLeft(v));
					items.add(0, item);
				}
			}
			return ProfileOps.page(items, p.get("toPage"), "CommdityList");
		});
		s.add("getMyCommdityDetail", p -> {
			JsonObject v = s.find("vouchers", "yhspbh", p.get("yhspbh"));
			if (v == null || !v.get("identityId").equals(s.user(p).get("identityId"))) {
				throw new Fail("商品券不存在");
			}
			JsonObject reply = new JsonObject();
			for (String key : new String[]{"spms", "jzsj", "sdmc", "sdbh", "sdlx", "spmc", "VouCodes"}) {
				reply.add(key, v.get(key));
			}
			reply.addProperty("sycs", usesLeft(v));
			return reply;
		});
		s.add("getCommdityQRCode", p -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("qrCode", qrCode("DHQ", code(s, p, p.get("voucherId")).get("dhqbh").getAsString()));
			return reply;
		});
		s.add("requestValidateCommdity", p -> {
			validating(code(s, p, p.get("voucherId")));
			return new JsonObject();
		});
		s.add("getMyCouponList", p -> {
			List<JsonObject> items = new ArrayList<>();
			for (JsonObject c : ProfileOps.mine(s, "myCoupons", s.user(p).get("identityId").getAsString())) {
				if (ofType(c, p.get("sdlx")) && (p.get("yzzt") == null || p.get("yzzt").equals(c.get("yzzt").getAsString()))) {
					JsonObject item = new JsonObject();
					for (String key : new String[]{"yhqmc", "sdmc", "yhqsybh", "jzsj"}) {
						item.add(key, c.get(key));
					}
					items.add(0, item);
				}
			}
			return ProfileOps.page(items, p.get("toPage"), "couponList");
		});
		// the app sends no token here: the coupon's own number finds it
		s.add("getMyCouponDetail", p -> {
			JsonObject c = s.find("myCoupons", "yhqsybh", p.get("yhqsybh"));
			if (c == null) {
				throw new Fail("优惠券不存在");
			}
			JsonObject detail = new JsonObject();
			for (String key : new String[]{"sdmc", "jzsj", "yzzt", "yhqms", "sdbh", "yhqsybh"}) {
				detail.add(key, c.get(key));
			}
			JsonObject reply = new JsonObject();
			reply.add("couponDetail", detail);
			return reply;
		});
		s.add("getCouponQRCode", p -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("qrCode", qrCode("YHQ", coupon(s, p, p.get("couponId")).get("yhqsybh").getAsString()));
			return reply;
		});
		s.add("requestValidateCoupon", p -> {
			validating(coupon(s, p, p.get("yhqsybh")));
			return new JsonObject();
		});
		s.add("saveShare", p -> {
			JsonObject user = s.user(p);
			JsonObject share = new JsonObject();
			share.add("identityId", user.get("identityId"));
			for (String key : new String[]{"fxlx", "fxfs", "fxbt", "fxnr", "fxdz"}) {
				share.addProperty(key, p.get(key));
			}
			s.list("shares").add(share);
			// 01 领取停车券: the share earns the user the parking coupon of the share campaign
			if ("01".equals(p.get("fxlx"))) {
				JsonObject template = s.store().getAsJsonObject("shareCoupon");
				JsonObject shop = s.find("merchants", "id", template.get("sdbh").getAsString());
				JsonObject coupon = new JsonObject();
				coupon.addProperty("yhqsybh", "YH" + ProfileOps.id(s, "myCoupons"));
				coupon.add("identityId", user.get("identityId"));
				for (String key : new String[]{"sdbh", "yhqmc", "yhqms", "jzsj"}) {
					coupon.add(key, template.get(key));
				}
				coupon.add("sdmc", shop.get("name"));
				coupon.add("sdlx", shop.get("sdlx"));
				coupon.addProperty("yzzt", "0");
				s.list("myCoupons").add(coupon);
			}
			return new JsonObject();
		});
	}

	/** The payment platform's notice that the order or recharge outTradeNo, whose payment it was given, is paid. */
	static void platformPaid(Server s, String outTradeNo) {
		JsonObject record = s.find("orders", "ddbh", outTradeNo);
		JsonObject recharge = s.find("recharges", "rechargeId", outTradeNo);
		record = record == null ? recharge : record;
		if (!UNPAID.equals(record.get("ddzt").getAsString())) {
			return;
		}
		if (record == recharge) {
			record.addProperty("ddzt", PAID);
			ProfileOps.book(s, s.find("users", "identityId", record.get("identityId").getAsString()),
					record.get("spjg").getAsBigDecimal(), record.get("zffs").getAsString() + "充值");
		} else {
			pay(s, record);
		}
	}

	/** The WeChat App-Pay parameters of a prepaid trade, signed with the merchant key. */
	static JsonObject weChatTrade(String outTradeNo) {
		JsonObject reply = new JsonObject();
		reply.addProperty("prePayId", "wx" + new BigInteger(112, RANDOM).toString(16));
		reply.addProperty("nonceStr", new BigInteger(128, RANDOM).toString(16));
		reply.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		reply.addProperty("sign", md5("noncestr=" + reply.get("nonceStr").getAsString() + "&out_trade_no=" + outTradeNo
				+ "&prepayid=" + reply.get("prePayId").getAsString() + "&timestamp="
				+ reply.get("timeStamp").getAsString() + "&key=" + SIGN_KEY).toUpperCase());
		return reply;
	}

	/** The Alipay order parameters of a trade, signed with the merchant key. */
	static JsonObject alipayTrade(String outTradeNo, String subject, String body) {
		JsonObject reply = new JsonObject();
		reply.addProperty("seller_id", SELLER);
		reply.addProperty("subject", subject);
		reply.addProperty("body", body);
		reply.addProperty("notify_url", NOTIFY_URL);
		reply.addProperty("sign", md5("out_trade_no=" + outTradeNo + "&seller_id=" + SELLER + "&subject=" + subject
				+ "&key=" + SIGN_KEY));
		return reply;
	}

	/** Marks the order paid and issues its purchased voucher with one unused code per item. */
	private static JsonObject pay(Server s, JsonObject order) {
		order.addProperty("ddzt", PAID);
		JsonObject goods = s.find("goods", "spbh", order.get("spbh").getAsString());
		JsonObject voucher = new JsonObject();
		voucher.addProperty("yhspbh", "YS" + ProfileOps.id(s, "vouchers"));
		for (String key : new String[]{"identityId", "ddbh", "spbh", "spmc", "sptp", "sdbh", "sdmc", "sdlx"}) {
			voucher.add(key, order.get(key));
		}
		for (String key : new String[]{"spms", "sfyh", "jzsj", "xflx", "sycs"}) {
			voucher.add(key, goods.get(key));
		}
		voucher.add("zfzj", order.get("zje"));
		JsonArray codes = new JsonArray();
		for (int i = 0; i < order.get("spsl").getAsInt(); i++) {
			JsonObject code = new JsonObject();
			String number;
			do {
				number = String.format("%012d", (RANDOM.nextLong() & Long.MAX_VALUE) % 1000000000000L);
			} while (voucherOf(s, number) != null);
			code.addProperty("dhqbh", number);
			code.addProperty("yzzt", "0");
			codes.add(code);
		}
		voucher.add("VouCodes", codes);
		s.list("vouchers").add(voucher);
		return voucher;
	}

	/** Uses left on a voucher: -1 unlimited (time-limited goods), otherwise the goods' uses per unused code. */
	private static int usesLeft(JsonObject voucher) {
		if ("02".equals(voucher.get("xflx").getAsString())) {
			return -1;
		}
		int unused = 0;
		for (JsonElement code : voucher.getAsJsonArray("VouCodes")) {
			unused += "0".equals(code.getAsJsonObject().get("yzzt").getAsString()) ? 1 : 0;
		}
		return unused * Math.max(1, voucher.get("sycs").getAsInt());
	}

	/** The merchant type filter of the lists: none or "00" means all. */
	private static boolean ofType(JsonObject item, String sdlx) {
		return sdlx == null || "00".equals(sdlx) || sdlx.equals(item.get("sdlx").getAsString());
	}

	private static JsonObject order(Server s, Map<String, String> p, String ddbh) {
		JsonObject order = s.find("orders", "ddbh", ddbh);
		if (order == null || !order.get("identityId").equals(s.user(p).get("identityId"))) {
			throw new Fail("订单不存在");
		}
		return order;
	}

	private static JsonObject unpaid(JsonObject order) {
		if (!UNPAID.equals(order.get("ddzt").getAsString())) {
			throw new Fail("订单" + order.get("ddzt").getAsString());
		}
		return order;
	}

	private static JsonObject voucherOf(Server s, String number) {
		for (JsonElement v : s.list("vouchers")) {
			for (JsonElement code : v.getAsJsonObject().getAsJsonArray("VouCodes")) {
				if (code.getAsJsonObject().get("dhqbh").getAsString().equals(number)) {
					return v.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** The user's voucher code with this number. */
	private static JsonObject code(Server s, Map<String, String> p, String number) {
		JsonObject voucher = voucherOf(s, number);
		if (voucher != null && voucher.get("identityId").equals(s.user(p).get("identityId"))) {
			for (JsonElement code : voucher.getAsJsonArray("VouCodes")) {
				if (code.getAsJsonObject().get("dhqbh").getAsString().equals(number)) {
					return code.getAsJsonObject();
				}
			}
		}
		throw new Fail("兑换码不存在");
	}

	private static JsonObject coupon(Server s, Map<String, String> p, String number) {
		JsonObject coupon = s.find("myCoupons", "yhqsybh", number);
		if (coupon == null || !coupon.get("identityId").equals(s.user(p).get("identityId"))) {
			throw new Fail("优惠券不存在");
		}
		return coupon;
	}

	/** An unused code or coupon waits for the merchant's validation. */
	private static void validating(JsonObject ticket) {
		if (!"0".equals(ticket.get("yzzt").getAsString())) {
			throw new Fail("该券已使用或正在验证");
		}
		ticket.addProperty("yzzt", "2");
	}

	private static String qrCode(String kind, String number) {
		return kind + ":" + number + ":" + md5(kind + number + SIGN_KEY).substring(0, 8);
	}

	private static JsonObject out(JsonObject record) {
		JsonObject copy = record.deepCopy();
		copy.remove("identityId");
		return copy;
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
