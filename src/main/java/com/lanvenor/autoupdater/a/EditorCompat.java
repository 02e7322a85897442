/*
 * Saves SharedPreferences edits with apply() when it can be found by reflection, and otherwise
 * with commit(). The static block looks up each method once, when the class loads; a missing
 * method is left null. applyOrCommit then reads that cached state on every call, so callers never
 * check the platform themselves.
 */
package com.lanvenor.autoupdater.a;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class EditorCompat{
    private static Method getStringSetMethod;
    private static Method putStringSetMethod;
    private static Method applyMethod;

    static {
        try {
            // On a platform without apply() this lookup throws; the null it leaves makes every
            // call use commit() instead.
            applyMethod = SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            applyMethod = null;
        }
        try {
            getStringSetMethod = SharedPreferences.class.getMethod("getStringSet", String.class, Set.class);
            putStringSetMethod = SharedPreferences.Editor.class.getMethod("putStringSet", String.class, Set.class);
        } catch (NoSuchMethodException unused) {
            getStringSetMethod = null;
            putStringSetMethod = null;
        }
    }

    /**
     * If invoking apply() fails with an access or invocation error, control falls through to the
     * synchronous commit(), so the edit is still written.
     */
    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (IllegalAccessException | InvocationTargetException unused) {
            }
        }
        editor.commit();
    }
}
