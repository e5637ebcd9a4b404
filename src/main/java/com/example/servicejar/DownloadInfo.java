package com.example.servicejar;

import java.io.Serializable;

/**
 * Stored inside GoogleDownloader's cache map. Changing serialVersionUID makes saved caches
 * unreadable, and getCache then starts from an empty map.
 */
public class DownloadInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	// -1 when unknown
	public long length;
	// 0 none, 1 downloading, 2 downloaded, 3 installed with the apk kept, 4 installed with the apk gone
	public int status;
	public String packageName;
	public String type;

	public DownloadInfo(long length, int status, String packageName, String type) {
		this.length = length;
		this.status = status;
		this.packageName = packageName;
		this.type = type;
	}
}
