/*
 * Keeps the cached game list and the download map current in the background. Each start command
 * fetches the list from the host's data_url string on a new thread and stores it as text under
 * AppHelper.cacheKey. START_STICKY asks the system to recreate the service if it is killed. While
 * the service exists, a receiver registered in onCreate and removed in onDestroy marks tracked
 * packages as installed.
 */
package com.example.servicejar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CoreService extends Service {
	public static String version = "1.0";

	// an app installed from a downloaded apk: its entry becomes 3, installed with the apk kept
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The broadcast carries a package: URI, so package:com.game.a gives com.game.a.
			String packageName = intent.getData().getSchemeSpecificPart();
			DownloadInfo info = GoogleDownloader.getCache(context).get(packageName);
			if (info != null) {
				info.status = 3;
				GoogleDownloader.storeEntry(context, packageName, info);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(packageReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			public void run() {
				// Network I/O stays off the main thread.
				fetchGameList();
			}
		}.start();
		return START_STICKY;
	}

	// a failed fetch keeps the list cached before
	void fetchGameList() {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			GoogleDownloader.fetch(getString(ResourceUtil.getResourceId(this, "string", "data_url")), body);
			AppHelper.saveSerializable(AppHelper.cacheKey, body.toString("UTF-8"), this);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
