/*
 * Wraps a suggestion adapter and, when topPadding or bottomPadding is above zero, adds an
 * invisible spacer row before or after the wrapped rows, shifting wrapped positions by one when a
 * header exists. The constructor registers an AdapterChangeObserver built with this adapter on the
 * wrapped adapter. getViewTypeCount hands out the header and footer view type numbers after the
 * wrapped adapter's own types, and getItemViewType reads those numbers. Each real row's
 * SpannableWidget is marked left, right or middle by its place in the wrapped list.
 */
package com.ralvenia.spotlight.jalise.search.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.ralvenia.spotlight.jalise.search.AdapterChangeObserver;
import com.ralvenia.spotlight.jalise.search.EdgeItemAdapter;
import com.ralvenia.spotlight.jalise.search.GenericSuggestionAdapter;
import com.ralvenia.spotlight.jalise.ui.widget.SpannableWidget;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public final class PaddedSuggestionAdapter<Type> extends BaseAdapter implements ListAdapter, EdgeItemAdapter {
    private final GenericSuggestionAdapter<Type> wrappedAdapter;
    /**
     * A value above zero turns on the matching spacer row and also becomes that row's padding in
     * pixels.
     */
    private final int topPadding, bottomPadding;
    /**
     * Looked up in every wrapped row view and cast to SpannableWidget in getView, so each wrapped
     * row layout must contain a view with this id.
     */
    private final int spannableWidgetId;

    public PaddedSuggestionAdapter(GenericSuggestionAdapter<Type> wrappedAdapter, int spannableWidgetId, int topPadding, int bottomPadding) {
        this.wrappedAdapter = wrappedAdapter;
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
        this.spannableWidgetId = spannableWidgetId;

        this.wrappedAdapter.registerDataSetObserver(new AdapterChangeObserver(this));
    }

    /**
     * Assigned only in getViewTypeCount; before that call both stay 0, which can collide with a
     * wrapped view type.
     */
    private int headerViewType, footerViewType;

    private final boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    private final boolean hasHeader() {
        return topPadding > 0;
    }

    private final boolean isFooterPosition(int position) {
        // Uses getCount, so the footer is always the last row, after the header and all wrapped
        // rows.
        return hasFooter() && position == getCount() - 1;
    }

    /**
     * With a header, adapter position 1 maps to wrapped position 0; without one, positions pass
     * through unchanged.
     */
    private final int toWrappedPosition(int position) {
        return position - (hasHeader() ? 1 : 0);
    }

    private final boolean hasFooter() {
        return bottomPadding > 0;
    }

    public GenericSuggestionAdapter<Type> getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override public boolean areAllItemsEnabled() {
        // Spacer rows report as disabled in isEnabled, so any spacer makes this false.
        return !hasHeader() && !hasFooter() && wrappedAdapter.areAllItemsEnabled();
    }

    @Override public void clear() {
        wrappedAdapter.clear();
    }

    @Override public int getCount() {
        int itemCount = (hasHeader() ? 1 : 0) + (hasFooter() ? 1 : 0);
        // An empty wrapped adapter yields 0 rows, so spacers never show alone; for example 3
        // wrapped items with both paddings gives 5 rows.
        return wrappedAdapter.isEmpty() ? 0 : wrappedAdapter.getCount() + itemCount;
    }

    @Override public Type getItem(int position) {
        // Spacer rows have no data item, so they return null.
        return isHeaderPosition(position) || isFooterPosition(position) ? null : wrappedAdapter.getItem(toWrappedPosition(position));
    }

    @Override public long getItemId(int position) {
        return isHeaderPosition(position) || isFooterPosition(position) ? 0 : wrappedAdapter.getItemId(toWrappedPosition(position));
    }

    @Override public int getItemViewType(int position) {
        // With a header and 2 wrapped rows, position 0 returns headerViewType, 1 and 2 return the
        // wrapped types, and 3 returns footerViewType.
        return isHeaderPosition(position) ? headerViewType : isFooterPosition(position) ? footerViewType : wrappedAdapter.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Header and footer rows are invisible spacers that only carry padding
        boolean padding = isHeaderPosition(position) || isFooterPosition(position);

        View listItem;
        if(padding) {
            // A fresh spacer view is built on every call; convertView is not reused for spacer
            // rows.
            listItem = new LinearLayout(parent.getContext());
            listItem.setLayoutParams(new AbsListView.LayoutParams(CommonStuff.matchWidthWrapHeightParams()));
            listItem.setVisibility(View.INVISIBLE);

            // A spacer carries only one padding: the header gets topPadding alone and the footer
            // gets bottomPadding alone.
            int topPadding = 0;
            int bottomPadding = this.bottomPadding;
            if (isHeaderPosition(position)) {
                topPadding = this.topPadding;
                bottomPadding = 0;
            }
            listItem.setPadding(0, topPadding, 0, bottomPadding);
        } else {
            listItem = wrappedAdapter.getView(toWrappedPosition(position), convertView, parent);
        }

        // Only wrapped rows have the SpannableWidget, so spacer rows skip this step.
        if (!padding) {
            int wrappedPosition = toWrappedPosition(position);
            SpannableWidget spannableWidget = (SpannableWidget) listItem.findViewById(spannableWidgetId);
            // With 3 wrapped items, wrapped position 0 is left, 2 is right and 1 is middle; with a
            // single item it is both left and right and not middle.
            spannableWidget.setLeft(wrappedPosition == 0);
            spannableWidget.setRight(wrappedPosition == wrappedAdapter.getCount() - 1);
            spannableWidget.setMiddle(wrappedPosition != 0 && wrappedPosition != wrappedAdapter.getCount() - 1);
            // Refreshes the drawable state so drawables that depend on the new left, right and
            // middle flags are redrawn.
            spannableWidget.refreshDrawableState();
        }

        return listItem;
    }

    @Override public int getViewTypeCount() {
        // If the wrapped adapter has 2 types and both spacers exist, the header gets type 2, the
        // footer gets type 3, and 4 is returned.
        int count = wrappedAdapter.getViewTypeCount();
        if (hasHeader()) {
            headerViewType = count++;
        }
        if (hasFooter()) {
            footerViewType = count++;
        }
        return count;
    }

    @Override public boolean isEmpty() {
        // Agrees with getCount, which returns 0 exactly when the wrapped adapter is empty.
        return wrappedAdapter.isEmpty();
    }

    @Override public boolean isEnabled(int position) {
        return !isHeaderPosition(position) && !isFooterPosition(position) && wrappedAdapter.isEnabled(toWrappedPosition(position));
    }
}
