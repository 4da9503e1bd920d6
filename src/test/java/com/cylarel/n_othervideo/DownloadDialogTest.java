/*
 * Exercises N_NewDownloadDialog hosted by N_InstaActivity. The dialog gets image, video and m3u8
 * lists plus a description in a Bundle. Image and video rows go to DownloadManager, and each id
 * appears at the end of MainActivity.downloadid. An m3u8 row runs an AsyncTask that joins the
 * segments into one file, and its finished row opens, shares or deletes that file. setUp gives a
 * SIM, fresh storage, default remote settings and storage permission, sets up MainActivity, starts
 * the local server and builds a host with no shared link. show() opens the dialog under the tag
 * "fragment_info" and waits until its view exists.
 */
package com.cylarel.n_othervideo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.cylarel.Device;
import com.cylarel.RemoteSettings;
import com.cylarel.n_tube.MainActivity;
import com.cylarel.n_tube.N_App;
import com.cylarel.util.N_InstaActivity;
import com.tube.free.download.ipmnb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private final Device device = new Device();
    private String server;
    private N_InstaActivity host;

    @Before
    public void setUp() throws Exception {
        Device.simCard();
        Device.newStorage();
        N_App.setFreeMusic(new RemoteSettings());
        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainActivity is set up before the host; the tests read its static downloadid list and
        // take the last element as the newest request.
        Robolectric.buildActivity(MainActivity.class).setup();
        server = device.serve();
        host = Robolectric.buildActivity(N_InstaActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        device.stop();
    }

    private N_NewDownloadDialog show(String desc, ArrayList<String> images, ArrayList<String> videos, ArrayList<String> m3u8) {
        N_NewDownloadDialog dialog = new N_NewDownloadDialog();
        Bundle args = new Bundle();
        args.putStringArrayList("imageList", images);
        args.putStringArrayList("videoList", videos);
        args.putStringArrayList("m3u8list", m3u8);
        args.putString("desc", desc);
        dialog.setArguments(args);
        // The tests look up this tag to see whether the dialog is still open.
        dialog.show(host.getSupportFragmentManager(), "fragment_info");
        Device.waitUntil(() -> dialog.getView() != null);
        return dialog;
    }

    /**
     * Bundle.putStringArrayList takes an ArrayList, so the varargs are copied into one.
     */
    private static ArrayList<String> list(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    private static void click(N_NewDownloadDialog dialog, int id) {
        dialog.getView().findViewById(id).performClick();
    }

    private static String folder() {
        // Read from Environment on each call, so it follows the fresh storage that
        // Device.newStorage points Constants at.
        return Environment.getExternalStorageDirectory() + "/ADownload/Videos/";
    }

    @Test
    public void instagramResultsOpenTheDialogAndRowsDownloadThroughDownloadManager() throws Exception {
        // Only one image, one video and a caption "My clip?" are on the page; the image link
        // carries a query after .jpg.
        device.pages.put("/p/1", ("<meta property=\"og:image\" content=\"" + server + "/a.jpg?x=1\">\n"
                + "<meta property=\"og:video\" content=\"" + server + "/b.mp4\">\n{\"caption\": \"My clip?\"}").getBytes(UTF_8));
        // The sharedurl extra makes the host fetch the page itself and open the dialog.
        host = Robolectric.buildActivity(N_InstaActivity.class, new Intent().putExtra("sharedurl", server + "/p/1")).setup().get();
        Device.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);
        N_NewDownloadDialog dialog = (N_NewDownloadDialog) host.getSupportFragmentManager().findFragmentByTag("fragment_info");
        Device.waitUntil(() -> dialog.getView() != null);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.linearimage1).getVisibility());
        // With a single image, the first image row is shown and the second is GONE.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearimage2).getVisibility());

        DownloadManager manager = (DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE);
        click(dialog, R.id.image1);
        DownloadManager.Request image = shadowOf(manager).getRequest(MainActivity.downloadid.get(MainActivity.downloadid.size() - 1));
        assertEquals(server + "/a.jpg?x=1", shadowOf(image).getUri().toString());
        // The file name is the caption without its "?" plus the row index 0, and the extension is
        // .jpg even though the link ends in "?x=1".
        assertEquals(Uri.fromFile(new File(folder() + "My clip0.jpg")), shadowOf(image).getDestination());
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(image).getNotificationVisibility());
        // The destination folder exists after the click.
        assertTrue(new File(folder()).isDirectory());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearimage1).getVisibility());
        // A clicked row hides, and the dialog stays open while the video row remains.
        assertTrue(dialog.getDialog().isShowing());

        ((EditText) dialog.getView().findViewById(R.id.editvideo1)).setText("");
        click(dialog, R.id.video1);
        DownloadManager.Request video = shadowOf(manager).getRequest(MainActivity.downloadid.get(MainActivity.downloadid.size() - 1));
        // With the name field emptied, the expected name is eight digits, an underscore, six
        // digits, then at least one more digit, with .mp4.
        assertTrue(shadowOf(video).getDestination().getPath(), shadowOf(video).getDestination().getPath().matches(".*/ADownload/Videos/\\d{8}_\\d{6}\\d+\\.mp4"));
        // After its last row is used, the dialog dismisses itself.
        Device.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("fragment_info") == null);
    }

    @Test
    public void aRowWaitsForTheStoragePermissionThenDownloads() {
        shadowOf(Device.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        N_NewDownloadDialog dialog = show("Clip", list("https://cdn.example/a.jpg"), list(), list());
        click(dialog, R.id.image1);
        // With storage denied, the click only asks for the permission with request code 123; the
        // id count is taken after the click.
        assertEquals(123, shadowOf(host).getLastRequestedPermission().requestCode);
        int before = MainActivity.downloadid.size();

        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivering a granted result for code 123 to the host is what starts the pending
        // download; the dialog then closes, as that was its only row.
        host.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Device.waitUntil(() -> MainActivity.downloadid.size() == before + 1);
        Device.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("fragment_info") == null);
    }

    @Test
    public void viewShowsTheImageAndWatchPlaysTheVideo() {
        N_NewDownloadDialog dialog = show("", list("https://cdn.example/b.jpg"), list("https://cdn.example/v.mp4"), list());
        click(dialog, R.id.view1);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // View opens the image link itself with ACTION_VIEW.
        assertEquals("https://cdn.example/b.jpg", view.getDataString());

        click(dialog, R.id.watch1);
        Intent watch = shadowOf(host).getNextStartedActivity();
        assertEquals(N_VideoPlayer.class.getName(), watch.getComponent().getClassName());
        N_VideoPlayer player = Robolectric.buildActivity(N_VideoPlayer.class, watch).setup().get();
        // The player's VideoView is the first child of the content view.
        VideoView video = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://cdn.example/v.mp4", shadowOf(video).getVideoURIString());
        // Calling onPrepared by hand stands for the media becoming ready; the player is then
        // expected to have started.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void m3u8RowJoinsTheSegmentsIntoOneFileThenOpensSharesAndDeletes() throws Exception {
        // Fresh storage means the folder is absent until this download creates it.
        assertFalse(new File(folder()).exists());
        // The playlist mixes tags, a blank line, a relative "1.ts" and an absolute link;
        // "SEG1SEG2" proves the relative line was resolved against /live/ and the segments were
        // joined in playlist order.
        device.pages.put("/live/list.m3u8", ("#EXTM3U\n#EXTINF:1,\n1.ts\n\n#EXTINF:1,\n" + server + "/live/2.ts\n#EXT-X-ENDLIST\n").getBytes(UTF_8));
        device.pages.put("/live/1.ts", "SEG1".getBytes(UTF_8));
        device.pages.put("/live/2.ts", "SEG2".getBytes(UTF_8));
        N_NewDownloadDialog dialog = show("", list(), list(), list(server + "/live/list.m3u8"));
        click(dialog, R.id.m3u81);
        // The finished row becomes VISIBLE only after every segment is written.
        Device.waitUntil(() -> dialog.getView().findViewById(R.id.finalleanerm3u81).getVisibility() == View.VISIBLE);
        assertEquals("Downloaded Successful.", ShadowToast.getTextOfLatestToast());
        File file = new File(dialog.pathm3u81);
        assertEquals("SEG1SEG2", new String(Files.readAllBytes(file.toPath()), UTF_8));

        click(dialog, R.id.openm3u81);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("video/*", open.getType());
        // Open and share hand out a content URI for the file rather than a file path.
        assertEquals("content", open.getData().getScheme());
        click(dialog, R.id.sharem3u81);
        // Share goes through a chooser, and the ACTION_SEND intent is inside its EXTRA_INTENT.
        Intent share = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        click(dialog, R.id.deletem3u81);
        assertFalse(file.exists());
        // Delete removes the file and hides the whole m3u8 row.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearm3u81).getVisibility());
    }

    @Test
    public void aMissingM3u8SegmentFailsTheDownload() {
        // 2.ts is not served, so the second segment gets 404 while the first succeeds.
        device.pages.put("/live/list.m3u8", "1.ts\n2.ts\n".getBytes(UTF_8));
        device.pages.put("/live/1.ts", "SEG1".getBytes(UTF_8));
        N_NewDownloadDialog dialog = show("", list(), list(), list(server + "/live/list.m3u8"));
        click(dialog, R.id.m3u81);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) dialog.asyncm3u81;
        Device.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals("failed download.", ShadowToast.getTextOfLatestToast());
        // After a failed segment the finished row stays GONE and the toast reports failure.
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.finalleanerm3u81).getVisibility());
    }

    @Test
    public void stopCancelsTheM3u8DownloadAndDeletesThePart() throws Exception {
        // A raw loopback socket with a backlog of 1; the timeout makes accept fail after 20 s
        // instead of blocking the test.
        try (ServerSocket slow = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            slow.setSoTimeout(20000);
            device.pages.put("/live/list.m3u8", (server + "/live/1.ts\nhttp://127.0.0.1:" + slow.getLocalPort() + "/2.ts\n").getBytes(UTF_8));
            device.pages.put("/live/1.ts", "SEG1".getBytes(UTF_8));
            N_NewDownloadDialog dialog = show("", list(), list(), list(server + "/live/list.m3u8"));
            click(dialog, R.id.m3u81);
            AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) dialog.asyncm3u81;
            File file = new File(dialog.pathm3u81);
            // accept returns once the task requests segment 2, by which time segment 1 ("SEG1", 4
            // bytes) is already in the file.
            try (Socket segment = slow.accept()) {
                // The header promises 8 bytes but only 4 are sent, so the task is still reading
                // segment 2 when stop is clicked.
                segment.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\nSEG2".getBytes(UTF_8));
                assertEquals(4, file.length());
                // Stop deletes the partial file and hides the row while the task is still running.
                click(dialog, R.id.m3u8stop1);
                assertFalse(file.exists());
                assertEquals(View.GONE, dialog.getView().findViewById(R.id.linearm3u81).getVisibility());
                // The remaining 4 bytes complete the promised 8, letting the task's read end.
                segment.getOutputStream().write("REST".getBytes(UTF_8));
            }
            Device.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            // Even after the task finishes the file must stay deleted.
            assertFalse(file.exists());
        }
    }

    @Test
    public void copyPutsTheTextOnTheClipboardAndCancelCloses() {
        N_NewDownloadDialog dialog = show("Sunset at sea", list("https://cdn.example/a.jpg"), list(), list());
        click(dialog, R.id.btncopytext);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the dialog's description on the clipboard as the first clip item.
        assertEquals("Sunset at sea", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied!", ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.cancel);
        // Cancel dismisses the dialog, so the tag no longer finds a fragment.
        Device.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("fragment_info") == null);
    }
}
