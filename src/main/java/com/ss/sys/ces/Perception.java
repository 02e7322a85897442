/*
 * Static helpers that pass data to DfCore and format what it returns. getRSASignature finds the
 * running Application through ActivityThread reflection and opens the installed APK as a zip. It
 * reads the first META-INF entry ending in RSA in full and hands its bytes to
 * DfCore.putCertificate. pullSg returns DfCore's signature string. pullVer joins a caller key, the
 * configured app key, the device ID and the current time in seconds with underscores, encodes the
 * result through DfCore and returns it as lowercase hex.
 */
package com.ss.sys.ces;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.dfhjlnp.df.DfCore;
import com.dfhjlnp.df.config.AppConfig;
import com.dfhjlnp.df.config.ConfigManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class Perception {
    static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else {
            return bytesToHex(bytes, 0, bytes.length);
        }
    }

    /**
     * Writes two characters per byte, high nibble first: byte 0x3F (63) gives indexes 3 and 15 and
     * so the text "3f". Offset and length must stay inside the array, or IndexOutOfBoundsException
     * is thrown.
     */
    private static String bytesToHex(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            throw new NullPointerException("bytes is null");
        } else if (offset >= 0 && offset + length <= bytes.length) {
            char[] hexChars = new char[length * 2];
            int result = 0;

            for(int i = 0; i < length; ++i) {
                // Masking with 255 turns a negative byte such as -1 into 255, so the shift below
                // never yields a negative index.
                int byteIndex = bytes[i + offset] & 255;
                int pos = result + 1;
                hexChars[result] = HEX_DIGITS[byteIndex >> 4];
                result = pos + 1;
                hexChars[pos] = HEX_DIGITS[byteIndex & 15];
            }

            return new String(hexChars, 0, length * 2);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public static Application getApplicationUsingReflection() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Calls the static ActivityThread.currentApplication through reflection, so no Context has
        // to be passed in; lookup failures surface as the declared exceptions.
        return (Application)Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[])null);
    }

    /**
     * Reads the APK's META-INF RSA certificate and hands it to the native side.
     * Returns 0 on success or when none is found, 1 on a short read, 2 on an I/O error,
     * 3 when the application could not be obtained and 4 when it is null.
     */
    public static int getRSASignature() {
        Application application;
        try {
            application = getApplicationUsingReflection();
            if (application == null) {
                return 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        }

        ApplicationInfo appInfo = application.getApplicationContext().getApplicationInfo();
        int checkStatus = 0;
        String sourceDir = appInfo.sourceDir;
        String path = appInfo.dataDir;
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

            while(true) {
                if (!zipEntries.hasMoreElements()) {
                    break;
                }

                ZipEntry zipEntry = zipEntries.nextElement();
                String entryName = zipEntry.getName();
                if (entryName.startsWith("META-INF/") && entryName.endsWith("RSA") && !zipEntry.isDirectory()) {
                    BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    long bytesRead = 0L;
                    long zipSize = zipEntry.getSize();
                    // The buffer is sized from the entry's declared size, and the loop fills it in
                    // chunks because a single read may return fewer bytes than asked.
                    byte[] bytes = new byte[(int)zipSize];

                    int len;
                    while((len = inputStream.read(bytes, (int)bytesRead, (int)(zipSize - bytesRead))) != -1) {
                        bytesRead += (long)len;
                        if (bytesRead >= zipSize) {
                            break;
                        }
                    }

                    // A stream that ends early leaves bytesRead short, which gives status 1 and
                    // hands nothing to DfCore.
                    if (bytesRead != zipSize) {
                        checkStatus = 1;
                    } else {
                        DfCore.putCertificate(bytes, (int)bytesRead);
                    }

                    inputStream.close();
                    // Only the first matching entry is read; the scan stops here.
                    break;
                }
            }
        } catch (IOException e) {
            checkStatus = 2;
            e.printStackTrace();
        } finally {
            // Closed in finally so the APK handle is released on both the normal path and the
            // IOException path.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return checkStatus;
    }

    public static String pullSg() {
        return DfCore.getSignature();
    }

    public static String pullVer(String appKe) {
        Calendar calendar = Calendar.getInstance();
        long mSec = calendar.getTimeInMillis();
        // Seconds since the epoch, truncated to int: for example 1,000,000,000,000 ms becomes
        // 1000000000.
        int time = (int)(mSec / 1000L);
        AppConfig config = ConfigManager.getConfig();
        String appKey = config.getAppKey();
        String deviceId = config.getDeviceID();
        // Example: appKe "a", app key "k", device ID "d" and time 1000 give "a_k_d_1000".
        String cookie = appKe + "_" + appKey + "_" + deviceId + "_" + time;
        byte[] bytes = DfCore.encode(cookie.getBytes());
        return bytesToHex(bytes);
    }
}
