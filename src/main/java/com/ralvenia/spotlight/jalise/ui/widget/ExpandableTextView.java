/*
 * Adds a collapsed and an expanded state to the ellipsizing text view. Collapsed shows
 * maxLinesWhenCollapsed lines with the ellipsis; expanded shows the full original text with no
 * line limit. Clicking the ellipsis toggles between them through onEllipsisTextClick. Each change
 * measures a start and a target height and runs a HeightAnimator between them, and isAnimating
 * blocks further changes until that animation ends. State and height listener are updated when the
 * change starts, not when it finishes.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.animations.HeightAnimator;

import icepick.Icepick;

import java.util.concurrent.atomic.AtomicBoolean;

public class ExpandableTextView extends EllipsizeTextView {

  /**
   * Cached so the initial state attribute can be mapped by ordinal.
   */
  public static final State[] STATE_VALUES = State.values();

  State initialState = State.COLLAPSED;
  int maxLinesWhenCollapsed = 2;
  boolean isExpandable = true;
  boolean isCollapsible = true;
  boolean toggleStateOnClick = true;
  boolean animateOnEllipsisTextClick = true;
  State state = State.COLLAPSED;
  private final int maxLinesWhenExpanded = Integer.MAX_VALUE;
  private final AtomicBoolean isAnimating = new AtomicBoolean(false);
  private OnHeightChangeListener heightChangeListener;

  public ExpandableTextView(Context context) {
    this(context, null);
  }

  public ExpandableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void changeHeight(int fromHeight, int toHeight, boolean animate,
      Animator.AnimatorListener animatorListener) {
    final HeightAnimator animator = new HeightAnimator(this, fromHeight, toHeight);
    if (animatorListener != null) animator.addListener(animatorListener);
    if (!animate) animator.setDuration(0);
    animator.start();
  }

  private void heightChanged(int oldHeight, int newHeight) {
    if (heightChangeListener == null) return;
    heightChangeListener.onHeightChanged(this, oldHeight, newHeight);
  }

  /**
   * Measures the collapsed height under the collapsed line limit, then lifts the limit again so
   * the full text stays visible while the height shrinks. When the animation ends, the limit comes
   * back and ellipsizing resets the text. With animate false the duration is 0.
   */
  public void collapse(boolean animate) {
    if (!isCollapsible) return;
    if (state == State.EXPANDED && !isAnimating.get()) {
      int start = getMeasuredHeight();
      setMaxLines(maxLinesWhenCollapsed);
      measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      int end = getMeasuredHeight();
      setMaxLines(maxLinesWhenExpanded);
      isAnimating.set(true);
      changeHeight(start, end, animate, new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
          setMaxLines(maxLinesWhenCollapsed);
          setShouldEllipsize(true);
          isAnimating.set(false);
        }
      });
      state = State.COLLAPSED;
      heightChanged(start, end);
    }
  }

  /**
   * Restores the full text with ellipsizing off and measures its height at the current width. It
   * then fixes the layout height to that value, which alone sets the size when animate is false.
   */
  public void expand(boolean animate) {
    if (!isExpandable) return;
    if (state == State.COLLAPSED && !isAnimating.get()) {
      int start = getMeasuredHeight();
      setShouldEllipsize(false);
      setMaxLines(maxLinesWhenExpanded);
      setText(getOriginalText());
      // Measuring needs a real width. Here it returns with the full text shown, the state still
      // COLLAPSED and no listener call.
      if (!ViewCompat.isAttachedToWindow(this) || getWidth() <= 0) return;
      measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      int end = getMeasuredHeight();
      ViewGroup.LayoutParams lp = getLayoutParams();
      lp.height = end;
      requestLayout();
      if (animate) {
        isAnimating.set(true);
        changeHeight(start, end, true, new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            isAnimating.set(false);
          }
        });
      }
      state = State.EXPANDED;
      heightChanged(start, end);
    }
  }

  public int getMaxLinesWhenCollapsed() {
    return maxLinesWhenCollapsed;
  }

  /**
   * The setMaxLines calls at the end override any android:maxLines value the superclass read.
   * Collapsed uses 2 lines unless the attribute says otherwise.
   */
  public void init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a =
          context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView, 0, 0);
      // Ordinal 1 maps to EXPANDED. Out of range values keep COLLAPSED. The state field itself is
      // set below from initialState.
      int initialStateOrdinal = a.getInt(0, initialState.ordinal());
      if (initialStateOrdinal >= 0 && initialStateOrdinal < STATE_VALUES.length) {
        initialState = STATE_VALUES[initialStateOrdinal];
      }
      isExpandable = a.getBoolean(1, isExpandable);
      isCollapsible = a.getBoolean(2, isCollapsible);
      maxLinesWhenCollapsed =
          a.getInt(3, maxLinesWhenCollapsed);
      toggleStateOnClick =
          a.getBoolean(4, toggleStateOnClick);
      animateOnEllipsisTextClick = (a.getBoolean(
          5, animateOnEllipsisTextClick));
      a.recycle();
    }
    if (initialState == State.EXPANDED) {
      state = State.EXPANDED;
      setMaxLines(maxLinesWhenExpanded);
    } else {
      setMaxLines(maxLinesWhenCollapsed);
    }
  }

  public boolean isExpanded() {
    return state == State.EXPANDED;
  }

  /**
   * The clickable ellipsis span calls this hook before its external listener. Any state other than
   * EXPANDED counts as collapsed.
   */
  @Override public void onEllipsisTextClick() {
    if (toggleStateOnClick) {
      if (state != State.EXPANDED) {
        expand(animateOnEllipsisTextClick);
      } else {
        collapse(animateOnEllipsisTextClick);
      }
    }
  }

  @Override public void onRestoreInstanceState(Parcelable Parcel) {
    super.onRestoreInstanceState(Icepick.restoreInstanceState(this, Parcel));
  }

  @Override public Parcelable onSaveInstanceState() {
    return Icepick.saveInstanceState(this, super.onSaveInstanceState());
  }

  public void setIsCollapsible(boolean isCollapsible) {
    this.isCollapsible = isCollapsible;
  }

  public void setIsExpandable(boolean isExpandable) {
    this.isExpandable = isExpandable;
  }

  /**
   * While expanded the value is only stored, and it takes effect at the next collapse.
   */
  public void setMaxLinesWhenCollapsed(int maxLinesWhenCollapsed) {
    this.maxLinesWhenCollapsed = maxLinesWhenCollapsed;
    if (state == State.COLLAPSED) {
      setMaxLines(maxLinesWhenCollapsed);
    }
  }

  public void setOnHeightChangedListener(OnHeightChangeListener heightChangeListener) {
    this.heightChangeListener = heightChangeListener;
  }

  public enum State {
    COLLAPSED, EXPANDED
  }

  public interface OnHeightChangeListener {
    void onHeightChanged(ExpandableTextView textView, int prevHeight, int currentHeight);
  }
}
