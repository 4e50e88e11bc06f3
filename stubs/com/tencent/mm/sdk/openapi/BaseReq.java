// Stand-in for the old WeChat open SDK (a social app, not served): a request to or from WeChat.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
