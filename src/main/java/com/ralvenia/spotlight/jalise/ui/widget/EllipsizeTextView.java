/*
 * Shows the text it is given but, once the laid-out text runs past maxLines, replaces it on screen
 * with a prefix cut to fit plus a clickable ellipsis. setText records the full text and marks the
 * view stale. The next onMeasure then calls ellipsize, which picks the cut from the current
 * Layout, sets the shortened text and measures again. Clicking the ellipsis runs the
 * onEllipsisTextClick hook and then the listener.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.text.AccessibleClickableSpan;
import com.ralvenia.spotlight.jalise.text.ArtDecoTextAppearanceSpan;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import icepick.Icepick;

import java.text.BreakIterator;

public class EllipsizeTextView extends AppCompatTextView {

  CharSequence ellipsisText;
  int ellipsisTextColor;
  /**
   * Read from android:maxLines or set by setMaxLines. It stays 0 when the view is built without
   * attributes, and ellipsize does nothing while it is 0.
   */
  int maxLines;
  boolean onlyTruncateAfterWord = true;
  int ellipsisTextAppearance = R.style.TextAppearance_ArtDeco_Caption2;
  /**
   * Last full text passed to setText. It is used to start over from the full text when the
   * settings or the configuration change.
   */
  CharSequence originalText = "";
  boolean shouldEllipsize = true;
  /**
   * Set by each setText and cleared by the next onMeasure, so ellipsizing runs once per text
   * change.
   */
  private boolean stale = true;
  private String ellipsisTextString;
  private OnEllipsisTextClickListener onEllipsisTextClickListener;
  private OnEllipsizeListener onEllipsizeListener;

  public EllipsizeTextView(Context context) {
    this(context, null);
  }

  public EllipsizeTextView(Context context, AttributeSet attrs) {
    //noinspection RestrictedApi
    super(context, attrs);
    init(context, attrs);
  }

  private final BreakIterator wordIterator = BreakIterator.getWordInstance();

  /**
   * One instance is reused on every new ellipsis string. updateDrawState skips super, so the span
   * adds neither underline nor link color, and the look comes from the appearance span.
   */
  private final AccessibleClickableSpan clickableSpan = new AccessibleClickableSpan() {
    @Override public void updateDrawState(TextPaint ds) {
      ds.setUnderlineText(false);
    }

    @Override public void onClick(View view) {
      onEllipsisTextClick();
      if (onEllipsisTextClickListener != null) onEllipsisTextClickListener.onEllipsisTextClick();
    }
  };

  private void addClickableSpanOnEllipsisText(SpannableString ellipsisTextString) {
    ellipsisTextString.setSpan(clickableSpan, 0, ellipsisTextString.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    ViewUtils.makeSpansClickable(this);
  }

  private int calculateLastCharIndex(String originalText) {
    Layout layout = getLayout();
    if (layout == null) return -1;
    TextPaint paint = getPaint();
    int lastCharIndex = trimEndingNewlineChars(originalText, layout.getLineEnd(maxLines - 1));
    float ellipsisTextWidth = paint.measureText(ellipsisTextString);
    float lastLineWidth = layout.getLineWidth(maxLines - 1);
    float viewWidth = layout.getWidth();
    int previousLineEnd = layout.getLineEnd(maxLines - 2);
    int lastLineCharCount = lastCharIndex - previousLineEnd;

    boolean isLastLineValid =
        previousLineEnd >= 0 && previousLineEnd <= lastCharIndex && lastCharIndex <= originalText.length();

    if (ellipsisTextWidth + lastLineWidth > viewWidth && isLastLineValid) {
      int lineCharCount = paint.breakText(originalText, previousLineEnd, lastCharIndex,
          true, viewWidth - ellipsisTextWidth, null);
      lastCharIndex -= (lastLineCharCount - lineCharCount);
    }
    // The cut then backs up to an earlier word end, but never before the start of the last visible
    // line.
    if (onlyTruncateAfterWord || originalText.charAt(lastCharIndex - 1) == ' ') {
      return findEndOfPreviousWord(originalText, lastCharIndex, previousLineEnd);
    }
    return lastCharIndex;
  }

  /**
   * When the layout has more lines than maxLines, this sets the cut prefix plus the ellipsis. That
   * setText keeps originalText because the new text ends with the ellipsis. The listener gets true
   * after a cut, false when none is needed, and no call when the cut index is -1.
   */
  private void ellipsize() {
    int lines = getLineCount();
    if (shouldEllipsize && maxLines > 0 && lines > maxLines) {
      CharSequence original = getText();
      int endPosition = calculateLastCharIndex(original.toString());
      if (endPosition != -1) {
        CharSequence newText;
        if (endPosition >= 0) {
          CharSequence subString = original.subSequence(0, endPosition);
          newText = TextUtils.concat(subString, ellipsisText);
        } else {
          newText = ellipsisText;
        }
        setText(newText);
        if (onEllipsizeListener != null) onEllipsizeListener.onEllipsize(true);
      }
    } else {
      if (onEllipsizeListener != null) onEllipsizeListener.onEllipsize(false);
    }
  }

  /**
   * Steps back over word boundaries until one directly follows a letter or digit, so trailing
   * spaces and punctuation drop off. Example: in "brown fox" cut inside "fox", the first boundary
   * is at 6 and follows a space, so the walk moves to 5, after "brown". Clamping to
   * earliestAllowedIndex also covers BreakIterator.DONE.
   */
  private int findEndOfPreviousWord(String text, int startIndex, int earliestAllowedIndex) {
    wordIterator.setText(text);
    int start = wordIterator.preceding(startIndex);
    while (start - 1 > earliestAllowedIndex && !Character.isLetterOrDigit(text.charAt(start - 1))) {
      start = wordIterator.preceding(start);
    }
    return Math.max(start, earliestAllowedIndex);
  }

  /**
   * Order matters: the plain ellipsis text must be set first, because setEllipsisTextSpan wraps
   * whatever ellipsisText holds.
   */
  private void init(Context context, AttributeSet attrs) {
    String ellipsisText = null;
    if (attrs != null) {
      TypedArray styleAttributes = context.obtainStyledAttributes(attrs, new int[]{ /*maxLines*/
          android.R.attr.maxLines
      });
      maxLines = styleAttributes.getInt(0, Integer.MAX_VALUE);
      styleAttributes.recycle();

      TypedArray typedArrayAttributes =
          context.getTheme().obtainStyledAttributes(attrs, R.styleable.EllipsizeTextView, 0, 0);
      ellipsisText = typedArrayAttributes.getString(0);
      onlyTruncateAfterWord =
          typedArrayAttributes.getBoolean(1,
              onlyTruncateAfterWord);
      ellipsisTextColor =
          typedArrayAttributes.getColor(2,
              ContextCompat.getColor(context, R.color.link_color));
      ellipsisTextAppearance =
          typedArrayAttributes.getResourceId(3,
              ellipsisTextAppearance);
      typedArrayAttributes.recycle();
    }
    if (ellipsisText == null) {
      ellipsisText = getResources().getString(R.string.infra_ellipsizing_text_view_ellipsis_text);
    }
    // The superclass constructor set the XML text while ellipsisText was still null, and the field
    // initializer then reset this field, so the text is captured here.
    originalText = getText();
    setEllipsisText(ellipsisText);
    setEllipsisTextSpan(
        new ArtDecoTextAppearanceSpan(this, ellipsisTextAppearance, ellipsisTextColor));
  }

  /**
   * Example: in "abc\n\ndef" with lineEnd 4, index 3 is a newline, so the result is 3. Nothing is
   * trimmed when lineEnd equals the text length.
   */
  private int trimEndingNewlineChars(CharSequence text, int lineEnd) {
    int end = lineEnd;
    int length = text.length();
    while (end - 1 >= 0 && text.charAt(end - 1) == '\n' && end < length) {
      end--;
    }
    return end;
  }

  public CharSequence getEllipsisText() {
    return ellipsisText;
  }

  public int getMaxLinesCompat() {
    return maxLines;
  }

  public CharSequence getOriginalText() {
    return originalText;
  }

  /**
   * Passing originalText rather than the shown text makes the cut start again from the full text.
   */
  @Override protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // ellipsization must be called, because of the new width of the widget
    setText(originalText);
  }

  protected void onEllipsisTextClick() {
  }

  /**
   * The first measure builds the layout that ellipsize reads. Only while stale does a second
   * measure, with unspecified height, size the view to the shortened text.
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (stale) {
      ViewGroup.LayoutParams lp = getLayoutParams();
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; // unrestrained the height
      ellipsize();                                        // ellipsize to intermediate text
      super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
      stale = false;
    }
  }

  @Override public void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
  }

  @Override public Parcelable onSaveInstanceState() {
    return Icepick.saveInstanceState(this, super.onSaveInstanceState());
  }

  /**
   * Before the first layout this changes no text; the next onMeasure applies it.
   */
  public void setEllipsisText(CharSequence ellipsisText) {
    this.ellipsisText = ellipsisText;
    this.ellipsisTextString = ellipsisText.toString();
    ellipsize();
  }

  public void setEllipsisTextAppearance(int ellipsisTextAppearance) {
    if (this.ellipsisTextAppearance != ellipsisTextAppearance) {
      this.ellipsisTextAppearance = ellipsisTextAppearance;
      setEllipsisTextSpan(
          new ArtDecoTextAppearanceSpan(this, this.ellipsisTextAppearance, ellipsisTextColor));
    }
  }

  /**
   * Copies the current ellipsis text, covers its full length with the given span and the clickable
   * span, then installs the copy.
   */
  public void setEllipsisTextSpan(Object ellipsisTextSpan) {
    SpannableString ellipsisSpannableString = new SpannableString(ellipsisText);
    ellipsisSpannableString.setSpan(ellipsisTextSpan, 0, this.ellipsisText.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    addClickableSpanOnEllipsisText(ellipsisSpannableString);
    setEllipsisText(ellipsisSpannableString);
  }

  @Override public void setMaxLines(int maxLines) {
    this.maxLines = maxLines;
    super.setMaxLines(maxLines);
  }

  public void setOnEllipsisTextClickListener(
      OnEllipsisTextClickListener onEllipsisTextClickListener) {
    this.onEllipsisTextClickListener = onEllipsisTextClickListener;
  }

  public void setOnEllipsizeListener(OnEllipsizeListener onEllipsizeListener) {
    this.onEllipsizeListener = onEllipsizeListener;
  }

  /**
   * Only a real change resets to originalText and marks the view stale.
   */
  public void setShouldEllipsize(boolean es) {
    boolean hasChanged = shouldEllipsize != es;
    shouldEllipsize = es;
    if (hasChanged) setText(originalText);
  }

  /**
   * Text that ends with the ellipsis string is taken as this view's own shortened output and does
   * not replace originalText.
   */
  @Override public void setText(CharSequence text, BufferType type) {
    if (text != null && ellipsisText != null && !CommonStuff.endsWith(text, ellipsisTextString)) {
      originalText = text;
    }
    stale = true;
    super.setText(text, type);
  }

  public interface OnEllipsisTextClickListener {
    void onEllipsisTextClick();
  }

  public interface OnEllipsizeListener {
    void onEllipsize(boolean ellipsized);
  }
}
