// Stand-in for the Baidu map SDK (no map engine here): the user's own position shown on the map.
package com.baidu.mapapi.map;

/** Only a renderer would draw it, so the builder keeps nothing. */
public class MyLocationData {

	public static class Builder {
		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
