/*
 * Checks keypad input and reads application meta-data for the calculator screens.
 */
package com.cytedex.elementcalculators.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 输入内容的判断工具
 */
public class InputUtil {

    /**
     * 按键是否为数字键：计算后按数字键重新开始输入，其他键接着结果输入
     */
    public static boolean isNumber(String key) {
        // Matches exactly one digit, so "10" or an empty key gives false.
        return key.matches("[0-9]");
    }

    /**
     * 内容是否只由按键能输入的符号和结果中的数字组成；换算的文字、nan、∞ 等返回 false
     */
    public static boolean isValidInput(String text) {
        // The whole text must be made only of the listed function names and symbols. Both the
        // ASCII hyphen and U+2212 are allowed, and an empty string returns true.
        return text.matches("(sin|cos|tan|ln|lg|[0-9.+\\-\u2212×÷^√!πeiE°()])*");
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns "" when there is no meta-data bundle, the key is absent or the package
            // lookup fails.
            return info.metaData == null ? "" : info.metaData.getString(name, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
