/*
 * Keeps per-URL download progress in an SQLite table, so it survives the process. The methods
 * cover the life of a URL's rows: check with hasNoInfos, insert with saveInfos, read with
 * getInfos, update each thread's written byte count with updataInfos, and remove with delete.
 * Every method is synchronized on the single helper instance, so worker threads and the UI thread
 * take turns on the database.
 */
package com.zendetro.mobile.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download progress table: one row per URL with its byte range and the bytes written.
 */
public class Dao extends SQLiteOpenHelper {

	public Dao(Context context) {
		// The database file is download.db at schema version 1. onUpgrade does nothing, so raising
		// the version leaves the old table unchanged.
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names here, including compelete_size as it is spelled, must match the strings
		// used in every query and ContentValues key below.
		db.execSQL("create table if not exists download_info(_id integer primary key autoincrement, thread_id text, "
				+ "start_pos integer, end_pos integer, compelete_size integer, url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** True when the URL has no record yet. */
	public synchronized boolean hasNoInfos(String url) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select count(*) from download_info where url=?", new String[] { url });
		try {
			// count(*) always yields one row, so a count of zero is what signals that the URL has
			// no record.
			return !cursor.moveToFirst() || cursor.getInt(0) == 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Inserts one row per info without checking for existing rows, so saving twice for a URL
	 * leaves duplicates. _id comes from autoincrement, not from the info.
	 */
	public synchronized void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase db = getWritableDatabase();
		for (DownloadInfo info : infos) {
			ContentValues values = new ContentValues();
			values.put("thread_id", info.getThreadId());
			values.put("start_pos", info.getStartPos());
			values.put("end_pos", info.getEndPos());
			values.put("compelete_size", info.getCompeleteSize());
			values.put("url", info.getUrl());
			db.insert("download_info", null, values);
		}
	}

	public synchronized List<DownloadInfo> getInfos(String url) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"select _id, thread_id, start_pos, end_pos, compelete_size, url from download_info where url=?",
				new String[] { url });
		// An unknown URL gives an empty list. Rows come back in whatever order SQLite returns
		// them, with no sorting.
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.setId(cursor.getInt(0));
			info.setThreadId(cursor.getString(1));
			info.setStartPos(cursor.getLong(2));
			info.setEndPos(cursor.getLong(3));
			info.setCompeleteSize(cursor.getLong(4));
			info.setUrl(cursor.getString(5));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public synchronized void updataInfos(String threadId, Long compeleteSize, String url) {
		ContentValues values = new ContentValues();
		values.put("compelete_size", compeleteSize);
		// Matches on thread id and URL together, so the same thread id under two URLs updates
		// separately. A pair with no row changes nothing.
		getWritableDatabase().update("download_info", values, "thread_id=? and url=?",
				new String[] { threadId, url });
	}

	public synchronized void delete(String url) {
		getWritableDatabase().delete("download_info", "url=?", new String[] { url });
	}

	public synchronized void closeDb() {
		close();
	}
}
