/*
 * Draws expanding, fading white circles around a settable center while the view is attached and
 * visible. Two Ripple objects each own an ObjectAnimator that repeatedly sweeps a time value from
 * 0 to 2000. Each tick recomputes that ripple's radius and alpha and invalidates the view, and
 * onDraw paints each ripple with the shared Paint. startAnimation and stopAnimation share the
 * running flag, the ripple list and animatorSet, and attach, detach and visibility changes call
 * them; all of this is skipped below Honeycomb.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;

public class RippleView extends View {

	private Paint paint;
	private ArrayList<Ripple> ripples = new ArrayList<Ripple>();
	private int centerX;
	private int centerY;
	private int maxRadius;
	/**
	 * Guards startAnimation so repeated attach or visibility events do not add a second pair of
	 * ripples.
	 */
	private boolean running = false;
	private AnimatorSet animatorSet;
	private Interpolator interpolator = new AccelerateDecelerateInterpolator();

	public RippleView(Context context) {
		super(context);
		init();
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RippleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	private void init() {
		if(CommonStuff.isHoneyCombAndAbove()){
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			
			animatorSet = new AnimatorSet();
			
			// Starts at once if the view is created visible; the running flag then makes the later
			// onAttachedToWindow call do nothing.
			final int visibility = getVisibility();
			if (visibility == View.VISIBLE) {
				startAnimation();
			}
		}
	}
	
	@TargetApi(11)
	private void startAnimation() {
		if(CommonStuff.isHoneyCombAndAbove() && !running){
			// The second ripple starts 300 ms later and is dimmer, 0.4 versus 0.5 of full alpha,
			// which gives two staggered rings.
			ripples.add(new Ripple(0, 0.5f));
			ripples.add(new Ripple(300, 0.4f));
			
			ArrayList<Animator> animators = new ArrayList<Animator>();
			for(Ripple ripple : ripples) {
				animators.add(ripple.getAnimator());
			}
			
			animatorSet.playTogether(animators);
			// Applies 2000 ms to every child animator, matching the Ripple time range, so time
			// advances one unit per millisecond.
			animatorSet.setDuration(2000);
			animatorSet.start();
			
			running = true;
		}
	}
	
	@TargetApi(11)
	private void stopAnimation() {
		if (running) {
			animatorSet.end();
			// Clearing the list makes onDraw draw nothing and lets the next start add fresh
			// ripples.
			ripples.clear();
			running = false;
		}
	}
	
	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAnimation();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Paint is created only on Honeycomb and above, the same condition under which ripples are
		// added, so this loop runs only when paint exists.
		for (Ripple ripple : ripples) {
			paint.setAlpha(ripple.getAlpha());
			canvas.drawCircle(centerX, centerY, ripple.getRadius(), paint);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rings reach 1.4 times the longer side, e.g. a 200 by 100 view gives a maxRadius of
		// 280.
		maxRadius = (int)(1.4 * Math.max(w, h));
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		if (visibility == VISIBLE) {
			startAnimation();
		} else {
			stopAnimation();
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Acts only on real changes, so setting the same visibility again neither restarts nor
		// stops the ripples.
		if (getVisibility() != visibility) {
			super.setVisibility(visibility);
			if (visibility != VISIBLE) {
				stopAnimation();
			} else {
				startAnimation();
			}
		}
	}
	
	class Ripple {

		private float mRadius;
		private int mAlpha;
		private final float mMaxAlpha;
		private ObjectAnimator mAnimator;

		@TargetApi(11)
		public Ripple(int startDelay, float maxAlpha) {
			mMaxAlpha = maxAlpha;
			// Drives setTime(int) through reflection
			mAnimator = ObjectAnimator.ofInt(this, "time", 0, 2000);
			mAnimator.setStartDelay(startDelay);
			mAnimator.setDuration(2000);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		}
		
		public int getAlpha() {
			return mAlpha;
		}

		public ObjectAnimator getAnimator() {
			return mAnimator;
		}

		public float getRadius() {
			return mRadius;
		}

		/**
		 * Only the first 900 of each 2000-step cycle animate: input runs from 0 to 1, the radius
		 * grows linearly to maxRadius, and alpha follows the interpolator from full to zero. At
		 * 450, input is 0.5 and the interpolator gives 0.5, so the first ripple has alpha
		 * (int)(255*0.5*0.5)=63 and radius maxRadius/2. After 900 the last values stay, with alpha
		 * at zero, until the cycle repeats.
		 */
		public void setTime(int parameter) {
			if (parameter <= 900) {
				float input = (float)parameter / 900;
				mAlpha = (int)(255 * interpolator.getInterpolation(1 - input) * mMaxAlpha);
				mRadius = maxRadius * input;
			}
			invalidate();
		}

	}

}
