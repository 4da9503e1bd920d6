// Part of the stand-ins for NewPipe's extractor and java-youtube-downloader, which no registry
// serves: fetches a video's watch page and reads the player response JSON embedded in it. The
// page's address is the system property youtube.watch.url (YouTube's by default) followed by the
// video id, so that a run can point it at a local server.
package youtube;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WatchPage {
    public final String title;
    public final String author;
    /** Streams with both video and audio. */
    public final JSONArray formats;
    /** Video-only and audio-only streams. */
    public final JSONArray adaptiveFormats;

    private WatchPage(JSONObject player) throws JSONException {
        JSONObject details = player.getJSONObject("videoDetails");
        title = details.getString("title");
        author = details.getString("author");
        JSONObject streaming = player.getJSONObject("streamingData");
        formats = listOrEmpty(streaming, "formats");
        adaptiveFormats = listOrEmpty(streaming, "adaptiveFormats");
    }

    private static JSONArray listOrEmpty(JSONObject object, String key) {
        JSONArray list = object.optJSONArray(key);
        return list == null ? new JSONArray() : list;
    }

    public static WatchPage fetch(String videoId) throws IOException {
        String base = System.getProperty("youtube.watch.url", "https://www.youtube.com/watch?v=");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + videoId).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("watch page answered " + connection.getResponseCode());
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                page.write(buffer, 0, n);
            }
        }
        String html = page.toString(StandardCharsets.UTF_8.name());
        int marker = html.indexOf("ytInitialPlayerResponse");
        int start = marker < 0 ? -1 : html.indexOf('{', marker);
        if (start < 0) {
            throw new IOException("no player response in the watch page of " + videoId);
        }
        try {
            return new WatchPage((JSONObject) new JSONTokener(html.substring(start)).nextValue());
        } catch (JSONException | ClassCastException e) {
            throw new IOException("unreadable player response: " + e.getMessage());
        }
    }

    public static boolean isAudio(JSONObject format) {
        return format.optString("mimeType").startsWith("audio/");
    }
}
