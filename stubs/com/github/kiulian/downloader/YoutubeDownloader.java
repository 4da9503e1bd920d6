// Stand-in for java-youtube-downloader (no registry serves it): getVideoInfo reads the video's
// watch page (youtube.WatchPage) and keeps its muxed streams and its audio streams.
package com.github.kiulian.downloader;

import com.github.kiulian.downloader.model.videos.VideoInfo;
import com.github.kiulian.downloader.model.videos.formats.AudioFormat;
import com.github.kiulian.downloader.model.videos.formats.VideoWithAudioFormat;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import youtube.WatchPage;

public class YoutubeDownloader {
    public VideoInfo getVideoInfo(String videoId) throws IOException {
        WatchPage page = WatchPage.fetch(videoId);
        List<VideoWithAudioFormat> muxed = new ArrayList<>();
        for (int i = 0; i < page.formats.length(); i++) {
            JSONObject f = page.formats.optJSONObject(i);
            // A format carrying only a signature cipher and no plain url gets an empty url here,
            // whereas the library deciphers it.
            muxed.add(new VideoWithAudioFormat(f.optString("url"), f.optString("qualityLabel")));
        }
        List<AudioFormat> audio = new ArrayList<>();
        for (int i = 0; i < page.adaptiveFormats.length(); i++) {
            JSONObject f = page.adaptiveFormats.optJSONObject(i);
            if (WatchPage.isAudio(f)) {
                audio.add(new AudioFormat(f.optString("url")));
            }
        }
        return new VideoInfo(new VideoInfo.Details(page.title, page.author), muxed, audio);
    }
}
