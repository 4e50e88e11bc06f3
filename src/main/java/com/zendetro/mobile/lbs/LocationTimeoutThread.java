/*
 * Polls every 200 ms until the deadline. It stops quietly as soon as the plugin is no longer
 * running or BMapLocationPlugin.getLocation turns true; both values are written by other threads.
 */
package com.zendetro.mobile.lbs;

import android.os.SystemClock;

/**
 * Gives up a location request: after TIMEOUT ms on the device's clock, if the plugin is still running
 * and no fix came, removes its listener and tells the page device.fail, as the plugin does with no fix.
 */
public class LocationTimeoutThread extends Thread {
	static final long TIMEOUT = 30000;
	private final BMapLocationPlugin plugin;
	// Counted from the request, not from when the thread gets to run.
	private final long end = SystemClock.elapsedRealtime() + TIMEOUT;

	public LocationTimeoutThread(BMapLocationPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		while (SystemClock.elapsedRealtime() < end) {
			if (!plugin.running || BMapLocationPlugin.getLocation) {
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Checked again after the loop because a fix may arrive during the final sleep. An
		// interrupt ends the thread without sending any failure.
		if (plugin.running && !BMapLocationPlugin.getLocation) {
			plugin.clearLocationListener();
			plugin.sendJavascript("device.fail('2','cann\\'t get your position!');");
		}
	}
}
