/*
 * End-to-end tests of the update flow, run against a local stub update server and hand-built
 * download-service instances. Service and activity starts are only recorded by Robolectric, so
 * each test pulls the recorded intent and feeds it into the service itself. Downloads and checks
 * finish on other threads, so the tests poll with waitFor while idling the main looper. One test
 * serves a download through a raw socket that cuts the first answer short, to exercise failure and
 * resume. Another test fakes a Wi-Fi connection to trigger a pre-download that is later installed
 * from the kept file.
 */
package com.lanvenor.autoupdater;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cytedex.elementcalculators.R;
import com.cytedex.elementcalculators.activity.AboutActivity;
import com.dotools.umlibrary.UmAnalytics;
import com.lanvenor.autoupdater.a.EventCache;
import com.lanvenor.autoupdater.c.PathUtils;
import com.lanvenor.autoupdater.downloader.DownloadManagerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import updateserver.UpdateServer;

import static com.cytedex.elementcalculators.TestSupport.lastToast;
import static com.cytedex.elementcalculators.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
    /**
     * The default release list and the release file the stub serves; the tests compare downloaded
     * bytes against RELEASE_FILE.
     */
    private static final File RELEASES = new File("stubs/updateserver/releases.properties");
    private static final File RELEASE_FILE = new File("stubs/updateserver/files/elementcalculators-2.apk");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Every test that starts a server uses port 30001, so tearDown stops whichever server is left,
     * letting the next test bind the port again.
     */
    private UpdateServer server;
    private AboutActivity about;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes a custom release list to a fresh temporary file, which the folder rule deletes after
     * the test.
     */
    private File releases(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** The next service intent the app sent, skipping those without the given action. */
    private Intent nextService(String action) {
        // Drops recorded service starts until one has the wanted action, and returns null once the
        // queue is empty. String.valueOf turns a null action into "null", so intents without an
        // action are skipped instead of throwing.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !action.equals(String.valueOf(intent.getAction())));
        return intent;
    }

    private Intent waitForInstall(DownloadManagerService service) throws InterruptedException {
        // A one-element array serves as a writable holder, because the lambda can capture only
        // effectively final locals.
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        return install[0];
    }

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        server = new UpdateServer(RELEASES, 30001);
        about.findViewById(R.id.about_update_layout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click, which sends the ADD_TASK service intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent task = nextService("ADD_TASK");

        // The service is built by hand and given the recorded task, because Robolectric records
        // the service start without running it.
        ServiceController<DownloadManagerService> service = Robolectric.buildService(DownloadManagerService.class).create();
        service.get().onStartCommand(task, 0, 1);
        NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs only the first queued task, so the "downloading" notification text can be checked
        // before the download finishes.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("Downloading the update", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        Intent install = waitForInstall(service.get());
        // The file named by the install intent must match the served release byte for byte.
        assertArrayEquals(Files.readAllBytes(RELEASE_FILE.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals("Download complete", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        service.destroy();

        // the events cached on the way reach the analytics callback at the next check, then go
        UmAnalytics.INSTANCE.events.clear();
        about.findViewById(R.id.about_update_layout).performClick();
        // The cached events reach the list during the click itself, in the order they occurred.
        assertEquals(Arrays.asList("VersionUpdateCheck", "DownloadStart", "DownloadSuccessful"), UmAnalytics.INSTANCE.events);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the flush, the cache holds a single event.
        assertEquals(1, EventCache.loadEvents(app).length());
    }

    @Test
    public void cutDownloadFailsThenResumes() throws Exception {
        // a server that cuts the first answer halfway and then serves the rest of the range asked
        byte[] release = Files.readAllBytes(RELEASE_FILE.toPath());
        // Port 0 picks any free port, the backlog is 2, and the socket binds to loopback only.
        ServerSocket socket = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            // Serves exactly two connections; when accept fails, for example once the socket is
            // closed, the thread ends.
            for (int answer = 0; answer < 2; answer++) {
                try (Socket client = socket.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    int from = 0;
                    // Reads header lines up to the blank line. A header "Range: bytes=512-" loses
                    // its non-digits and gives from = 512.
                    for (String line; !(line = request.readLine()).isEmpty(); ) {
                        from = line.startsWith("Range: bytes=") ? Integer.parseInt(line.replaceAll("\\D", "")) : from;
                    }
                    // A resumed request gets 206 with a Content-Range covering the rest of the
                    // file; the first request gets 200.
                    String status = from == 0 ? "200 OK" : "206 Partial Content\r\nContent-Range: bytes " + from + "-"
                            + (release.length - 1) + "/" + release.length;
                    client.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Length: " + (release.length - from)
                            + "\r\n\r\n").getBytes());
                    // Both answers promise release.length - from bytes. The first answer sends
                    // only up to the file's midpoint, so for a 1000-byte file it promises 1000 and
                    // closes after 500. The retry then asks for 500- and receives the remaining
                    // 500.
                    client.getOutputStream().write(release, from, (answer == 0 ? release.length / 2 : release.length) - from);
                } catch (IOException e) {
                    return;
                }
            }
        });
        serving.start();
        // BreakPointSupport lets the service resume from the bytes already saved instead of
        // starting over.
        Intent task = new Intent(app, DownloadManagerService.class).setAction("ADD_TASK").putExtra("BreakPointSupport", true)
                .putExtra("DownloadUrl", "http://localhost:" + socket.getLocalPort() + "/elementcalculators-2.apk");
        ServiceController<DownloadManagerService> service = Robolectric.buildService(DownloadManagerService.class).create();
        service.get().onStartCommand(task, 0, 1);
        NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        // The truncated first answer must end in the failure notification before the retry is
        // sent.
        waitFor(() -> "Download failed, tap to retry".equals(
                shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TEXT)));

        // the retry goes on from the saved size
        service.get().onStartCommand(task, 0, 2);
        Intent install = waitForInstall(service.get());
        assertArrayEquals(release, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // The join is bounded at 5 s, so the test cannot hang on the server thread before the
        // socket is closed.
        serving.join(5000);
        socket.close();
    }

    @Test
    public void upToDateUnpublishedAndNoServer() throws Exception {
        // With no server running, the check fails and shows a toast.
        about.findViewById(R.id.about_update_layout).performClick();
        waitFor(() -> "Update check failed".equals(lastToast()));

        // A list giving this app version code 1 makes the check report the app as up to date.
        server = new UpdateServer(releases("com.cytedex.elementcalculators.versionCode=1\n"), 30001);
        about.findViewById(R.id.about_update_layout).performClick();
        waitFor(() -> "You have the latest version".equals(lastToast()));
        // Stopped before the next server binds the same port.
        server.stop();

        // A list that names only another package makes the check report the app as not published.
        server = new UpdateServer(releases("org.other.app.versionCode=9\n"), 30001);
        about.findViewById(R.id.about_update_layout).performClick();
        waitFor(() -> "This app is not published".equals(lastToast()));
    }

    @Test
    public void preDownloadOnWifiThenInstallWithoutDownloading() throws Exception {
        server = new UpdateServer(RELEASES, 30001);
        about.findViewById(R.id.about_update_layout).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        // "check for updates" on About turns pre-download on: the service listens for Wi-Fi
        Intent preDownloadOn = shadowOf(app).getNextStartedService();
        // The first recorded service start carries PRE_DOWNLOAD set to true.
        assertTrue(preDownloadOn.getBooleanExtra("PRE_DOWNLOAD", false));
        ServiceController<DownloadManagerService> service = Robolectric.buildService(DownloadManagerService.class,
                preDownloadOn).create().startCommand(0, 1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network; the connectivity broadcast that follows lets the
        // service's receiver act on it.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Wi-Fi starts a download task that is also marked as a pre-download.
        Intent pre = nextService("ADD_TASK");
        assertTrue(pre.getBooleanExtra("PRE_DOWNLOAD", false));
        service.withIntent(pre).startCommand(0, 2);

        File dir = PathUtils.getDownloadDir(app);
        // Waits until the download directory holds exactly one file with the full size of the
        // release.
        waitFor(() -> dir.list().length == 1 && new File(dir, dir.list()[0]).length() == RELEASE_FILE.length());
        shadowOf(Looper.getMainLooper()).idle();
        // A pre-download ends without starting the installer.
        assertEquals(null, shadowOf(service.get()).getNextStartedActivity());

        // the user says yes later, with the server gone: the kept file is installed
        server.stop();
        // Set to null so tearDown does not stop this server a second time.
        server = null;
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog sends a new task. With the server gone, the install that follows
        // can come only from the kept file.
        service.withIntent(nextService("ADD_TASK")).startCommand(0, 3);
        waitForInstall(service.get());
    }
}
