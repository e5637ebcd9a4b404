/*
 * Fills ChannelInfo's static fields from the device and the host app, and stores Serializable
 * values as private files, one per key. loadSerializable reads back what saveSerializable wrote.
 * It gives null for a key never saved and for a file it cannot read, so callers treat null as
 * nothing stored.
 */
package com.example.servicejar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppHelper {
	public static final String actionClose = "com.example.servicejar.action.CLOSE";
	public static final String actionDownload = "com.example.servicejar.action.DOWNLOAD";
	public static final String cacheKey = "game_list";

	public static void init(Context context) {
		ChannelInfo.imei = getImei(context);
		// getResourceId gives 0 when the host has no channel_id string, and getString(0) then
		// throws.
		ChannelInfo.channelId = context.getString(ResourceUtil.getResourceId(context, "string", "channel_id"));
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		ChannelInfo.networkState = (network != null && network.isConnected()) ? network.getType() : -1;
	}

	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	// values are kept as files in the app's private storage, one a key
	public static Serializable loadSerializable(String key, Context context) {
		File file = new File(context.getFilesDir(), key);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (Serializable) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveSerializable(String key, Serializable value, Context context) {
		// Private mode replaces any earlier file for the key, and a failed write is only logged.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
