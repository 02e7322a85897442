/*
 * Wraps two private SharedPreferences files. One holds the event queue JSON under a single key.
 * The other is a general string key-value store. All writes go through EditorCompat.applyOrCommit,
 * so they use apply() where available and commit() otherwise.
 */
package com.lanvenor.autoupdater.a;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static final String PREF_ICON_EVENTS  = "icon_build_events";
    private static final String ICON_EVENTS_KEY   = "ICON_EVENTS_KEY";

    private static final String PREF_KVP          = "KVP";

    public static void saveEventsJson(Context context, String value) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ICON_EVENTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ICON_EVENTS_KEY, value);
        EditorCompat.applyOrCommit(editor);
    }
    /**
     * Returns null when nothing has been saved or after clearEvents; EventCache.loadEvents turns
     * that into an empty array.
     */
    public static String loadEventsJson(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ICON_EVENTS, Context.MODE_PRIVATE);
        return prefs.getString(ICON_EVENTS_KEY, null);
    }
    /**
     * Removes only the queue key, so the next load sees no stored value at all, not an empty array
     * string.
     */
    public static void clearEvents(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_ICON_EVENTS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(ICON_EVENTS_KEY);
        EditorCompat.applyOrCommit(editor);
    }


    /**
     * Passing a null value to putString has the same effect as removing the key k.
     */
    public static void putKeyValue(Context context, String k, String v) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KVP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(k, v);
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * Returns def when k has never been stored in the key-value file.
     */
    public static String getKeyValue(Context context, String k, String def) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KVP, Context.MODE_PRIVATE);
        return prefs.getString(k, def);
    }
}
