/*
 * Background task that loads the stream list for a video id through N_NewPipeService, then on the
 * main thread hands the listener either an error message or the entry chosen by
 * getDesiredStream(forDownload). Start it with executeInParallel from the base class to run it on
 * the shared thread pool.
 */
package com.cylarel.n_youtube;

public class N_GetVideoStreamTask extends n_AsyncTaskParallel<Void, Exception, N_StreamMetaDataList> {

    private String id;
    private final N_GetDesiredStreamListener listener;
    private final boolean forDownload;

    public N_GetVideoStreamTask(String id, N_GetDesiredStreamListener listener, boolean forDownload) {
        this.id = id;
        this.listener = listener;
        this.forDownload = forDownload;
    }

    @Override
    protected N_StreamMetaDataList doInBackground(Void... nothing) {
        return N_NewPipeService.get().getStreamMetaDataList(id);
    }

    @Override
    protected void onPostExecute(N_StreamMetaDataList list) {
        // A null list, like an empty one, goes to the error callback, with no message.
        if (list == null || list.isEmpty()) {
            listener.onGetDesiredStreamError(list == null ? null : list.getErrorMessage());
        } else {
            // Only non-empty lists reach here, so the first entry is returned and it is never
            // null.
            N_StreamMetaData metaData = list.getDesiredStream(forDownload);
            listener.onGetDesiredStream(metaData);
        }
    }
}
