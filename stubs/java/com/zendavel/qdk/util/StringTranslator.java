/*
 * Stand-in for the maker's string helper.
 */
package com.zendavel.qdk.util;

public class StringTranslator {
    /** Removes spaces, tabs and line breaks. */
    public static String replaceBlank(String text) {
        return text == null ? "" : text.replaceAll("\\s", "");
    }
}
