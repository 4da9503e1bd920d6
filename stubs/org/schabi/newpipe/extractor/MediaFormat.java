// Stand-in for NewPipe extractor's MediaFormat (no registry serves the extractor): the container
// of a stream, read from its mime type.
package org.schabi.newpipe.extractor;

public enum MediaFormat {
    MPEG_4, WEBM, M4A, WEBMA;

    public static MediaFormat fromMimeType(String mimeType) {
        boolean audio = mimeType.startsWith("audio/");
        if (mimeType.contains("webm")) {
            return audio ? WEBMA : WEBM;
        }
        return audio ? M4A : MPEG_4;
    }
}
