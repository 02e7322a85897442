/*
 * Wraps the update server's JSON answer, refusing at construction any answer that lacks a download
 * URL. It then reads the relay and breakpoint flags, which are false when absent, and the URL;
 * toJson turns the parsed object back into text.
 */
package com.lanvenor.autoupdater.version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The release the update server offers, read from its JSON answer.
 */
public class VersionProfile {
    private final JSONObject json;

    public VersionProfile(String json) throws JSONException {
        this.json = new JSONObject(json);
        // The result is discarded: the call only makes the constructor throw JSONException when
        // downloadUrl is absent.
        this.json.getString("downloadUrl");
    }

    public boolean marketRelay() {
        return json.optBoolean("marketRelay", false);
    }

    public boolean breakpointSupport() {
        return json.optBoolean("breakpointSupport", false);
    }

    public String downloadUrl() {
        return json.optString("downloadUrl");
    }

    public String toJson() {
        return json.toString();
    }
}
