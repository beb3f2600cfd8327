// Backend replacement: account operations (SMS codes, register, log in by phone or third party, password and phone changes).
package com.pelvafen.parking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvafen.parking.server.Server.Fail;

import java.util.Map;

/**
 * Registers account handlers on the Server: each reads string parameters, throws Fail with a
 * message to refuse, and returns a JsonObject reply. Accounts live in the users list, found by
 * phoneNum or identityId. umengLogin files third-party accounts in thirdParties and logs one in
 * only when it carries an identityId, which bindThirdPartyForNewUser sets when it creates a user
 * for it; otherwise it replies with just the thirdPartyId.
 */
class AccountOps {

	static void register(final Server s) {
		// type 0: a code for the account's own phone; 1 (an account changing its phone) and 2 (a new account): the
		// phone must not belong to anyone yet
		s.add("getSmsCode", p -> {
			String phone = p.get("mobile");
			String type = p.get("type");
			boolean known = s.find("users", "phoneNum", phone) != null;
			if ("0".equals(type) && !known) {
				throw new Fail("该手机号未注册");
			}
			if (!"0".equals(type) && known) {
				throw new Fail("该手机号已注册");
			}
			if (!s.sendSms(phone, type)) {
				throw new Fail("1", "验证码已发送");
			}
			return new JsonObject();
		});
		s.add("checkSmsCode", p -> {
			s.checkSms(p.get("mobile"), "2", p.get("smscode"), false);
			return new JsonObject();
		});
		s.add("register", p -> {
			String phone = p.get("mobile");
			if (s.find("users", "phoneNum", phone) != null) {
				throw new Fail("该手机号已注册");
			}
			s.checkSms(phone, "2", p.get("smscode"), true);
			newUser(s, phone, p.get("password"), p.get("hphm"), p.get("hpzl"));
			return new JsonObject();
		});
		s.add("loginWithPhone", p -> {
			JsonObject user = s.find("users", "phoneNum", p.get("mobile"));
			if (user == null) {
				throw new Fail("不存在用户");
			}
			checkPassword(user, p.get("password"), "密码错误");
			return login(s, user);
		});
		s.add("umengLogin", p -> {
			Map<String, String> info = Server.elements(p.get("userInfo"));
			String platform = info.get("DsfptCode");
			String uid = info.get("Dsfuid");
			JsonObject account = null;
			for (JsonElement e : s.list("thirdParties")) {
				JsonObject a = e.getAsJsonObject();
				if (platform.equals(a.get("platform").getAsString()) && uid.equals(a.get("uid").getAsString())) {
					account = a;
				}
			}
			if (account == null) {
				account = new JsonObject();
				account.addProperty("thirdPartyId", "T" + (s.list("thirdParties").size() + 1));
				account.addProperty("platform", platform);
				account.addProperty("uid", uid);
				account.addProperty("userName", info.get("ScreenName"));
				account.addProperty("iconUrl", info.get("ProfileImageUrl"));
				s.list("thirdParties").add(account);
			}
			if (account.has("identityId")) {
				return login(s, s.find("users", "identityId", account.get("identityId").getAsString()));
			}
			JsonObject reply = new JsonObject();
			reply.add("thirdPartyId", account.get("thirdPartyId"));
			return reply;
		});
		s.add("bindThirdPartyForNewUser", p -> {
			JsonObject account = s.find("thirdParties", "thirdPartyId", p.get("thirdPartyId"));
			String phone = p.get("mobile");
			if (s.find("users", "phoneNum", phone) != null) {
				throw new Fail("该手机号已注册");
			}
			s.checkSms(phone, "2", p.get("smscode"), true);
			JsonObject user = newUser(s, phone, null, p.get("hphm"), p.get("hpzl"));
			user.add("userName", account.get("userName"));
			user.add("iconUrl", account.get("iconUrl"));
			account.add("identityId", user.get("identityId"));
			return login(s, user);
		});
		s.add("verificateSecurity", p -> {
			JsonObject user = s.user(p);
			if (!user.get("phoneNum").getAsString().equals(p.get("phonenum"))) {
				throw new Fail("手机号与当前账号不符");
			}
			s.checkSms(p.get("phonenum"), p.get("type"), p.get("smscode"), true);
			return new JsonObject();
		});
		s.add("resetPassword", p -> {
			JsonObject user = s.find("users", "phoneNum", p.get("mobile"));
			if (user == null) {
				throw new Fail("不存在用户");
			}
			s.checkSms(p.get("mobile"), "0", p.get("smscode"), true);
			user.addProperty("password", p.get("newpassword"));
			return new JsonObject();
		});
		s.add("reBindPhone", p -> {
			JsonObject user = s.user(p);
			String phone = p.get("newphonenum");
			if (s.find("users", "phoneNum", phone) != null) {
				throw new Fail("该手机号已注册");
			}
			s.checkSms(phone, "1", p.get("smscode"), true);
			user.addProperty("phoneNum", phone);
			return new JsonObject();
		});
		s.add("editPassword", p -> {
			JsonObject user = s.user(p);
			checkPassword(user, p.get("oldpass"), "原密码错误");
			user.addProperty("password", p.get("newpass"));
			return new JsonObject();
		});
	}

	private static void checkPassword(JsonObject user, String password, String message) {
		if (!user.has("password") || !user.get("password").getAsString().equals(password)) {
			throw new Fail(message);
		}
	}

	/** A new account with its first plate as the default one. */
	private static JsonObject newUser(Server s, String phone, String password, String hphm, String hpzl) {
		JsonObject car = new JsonObject();
		car.addProperty("carNum", hphm);
		car.addProperty("carType", hpzl);
		JsonArray cars = new JsonArray();
		cars.add(car);
		JsonObject user = new JsonObject();
		user.addProperty("identityId", String.valueOf(10001 + s.list("users").size()));
		user.addProperty("phoneNum", phone);
		if (password != null) {
			user.addProperty("password", password);
		}
		user.addProperty("defaultCarNum", hphm);
		user.add("carList", cars);
		user.addProperty("balance", 0);
		user.addProperty("pushState", "1");
		s.list("users").add(user);
		return user;
	}

	/** The user object the app stores, with a fresh token. */
	static JsonObject login(Server s, JsonObject user) {
		JsonObject reply = user.deepCopy();
		reply.remove("password");
		reply.addProperty("token", s.newToken(user.get("identityId").getAsString()));
		for (JsonElement car : user.getAsJsonArray("carList")) {
			if (car.getAsJsonObject().get("carNum").equals(user.get("defaultCarNum"))) {
				reply.add("carType", car.getAsJsonObject().get("carType"));
			}
		}
		return reply;
	}
}
