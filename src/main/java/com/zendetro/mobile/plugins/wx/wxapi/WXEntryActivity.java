/*
 * Receives the result intent the WX SDK sends back after a share and relays it to the web page.
 * onCreate builds an IWXAPI with an app id from a string resource and hands it the launching
 * intent, which it reports back through onReq or onResp. onResp turns errCode into a
 * WXSharing.callback.win(code,'message'); script and sends it through the activity held by
 * WXSharingPlugin. Both callbacks then call finish.
 */
package com.zendetro.mobile.plugins.wx.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zendetro.mobile.plugins.wx.WXSharingPlugin;
import com.zendetro.mobile.util.CustomizedLayoutActivity;
import com.zendetro.zhjs.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.LOG;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	/**
	 * Static, so it is shared by every instance and reset on each onCreate.
	 */
	private static String APP_ID;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		APP_ID = (String) this.getResources().getText(R.string.webpage_pre_tag);	
		api = WXAPIFactory.createWXAPI(this, APP_ID);
	
    	// Passing this routes the parsed request or response to onReq or onResp.
    	api.handleIntent(getIntent(), this);
    }
    
	/**
	 * Requests are only logged, and the activity closes without answering.
	 */
	public void onReq(BaseReq req) {
		LOG.e("wxreq", String.valueOf(req.toString()));
		finish();
	}

	
	public void onResp(BaseResp resp) {
		// Builds "WXSharing.callback.win(<errCode>,'<message>');". Each case appends its own
		// message and the closing quote.
		StringBuffer script = new StringBuffer("WXSharing.callback.win(");
		script.append(resp.errCode).append(",'");
		
		LOG.e("wx", String.valueOf(resp.errCode));
		// Each handled code appends a fixed message. For ERR_COMM, for example, the script ends
		// with ,'分享失败'); after the numeric code.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			script.append("用户取消');");
			// instanceof is false for null, so with no activity, or one of another type, the
			// script is built but never sent.
			if ( WXSharingPlugin.getActivity() instanceof DroidGap) {
				DroidGap act = (DroidGap) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			} else if ( WXSharingPlugin.getActivity() instanceof CustomizedLayoutActivity) {
				CustomizedLayoutActivity act = 
					(CustomizedLayoutActivity) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			script.append("授权失败');");
			if ( WXSharingPlugin.getActivity() instanceof DroidGap) {
				DroidGap act = (DroidGap) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			} else if ( WXSharingPlugin.getActivity() instanceof CustomizedLayoutActivity) {
				CustomizedLayoutActivity act = 
					(CustomizedLayoutActivity) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			}
			break;
		case BaseResp.ErrCode.ERR_OK:
			script.append("分享成功');");
			if ( WXSharingPlugin.getActivity() instanceof DroidGap) {
				DroidGap act = (DroidGap) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			} else if ( WXSharingPlugin.getActivity() instanceof CustomizedLayoutActivity) {
				CustomizedLayoutActivity act = 
					(CustomizedLayoutActivity) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			}
			break;
		case BaseResp.ErrCode.ERR_COMM:
			script.append("分享失败');");
			if ( WXSharingPlugin.getActivity() instanceof DroidGap) {
				DroidGap act = (DroidGap) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			} else if ( WXSharingPlugin.getActivity() instanceof CustomizedLayoutActivity) {
				CustomizedLayoutActivity act = 
					(CustomizedLayoutActivity) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			}
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			script.append("发送失败');");
			if ( WXSharingPlugin.getActivity() instanceof DroidGap) {
				DroidGap act = (DroidGap) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			} else if ( WXSharingPlugin.getActivity() instanceof CustomizedLayoutActivity) {
				CustomizedLayoutActivity act = 
					(CustomizedLayoutActivity) WXSharingPlugin.getActivity();
				act.sendJavascript(script.toString());
			}
			break;
		// Unlisted codes send no callback, so the page never hears of them.
		default:
			break;
		}
		// Runs for every code, so this activity closes whether or not a script was delivered.
		finish();
	}

}
