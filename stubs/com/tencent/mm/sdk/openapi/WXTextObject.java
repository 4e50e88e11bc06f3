// Stand-in for the old WeChat open SDK (a social app, not served): shared text.
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
