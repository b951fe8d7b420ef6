/*
 * An ImageButton that tints its image drawable with a colour from a ColorStateList, read from XML
 * attributes or set in code. init reads the tint list and mode from the styled attributes. Each
 * drawable state change resolves the colour for the current state and sets it as a colour filter
 * on the drawable returned by getDrawable. The setters store new values and call
 * refreshDrawableState, which leads back into drawableStateChanged, so the new tint shows at once.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.ralvenia.spotlight.jalise.R;

public class TintableImageButton extends ImageButton {
		
	/**
	 * Returns the constant whose ordinal equals value, or defaultMode if none does. For example,
	 * -1 matches no ordinal and yields defaultMode.
	 */
	public static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
   		PorterDuff.Mode[] modes = PorterDuff.Mode.values();
    	PorterDuff.Mode result = defaultMode;
    	for (int i = 0, count = modes.length; i < count; i++) {
     		if (value == modes[i].ordinal()) {
        		result = modes[i];
            	break;
        	}
    	}
    	
    	return result;
	}
	
	private ColorStateList drawableTintColorList;
	
	private PorterDuff.Mode drawableTintMode = PorterDuff.Mode.SRC_IN;

	/**
	 * This constructor skips init, so no tint applies until a setter is called.
	 */
	public TintableImageButton(Context context) {
		super(context);
	}
	
	public TintableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public TintableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageButton, defStyleAttr, 0);
		
		if (a.hasValue(R.styleable.TintableImageButton_drawableTint)) {
			drawableTintColorList = a.getColorStateList(R.styleable.TintableImageButton_drawableTint);
		}
		
		if (a.hasValue(R.styleable.TintableImageButton_drawableTintMode)) {
			drawableTintMode = parseTintMode(a.getInt(R.styleable.TintableImageButton_drawableTintMode, -1), PorterDuff.Mode.SRC_IN);
		}
		
		a.recycle();
	}
		
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		if (drawableTintColorList != null) {
			int color = drawableTintColorList.getDefaultColor();
			// A stateless list keeps its default colour. A stateful list picks the colour for the
			// current state and falls back to the default.
			if (drawableTintColorList.isStateful()) {
				int[] drawableState = getDrawableState();
				color = drawableTintColorList.getColorForState(drawableState, color);
			}
				
			// Only the main image is tinted; the background drawable is left as it is.
			Drawable drawable = getDrawable();
				
			if (drawable != null) {
				drawable.setColorFilter(color, drawableTintMode);
			}	
			
			invalidate();
		}
	}
	
	public void setDrawableTintColor(int color) {
		setDrawableTintColorList(ColorStateList.valueOf(color));
	}
	
	public void setDrawableTintColorList(ColorStateList tint) {
		drawableTintColorList = tint;
		refreshDrawableState();
	}
		
	public void setDrawableTintMode(PorterDuff.Mode tintMode) {
		drawableTintMode = tintMode;
		refreshDrawableState();
	}
}
