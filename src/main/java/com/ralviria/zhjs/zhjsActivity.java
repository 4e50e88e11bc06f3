/*
 * Main Cordova activity of the app. onCreate stores the instance in a static field so broadcast
 * code can reach the page, and reads a welcome image path from a local SQLite table to pick the
 * splash screen before loading the start page. It then creates the handler objects that plugins
 * get through the interface getters and fills the application's shared resource map. It saves any
 * notification extras to shared preferences and copies two images from assets to external storage.
 * onDestroy clears the static reference and cancels running downloads.
 */
package com.ralviria.zhjs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zendetro.jszx.GlobalApplication;
import com.zendetro.mobile.download.DownloadActivity;
import com.zendetro.mobile.download.DownloadPlugin;
import com.zendetro.mobile.download.DownloadThread;
import com.zendetro.mobile.plugin.DownloadHandler;
import com.zendetro.mobile.plugin.PluginMgrActivity;
import com.zendetro.mobile.tts.RecognizerGap;
import com.zendetro.mobile.util.ContactActivity;
import com.zendetro.mobile.util.ContactHandler;
import com.zendetro.mobile.util.LoadingActivity;
import com.zendetro.mobile.util.LoadingHandler;
import com.zendetro.mobile.util.ToastActivity;
import com.zendetro.mobile.weibo.SinaWeiActivity;
import com.zendetro.mobile.weibo.SinaWeiboAuthHandler;
import com.zendetro.zhjs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.DroidGap;

public class zhjsActivity extends RecognizerGap implements PluginMgrActivity,
		ContactActivity, SinaWeiActivity, LoadingActivity, ToastActivity {

	// 下载管理器
	private DownloadHandler downloadHandler;
	// 联系人管理
	private ContactHandler contactHandler;
	// 新浪微博授权管理
	private SinaWeiboAuthHandler sinaWeiboAuthHandler;
	// 加载图片管理
	private LoadingHandler loadingHandler;
	// 提示信息: ToastPlugin sends the text as message 112
	private Handler toastHandler = new Handler() {
		// The Handler is built while the activity is constructed on the main thread, so a toast
		// posted from a plugin's worker thread is shown on the UI thread.
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if (msg.what == 112) {
				Toast.makeText(zhjsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
	// 当前activity
	private static DroidGap mainActivity;

	// 连接到数据库
	private SQLiteDatabase myDb;
	// 数据库名
	private String dbName;
	// 查询结果集
	private Cursor myCursor;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that getMainActivity returns this instance for the rest of the activity's
		// life; onDestroy resets it to null.
		mainActivity = this;
		// 设置dbname
		dbName = "/data/data/com.zendetro.zhjs/app_database/file__0/0000000000000001.db";
		// 查询欢迎图片
		String sql = "select * from welcomeimage";
		// 欢迎图片路径
		String welPath = null;
		System.out.print("=======sql:" + sql + "=======");
		// 遍历结果集
		try {
			// 连接到数据库
			if (myDb == null) {
				myDb = SQLiteDatabase.openOrCreateDatabase(dbName, null);
			}
			// 执行查询语句
			myCursor = myDb.rawQuery(sql, null);
			// 遍历
			if (myCursor.moveToFirst()) {
				// 列数
				int colCount = myCursor.getColumnCount();
				// 滚动
				while (true) {
					System.out.print("=======colCount:" + colCount + "=======");
					// 滚动
					for (int i = 0; i < colCount; i++) {
						// 字段名
						String col = myCursor.getColumnName(i);
						// 字段值
						String value = myCursor.getString(i);
						// The break leaves only the column loop, so the row loop keeps going and
						// the last row wins: with rows holding "a.jpg" then "b.jpg", welPath ends
						// as "b.jpg". A null column value also ends as null and selects the
						// default splash.
						if (col.equals("welPath")) {
							welPath = value;
							break;
						}
					}
					// 滚动
					if (!myCursor.moveToNext()) {
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing table or database file, leaves welPath null, so the
			// default welcome image is used.
			e.printStackTrace();
		} finally {
			// The cursor and the database are released on both the success path and the failure
			// path, so no handle stays open after onCreate.
			if (myCursor != null) {
				myCursor.close();
				myCursor = null;
			}
			if (myDb != null) {
				if (myDb.isOpen()) {
					myDb.close();
					myDb = null;
				}
			}
		}
		// 输出
		System.out.print("=======welPath:" + welPath + "=======");
		// 判断
		if (welPath == null) {
			// 使用默认欢迎图片
			super.setIntegerProperty("splashscreen", R.drawable.welcome);
			// 加载页面
			super.loadUrl("file:///android_asset/www/pages/main/load.html",
					30000);
		} else {
			// 判断文件是否存在
			File f = new File(welPath);
			// File.length() returns 0 for a file that does not exist, so this log line cannot
			// fail.
			System.out.print("=======long:" + f.length() + "=======");
			// A missing file or an empty file falls back to the built-in welcome drawable. Only an
			// existing file with at least one byte has its path passed to loadUrl.
			if (!f.exists()) {
				// 文件不存在，使用默认欢迎图片
				super.setIntegerProperty("splashscreen", R.drawable.welcome);
				// 加载页面
				super.loadUrl("file:///android_asset/www/pages/main/load.html",
						30000);
			} else {
				// 判断文件大小
				if (f.length() == 0) {
					// 删除无效文件
					f.delete();
					// 文件无效，使用默认欢迎图片
					super.setIntegerProperty("splashscreen", R.drawable.welcome);
					// 加载页面
					super.loadUrl("file:///android_asset/www/pages/main/load.html",
							30000);
				} else {
					// 加载页面
					super.loadUrl(
							"file:///android_asset/www/pages/main/load.html",
							30000, welPath);
				}
			}

		}

		// 初始化下载管理器
		downloadHandler = new DownloadHandler(this);
		// 初始化联系人
		contactHandler = new ContactHandler(this);
		// 初始化加载页面图片
		loadingHandler = new LoadingHandler(this);
		// 初始化资源
		initResourceMap();
		// 通知未读数
		Intent intent = getIntent();
		// These extras carry the page to open and the unread count from a tapped notification.
		if (intent != null) {
			String uri = intent.getStringExtra("NOTIFICATION_URI");
			String sender = intent.getStringExtra("NOTIFICATION_SENDER");
			// Defaults to 1 when the extra is absent.
			int cnt = intent.getIntExtra("NOTIFICATION_CNT", 1);
			// The values are stored only when a URI is present. commit writes them before onCreate
			// continues, so the page can read redirectPage once it loads.
			if (uri != null) {
				SharedPreferences settings = getSharedPreferences(
						"main_preferences", MODE_PRIVATE);
				SharedPreferences.Editor e = settings.edit();
				e.putString("redirectPage", uri);
				e.putString("sender", sender);
				e.putInt("cnt", cnt);
				e.commit();
			}
		}
		// 初始化新浪微博授权管理
		sinaWeiboAuthHandler = new SinaWeiboAuthHandler(this);

		// 求取现在时间
		System.out.println(new Date().getTime());

		// Each image is copied only when it is absent, so a copy already on external storage is
		// kept and never overwritten. Any I/O failure is logged, and the copies that follow it in
		// this block are skipped.
		try {
			// 检测目录是否存在，不存在就建立
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/zhjs");

			if (dir.exists() == false) {
				// The result of mkdir is not checked; if the directory cannot be made, the
				// FileOutputStream below throws and the catch block handles it.
				dir.mkdir();
			}

			File pathFile = new File(dir.getAbsolutePath() + "/loadScore.jpg");
			// 检测文件是否存在
			if (pathFile.exists() == false) {
				// 复制Assets/www/resources/images/loadScore.jpg到sd卡
				AssetManager myAssetManager = getAssets();
				InputStream in = myAssetManager
						.open("www/resources/images/loadScore.jpg");
				// 为输出创建文件
				FileOutputStream fosto = new FileOutputStream(pathFile);
				// 输出
				byte[] bt = new byte[1024];
				int c;
				// read returns -1 at end of stream, which ends the loop. For example, a 2500-byte
				// asset is written as chunks of 1024, 1024 and 452 bytes.
				while ((c = in.read(bt)) > 0) {
					fosto.write(bt, 0, c);
				}
				in.close();
				fosto.close();
			}

			// 判断文件是否存在
			File pathFile2 = new File(dir.getAbsolutePath() + "/loadSmartJS.jpg");

			if (pathFile2.exists() == false) {
				// 复制Assets/www/resources/images/loadSmartJS.jpg到sd卡
				AssetManager myAssetManager = getAssets();

				InputStream in = myAssetManager
						.open("www/resources/images/loadSmartJS.jpg");
				// 为输出创建文件
				FileOutputStream fosto = new FileOutputStream(pathFile2);
				// 输出
				byte[] bt = new byte[1024];
				int c;
				while ((c = in.read(bt)) > 0) {
					fosto.write(bt, 0, c);
				}
				in.close();
				fosto.close();
			}
		} catch (Exception ex) {
			// 显示出错信息
			Log.e("readfile", ex.getMessage());
		}

		// 0 is the default, so only a launch that carries a non-zero notificationId saves the
		// notification data to notification_preferences.
		int notificationId = intent.getIntExtra("notificationId", 0);
		String notificationContent = intent.getStringExtra("notificationContent");
		String extra = intent.getStringExtra("extra");

		Log.d("MainActivity", "从通知栏打卡应用时的参数: " + notificationId + "  "
				+ notificationContent + "   " + extra);

		if (notificationId != 0) {
			SharedPreferences settings = getSharedPreferences(
					"notification_preferences", MODE_PRIVATE);
			SharedPreferences.Editor e = settings.edit();
			e.putInt("notificationId", notificationId);
			e.putString("notificationContent", notificationContent);
			e.putString("extra", extra);
			e.commit();
		}
	}

	/**
	 * prepare phone resources for JSHandler to call
	 * 
	 */
	private void initResourceMap() {
		// The map lives on the application object and is shared with other code, which looks up
		// resource ids by these string keys. Each put replaces the entry for its key, so running
		// onCreate again refreshes the ids without adding duplicates.
		GlobalApplication phoneApp = (GlobalApplication) this.getApplication();
		if (phoneApp.resourceMap == null) {
			phoneApp.resourceMap = new HashMap<String, Integer>();
		}

		phoneApp.resourceMap.put("preview_view", R.id.preview_view);
		phoneApp.resourceMap.put("beep", R.raw.beep);
		phoneApp.resourceMap.put("code_main", R.layout.code_main);
		phoneApp.resourceMap.put("viewfinder_view", R.id.viewfinder_view);
		phoneApp.resourceMap.put("viewfinder_mask", R.color.viewfinder_mask);
		phoneApp.resourceMap.put("result_view", R.color.result_view);
		phoneApp.resourceMap.put("viewfinder_frame", R.color.viewfinder_frame);
		phoneApp.resourceMap.put("viewfinder_laser", R.color.viewfinder_laser);
		phoneApp.resourceMap.put("possible_result_points", R.color.possible_result_points);
		phoneApp.resourceMap.put("webpage", R.layout.webpage);
		phoneApp.resourceMap.put("webpage_btn", R.id.btn);
		phoneApp.resourceMap.put("webpage_webview", R.id.appView);
		phoneApp.resourceMap.put("webpage_title", R.id.title);
		phoneApp.resourceMap.put("small_image_layout", R.layout.small_image);
		phoneApp.resourceMap.put("pre_btn", R.id.pre_btn);
		phoneApp.resourceMap.put("next_btn", R.id.next_btn);
		phoneApp.resourceMap.put("refresh_btn", R.id.refresh_btn);
		phoneApp.resourceMap.put("zoom_btn", R.id.zoom_btn);
		phoneApp.resourceMap.put("narrow_btn", R.id.narrow_btn);
		phoneApp.resourceMap.put("webpage_pb", R.id.webpage_pb);
		phoneApp.resourceMap.put("toollayout", R.id.toollayout);
		phoneApp.resourceMap.put("headerlayout", R.id.headerlayout);
		phoneApp.resourceMap.put("app_icon", R.drawable.icon);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		// Cleared before teardown so PackageActionsReceiver stops sending JavaScript to this
		// activity.
		mainActivity = null;

		try {
			// Cancel all download threads
			if (DownloadPlugin.threadMap != null) {
				Iterator<String> keys = DownloadPlugin.threadMap.keySet()
						.iterator();
				while (keys.hasNext()) {
					String key = keys.next();
					DownloadThread t = DownloadPlugin.threadMap.get(key);
					if (t != null) {
						Log.d(DownloadActivity.class.getCanonicalName(),
								"Cancel download " + key);

						// Each download thread is flagged as canceled and then removed from the
						// shared map. The empty catch swallows any exception, so super.onDestroy
						// always runs.
						t.setIsCanceled(true);

						DownloadPlugin.threadMap.remove(key);
					}
				}
			}

		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * Returns null before onCreate and after onDestroy, so callers must check for null.
	 */
	public static DroidGap getMainActivity() {
		return mainActivity;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rs = true;

		// 返回键交给页面处理
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			appView.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");

		} else {
			rs = super.onKeyDown(keyCode, event);
		}
		return rs;

	}

	@Override
	public DownloadHandler getDownloadHandler() {
		// This getter and the ones below return the handlers created in onCreate, so they return
		// null if called before onCreate has run.
		return downloadHandler;
	}

	@Override
	public ContactHandler getContactHandler() {
		return contactHandler;
	}

	@Override
	public SinaWeiboAuthHandler getSinaWeiboHandler() {
		return this.sinaWeiboAuthHandler;
	}

	@Override
	public LoadingHandler getLoadingHandler() {
		return this.loadingHandler;
	}

	@Override
	public Handler getToastHandler() {
		return toastHandler;
	}
}
