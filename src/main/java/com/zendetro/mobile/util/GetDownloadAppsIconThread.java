/*
 * Runs in the background to extract the launcher icon from every file in baseDir/apk/ and save it
 * as baseDir/temp/<package name>.png, with baseDir read from the raw properties resource local.
 * For each file, getResources builds a Resources object over that archive so the icon id from
 * getPackageArchiveInfo can be resolved. The drawable is then turned into a bitmap and written
 * through ImgUtil. A file that fails at any step is skipped, and the loop moves on to the next.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Properties;

public class GetDownloadAppsIconThread extends Thread {
	private Context ctx;

	public GetDownloadAppsIconThread(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	public void run() {
		Properties props = new Properties();
		try {
			int id = ctx.getResources().getIdentifier("local", "raw",
					ctx.getPackageName());
			try (InputStream in = ctx.getResources().openRawResource(id)) {
				props.load(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the properties fail to load, the property is null and the path becomes the literal
		// string null/apk/.
		String apkDir = props.getProperty("baseDir") + "/apk/";
		File file = new File(apkDir);
		if (file.exists()) {
			String[] filelist = file.list();
			PackageManager pm = ctx.getPackageManager();
			String dir = props.getProperty("baseDir") + "/temp/";
			File tempDir = new File(dir);
			// mkdirs also creates missing parents, so the temp folder is ready before the first
			// icon is saved.
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			for (int i = 0; i < filelist.length; i++) {
				try {
					Resources res = getResources(apkDir + filelist[i]);
					PackageInfo info = pm.getPackageArchiveInfo(apkDir
							+ filelist[i], PackageManager.GET_ACTIVITIES);
					ApplicationInfo appInfo = info.applicationInfo;
					Bitmap bm = ImgUtil.drawableToBitmap(res
							.getDrawable(appInfo.icon));
					ImgUtil.saveBitmap2file(bm, dir + info.packageName
							+ ".png");
				} catch (Exception e) {
					continue;
				}
			}
		}
	}

	/**
	 * Creates an AssetManager through reflection, adds the archive with addAssetPath, and wraps it
	 * in Resources that carry the app's current display metrics and configuration. Drawables from
	 * the archive therefore resolve for the same density and locale as the running app.
	 */
	private Resources getResources(String path) throws Exception {
		Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
		Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
		Object assetMag = assetMagCt.newInstance((Object[]) null);
		Class[] typeArgs = new Class[1];
		typeArgs[0] = String.class;
		Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
				"addAssetPath", typeArgs);
		Object[] valueArgs = new Object[1];
		valueArgs[0] = path;
		assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
		Resources res = ctx.getResources();
		typeArgs = new Class[3];
		typeArgs[0] = assetMag.getClass();
		typeArgs[1] = res.getDisplayMetrics().getClass();
		typeArgs[2] = res.getConfiguration().getClass();
		Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
		valueArgs = new Object[3];
		valueArgs[0] = assetMag;
		valueArgs[1] = res.getDisplayMetrics();
		valueArgs[2] = res.getConfiguration();
		return resCt.newInstance(valueArgs);
	}
}
