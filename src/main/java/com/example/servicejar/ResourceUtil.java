package com.example.servicejar;

import android.content.Context;

public class ResourceUtil {

	// the jar's resources are merged into the host app, so they are looked up by name in its package
	public static int getResourceId(Context context, String type, String name) {
		// Returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
