package com.cylarel;

import com.github.kiulian.downloader.model.videos.VideoInfo;

/**
 * The result of N_GetYoutubeVideoTask, on the main thread: one of the two is called.
 */
public interface N_GetYoutubeListener {
    void onGet(VideoInfo videoInfo);

    void onError(String msg);
}
