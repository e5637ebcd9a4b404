package com.example.servicejar;

/**
 * Process-wide values shared by every caller. They stay at these defaults until AppHelper.init
 * runs, and init never sets userAgentTag.
 */
public class ChannelInfo {
	public static String imei = "";
	public static String channelId = "";
	public static String userAgentTag = "servicejar";
	// the active network's type, -1 with no connected network; set by AppHelper.init
	public static int networkState = -1;
}
