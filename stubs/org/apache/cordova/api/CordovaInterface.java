// Stand-in for the Cordova 2 (PhoneGap) API, which no registry serves: what plugins call on ctx and cordova.
package org.apache.cordova.api;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

public interface CordovaInterface {
	Activity getActivity();

	Context getContext();

	void startActivityForResult(Plugin command, Intent intent, int requestCode);

	Resources getResources();

	PackageManager getPackageManager();

	Object getSystemService(String name);

	SharedPreferences getSharedPreferences(String name, int mode);

	AssetManager getAssets();

	Context getApplicationContext();

	ContentResolver getContentResolver();

	String getPackageName();

	void startActivity(Intent intent);
}
