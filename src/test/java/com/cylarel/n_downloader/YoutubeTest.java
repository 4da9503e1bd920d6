/*
 * Drives M_YoutubeActivity and N_DownloadActivity against the local HTTP server from Device, which
 * serves a fake watch page with embedded player JSON and three media bodies. setUp installs a
 * RemoteSettings object through N_App.setFreeMusic, so tests can switch tubeEngine, and points the
 * "youtube.watch.url" property at the server. The helpers open the download screen and wait for it
 * to settle, read or click the stream buttons, and wait for a saved file of an exact length plus
 * the completion toast. tearDown stops the server and clears the property.
 */
package com.cylarel.n_downloader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylarel.Device;
import com.cylarel.RemoteSettings;
import com.cylarel.n_tube.M_YoutubeActivity;
import com.cylarel.n_tube.N_App;
import com.cylarel.n_tube.n_util.Constants;
import com.tube.free.download.ipmnb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own page map and servers.
     */
    private final Device device = new Device();
    /**
     * This same object is passed to N_App.setFreeMusic, so a field a test assigns later, such as
     * tubeEngine, is what the overridden getter then returns.
     */
    private final RemoteSettings settings = new RemoteSettings();
    private String server;

    @Before
    public void setUp() throws Exception {
        N_App.setFreeMusic(settings);
        Device.newStorage();
        shadowOf(Device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = device.serve();
        // An id appended to this gives server + "/watch?v=abc123"; the server matches on the path
        // alone, so every id gets the "/watch" page.
        System.setProperty("youtube.watch.url", server + "/watch?v=");
        watchPage("Sunny Day", "Nature Clips");
        // The page lists five formats but only these three bodies are served, so the 480.webm and
        // 144.3gp links would get 404; the listing test expects neither to appear as a button.
        device.pages.put("/media/360.mp4", "muxed 360p video".getBytes(UTF_8));
        device.pages.put("/media/720.mp4", "video-only 720p".getBytes(UTF_8));
        device.pages.put("/media/audio.m4a", "audio stream".getBytes(UTF_8));
    }

    @After
    public void tearDown() {
        device.stop();
        System.clearProperty("youtube.watch.url");
    }

    private void watchPage(String title, String author) {
        // The triple-escaped quotes become \" inside the JSON mimeType strings, and the audio
        // format has an empty qualityLabel.
        String player = "{\"videoDetails\":{\"videoId\":\"abc123\",\"title\":\"" + title + "\",\"author\":\"" + author + "\"},"
                + "\"streamingData\":{\"formats\":[" + format("360.mp4", "video/mp4; codecs=\\\"avc1\\\"", "360p") + "],"
                + "\"adaptiveFormats\":[" + format("720.mp4", "video/mp4; codecs=\\\"avc1\\\"", "720p") + ","
                + format("480.webm", "video/webm; codecs=\\\"vp9\\\"", "480p") + ","
                + format("144.3gp", "video/3gpp; codecs=\\\"mp4v\\\"", "144p") + ","
                + format("audio.m4a", "audio/mp4; codecs=\\\"mp4a\\\"", "") + "]}}";
        // Another statement follows the player object inside the same script, so reading to the
        // end of the script would take in more than the object.
        device.pages.put("/watch", ("<html><script>var ytInitialPlayerResponse = " + player + ";var other = {};</script></html>").getBytes(UTF_8));
    }

    private String format(String file, String mime, String quality) {
        return "{\"url\":\"" + server + "/media/" + file + "\",\"mimeType\":\"" + mime + "\",\"qualityLabel\":\"" + quality + "\"}";
    }

    private static N_DownloadActivity open(Intent intent) {
        N_DownloadActivity activity = Robolectric.buildActivity(N_DownloadActivity.class, intent).setup().get();
        // Ready means the progress bar is GONE, or the activity is finishing when it rejects the
        // video or has no id.
        Device.waitUntil(() -> activity.findViewById(R.id.prgrBar).getVisibility() == View.GONE || activity.isFinishing());
        return activity;
    }

    private static Intent forVideo(String id) {
        return new Intent(Device.app(), N_DownloadActivity.class).putExtra(N_DownloadActivity.EXTRA_ID, id);
    }

    private static List<String> shown(N_DownloadActivity activity) {
        LinearLayout layout = activity.findViewById(R.id.main_layout);
        List<String> texts = new ArrayList<>();
        // Index 0 of main_layout is skipped; the entries start at 1, and each is cast to TextView.
        for (int i = 1; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void click(N_DownloadActivity activity, String text) {
        LinearLayout layout = activity.findViewById(R.id.main_layout);
        for (int i = 1; i < layout.getChildCount(); i++) {
            // The first button whose label matches is clicked; no match ends the test with an
            // AssertionError.
            if (((Button) layout.getChildAt(i)).getText().toString().equals(text)) {
                layout.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static File saved(String folder, String name, int length) {
        File file = new File(Constants.BasePath + "ADownload/" + folder, name);
        // Both conditions are required: the exact byte length and the download_complete toast as
        // the latest toast.
        Device.waitUntil(() -> file.length() == length && Device.app().getString(R.string.download_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The media scanner gives the file the media store id that My downloads deletes it by.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        return file;
    }

    @Test
    public void youtubeScreenSearchesAndHandsTheOpenVideoOn() {
        M_YoutubeActivity youtube = Robolectric.buildActivity(M_YoutubeActivity.class,
                new Intent().putExtra("YTExtra", "funny cats")).setup().get();
        WebView web = youtube.findViewById(R.id.webview);
        // The space in "funny cats" is encoded as %20 in the search URL.
        assertEquals("https://m.youtube.com/results?search_query=funny%20cats", shadowOf(web).getLastLoadedUrl());
        youtube.findViewById(R.id.download).performClick();
        assertEquals("Open a video first, then tap download.", ShadowToast.getTextOfLatestToast());

        // Once a watch URL is loaded, download hands the id and the full URL, list parameter
        // included, to N_DownloadActivity.
        web.loadUrl("https://m.youtube.com/watch?v=abc123&list=x");
        youtube.findViewById(R.id.download).performClick();
        Intent next = shadowOf(youtube).getNextStartedActivity();
        assertEquals(N_DownloadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", next.getStringExtra(N_DownloadActivity.EXTRA_ID));
        assertEquals("https://m.youtube.com/watch?v=abc123&list=x", next.getStringExtra(Intent.EXTRA_TEXT));

        M_YoutubeActivity home = Robolectric.buildActivity(M_YoutubeActivity.class, new Intent().putExtra("YTExtra", "")).setup().get();
        assertEquals("https://m.youtube.com/", shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void streamsAreListedAndAMuxedStreamIsSaved() throws Exception {
        N_DownloadActivity activity = open(forVideo("abc123"));
        // Only the three served streams are offered, with Audio first.
        assertEquals(Arrays.asList("Audio", "360p", "720p"), shown(activity));
        click(activity, "360p");
        // The screen closes as soon as a stream is chosen; saved then waits for the file itself.
        assertTrue(activity.isFinishing());
        // 16 is the length of "muxed 360p video", and the bytes match the body the server sent.
        File file = saved("Videos", "Sunny Day-360p.mp4", 16);
        assertEquals("muxed 360p video", new String(Files.readAllBytes(file.toPath()), UTF_8));
    }

    @Test
    public void audioIsSavedAsMp3InAudios() {
        click(open(forVideo("abc123")), "Audio");
        // 12 is the length of "audio stream"; the file is named .mp3 and placed under Audios.
        saved("Audios", "Sunny Day-audio.mp3", 12);
    }

    @Test
    public void aVideoOnlyStreamIsMuxedWithTheAudio() throws Exception {
        String out = Constants.BasePath + "ADownload/Videos/Sunny Day-720p.mp4";
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // The tracks are registered by path before those part files exist; each has one sample,
        // "VIDEO" or "AUDIO".
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(out + ".video"), video, "VIDEO".getBytes(UTF_8));
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(out + ".audio"), audio, "AUDIO".getBytes(UTF_8));

        // A video with no muxed stream still offers its video-only one.
        device.pages.put("/watch", new String(device.pages.get("/watch"), UTF_8).replaceFirst("\"formats\":\\[[^\\]]*]", "\"formats\":[]").getBytes(UTF_8));
        // With the formats array emptied, 720p is chosen among the remaining streams.
        click(open(forVideo("abc123")), "720p");
        File file = saved("Videos", "Sunny Day-720p.mp4", 10);
        // 10 bytes is "VIDEO" followed by "AUDIO", the muxed samples in that order, and both part
        // files must be gone afterwards.
        assertEquals("VIDEOAUDIO", new String(Files.readAllBytes(file.toPath()), UTF_8));
        assertTrue(!new File(out + ".video").exists() && !new File(out + ".audio").exists());
    }

    @Test
    public void tubeEngineTwoListsMuxedStreamsAndAudio() {
        settings.tubeEngine = "2";
        N_DownloadActivity activity = open(forVideo("abc123"));
        // With engine "2" the video-only 720p stream is not listed.
        assertEquals(Arrays.asList("Audio", "360p"), shown(activity));
        click(activity, "360p");
        saved("Videos", "Sunny Day-360p.mp4", 16);
    }

    @Test
    public void extractorFailuresSayCannotExtract() {
        String cannot = Device.app().getString(R.string.can_not_extract);
        // Two pages, one missing (404) and one without player data, each tried with both engines:
        // four opens, each expected to show only the can_not_extract text.
        for (String page : new String[]{null, "<html>no player here</html>"}) {
            if (page == null) {
                device.pages.remove("/watch");
            } else {
                device.pages.put("/watch", page.getBytes(UTF_8));
            }
            for (String engine : new String[]{"1", "2"}) {
                settings.tubeEngine = engine;
                assertEquals(Arrays.asList(cannot), shown(open(forVideo("abc123"))));
            }
        }
        // youtube-dl needs the device's native python, which is not here: its path ends the same way.
        assertEquals(Arrays.asList(cannot), shown(open(forVideo(server + "/media/360.mp4")
                .putExtra("isYoutubeDL", true).putExtra(Intent.EXTRA_TEXT, server + "/media/360.mp4"))));
    }

    @Test
    public void rejectedVideosWarnAndClose() {
        String warning = Device.app().getString(R.string.download_warning);
        // The first pair keeps the title "Sunny Day", which is accepted in the other tests, and
        // changes only the author, so the author alone triggers the warning; the second pair
        // changes the title. Each pair runs with both engines, six opens in all, and each must
        // close with the download_warning toast.
        for (String[] video : new String[][]{{"Sunny Day", "Tips Official"}, {"Billie Eilish live", "Someone"}, {"Nice song", "Nexa Music"}}) {
            watchPage(video[0], video[1]);
            for (String engine : new String[]{"1", "2"}) {
                settings.tubeEngine = engine;
                N_DownloadActivity activity = open(forVideo("abc123"));
                assertTrue(activity.isFinishing());
                assertEquals(warning, ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void withoutAnIdTheScreenSaysSoAndCloses() {
        // An intent without EXTRA_ID makes the screen show the toast and finish.
        N_DownloadActivity activity = open(new Intent(Device.app(), N_DownloadActivity.class));
        assertTrue(activity.isFinishing());
        assertEquals("Not a valid YouTube link!", ShadowToast.getTextOfLatestToast());
    }
}
