/*
 * Downloads an app's apk to a fixed external-storage folder, opens the system installer for it,
 * and persists each package's DownloadInfo in a map keyed by package name. installOrDownload
 * installs an apk already on disk at once. Otherwise it marks the package downloading, and a
 * thread writes a temp file, renames it into place and installs it; on failure it deletes the temp
 * file and sets status 0. getCache and storeEntry lock on the class and reload the whole map on
 * every call.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class GoogleDownloader {
	public static final String tempSuffix = ".tmp";
	static final String cacheKey = "download_cache";
	Context context;
	String downloadPath;
	String packageName;
	String type;

	// the app name is kept by the caller, in PrefsHelper
	public GoogleDownloader(Context context, String downloadPath, String packageName, String appName, String type) {
		this.context = context;
		this.downloadPath = downloadPath;
		this.packageName = packageName;
		this.type = type;
	}

	// package name -> download state, persisted in the app's private storage
	@SuppressWarnings("unchecked")
	public static synchronized HashMap<String, DownloadInfo> getCache(Context context) {
		Serializable cache = AppHelper.loadSerializable(cacheKey, context);
		// A missing or unreadable file, or a stored value of another type, gives a fresh empty
		// map. That map is not saved until storeEntry runs.
		return cache instanceof HashMap ? (HashMap<String, DownloadInfo>) cache : new HashMap<String, DownloadInfo>();
	}

	public static synchronized void storeEntry(Context context, String packageName, DownloadInfo info) {
		HashMap<String, DownloadInfo> cache = getCache(context);
		cache.put(packageName, info);
		AppHelper.saveSerializable(cacheKey, cache, context);
	}

	public static void putEntry(Context context, String packageName, DownloadInfo info) {
		storeEntry(context, packageName, info);
	}

	public void installOrDownload() {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/example_download/SingleSpirit/");
		dir.mkdirs();
		final File apk = new File(dir, packageName + "_0" + ".apk");
		final DownloadInfo info = new DownloadInfo(-1L, 2, packageName, type);
		if (apk.exists()) {
			storeEntry(context, packageName, info);
			installApk(apk, context);
			return;
		}
		// Status 1 is stored before the thread starts, so a check right after this call sees the
		// download in progress.
		info.status = 1;
		storeEntry(context, packageName, info);
		new Thread() {
			public void run() {
				download(apk, info);
			}
		}.start();
	}

	void download(File apk, DownloadInfo info) {
		// The apk name only appears once the whole body is written, so the exists check in
		// installOrDownload never picks up a partial file.
		File temp = new File(apk.getPath() + tempSuffix);
		try {
			try (OutputStream out = new FileOutputStream(temp)) {
				info.length = fetch(downloadPath, out);
			}
			if (!temp.renameTo(apk)) {
				throw new IOException("cannot rename " + temp);
			}
			info.status = 2;
			storeEntry(context, packageName, info);
			installApk(apk, context);
		} catch (IOException e) {
			e.printStackTrace();
			temp.delete();
			info.status = 0;
			storeEntry(context, packageName, info);
		}
	}

	// GETs url into out; returns the announced length, -1 when unknown
	static long fetch(String url, OutputStream out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// HttpURLConnection throws here for error statuses such as 404, which sends download into
		// its cleanup branch.
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return connection.getContentLength();
		} finally {
			connection.disconnect();
		}
	}

	public static void installApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A non-activity context can only start an activity with this flag.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
