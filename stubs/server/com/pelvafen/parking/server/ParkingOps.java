// Backend replacement: parking operations (areas, nearby lots, the parking list, keyword search, lot details, favourites).
package com.pelvafen.parking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvafen.parking.server.Server.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/** Lots and shops are both kept in "merchants" (sdlx "01" a lot); a user's favourites are merchant ids in "favorites". */
class ParkingOps {

	static final int PAGE = 5;
	/** Lots this close to the point are shown on the map. */
	private static final double NEARBY = 5000;
	/** A car wash this close to a lot is listed on the lot's page and counts for the car-wash filter. */
	private static final double WASH_NEAR = 1000;

	static void register(final Server s) {
		s.add("getAreaNamesByCity", p -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : s.list("areas")) {
				if (e.getAsJsonObject().get("city").getAsString().equals(p.get("city"))) {
					JsonObject area = new JsonObject();
					area.add("area", e.getAsJsonObject().get("area"));
					list.add(area);
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("areaList", list);
			return reply;
		});
		s.add("getParkingLotNearby", p -> {
			double lat = number(p.get("lat"));
			double lon = number(p.get("lon"));
			JsonArray list = new JsonArray();
			for (JsonObject lot : near(s, lat, lon, m -> "01".equals(sdlx(m)) && distance(m, lat, lon) <= NEARBY
					&& ofType(s, m, p.get("type")))) {
				list.add(entity(lot, lat, lon));
			}
			JsonObject reply = new JsonObject();
			reply.add("list", list);
			return reply;
		});
		// lots only; status is an index into the app's filter array: 1 免费, 2 收费; type as the map's
		s.add("getParkingLotBySearch", p -> {
			double lat = number(p.get("lat"));
			double lon = number(p.get("lon"));
			String status = "1".equals(p.get("status")) ? "免费" : "2".equals(p.get("status")) ? "收费" : null;
			return page(near(s, lat, lon, m -> "01".equals(sdlx(m)) && inArea(m, p.get("area")) && ofType(s, m, p.get("type"))
					&& (status == null || m.has("priceStatus") && status.equals(m.get("priceStatus").getAsString()))),
					p.get("toPage"), "list", m -> entity(m, lat, lon));
		});
		s.add("searchMerchantList", p -> {
			double lat = number(p.get("lat"));
			double lon = number(p.get("lon"));
			String key = p.get("key") == null ? "" : p.get("key").trim();
			return page(near(s, lat, lon, m -> inArea(m, p.get("area")) && (m.get("name").getAsString().contains(key)
					|| m.get("address").getAsString().contains(key))), p.get("toPage"), "list", m -> entity(m, lat, lon));
		});
		s.add("getParkingLotDetail", p -> {
			double lat = number(p.get("lat"));
			double lon = number(p.get("lon"));
			JsonObject lot = s.find("merchants", "id", p.get("parking_id"));
			if (lot == null || !"01".equals(sdlx(lot))) {
				throw new Fail("停车场不存在");
			}
			JsonObject parking = entity(lot, lat, lon);
			parking.addProperty("hasFavorite", hasFavorite(s, p, lot));
			JsonArray merchants = new JsonArray();
			for (JsonObject wash : washes(s, lot)) {
				merchants.add(MerchantOps.shop(s, wash, lat, lon));
			}
			JsonObject reply = new JsonObject();
			reply.add("parking", parking);
			reply.add("merchantList", merchants);
			return reply;
		});
		s.add("favoriteMerchant", p -> {
			JsonArray favorites = favorites(s.user(p));
			JsonElement id = merchant(s, p.get("shopId")).get("id");
			if (!favorites.contains(id)) {
				favorites.add(id);
			}
			return new JsonObject();
		});
		s.add("cancelFavoriteMerchant", p -> {
			favorites(s.user(p)).remove(merchant(s, p.get("shopId")).get("id"));
			return new JsonObject();
		});
		// sdlx 00 (or none): every type; newest favourite first
		s.add("getFavoriteParkingList", p -> {
			JsonArray favorites = favorites(s.user(p));
			double lat = number(p.get("lat"));
			double lon = number(p.get("lon"));
			String type = p.get("sdlx");
			List<JsonObject> found = new ArrayList<>();
			for (int i = favorites.size() - 1; i >= 0; i--) {
				JsonObject m = s.find("merchants", "id", favorites.get(i).getAsString());
				if (m != null && (type == null || "00".equals(type) || type.equals(sdlx(m)))) {
					found.add(m);
				}
			}
			return page(found, p.get("toPage"), "collectionList", m -> entity(m, lat, lon));
		});
	}

	static JsonObject merchant(Server s, String id) {
		JsonObject m = s.find("merchants", "id", id);
		if (m == null) {
			throw new Fail("商家不存在");
		}
		return m;
	}

	static String sdlx(JsonObject m) {
		return m.get("sdlx").getAsString();
	}

	/** The area sent is a city, or a city and one of its districts. */
	private static boolean inArea(JsonObject m, String area) {
		return area == null || (m.get("city").getAsString() + m.get("area").getAsString()).startsWith(area);
	}

	/** The type filter (Constants.NEARBY_TYPE_*): 1 at least 40 % of the spaces free (the map's "empty" colour), 2 a car wash nearby. */
	private static boolean ofType(Server s, JsonObject lot, String type) {
		return !("1".equals(type) && lot.get("surplus").getAsInt() * 100 < 40 * lot.get("totalParking").getAsInt()
				|| "2".equals(type) && washes(s, lot).isEmpty());
	}

	private static List<JsonObject> washes(Server s, JsonObject lot) {
		double lat = lot.get("lat").getAsDouble();
		double lon = lot.get("lon").getAsDouble();
		return near(s, lat, lon, m -> "02".equals(sdlx(m)) && distance(m, lat, lon) <= WASH_NEAR);
	}

	/** 1 when the request's token belongs to a user who keeps this merchant among the favourites; no login counts as 0. */
	static int hasFavorite(Server s, Map<String, String> p, JsonObject m) {
		try {
			return favorites(s.user(p)).contains(m.get("id")) ? 1 : 0;
		} catch (Fail e) {
			return 0;
		}
	}

	private static JsonArray favorites(JsonObject user) {
		if (!user.has("favorites")) {
			user.add("favorites", new JsonArray());
		}
		return user.getAsJsonArray("favorites");
	}

	/** The merchants that pass the test, nearest to the point first (store order when no point was sent). */
	static List<JsonObject> near(Server s, double lat, double lon, Predicate<JsonObject> test) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : s.list("merchants")) {
			if (test.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		found.sort(Comparator.comparingDouble(m -> distance(m, lat, lon)));
		return found;
	}

	/** A copy of the stored merchant with its distance from the point as the app shows it. */
	static JsonObject entity(JsonObject m, double lat, double lon) {
		JsonObject e = m.deepCopy();
		double d = distance(m, lat, lon);
		if (!Double.isNaN(d)) {
			e.addProperty("distance", d < 1000 ? Math.round(d) + "m" : String.format(Locale.ROOT, "%.1fkm", d / 1000));
		}
		return e;
	}

	/** One page (1-based, PAGE items) of the list under the key, with pageCurrent and totalPage. */
	static JsonObject page(List<JsonObject> items, String toPage, String key, Function<JsonObject, JsonObject> view) {
		int page = Integer.parseInt(toPage);
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE; i < Math.min(page * PAGE, items.size()); i++) {
			list.add(view.apply(items.get(i)));
		}
		JsonObject reply = new JsonObject();
		reply.add(key, list);
		reply.addProperty("pageCurrent", page);
		reply.addProperty("totalPage", (items.size() + PAGE - 1) / PAGE);
		return reply;
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NullPointerException | NumberFormatException e) {
			return Double.NaN;
		}
	}

	static double distance(JsonObject m, double lat, double lon) {
		double lat2 = m.get("lat").getAsDouble();
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(m.get("lon").getAsDouble() - lon) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
