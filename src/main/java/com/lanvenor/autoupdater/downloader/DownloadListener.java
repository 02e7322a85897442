/*
 * Callbacks a DownloadTask passes through its Handler for a download's start, pause, progress,
 * error and success; pre marks a background pre-download and bp whether resuming is enabled.
 */
package com.lanvenor.autoupdater.downloader;

import android.content.Context;

import com.lanvenor.autoupdater.db.model.DownloadInfo;

public interface DownloadListener {
    void onStart(Context context, DownloadInfo downloadInfo, boolean pre);

    void onPause(Context context, DownloadInfo downloadInfo, boolean bp, boolean pre);

    void onProgress(Context context, DownloadInfo downloadInfo, boolean pre);

    void onError(Context context, DownloadInfo downloadInfo, boolean bp, boolean pre);

    void onSuccess(Context context, DownloadInfo downloadInfo, boolean pre);
}
