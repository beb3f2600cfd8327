// Backend replacement: profile and wallet operations (Mine counters, avatar, nickname, plates, balance, recharge).
package com.pelvafen.parking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvafen.parking.server.Server.Fail;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class ProfileOps {

	static final int PAGE_SIZE = 10;

	static void register(final Server s) {
		s.add("getPersonalTotal", p -> {
			JsonObject user = s.user(p);
			String id = user.get("identityId").getAsString();
			int orders = 0;
			for (JsonObject o : mine(s, "orders", id)) {
				orders += "已取消".equals(o.get("ddzt").getAsString()) ? 0 : 1;
			}
			int coupons = 0;
			for (JsonObject c : mine(s, "myCoupons", id)) {
				coupons += "0".equals(c.get("yzzt").getAsString()) ? 1 : 0;
			}
			JsonObject reply = new JsonObject();
			reply.addProperty("dhqsl", mine(s, "vouchers", id).size());
			reply.addProperty("yhqsl", coupons);
			reply.addProperty("ddsl", orders);
			reply.addProperty("kyye", balance(user).toPlainString());
			return reply;
		});
		s.add("uploadAvatar", p -> {
			JsonObject user = s.user(p);
			byte[] image = Base64.getMimeDecoder().decode(p.get("image"));
			JsonObject avatar = new JsonObject();
			avatar.addProperty("path", "/avatar/" + user.get("identityId").getAsString() + "_" + (s.list("avatars").size() + 1)
					+ ".jpg");
			avatar.addProperty("url", "http://img.example" + avatar.get("path").getAsString());
			avatar.addProperty("image", Base64.getEncoder().encodeToString(image));
			s.list("avatars").add(avatar);
			user.add("iconUrl", avatar.get("url"));
			JsonObject reply = new JsonObject();
			reply.add("AvatarUrl", avatar.get("url"));
			return reply;
		});
		s.add("editUserName", p -> {
			s.user(p).addProperty("userName", p.get("username"));
			return new JsonObject();
		});
		s.add("addCarNo", p -> {
			JsonObject user = s.user(p);
			checkPlate(user, p.get("hphm"), null);
			JsonObject car = new JsonObject();
			car.addProperty("carNum", p.get("hphm"));
			car.addProperty("carType", p.get("hpzl"));
			user.getAsJsonArray("carList").add(car);
			return new JsonObject();
		});
		s.add("editCarNo", p -> {
			JsonObject user = s.user(p);
			JsonObject car = car(user, p.get("oldhphm"));
			if (car == null || !car.get("carType").getAsString().equals(p.get("oldhpzl"))) {
				throw new Fail("车牌不存在");
			}
			checkPlate(user, p.get("newhphm"), car);
			if (car.get("carNum").equals(user.get("defaultCarNum"))) {
				user.addProperty("defaultCarNum", p.get("newhphm"));
			}
			car.addProperty("carNum", p.get("newhphm"));
			car.addProperty("carType", p.get("newhpzl"));
			return new JsonObject();
		});
		s.add("displayDefaultCarNoResponse", p -> {
			JsonObject user = s.user(p);
			if (car(user, p.get("carnum")) == null) {
				throw new Fail("车牌不存在");
			}
			user.addProperty("defaultCarNum", p.get("carnum"));
			return new JsonObject();
		});
		s.add("getUserBalance", p -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("balance", balance(s.user(p)));
			return reply;
		});
		s.add("getRechargeList", p -> {
			List<JsonObject> log = mine(s, "balanceLog", s.user(p).get("identityId").getAsString());
			Collections.reverse(log);
			return page(log, p.get("toPage"), "rechargelist");
		});
		s.add("rechargeByWeChat", p -> {
			JsonObject recharge = newRecharge(s, s.user(p), p.get("money"), "微信支付");
			JsonObject reply = OrderOps.weChatTrade(recharge.get("rechargeId").getAsString());
			reply.add("rechargeId", recharge.get("rechargeId"));
			return reply;
		});
		s.add("createZfbRecharge", p -> {
			JsonObject recharge = newRecharge(s, s.user(p), p.get("money"), "支付宝");
			JsonObject reply = OrderOps.alipayTrade(recharge.get("rechargeId").getAsString(), "账户充值",
					"余额充值" + recharge.get("spjg").getAsString() + "元");
			reply.add("orderId", recharge.get("rechargeId"));
			return reply;
		});
	}

	/** A recharge of the amount the user typed, unpaid until the platform reports it paid. */
	private static JsonObject newRecharge(Server s, JsonObject user, String money, String channel) {
		BigDecimal amount = new BigDecimal(money).setScale(2, RoundingMode.HALF_UP);
		if (amount.signum() <= 0) {
			throw new Fail("请输入正确的金额");
		}
		JsonObject recharge = new JsonObject();
		recharge.addProperty("rechargeId", "CZ" + id(s, "recharges"));
		recharge.add("identityId", user.get("identityId"));
		recharge.addProperty("ddzt", "未支付");
		recharge.addProperty("spjg", amount);
		recharge.addProperty("zffs", channel);
		s.list("recharges").add(recharge);
		return recharge;
	}

	/** Adds amount (negative to spend) to the user's balance and writes the entry to the balance history. */
	static void book(Server s, JsonObject user, BigDecimal amount, String title) {
		BigDecimal balance = balance(user).add(amount);
		user.addProperty("balance", balance);
		JsonObject entry = new JsonObject();
		entry.add("identityId", user.get("identityId"));
		entry.addProperty("rechargeTitle", title);
		entry.addProperty("rechargeTime", now());
		entry.addProperty("rechargeMoney", (amount.signum() > 0 ? "+" : "") + amount.toPlainString());
		entry.addProperty("rechargeBalace", balance.toPlainString());
		s.list("balanceLog").add(entry);
	}

	static BigDecimal balance(JsonObject user) {
		return user.get("balance").getAsBigDecimal().setScale(2, RoundingMode.HALF_UP);
	}

	/** The plate must not yet be among the user's other plates. */
	private static void checkPlate(JsonObject user, String plate, JsonObject self) {
		JsonObject other = car(user, plate);
		if (other != null && other != self) {
			throw new Fail("该车牌已绑定");
		}
	}

	private static JsonObject car(JsonObject user, String plate) {
		for (JsonElement e : user.getAsJsonArray("carList")) {
			if (e.getAsJsonObject().get("carNum").getAsString().equals(plate)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The items of a kind that belong to this user, in store order. */
	static List<JsonObject> mine(Server s, String kind, String identityId) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : s.list(kind)) {
			if (identityId.equals(e.getAsJsonObject().get("identityId").getAsString())) {
				items.add(e.getAsJsonObject());
			}
		}
		return items;
	}

	/** One page (toPage, 1-based) of the items under key, with pageCurrent and totalPage; owners left out. */
	static JsonObject page(List<JsonObject> items, String toPage, String key) {
		int page = Integer.parseInt(toPage);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(items.size(), page * PAGE_SIZE); i++) {
			JsonObject item = items.get(i).deepCopy();
			item.remove("identityId");
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("pageCurrent", page);
		reply.addProperty("totalPage", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		reply.add(key, list);
		return reply;
	}

	/** A new number for an item of this kind: today's date and the running count. */
	static String id(Server s, String kind) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", s.list(kind).size() + 1);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
