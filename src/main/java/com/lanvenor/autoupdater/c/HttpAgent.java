/*
 * Sends one POST request and returns the body as a string, through a single shared instance, and
 * copies files with the same buffered copy loop. postRequest sets the headers, writes content in
 * the given charset, and rejects any status other than 200 with HttpStatusException. It decodes
 * the body in that same charset, and the connection is disconnected whether or not the call
 * succeeds.
 */
package com.lanvenor.autoupdater.c;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpAgent {
    private static final HttpAgent INSTANCE = new HttpAgent();

    // thrown for any answer but 200
    public static class HttpStatusException extends HttpUtils.HttpException {
        /**
         * The HTTP status that was received, so callers can tell, for example, a 404 from a 500.
         */
        private final int statusCode;

        public HttpStatusException(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    public static HttpAgent getInstance() {
        return INSTANCE;
    }

    public String postRequest(Context context, String url, String content, String charset,
                              HashMap<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Gives up after 5 s when connecting and after 10 s without data while reading; both
            // timeouts surface as an IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // headers must not be null; an empty map sends no extra headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Closing the output stream completes the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(content.getBytes(charset));
            }
            // getResponseCode sends the request and waits for the reply, so network failures are
            // thrown from here as an IOException.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status);
            }
            // The whole body is buffered in memory before it is decoded.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                copy(in, body);
            }
            return body.toString(charset);
        } finally {
            connection.disconnect();
        }
    }

    public static void copyFile(String from, String to) throws IOException {
        // Replaces any existing file at to, and both streams are closed even if copying fails.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        // read returns −1 at end of stream; each chunk of up to 8192 bytes is written as soon as
        // it is read.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
    }
}
