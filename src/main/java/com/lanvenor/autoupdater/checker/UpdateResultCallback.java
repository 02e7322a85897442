package com.lanvenor.autoupdater.checker;

/**
 * Handed by UpdateCheckTask to its VersionCheckListener along with each result.
 */
public interface UpdateResultCallback {
}
