/*
 * An AppCompatEditText whose three constructors all route to init with their context and
 * attributes, passing null attributes from the one-argument form.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class AirEditTextView extends AppCompatEditText {

    public AirEditTextView(Context context) {
        super(context);

        init(context, null);
    }

    public AirEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public AirEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // In the layout editor preview init returns at once; otherwise the body has no further
        // steps.
        if (isInEditMode()) {
            return;
        }
    }
}
