/*
 * Gives the updater's download locations: finished files under the external app files directory,
 * or under internal storage when that is unavailable, and partial downloads under the cache
 * directory.
 */
package com.lanvenor.autoupdater.c;

import android.content.Context;

import java.io.File;

public class PathUtils {
    // finished downloads, where the installer reads them
    public static File getDownloadDir(Context context) {
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "download");
        // Created on every call; the temp directory below is returned without being created.
        dir.mkdirs();
        return dir;
    }

    // downloads in progress
    public static File getTempDir(Context context) {
        return new File(context.getCacheDir(), "download");
    }
}
