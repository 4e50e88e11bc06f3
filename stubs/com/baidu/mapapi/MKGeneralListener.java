// Stand-in for the Baidu map SDK (not served): what the manager reports network and key state to.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
