/*
 * Looks up one video's info by id with YoutubeDownloader in doInBackground, then reports it in
 * onPostExecute to the listener. A VideoInfo goes to onGet, and a failure goes to onError with its
 * message.
 */
package com.cylarel;

import com.cylarel.n_youtube.n_AsyncTaskParallel;
import com.github.kiulian.downloader.YoutubeDownloader;
import com.github.kiulian.downloader.model.videos.VideoInfo;

/**
 * Gets a YouTube video's formats with java-youtube-downloader (tube engine "2").
 */
public class N_GetYoutubeVideoTask extends n_AsyncTaskParallel<Void, Void, VideoInfo> {
    private final String id;
    private final N_GetYoutubeListener listener;
    /**
     * Set only when doInBackground catches an exception; read in onPostExecute when the result is
     * null.
     */
    private String error;

    public N_GetYoutubeVideoTask(String id, N_GetYoutubeListener listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    protected VideoInfo doInBackground(Void... nothing) {
        try {
            return new YoutubeDownloader().getVideoInfo(id);
        } catch (Exception e) {
            // String.valueOf turns a missing message into the text "null".
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(VideoInfo videoInfo) {
        // A null that getVideoInfo returns without throwing also lands here, with error still
        // null.
        if (videoInfo == null) {
            listener.onError(error);
        } else {
            listener.onGet(videoInfo);
        }
    }
}
