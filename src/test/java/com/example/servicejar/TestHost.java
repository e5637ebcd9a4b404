/*
 * Builds the pieces every test needs. start launches TopActivity with the extras a host passes and
 * runs it through setup. webView digs the WebView out of the content view, and appTop reads the
 * bridge registered under appTop from it; both rely on that exact view nesting. serve and await
 * cover the data server and waiting on background threads.
 */
package com.example.servicejar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

// What the tests share: TopActivity started as a host app starts it, the bridge it registers, and the data server.
class TestHost {

	static ActivityController<TopActivity> start(String isPackageManage) {
		// These extras carry ch1 and cid1, which the bridge reports back; isPackageManage is null
		// or yes in the tests.
		Intent intent = new Intent().putExtra("c", "ch1").putExtra("c2", "cid1").putExtra("isPackageManage", isPackageManage);
		return Robolectric.buildActivity(TopActivity.class, intent).setup();
	}

	static WebView webView(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	static TopActivity.gameTop appTop(Activity activity) {
		return (TopActivity.gameTop) shadowOf(webView(activity)).getJavascriptInterface("appTop");
	}

	// serves path -> body on the port of data_url, 404 for anything else
	static HttpServer serve(Map<String, byte[]> files) throws IOException {
		// The port is fixed, so only one server can run at a time.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		server.createContext("/", exchange -> {
			byte[] body = files.get(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 checks, 25 ms apart, which is about 5 seconds.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}
}
