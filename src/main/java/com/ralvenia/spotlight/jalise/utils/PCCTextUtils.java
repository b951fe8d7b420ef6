/*
 * Two TextView text helpers: one cuts a laid-out TextView's text after a given number of lines and
 * appends the ellipsis string resource; the other shortens a string to a maximum length,
 * preferring a word boundary.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.text.Layout;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

import java.text.BreakIterator;

public class PCCTextUtils {

    public static void setEndEllipsisHelper(TextView view, int maxLines) {

        // Nothing to do when the limit is not positive or the text already fits.
        if (maxLines <= 0 || view.getLineCount() <= maxLines) {
            return;
        }

        view.getPaint();
        // getLineCount is 0 until the view has a layout, so reaching this line means the layout
        // exists.
        Layout layout = view.getLayout();

        CharSequence text = view.getText();
        // Offset just past the last kept line; maxLines 2 takes the end of line index 1.
        int endPosition = layout.getLineEnd(maxLines - 1);

        // trim trailing newlines
        while (endPosition - 1 >= 0 && text.charAt(endPosition - 1) == '\n') {
            // Trailing newlines are dropped so the ellipsis sits on the last kept line instead of
            // starting a new one.
            endPosition--;
        }

        String ellipsis = view.getResources().getString(R.string.ellipsis);

        int numberOfCharactersToRemove = 0;

        if (endPosition - numberOfCharactersToRemove >= 0) {
            text = TextUtils
                    .concat(text.subSequence(0, endPosition - numberOfCharactersToRemove), ellipsis);
        } else {
            text = ellipsis;
        }

        // The shortened text replaces the view's text and triggers a new layout.
        view.setText(text);
    }

    public static String truncateWordwise(String str, int length) {
        // A null str throws NullPointerException here; empty or whitespace-only strings come back
        // unchanged.
        if (TextUtils.isEmpty(str.trim())) {
            return str;
        }
        if (str.length() > length) {
            BreakIterator boundary = BreakIterator.getWordInstance();
            boundary.setText(str);
            if (boundary.isBoundary(length)) {
                return str.substring(0, length).trim();
            } else {
                // For example "hello world" with length 8: offset 8 splits "world", preceding
                // returns 6, and the result is "hello".
                int truncPoint = boundary.preceding(length);
                // When the first word is longer than length there is no earlier boundary, so the
                // string is cut hard at length.
                if (truncPoint == 0) {
                    return str.substring(0, length);
                } else {
                    return str.substring(0, truncPoint).trim();
                }
            }
        } else {
            return str;
        }
    }

}
