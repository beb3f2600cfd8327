// Stand-in for the Baidu map SDK (no map engine here): what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay build();
}
