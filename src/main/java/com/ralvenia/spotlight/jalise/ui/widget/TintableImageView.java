/*
 * An ImageView that tints its content with a colour from a ColorStateList, read from XML
 * attributes or set in code. init reads the list and mode, using TintableButton's ordinal-based
 * mode parser. On each drawable state change the colour for the current state is passed to the
 * view's own setColorFilter with the chosen mode. The setters store new values and call
 * refreshDrawableState, which reapplies the tint through drawableStateChanged.
 */
package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;

public class TintableImageView extends ImageView {
		
	private ColorStateList tintColorList;
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

	/**
	 * This constructor skips init, so the tint stays unset until a setter is called.
	 */
	public TintableImageView(Context context) {
		super(context);
	}
	
	public TintableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}
	
	public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}
	
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyleAttr, 0);
		
		if (a.hasValue(R.styleable.TintableImageView_tint)) {
			tintColorList = a.getColorStateList(R.styleable.TintableImageView_tint);
		}
		
		if (a.hasValue(R.styleable.TintableImageView_tintMode)) {
			tintMode = TintableButton.parseTintMode(a.getInt(R.styleable.TintableImageView_tintMode, -1), PorterDuff.Mode.SRC_IN);
		}
		
		a.recycle();
	}
			
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		
		if (tintColorList != null) {
			int color = tintColorList.getDefaultColor();
			// A stateless list keeps its default colour. A stateful list picks the colour for the
			// current state and falls back to the default.
			if (tintColorList.isStateful()) {
				int[] drawableState = getDrawableState();
				color = tintColorList.getColorForState(drawableState, color);
			}
				
			setColorFilter(color, tintMode);
			
			invalidate();
		}
	}
	
	public void setTintColor(int color) {
		setTintColorList(ColorStateList.valueOf(color));
	}
	
	public void setTintColorList(ColorStateList tint) {
		tintColorList = tint;
		refreshDrawableState();
	}
		
	public void setTintMode(PorterDuff.Mode tintMode) {
		this.tintMode = tintMode;
		refreshDrawableState();
	}
}
