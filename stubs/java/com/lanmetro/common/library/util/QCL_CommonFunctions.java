/*
 * Stand-in for the maker's XML helper: reads the text of the first element with a given tag from a
 * NAS reply. An absent tag gives "".
 */
package com.lanmetro.common.library.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QCL_CommonFunctions {
    private final String mXml;

    public QCL_CommonFunctions(String xml) {
        mXml = xml != null ? xml : "";
    }

    public String getTagValue(String tag) {
        Matcher matcher = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">",
                Pattern.DOTALL).matcher(mXml);
        if (!matcher.find()) {
            return "";
        }
        String value = matcher.group(1).trim();
        if (value.startsWith("<![CDATA[") && value.endsWith("]]>")) {
            return value.substring(9, value.length() - 3);
        }
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
