package com.cylarel.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls text out of pages with a regex whose first group is the wanted part.
 */
public class N_regex {

    /**
     * First group of the first match, or "" when nothing matches.
     */
    public static String getBack(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * First group of every match, in order.
     */
    public static ArrayList<String> getBackArray(String text, String regex) {
        ArrayList<String> list = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }
}
