/*
 * Gets one location fix through the map manager and reports it to the page as a
 * device.success(...) JavaScript call, reverse geocoding it to an address first when asked.
 * execute starts the manager and registers a listener on the UI thread, then starts a
 * LocationTimeoutThread that is given this plugin. The listener unregisters itself on its first
 * callback, whether or not a fix came back. The running field and the static getLocation flag
 * record whether a request is in flight and whether a fix was sent; clearLocationListener
 * unregisters the listener and stops the manager.
 */
package com.zendetro.mobile.lbs;

import android.location.Location;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

public class BMapLocationPlugin extends Plugin {

	/**
	 * Static, so every plugin instance shares it; cleared when a request starts and set true once
	 * a fix is reported.
	 */
	public static boolean getLocation = false;

	LocationListener mLocationListener = null;
	/**
	 * Read from the first argument and kept as a Boolean object, so the listener checks it for
	 * null before unboxing.
	 */
	Boolean getGeocode;
	/**
	 * Keeps the fix between the location callback and the later reverse geocode callback that
	 * reads it.
	 */
	Location location1;
	public boolean running = false;
	public boolean isOpenMap = false;

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// This NO_RESULT result without keep-callback is what every call returns; outcomes reach
		// the page only through sendJavascript.
		PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
		result.setKeepCallback(false);
		final BMapApplication app = (BMapApplication) this.ctx.getActivity()
				.getApplication();
		try {
			// If onTerminate has cleared the manager, a new one is made here with the
			// application's key and listener.
			if (app.mBMapMan == null) {
				app.mBMapMan = new BMapManager(this.ctx.getActivity()
						.getApplication());
				app.mBMapMan.init(app.mStrKey,
						new BMapApplication.MyGeneralListener());
			}
			// A missing or non-boolean argument throws JSONException, which goes to the outer
			// catch.
			getGeocode = data.getBoolean(0);
			//判断当前的Activity是否已经开启或被隐藏
			if (this.ctx.getActivity() instanceof MapActivity) {
				MapActivity m = (MapActivity) this.ctx.getActivity();
				// isOpenMap is refreshed only when the activity is a MapActivity; otherwise it
				// keeps its last value, false at first.
				isOpenMap = m.isMapShowing();
			}
			
			ctx.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isOpenMap) {
						// When a map is showing, the manager is stopped before start; the geocode
						// callback then leaves it running so the map keeps its manager.
						app.mBMapMan.stop();
					}
					app.mBMapMan.start();
					
					// The listener refers to itself through the mLocationListener field to
					// unregister, so the field is set before the listener is registered.
					mLocationListener = new LocationListener() {

						@Override
						public void onLocationChanged(Location location) {
							// receive location, if location is not null, success
							// otherwise fail
							if (location != null) {
								// removeUpdates
								app.mBMapMan.getLocationManager()
										.removeUpdates(mLocationListener);

								// is need reverse geocode
								if (getGeocode != null && getGeocode.booleanValue()) {
									location1 = location;
									MKSearch mMKSearch = new MKSearch();
									mMKSearch.init(app.mBMapMan,
											new MKSearchListener() {

												@Override
												public void onGetAddrResult(
														MKAddrInfo res,
														int error) {
													// Stops the manager only when no map is showing.
													if(!isOpenMap){
													app.mBMapMan.stop();
													}
													
													String addr = null;
													if (res != null) {
														addr = res.strAddr;
														// escape for the quoted javascript string
														if (addr != null) {
															// Backslashes are escaped before quotes so the
															// escapes just added are not doubled: a'b becomes
															// a\'b, and a\b becomes a\\b, inside the
															// single-quoted JavaScript string.
															addr = addr.replace("\\", "\\\\").replace("'", "\\'");
														}
													}

													// compose result data
													String r = location1
															.getLatitude()
															+ ","
															+ location1
																	.getLongitude()
															+ ", "
															+ location1
																	.getAltitude()
															+ ","
															+ location1
																	.getAccuracy()
															+ ","
															+ location1
																	.getBearing()
															+ ","
															+ location1
																	.getSpeed()
															+ ","
															+ location1
																	.getTime()
															+ ",'"
															+ addr
															+ "'";

													// call success method with
													// result data
													try {
														// Example call: device.success('global',32.05,118.78,
														// 0.0,30.0,0.0,0.0,1700000000000,'addr'), as the other
														// branch with the address last.
														sendJavascript("device.success('global',"
																+ r + ");");
													} catch (Exception e) {
														// A failure to send the success call is reported to
														// the page as error code 2.
														sendJavascript("device.fail('2','cann\\'t get your position!');");
													}

													getLocation = true;
												}

												@Override
												public void onGetBusDetailResult(
														MKBusLineResult res,
														int error) {
												}

												@Override
												public void onGetDrivingRouteResult(
														MKDrivingRouteResult res,
														int error) {
												}

												@Override
												public void onGetPoiResult(
														MKPoiResult res,
														int arg1, int error) {
												}

												@Override
												public void onGetTransitRouteResult(
														MKTransitRouteResult res,
														int error) {
												}

												@Override
												public void onGetWalkingRouteResult(
														MKWalkingRouteResult res,
														int error) {
												}

											});
									// GeoPoint takes integer microdegrees: latitude 32.05 times
									// 1E6 gives 32050000 after the cast cuts off the fraction.
									mMKSearch.reverseGeocode(new GeoPoint(
											(int) (location1.getLatitude() * 1E6),
											(int) (location1.getLongitude() * 1E6)));
								} else {
									// no need geocode
									getLocation = true;
									app.mBMapMan.getLocationManager()
											.removeUpdates(mLocationListener);
									// Without geocoding, the manager is stopped whether or not a
									// map is showing.
									app.mBMapMan.stop();
									String r = location.getLatitude() + ","
											+ location.getLongitude() + ", "
											+ location.getAltitude() + ","
											+ location.getAccuracy() + ","
											+ location.getBearing() + ","
											+ location.getSpeed() + ","
											+ location.getTime();
									// Same fields as the geocoded form, without an address.
									sendJavascript("device.success('global',"
											+ r + ");");
								}

							} else {
								// remove listener and stop baidu map location
								// service
								if (mLocationListener != null) {
									app.mBMapMan.getLocationManager()
											.removeUpdates(mLocationListener);
									app.mBMapMan.stop();
								}
								// call device.fail
								sendJavascript("device.fail('2','cann\\'t get your position!');");

								// running flag set to false
								getLocation = false;
								running = false;
							}
						}
					};

					// A new request has no fix yet.
					getLocation = false;
					// request update, over..
					app.mBMapMan.getLocationManager().requestLocationUpdates(
							mLocationListener);

					// set running flag to true
					running = true;

					// initial timeout thread
					LocationTimeoutThread locationTimeoutThread = new LocationTimeoutThread(
							BMapLocationPlugin.this);

					// running timeout thread
					locationTimeoutThread.start();
				}
			});
		} catch (Exception e) {
			// catch top exception
			e.printStackTrace();
			// remove listener and stop baidu map location service
			if (mLocationListener != null) {
				// Exceptions caught here are thrown before the UI-thread task runs, so a non-null
				// field here holds the listener from an earlier request.
				app.mBMapMan.getLocationManager().removeUpdates(
						mLocationListener);
				app.mBMapMan.stop();
			}
			// call navigator._geo.fail
			sendJavascript("navigator._geo.fail('global','2',"
					+ JSONObject.quote(String.valueOf(e.getLocalizedMessage())) + ");");

			// running flag set false
			getLocation = false;
			running = false;
		}
		return result;
	}

	/**
	 * clear location listener
	 */
	public void clearLocationListener() {
		BMapApplication app = (BMapApplication) this.ctx.getActivity()
				.getApplication();
		// Expects mBMapMan to be non-null, that is, still present or rebuilt by execute.
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		app.mBMapMan.stop();
		running = false;
	}
}
