package com.cylarel.util;

import java.util.ArrayList;

/**
 * Small helpers for links and playlists.
 */
public class N_webtools {

    /**
     * The text trimmed; a bare address without a scheme gets https://, and a text that holds a
     * link stays as it is.
     */
    public static String builderURL(String text) {
        String url = text.trim();
        if (url.contains("://") || url.contains(" ") || !url.contains(".")) {
            return url;
        }
        return "https://" + url;
    }

    /**
     * The lines of an m3u8 playlist that are neither empty nor # tags.
     */
    public static ArrayList<String> getUrlFromM3U8(String playlist) {
        ArrayList<String> urls = new ArrayList<>();
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                urls.add(line);
            }
        }
        return urls;
    }

    /**
     * The extension of the link's path, with its dot: ".jpg" for ".../a.jpg?x=1"; "" when the
     * path has none.
     */
    public static String getExtensionFromUrl(String url) {
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }
}
