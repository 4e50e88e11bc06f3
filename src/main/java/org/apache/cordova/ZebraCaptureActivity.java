/*
 * Barcode capture screen that takes its preview surface, beep sound, layout and viewfinder ids
 * from the application's resourceMap when that map exists, and from the app's own R constants
 * otherwise.
 */
package org.apache.cordova;

import android.os.Bundle;

import com.zendetro.jszx.GlobalApplication;
import com.zendetro.jszx.barcode.CaptureActivity;
import com.zendetro.zhjs.R;

public final class ZebraCaptureActivity extends CaptureActivity implements CaptureActivity.ContentViewInterface{
	
	private GlobalApplication phoneApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The ids and conViewInterface are set before super.onCreate, so they already hold these
		// values while it runs.
		phoneApp = (GlobalApplication)getApplicationContext();
		if(phoneApp.resourceMap != null){
			this.surfaceviewid = phoneApp.resourceMap.get("preview_view");
			this.soundid = phoneApp.resourceMap.get("beep");
		}else{
			this.surfaceviewid = R.id.preview_view;
			this.soundid = R.raw.beep;
		}
		this.conViewInterface = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView() {
		if(phoneApp.resourceMap != null){
			setContentView(phoneApp.resourceMap.get("code_main"));
			viewfinder_view = phoneApp.resourceMap.get("viewfinder_view");
		}else{
			this.setContentView(R.layout.code_main);
			viewfinder_view = R.id.viewfinder_view;
		}
	}
}
