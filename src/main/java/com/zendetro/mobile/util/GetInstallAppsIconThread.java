/*
 * Runs once on its own thread. It reads baseDir from raw/local, makes sure the temp directory
 * exists, then saves the application icon of each non-system package as a PNG, skipping any icon
 * that fails.
 */
package com.zendetro.mobile.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Writes the icon of each installed non-system app to <baseDir>/temp/<package>.png, as
 * GetDownloadAppsIconThread does for the apk files.
 */
public class GetInstallAppsIconThread extends Thread {
	private Context ctx;

	public GetInstallAppsIconThread(Context ctx) {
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
		String dir = props.getProperty("baseDir") + "/temp/";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		PackageManager pm = ctx.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo info = packages.get(i);
			// Packages with FLAG_SYSTEM are skipped; updated system apps keep that flag, so they
			// are skipped as well.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			try {
				Bitmap bm = ImgUtil.drawableToBitmap(info.applicationInfo
						.loadIcon(pm));
				// Files are named by package, so a later run overwrites them. A failed icon is
				// skipped and the loop continues.
				ImgUtil.saveBitmap2file(bm, dir + info.packageName + ".png");
			} catch (Exception e) {
				continue;
			}
		}
	}
}
