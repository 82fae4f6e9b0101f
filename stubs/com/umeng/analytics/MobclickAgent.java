/*
 * Reports nothing to Umeng, unlike the real agent, which uploads sessions and events.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** Stand-in for the Umeng analytics service: every call does nothing. */
public class MobclickAgent {
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
    public static void onPageStart(String page) {}
    public static void onPageEnd(String page) {}
    public static void onEvent(Context context, String eventId, Map<String, String> values) {}
    public static void setDebugMode(boolean debug) {}
    public static void setSessionContinueMillis(long millis) {}
    public static void updateOnlineConfig(Context context) {}
}
