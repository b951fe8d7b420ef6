/*
 * Extends an autocomplete text field with a clear button in its right compound-drawable slot that
 * shows while the field holds text. A text watcher shows or hides the button after each change. A
 * touch listener clears the text when a touch is released over the button. init() runs from every
 * constructor, takes the drawable from styled attributes when given and sizes it to the font.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;

public class EditBase
    extends AutoCompleteTextView {

    /**
     * Field initialisers run after the superclass constructor and before init(), so this default
     * is in place when init() reads the attributes.
     */
    Drawable clearDrawable =
        getResources()
            .getDrawable(R.drawable.btn_edit_clear);

    public EditBase(Context context) {
        super(context);
        init(context, null);
    }

    public EditBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    void updateClearButton() {
        if ("".equals(this.getText().toString()))
            hideClearButton();
        else
            showClearButton();
    }

    void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray editBase = context.obtainStyledAttributes(attrs, R.styleable.EditBase);

            for (int i = 0; i < editBase.getIndexCount(); i++) {
                switch (editBase.getIndex(i)) {
                    // The first EditBase styleable attribute replaces the drawable, falling back
                    // to the same btn_edit_clear resource.
                    case 0:
                        clearDrawable =
                            getResources()
                                .getDrawable(
                                    editBase
                                        .getResourceId(
                                            0, R.drawable.btn_edit_clear));
                        break;
                    default:
                        break;

                }
            }
            editBase.recycle();
        }


        // Set the height of the cancel button based on the size of the font
        int cancelBtnHeight =
            Math.round(
                0.8f *
                    GUIUtils.measureTextHeight(
                        "Ay",
                        999,
                        this.getTextSize(),
                        this.getTypeface()));
        // setCompoundDrawables draws with the drawable's existing bounds, so it is sized here;
        // e.g. a measured height of 30 gives a 24 × 24 button.
        clearDrawable.setBounds(0, 0, cancelBtnHeight, cancelBtnHeight);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditBase et = EditBase.this;

                // Is there an X showing?
                if (EditBase.this.getCompoundDrawables()[2] == null)
                    return false;
                // Only do this for up touches
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // Is touch on our clear button?
                if (event.getX() > (et.getWidth() - et.getPaddingRight() - clearDrawable.getBounds().width())) {
                    // A release counts as a hit right of width minus right padding minus button
                    // width, e.g. beyond 266 for width 300, padding 10 and a 24 px button;
                    // clearing fires the watcher, which hides the button too.
                    et.setText("");
                    hideClearButton();
                }

                // Returning false lets the field's own touch handling go on, so cursor placement
                // and focus still work.
                return false;
            }

        });

        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditBase.this.updateClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Only the right slot, index 2, changes; the left, top and bottom drawables are passed back as
     * they are.
     */
    void showClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
            this.getCompoundDrawables()[1],
            clearDrawable,
            this.getCompoundDrawables()[3]);
    }

    void hideClearButton() {
        this.setCompoundDrawables(this.getCompoundDrawables()[0],
            this.getCompoundDrawables()[1],
            null,
            this.getCompoundDrawables()[3]);
    }

}
