// Stand-in for the old WeChat open SDK (a social app, not served): what a request or response from WeChat goes to.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
