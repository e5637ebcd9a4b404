/*
 * Walks TopActivity through one session. It covers the bundled game.html page loaded with the
 * appTop bridge and channel data from the extras and resources. It also covers the progress bar
 * hidden once the page reports loading, link routing, and the back key closing the activity with a
 * close broadcast.
 */
package com.example.servicejar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

	@Test
	public void startsThePageWithItsBridgeAndCloses() throws Exception {
		TopActivity activity = TestHost.start(null).get();
		WebView webView = TestHost.webView(activity);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("file:///android_asset/CoreTop/game.html", shadow.getLastLoadedUrl());
		// Opening the asset proves the page is packaged, not just that its URL was requested.
		activity.getAssets().open("CoreTop/game.html").close();
		// The test resources' channel_id is 0.
		assertEquals("0", ChannelInfo.channelId);
		assertTrue(webView.getSettings().getUserAgentString().endsWith("|" + ChannelInfo.imei + "|0|" + ChannelInfo.userAgentTag));

		TopActivity.gameTop appTop = TestHost.appTop(activity);
		assertEquals("ch1", appTop.getAppChannelId());
		assertEquals("cid1", appTop.getAppCid());
		assertEquals("0", appTop.getChannelId());
		assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
		appTop.loadSuccess();
		// The bar is hidden only after the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.progressBar.getVisibility());

		WebViewClient client = shadow.getWebViewClient();
		// Asset pages load in the WebView itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/CoreTop/other.html"));
		assertEquals("file:///android_asset/CoreTop/other.html", shadow.getLastLoadedUrl());
		// Other URLs go to the system through an ACTION_VIEW intent.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost/page"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://localhost/page"), view.getData());

		// Back is consumed, finishes the activity and broadcasts actionClose.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
		assertEquals(AppHelper.actionClose, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}
}
