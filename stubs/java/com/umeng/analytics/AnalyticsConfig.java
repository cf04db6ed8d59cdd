package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics SDK's configuration: the release channel is accepted and
 * nothing is sent anywhere.
 */
public class AnalyticsConfig {
	public static void setChannel(String channel) {
	}
}
