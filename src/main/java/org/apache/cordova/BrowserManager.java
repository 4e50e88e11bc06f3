/*
 * Handles the "openBrowser" action by reading a positional JSON argument array and starting
 * WebPageActivity with those values as intent extras. Index 3 is read as an integer scale when
 * possible, and otherwise as the back-button flag. Index 4 holds header and toolbar colors, and
 * index 5 holds the back-button flag. Every execute call stores callbackId, which onActivityResult
 * and failPicture later use to answer a ZebraCaptureActivity scan started by scanZebra.
 */
package org.apache.cordova;

import android.content.Intent;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;

public class BrowserManager extends Plugin {

	public static final int OK = 0;
	public static final int CANCELED = 1;

	public String callbackId;

	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		PluginResult.Status status = PluginResult.Status.OK;
		String result = "";

		this.callbackId = callbackId;
		try
		{
			if (action.equals("openBrowser")) {
				String headerbg = "";
				String toolbg = "";
				boolean isToolVisable = false;
				// This default of 100 stays in place when index 3 is not an integer.
				int scale = 100;
				boolean isBackButtonDetected = false;
				boolean hasScale = true;

				try
				{
					// A boolean at index 3 makes getInt throw, which sends control to the fallback
					// below.
					scale = args.getInt(3);
				}
				catch(Exception e)
				{
					// no scale given: the fourth argument is the back button flag
					hasScale = false;
					try
					{
						isBackButtonDetected = args.getBoolean(3);
					}
					catch(Exception e2)
					{

					}
				}

				if (hasScale) {
					try
					{
						// Index 4 is expected to be a two-string array, header color first. Each
						// color is read separately, so a missing toolbar color still keeps the
						// header color.
						headerbg = args.getJSONArray(4).getString(0);
					}
					catch(Exception e)
					{

					}

					try
					{
						toolbg = args.getJSONArray(4).getString(1);
					}
					catch(Exception e)
					{

					}

					try {
						// For example, ["u","t",true,80] has length 4, so the flag is read from
						// index 3. That value is 80, so getBoolean throws and the flag stays
						// false. For six arguments, the flag comes from index 5.
						if(args.length() == 4)
						{
							isBackButtonDetected = args.getBoolean(3);
						}
						else if(args.length() >= 4)
						{
							isBackButtonDetected = args.getBoolean(5);
						}
					} catch (Exception e) {
					}
				}

				try
				{
					// A missing or non-boolean value at index 2 leaves the flag false.
					isToolVisable = args.getBoolean(2);
				}
				catch(Exception e)
				{

				}

				// The url and title are required. If either is absent, getString throws and the
				// outer catch returns ERROR.
				openBrowser(args.getString(0),
						args.getString(1),
						isToolVisable,
						scale,
						headerbg,
						toolbg,
						isBackButtonDetected);
			}



		}catch(Exception e){
			return new PluginResult(PluginResult.Status.ERROR);
		}
		// Any action other than openBrowser reaches this line and gets an OK result with an empty
		// message.
		return new PluginResult(status, result);
	}

	@Override
	public boolean isSynch(String action) {
		if(action.equals("scanZebra"))
			return true;// 同步
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request code OK (0) matches the one scanZebra passes; other codes and result codes send no
		// callback.
		if (requestCode == OK) {
			if (resultCode == android.app.Activity.RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				PluginResult pr = new PluginResult(PluginResult.Status.OK,
						contents);
				this.success(pr, this.callbackId);
			} else if (resultCode == android.app.Activity.RESULT_CANCELED) {
				// The CANCELED code 1 is sent as the text "1".
				this.failPicture(String.valueOf(CANCELED));
			}
		}
	}

	private void openBrowser(String url,
							 String title,
							 boolean isToolVisable,
							 int scale,
							 String headerbg,
							 String toolbg,
							 boolean isBtnDetected) {
		Intent toPage = new Intent();
		toPage.setClass(cordova.getContext(), WebPageActivity.class);
		toPage.putExtra("url", url);
		toPage.putExtra("title", title);
		toPage.putExtra("isToolVisable", isToolVisable);
		toPage.putExtra("scale", scale);
		toPage.putExtra("headerbg", headerbg);
		toPage.putExtra("toolbg", toolbg);
		toPage.putExtra("isBackButtonDetected", isBtnDetected);

		ctx.startActivity(toPage);
	}

	public void scanZebra() {
		Intent intent = new Intent();
		intent.setClass(this.ctx.getContext(), ZebraCaptureActivity.class);
		// onActivityResult checks for request code OK (0) to route this reply.
		cordova.startActivityForResult(this, intent, OK);
	}

	public void failPicture(String err){
		PluginResult pr = new PluginResult(PluginResult.Status.ERROR, err);
		// This uses the callbackId stored by the most recent execute call.
		this.error(pr, callbackId);
	}

}
