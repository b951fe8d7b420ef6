package com.ralvenia.spotlight.jalise.text;

import android.text.style.ClickableSpan;

/**
 * ClickableSpan for text that also has to be reachable by accessibility services, which offer the
 * ClickableSpans of a TextView as actions.
 */
public abstract class AccessibleClickableSpan extends ClickableSpan {
}
