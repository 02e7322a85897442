/*
 * Stores and reads single values in one private SharedPreferences file, picking the typed accessor
 * from the runtime class of the value or of the default. Writes go through ApplyCompat. It looks
 * up Editor.apply by reflection once, and falls back to the synchronous commit when apply is
 * absent or its invocation throws.
 */
package com.cytedex.elementcalculators.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences 读写工具
 */
public class PreferenceUtil {

    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString text,
     * so a Double can be read back only with a String default. A null value throws
     * NullPointerException.
     */
    public static void putPreference(Context context, String strKey, Object objValue) {
        SharedPreferences sharePreferenceData = context.getSharedPreferences("sharePreference_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferenceData.edit();
        if (objValue instanceof String) {
            editor.putString(strKey, (String) objValue);
        } else if (objValue instanceof Integer) {
            editor.putInt(strKey, (Integer) objValue);
        } else if (objValue instanceof Boolean) {
            editor.putBoolean(strKey, (Boolean) objValue);
        } else if (objValue instanceof Float) {
            editor.putFloat(strKey, (Float) objValue);
        } else if (objValue instanceof Long) {
            editor.putLong(strKey, (Long) objValue);
        } else {
            editor.putString(strKey, objValue.toString());
        }
        ApplyCompat.applyOrCommit(editor);
    }

    /**
     * The class of the default picks the getter, so it must match the type that was stored. A null
     * default, or an unlisted type such as Double, returns null without reading the file.
     */
    public static Object getPreference(Context context, String strKey, Object objectDefault) {
        SharedPreferences sharePreferenceData = context.getSharedPreferences("sharePreference_data", Context.MODE_PRIVATE);
        Object retValue = null;
        if (objectDefault instanceof String) {
            String defaultValue = (String) objectDefault;
            retValue = sharePreferenceData.getString(strKey, defaultValue);
        } else if (objectDefault instanceof Integer) {
            Integer defaultValue = (Integer) objectDefault;
            retValue = Integer.valueOf(sharePreferenceData.getInt(strKey, defaultValue.intValue()));
        } else if (objectDefault instanceof Boolean) {
            Boolean defaultValue = (Boolean) objectDefault;
            retValue = Boolean.valueOf(sharePreferenceData.getBoolean(strKey, defaultValue.booleanValue()));
        } else if (objectDefault instanceof Float) {
            Float defaultValue = (Float) objectDefault;
            retValue = Float.valueOf(sharePreferenceData.getFloat(strKey, defaultValue.floatValue()));
        } else if (objectDefault instanceof Long) {
            Long defaultValue = (Long) objectDefault;
            retValue = Long.valueOf(sharePreferenceData.getLong(strKey, defaultValue.longValue()));
        }
        return retValue;
    }

    private static class ApplyCompat {
        /**
         * Resolved once, when ApplyCompat is first used; it is null when Editor has no apply
         * method.
         */
        private static final Method applyMethod = findApplyMethod();
        private static Method findApplyMethod() {
            Method m=null;
            try {
                m = SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException ignored) {
            }
            return m;
        }

        /**
         * apply returns at once and writes in the background, while the commit fallback writes on
         * the calling thread. An exception from the reflective call is swallowed and the edit is
         * committed instead.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            // fallback
            editor.commit();
        }
    }

}
