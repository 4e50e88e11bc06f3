// Stand-in for the Baidu map SDK (not served): the location manager, handing on to Android's
// LocationManager (every enabled provider but the passive one).
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final BMapManager manager;
	private final LocationManager system;
	private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(BMapManager manager, Context context) {
		this.manager = manager;
		system = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(final LocationListener listener) {
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (manager.started) {
					listener.onLocationChanged(location);
				}
			}
		};
		removeUpdates(listener);
		relays.put(listener, relay);
		for (String provider : system.getProviders(true)) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				system.requestLocationUpdates(provider, 0, 0, relay, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener relay = relays.remove(listener);
		if (relay != null) {
			system.removeUpdates(relay);
		}
	}
}
