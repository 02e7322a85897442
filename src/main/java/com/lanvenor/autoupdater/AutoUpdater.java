/*
 * Drives an app update. update replays cached analytics events through the callback, then runs
 * UpdateCheckTask with a Listener. Listener caches the fetched version profile as JSON and asks
 * the user. On confirmation it either opens a market: details page for the package or sends an
 * ADD_TASK intent to DownloadManagerService. Other outcomes show short toasts. getInstance must
 * come first, since it sets the context that setPreDownload and update use.
 */
package com.lanvenor.autoupdater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lanvenor.autoupdater.a.EventCache;
import com.lanvenor.autoupdater.a.Preferences;
import com.lanvenor.autoupdater.c.ResourceUtils;
import com.lanvenor.autoupdater.checker.UpdateCheckTask;
import com.lanvenor.autoupdater.checker.UpdateResultCallback;
import com.lanvenor.autoupdater.checker.VersionCheckListener;
import com.lanvenor.autoupdater.downloader.DownloadManagerService;
import com.lanvenor.autoupdater.version.VersionProfile;

import java.util.Map;

/**
 * Entry point of the updater: replays the cached analytics events, checks the update server,
 * asks the user and hands the download to DownloadManagerService.
 */
public class AutoUpdater {
    /**
     * One shared instance. Each getInstance call overwrites its context and callback, so the most
     * recent caller's callback is the one used.
     */
    private static AutoUpdater instance;
    private Context context;
    private AnalyticsCallback analyticsCallback;

    public interface AnalyticsCallback {
        void capture(Context context, String id);

        void capture(Context context, String id, Map<String, String> map);
    }

    public static synchronized AutoUpdater getInstance(Activity activity, AnalyticsCallback callback) {
        if (instance == null) {
            instance = new AutoUpdater();
        }
        // Keeps the application context rather than the activity, so the shared instance does not
        // hold on to a finished activity.
        instance.context = activity.getApplicationContext();
        instance.analyticsCallback = callback;
        return instance;
    }

    // the service keeps its Wi-Fi receiver (and so the pre-download) only while this is on
    public void setPreDownload(boolean on) {
        // Sent as a start command even when switching pre-download off; the service reads
        // PRE_DOWNLOAD from this intent.
        Intent intent = new Intent(context, DownloadManagerService.class);
        intent.putExtra("PRE_DOWNLOAD", on);
        context.startService(intent);
    }

    public void update(Activity activity) {
        // Events are replayed before the check starts, with the callback from the latest
        // getInstance call.
        EventCache.replayEvents(context, analyticsCallback);
        new UpdateCheckTask(activity, new Listener(), null).execute();
    }

    private static void toast(Activity activity, String name) {
        Toast.makeText(activity, ResourceUtils.getStringId(activity, name), Toast.LENGTH_SHORT).show();
    }

    private static class Listener implements VersionCheckListener {
        @Override
        public void versionReady(final Activity activity, final VersionProfile profile, UpdateResultCallback callback) {
            // Saved before the isFinishing check, so the profile is cached even when no dialog can
            // be shown.
            Preferences.putKeyValue(activity.getApplicationContext(), "PROFILE_CACHE", profile.toJson());
            if (activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(ResourceUtils.getStringId(activity, "update_found"))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With marketRelay the user is sent to the package's market page.
                            // Otherwise the download URL and the resume support flag go to the
                            // service as an ADD_TASK request.
                            if (profile.marketRelay()) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + activity.getPackageName())));
                            } else {
                                Intent intent = new Intent(activity, DownloadManagerService.class);
                                intent.setAction("ADD_TASK");
                                intent.putExtra("DownloadUrl", profile.downloadUrl());
                                intent.putExtra("BreakPointSupport", profile.breakpointSupport());
                                activity.startService(intent);
                            }
                        }
                    }).show();
        }

        @Override
        public void versionUpToDate(Activity activity, UpdateResultCallback callback) {
            // Toast texts are looked up by name among the host app's string resources, so the host
            // must define update_latest, update_unpublished, update_error and update_found.
            toast(activity, "update_latest");
        }

        @Override
        public void unpublished(Activity activity, UpdateResultCallback callback) {
            toast(activity, "update_unpublished");
        }

        @Override
        public void error(Activity activity, int error, UpdateResultCallback callback) {
            toast(activity, "update_error");
        }
    }
}
