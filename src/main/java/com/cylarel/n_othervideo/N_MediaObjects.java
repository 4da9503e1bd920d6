/*
 * Holds the image links, video links and text of one tweet, all set once in the constructor.
 */
package com.cylarel.n_othervideo;

import java.util.ArrayList;

/**
 * The images, videos and text of one tweet.
 */
public class N_MediaObjects {
    /**
     * The getters return these lists themselves, so a caller's changes to them show in this
     * object.
     */
    private final ArrayList<String> imagelist;
    private final ArrayList<String> videolist;
    private final String text;

    /**
     * Nothing is checked or copied; the lists and text are kept as given.
     */
    public N_MediaObjects(ArrayList<String> imagelist, ArrayList<String> videolist, String text) {
        this.imagelist = imagelist;
        this.videolist = videolist;
        this.text = text;
    }

    public ArrayList<String> getImagelist() {
        return imagelist;
    }

    public ArrayList<String> getVideolist() {
        return videolist;
    }

    public String getText() {
        return text;
    }
}
