package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the update server that UpdateCheckTask asks (it can't be had here). It listens on
 * this machine only, over HTTPS with the key store that javax.net.ssl.keyStore names, and reads
 * its releases from a properties file: for each published package
 * PACKAGE.versionCode, PACKAGE.file (served from files/ beside the properties file) and
 * optionally PACKAGE.marketRelay and PACKAGE.breakpointSupport.
 * POST /config answers 200 with a version profile when the release is newer than the posted
 * versionCode, 204 when it is not, and 404 for a package it doesn't publish.
 * GET /files/NAME serves a release file.
 * Start: java -Djavax.net.ssl.keyStore=KEYSTORE -Djavax.net.ssl.keyStorePassword=PASSWORD
 *        stubs/updateserver/UpdateServer.java stubs/updateserver/releases.properties [port]
 */
public class UpdateServer {
    private final Properties releases = new Properties();
    private final File filesDir;
    private final HttpsServer server;

    public UpdateServer(File releaseFile, int port) throws IOException, GeneralSecurityException {
        try (InputStream in = new FileInputStream(releaseFile)) {
            releases.load(in);
        }
        filesDir = new File(releaseFile.getAbsoluteFile().getParentFile(), "files");
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/config", this::config);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(body);
        return m.find() ? m.group(1).trim() : "";
    }

    private void config(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = field(body, "packageName");
        String release = releases.getProperty(packageName + ".versionCode");
        if (release == null) {
            send(exchange, 404, null);
        } else if (Integer.parseInt(release.trim()) <= Integer.parseInt(field(body, "versionCode"))) {
            send(exchange, 204, null);
        } else {
            String url = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/files/"
                    + releases.getProperty(packageName + ".file");
            String profile = "{\"versionCode\":" + release.trim() + ",\"downloadUrl\":\"" + url + "\""
                    + ",\"marketRelay\":" + releases.getProperty(packageName + ".marketRelay", "false")
                    + ",\"breakpointSupport\":" + releases.getProperty(packageName + ".breakpointSupport", "false") + "}";
            send(exchange, 200, profile.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(filesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        send(exchange, 200, file.isFile() && file.getParentFile().equals(filesDir) ? Files.readAllBytes(file.toPath()) : null);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (status == 200 && body == null) {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException, GeneralSecurityException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 30001;
        new UpdateServer(new File(args[0]), port);
        System.out.println("update server on 127.0.0.1:" + port);
    }
}
