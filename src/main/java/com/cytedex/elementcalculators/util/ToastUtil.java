/*
 * Shows short messages in a custom layout through one shared Toast, built against
 * App.getInstance() on the first show call. Later calls reuse that Toast and its inflated view and
 * only replace the text before showing it again, so consecutive messages update one toast instead
 * of creating new ones.
 */
package com.cytedex.elementcalculators.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytedex.elementcalculators.App;
import com.cytedex.elementcalculators.R;

/**
 * Toast 工具类
 */
public class ToastUtil {
    private static Toast toast;
    private static View toastView;
    private static TextView toastText;

    /**
     * 显示信息
     *
     * @param str 显示的文字内容
     */
    public static void show(String str) {
        // All three static fields are set together in this first branch, so toastText is never
        // null when the else branch uses it.
        if (toast == null) {
            toast = Toast.makeText(App.getInstance(), str, Toast.LENGTH_SHORT);
            toastView = LayoutInflater.from(App.getInstance()).inflate(R.layout.toast_layout, null);
            toastText = toastView.findViewById(R.id.text);

            toastText.setText(str);
            toast.setView(toastView);
        } else {
            toastText.setText(str);
            toast.setView(toastView);
        }
        toast.show();
    }
}
