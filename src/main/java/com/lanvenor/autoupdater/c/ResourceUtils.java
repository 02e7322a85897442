package com.lanvenor.autoupdater.c;

import android.content.Context;

public class ResourceUtils {
    // the host app's string resource of that name
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
