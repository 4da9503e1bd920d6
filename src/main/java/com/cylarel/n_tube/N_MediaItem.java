package com.cylarel.n_tube;

/**
 * A downloaded file in the list of downloads.
 */
public class N_MediaItem {
    public String path;
    public String title;
}
