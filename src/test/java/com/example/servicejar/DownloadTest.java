/*
 * Robolectric tests of the download flow, driven through the page bridge. Each test puts the
 * bodies it needs into files, which are served on port 8765, with external storage marked mounted.
 * The cases cover a full download, install and delete round trip, refusal without network or SD
 * card, and cleanup after a failed download. They also cover reconciling the cache with the apk
 * folder at start, the refresh on resume, and opening installed apps.
 */
package com.example.servicejar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	static final String URL = "http://localhost:8765/";
	Application app = RuntimeEnvironment.getApplication();
	File dir = new File(Environment.getExternalStorageDirectory(), "example_download/SingleSpirit");
	Map<String, byte[]> files = new HashMap<>();
	HttpServer server;

	@Before
	public void mountSdCard() throws Exception {
		// down refuses while storage is not mounted, as the second test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = TestHost.serve(files);
	}

	@After
	public void stopServer() {
		// Frees port 8765 for the next test's server.
		server.stop(0);
	}

	File apk(String packageName) {
		// This must match the name GoogleDownloader writes, <package>_0.apk.
		return new File(dir, packageName + "_0.apk");
	}

	void assertInstallerOpened(String packageName) throws InterruptedException {
		// The installer opens from the download thread, so the helper polls. peek leaves the
		// intent in place for getNextStartedActivity to take.
		TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk(packageName)), installer.getData());
	}

	@Test
	public void downloadsInstallsAndDeletes() throws Exception {
		files.put("/a.apk", new byte[] {1, 2, 3});
		files.put("/b.apk", new byte[] {4, 5});
		TopActivity.gameTop appTop = TestHost.appTop(TestHost.start("yes").get());
		// true means the download started, not that it finished, so the installer wait follows.
		assertTrue(appTop.down("ch1", "cid1", URL + "a.apk", "com.game.a", "游戏A"));
		assertInstallerOpened("com.game.a");
		assertTrue(appTop.isDownSuccess("com.game.a"));
		assertTrue(appTop.down("ch1", "cid1", URL + "b.apk", "com.game.b", "游戏B"));
		assertInstallerOpened("com.game.b");
		assertTrue(appTop.isDownSuccess("com.game.b"));
		// a is already downloaded, so it is not reported as downloading.
		assertFalse(appTop.isDownStatus("com.game.a"));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(apk("com.game.a").toPath()));
		// The first broadcast is the download event for a, carrying the channel and cid passed to
		// down.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(AppHelper.actionDownload, broadcast.getAction());
		assertEquals("com.game.a", broadcast.getStringExtra("packageName"));
		assertEquals("ch1", broadcast.getStringExtra("channelId"));
		assertEquals("cid1", broadcast.getStringExtra("cid"));
		String list = appTop.getNotInstallPackages();
		// Each list entry holds just package_name and the name given to down.
		assertTrue(list, list.contains("{\"package_name\":\"com.game.a\",\"name\":\"游戏A\"}") && list.contains("游戏B"));

		// install reopens the installer for the apk already on disk.
		assertTrue(appTop.install("com.game.a"));
		assertInstallerOpened("com.game.a");
		assertTrue(appTop.delPackage("com.game.a"));
		assertFalse(appTop.getNotInstallPackages().contains("com.game.a"));
		appTop.delAllPackage();
		assertFalse(apk("com.game.b").exists());
		// With no packages left the list is null, not empty.
		assertNull(appTop.getNotInstallPackages());
	}

	@Test
	public void downRefusesWithoutNetworkOrSdCardAndCleansUpAFailedDownload() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, down refuses and shows a toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(TestHost.appTop(TestHost.start(null).get()).down("ch1", "cid1", URL + "a.apk", "com.game.a", "A"));
		assertEquals("亲，没有网络哦！", ShadowToast.getTextOfLatestToast());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TopActivity.gameTop appTop = TestHost.appTop(TestHost.start(null).get());
		assertFalse(appTop.down("ch1", "cid1", URL + "a.apk", "com.game.a", "A"));
		assertEquals("亲，找不到手机的SD卡！", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// missing.apk is not in files, so the server answers 404. down still returns true because
		// the fetch fails on its own thread.
		assertTrue(appTop.down("ch1", "cid1", URL + "missing.apk", "com.game.a", "A"));
		TestHost.await(() -> !appTop.isDownStatus("com.game.a"));
		// After the failure the status is 0, and neither the temp file nor the apk remains.
		assertEquals(0, GoogleDownloader.getCache(app).get("com.game.a").status);
		assertFalse(new File(apk("com.game.a").getPath() + GoogleDownloader.tempSuffix).exists());
		assertFalse(apk("com.game.a").exists());
	}

	@Test
	public void anApkOnDiskIsRegisteredAndAMissingOneResets() throws Exception {
		TopActivity.gameTop appTop = TestHost.appTop(TestHost.start(null).get());
		dir.mkdirs();
		// An empty file is enough: isDownSuccess reports it as downloaded and records status 2.
		apk("com.game.a").createNewFile();
		assertTrue(appTop.isDownSuccess("com.game.a"));
		assertEquals(2, GoogleDownloader.getCache(app).get("com.game.a").status);
		assertTrue(appTop.isExistsPackage("com.game.a"));
		apk("com.game.a").delete();
		// Once the file is gone, isExistsPackage resets the entry to 0.
		assertFalse(appTop.isExistsPackage("com.game.a"));
		assertEquals(0, GoogleDownloader.getCache(app).get("com.game.a").status);
	}

	@Test
	public void resumeReconcilesTheCacheWithTheFilesThenRefreshesThePage() {
		GoogleDownloader.storeEntry(app, "com.game.a", new DownloadInfo(-1L, 1, "com.game.a", TopActivity.defaultType));
		GoogleDownloader.storeEntry(app, "com.game.b", new DownloadInfo(-1L, 2, "com.game.b", TopActivity.defaultType));
		GoogleDownloader.storeEntry(app, "com.game.c", new DownloadInfo(-1L, 3, "com.game.c", TopActivity.defaultType));
		// With no apk files present, starting the activity reconciles the seeded statuses: 1 and 2
		// become 0, and 3 becomes 4.
		ActivityController<TopActivity> controller = TestHost.start(null);
		HashMap<String, DownloadInfo> cache = GoogleDownloader.getCache(app);
		assertEquals(0, cache.get("com.game.a").status);
		assertEquals(0, cache.get("com.game.b").status);
		assertEquals(4, cache.get("com.game.c").status);
		// A resume after a pause makes the page call callbackRefresh.
		controller.pause().resume();
		assertEquals("javascript:callbackRefresh()", shadowOf(TestHost.webView(controller.get())).getLastLoadedUrl());
	}

	@Test
	public void opensAnInstalledAppAtItsLauncherActivity() {
		// com.game.c is installed with a launcher activity, while com.game.d is unknown.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.game.c";
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName("com.game.c", "com.game.c.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		TopActivity activity = TestHost.start(null).get();
		TopActivity.gameTop appTop = TestHost.appTop(activity);
		assertFalse(appTop.isInstall("com.game.d"));
		assertTrue(appTop.isInstall("com.game.c"));
		assertFalse(appTop.open("com.game.d"));
		assertTrue(appTop.open("com.game.c"));
		// open starts the package's launcher activity.
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
