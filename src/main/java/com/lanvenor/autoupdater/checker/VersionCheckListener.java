/*
 * Receives the outcome of one UpdateCheckTask run. notifyResult calls exactly one of these methods
 * on the UI thread. Each gets the task's activity and result callback so the implementation can
 * report further; error gets the raw code, for example 258.
 */
package com.lanvenor.autoupdater.checker;

import android.app.Activity;

import com.lanvenor.autoupdater.version.VersionProfile;

public interface VersionCheckListener {
    void versionReady(Activity activity, VersionProfile versionProfile, UpdateResultCallback updateResultCallback);

    void versionUpToDate(Activity activity, UpdateResultCallback updateResultCallback);

    void unpublished(Activity activity, UpdateResultCallback updateResultCallback);

    void error(Activity activity, int error,  UpdateResultCallback updateResultCallback);
}
