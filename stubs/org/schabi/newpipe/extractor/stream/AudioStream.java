// Stand-in for NewPipe extractor's AudioStream (no registry serves the extractor).
package org.schabi.newpipe.extractor.stream;

public class AudioStream {
    private final String url;

    public AudioStream(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
