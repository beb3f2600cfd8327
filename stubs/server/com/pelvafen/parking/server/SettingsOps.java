// Backend replacement: settings operations (the app's version check against the seeded latest version).
package com.pelvafen.parking.server;

import com.google.gson.JsonObject;

class SettingsOps {

	static void register(final Server s) {
		s.add("checkVersion", p -> {
			JsonObject version = s.store().getAsJsonObject("version");
			boolean newer = compare(version.get("latest").getAsString(), p.get("version")) > 0;
			JsonObject reply = new JsonObject();
			reply.addProperty("qzgx", compare(version.get("minimum").getAsString(), p.get("version")) > 0
					|| newer && version.has("forced") && version.get("forced").getAsBoolean());
			if (newer) {
				reply.add("xzlj", version.get("xzlj"));
				reply.add("xzms", version.get("xzms"));
			}
			return reply;
		});
	}

	/** Compares dotted version names part by part as numbers; a missing part counts as 0. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
