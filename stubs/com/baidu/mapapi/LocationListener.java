// Stand-in for the Baidu map SDK (not served): what the location manager hands fixes to.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
