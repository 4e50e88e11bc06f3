// Stand-in for the old WeChat open SDK (a social app, not served): a shared video.
package com.tencent.mm.sdk.openapi;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
	public String videoLowBandUrl;
}
