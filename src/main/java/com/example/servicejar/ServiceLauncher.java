/*
 * Starts CoreService from the stored context; every launch delivers a new start command and so a
 * new list fetch.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;

public class ServiceLauncher {
	Context context;

	public ServiceLauncher(Context context) {
		this.context = context;
	}

	public void launch() {
		context.startService(new Intent(context, CoreService.class));
	}
}
