/*
 * Plain holder for one download_info row, filled by Dao.getInfos and read by Dao.saveInfos. The
 * positions and the size are boxed Long, so a field never set stays null and is stored as null.
 */
package com.zendetro.mobile.download;

/**
 * One download's saved progress: the byte range of the file and how much of it is written.
 */
public class DownloadInfo {
	/**
	 * Database row key. Only getInfos sets it, and saveInfos never writes it, because the table
	 * assigns it.
	 */
	private int id;
	private String threadId;
	private Long startPos;
	private Long endPos;
	private Long compeleteSize;
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public Long getStartPos() {
		return startPos;
	}

	public void setStartPos(Long startPos) {
		this.startPos = startPos;
	}

	public Long getEndPos() {
		return endPos;
	}

	public void setEndPos(Long endPos) {
		this.endPos = endPos;
	}

	public Long getCompeleteSize() {
		return compeleteSize;
	}

	public void setCompeleteSize(Long compeleteSize) {
		this.compeleteSize = compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
