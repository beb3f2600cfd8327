// Stand-in for the Baidu location SDK (no positioning device here): receives the fixes of LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
