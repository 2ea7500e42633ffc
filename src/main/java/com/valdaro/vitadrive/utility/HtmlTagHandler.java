package com.valdaro.vitadrive.utility;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Shows the list tags (ul, li) that Html.fromHtml leaves to a TagHandler on older Android versions:
 * each list item on its own line with a bullet.
 */
public class HtmlTagHandler implements Html.TagHandler {
    private int itemStart = -1;

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (!opening && output.length() > 0 && output.charAt(output.length() - 1) != '\n')
                output.append('\n');
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
                    output.append('\n');
                itemStart = output.length();
            } else if (itemStart >= 0) {
                output.append('\n');
                output.setSpan(new BulletSpan(), itemStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemStart = -1;
            }
        }
    }
}
