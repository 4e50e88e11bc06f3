/*
 * Shares text, images, music, video and web pages to WeChat through its SDK, from Cordova.
 * "register" creates the IWXAPI in the api field, and every send action uses that field, so
 * register must come first; otherwise the send fails and returns ERROR. Each send action builds
 * one SDK media object and wraps it in a WXMediaMessage, optionally with a 200x200 thumbnail. It
 * then sends a SendMessageToWX.Req to a chat session, or to the timeline when its flag is true.
 * activity and APP_ID are static: every execute overwrites them, and onDestroy clears them.
 */
package com.zendetro.mobile.plugins.wx;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.zendetro.zhjs.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.InputStream;
import java.net.URL;

import org.apache.cordova.api.LOG;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class WXSharingPlugin extends Plugin {
	/**
	 * Static, so getActivity returns whatever activity the most recent execute call stored, to any
	 * caller.
	 */
	private static Activity activity;
	
	private static String APP_ID = null;
	
	private IWXAPI api;
	
	/**
	 *	构造事务标识 
	 */
	String buildTransaction(final String type) {   
		// Appends the current millisecond time to the type: "text" at time 12345 becomes
		// "text12345", and a null type gives the digits alone. Two calls in the same millisecond
		// produce the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();   
	} 
	
	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		WXSharingPlugin.activity = activity;
	}

	/**
	 * Executes the request.
	 * 
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArray of arguments for the plugin.
	 * @param callback
	 *            The callback id used when calling back into JavaScript.
	 * @return the result: OK or ERROR for register, NO_RESULT for a sent request, ERROR with the
	 *         message on a failure
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callback) {
		// Every call resets both statics, so APP_ID holds the registered id only until the next
		// action; the api built during register keeps its own id.
		activity = this.ctx.getActivity();
		APP_ID = "YOUR_WX_APP_ID";
		PluginResult result = null;
		try {
			if("register".equals(action)) {
				// With no arguments, the id is read from the string resource
				// R.string.webpage_pre_tag.
				if(args == null || args.length()==0){
					APP_ID = (String)activity.getResources().getText(R.string.webpage_pre_tag);
				}else{
					APP_ID = args.getString(0);
				}
				// The api field is assigned only here.
				api = WXAPIFactory.createWXAPI(activity, APP_ID, true);   
				// registerApp's result alone decides OK or ERROR.
				boolean registered = api.registerApp(APP_ID);
				LOG.e("WeiXin",registered + "");
				if(registered){
					result = new PluginResult(Status.OK);
				}else{
					result = new PluginResult(Status.ERROR);
				}
			}else if("sendTxt".equals(action)) {
				String txt = args.getString(0);
				boolean isTimelineCb = false;
				// The optional second argument picks the timeline when true; otherwise the message
				// goes to a chat session.
				if(args.length()>1) isTimelineCb = args.getBoolean(1);
				
				WXTextObject textObj = new WXTextObject();  
		        textObj.text = txt;  
		        
		        
		        WXMediaMessage msg = new WXMediaMessage();  
		        msg.mediaObject = textObj;  
		        msg.description = txt;  
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();  
		        req.transaction = buildTransaction("text");
		        req.message = msg;  
		        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
		        api.sendReq(req);
		        // The return value of sendReq is ignored, so NO_RESULT is returned whether or not
		        // the request went out.
		        result = new PluginResult(Status.NO_RESULT);
			}else if("sendPic".equals(action)) {
				Bitmap bmp = null;
				WXImageObject imgObj = null;
				// The first argument selects the source: 0 for base64 data, 1 for a file path or
				// content URI, 2 for an http address. Any other value leaves bmp null, so
				// thumbnail scaling throws and the action returns ERROR.
				switch(args.getInt(0)) {
					case 0: //BASE64 图片数据
						String imgData = args.getString(1);
						// If the bytes do not decode to an image, decodeByteArray returns null,
						// which ends the same way as an unknown source.
						byte[] byteArray = Base64.decode(imgData, Base64.DEFAULT);
						bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
						imgObj = new WXImageObject(bmp);
						break;
					case 1: //apk目录或 图片路径
						String path = args.getString(1);
						if(path.startsWith("file://")){
							path = path.replace("file://", "");
						}else if(path.startsWith("content://")){
							// A content URI is turned into a file path by reading the MediaStore
							// DATA column from the first row.
							Uri uri = Uri.parse(path); 
							String[] proj = { MediaStore.Images.Media.DATA }; 
							android.database.Cursor actualimagecursor = activity.managedQuery(uri,proj,null,null,null); 
							int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
							actualimagecursor.moveToFirst(); 
							path = actualimagecursor.getString(actual_image_column_index); 
						}
						imgObj = new WXImageObject();
						imgObj.imagePath = path;
						// The image travels as imagePath; the decoded bitmap serves only to build
						// the thumbnail.
						bmp = BitmapFactory.decodeFile(path);
						break;
					case 2: //图片地址
						String url = args.getString(1);
						imgObj = new WXImageObject();
						imgObj.imageUrl = url;
						// The whole image is downloaded here only for the thumbnail, while the
						// request itself carries the URL.
						try(InputStream in = new URL(url).openStream()){
							bmp = BitmapFactory.decodeStream(in);
						}
						break;
				}
				
				// Unlike sendTxt, the third argument is required; without it getBoolean throws and
				// the action returns ERROR.
				boolean isTimelineCb = args.getBoolean(2);
				
				WXMediaMessage msg = new WXMediaMessage();  
		        msg.mediaObject = imgObj;  
		        
		        // The thumbnail is forced to 200x200 whatever the aspect ratio. createScaledBitmap
		        // can return the same bitmap, so the original is recycled only when a new one was
		        // made.
		        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);  
		        if(thumbBmp != bmp) bmp.recycle();
		        msg.setThumbImage(thumbBmp);
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();  
		        req.transaction = buildTransaction("img");
		        req.message = msg;  
		        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
		        api.sendReq(req);
		        result = new PluginResult(Status.NO_RESULT);
			} else if("sendMusic".equals(action)){
				// Only dataUrl is required. Each optional key falls back to false or null when
				// absent, so a missing key does not fail the action.
				JSONObject config = args.getJSONObject(0);
				/**
				 * 歌曲数据地址
				 */
				String musicDataUrl = config.getString("dataUrl");
				/**
				 * 是否是低带宽 默认不是
				 */
				boolean isLowBand=false; try{ isLowBand = config.getBoolean("isLowBand"); }catch(Exception e){}
				/**
				 * 是否是分享到朋友圈 默认不是 即分享给朋友
				 */
				boolean isTimelineCb = false; try{ isTimelineCb = config.getBoolean("isTimelineCb"); }catch(Exception e){}
				
				String musicUrl = null; try{musicUrl = config.getString("url");}catch(Exception e){}
				String imgUrl = null; try{imgUrl = config.getString("imgUrl");}catch(Exception e){}
				String title = null;  try{title = config.getString("title");}catch(Exception e){}
				String description = null;try{description = config.getString("description");}catch(Exception e){}
				
				
				WXMusicObject music = new WXMusicObject();
				// isLowBand decides whether the URLs fill the low-band fields or the normal ones.
				if(isLowBand) {
					if(musicUrl != null) music.musicLowBandUrl = musicUrl;
					music.musicLowBandDataUrl = musicDataUrl;
				} else {
					if(musicUrl != null) music.musicUrl = musicUrl;
					music.musicDataUrl = musicDataUrl;
				}
				
				WXMediaMessage msg = new WXMediaMessage();  
		        msg.mediaObject = music;
		        if(description !=null) msg.description = description;
		        if(title != null) msg.title = title;
		        
		        // A thumbnail is added only when imgUrl is not blank and not the text "null".
		        // Schemes other than file, content, http and https leave bmp null, and scaling
		        // then throws.
		        if(imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
		        
			        Bitmap bmp = null;
			        if(imgUrl.startsWith("file://")){
			        	bmp = BitmapFactory.decodeFile(imgUrl.replace("file://", ""));
			        }else if(imgUrl.startsWith("content://")){
						Uri uri = Uri.parse(imgUrl); 
						String[] proj = { MediaStore.Images.Media.DATA }; 
						android.database.Cursor actualimagecursor = activity.managedQuery(uri,proj,null,null,null); 
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
						actualimagecursor.moveToFirst(); 
						bmp = BitmapFactory.decodeFile(actualimagecursor.getString(actual_image_column_index)); 
					}else if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")){
						try(InputStream in = new URL(imgUrl).openStream()){
							bmp = BitmapFactory.decodeStream(in);
						}
					}
			        
			        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);  
			        if(thumbBmp != bmp) bmp.recycle();
			        msg.setThumbImage(thumbBmp);
		        }
		        
		        SendMessageToWX.Req req = new SendMessageToWX.Req();  
		        req.transaction = buildTransaction("music");
		        req.message = msg;  
		        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
		        api.sendReq(req);  
		        result = new PluginResult(Status.NO_RESULT);
			} else if("sendVideo".equals(action)) {
				String videoUrl = args.getString(0);
				String title = args.getString(1);
				String description = args.getString(2);
				// Arguments are positional: low-band flag, timeline flag and thumbnail URL are
				// each optional in that order, so setting a later one requires the earlier ones.
				boolean isLowBand = false; if(args.length() > 3) isLowBand = args.getBoolean(3);
				boolean isTimelineCb = false;if(args.length() > 4) isTimelineCb = args.getBoolean(4);
				String imgUrl = null; if(args.length() > 5) imgUrl = args.getString(5);
				
				WXVideoObject video = new WXVideoObject();
				if(isLowBand)
					video.videoLowBandUrl = videoUrl;
				else
					video.videoUrl = videoUrl;
				
				WXMediaMessage msg = new WXMediaMessage(video);
				msg.title = title;
				msg.description = description;
				
				if(imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
		        
			        Bitmap bmp = null;
			        if(imgUrl.startsWith("file://")){
			        	bmp = BitmapFactory.decodeFile(imgUrl.replace("file://", ""));
			        }else if(imgUrl.startsWith("content://")){
						Uri uri = Uri.parse(imgUrl); 
						String[] proj = { MediaStore.Images.Media.DATA }; 
						android.database.Cursor actualimagecursor = activity.managedQuery(uri,proj,null,null,null); 
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
						actualimagecursor.moveToFirst(); 
						bmp = BitmapFactory.decodeFile(actualimagecursor.getString(actual_image_column_index)); 
					}else if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")){
						try(InputStream in = new URL(imgUrl).openStream()){
							bmp = BitmapFactory.decodeStream(in);
						}
					}
			        
			        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);  
			        if(thumbBmp != bmp) bmp.recycle();
			        msg.setThumbImage(thumbBmp);
		        }
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();  
		        // The "webpage" prefix only shapes the transaction id text.
		        req.transaction = buildTransaction("webpage");
		        req.message = msg;  
		        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
		        api.sendReq(req);
		        result = new PluginResult(Status.NO_RESULT);
			}else if("sendWebPage".equals(action)) {
				String webPage = args.getString(0);
				String title = args.getString(1);
				String description = args.getString(2);
				// The timeline flag and thumbnail URL are optional in that order.
				boolean isTimelineCb = false;if(args.length() > 3) isTimelineCb = args.getBoolean(3);
				String imgUrl = null; if(args.length() > 4) imgUrl = args.getString(4);
				
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webPage;
				
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = description;
				
				if(imgUrl != null && !imgUrl.trim().equals("") && !imgUrl.trim().equals("null")) {
		        
			        Bitmap bmp = null;
			        if(imgUrl.startsWith("file://")){
			        	bmp = BitmapFactory.decodeFile(imgUrl.replace("file://", ""));
			        }else if(imgUrl.startsWith("content://")){
						Uri uri = Uri.parse(imgUrl); 
						String[] proj = { MediaStore.Images.Media.DATA }; 
						android.database.Cursor actualimagecursor = activity.managedQuery(uri,proj,null,null,null); 
						int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
						actualimagecursor.moveToFirst(); 
						bmp = BitmapFactory.decodeFile(actualimagecursor.getString(actual_image_column_index)); 
					}else if(imgUrl.startsWith("http://") || imgUrl.startsWith("https://")){
						try(InputStream in = new URL(imgUrl).openStream()){
							bmp = BitmapFactory.decodeStream(in);
						}
					}
			        
			        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);  
			        if(thumbBmp != bmp) bmp.recycle();
			        msg.setThumbImage(thumbBmp);
				
					// Both branches send the same request; they differ only in whether a thumbnail
					// was attached first.
					SendMessageToWX.Req req = new SendMessageToWX.Req();  
			        req.transaction = buildTransaction("webpage");
			        req.message = msg;  
			        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
			        api.sendReq(req);
		        }else{
		        	SendMessageToWX.Req req = new SendMessageToWX.Req();  
			        req.transaction = buildTransaction("webpage");
			        req.message = msg;  
			        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;  
			        api.sendReq(req);
		        }
		        result = new PluginResult(Status.NO_RESULT);
			}
		} catch(Exception e) {
			// Any exception, including the null-bitmap and missing-argument cases, is logged and
			// returned as ERROR with its message.
			Log.e(WXSharingPlugin.class.getCanonicalName(), e.getLocalizedMessage(), e);
			result = new PluginResult(Status.ERROR,e.getLocalizedMessage());
		}
		return result;
	}
	
	@Override
	public void onDestroy() {
		// After destroy, getActivity returns null until the next execute.
		APP_ID = null;
		activity = null;
		super.onDestroy();
	}
}
