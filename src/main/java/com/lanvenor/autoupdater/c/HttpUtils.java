/*
 * Sends JSON POST requests through the shared HttpAgent instance with a UTF-8 charset. postJson
 * passes to postJsonWithPath, which builds the target URL with buildUrl and appendQuery, logs it
 * and hands off to HttpAgent.postRequest. HttpException is an IOException subtype that adds no
 * state.
 */
package com.lanvenor.autoupdater.c;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

public class HttpUtils {

    private static final String CHARSET_NAME = "utf-8";

    public static class HttpException extends IOException {

    }
    public static String postJson(Context context, String url, String content, HashMap<String, String> headers) throws IOException {
        return postJsonWithPath(context, url, content, null, headers);
    }
    /**
     * content must be non-null, because its length is read for the log line before the request is
     * sent.
     */
    public static String postJsonWithPath(Context context, String url, String content, String path, HashMap<String, String> headers) throws IOException {
        HttpAgent httpAgent = HttpAgent.getInstance();
        String targetUrl = buildUrl(context, url, path);
        Logger.info("IHttpUtils", "request: " + targetUrl + ", content size: " + content.length() + ", content: " + content);
        return httpAgent.postRequest(context, targetUrl, content, CHARSET_NAME, headers);
    }

    public static String buildUrl(Context context, String url, String path) {
        return appendQuery(context, url, null, true);
    }

    public static String appendQuery(Context context, String url, String query, boolean alwaysSign) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        if (!url.contains("?")) {
            stringBuilder.append('?');
        } else if (!url.endsWith("?")) {
            stringBuilder.append("&");
        }
        if (query != null) {
            if (alwaysSign) {
                stringBuilder.append("&");
            }
            stringBuilder.append(query);
        }
        return stringBuilder.toString();
    }
}
