package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

/**
 * ImageView that handles its own touches for one-finger drag and two-finger pinch zoom. The view's
 * context must be an Activity, because drags cast it to one.
 */
public class ZoomImageView extends ImageView implements OnTouchListener {
    private static final String TAG = ZoomImageView.class.getSimpleName();
    // Values of the image matrix captured on measure, used as the base zoom level
    private float[] matrix = new float[9];
    // We can be in one of three states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mCurrentMode = NONE;
    private OnClickListener onClickListener;
    // Remember some things for zooming
    private PointF mStartPt = new PointF();
    private PointF mMidPt = new PointF();
    private float mOldDist = 1f;

    public ZoomImageView(Context context) {
        super(context);
        initZoom(true);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // The three-argument constructor already calls initZoom, so on this path the same listener
        // is set twice.
        initZoom(true);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initZoom(true);
    }

    /**
     * Drag the image from the start point towards the target point.
     * A direction of movement is dropped if it would move the image past the screen edges.
     *
     * @param originalHeight Height of the original image
     * @param originalWidth  Width of the original image
     * @param mutableMatrix  The matrix that we want to modify
     * @param start          The starting point of the drag
     * @param targetX        The x position that we want the image to go to
     * @param targetY        The y position that we want the image to go to
     * @param activity       A reference to the activity that this is being called from
     */
    public static void dragImage(float originalHeight, float originalWidth, Matrix mutableMatrix,
                                 PointF start, float targetX,
                                 float targetY, Activity activity) {
        // Determine the new height and width of the image using the scale of the mutableMatrix
        // and the original dimensions of the image
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Edges are checked against the full display size in pixels, not the size of this view.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        int screenWidth = displaymetrics.widthPixels;

        float[] values = new float[9];
        mutableMatrix.getValues(values);
        // Displayed size is intrinsic size times the matrix scale, e.g. a 400 px wide drawable at
        // scale 1.5 covers 600 px.
        float displayHeight = originalHeight * values[Matrix.MSCALE_Y];
        float displayWidth = originalWidth * values[Matrix.MSCALE_X];
        float currentX = values[Matrix.MTRANS_X];
        float currentY = values[Matrix.MTRANS_Y];

        float dx = targetX - start.x;
        float dy = targetY - start.y;

        // Drop the horizontal move when dragging right while the left edge is already at or right
        // of x = 0, or when dragging left while the right edge is already at or inside the screen
        // width.
        if ((dx > 0 && currentX >= 0) || ((dx < 0) && (currentX + displayWidth <= screenWidth))) {
            dx = 0;
            targetX = start.x;
        }
        if ((dy > 0 && currentY >= 0) || ((dy < 0) && (currentY + displayHeight <= screenHeight))) {
            dy = 0;
            targetY = start.y;
        }

        // Make sure that if we are dragging to the edges that we don't drag past everything
        mutableMatrix.postTranslate(dx, dy);
        // For a dropped axis, target was reset to start, so the start point only advances along
        // axes that moved. The next delta is measured from here.
        start.set(targetX, targetY);
    }

    private void initZoom(boolean enabled) {
        if (enabled)
            setOnTouchListener(this);
        else
            setOnTouchListener(null);
    }

    /**
     * Determine the midpoint between two pointers
     *
     * @param point    point to be updated with mid point
     * @param motionEvent motion event
     */
    private void midPoint(PointF point, MotionEvent motionEvent) {
        // Reads pointer indexes 0 and 1, so it is only valid while at least two pointers are down.
        float x = motionEvent.getX(0) + motionEvent.getX(1);
        float y = motionEvent.getY(0) + motionEvent.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Determine the space between the first two fingers
     *
     * @param motionEvent motion event
     * @return spacing between fingers
     */
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    protected void onMeasure(int x, int y) {
        super.onMeasure(x, y);
        // A measure refreshes the base values used for the zoom limits in onTouch until the first
        // touch switches to MATRIX scale type. After that the user's zoom does not become the base.
        if (getScaleType() != ImageView.ScaleType.MATRIX || matrix[Matrix.MSCALE_X] == 0f)
            getImageMatrix().getValues(matrix);
    }

    /**
     * Touch handling for dragging and pinch zooming the image. The zoom is kept between
     * the base scale captured on measure and twice that scale.
     *
     * @param view the touched view
     * @param motionEvent the touch event
     * @return always true, the event is consumed
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) view;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        // Work on a copy so the view's matrix only changes through setImageMatrix, after the scale
        // check passes.
        Matrix mutableMatrix = new Matrix(getImageMatrix());

        // Masking drops the pointer index bits, so a second or later finger going down or up
        // matches POINTER_DOWN and POINTER_UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // We're going to drag no matter, even if POINTER_DOWN hasn't fired yet
                mStartPt.set(motionEvent.getX(), motionEvent.getY());
                mCurrentMode = DRAG;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = spacing(motionEvent);
                midPoint(mMidPt, motionEvent);
                mCurrentMode = ZOOM;
                break;

            case MotionEvent.ACTION_UP:
                // The click fires on every final finger lift, including the end of a drag or a
                // zoom.
                if (onClickListener != null) {
                    onClickListener.onClick(view);
                }

                mCurrentMode = NONE;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers ends the zoom without going back to DRAG. Moves of
                // the remaining finger are ignored until the next ACTION_DOWN.
                mCurrentMode = NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mCurrentMode == DRAG) {
                    if (getDrawable() != null) {
                        dragImage(getDrawable().getIntrinsicHeight(), getDrawable().getIntrinsicWidth(), mutableMatrix, mStartPt, motionEvent.getX(), motionEvent.getY(), (Activity) getContext());
                    }
                } else if (mCurrentMode == ZOOM) {
                    float newDist = spacing(motionEvent);
                    // Ratio since the previous move, e.g. 200 px to 220 px gives 1.1. mOldDist is
                    // updated every time, so the steps compound.
                    float scale = newDist / mOldDist;
                    mutableMatrix.postScale(scale, scale, mMidPt.x, mMidPt.y);
                    mOldDist = newDist;
                }
                float[] values = new float[9];
                mutableMatrix.getValues(values);
                // Only the X scale is checked. A change that would leave the range from base to
                // twice base is dropped whole, drags included. With base 0.5, scales 0.5 to 1.0
                // are accepted.
                if (values[Matrix.MSCALE_X] >= matrix[Matrix.MSCALE_X]
                        && values[Matrix.MSCALE_X] <= matrix[Matrix.MSCALE_X] * 2.0f)
                    imageView.setImageMatrix(mutableMatrix);
                break;
        }
        // Consuming ACTION_DOWN is what keeps the MOVE and UP events coming to this listener.
        return true; // indicate event was handled
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Kept here rather than passed to View, so the listener is only called from onTouch on
        // ACTION_UP.
        this.onClickListener = onClickListener;
    }

    /**
     * Disabling removes the touch listener, so the stored click listener no longer fires either.
     */
    public void setZoomEnabled(boolean enabled) {
        initZoom(enabled);
    }
}
