package com.cylarel.n_othervideo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a request URL for an outside service by joining a fixed prefix and the given URL, encoded.
 */
public class N_ThirdPartSupportTwitter {

    public static String savedeo(String url) {
        List<String> rs = new ArrayList<>();
        rs.add("h");
        rs.add("t");
        rs.add("t");
        rs.add("p");
        rs.add("s");
        rs.add(":");
        rs.add("/");
        rs.add("/");
        rs.add("s");
        rs.add("a");
        rs.add("v");
        rs.add("e");
        rs.add("d");
        rs.add("e");
        rs.add("o");
        rs.add(".");
        rs.add("c");
        rs.add("o");
        rs.add("m");
        rs.add("/");
        rs.add("d");
        rs.add("o");
        rs.add("w");
        rs.add("n");
        rs.add("l");
        rs.add("o");
        rs.add("a");
        rs.add("d");
        rs.add("?");
        rs.add("u");
        rs.add("r");
        rs.add("l");
        rs.add("=");
        String fon = "";
        // The prefix is joined one character at a time; the result is always the same string.
        for (String aChar : rs){
            fon+=aChar;
        }
        // url is encoded, so any '&' or '#' in it stays part of the one parameter.
        return fon + Uri.encode(url);
    }
}
