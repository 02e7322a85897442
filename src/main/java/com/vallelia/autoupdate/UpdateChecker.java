/*
 * Wraps AutoUpdater. Both methods get its instance for the activity with a callback that forwards
 * AutoUpdater's analytics events to UmAnalytics, with or without a parameter map. checkUpdate only
 * sets the pre-download option, while checkUpdateManually calls update to run the check;
 * AboutActivity calls them in that order.
 */
package com.vallelia.autoupdate;

import android.app.Activity;
import android.content.Context;

import com.lanvenor.autoupdater.AutoUpdater;
import com.dotools.umlibrary.UmAnalytics;

import java.util.Map;

public class UpdateChecker {
    /**
     * Starts no check here; it only sets pre-download on the instance that getInstance returns.
     */
    public void checkUpdate(Activity activity, boolean isPreDownloadEnabled) {
        AutoUpdater autoUpdater = AutoUpdater.getInstance(activity, new AutoUpdater.AnalyticsCallback() {
            @Override
            public void capture(Context context, String id) {
                UmAnalytics.INSTANCE.onEvent(context, id);
            }

            @Override
            public void capture(Context context, String id, Map<String, String> map) {
                UmAnalytics.INSTANCE.onEvent(context, id, map);
            }
        });
        autoUpdater.setPreDownload(isPreDownloadEnabled);
    }

    public void checkUpdateManually(Activity activity) {
        AutoUpdater autoUpdater = AutoUpdater.getInstance(activity, new AutoUpdater.AnalyticsCallback() {
            @Override
            public void capture(Context context, String id) {
                UmAnalytics.INSTANCE.onEvent(context, id);
            }

            @Override
            public void capture(Context context, String id, Map<String, String> map) {
                UmAnalytics.INSTANCE.onEvent(context, id, map);
            }
        });
        autoUpdater.update(activity);
    }
}
