package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.templates.HtmlTagHandler;
import com.ralvenia.spotlight.jalise.templates.TemplateUtils;

public class TemplateFiller {
    private static final String TAG = "TemplateFiller";
    
    private static final int DEFAULT_ROLLUP_IMAGE_SPACING_IN_DP = 10;
    public static final int MAX_PICS_FOR_ROLLUP = 6;
    
    private static LayoutInflater inflater = (LayoutInflater) PCCApplication.getAppContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    /**
     * Add rounded curved border background to view
     * 
     * @param id
     *            background id to use; if 0 the default list item
     *            background is used.
     * @param i
     *            Row number.
     * @param view
     *            View to update.
     * @param count
     *            Total views count to update.
     */
    public static void addCornerBackgroundForListItem(int id, int i, View view, int count) {
        // Setting a background can replace the view's padding with the drawable's own, so the
        // padding is read first and restored afterwards.
        if (view != null) {
        	int paddingBottom = view.getPaddingBottom();
        	int paddingTop = view.getPaddingTop();
        	int paddingRight = view.getPaddingRight();
        	int paddingLeft = view.getPaddingLeft();
            if (id == 0) {
                addCornerBackgroundForListItem(i, view, count);
            } else {
                view.setBackgroundResource(id);
            }
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public static void setBorder(LinearLayout layout) {

        // No children leaves every background unchanged.
        int count = layout.getChildCount();

        if (count == 1) {
            layout.getChildAt(0).setBackgroundResource(R.drawable.view_border_all_selector);
        } else if (count > 1) {

            layout.getChildAt(0).setBackgroundResource(R.drawable.view_border_top_selector);

            for (int i = 1; i < count - 1; i++) {

                View ch = layout.getChildAt(i);
                Object tag = ch.getTag();

                // Middle children tagged "Separator", in any case, keep their own background;
                // first and last children are always set.
                if (!(tag instanceof String) || !((String) tag).equalsIgnoreCase("Separator"))
                    ch.setBackgroundResource(R.drawable.view_border_middle_selector);
            }

            layout.getChildAt(count - 1).setBackgroundResource(R.drawable.view_border_bottom_selector);
        }
    }

    public static void setFlatBorder(LinearLayout layout) {

        int count = layout.getChildCount();

        // The first child gets borders on all sides and each later child only the top flat border.
        if (count > 0) {
            layout.getChildAt(0).setBackgroundResource(R.drawable.view_border_all_flat_selector);

            for (int i = 1; i < count; i++) {

                View ch = layout.getChildAt(i);
                ch.setBackgroundResource(R.drawable.view_border_top_flat_selector);
            }
        }
    }

    /**
     * Add rounded curved border background to view
     * 
     * @param i
     *            Row number.
     * @param view
     *            View to update.
     * @param count
     *            Total views count to update.
     */
    public static void addCornerBackgroundForListItem(int i, View view, int count) {
        if (view != null) {
            // A count of zero or less leaves the background unchanged.
            if (count == 1) {
                view.setBackgroundResource(R.drawable.view_border_all_selector);
            } else if (count > 1) {
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.view_border_top_selector);
                } else if (i == (count - 1)) {
                    view.setBackgroundResource(R.drawable.view_border_bottom_selector);
                } else {
                    view.setBackgroundResource(R.drawable.view_border_middle_selector);
                }
            }
        }
    }

    public static void addCornerBackgroundImageForListItem(int i, View view, int count) {
        if (view != null) {
            // A single row uses the same selector as the text rows; multiple rows use the image
            // drawables.
            if (count == 1) {
                view.setBackgroundResource(R.drawable.view_border_all_selector);
            } else if (count > 1) {
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.view_border_top_png);
                } else if (i == (count - 1)) {
                    view.setBackgroundResource(R.drawable.view_border_bottom_png);
                } else {
                    view.setBackgroundResource(R.drawable.view_border_middle);
                }
            }
        }
    }

    /**
     * Replaces 3 consecutive or more newline tags with two
     */
    private static String formatHtmlTextForNewlines(String data) {
        // "<p>a</p><p>b</p>" becomes "<br>a<br><br>b<br>", then loses its outer breaks to give
        // "a<br><br>b"; three or more breaks, with spaces between, collapse to two.
        if (!TextUtils.isEmpty(data)) {
            // Replace paragraph tags with newlines
            data = data.replaceAll("<p>|</p>", "<br>");
            // Remove more than 2 newlines
            data = data.replaceAll("((\\s)*<br>(\\s)*){3,}", "<br><br>");
            // Remove preceding and trailing whitespace and newlines
            data = data.replaceAll("(^((\\s)*(<br>(\\s)*))*)|(((\\s)*<br>(\\s)*)*)$", "");
        }
        return data;
    }

    /**
     * Returns a bold spannable string using new Android spannable support
     * 
     * @param data
     *            Data to make bold
     * @param color
     *            text color
     */
    private static SpannableString getBoldText(String data, int color) {
        SpannableString spannableString = new SpannableString(data);
        CharacterStyle cs = new StyleSpan(android.graphics.Typeface.BOLD);
        // Bold covers the whole text; the colour span below covers the same range.
        spannableString.setSpan(cs, 0, data.length(), 0);
        setColorSpan(spannableString, color);
        return spannableString;
    }

    public static String getEditText(EditText editText) {
        String result = "";
        if (editText != null && editText.getText() != null) {
            result = editText.getText().toString();
        }
        return result;
    }

    /**
     * Set color span of spannable string
     * 
     * @param str
     *            string to set color span
     * @param color
     *            text color
     */
    private static void setColorSpan(SpannableString str, int color) {
        str.setSpan(new ForegroundColorSpan(color), 0, str.length(), 0);
    }
    
    public static void setEditTextMaxLength(EditText editText, String definition) {
        if (editText != null) {
            editText.setVisibility(View.VISIBLE);
            // -1 means no limit and keeps the current filters; otherwise setFilters replaces every
            // existing filter with the length limit.
            int maxLength = TemplateUtils.getEditTextMaxLength(definition);
            if (maxLength != -1) {
                InputFilter[] fArray = new InputFilter[1];
                fArray[0] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(fArray);
            }
        }
    }
    
    public static void setFontSize(Number fontSize, int defaultFontSizeRes, TextView textView) {
        if (textView != null) {
            if (fontSize != null) {
                // The given size is applied as scaled pixels; the default comes from its dimension resource.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.floatValue());
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getResources().getDimension(defaultFontSizeRes));
            }
        }
    }
    
    
    public static void setSelectionEnd(EditText editText) {
        if (editText != null && editText.getText() != null) {
            // Moves the cursor after the last character before focusing, so typing appends.
            editText.setSelection(editText.getText().length());
            editText.requestFocus();
        }
    }

    /**
     * Set an HTML Text if non empty
     * 
     * @param text
     *            Text to check
     * @param textView
     *            TextView to update
     */
    public static void setHtmlTextIfNonEmpty(String text, TextView textView) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Method to set hint value
     */
    public static void setHintIfNonEmpty(CharSequence text, TextView view, boolean shouldClearContent) {
        if (view != null) {
            if (!TextUtils.isEmpty(text)) {
                view.setVisibility(View.VISIBLE);
                view.setHint(text);
                // Clearing the text makes the hint visible.
                if(shouldClearContent)
                    view.setText("");
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
    
    public static void setImageIfNonEmpty(String text, ImageView item, Context context, boolean shouldAddFade) {
        setImageIfNonEmpty(text, item, context, shouldAddFade, null);
    }

    public static void setImageIfNonEmpty(String text, ImageView item, Context context, boolean shouldAddFade,
            String defaultImagePath) {
        setImageIfNonEmpty(text, item, context, shouldAddFade, defaultImagePath, null);
    }

    public static void setImageIfNonEmpty(String text, ImageView item, Context context, boolean shouldAddFade,
            String defaultImagePath, String thumbnailImagePath) {

        if (item != null) {
            // Empty text hides the view and no download starts.
            if (TextUtils.isEmpty(text)) {
                item.setVisibility(View.GONE);
            } else {
                item.setVisibility(View.VISIBLE);
                new ArticleImageDownloader(item).execute(text);
            }
        }
    }

    /**
     * Generic method to initially set a CharSequence to any
     * TextView
     * 
     * @param text
     *            Text to set in the TextView.
     * @param view
     *            TextView to update.
     */
    public static void setTextIfNonEmpty(CharSequence text, TextView view) {
        setTextIfNonEmpty(text, view, null);
    }

    /**
     * Generic method to initially set a CharSequence | Animation to any
     * TextView
     * 
     * @param text
     *            Text to set in the TextView.
     * @param view
     *            TextView to update.
     * @param animation
     *            Animation to play with the update.
     */
    public static void setTextIfNonEmpty(CharSequence text, TextView view, Animation animation) {
        if (view != null) {
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
                // The animation plays only when text was set.
                if (animation != null)
                    view.startAnimation(animation);
            }
        }
    }

    /**
     * Set Html text into TextView if isnt't empty.
     * 
     * @param context
     *            Context needed to get string value from the res/values
     *            folder.
     * @param textView
     *            TextView to apply the text
     * @param headerRes
     *            HEADER string application resources to apply as in the
     *            res/values folder.
     * @param headerColorRes
     *            Color application resources that the text color will have
     *            in the res/values folder.
     * @param htmlText
     *            The HTML formatted text.
     * @param htmlColorRes
     *            The Color of the HTML formatted text.
     */
    public static void setHtmlTextIfNotEmpty(Context context, TextView textView, int headerRes, int headerColorRes,
            String htmlText, int htmlColorRes) {
        if (!TextUtils.isEmpty(htmlText)) {
            textView.setVisibility(View.VISIBLE);
            // The header is bold in its own colour, followed by a blank line and then the HTML
            // body.
            textView.setText(TemplateFiller.getBoldText(context.getString(headerRes),
                    context.getResources().getColor(headerColorRes)));
            textView.append("\n");
            textView.append("\n");
            SpannableString val = new SpannableString(Html.fromHtml(formatHtmlTextForNewlines(htmlText), null,
                    new HtmlTagHandler(context)));
            // The colour covers the whole body, over any colour set by the HTML.
            TemplateFiller.setColorSpan(val, context.getResources().getColor(htmlColorRes));
            textView.append(val);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void setChildrenPadding(LinearLayout layout, int left, int top, int right, int bottom) {
        int count = layout.getChildCount();
        for (int i = 0; i < count; i++) {
            View ch = layout.getChildAt(i);
            ch.setPadding(left, top, right, bottom);
        }
    }
    
    
    public static void setTextAndCheckedStateIfNonEmpty(Context context, CharSequence text, TextView item, boolean isChecked) {
        if (item != null) {
            // Empty text hides the item; the check icon and colour are set only for non-empty
            // text.
            if (TextUtils.isEmpty(text)) {
                item.setVisibility(View.GONE);
            } else {
                item.setVisibility(View.VISIBLE);
                item.setText(text);
                
                if (isChecked) {
                    item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_check_rd_blue, 0);
                    item.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                    item.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_check_rd_white, 0);
                    item.setTextColor(context.getResources().getColor(R.color.black));
                }
                
                int padding = context.getResources().getDimensionPixelOffset(R.dimen.checked_text_view_padding);
                // Only left and right padding are set; top and bottom become zero.
                item.setPadding(padding, 0, padding, 0);
            }
        }
            
    }
    
    
    public static void updateTextView(TextView view, CharSequence text){
        if(view != null){
            if(!TextUtils.isEmpty(text)){
                view.setText(text);
                view.setVisibility(View.VISIBLE);
            }else{
                view.setVisibility(View.GONE);
            }
        }
    }
    
    public static void shrinkToFit(TextView t, int maxLines) {

        if (maxLines>0 && t != null) {
            try {
                // Returning false cancels the current draw so another pre-draw pass measures
                // again; each pass shrinks the text by 2 px until it fits in maxLines, then the
                // listener removes itself.
                t.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (t.getLineCount() > maxLines) {
                            t.setTextSize(TypedValue.COMPLEX_UNIT_PX, t.getTextSize() - 2);
                            return false;
                        } else {
                            t.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Could not reduce text size");
            }
        }
    }
}
