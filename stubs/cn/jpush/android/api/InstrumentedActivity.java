// Stand-in for the JPush Android SDK (not served): the activity base class the SDK's setup check looks for.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
