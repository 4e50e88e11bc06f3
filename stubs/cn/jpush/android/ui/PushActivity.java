// Stand-in for the JPush Android SDK (not served; no push server here): its rich push page, declared in
// the manifest.
package cn.jpush.android.ui;

import android.app.Activity;

public class PushActivity extends Activity {
}
