// Stand-in for NewPipe extractor's VideoStream (no registry serves the extractor).
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.MediaFormat;

public class VideoStream {
    public final String resolution;
    public final boolean isVideoOnly;
    private final String url;
    private final MediaFormat format;

    public VideoStream(String url, MediaFormat format, String resolution, boolean isVideoOnly) {
        this.url = url;
        this.format = format;
        this.resolution = resolution;
        this.isVideoOnly = isVideoOnly;
    }

    public String getUrl() {
        return url;
    }

    public MediaFormat getFormat() {
        return format;
    }
}
