// Stand-in for the JPush Android SDK (not served): the list activity base class the SDK's setup check looks for.
package cn.jpush.android.api;

import android.app.ListActivity;

public class InstrumentedListActivity extends ListActivity {
}
