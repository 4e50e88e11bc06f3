/*
 * A Cordova plugin that dispatches on the action string to manage apps on the device. It can list
 * installed non-system apps, hand an APK to the system installer, start an uninstall, launch an
 * app, list the APK files in a configured folder, or report details for named packages. The
 * install and folder-listing actions read "baseDir" from the properties in the raw resource
 * "local" and build their paths under it. Every failure is caught in execute and returned as a
 * JSON_EXCEPTION or ERROR result instead of being thrown.
 */
package com.zendetro.mobile.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationPlugin extends Plugin {

    private static final String TAG = ApplicationPlugin.class.getCanonicalName();
    /**
     * Filled by the first downloadApps call and reused after that, so APK files added to the
     * folder later are not listed by this plugin instance.
     */
    private String[]           apkFileNames;
    
    @Override
    public PluginResult execute(String action, JSONArray data, String callbackId) {
        // Stays null when the action matches no branch, so an unknown action returns null rather
        // than an error result.
        PluginResult result = null;
        try {
            // 1.查找设备中已安装的应用列表
            if ("findInstalledApps".equals(action)) {
                // The GetInstallAppsIconThread is started before the list is built and runs
                // alongside it; this method never waits for it.
                new GetInstallAppsIconThread(ctx.getActivity()).start();
                List<PackageInfo> tempPackages = ctx.getPackageManager().getInstalledPackages(0);
                JSONArray array = new JSONArray();
                for (int i = 0; i < tempPackages.size(); i++) {
                    PackageInfo packageInfo = tempPackages.get(i);
                    // Only packages without FLAG_SYSTEM are listed, so apps preinstalled in the
                    // system image are left out.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("packageName", packageInfo.packageName);
                        obj.put("versionName", packageInfo.versionName);
                        obj.put("versionCode", packageInfo.versionCode);
                        // loadLabel resolves the label shown in the launcher through the package
                        // manager, which is why it needs the PackageManager argument.
                        String appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                        obj.put("appName", appName);
                        array.put(obj);
                    }
                }
                result = new PluginResult(PluginResult.Status.OK, array);
            }
            // 2.安装应用apk
            else if ("install".equals(action)) {
                // A missing argument makes getString throw JSONException, which the outer catch
                // reports as JSON_EXCEPTION.
                String apkFileName = data.getString(0);
                if (apkFileName == null || "".equals(apkFileName.trim())) {
                    throw new Exception("文件名为空");
                }
                // If loading fails it is only logged, so getProperty returns null and the path
                // below begins with the text "null/apk/".
                Properties props = new Properties();
                try {
                    // getIdentifier returns 0 when no such raw resource exists, and
                    // openRawResource(0) then throws into the catch below.
                    int id = ctx.getResources().getIdentifier("local", "raw", ctx.getActivity().getPackageName());
                    try (InputStream in = ctx.getResources().openRawResource(id)) {
                        props.load(in);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not find the properties file.", e);
                }
                File apkFile;
                // A bare file name is resolved under baseDir/apk/; for example, baseDir
                // "/sdcard/z" and "a.apk" give "/sdcard/z/apk/a.apk". Any name that contains a
                // slash is used as a path as it stands.
                if (apkFileName.indexOf("/") == -1) {
                    String path = props.getProperty("baseDir") + "/apk/";
                    apkFile = new File(path + apkFileName);
                    if (!apkFile.exists()) {
                        throw new Exception("文件不存在");
                    }
                } else {
                    apkFile = new File(apkFileName);
                    if (!apkFile.exists()) {
                        throw new Exception("文件不存在");
                    }
                }

                // ACTION_VIEW on a file URI with the package-archive MIME type opens the system
                // installer. NEW_TASK lets it start as a task of its own, and the extra names this
                // app as the installer.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, ctx.getActivity().getPackageName());
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                ctx.startActivity(intent);
                // OK means only that the installer was started, not that the install finished.
                result = new PluginResult(PluginResult.Status.OK);
            }
            // 3.卸载应用
            else if ("uninstall".equals(action)) {
                String packageName = data.getString(0);
                if (packageName == null || "".equals(packageName.trim())) {
                    throw new Exception("应用包名为空");
                }
                // ACTION_DELETE on a "package:" URI opens the system uninstall prompt, so the OK
                // result again means only that the prompt was shown.
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(uninstallIntent);
                result = new PluginResult(PluginResult.Status.OK);
            }
            // 4.打开应用
            else if ("open".equals(action)) {
                // Argument 0 is the package, the optional argument 1 is an activity class name,
                // and the optional argument 2 is an object of extras.
                String packageName = data.getString(0);
                String activityName = null;
                if (data.length() > 1) {
                    activityName = data.getString(1);
                }
                JSONObject json = null;
                if (data.length() > 2) {
                    json = data.getJSONObject(2);
                }
                if (packageName == null || "".equals(packageName.trim())) {
                    throw new Exception("应用包名为空");
                }
                Intent intent = null;
                if (activityName == null || "".equals(activityName.trim())) {
                    // With no activity name, the package's launch intent is used; it can be null
                    // when the package has no launcher activity.
                    intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
                } else {
                    intent = new Intent();
                    // setClassName expects the fully qualified class name of an activity inside
                    // packageName.
                    intent.setClassName(packageName, activityName);
                }
                if (json != null && json.keys() != null) {
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Each value is read with getString, so every extra reaches the target
                        // activity as a String, whatever its JSON type.
                        String value = json.getString(key);
                        intent.putExtra(key, value);
                    }
                }
                ctx.startActivity(intent);
                result = new PluginResult(PluginResult.Status.OK);
            }
            // 5.查找文件夹apk列表
            else if ("downloadApps".equals(action)) {
                Properties props = new Properties();
                try {
                    int id = ctx.getResources().getIdentifier("local", "raw", ctx.getActivity().getPackageName());
                    try (InputStream in = ctx.getResources().openRawResource(id)) {
                        props.load(in);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Could not find the properties file.", e);
                }
                String path = props.getProperty("baseDir") + "/apk/";
                // On first use the folder is created if it is absent, and its file names are
                // cached in apkFileNames.
                if (apkFileNames == null) {
                    File apkDir = new File(path);
                    if (!apkDir.exists()) {
                        apkDir.mkdirs();
                    }
                    apkFileNames = apkDir.list();
                }
                new GetDownloadAppsIconThread(ctx.getActivity()).start();
                PackageManager pm = ctx.getPackageManager();
                String iconDir = props.getProperty("baseDir") + "/temp/";
                File tempDir = new File(iconDir);
                if (!tempDir.exists()) {
                    tempDir.mkdirs();
                }
                JSONArray array = new JSONArray();
                for (int i = 0; i < apkFileNames.length; i++) {
                    try {
                        // labelRes is a resource id in the archive's own resource table, so it is
                        // resolved through a Resources object built over that file by
                        // getResources, not through this app's resources.
                        Resources res = getResources(path + apkFileNames[i]);
                        PackageInfo info = pm.getPackageArchiveInfo(path + apkFileNames[i], PackageManager.GET_ACTIVITIES);
                        ApplicationInfo appInfo = info.applicationInfo;
                        String appName = res.getString(appInfo.labelRes);
                        JSONObject obj = new JSONObject();
                        obj.put("packageName", info.packageName);
                        obj.put("versionName", info.versionName);
                        obj.put("versionCode", info.versionCode);
                        obj.put("isInstalled", checkApkExist(info.packageName));
                        // apkUrl is the bare file name, which is the form the install action
                        // resolves under baseDir/apk/.
                        obj.put("apkUrl", apkFileNames[i]);
                        obj.put("appName", appName);
                        array.put(obj);
                    } catch (Exception e) {
                        continue;
                    }
                }
                result = new PluginResult(PluginResult.Status.OK, array);
            }
            // 6.查找应用的基本信息
            else if ("getApplicationInfo".equals(action)) {
                // A comma-separated list of package names, read as a single string.
                String packageNames = data.getString(0);
                List<PackageInfo> tempPackages = ctx.getPackageManager().getInstalledPackages(0);
                JSONArray array = new JSONArray();
                for (int i = 0; i < tempPackages.size(); i++) {
                    PackageInfo packageInfo = tempPackages.get(i);
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        // A leading comma is added and a trailing one is required, so "a.b" does
                        // not match inside "x.a.b" or "a.bc". Each name must be followed by a
                        // comma: with "a.b,c.d," both match, but with "a.b,c.d" the last one does
                        // not.
                        if (("," + packageNames).contains("," + packageInfo.packageName + ",")) {
                            JSONObject obj = new JSONObject();
                            obj.put("packageName", packageInfo.packageName);
                            obj.put("versionName", packageInfo.versionName);
                            obj.put("versionCode", packageInfo.versionCode);
                            String appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
                            obj.put("appName", appName);
                            array.put(obj);
                        }
                    }
                }
                result = new PluginResult(PluginResult.Status.OK, array);
            }

        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
            result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            result = new PluginResult(PluginResult.Status.ERROR, e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Uses reflection to build an AssetManager with its no-argument constructor, add the APK path
     * to it with addAssetPath, and wrap it in a Resources object. That object reuses this app's
     * display metrics and configuration, so strings resolve for the current locale. Any reflection
     * failure is thrown to the caller.
     */
    private Resources getResources(String apkPath) throws Exception {
        Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
        Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[]) null);
        Object assetMag = assetMagCt.newInstance((Object[]) null);
        Class[] typeArgs = new Class[1];
        typeArgs[0] = String.class;
        Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath", typeArgs);
        Object[] valueArgs = new Object[1];
        valueArgs[0] = apkPath;
        assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
        Resources res = ctx.getResources();
        typeArgs = new Class[3];
        typeArgs[0] = assetMag.getClass();
        // The parameter types come from the runtime classes of the metrics and configuration
        // objects, so the constructor is found only if those classes are exactly DisplayMetrics
        // and Configuration.
        typeArgs[1] = res.getDisplayMetrics().getClass();
        typeArgs[2] = res.getConfiguration().getClass();
        Constructor<Resources> resCt = Resources.class.getConstructor(typeArgs);
        valueArgs = new Object[3];
        valueArgs[0] = assetMag;
        valueArgs[1] = res.getDisplayMetrics();
        valueArgs[2] = res.getConfiguration();
        return resCt.newInstance(valueArgs);
    }

    /**
     * Returns true when the package manager knows the package. GET_UNINSTALLED_PACKAGES also
     * matches packages that were removed but whose data was kept. A null or empty name returns
     * false without a lookup.
     */
    private boolean checkApkExist(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
}
