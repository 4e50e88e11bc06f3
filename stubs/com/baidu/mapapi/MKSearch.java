// Stand-in for the Baidu map SDK (not served): the search, here reverse geocoding only, handing on to
// Android's Geocoder off the UI thread and answering the listener on the main thread.
package com.baidu.mapapi;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	public static final int ERROR_RESULT_NOT_FOUND = 100;
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				MKAddrInfo info = null;
				try {
					List<Address> found = manager.geocoder.getFromLocation(point.getLatitudeE6() / 1E6,
							point.getLongitudeE6() / 1E6, 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						StringBuilder text = new StringBuilder();
						for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
							text.append(i > 0 ? " " : "").append(a.getAddressLine(i));
						}
						info = new MKAddrInfo();
						info.strAddr = text.toString();
					}
				} catch (Exception e) {
					// no geocoder answer: no result
				}
				final MKAddrInfo res = info;
				main.post(new Runnable() {
					public void run() {
						listener.onGetAddrResult(res, res == null ? ERROR_RESULT_NOT_FOUND : 0);
					}
				});
			}
		}.start();
		return 0;
	}
}
