// Stand-in for NewPipe extractor's MediaFormat (no registry serves the extractor): the container
// of a video stream, read from its mime type; null for a container the app does not download.
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4;

    public static MediaFormat fromMimeType(String mimeType) {
        return mimeType.startsWith("video/mp4") ? MPEG_4 : null;
    }
}
