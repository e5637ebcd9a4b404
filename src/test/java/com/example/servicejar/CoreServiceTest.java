/*
 * Robolectric tests of CoreService against a local HTTP server. The first starts the service the
 * way the library's entry point does and waits for the page bridge to report the served list. It
 * then stops the server and fetches again, to show that a failed fetch leaves the cache untouched.
 * The second seeds a downloaded entry, sends a package-added broadcast, and checks that the entry
 * turns to status 3 and leaves the not-installed list.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
	static final String LIST = "[{\"package_name\":\"com.game.a\",\"name\":\"游戏A\",\"download_url\":\"http://localhost:8765/a.apk\"}]";
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startCachesTheServedListAndKeepsItWhenTheFetchFails() throws Exception {
		HttpServer server = TestHost.serve(Collections.singletonMap("/games.json", LIST.getBytes(StandardCharsets.UTF_8)));
		SjUtils.start(app);
		// The start request is read back from the shadow, and the service is then built from that
		// intent by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
		// startCommand spawns the fetch thread, hence the polling below.
		CoreService service = Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1).get();
		TopActivity.gameTop appTop = TestHost.appTop(TestHost.start(null).get());
		try {
			TestHost.await(() -> LIST.equals(appTop.getCacheDefaultData()));
		} finally {
			server.stop(0);
		}
		// This runs on the test thread with the server stopped, so the fetch fails.
		service.fetchGameList();
		assertEquals(LIST, appTop.getCacheDefaultData());
	}

	@Test
	public void anInstalledPackageLeavesTheDownloadList() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "example_download/SingleSpirit");
		dir.mkdirs();
		new File(dir, "com.game.a_0.apk").createNewFile();
		GoogleDownloader.storeEntry(app, "com.game.a", new DownloadInfo(-1L, 2, "com.game.a", TopActivity.defaultType));
		Robolectric.buildService(CoreService.class).create();
		TopActivity.gameTop appTop = TestHost.appTop(TestHost.start("yes").get());
		assertTrue(appTop.getNotInstallPackages().contains("com.game.a"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.game.a")));
		// Broadcasts reach the receiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, GoogleDownloader.getCache(app).get("com.game.a").status);
		assertNull(appTop.getNotInstallPackages());
	}
}
