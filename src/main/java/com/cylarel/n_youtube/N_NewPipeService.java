package com.cylarel.n_youtube;

import org.schabi.newpipe.extractor.stream.StreamInfo;

/**
 * Looks up a YouTube video's streams through NewPipe's extractor.
 */
public class N_NewPipeService {
    private static final N_NewPipeService INSTANCE = new N_NewPipeService();

    public static N_NewPipeService get() {
        return INSTANCE;
    }

    /**
     * A list with the video's StreamInfo, or the error form with the failure's message.
     */
    public N_StreamMetaDataList getStreamMetaDataList(String id) {
        try {
            N_StreamMetaDataList list = new N_StreamMetaDataList();
            list.add(new N_StreamMetaData(StreamInfo.getInfo("https://www.youtube.com/watch?v=" + id)));
            return list;
        } catch (Exception e) {
            return new N_StreamMetaDataList(String.valueOf(e.getMessage()));
        }
    }
}
