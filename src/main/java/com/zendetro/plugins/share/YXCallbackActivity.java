/*
 * Inflates R.layout.yixin_callback and calls finish inside onCreate, so the activity is torn down
 * right after it is created, without waiting for any input.
 */
package com.zendetro.plugins.share;

import android.app.Activity;
import android.os.Bundle;

import com.zendetro.zhjs.R;

/**
 * The activity the Yixin app returns to after a share. With no Yixin SDK in this app there is
 * nothing to hand the answer to, so it shows its layout and closes.
 */
public class YXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yixin_callback);
		finish();
	}
}
