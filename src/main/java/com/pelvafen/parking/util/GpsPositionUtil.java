/*
 * Converts a BD-09 coordinate to WGS-84 in two steps: bd09_To_Gcj02 removes the BD-09 offset and
 * polar correction, then gcj02_To_Gps84 subtracts the GCJ-02 offset, which transformLat and
 * transformLon give as raw values and the ellipsoid constants scale into degrees.
 */
package com.pelvafen.parking.util;

/**
 * 坐标转换：百度 BD-09 → 国测局 GCJ-02 → WGS-84（公开的通用公式）
 */
public class GpsPositionUtil {

	private static final double PI = Math.PI;
	private static final double X_PI = PI * 3000.0 / 180.0;
	// Krasovsky 1940 ellipsoid, as GCJ-02 uses it
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * A latitude/longitude pair; bd09_To_Gcj02 also returns its GCJ-02 result in it.
	 */
	public static class Gps {
		private final double wgLat;
		private final double wgLon;

		public Gps(double wgLat, double wgLon) {
			this.wgLat = wgLat;
			this.wgLon = wgLon;
		}

		public double getWgLat() {
			return wgLat;
		}

		public double getWgLon() {
			return wgLon;
		}
	}

	public static Gps bd09_To_Gcj02(double lat, double lon) {
		// Shifts by the fixed BD-09 offset, then treats the point as radius z and angle theta with
		// tiny corrections: BD-09 (35.006, 105.0065) gives x 105, y 35 and a result within about
		// 0.0004 degrees of (35, 105).
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new Gps(z * Math.sin(theta), z * Math.cos(theta));
	}

	public static Gps bd09_To_Gps84(double lat, double lon) {
		Gps gcj = bd09_To_Gcj02(lat, lon);
		return gcj02_To_Gps84(gcj.getWgLat(), gcj.getWgLon());
	}

	/** Subtracts the GCJ-02 offset taken at the GCJ-02 point (error of a few metres). */
	private static Gps gcj02_To_Gps84(double lat, double lon) {
		// Offsets are computed relative to 105 E, 35 N, where transformLat gives -100 and
		// transformLon 300.
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Scaled to degrees by the curvature radii at this latitude: at (35, 105) dLat is about
		// -0.0009 and dLon about 0.0033, giving about (35.0009, 104.9967).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new Gps(lat - dLat, lon - dLon);
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
