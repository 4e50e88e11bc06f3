/*
 * Downloads a file from a URL into a directory and unpacks it there as a zip. It also copies
 * folders or assets on background threads, creates directories and reports whether a path exists.
 * The "download" action must run first: it takes the DownloadHandler from the host activity and
 * stores it in a field, and progress() needs that field. downFile writes through the shared is and
 * fos fields and records fileSize and downLoadFileSize, which the getters and closeIs/closeFos
 * expose. Progress goes two ways: as numeric codes to the handler, and as calls to JavaScript
 * functions named in the jsCallback object.
 */
package com.zendetro.mobile.plugin;

import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.cordova.DroidGap;
import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理：下载插件包并解压，复制文件，创建目录，检测文件是否存在。
 */
@SuppressWarnings("unused")
public class PluginMgr extends Plugin {
	private static final String TAG = PluginMgr.class.getCanonicalName();
	// 回调函数对象
	JSONObject jsCallback = null;
	// 输入流
	InputStream is;
	// FileOutputStream
	FileOutputStream fos;
	// 文件长度
	Integer fileSize;
	// 已经下载的文件长度
	Integer downLoadFileSize;
	// 下载无进展时的最大判断次数
	private Integer totalCnt = 20;
	// 主界面的下载进度对话框
	private DownloadHandler handler;
	
	public PluginMgr() {
		
	}
	/**
	 * Executes the request and returns PluginResult.
	 * 
	 * @param action : 命令
	 *            The action to execute. : download 下载文件并对文件解压到指定目录
	 * @param args
	 *            : downUrl(下载路径),pluginPath（存储路径）,pluginCode（插件代码）,callBackFun(回调函数对象)
	 * 
	 *            JSONArray of arguments for the plugin.
	 * @param callbackId
	 *            The callback id used when calling back into JavaScript.
	 * @return A PluginResult object with a status and message.
	 */
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult.Status status = PluginResult.Status.OK;
		PluginResult result = null;
		try {
			if ("download".equals(action)) {
				String downUrl = args.getString(0);
				// The host activity must implement PluginMgrActivity; any other activity throws
				// ClassCastException here, which the generic catch turns into an ERROR result.
				handler = ((PluginMgrActivity) ctx.getActivity()).getDownloadHandler();
				handler.setPluginMgr(this);
				String pluginPath = args.getString(1);
			    String pluginCode = args.getString(2);
			    if(args.length() >= 4) {
			    	jsCallback = args.getJSONObject(3);
			    }
			    if(args.length() > 4) {
			    	totalCnt = args.getInt(4);
			    }
			    
			    // The download runs on the calling thread, and unzip runs only when it returns a
			    // file, so a null return means the error callback has already fired.
			    File	f =	downFile(downUrl,pluginCode,pluginPath);
			    if(f != null) {
				    File file = new File(pluginPath);
				    if(!file.exists()){
			            file.mkdirs();
			        }
				    // The zip is unpacked into the same directory it was downloaded to.
				    unzip(f.getAbsolutePath(),pluginPath+"/",pluginCode);
			    }
				 // NO_RESULT because success and failure reach JavaScript through the jsCallback
				 // functions, not through this result.
				 result = new PluginResult(PluginResult.Status.NO_RESULT);
			} else if("copyFolderFiles".equals(action)) { //复制一个目录下的所有文件到目标目录 包括子文件夹
				String from = args.getString(0);
				String to = args.getString(1);
				
				// The copy runs on its own thread, so the result comes back before copying ends
				// and says nothing about how it went.
				CopyFolderThread t = new CopyFolderThread((DroidGap)this.ctx.getActivity(), from, to);
				t.start();
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(false);
			} else if("copyAssetsFiles".equals(action)) {//复制assets 下所有资源到指定目录
				String from = args.getString(0);
				String to = args.getString(1);
				
				CopyAssetsThread t = new CopyAssetsThread((DroidGap)this.ctx.getActivity(), from, to);
				t.start();
				
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(false);
			} else if("mkdir".equals(action)) {
				String dir = args.getString(0);
				File file = new File(dir);
		        if(!file.exists()){
		            file.mkdirs();
		        }
		        // OK is returned even if mkdirs fails.
		        result = new PluginResult(PluginResult.Status.OK);
			} else if("exists".equals(action)) {
				String filePath = args.getString(0);
				File obj = new File(filePath);
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("result", obj.exists());
				jsonResult.put("filePath", filePath);
				result = new PluginResult(status, jsonResult);
			}
		} catch (JSONException e) {
			// Every missing or mistyped argument, including the callback object, reports this same
			// fixed message. An action not listed here leaves result null.
			status = PluginResult.Status.JSON_EXCEPTION;
			result = new PluginResult(status, "找不到下载地址");
		} catch (Exception e) {
			status = PluginResult.Status.ERROR;
			result = new PluginResult(status, e.getLocalizedMessage());
		}
		return result;
	}
	
	/**
	 * 转义后可安全放入JavaScript单引号字符串
	 */
	private static String escapeJs(Object value) {
		// Backslashes are doubled first, so the escapes added after them are not doubled again;
		// for example a'b\c becomes a\'b\\c. A null value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
	}
	
	/**
	 * 1.取得下载文件路径
	 * 2.用properties方门取得baseDir
	 * 3.建立下载文件，如果没有当前用户目录，则进行目录创建
	 */
	private File downFile(String url,String pluginCode,String pluginPath)throws IOException {
		// Any failure to read the raw "local" resource is only logged and leaves the properties
		// empty.
		Properties properties = new Properties();
		// Read properties file.
		try {
			int id = ctx.getResources().getIdentifier("local", "raw", ctx.getActivity().getPackageName());
			try (InputStream in = ctx.getResources().openRawResource(id)) {
				properties.load(in);
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not find the properties file.", e);
		}
		
		// The fallback applies only when pluginPath is null; a missing baseDir property then
		// yields the text null followed by /temp.
		if (pluginPath == null)
			pluginPath = properties.getProperty("baseDir") + "/temp";

		File downPath =  new File(pluginPath);
		// 判断是否存在数据下载文件夹
		if (!downPath.exists()) {
			downPath.mkdirs();
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		try {
			
			String beginDownloadFun = jsCallback.getString("beginDownload");
			StringBuffer buffer = new StringBuffer(beginDownloadFun);
			// Builds a call of the form name('code','path','file') for the sendJavascript call
			// that follows.
			buffer.append("('").append(escapeJs(pluginCode)).append("','").append(escapeJs(pluginPath)).append("','").append(escapeJs(fileName)).append("');");
			sendJavascript(buffer.toString());
		} catch (Exception e) {
		}

		try {
			// create a url object
			URL urlObj = new URL(url);
			// url 连接对象
			URLConnection conn = urlObj.openConnection();
			//建立链接
			conn.connect();
			//输入流
			is = conn.getInputStream();
			//取得文件长度
			fileSize = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length, so such downloads fail
			// here and reach the outer catch.
			if(fileSize <= 0)throw new RuntimeException("无法获知文件大小 ");
			if(is == null) throw new RuntimeException("无法获取文件");
			
			try{
				// The target file is opened before the space check, so a download that fails that
				// check still leaves an empty file.
				fos = new FileOutputStream(pluginPath +"/"+ fileName);
			}catch(Exception e){
				throw new RuntimeException("指定的存储空间("+pluginPath+")不可用");
			}
			String storageState = Environment.getExternalStorageState();
			storageState.equals(Environment.MEDIA_MOUNTED);
			File sdcardDir = Environment.getExternalStorageDirectory();		
			StatFs sf = new StatFs(sdcardDir.getPath());		
			long blockSize = sf.getBlockSize();		
			long freeCount = sf.getFreeBlocks();
			// Free space is measured on external storage whatever pluginPath is. For example,
			// 10000 bytes with 4096-byte blocks is about 2.44 blocks, which fails when 2 or fewer
			// blocks are free.
			if(1f*fileSize/blockSize>=freeCount){ 
				throw new RuntimeException("存储空间不够");
			}
			byte[] buffer = new byte[1024];
			int numread;
			downLoadFileSize = 0;
			progress(0, null);
			//已经接收了的文件长度
			long tempFileSize = 0;
			// Starting one second after the loop begins, every read compares downLoadFileSize with
			// the largest size seen so far and adds one to times when it has not grown. When times
			// reaches totalCnt, the streams are closed and the download fails.
			int times = 0;
			Date startTime = new Date();
			while((numread = is.read(buffer))!=-1){
				fos.write(buffer,0,numread);
				downLoadFileSize += numread;
				//下载开始1秒后，每次读取都判断文件是否更新了大小
				if(new Date().getTime() - startTime.getTime() >= 1000) {
					//如果文件大小一直没有更新说明，是无效链接
					if(tempFileSize < downLoadFileSize) tempFileSize = downLoadFileSize;
					else times += 1;
					//更新比较次数如果到了最后次数，则抛出无效链接
					if(times == totalCnt) {
						try{
							if (is != null) {
								is.close();
								is = null;
							}
							if (fos != null) {
								fos.close();
								fos = null;
							}
						}catch(Exception ex){}
						throw new RuntimeException("插件下载失败，请稍后再试！");
					}
					try {
						String downloadingFun = jsCallback.getString("downloading");
						StringBuffer buffer1 = new StringBuffer(downloadingFun);
						// Reports pluginCode, total size and bytes read so far, with the numbers
						// quoted as strings.
						buffer1.append("('").append(escapeJs(pluginCode)).append("','").append(fileSize).append("','").append(downLoadFileSize).append("');");
						sendJavascript(buffer1.toString());
					} catch (Exception e) {}
					progress(1, null);
				}
			}
			// Code 2 is sent after end of stream, before finishDownload and before the streams
			// close.
			progress(2, null);
			
			//说明正常下载完成了 回调方法运行完成
			try {
				String finishDownloadFun = jsCallback.getString("finishDownload");
				StringBuffer buffer1 = new StringBuffer(finishDownloadFun);
				buffer1.append("('").append(escapeJs(pluginCode)).append("','").append(escapeJs(pluginPath)).append("','").append(escapeJs(fileName)).append("');");
				sendJavascript(buffer1.toString());
			} catch (Exception e) {}
			try {
				is.close();
				fos.close();
				is = null;
				fos = null;
			} catch (Exception e) {
				Log.e(TAG,"error: " + e.getMessage(), e);
			}
		} catch (Exception e) {
			// On any failure the streams are closed and the handler gets -1 with the message. The
			// error callback receives the full file path, and the partly written file stays on
			// disk.
			try {
				closeIs();
				closeFos();
			} catch (IOException e1) {
			}
			progress(-1, e.getLocalizedMessage());
			try {
				String callBackFun = jsCallback.getString("error");
				StringBuffer buffer = new StringBuffer(callBackFun);
				buffer.append("('").append(escapeJs(pluginCode)).append("','").append(escapeJs(pluginPath +"/"+ fileName)).append("','").append(escapeJs(e.getLocalizedMessage())).append("');");
				sendJavascript(buffer.toString());
			} catch (Exception e1) {
			}
			return null;
		}
		// Built from the same path and name used for the output stream.
		return new File(pluginPath +"/"+ fileName);
	}

	/**
	 * 解压文件
	 * 
	 * @param FILE_PATH
	 *            下载完成后文件位置
	 * @param sPath
	 *            解压后目标文件夹位置
	 * @param pluginCode
	 *            插件代码
	 */
	private void unzip(String FILE_PATH, String sPath,String pluginCode) {
		progress(3, null);
		java.util.zip.ZipFile z = null;
		try {
			File zf =new File(FILE_PATH);
			z = new java.util.zip.ZipFile(zf);
			File fpath = new File(sPath);
			if(!fpath.exists()){
				fpath.mkdirs();
			}
			// The canonical base directory is used to confirm that every entry resolves inside it.
			String basePath = fpath.getCanonicalPath();
			// The trailing separator keeps a sibling such as /a/plugins2 from matching a base of
			// /a/plugins.
			String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			for (Enumeration<?> entries = z.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				InputStream in = z.getInputStream(entry);
				// sPath already ends with a slash, so the joined path has a doubled separator;
				// getCanonicalPath removes it before the comparison.
				String str = sPath + File.separator + entry.getName();
				File desFile = new File(str);
				String desPath = desFile.getCanonicalPath();
				// An entry such as ../x that resolves outside the base aborts the whole
				// extraction; entries already written stay on disk.
				if(!desPath.equals(basePath) && !desPath.startsWith(basePrefix)){
					in.close();
					throw new IOException("压缩包条目超出解压目录: " + entry.getName());
				}
				// Missing parents are created. Existing files are not skipped: they are
				// overwritten below.
				if(!desFile.exists()){
					File  fileParentDir = desFile.getParentFile();
					if(!fileParentDir.exists()){
						fileParentDir.mkdirs();
					}
					if (entry.isDirectory()) {
						desFile.mkdirs();
					} else {
						desFile.createNewFile();
					}
				}
				if(!entry.isDirectory()){
					FileOutputStream out = new FileOutputStream(desFile);
					// A 1 MiB buffer is allocated for each file entry.
					byte readL[] = new byte[1048576];
					for (int readLength = in.read(readL); readLength > 0; readLength = in.read(readL)) {
						out.write(readL, 0, readLength);
					}
					in.close();
					out.close();
				}
			}
			// Code 4 and the success callback (code, target directory, zip path) follow only when
			// every entry was written.
			progress(4, null);
			try {
				String callBackFun = jsCallback.getString("success");
				StringBuffer buffer = new StringBuffer(callBackFun);
				buffer.append("('").append(escapeJs(pluginCode)).append("','").append(escapeJs(sPath)).append("','").append(escapeJs(FILE_PATH)).append("');");
				sendJavascript(buffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			// Any failure sends code 5 and then the error callback with the zip path and the
			// message.
			progress(5, null);
			try {
				String callBackFun = jsCallback.getString("error");
				StringBuffer buffer = new StringBuffer(callBackFun);
				buffer.append("('").append(escapeJs(pluginCode)).append("','").append(escapeJs(FILE_PATH)).append("','").append(escapeJs(e.getLocalizedMessage())).append("');");
				sendJavascript(buffer.toString());
			} catch (Exception e1) {
			}
			e.printStackTrace();
		} finally {
			try {
				if (z != null) {
					z.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * 把进度交给主界面的DownloadHandler：0/1 进度，2 下载完成，3 安装中，4 安装完成，5 安装失败，-1 出错
	 */
	private void progress(int what, String error) {
		// handler is null until a "download" call sets it, so calling this earlier throws. The
		// error text goes into the message data under "error" and is null for non-error codes.
		Message msg = handler.obtainMessage(what);
		msg.getData().putString("error", error);
		handler.sendMessage(msg);
	}
	
	/**
	 * Setting the field to null makes a second call do nothing.
	 */
	public void closeIs() throws IOException{
		if (is != null) {
			is.close();
			is = null;
		}
	}
	
	public void closeFos() throws IOException{
		if (fos != null) {
			fos.close();
			fos = null;
		}
	}
	
	/**
	 * Returns null before any download; during a download it grows by the size of each chunk
	 * written.
	 */
	public Integer getDownLoadFileSize() {
		return downLoadFileSize;
	}
	
	public Integer getFileSize() {
		return fileSize;
	}
}
