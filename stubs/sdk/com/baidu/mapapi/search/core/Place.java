// Stand-in for the Baidu search SDK (no map server here): the named places of places.txt (next to this class) that its searches answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Place {

	public final String city;
	public final String district;
	public final String street;
	public final String name;
	public final LatLng pt;

	private static List<Place> sPlaces;

	private Place(String[] p) {
		city = p[0];
		district = p[1];
		street = p[2];
		name = p[3];
		pt = new LatLng(Double.parseDouble(p[4]), Double.parseDouble(p[5]));
	}

	public static synchronized List<Place> all() {
		if (sPlaces == null) {
			List<Place> places = new ArrayList<Place>();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						Place.class.getResourceAsStream("places.txt"), "UTF-8"));
				try {
					for (String line; (line = in.readLine()) != null; ) {
						if (!line.startsWith("#")) {
							places.add(new Place(line.split(",")));
						}
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("places.txt", e);
			}
			sPlaces = places;
		}
		return sPlaces;
	}

	/** An empty or null city matches every place. */
	public boolean inCity(String c) {
		return c == null || c.isEmpty() || city.equals(c);
	}

	/** Distance in metres (equirectangular, fine within a city). */
	public double distanceTo(LatLng p) {
		double x = Math.toRadians(p.longitude - pt.longitude) * Math.cos(Math.toRadians((p.latitude + pt.latitude) / 2));
		double y = Math.toRadians(p.latitude - pt.latitude);
		return Math.sqrt(x * x + y * y) * 6371000;
	}
}
