// Stand-in for java-youtube-downloader's muxed format (no registry serves it).
package com.github.kiulian.downloader.model.videos.formats;

/**
 * Holds only the url and quality label; the library's format also carries an itag, bitrate and
 * more.
 */
public class VideoWithAudioFormat {
    private final String url;
    private final String qualityLabel;

    public VideoWithAudioFormat(String url, String qualityLabel) {
        this.url = url;
        this.qualityLabel = qualityLabel;
    }

    public String url() {
        return url;
    }

    public String qualityLabel() {
        return qualityLabel;
    }
}
