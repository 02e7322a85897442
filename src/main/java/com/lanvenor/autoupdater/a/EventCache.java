/*
 * Keeps a queue of analytics events in preferences as one JSON array string. Each element is a
 * one-key object that maps an event id to its string parameters, or to a non-object value for an
 * event without parameters. saveEvent appends by loading the whole array, adding one object and
 * writing it all back. replayEvents reads the array, hands each event to the analytics callback
 * and then clears the stored queue. The two parse methods turn stored JSON into insertion-ordered
 * maps for that replay.
 */
package com.lanvenor.autoupdater.a;

import android.content.Context;

import com.lanvenor.autoupdater.AutoUpdater;
import com.lanvenor.autoupdater.c.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCache {

    /**
     * Turns every value into text with String.valueOf, so {"a":1,"b":true} becomes a→"1", b→"true"
     * in key order. A key whose lookup throws is skipped. Null input gives null, not an empty map.
     */
    public static HashMap<String, String> parseFlatMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            HashMap<String, String> hashMap = new LinkedHashMap<>();

            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = String.valueOf(iterator.next());
                try {
                    String value = String.valueOf(jsonObject.get(key));
                    hashMap.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return hashMap;
        }
    }

    /**
     * A value that is a JSONObject becomes a flat map. Any other value, including a JSON null or a
     * number, maps to null, and replay treats that as an event without parameters.
     */
    public static HashMap<String, HashMap<String, String>> parseNestedMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        } else {
            HashMap<String, HashMap<String, String>> hashMap = new LinkedHashMap<>();

            for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                String key = String.valueOf(iterator.next());
                try {
                    Object obj = jsonObject.get(key);
                    if (obj instanceof JSONObject) {
                        HashMap<String, String> value = parseFlatMap(jsonObject.getJSONObject(key));
                        hashMap.put(key, value);
                    } else {
                        hashMap.put(key, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return hashMap;
        }
    }


    /**
     * With no callback it returns before loading or clearing, so queued events stay stored for a
     * later call.
     */
    public static void replayEvents(Context context, AutoUpdater.AnalyticsCallback analyticsCallback) {
        if(analyticsCallback == null) {
            Logger.warn("EventsCache", "analyticsCallback is not registered, ignored!");
            return;
        }
        JSONArray jsonArray = loadEvents(context);
        Logger.info("EventsCache", "restored events(" + jsonArray.length() + "): " + jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                // An element that is not an object throws here, and only that element is skipped;
                // the loop goes on.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, HashMap<String, String>> pack = parseNestedMap(jsonObject);
                for (String eventId : pack.keySet()) {
                    HashMap<String, String> event = pack.get(eventId);
                    if (event == null) {
                        analyticsCallback.capture(context, eventId);
                    } else {
                        analyticsCallback.capture(context, eventId, event);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The queue is cleared once after the loop, including elements skipped because they failed
        // to parse, so those are dropped rather than retried.
        Preferences.clearEvents(context);
    }

    /**
     * Returns a non-null array in every case: nothing stored or unparseable text both give an
     * empty array.
     */
    public static JSONArray loadEvents(Context context) {
        JSONArray array;
        String json = Preferences.loadEventsJson(context);

        try {
            if (json == null) {
                array = new JSONArray();
            } else {
                array = new JSONArray(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            array = new JSONArray();
        }
        return array;
    }

    /**
     * Each call rewrites the whole stored string, so it grows with each saved event until
     * replayEvents clears it. A null event is allowed and is replayed as an id-only capture.
     */
    public static void saveEvent(Context context, final String eventId, final HashMap<String, String> event) {
        JSONArray array = loadEvents(context);
        HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>() {
            {
                put(eventId, event);
            }
        };
        array.put(new JSONObject(map));
        String json = array.toString();
        Preferences.saveEventsJson(context, json);
    }
}
