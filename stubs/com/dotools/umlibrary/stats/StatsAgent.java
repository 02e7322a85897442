package com.dotools.umlibrary.stats;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics library's stats agent (not served by any registry): it sends
 * nothing and only logs the events it is told.
 */
public class StatsAgent {
    public static void onEvent(Context context, String id) {
        onEvent(context, id, null);
    }

    public static void onEvent(Context context, String id, Map<String, String> map) {
        Log.d("StatsAgent", "event " + id + " " + map);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
