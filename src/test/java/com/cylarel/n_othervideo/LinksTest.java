/*
 * Robolectric tests for the link screens. One screen takes a typed or pasted link and sends it to
 * a site screen. The Twitter, Instagram, Facebook and Pinterest screens fetch a page and open a
 * download dialog. Each test registers response bodies on a local server run by Device and points
 * a screen at it, through the "sharedurl" extra or the link field. It then reads the arguments of
 * the "fragment_info" dialog. setUp starts the server and sends twitter4j's API and token calls to
 * it, tearDown undoes both, and dialogOf is where tests wait for background fetches.
 */
package com.cylarel.n_othervideo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.cylarel.Device;
import com.cylarel.n_downloader.N_DownloadActivity;
import com.cylarel.n_tube.VideoActivity;
import com.cylarel.util.N_InstaActivity;
import com.tube.free.download.ipmnb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    /**
     * Toast text a site screen shows when a fetched page gives nothing to download; dialogOf
     * treats it as the second way a fetch can end.
     */
    private static final String NO_RESULT = "There is No result to show. please try Other Link!";
    /**
     * Each test gets a fresh Device, so pages registered by one test are not served to the next.
     */
    private final Device device = new Device();
    private String server;

    @Before
    public void setUp() throws Exception {
        // Base address of the local server; tests append site paths to it, so a link such as
        // server + "/p/abc" is fetched from that server.
        server = device.serve();
        // twitter4j reads its settings from "twitter4j." system properties, so API calls such as
        // statuses/show go to this server instead of the public one.
        System.setProperty("twitter4j.restBaseURL", server + "/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", server + "/oauth2/token");
        // A canned bearer token response, so the application-only sign-in that comes before a
        // tweet lookup succeeds with no credentials.
        device.pages.put("/oauth2/token", "{\"token_type\":\"bearer\",\"access_token\":\"app-token\"}".getBytes(UTF_8));
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing both properties keeps a later test from sending
        // twitter4j calls to a closed port.
        device.stop();
        System.clearProperty("twitter4j.restBaseURL");
        System.clearProperty("twitter4j.oauth2.tokenURL");
    }

    /**
     * Registers html as the body served at path; it is stored as UTF-8 bytes.
     */
    private void page(String path, String html) {
        device.pages.put(path, html.getBytes(UTF_8));
    }

    private static <T extends Activity> T open(Class<T> screen, String link) {
        // setup() runs the create, start and resume steps, so a screen that reads "sharedurl" on
        // creation has begun its fetch when this returns.
        return Robolectric.buildActivity(screen, new Intent().putExtra("sharedurl", link)).setup().get();
    }

    /** The arguments of the download dialog that the screen opens. */
    private static Bundle dialogOf(AppCompatActivity activity) {
        // Ends on either outcome: the dialog fragment is attached, or the latest toast is the
        // no-result text. A test that expects nothing to be found therefore does not wait for a
        // dialog that never comes.
        Device.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("fragment_info") != null
                || NO_RESULT.equals(ShadowToast.getTextOfLatestToast()));
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("fragment_info");
        // A null return means the wait ended on the no-result toast.
        return dialog == null ? null : dialog.getArguments();
    }

    /** A device has been up for a while; the screens ignore taps in the first 2 s of the clock. */
    private static void sinceBoot() {
        // Advancing the main looper clock 3 s clears that 2 s window with a second to spare, and
        // runs any tasks posted in that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    private static void assertShown(Bundle dialog, String video, String image, String desc) {
        // Each list must hold exactly one entry; a screen that adds the same link twice fails
        // here.
        assertEquals(Collections.singletonList(video), dialog.getStringArrayList("videoList"));
        assertEquals(Collections.singletonList(image), dialog.getStringArrayList("imageList"));
        assertEquals(desc, dialog.getString("desc"));
    }

    @Test
    public void linkScreenSendsEachLinkToItsSite() {
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.webobo);
        String[][] routes = {
                {"see https://twitter.com/someone/status/42 now", N_TwitterActivity.class.getName(), "https://twitter.com/someone/status/42"},
                {"www.instagram.com/p/abc", N_InstaActivity.class.getName(), "https://www.instagram.com/p/abc"},
                {"https://www.pinterest.com/pin/7/", N_Pinterest.class.getName(), "https://www.pinterest.com/pin/7/"}};
        for (String[] route : routes) {
            field.setText(route[0]);
            screen.findViewById(R.id.btnshow).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // getNextStartedActivity also removes the intent it returns, so each loop pass sees
            // only the intent from its own click.
            assertEquals(route[1], next.getComponent().getClassName());
            assertEquals(route[2], next.getStringExtra("sharedurl"));
        }
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The download button reads the clipboard, not the field. A link that matches none of the
        // three routed sites goes to the general downloader.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://vimeo.com/123"));
        screen.findViewById(R.id.btndl).performClick();
        Intent other = shadowOf(screen).getNextStartedActivity();
        assertEquals(N_DownloadActivity.class.getName(), other.getComponent().getClassName());
        assertTrue(other.getBooleanExtra("isYoutubeDL", false));
        assertEquals("https://vimeo.com/123", other.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://vimeo.com/123", other.getStringExtra(N_DownloadActivity.EXTRA_ID));

        field.setText("no link here");
        screen.findViewById(R.id.btnshow).performClick();
        assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
        // No activity may be started when the text holds no link.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void tweetMediaComeFromTheApi() {
        page("/1.1/statuses/show/42.json", "{\"id\":42,\"id_str\":\"42\",\"text\":\"A clip\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\","
                + "\"extended_entities\":{\"media\":[{\"id\":7,\"id_str\":\"7\",\"type\":\"video\",\"media_url\":\"http://pbs.twimg.com/media/a.jpg\","
                + "\"media_url_https\":\"https://pbs.twimg.com/media/a.jpg\",\"url\":\"https://t.co/x\",\"display_url\":\"pic\",\"expanded_url\":\"https://twitter.com/x\","
                + "\"indices\":[0,1],\"sizes\":{},\"video_info\":{\"aspect_ratio\":[16,9],\"duration_millis\":1000,\"variants\":["
                + "{\"bitrate\":832000,\"content_type\":\"video/mp4\",\"url\":\"https://video.twimg.com/v/a.mp4\"},"
                + "{\"content_type\":\"application/x-mpegURL\",\"url\":\"https://video.twimg.com/v/a.m3u8\"}]}}]}}");
        // The status id 42 is taken from the link path even with a "?s=20" query after it.
        Bundle dialog = dialogOf(open(N_TwitterActivity.class, server + "/twitter.com/someone/status/42?s=20"));
        assertShown(dialog, "https://video.twimg.com/v/a.mp4", "https://pbs.twimg.com/media/a.jpg", "A clip");
        // A "/photo/1" suffix after the id must give the same tweet and the same result.
        dialog = dialogOf(open(N_TwitterActivity.class, server + "/twitter.com/someone/status/42/photo/1"));
        assertShown(dialog, "https://video.twimg.com/v/a.mp4", "https://pbs.twimg.com/media/a.jpg", "A clip");
    }

    @Test
    public void withoutAnApiVideoTheTweetPageChainFindsIt() {
        // This tweet has no extended_entities, so the API gives no video. The screen then reads
        // the tweet page at the link itself.
        page("/1.1/statuses/show/43.json", "{\"id\":43,\"id_str\":\"43\",\"text\":\"Just text\",\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\"}");
        // The page's og:video:url points at a second page on the same server, the next step of the
        // chain.
        page("/twitter.com/someone/status/43", "<meta property=\"og:type\" content=\"video\">\n"
                + "<meta property=\"og:description\" content=\"Page text\">\n"
                + "<meta property=\"og:image\" content=\"https://pbs.twimg.com/media/b.jpg:large\">\n"
                + "<meta property=\"og:video:url\" content=\"" + server + "/i/videos/43\">\n");
        page("/i/videos/43", "<div data-config=\"{&quot;video_url&quot;:&quot;https://video.twimg.com/v/b.mp4?tag=1&amp;x=2&quot;}\"></div>");
        Bundle dialog = dialogOf(open(N_TwitterActivity.class, server + "/twitter.com/someone/status/43"));
        // The image loses its ":large" suffix, and the description comes from og:description, not
        // the tweet text "Just text".
        assertShown(dialog, "https://video.twimg.com/v/b.mp4?tag=1&x=2", "https://pbs.twimg.com/media/b.jpg", "Page text");
    }

    @Test
    public void tweetScreenChecksTheLinkAndReportsEmptyPages() {
        N_TwitterActivity screen = Robolectric.buildActivity(N_TwitterActivity.class).setup().get();
        sinceBoot();
        // The field is empty, so tapping show must only warn.
        screen.findViewById(R.id.btnshow).performClick();
        assertEquals("Please Check your URL if Correct ?.", ShadowToast.getTextOfLatestToast());
        // Nothing is registered for status 44 or its page, so the fetch ends in the no-result
        // toast and dialogOf returns null.
        assertNull(dialogOf(open(N_TwitterActivity.class, server + "/twitter.com/someone/status/44")));
    }

    @Test
    public void instagramPageGivesVideoImageAndCaption() {
        page("/p/abc", "<meta property=\"og:video\" content=\"https://cdn.example/v.mp4\">\n"
                + "<meta property=\"og:image\" content=\"https://cdn.example/i.jpg?a=1&amp;b=2\">\n"
                + "<script>{\"caption\": \"Beach day\"}</script>\n");
        Bundle dialog = dialogOf(open(N_InstaActivity.class, server + "/p/abc"));
        assertShown(dialog, "https://cdn.example/v.mp4", "https://cdn.example/i.jpg?a=1&b=2", "Beach day");
    }

    @Test
    public void aFetchRunningWhileTheScreenTurnsShowsItsResult() throws Exception {
        // Port 0 lets the system pick a free port, and the socket listens only on the loopback
        // address. The screen's request waits here unanswered until the test chooses to reply.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // If the screen never connects, accept throws after 20 s and the test fails instead of
            // hanging.
            slow.setSoTimeout(20000);
            ActivityController<N_InstaActivity> screen = Robolectric.buildActivity(N_InstaActivity.class,
                    new Intent().putExtra("sharedurl", "http://127.0.0.1:" + slow.getLocalPort() + "/p/abc")).setup();
            RuntimeEnvironment.setQualifiers("+land");
            // The activity is recreated while its fetch is still waiting for a reply. The result
            // must then reach the new instance that screen.get() returns, not the one that started
            // the fetch.
            screen.configurationChange();
            try (Socket request = slow.accept()) {
                BufferedReader headers = new BufferedReader(new InputStreamReader(request.getInputStream(), UTF_8));
                // Reads and drops the request headers up to the blank line that ends them, before
                // any reply is sent.
                while (!headers.readLine().isEmpty()) {
                }
                String html = "<meta property=\"og:image\" content=\"https://cdn.example/i.jpg\">\n";
                // Content-Length counts chars, which equals the byte count here because the body
                // is ASCII.
                request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + html.length() + "\r\n\r\n" + html).getBytes(UTF_8));
                assertEquals(Collections.singletonList("https://cdn.example/i.jpg"), dialogOf(screen.get()).getStringArrayList("imageList"));
            }
        }
    }

    @Test
    public void facebookPageGivesVideoImageAndDescription() {
        page("/watch/9", "<meta property=\"og:video\" content=\"https://video.fb.example/v.mp4\">\n"
                + "<meta property=\"og:image\" content=\"https://scontent.fb.example/t.jpg\">\n"
                + "<meta property=\"og:description\" content=\"Cooking show\">\n");
        N_FacebookActivity screen = open(N_FacebookActivity.class, server + "/watch/9");
        // Checks the action bar title the Facebook screen sets.
        assertEquals("Facebook Downloader", screen.getSupportActionBar().getTitle());
        Bundle dialog = dialogOf(screen);
        assertEquals(Collections.singletonList("https://video.fb.example/v.mp4"), dialog.getStringArrayList("videoList"));
        assertEquals("Cooking show", dialog.getString("desc"));
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // The local https server runs on the JDK's own TLS.
    public void siteScreensFetchALinkTypedWithoutItsScheme() throws Exception {
        // Host of an https server on this machine, without a scheme. Typing it bare tests that the
        // screens add a scheme that reaches it.
        String host = device.serveSecure();
        // The page carries each tag in two forms, the property attribute used by the Facebook test
        // and the name attribute used by the Pinterest test, so both screens can find "Typed".
        page("/somepage/videos/123", "<meta property=\"og:image\" content=\"https://cdn.example/t.jpg\">\n"
                + "<meta name=\"twitter:image:src\" content=\"https://cdn.example/t.jpg\">\n"
                + "<meta property=\"og:description\" content=\"Typed\">\n<meta name=\"og:description\" content=\"Typed\">\n");
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(N_FacebookActivity.class, N_Pinterest.class)) {
            AppCompatActivity typed = Robolectric.buildActivity(screen).setup().get();
            // Without this, the tap below would fall inside the window in which taps are ignored.
            sinceBoot();
            ((EditText) typed.findViewById(R.id.webobo)).setText(host + "/somepage/videos/123");
            typed.findViewById(R.id.btnshow).performClick();
            assertEquals("Typed", dialogOf(typed).getString("desc"));
        }
    }

    @Test
    public void pinterestPageGivesImagesAndGifs() {
        page("/pin/7", "<meta name=\"twitter:image:src\" content=\"https://i.pinimg.example/x.jpg\">\n"
                + "<img src=\"https://i.pinimg.example/y.gif\">\n"
                + "<meta name=\"og:description\" content=\"Nice pin\">\n");
        Bundle dialog = dialogOf(open(N_Pinterest.class, server + "/pin/7"));
        assertEquals(Arrays.asList("https://i.pinimg.example/x.jpg", "https://i.pinimg.example/y.gif"),
                new java.util.ArrayList<>(new java.util.TreeSet<>(dialog.getStringArrayList("imageList"))));
        assertEquals("Nice pin", dialog.getString("desc"));
    }

    @Test
    public void pinterestMenuOpensTheAppOrItsStorePage() {
        N_Pinterest screen = Robolectric.buildActivity(N_Pinterest.class).setup().get();
        // With no Pinterest app installed, the menu item must open its store page.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.go));
        // The screen starts the activity through the application context, so that context's shadow
        // records the intent.
        assertEquals("market://details?id=com.Pinterest", shadowOf(Device.app()).getNextStartedActivity().getDataString());

        ComponentName pinterest = new ComponentName("com.Pinterest", "com.Pinterest.Main");
        // Registering an activity with a MAIN/LAUNCHER filter under the package makes it look
        // installed, so the same item now opens the app itself.
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(pinterest);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(pinterest, launcher);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.go));
        assertEquals(pinterest, shadowOf(Device.app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void siteScreensReportMissingLinksAndEmptyPages() throws Exception {
        page("/empty", "<html>nothing to download</html>");
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(N_InstaActivity.class, N_FacebookActivity.class, N_Pinterest.class)) {
            // Each screen is also built with no "sharedurl" extra, so it starts with an empty
            // link.
            AppCompatActivity empty = Robolectric.buildActivity(screen).setup().get();
            sinceBoot();
            empty.findViewById(R.id.btnshow).performClick();
            assertEquals("Please Check Url. if correct!", ShadowToast.getTextOfLatestToast());
            // "/empty" is served, but its html has no media tags, so the no-result toast is
            // expected.
            assertNull(dialogOf(open(screen, server + "/empty")));
            // Clears the toast history. Otherwise the next pass's dialogOf would see this pass's
            // no-result toast at once, and its assertNull would pass without waiting for the
            // fetch.
            ShadowToast.reset();
        }
    }
}
