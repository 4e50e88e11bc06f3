/*
 * Runs CopyUtils.copyFromAssets on its own thread, away from the UI thread. It reports the outcome
 * to the page by having the activity run device.copySuccess() or device.copyFail().
 */
package com.zendetro.mobile.plugin;

import org.apache.cordova.DroidGap;

/**
 * 文件复制，避免数据量有较大的文件拷贝时占用UI线程
 *
 */
public class CopyAssetsThread extends Thread
{
	private DroidGap activity;
	private String fromPath;
	private String toPath;



	/**
	 * 
	 * @param activity - 用于读取assets及回调页面的Activity
	 * @param fromPath - assets下的源文件夹路径
	 * @param toPath - 目标文件夹路径
	 */
	public CopyAssetsThread(DroidGap activity, String fromPath, String toPath)
	{
		this.activity = activity;
		this.fromPath = fromPath;
		this.toPath = toPath;
	}



	@Override
	public void run()
	{
		// Any nonzero status counts as failure: -1 for missing arguments, -2 when any entry failed
		// to copy.
		if (CopyUtils.copyFromAssets(activity, fromPath, toPath) != 0)
		{
			activity.sendJavascript("device.copyFail()");
		}
		else
		{
			activity.sendJavascript("device.copySuccess()");
		}
	}
}
