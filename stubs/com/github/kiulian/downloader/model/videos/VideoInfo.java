// Stand-in for java-youtube-downloader's VideoInfo (no registry serves it).
package com.github.kiulian.downloader.model.videos;

import com.github.kiulian.downloader.model.videos.formats.AudioFormat;
import com.github.kiulian.downloader.model.videos.formats.VideoWithAudioFormat;

import java.util.List;

public class VideoInfo {
    private final Details details;
    private final List<VideoWithAudioFormat> videoWithAudioFormats;
    private final List<AudioFormat> audioFormats;

    public VideoInfo(Details details, List<VideoWithAudioFormat> videoWithAudioFormats, List<AudioFormat> audioFormats) {
        this.details = details;
        this.videoWithAudioFormats = videoWithAudioFormats;
        this.audioFormats = audioFormats;
    }

    public Details details() {
        return details;
    }

    public List<VideoWithAudioFormat> videoWithAudioFormats() {
        return videoWithAudioFormats;
    }

    public List<AudioFormat> audioFormats() {
        return audioFormats;
    }

    public static class Details {
        private final String title;
        private final String author;

        public Details(String title, String author) {
            this.title = title;
            this.author = author;
        }

        public String title() {
            return title;
        }

        public String author() {
            return author;
        }
    }
}
