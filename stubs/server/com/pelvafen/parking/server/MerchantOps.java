// Backend replacement: merchant and goods operations (car-wash list, merchant details, a merchant's goods, goods details).
package com.pelvafen.parking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelvafen.parking.server.Server.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Goods ("goods", keyed by spbh) name their merchant in sdbh; coupons ("coupons") likewise. */
class MerchantOps {

	/** Goods shown with a merchant in lists and related goods on a goods page. */
	private static final int SHOWN_GOODS = 3;
	/** Other merchants this close to a shop are its neighbours. */
	private static final double NEIGHBOURS = 2000;

	static void register(final Server s) {
		// the area is a city, or a city and a district, as in getParkingLotBySearch
		s.add("getCarWashList", p -> {
			double lat = ParkingOps.number(p.get("wd"));
			double lon = ParkingOps.number(p.get("jd"));
			String area = p.get("area");
			return ParkingOps.page(ParkingOps.near(s, lat, lon, m -> "02".equals(ParkingOps.sdlx(m)) && (area == null
					|| (m.get("city").getAsString() + m.get("area").getAsString()).startsWith(area))),
					p.get("toPage"), "merchantList", m -> shop(s, m, lat, lon));
		});
		s.add("getMerchantDetail", p -> {
			double lat = ParkingOps.number(p.get("lat"));
			double lon = ParkingOps.number(p.get("lon"));
			JsonObject m = ParkingOps.merchant(s, p.get("shopId"));
			JsonObject shop = shop(s, m, lat, lon);
			shop.addProperty("hasFavorite", ParkingOps.hasFavorite(s, p, m));
			JsonArray neighbours = new JsonArray();
			double shopLat = m.get("lat").getAsDouble();
			double shopLon = m.get("lon").getAsDouble();
			for (JsonObject n : ParkingOps.near(s, shopLat, shopLon, n -> n != m && !"01".equals(ParkingOps.sdlx(n))
					&& ParkingOps.distance(n, shopLat, shopLon) <= NEIGHBOURS)) {
				neighbours.add(shop(s, n, lat, lon));
			}
			JsonObject reply = new JsonObject();
			reply.add("shop", shop);
			reply.add("merchantList", neighbours);
			return reply;
		});
		// orderType (commodity_sort_key): 1 most sold first, 2 cheapest first, 3 dearest first, else the shop's own order
		s.add("getCommdityList", p -> {
			List<JsonObject> goods = list(goods(s, ParkingOps.merchant(s, p.get("merchantId"))));
			String order = p.get("orderType");
			if ("1".equals(order)) {
				goods.sort(Comparator.comparingInt((JsonObject g) -> g.get("xsl").getAsInt()).reversed());
			} else if ("2".equals(order) || "3".equals(order)) {
				Comparator<JsonObject> price = Comparator.comparingDouble(g -> g.get("spjg").getAsDouble());
				goods.sort("2".equals(order) ? price : price.reversed());
			}
			return ParkingOps.page(goods, p.get("toPage"), "CommdityList", g -> g);
		});
		s.add("getCommdityDetail", p -> {
			JsonObject goods = s.find("goods", "spbh", p.get("spbh"));
			if (goods == null) {
				throw new Fail("商品不存在");
			}
			JsonObject m = ParkingOps.merchant(s, goods.get("sdbh").getAsString());
			JsonObject detail = goods.deepCopy();
			StringBuilder coupons = new StringBuilder();
			for (JsonElement c : coupons(s, m)) {
				coupons.append(coupons.length() > 0 ? "；" : "").append(c.getAsString());
			}
			detail.addProperty("yhxx", coupons.toString());
			List<JsonObject> related = list(goods(s, m));
			related.remove(goods);
			related.sort(Comparator.comparingInt((JsonObject g) -> g.get("xsl").getAsInt()).reversed());
			JsonArray hot = new JsonArray();
			related.stream().limit(SHOWN_GOODS).forEach(hot::add);
			detail.add("commodityList", hot);
			JsonObject reply = new JsonObject();
			reply.add("commdity", detail);
			return reply;
		});
	}

	/** A merchant as MerchantEntity: distance, the number of its goods with the first few, its coupon lines. */
	static JsonObject shop(Server s, JsonObject m, double lat, double lon) {
		JsonObject shop = ParkingOps.entity(m, lat, lon);
		JsonArray goods = goods(s, m);
		JsonArray shown = new JsonArray();
		for (int i = 0; i < Math.min(SHOWN_GOODS, goods.size()); i++) {
			shown.add(goods.get(i));
		}
		shop.add("commodityList", shown);
		shop.addProperty("spzs", goods.size());
		shop.add("coupon", coupons(s, m));
		return shop;
	}

	private static JsonArray goods(Server s, JsonObject m) {
		JsonArray goods = new JsonArray();
		for (JsonElement g : s.list("goods")) {
			if (g.getAsJsonObject().get("sdbh").equals(m.get("id"))) {
				goods.add(g);
			}
		}
		return goods;
	}

	private static JsonArray coupons(Server s, JsonObject m) {
		JsonArray lines = new JsonArray();
		for (JsonElement c : s.list("coupons")) {
			if (c.getAsJsonObject().get("sdbh").equals(m.get("id"))) {
				lines.add(c.getAsJsonObject().get("yhqms"));
			}
		}
		return lines;
	}

	private static List<JsonObject> list(JsonArray array) {
		List<JsonObject> list = new ArrayList<>();
		array.forEach(e -> list.add(e.getAsJsonObject()));
		return list;
	}
}
