/*
 * Downloads one file over HTTP on a background thread into a local file, resuming from a progress
 * record kept through Dao, and reports each stage to a Cordova page by sending JavaScript calls
 * built from the configured callback names. The constructor only stores settings. run() opens the
 * target file and URL-encodes the last path segment of the URL. It creates a record through init()
 * when none exists, then seeks and sends a Range header taken from that record. It then copies the
 * response body, posting percent about once a second, saving progress every ten seconds and
 * optionally updating a notification. setIsStoped and setIsCanceled set flags that the copy loop
 * polls, and finishDownload closes the stream, the file and the database.
 */
package com.zendetro.mobile.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Each instance serves one downloadCode, and every return path of run() calls
 * plugin.removeThread(downloadCode) so the plugin drops it.
 */
public class DownloadThread extends Thread {
    private static final String TAG = DownloadThread.class.getCanonicalName();
    
	//本地路径
	private String savedFilePath;
    //下载路径
    private String fileUrl; 
    //是否显示通知
    private Boolean isShow = true;
    //通知ID
    private int notification_id;
    //下载代号
    private String downloadCode;
    //下载文件名
    private String fileName = null;
    //错误
    private String errorFunc = null;
    //开始
    private String startFunc = null;
    //进行中
    private String downloadingFunc = null;
    //取消
    private String cancelFunc = null;
    //停止
    private String stopFunc = null;
    //完成
    private String finishFunc = null;
    //超时次数
    private Integer totalCnt = 20;
    //开始下载时回传给页面的内容
    private String content;
 
	//文件大小
    private Long fileSize;
    //已下载大小
    private Long downLoadFileSize;
    //是否停止标志位
    private Boolean isStoped;
    //是否取消标志位
    private Boolean isCanceled;
    //应用名称
    private String appName;
    //数据库对象操作历史表
    private Dao dao;
    //文件写入
    RandomAccessFile randomAccessFile;
    //网络输入流
    private InputStream is;
    //系统通知
    private NotificationManager nm;
    //cordova插件对象
    private DownloadPlugin plugin;
    /**
     * Built in run() only when isShow is true and a progress record was found; it stays null
     * otherwise, which the unknown-size branch checks before touching it.
     */
    private Notification notification;

    /**
     * No I/O happens here; it all waits for run(). A null totalCnt keeps the default of 20 idle
     * ticks. When jsCallback is null every callback name stays null. Each key missing from
     * jsCallback falls back to its own default name, because JSONObject.getString throws for an
     * absent key.
     */
    public DownloadThread(Context context, String appName, DownloadPlugin plugin, 
            String savedFilePath, String fileUrl, 
            String downloadCode, String content, 
            Boolean isShow, String fileName,
            Integer totalCnt, JSONObject jsCallback) {
        // dao has no initializer, so each new thread opens its own Dao on the given Context.
        if (dao == null) {
            dao = new Dao(context);
        }
        this.appName = appName;
        this.plugin = plugin;
        this.fileUrl = fileUrl;
        this.savedFilePath = savedFilePath;
        this.downloadCode = downloadCode;
        this.isCanceled = false;
        this.content = content;
        this.isStoped = false;
        this.isShow = isShow;
        this.fileName = fileName;
        if (totalCnt != null) {
            this.totalCnt = totalCnt;
        }
        if (jsCallback != null) {
            try {
                this.startFunc = jsCallback.getString("startFunc");
            } catch (Exception e) {
                this.startFunc = "startDownload";
            }
            try {
                this.errorFunc = jsCallback.getString("errorFunc");
            } catch (Exception e) {
                this.errorFunc = "navigator.downloadHandler.error";
            }
            try {
                this.downloadingFunc = jsCallback.getString("downloadingFunc");
            } catch (Exception e) {
                this.downloadingFunc = "downloading";
            }
            try {
                this.cancelFunc = jsCallback.getString("cancelFunc");
            } catch (Exception e) {
                this.cancelFunc = "cancelDownload";
            }
            try {
                this.stopFunc = jsCallback.getString("stopFunc");
            } catch (Exception e) {
                this.stopFunc = "stopDownload";
            }
            try {
                this.finishFunc = jsCallback.getString("finishFunc");
            } catch (Exception e) {
                this.finishFunc = "finishDownload";
            }
        }
    }

	public void run() {
        try {
            // Kept for the install intent at the end, where it is passed as the installer package
            // name.
            String pkgName = plugin.ctx.getActivity().getPackageName();
            // The progress bar and text view inside the custom notification layout are found by
            // name at runtime; getIdentifier yields 0 when no such resource exists.
            int id= plugin.ctx.getResources().getIdentifier(
               "progressBar1", "id", plugin.ctx.getActivity().getPackageName());
            int tvId = plugin.ctx.getResources().getIdentifier(
                    "textView1", "id", plugin.ctx.getActivity().getPackageName());
            StringBuffer js = new StringBuffer();
            // The start callback fires only when content was given, with downloadCode and content
            // placed inside single-quoted JavaScript string literals.
            if (content != null) {
                js.append(this.startFunc).append("('")
                .append(this.downloadCode).append("','").append(this.content).append("');");
                plugin.sendJavascript(js.toString());
                js = null;
            }
            // Without a name, the file is saved as downloadCode plus ".apk", which also makes the
            // install step at the end run.
            if (fileName == null) {
                fileName = this.downloadCode + ".apk";
            }
            nm = (NotificationManager) plugin.ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // savedFilePath is joined to fileName with no separator, so it must end with one.
                // Mode "rwd" writes content changes straight to the device. An open failure ends
                // the thread with an error callback before any network request is made.
                this.randomAccessFile = new RandomAccessFile(this.savedFilePath+this.fileName, "rwd");
            } catch (Exception e) {
                js = new StringBuffer();
                js.append(errorFunc).append("('").append(this.downloadCode).append("','指定的存储空间(" + this.savedFilePath + ")不可用');");
                plugin.removeThread(this.downloadCode);  
                nm.cancel(notification_id);
                plugin.sendJavascript(js.toString());
                return;
            }
            
            // 对url中的文件名部分做一层URL编码
            int bi = fileUrl.lastIndexOf("/");
            int ei = fileUrl.indexOf("?");
            if (ei == -1) {
                ei = fileUrl.length();
            }
            String fn = fileUrl.substring(bi + 1, ei);
            fn = URLEncoder.encode(fn, "UTF-8");
            // From here on, the encoded URL is the key for every Dao call in run() and in init().
            fileUrl = fileUrl.substring(0, bi + 1) + fn + fileUrl.substring(ei, fileUrl.length());
            
            // On the first run for this URL, init() stores a record with completed size 0, so the
            // lookup below finds one.
            if (dao.hasNoInfos(fileUrl)) {
                init();
            }
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(fileUrl);
            DownloadInfo downloadInfo = null;
            // Only the first record returned is used.
            List<DownloadInfo>  infos = dao.getInfos(fileUrl);//获取下载记录
            if(infos.size()>0)
            {
                downloadInfo = infos.get(0);
            }
            if (downloadInfo != null) {
                // The record id serves as the notification id and as the request code for both
                // PendingIntents, which keeps the notifications and intents of different downloads
                // apart.
                notification_id = downloadInfo.getId();
                int rId = plugin.ctx.getResources().getIdentifier("icon", "drawable", plugin.ctx.getActivity().getPackageName());
                int lId = plugin.ctx.getResources().getIdentifier("pb", "layout", plugin.ctx.getActivity().getPackageName());
                if (this.isShow) {
                    notification = new Notification(rId, "下载"
                            + this.appName, System.currentTimeMillis());
                    notification.contentView = new RemoteViews(
                            plugin.ctx.getActivity().getApplication().getPackageName(),
                            lId);
                    // The notification is dismissed when the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    //通知被清除时打开DownloadActivity并带上delete标记
                    Intent delIntent = new Intent(plugin.ctx.getActivity(),DownloadActivity.class);
                    delIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    delIntent.putExtra("downloadCode", downloadCode);
                    delIntent.putExtra("delete", true);
                    // An action of its own, so that Android does not hand back this intent for a tap.
                    delIntent.setAction("delete");
                    notification.deleteIntent = PendingIntent.getActivity(plugin.ctx.getActivity(),notification_id, delIntent, 0);
                    // 点击通知打开DownloadActivity
                    Intent intent = new Intent(plugin.ctx.getActivity(), DownloadActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The extra's key and its value are both downloadCode.
                    intent.putExtra(downloadCode, downloadCode);
                    notification.contentIntent = PendingIntent.getActivity(plugin.ctx.getActivity(),
                            notification_id, intent, 0);
                    nm.notify(notification_id, notification);
                }
                // Progress counts from the stored completed size, so percentages cover the whole
                // file. Example: startPos 0, completed 4096 and endPos 10000 seek to 4096 and
                // request bytes=4096-10000, so only the rest is sent.
                downLoadFileSize = downloadInfo.getCompeleteSize();
                // 设置从什么位置进行读取数据
                this.randomAccessFile.seek(downloadInfo.getStartPos() + downloadInfo.getCompeleteSize());
                // 设置获取实体数据的范围
                get.addHeader(
                        "Range",
                        "bytes=" + (downloadInfo.getStartPos() + downloadInfo.getCompeleteSize()) + "-"
                                + downloadInfo.getEndPos());
            }
            // The same GET is used with or without the Range header.
            HttpResponse response = client.execute(get);
            // 获取流
            is = response.getEntity().getContent();
            // HttpEntity reports a negative length when the server sends none.
            fileSize = response.getEntity().getContentLength();
            // On resume the response holds the remaining bytes: count against the whole file.
            if (fileSize > 0) {
                fileSize += downLoadFileSize;
            }
            // An unknown length is reported but does not stop the download. fileSize becomes
            // Long.MAX_VALUE, so the exact-size completion check never matches and percent stays
            // 0. The download then ends when the stream reaches its end.
            if (fileSize <= 0) {
                js = new StringBuffer();
                js.append(errorFunc).append("('").append(this.downloadCode)
                        .append("','无法获知文件大小');");
                if (notification != null) {
                    // An indeterminate bar is shown because no total is known.
                    notification.contentView.setProgressBar(id, 100,0, true);
                    notification.contentView.setTextViewText(tvId, appName);
                    nm.notify(notification_id, notification);
                }
                plugin.sendJavascript(js.toString());
                fileSize = Long.MAX_VALUE;
            }
            // 获取SD卡，判断SD卡的可用空间
            StatFs statfs;
            // Free space is measured only on mounted external storage, whatever folder
            // savedFilePath names.
            String sdString = android.os.Environment.getExternalStorageState();
            File pathFile = null;
            if (sdString.equals(android.os.Environment.MEDIA_MOUNTED)) {
                    pathFile = Environment.getExternalStorageDirectory(); // 获取跟目录
                    statfs = new StatFs(pathFile.getPath());
                    // The check compares the file size in blocks with the free blocks. Example:
                    // 10,485,760 bytes over 4096-byte blocks is 2560 blocks, so the download fails
                    // when 2560 or fewer blocks are free. On resume, fileSize already includes the
                    // bytes on disk, so the whole file is counted.
                    if (fileSize < Long.MAX_VALUE
                    		&& (float) fileSize / statfs.getBlockSize() >= statfs.getFreeBlocks()) {
                        js = new StringBuffer();
                        js.append(errorFunc).append("('").append(this.downloadCode)
                                .append("','存储空间不够');");
                        plugin.removeThread(downloadCode);                         
                        nm.cancel(notification_id);                        
                        plugin.sendJavascript(js.toString());
                        finishDownload();
                        return;
                    }
            }
            // A missing body stream ends the download with an error callback.
            if (is == null) {
                js = new StringBuffer();
                js.append(errorFunc).append("('").append(this.downloadCode)
                        .append("','该文件无法下载');");
                plugin.sendJavascript(js.toString());
                js = null;
                plugin.removeThread(downloadCode);
                nm.cancel(notification_id);
                finishDownload();
                return;
            }
            
            // Each pass reads at most 2048 bytes.
            byte buf[] = new byte[2048];

            // 连续无进度的秒数计数
            long tempFileSize = 0;
            // times counts one-second ticks in which downLoadFileSize did not rise above
            // tempFileSize. Reaching totalCnt ends the download.
            int times = 0;
            // 时间计数器，每秒进行一次进度播报
            Date startTime = new Date();
            // saveTime tracks the last database save and is kept apart from startTime, which paces
            // progress reports.
            Date saveTime = startTime;
            try {
                while (true) {
                    // Stop is checked before each read. The completed size is saved and the record
                    // kept, so a later thread for the same URL resumes through the Range branch.
                    if (isStoped) {
                        js = new StringBuffer();
                        js.append(stopFunc).append("('")
                                .append(this.downloadCode).append("');");
                        plugin.sendJavascript(js.toString());
                        js = null;
                        // 停止下载
                        dao.updataInfos(this.downloadCode, downLoadFileSize, fileUrl);
                        finishDownload();
                        plugin.removeThread(downloadCode);
                        return;
                    }
                    // read blocks until data arrives and returns -1 at the end of the stream.
                    int numread = is.read(buf);

                    if (numread == -1) {
                        break;
                    }
                    // Writes continue at the file position set by the seek, or at 0 for a fresh
                    // file.
                    this.randomAccessFile.write(buf, 0, numread);
                    // 下载进度存储，下载进度 （硬盘）
                    this.downLoadFileSize += numread;

                    // 如果下载完成
                    if (downLoadFileSize == fileSize) {
                        // Completion requires an exact match with fileSize. The record is deleted,
                        // so the next download of this URL starts again through init().
                        js = new StringBuffer();
                        js.append(finishFunc).append("('")
                                .append(this.downloadCode).append("','").append(fileName).append("');");
                        plugin.sendJavascript(js.toString());
                        js = null;
                        dao.delete(fileUrl);
                        finishDownload();
                        plugin.removeThread(downloadCode);
                        nm.cancel(notification_id);
                        return;
                    }
                    // Ticks are evaluated only after a read returns, so a read that blocks does
                    // not advance times.
                    Date currTime = new Date();
                    // 每秒更新一次notification
                    if (currTime.getTime() - startTime.getTime() >= 1000) {
                        // 无进度达到totalCnt次则判定下载失败
                        if (tempFileSize < downLoadFileSize) {
                            // If the size grew since the last tick, the new size is remembered;
                            // otherwise the tick counts as idle.
                            tempFileSize = downLoadFileSize;
                        } else {
                            times++;
                        }

                        // Example: with the default 20, the twentieth idle tick sends the failure
                        // callback. The record keeps the last saved size for a later resume.
                        if (times == this.totalCnt) {
                            // 网络异常
                            js = new StringBuffer();
                            js.append(errorFunc).append("('")
                                    .append(this.downloadCode)
                                    .append("','文件" + fileName + "下载失败，请稍后再试！');");
                            plugin.sendJavascript(js.toString());
                            js = null;
                            plugin.removeThread(downloadCode);
                            nm.cancel(notification_id);
                            try {
                                if (is != null) {
                                    is.close();
                                    is = null;
                                }
                                this.randomAccessFile.close();
                                dao.closeDb();
                            } catch (Exception e) {
                            }
                            return;
                        }
                        // Example: 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                        // 25. The result is capped at 100.
                        Long percent = downLoadFileSize * 100 / fileSize;
                        // 正常更新
                        // 首先更新进度提示
                        percent = percent > 100 ? 100 : percent;
                        js = new StringBuffer();
                        js.append(downloadingFunc).append("('")
                                .append(this.downloadCode).append("',")
                                .append(percent).append(");");
                        plugin.sendJavascript(js.toString());
                        js = null;
                        // The notification is updated only for a shown notification with a known
                        // size, and only then is the one-second window restarted.
                        if (this.isShow && fileSize < Long.MAX_VALUE) {
                            startTime = new Date();
                            notification.contentView.setProgressBar(id, 100,percent.intValue(), false);
                            notification.contentView.setTextViewText(tvId, appName+"：下载进度"+percent+"%");
                            nm.notify(notification_id, notification);
                        }
                    }
                    //十秒钟更新一次数据库
                    if (currTime.getTime() - saveTime.getTime() >=  10000) {
                        // The record's completed size can lag the file by up to ten seconds. On
                        // resume the seek returns to the saved size, so later bytes are fetched
                        // and written again.
                        dao.updataInfos(this.downloadCode, downLoadFileSize, fileUrl);
                        saveTime = currTime;
                    }
                    // Cancel is checked after the write, so the current buffer is always written
                    // first. The record is deleted here and also in setIsCanceled.
                    if (this.isCanceled) {
                        // 取消下载
                        dao.delete(fileUrl);
                        finishDownload();
                        js = new StringBuffer();
                        js.append(cancelFunc).append("('")
                                .append(this.downloadCode).append("');");
                        plugin.sendJavascript(js.toString());
                        js = null;
                        fileName = null;
                        plugin.removeThread(downloadCode);
                        nm.cancel(notification_id);
                        return;
                    }
                    if (numread <= 0) {
                        break;
                    }
                }
            } catch (Exception e) {
                // 网络异常
                js = new StringBuffer();
                // Any read or write exception in the loop reports a failure. The record is not
                // deleted, so the download can be resumed.
                js.append(errorFunc).append("('")
                        .append(this.downloadCode)
                        .append("','文件" + fileName + "下载失败，请稍后再试！');");
                plugin.sendJavascript(js.toString());
                js = null;
                plugin.removeThread(downloadCode);
                nm.cancel(notification_id);
                try {
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                    this.randomAccessFile.close();
                    dao.closeDb();
                } catch (Exception e1) {
                }
                return;
            } finally {
                // This block also runs after each return inside the try, closing resources a
                // second time. Any errors are swallowed.
                try {
                    // 关闭流和数据库
                    if (is != null) {
                        is.close();
                        is = null;
                    }
                    this.randomAccessFile.close();
                    try {
                        dao.closeDb();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e1) {
                }
            }
            // 读取结束，通知下载完成
            js = new StringBuffer();
            // Reached when the stream ends without the exact-size check matching, for example when
            // the length is unknown. The page gets 100 percent and then the finish callback.
            js.append(downloadingFunc).append("('")
                    .append(this.downloadCode).append("',")
                    .append(100).append(");");
            plugin.sendJavascript(js.toString());
            js = new StringBuffer();
            js.append(finishFunc).append("('")
                    .append(this.downloadCode).append("','").append(fileName).append("');");
            plugin.sendJavascript(js.toString());
            js = null;
            dao.delete(fileUrl);
            finishDownload();
            plugin.removeThread(downloadCode);
            nm.cancel(notification_id);
            // apk文件下载完成后启动安装
            if (fileName.contains(".apk")) {
                File apkFile = new File(this.savedFilePath + fileName);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, pkgName);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                plugin.ctx.startActivity(intent);
            }
        } catch (Exception e) {
        	// Failures outside the copy loop end here, including the HTTP request and the resource
        	// lookups, and they report the generic failure message.
        	Log.e(TAG, "error: " + e.getMessage(), e);
        	e.printStackTrace();
        	plugin.sendJavascript(errorFunc + "('" + this.downloadCode + "','文件" + fileName + "下载失败，请稍后再试！');");
        	plugin.removeThread(downloadCode);
        }
	}
	
	/**
	 * Closes the stream, then the file, then the database. randomAccessFile must be open, which
	 * holds for every call made after run() opened it.
	 */
	private void finishDownload() throws Exception {
		if (is != null) {
			is.close();
			is = null;
		}
		this.randomAccessFile.close();
		dao.closeDb();
	}

    /**
     * The copy loop reads this flag before its next read, so the stop takes effect only once a
     * blocking read returns.
     */
    public void setIsStoped(Boolean isStoped) {
		this.isStoped = isStoped;
	}
    
    /**
     * Deletes the record for fileUrl and closes the database immediately, before the loop sees the
     * flag.
     */
    public void setIsCanceled(Boolean isCanceled) {
		dao.delete(fileUrl);
		dao.closeDb();
		this.isCanceled = isCanceled;
	}
    
    /**
     * nm is assigned in run(), so this call requires run() to have reached that point.
     */
    public void closeNotification() {
        nm.cancel(notification_id);
    }

    /**
     * Runs only when no record exists for fileUrl. It sends a full GET just to learn the length,
     * then creates the file and pre-sizes it when the length is known. It saves one record
     * covering 0 to fileSize with threadId downloadCode. run() later replaces fileSize with its
     * own response length. Failures are printed and swallowed, and run() goes on to look up the
     * record anyway.
     */
    private void init() {
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(fileUrl);
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            this.fileSize = entity.getContentLength();
            File file = new File(this.savedFilePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            if (fileSize > 0) {
                RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");
                randomFile.setLength(fileSize);
                randomFile.close();
            }
            // 初始化id、开始位置、结束位置、完成大小
            List<DownloadInfo> infos = new ArrayList<DownloadInfo>();
            DownloadInfo info = new DownloadInfo();
            info.setCompeleteSize(0L);
            info.setEndPos(fileSize);
            info.setStartPos(0L);
            info.setUrl(fileUrl);
            info.setThreadId(this.downloadCode);
            infos.add(info);
            dao.saveInfos(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public Boolean getIsStoped() {
		return isStoped;
	}
}
