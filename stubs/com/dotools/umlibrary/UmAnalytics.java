package com.dotools.umlibrary;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics wrapper library (not served by any registry): it sends nothing,
 * logs each call and keeps the ids of the events it was told, in order.
 */
public enum UmAnalytics {
    INSTANCE;

    public final List<String> events = new ArrayList<>();

    public void init(Context context) {
        Log.d("UmAnalytics", "init");
    }

    public void setLogEnabled(boolean enabled) {
    }

    public void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        Log.d("UmAnalytics", "scenario " + type);
    }

    public void onEvent(Context context, String id) {
        onEvent(context, id, null);
    }

    public void onEvent(Context context, String id, Map<String, String> map) {
        Log.d("UmAnalytics", "event " + id + " " + map);
        events.add(id);
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }
}
