/*
 * Callback pair receiving either the chosen stream or an error message.
 */
package com.cylarel.n_youtube;

public interface N_GetDesiredStreamListener {
    void onGetDesiredStream(N_StreamMetaData streamMetaData);
    void onGetDesiredStreamError(String error);
}
