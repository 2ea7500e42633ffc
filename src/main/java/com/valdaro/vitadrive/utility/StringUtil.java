/*
 * Small string checks and a builder for HTML unordered lists.
 */
package com.valdaro.vitadrive.utility;

import android.text.TextUtils;

import java.util.List;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isRequiredLength(String text, int length) {
        // Length must match exactly: "1234" with 4 is true, with 5 false; null is always false.
        return text != null && text.length() == length;
    }

    /** The items as an HTML unordered list (ul/li tags, shown with HtmlTagHandler). */
    public static String getHtmlUnOrderedList(List<String> items) {
        StringBuilder html = new StringBuilder("<ul>");
        // Each item is HTML-encoded, so "<" becomes "&lt;" and cannot open a tag; a null list
        // gives just "<ul></ul>".
        if (items != null)
            for (String item : items)
                html.append("<li>").append(TextUtils.htmlEncode(item)).append("</li>");
        return html.append("</ul>").toString();
    }
}
