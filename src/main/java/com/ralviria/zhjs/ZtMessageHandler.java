/*
 * Implements the message client's MessageHandler callback. handleMessage has an empty body, so a
 * delivered message causes no action here.
 */
package com.ralviria.zhjs;

import android.database.sqlite.SQLiteDatabase;

import com.zendetro.mobile.message.client.MessageHandler;

import java.text.SimpleDateFormat;

public class ZtMessageHandler implements MessageHandler {
	/*
	 * 日志用TAG
	 */
	private static String LOGTAG = ZtMessageHandler.class.getCanonicalName();

	// 连接到数据库
	private SQLiteDatabase myDb;
	// 数据库名
	private String dbName;
	// 日期格式化模板
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

	/*
	 * 处理收到的信息(非 Javadoc)
	 * 
	 * @see
	 * com.zendetro.mobile.message.client.MessageHandler#handleMessage(java.lang
	 * .String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void handleMessage(String sender, String title, String content,
			String reciever, String uri, String filename) {

	}

}
