package com.sina.weibo.xianzhi.update;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.weibo.xianzhi.R;
import com.sina.weibo.xianzhi.base.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.Host;
import localserver.BrowserPaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App update: the local server publishes version 2 (the app is 1). Update files are named on their
 * own host, which this machine reaches through its HTTP proxy, the local server (the app accepts
 * update links without a port only).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Host host;

    @Before
    public void releaseVersion2() throws Exception {
        host = new Host();
        BrowserPaths.release(Host.server(), 2);
        network(Host.port);
        // Granted on an earlier run, so the main screen goes straight on to xz/setting.
        host.grantedEarlier();
        // Free space on the device's storage (4 KB blocks).
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @Test
    public void dialogUpdateDownloadsNewVersionAndOpensInstaller() throws Exception {
        host.start(new Intent(host.app, MainTabActivity.class));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.qu)).getText().toString().contains("每日签到提醒"));
        dialog.findViewById(R.id.pj).performClick();
        Intent start = started(DownloadService.class);
        assertEquals("com.sina.weibo.xianzhi.update.downloadservice.start", start.getAction());
        assertEquals("xianzhi_2.apk", start.getStringExtra("download_file_name"));

        assertInstalls(run(start));
        assertNull(notifications().getNotification(1000));
    }

    /** The download fails: the notification offers retry (the same file again) and cancel. */
    @Test
    public void failedDownloadOffersRetryAndCancel() throws Exception {
        Intent start = new Intent(host.app, DownloadService.class)
                .setAction("com.sina.weibo.xianzhi.update.downloadservice.start")
                .putExtra("download_file_name", "xianzhi_2.apk")
                .putExtra("download_path", "http://" + BrowserPaths.FILE_HOST + "/xz/update/file?name=xianzhi_2.apk");
        View failed = failedNotice(start);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.s3).getVisibility());
        network(Host.port);
        failed.findViewById(R.id.s3).performClick();
        Intent retry = started(DownloadService.class);
        assertEquals("com.sina.weibo.xianzhi.update.downloadservice.reset", retry.getAction());
        assertInstalls(run(retry));

        failedNotice(start).findViewById(R.id.oc).performClick();
        DownloadService cancelled = run(started(DownloadService.class));
        assertNull(notifications().getNotification(1000));
        assertTrue(shadowOf(cancelled).isStoppedBySelf());
    }

    /** The download with the network down: the notification it leaves, as the status bar shows it. */
    private View failedNotice(Intent start) throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            network(closed.getLocalPort());
        }
        run(start);
        waitFor(() -> notifications().getNotification(1000) != null);
        return notifications().getNotification(1000).contentView.apply(host.app, new FrameLayout(host.app));
    }

    /** The installer Intent for the downloaded file, whose bytes are the server's. */
    private void assertInstalls(DownloadService service) throws Exception {
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf((Application) host.app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(bytes(new URL("http://127.0.0.1:" + Host.port + "/xz/update/file?name=xianzhi_2.apk").openStream()),
                bytes(host.app.getContentResolver().openInputStream(install[0].getData())));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The next service the app started of that class (the push services start beside it). */
    private Intent started(Class<?> service) {
        for (Intent i; (i = shadowOf((Application) host.app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError("no " + service.getSimpleName() + " started");
    }

    /** The system runs the service for the Intent the app started it with. */
    private static DownloadService run(Intent intent) {
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** This machine's HTTP proxy (local addresses are reached directly). */
    private static void network(int proxyPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    }

    private org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static byte[] bytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Runs the main thread in small steps (work finishes on other threads) until the condition holds. */
    private void waitFor(BooleanSupplier condition) {
        assertTrue(host.await(condition, Duration.ofSeconds(10)));
    }
}
