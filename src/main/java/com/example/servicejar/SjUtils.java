/*
 * Static entry point that builds a ServiceLauncher and launches it.
 */
package com.example.servicejar;

import android.content.Context;

public class SjUtils {

	public static void start(Context context) {
		ServiceLauncher launcher = new ServiceLauncher(context);
		launcher.launch();
	}
}
