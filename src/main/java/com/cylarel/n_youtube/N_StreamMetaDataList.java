/*
 * Collects N_StreamMetaData entries for one lookup, optionally carrying an error message.
 * Instances are built inside the package, filled through add, and read by consumers through
 * isEmpty, getErrorMessage and getDesiredStream to tell a failure from a usable result.
 */
package com.cylarel.n_youtube;

import java.util.ArrayList;
import java.util.List;

 public class N_StreamMetaDataList {

    private List<N_StreamMetaData> streamMetaDatas;
    private String errorMessage = null;

    N_StreamMetaDataList() {
        this.streamMetaDatas = new ArrayList<>();
    }

    /**
     * Error form: the list starts empty, so isEmpty is true and a consumer takes the error path
     * with this message.
     */
    N_StreamMetaDataList(final String errorMessage) {
        this.errorMessage = errorMessage;
        this.streamMetaDatas = new ArrayList<>();
    }

    /**
     * Returns the first entry, or null on an empty list.
     */
    private N_StreamMetaData getDesiredStream() {
        for (N_StreamMetaData m : streamMetaDatas) {
            return m;
        }
        return null;
    }


    /**
     * Delegates to the no-argument overload, so the result is the first stored entry.
     */
    public N_StreamMetaData getDesiredStream(boolean muxedOnly) {
        return getDesiredStream();
    }

    @Override
    public String toString() {

        StringBuilder str = new StringBuilder();
        for (N_StreamMetaData m : streamMetaDatas) {
            // Each entry is followed by a dashed separator line, so an empty list prints as an
            // empty string.
            str.append(m.toString()).append("-----------------\n");
        }
        return str.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void add(N_StreamMetaData streamMetaData) {
        streamMetaDatas.add(streamMetaData);
    }

    public boolean isEmpty() {
        return streamMetaDatas.isEmpty();
    }
}
