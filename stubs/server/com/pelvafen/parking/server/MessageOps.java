// Backend replacement: message and feedback operations (message centre, system messages, events, push switch, advice, praise).
package com.pelvafen.parking.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class MessageOps {

	static void register(final Server s) {
		s.add("getMessageCenter", p -> {
			s.user(p);
			List<JsonObject> messages = newest(s, "systemMessages", "SMTime");
			List<JsonObject> events = newest(s, "events", "EBTime");
			JsonObject reply = new JsonObject();
			if (!messages.isEmpty()) {
				reply.add("latestSMBrief", messages.get(0).get("SMTitle"));
				reply.add("latestSMTime", messages.get(0).get("SMTime"));
			}
			if (!events.isEmpty()) {
				reply.add("latsestEBBrief", events.get(0).get("EBTitle"));
			}
			return reply;
		});
		s.add("getSystemMessage", p -> read(s, p, "systemMessages", "SMTime", "messagesRead", "SMList"));
		s.add("getActiveBroadcast", p -> read(s, p, "events", "EBTime", "eventsRead", "EBList"));
		s.add("giveUserSzts", p -> {
			s.user(p).addProperty("pushState", p.get("ifAccept"));
			return new JsonObject();
		});
		s.add("giveAdvice", p -> feedback(s, p, "advice"));
		s.add("giveHighPraise", p -> feedback(s, p, "praise"));
	}

	/** One page of messages or events, newest first; the user has now read everything up to the newest. */
	private static JsonObject read(Server s, Map<String, String> p, String kind, String time, String mark, String key) {
		JsonObject user = s.user(p);
		List<JsonObject> items = newest(s, kind, time);
		if (!items.isEmpty()) {
			user.add(mark, items.get(0).get(time));
		}
		return ProfileOps.page(items, p.get("toPage"), key);
	}

	private static List<JsonObject> newest(Server s, String kind, final String time) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement e : s.list(kind)) {
			items.add(e.getAsJsonObject());
		}
		items.sort((a, b) -> b.get(time).getAsString().compareTo(a.get(time).getAsString()));
		return items;
	}

	/** Keeps the user's advice or praise (kind is also the parameter's name). */
	private static JsonObject feedback(Server s, Map<String, String> p, String kind) {
		JsonObject item = new JsonObject();
		item.add("identityId", s.user(p).get("identityId"));
		item.addProperty(kind, p.get(kind));
		s.list(kind).add(item);
		return new JsonObject();
	}
}
