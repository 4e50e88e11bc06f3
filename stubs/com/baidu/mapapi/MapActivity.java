// Stand-in for the Baidu map SDK (not served): an activity that may show maps. This stand-in draws
// no map view, so none is ever showing.
package com.baidu.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
	public boolean isMapShowing() {
		return false;
	}
}
