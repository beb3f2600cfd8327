// Backend replacement: the app's SOAP server, run in process on 127.0.0.1 and reached through the JVM's HTTP proxy setting.
package com.pelvafen.parking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each area class registers its operations with add(); all of them share one store, loaded from seed.json:
 * a JSON object with one top-level key per kind of data.
 */
public class Server {

	/** One operation: the request's parameters in, the reply's fields out. */
	public interface Op {
		JsonObject run(Map<String, String> p);
	}

	/** A refused request; the reply carries its code and message. */
	public static class Fail extends RuntimeException {
		final String code;

		public Fail(String code, String message) {
			super(message);
			this.code = code;
		}

		public Fail(String message) {
			this("10001", message);
		}
	}

	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final Pattern BODY = Pattern.compile("<(?:\\w+:)?Body[^>]*>(.*)</(?:\\w+:)?Body>", Pattern.DOTALL);
	private static final Pattern ELEMENT = Pattern.compile("<((?:\\w+:)?(\\w+))(?:\\s[^>]*)?>(.*?)</\\1>", Pattern.DOTALL);
	private static final Pattern REFERENCE = Pattern.compile("&(?:(lt|gt|amp|quot|apos)|#(\\d+)|#x(\\p{XDigit}+));|&");
	private static final long SMS_VALID = 5 * 60000L;
	private static final long SMS_RETRY = 60000L;

	private final HttpServer http;
	private final JsonObject store;
	private final Map<String, Op> ops = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, String[]> sms = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private Server() throws IOException {
		try (InputStream in = Server.class.getResourceAsStream("/seed.json")) {
			store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		SettingsOps.register(this);
		AccountOps.register(this);
		ParkingOps.register(this);
		MerchantOps.register(this);
		ProfileOps.register(this);
		OrderOps.register(this);
		MessageOps.register(this);
	}

	public static Server start() throws IOException {
		Server server = new Server();
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Points the JVM's HTTP proxy at this server, so every request of the app reaches it. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	void add(String operation, Op op) {
		ops.put(operation, op);
	}

	public synchronized JsonObject store() {
		return store;
	}

	/** The list of one kind in the store (made empty when the seed has none). */
	public synchronized JsonArray list(String kind) {
		if (!store.has(kind)) {
			store.add(kind, new JsonArray());
		}
		return store.getAsJsonArray(kind);
	}

	/** The first item of a kind whose key holds this value, or null. */
	public synchronized JsonObject find(String kind, String key, String value) {
		for (JsonElement e : list(kind)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (value != null && v != null && !v.isJsonNull() && value.equals(v.getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The latest SMS code sent to this phone, whatever its purpose. */
	public synchronized String smsCode(String phone) {
		return lastSms.get(phone);
	}

	/** Makes the seeded latest version a forced update (qzgx) for every older app, or not. */
	public synchronized void forceUpdate(boolean forced) {
		store.getAsJsonObject("version").addProperty("forced", forced);
	}

	/** The payment platform's (WeChat Pay's or Alipay's) notice that the trade outTradeNo, an order or a recharge, is paid. */
	public synchronized void platformPaid(String outTradeNo) {
		OrderOps.platformPaid(this, outTradeNo);
	}

	String newToken(String identityId) {
		String token = new java.math.BigInteger(128, random).toString(16);
		tokens.put(token, identityId);
		return token;
	}

	/** The user whose token the request carries; a missing or unknown token means the session has expired. */
	JsonObject user(Map<String, String> p) {
		JsonObject user = find("users", "identityId", tokens.get(p.get("token")));
		if (user == null) {
			throw new Fail("10008", "登录已过期，请重新登录");
		}
		return user;
	}

	/** Sends a new code for this phone and purpose; false while the last one is less than a minute old. */
	boolean sendSms(String phone, String type) {
		String[] sent = sms.get(phone + "/" + type);
		if (sent != null && System.currentTimeMillis() - Long.parseLong(sent[1]) < SMS_RETRY) {
			return false;
		}
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone + "/" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
		lastSms.put(phone, code);
		System.out.println("[SMS] to " + phone + " (type " + type + "): " + code);
		return true;
	}

	/** Accepts only a live code sent to this phone for this purpose; a used code is gone. */
	void checkSms(String phone, String type, String code, boolean use) {
		String[] sent = sms.get(phone + "/" + type);
		if (sent == null || System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID || !sent[0].equals(code)) {
			throw new Fail("验证码错误");
		}
		if (use) {
			sms.remove(phone + "/" + type);
		}
	}

	/** The child elements of an XML fragment by local name, as an XML parser reads their text; empty ones are left out. */
	static Map<String, String> elements(String xml) {
		Map<String, String> map = new LinkedHashMap<>();
		Matcher m = ELEMENT.matcher(xml == null ? "" : xml);
		while (m.find()) {
			if (!m.group(3).isEmpty()) {
				map.put(m.group(2), text(m.group(3)));
			}
		}
		return map;
	}

	/** Element text with its entity and character references replaced; a bare '&' is not XML. */
	private static String text(String xml) {
		StringBuffer text = new StringBuffer();
		Matcher m = REFERENCE.matcher(xml);
		while (m.find()) {
			if (m.group().length() == 1) {
				throw new Fail("请求不是合法的XML");
			}
			int c = m.group(1) != null ? "<>&\"'".charAt(java.util.Arrays.asList("lt", "gt", "amp", "quot", "apos").indexOf(m.group(1)))
					: m.group(2) != null ? Integer.parseInt(m.group(2)) : Integer.parseInt(m.group(3), 16);
			m.appendReplacement(text, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		m.appendTail(text);
		return text.toString();
	}

	private synchronized JsonObject call(String operation, String parameters) {
		JsonObject reply;
		try {
			Op op = ops.get(operation);
			if (op == null) {
				throw new Fail("不支持的操作: " + operation);
			}
			reply = op.run(elements(parameters));
			reply.addProperty("code", "0");
			reply.addProperty("message", "成功");
		} catch (RuntimeException e) {
			if (!(e instanceof Fail)) {
				e.printStackTrace();
			}
			reply = new JsonObject();
			reply.addProperty("code", e instanceof Fail ? ((Fail) e).code : "10001");
			reply.addProperty("message", e instanceof Fail ? e.getMessage() : "服务器内部错误");
		}
		System.out.println("[server] " + operation + " -> " + reply.get("code").getAsString());
		return reply;
	}

	private void handle(HttpExchange exchange) throws IOException {
		// an uploaded avatar is served as it was sent
		JsonObject avatar = find("avatars", "path", exchange.getRequestURI().getPath());
		if ("GET".equals(exchange.getRequestMethod()) && avatar != null) {
			byte[] jpeg = java.util.Base64.getDecoder().decode(avatar.get("image").getAsString());
			exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
			exchange.sendResponseHeaders(200, jpeg.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(jpeg);
			}
			return;
		}
		if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith(".png")) {
			sendImage(exchange);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		String request = bytes.toString("UTF-8");
		Matcher body = BODY.matcher(request);
		Matcher op = body.find() ? ELEMENT.matcher(body.group(1)) : null;
		if (op == null || !op.find()) {
			send(exchange, 404, "not found");
			return;
		}
		String name = op.group(2);
		String json = call(name, op.group(3)).toString();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"")
				.append(request.contains(SOAP11) ? SOAP11 : SOAP12).append("\"><soap:Body><ns:").append(name)
				.append("Response xmlns:ns=\"http://appservice.example\"><ns:return>");
		// escaped to plain ASCII, so the reply reads the same whatever charset the app decodes it with
		json.codePoints().forEach(c -> {
			if (c == '&' || c == '<' || c == '>' || c > 126) {
				xml.append("&#").append(c).append(';');
			} else {
				xml.append((char) c);
			}
		});
		xml.append("</ns:return></ns:").append(name).append("Response></soap:Body></soap:Envelope>");
		send(exchange, 200, xml.toString());
	}

	/** The pictures the server hands out: a plain PNG in one colour taken from the path. */
	private static void sendImage(HttpExchange exchange) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			image.setRGB(i % 64, i / 64, exchange.getRequestURI().getPath().hashCode() & 0xffffff);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		exchange.getResponseHeaders().set("Content-Type", "image/png");
		exchange.sendResponseHeaders(200, png.size());
		try (OutputStream out = exchange.getResponseBody()) {
			png.writeTo(out);
		}
	}

	private static void send(HttpExchange exchange, int status, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
