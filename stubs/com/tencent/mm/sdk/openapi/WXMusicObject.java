// Stand-in for the old WeChat open SDK (a social app, not served): shared music.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
	public String musicUrl;
	public String musicLowBandUrl;
	public String musicDataUrl;
	public String musicLowBandDataUrl;
}
