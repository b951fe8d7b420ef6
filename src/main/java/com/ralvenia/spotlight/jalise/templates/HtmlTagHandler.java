package com.ralvenia.spotlight.jalise.templates;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * Adds list support to Html.fromHtml on platforms whose Html does not handle lists: ul and ol start
 * and end on a new line, and each li is a line with a bullet 8dp from its text.
 */
public class HtmlTagHandler implements Html.TagHandler {

    private final int mBulletGap;

    public HtmlTagHandler(Context context) {
        mBulletGap = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Marks where an open li starts.
     */
    private static class ListItem {
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if ("ul".equalsIgnoreCase(tag) || "ol".equalsIgnoreCase(tag)) {
            startNewLine(output);
        } else if ("li".equalsIgnoreCase(tag)) {
            if (opening) {
                startNewLine(output);
                output.setSpan(new ListItem(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                ListItem[] items = output.getSpans(0, output.length(), ListItem.class);
                startNewLine(output);
                if (items.length > 0) {
                    ListItem item = items[items.length - 1];
                    int start = output.getSpanStart(item);
                    output.removeSpan(item);
                    if (start < output.length()) {
                        output.setSpan(new BulletSpan(mBulletGap), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }

    private static void startNewLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }
}
