/*
 * Checks two static methods of Perception under Robolectric. packageFile writes a throwaway zip
 * archive with a chosen entry and points the application's sourceDir at it. The first test then
 * expects getRSASignature to return 0 and pullSg to give the SHA-256 of the certificate entry in
 * hex, and expects 2 once sourceDir names no file. The second test decodes pullVer's hex output
 * back to text and checks its prefix and timestamp.
 */
package com.ss.sys.ces;

import com.dfhjlnp.df.config.AppConfig;
import com.dfhjlnp.df.config.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PerceptionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call creates a new file in the temporary folder, so earlier archives stay as they were
     * and only sourceDir moves.
     */
    private void packageFile(String entry, byte[] content) throws Exception {
        File apk = folder.newFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
        }
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void certificateReachesSigningLibrary() throws Exception {
        byte[] certificate = "certificate bytes".getBytes(StandardCharsets.UTF_8);
        packageFile("META-INF/CERT.RSA", certificate);
        assertEquals(0, Perception.getRSASignature());
        // BigInteger(1, ...) reads the digest as positive and %064x pads to 64 digits, so a digest
        // starting with a zero byte still matches per-byte hex.
        String signature = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(certificate)));
        assertEquals(signature, Perception.pullSg());

        // With only CERT.SF in the package, the test expects pullSg to keep the signature taken
        // from CERT.RSA.
        packageFile("META-INF/CERT.SF", new byte[]{1, 2});
        assertEquals(0, Perception.getRSASignature());
        assertEquals(signature, Perception.pullSg());

        // This path is never created, so the test expects getRSASignature to return 2.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = new File(folder.getRoot(), "missing.apk").getPath();
        assertEquals(2, Perception.getRSASignature());
    }

    @Test
    public void pullVerEncodesCookieAsHex() {
        long now = System.currentTimeMillis() / 1000L;
        String hex = Perception.pullVer("k");
        // The cookie starts with 'k' (0x6b, top bit clear), so toByteArray adds no leading sign
        // byte before the text.
        String cookie = new String(new BigInteger(hex, 16).toByteArray(), StandardCharsets.UTF_8);
        AppConfig config = ConfigManager.getConfig();
        String prefix = "k_" + config.getAppKey() + "_" + config.getDeviceID() + "_";
        assertTrue(cookie, cookie.startsWith(prefix));
        // The timestamp is in seconds, and a tolerance of one covers a second boundary passing
        // between now and the call.
        assertTrue(Math.abs(Long.parseLong(cookie.substring(prefix.length())) - now) <= 1);
        assertEquals(hex.toLowerCase(), hex);
    }
}
