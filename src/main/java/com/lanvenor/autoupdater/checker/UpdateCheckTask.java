/*
 * Runs a version check on a background thread and reports its result on the UI thread.
 * checkVersion first requires a network and queues a "VersionUpdateCheck" analytics event. It then
 * posts the device language, country, package, channel and version code as JSON. It maps the
 * outcome to an integer code. onPostExecute passes that code to notifyResult, which calls one
 * listener method. The versionProfile field is written in the background and read only when the
 * code is 1.
 */
package com.lanvenor.autoupdater.checker;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanvenor.autoupdater.a.EventCache;
import com.lanvenor.autoupdater.c.FileUtils;
import com.lanvenor.autoupdater.c.HttpAgent;
import com.lanvenor.autoupdater.c.HttpUtils;
import com.lanvenor.autoupdater.c.Logger;
import com.lanvenor.autoupdater.c.NetworkUtils;
import com.lanvenor.autoupdater.version.VersionProfile;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask<String, Void, Integer> {

    private final Activity activity;
    private final VersionCheckListener listener;
    private final UpdateResultCallback resultCallback;
    private VersionProfile versionProfile;

    public UpdateCheckTask(Activity activity, VersionCheckListener listener, UpdateResultCallback callback) {
        this.activity = activity;
        this.listener = listener;
        this.resultCallback = callback;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        return checkVersion(strings);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    // Result codes: 1 ready, 2 up to date, 3 unpublished, anything else is an error
    protected Integer checkVersion(String... urls) {
        // When there is no network it returns at once, so no event is queued and no request is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            return 259;
        }

        final String language = Locale.getDefault().getLanguage();
        final String country = Locale.getDefault().getCountry();
        final String packageName = FileUtils.getPackageName(activity);
        final String channelName = FileUtils.getChannelName(activity);
        final int versionCode = FileUtils.getVersionCode(activity);

        // The event is saved before the request, so it is queued even when the request later
        // fails. With null parameters it replays as an id-only capture.
        EventCache.saveEvent(activity.getApplicationContext(), "VersionUpdateCheck", null);

        try {
            String url = "https://versions.example:30001/config";
            // put can throw JSONException inside this initializer, and the catch below maps that
            // to 257.
            String body = new JSONObject() {
                {
                    put("language", language);
                    put("country", country);
                    put("packageName", packageName);
                    put("channelName", channelName);
                    put("versionCode", versionCode);
                }
            }.toString();

            HashMap<String, String> headers = new HashMap<String, String>() {
                {
                    put("Content-Type", "application/json; charset=utf-8");
                }
            };

            String response = HttpUtils.postJson(activity, url, body, headers);

            Logger.info("AutoUpdater", "Check version response: " + response);

            // Set only on this success path; for every other code it keeps its previous value,
            // which is null on a fresh task.
            versionProfile = new VersionProfile(response);
            return 1;
        } catch (HttpAgent.HttpStatusException e) {
            if (e.getStatusCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                return 2;
            } else if (e.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return 3;
            } else if (e.getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                return 260;
            } else {
                return 261;
            }
        } catch (JSONException e) {
            return 257;
        } catch (IOException e) {
            return 258;
        }
    }

    /**
     * The result unboxes for each comparison. Codes 1 to 3 go to their own methods. Every other
     * code, such as 258, goes unchanged to error.
     */
    protected void notifyResult(Integer result) {
        if (result == 1) {
            listener.versionReady(activity, versionProfile, resultCallback);
        } else if (result == 2) {
            listener.versionUpToDate(activity, resultCallback);
        } else if (result == 3) {
            listener.unpublished(activity, resultCallback);
        } else {
            listener.error(activity, result, resultCallback);
        }
    }
}
