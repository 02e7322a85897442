/*
 * Decodes a resource into a Bitmap through the given context; BitmapFactory returns null when the
 * resource cannot be decoded.
 */
package com.lanvenor.autoupdater.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class IconUtils {
    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
