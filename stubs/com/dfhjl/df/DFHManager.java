package com.dfhjl.df;

/**
 * Stand-in for an ad SDK's back-key hook (not served by any registry). No ad is ever shown, so
 * inspect() answers false and the screens' own back handling runs.
 */
public class DFHManager {
    public static boolean inspect() {
        return false;
    }

    public static boolean onBackPress() {
        return false;
    }
}
