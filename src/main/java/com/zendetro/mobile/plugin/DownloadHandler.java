/*
 * A Handler that shows a plugin download and install dialog on the looper of the thread that
 * created it. The dialog is built lazily on the first message. msg.what picks the state: 0 start,
 * 1 progress, 2 downloaded, 3 installing, 4 installed, 5 install failed, -1 error text in the data
 * under "error". setPluginMgr must be called before any message arrives, because the progress text
 * and the cancel listener read from the PluginMgr. Cancelling the dialog closes the manager's
 * input and output streams.
 */
package com.zendetro.mobile.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class DownloadHandler extends Handler
{
	private Context ctx;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private TextView tv;
	private PluginMgr pluginMgr;
	// 稍后隐藏对话框，先让最后的状态显示出来
	private final Runnable hide = new Runnable()
	{
		public void run()
		{
			dialog.hide();
		}
	};



	public DownloadHandler(Context ctx)
	{
		this.ctx = ctx;
	}



	public void handleMessage(Message msg)
	{
		if (builder == null)
		{
			builder = new AlertDialog.Builder(ctx);
			builder.setTitle("插件下载");
			dialog = builder.create();
			dialog.setOnCancelListener(new OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					try
					{
						pluginMgr.closeIs();
						pluginMgr.closeFos();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			});
			tv = new TextView(ctx);
			dialog.setView(tv);

			dialog.show();
		}

		switch (msg.what)
		{
		// Removing any pending hide from an earlier run keeps it from closing the new dialog; this
		// case falls through so the initial byte count is shown too.
		case 0:
			// 每次下载开始时显示对话框
			removeCallbacks(hide);
			dialog.show();
		case 1:
			// Shows downloaded bytes over total, e.g. "2048/10240".
			tv.setText(pluginMgr.downLoadFileSize + "/" + pluginMgr.fileSize);
			break;
		case 2:
			Toast.makeText(ctx, "文件下载完成", Toast.LENGTH_LONG).show();
			break;
		case 3:
			tv.setText("正在安装插件");
			break;
		case 4:
			tv.setText("插件安装完成");
			postDelayed(hide, 500);
			break;
		case 5:
			tv.setText("插件安装失败");
			postDelayed(hide, 500);
			break;
		case -1:
			// Shows the sender's error text; codes not listed here change nothing.
			String error = msg.getData().getString("error");
			Toast.makeText(ctx, error, Toast.LENGTH_LONG).show();
			postDelayed(hide, 500);
			break;
		}
	}



	public void setPluginMgr(PluginMgr pluginMgr)
	{
		this.pluginMgr = pluginMgr;
	}

}
