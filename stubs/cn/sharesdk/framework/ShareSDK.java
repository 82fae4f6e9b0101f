package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/** Stand-in for the ShareSDK sharing service's setup: sharing goes through Android's chooser, so nothing to set up. */
public class ShareSDK {
    public static void initSDK(Context context) {}
    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {}
}
