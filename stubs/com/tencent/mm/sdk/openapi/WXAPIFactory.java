// Stand-in for the old WeChat open SDK (a social app, not served): the link to the WeChat app. A request is handed
// to WeChat as an intent for its package carrying the request's fields; WeChat answers by
// starting the app's entry activity with errCode, errStr and transaction extras.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean check) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return id != null && id.length() > 0;
			}

			public boolean sendReq(BaseReq req) {
				Bundle fields = new Bundle();
				fields.putString("appId", appId);
				put(fields, "", req);
				try {
					context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
							.putExtras(fields).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getExtras() == null) {
					return false;
				}
				if (intent.hasExtra("errCode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("errCode", BaseResp.ErrCode.ERR_COMM);
					resp.errStr = intent.getStringExtra("errStr");
					resp.transaction = intent.getStringExtra("transaction");
					handler.onResp(resp);
				} else {
					BaseReq req = new BaseReq();
					req.transaction = intent.getStringExtra("transaction");
					handler.onReq(req);
				}
				return true;
			}
		};
	}

	/** Puts the object's public fields into the bundle, those of nested objects under their field's name. */
	static void put(Bundle bundle, String prefix, Object o) {
		for (Field f : o.getClass().getFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				continue;
			}
			try {
				Object v = f.get(o);
				if (v instanceof byte[]) {
					bundle.putByteArray(prefix + f.getName(), (byte[]) v);
				} else if (v instanceof WXMediaMessage || v instanceof WXMediaMessage.IMediaObject) {
					put(bundle, prefix + f.getName() + ".", v);
				} else if (v != null) {
					bundle.putString(prefix + f.getName(), String.valueOf(v));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
