// Stand-in for NewPipe extractor's StreamInfo (no registry serves the extractor): getInfo reads the
// video's watch page (youtube.WatchPage) and sorts its streams into muxed, video-only and audio.
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import youtube.WatchPage;

public class StreamInfo {
    private String name;
    private String uploaderName;
    private final List<VideoStream> videoStreams = new ArrayList<>();
    private final List<VideoStream> videoOnlyStreams = new ArrayList<>();
    private final List<AudioStream> audioStreams = new ArrayList<>();

    public static StreamInfo getInfo(String url) throws IOException {
        // Only links with a v= query parameter are recognised, and anything else throws
        // IOException. The real extractor also resolves other YouTube link forms through its link
        // handlers.
        Matcher id = Pattern.compile("[?&]v=([^&#]+)").matcher(url);
        if (!id.find()) {
            throw new IOException("not a video link: " + url);
        }
        WatchPage page = WatchPage.fetch(id.group(1));
        StreamInfo info = new StreamInfo();
        info.name = page.title;
        info.uploaderName = page.author;
        for (int i = 0; i < page.formats.length(); i++) {
            JSONObject f = page.formats.optJSONObject(i);
            info.videoStreams.add(new VideoStream(f.optString("url"), MediaFormat.fromMimeType(f.optString("mimeType")), f.optString("qualityLabel"), false));
        }
        JSONArray adaptive = page.adaptiveFormats;
        for (int i = 0; i < adaptive.length(); i++) {
            JSONObject f = adaptive.optJSONObject(i);
            if (WatchPage.isAudio(f)) {
                info.audioStreams.add(new AudioStream(f.optString("url")));
            } else {
                info.videoOnlyStreams.add(new VideoStream(f.optString("url"), MediaFormat.fromMimeType(f.optString("mimeType")), f.optString("qualityLabel"), true));
            }
        }
        return info;
    }

    public String getName() {
        return name;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public List<VideoStream> getVideoOnlyStreams() {
        return videoOnlyStreams;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }
}
