/*
 * Holds the StreamInfo of one stream, read back through getStreamInfo; toString prints the uri and
 * format fields, each on its own line.
 */
package com.cylarel.n_youtube;

import android.net.Uri;

import org.schabi.newpipe.extractor.MediaFormat;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public class N_StreamMetaData {

    private Uri uri;
    private MediaFormat format;
    private StreamInfo streamInfo;

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }


    public N_StreamMetaData(StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    @Override
    public String toString() {
        return "URI:  " + uri + "\n" +
                "FORMAT:  " + format + "\n";
    }
}
