/*
 * A frame that inflates a layout holding a title, a vertical container, a divider and an expand
 * button. Views go into the container through addViewToContainer, and the addView overrides limit
 * the frame itself to one direct child. While collapsed, only the first
 * maxViewsVisibleWhenCollapsed container views show, and the button and divider appear when any
 * view is hidden. Expanding shows every view and hides the button, whose click is the way to
 * expand.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

import java.security.InvalidParameterException;

/**
 * ExpandableView provides a container that allows collapsing of a certain number of even views by hiding them
 * and displaying an expand arrow to expand the contents into place
 */
public class ExpandableView extends FrameLayout {

  protected ImageButton expandButton;
  protected LinearLayoutCompat container;
  protected TextView title;
  protected ImageView divider;

  private OnExpandStateChangedListener listener;
  /**
   * Count of leading container views kept visible while collapsed; 3 unless the attribute or
   * setter changes it.
   */
  private int maxViewsVisibleWhenCollapsed;
  private boolean expanded;

  public ExpandableView(Context context) {
    super(context);
    init(null);
  }

  public ExpandableView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  /**
   * Null attrs yields the defaults. The container is still empty here, so the start state
   * attribute only affects views added later.
   */
  private void init(AttributeSet attrs) {
    maxViewsVisibleWhenCollapsed = 3;
    expanded = false;

    {
      TypedArray a = getContext().getTheme()
          .obtainStyledAttributes(attrs, R.styleable.ExpandableView, 0, 0);
      try {
        int containerLayoutResId = a.getResourceId(0, R.layout.infra_expandable_view);
        boolean showDividers = a.getBoolean(1, true);
        int dividerDrawableId = a.getResourceId(2, R.drawable.infra_expandable_view_divider);
        maxViewsVisibleWhenCollapsed = a.getInteger(3, 3);
        expanded = a.getBoolean(4, false);

        // When the inflated layout has a single root, it takes the one allowed child slot through
        // the addView overrides, so any further direct child throws.
        View contentView = LayoutInflater.from(getContext()).inflate(containerLayoutResId, this, true);
        container = (LinearLayoutCompat) contentView.findViewById(R.id.infra_expandable_view_container);
        divider = (ImageView) contentView.findViewById(R.id.infra_expandable_button_divider);
        expandButton = (ImageButton) contentView.findViewById(R.id.infra_expandable_view_button);
        title = (TextView) contentView.findViewById(R.id.infra_expandable_view_title);
        if (showDividers) {
          container.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
          container.setDividerDrawable(getResources().getDrawable(dividerDrawableId));
        }
        expandButton.setOnClickListener(new OnClickListener() {
          @Override public void onClick(View v) {
            expand();
          }
        });
        expandButton.setVisibility(GONE);
        divider.setVisibility(GONE);


      } finally {
        a.recycle();
      }
    }
  }

  /**
   * Throws once a child already exists. Other views belong in the container via
   * addViewToContainer.
   */
  @Override public void addView(View child) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(
          "ExpandableView cannot host more than 1 child view. Use addViewToContainer to add child views to the expandable container");
    }
    super.addView(child);
  }

  /**
   * Each addView overload keeps the same one-child rule.
   */
  @Override public void addView(View child, int index) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(
          "ExpandableView cannot host more than 1 child view. Use addViewToContainer to add child views to the expandable container");
    }
    super.addView(child, index);
  }

  @Override public void addView(View child, int width, int height) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(
          "ExpandableView cannot host more than 1 child view. Use addViewToContainer to add child views to the expandable container");
    }
    super.addView(child, width, height);
  }

  @Override public void addView(View child, int index, ViewGroup.LayoutParams params) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(
          "ExpandableView cannot host more than 1 child view. Use addViewToContainer to add child views to the expandable container");
    }
    super.addView(child, index, params);
  }

  @Override public void addView(View child, ViewGroup.LayoutParams params) {
    if (getChildCount() > 0) {
      throw new IllegalStateException(
          "ExpandableView cannot host more than 1 child view. Use addViewToContainer to add child views to the expandable container");
    }
    super.addView(child, params);
  }

  /**
   * Example: with the limit 3, the fourth view brings the count to 4 > 3, so it is hidden and the
   * button shows. While expanded, added views stay visible.
   */
  public void addViewToContainer(View view) {
    container.addView(view);
    if (!expanded && container.getChildCount() > maxViewsVisibleWhenCollapsed) {
      view.setVisibility(GONE);
      expandButton.setVisibility(VISIBLE);
      divider.setVisibility(VISIBLE);
    }
  }

  public void collapse() {
    if (isExpanded()) {
      for (int childIndex = maxViewsVisibleWhenCollapsed; childIndex < container.getChildCount(); childIndex++) {
        container.getChildAt(childIndex).setVisibility(GONE);
      }
      // With no view past the limit the button stays hidden, as every path that sets expanded also
      // hides it.
      if (container.getChildCount() > maxViewsVisibleWhenCollapsed) {
        expandButton.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
      }
      if (listener != null) {
        listener.onCollapse();
      }
      expanded = false;
      invalidate();
      requestLayout();
    }
  }

  public void expand() {
    if (!isExpanded()) {
      for (int childIndex = maxViewsVisibleWhenCollapsed; childIndex < container.getChildCount(); childIndex++) {
        container.getChildAt(childIndex).setVisibility(VISIBLE);
      }
      expandButton.setVisibility(GONE);
      divider.setVisibility(GONE);
      if (listener != null) {
        listener.onExpand();
      }
      expanded = true;
      invalidate();
      requestLayout();
    }
  }

  public LinearLayoutCompat getContainer() {
    return container;
  }

  public int getMaxViewsVisibleWhenCollapsed() {
    return maxViewsVisibleWhenCollapsed;
  }

  public boolean isExpanded() {
    return expanded;
  }

  /**
   * The expanded flag keeps its value, so views added later follow the current state.
   */
  public void removeAllViewsFromContainer() {
    container.removeAllViews();
    expandButton.setVisibility(GONE);
    divider.setVisibility(GONE);
  }

  /**
   * Replaces the button's click listener with one that calls expand.
   */
  public void removeExpandButtonTrackingControl() {
    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        expand();
      }
    });
  }

  /**
   * Replaces the button's click listener with one that calls expand.
   */
  public void setExpandButtonTrackingControl() {
    expandButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        expand();
      }
    });
  }

  /**
   * Only the indices between the old and the new limit change visibility, and the button shows
   * when any view lies past the new limit. While expanded the value is just stored for the next
   * collapse. Example: with 5 views, going from 3 to 1 hides indices 1 and 2 and keeps the button
   * shown.
   */
  public void setMaxViewsVisibleWhenCollapsed(int max) {
    if (max < 0) throw new InvalidParameterException(
        "Cannot set maximum views visible when collapsed to be negative");
    if (!expanded) {
      if (max < maxViewsVisibleWhenCollapsed) {
        for (int childIndex = max; childIndex < maxViewsVisibleWhenCollapsed && childIndex < container.getChildCount();
            childIndex++) {
          container.getChildAt(childIndex).setVisibility(GONE);
        }
      } else {
        for (int childIndex = maxViewsVisibleWhenCollapsed; childIndex < max && childIndex < container.getChildCount();
            childIndex++) {
          container.getChildAt(childIndex).setVisibility(VISIBLE);
        }
      }
      if (container.getChildCount() > max) {
        expandButton.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
      } else {
        expandButton.setVisibility(GONE);
        divider.setVisibility(GONE);
      }
    }

    maxViewsVisibleWhenCollapsed = max;
  }

  public void setOnExpandStateChangedListener(OnExpandStateChangedListener listener) {
    this.listener = listener;
  }

  public void setTitleAndUpdateVisibility(CharSequence text) {
    ViewUtils.setTextAndUpdateVisibility(title, text);
  }

  /**
   * Both callbacks run before the expanded flag changes, so isExpanded still reports the old state
   * inside them.
   */
  public interface OnExpandStateChangedListener {
    void onCollapse();

    void onExpand();
  }
}
