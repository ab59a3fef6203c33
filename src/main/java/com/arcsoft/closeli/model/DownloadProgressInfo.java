/*
 * Immutable snapshot of one camera's download progress, keyed by srcId, with the bytes downloaded
 * so far and the total bytes. parse is the only way to create one, and it stores the values
 * without checking them.
 */
package com.arcsoft.closeli.model;

public class DownloadProgressInfo {
	public static DownloadProgressInfo parse(String srcId, long downloadedSize, long totalSize) {
		return new DownloadProgressInfo(srcId, downloadedSize, totalSize);
	}

	private String srcId;
	
	private long downloadedSize;

	private long totalSize;

	private DownloadProgressInfo(String srcId, long downloadedSize, long totalSize) {
		this.srcId = srcId;
		this.downloadedSize = downloadedSize;
		this.totalSize = totalSize;
	}
	
	public String getSrcId() {
		return srcId;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
