/*
 * A LinearLayout that shows the search terms and location together in one formatted line, and
 * exposes its text field and filter button, which are looked up once inflation finishes. While
 * attached to a window it holds an OverlayTermsBroadcastReceiver registered with its context and
 * seeded with the current terms and location. When the receiver reports a change, the listener
 * copies both values back and redraws the text. The setters store a value and redraw at once.
 */
package com.ralvenia.spotlight.jalise.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.search.SearchOverlay;

public class ToolbarSearch extends LinearLayout {
    /**
     * Either may be null; refreshText substitutes a fallback for display.
     */
    private CharSequence terms, location;
    private SearchOverlay.OverlayTermsBroadcastReceiver termsReceiver;

    public ToolbarSearch(Context context) {
        this(context, null);
    }

    public ToolbarSearch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolbarSearch(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public void refreshText() {
        CharSequence sequence1 = terms;
        CharSequence sequence2 = location;

        // A null or empty location is shown as the current_location string.
        if (sequence2 == null || TextUtils.isEmpty(sequence2)) {
            sequence2 = getContext().getString(R.string.current_location);
        }

        if (sequence1 == null) {
            sequence1 = "";
        }

        // Both values are HTML-escaped before they go into the formatted resource, so
        // Html.fromHtml renders only the resource's own markup; textField is set in
        // onFinishInflate, so this must not run before inflation finishes.
        textField.setText(Html.fromHtml(getContext().getString(R.string.xsearch_xlocation,
                TextUtils.htmlEncode(sequence1.toString()), TextUtils.htmlEncode(sequence2.toString()))));
    }

    public View getFilterButton() {
        return filterButton;
    }

    public View getTextField() {
        return textField;
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Unregisters any receiver left from an earlier attach, so only one is registered at a
        // time.
        if (termsReceiver != null) {
            termsReceiver.unregister(getContext());
        }

        // The new receiver starts from the terms and location this view currently holds.
        termsReceiver = new SearchOverlay.OverlayTermsBroadcastReceiver(termsListener, terms, location);
        termsReceiver.register(getContext());
    }

    @Override @SuppressLint("MissingSuperCall")
    protected void onDetachedFromWindow() {
        // The receiver reference is kept after unregistering; onAttachedToWindow unregisters it
        // again before replacing it.
        if (termsReceiver != null) {
            termsReceiver.unregister(getContext());
        }
        super.onDetachedFromWindow();
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        textField = (TextView) findViewById(R.id.toolbar_search_text);
        filterButton = (Button) findViewById(R.id.toolbar_search_filter);
    }

    private TextView textField;
    private Button filterButton;

    public void setLocation(CharSequence location) {
        this.location = location;
        refreshText();
    }

    public void setTerms(CharSequence terms) {
        this.terms = terms;
        refreshText();
    }

    /**
     * Pulls both values from the active receiver, so a change to either one redraws the full line.
     */
    private SearchOverlay.OverlayTermsBroadcastReceiver.TermsListener termsListener = new SearchOverlay.OverlayTermsBroadcastReceiver.TermsListener() {
        @Override public void onTermsChanged() {
            location = termsReceiver.getLocation();
            terms = termsReceiver.getTerms();
            refreshText();
        }
    };
}
