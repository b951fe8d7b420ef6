package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.callmanagement.CallData;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;
import com.ralvenia.spotlight.jalise.utils.StringUtil;

/**
 * Base of the caller-id overlays (CallerIdWindow for calls, TextIdWindow for texts): a
 * FloatingWindow holding the CallerIdView of getLayout(). It fills what both layouts share (the
 * rating badge, the name and the swipe hint) and tells its Callback when the window is dismissed.
 */
public abstract class PhoneIdWindow extends FloatingWindow<CallerIdView> {

    public interface Callback {
        void onDismissed();
    }

    /**
     * Set in onViewInflated, which FloatingWindow's constructor calls before the fields of this
     * class could be initialised; hence no initialisers here.
     */
    protected Context context;
    protected TextView badge_rating;
    protected TextView name;
    protected View swipeHint;

    protected PhoneIdWindow(Context context, final Callback callback, int windowType) {
        // From Android 8 on, apps may only add overlays of TYPE_APPLICATION_OVERLAY.
        super(context, new FloatingWindow.Callback() {
            @Override
            public void onDismissed(DismissCause cause) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        }, CallerIdView.class, Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : windowType);
    }

    protected abstract int getLayout();

    @Override
    protected int getLayoutResId() {
        return getLayout();
    }

    @Override
    protected void onViewInflated(CallerIdView contentView) {
        context = getContext();
        inflateLayout(contentView);
    }

    protected void inflateLayout(View view) {
        badge_rating = (TextView) view.findViewById(R.id.badge_rating);
        name = (TextView) view.findViewById(R.id.caller_id_name);
        swipeHint = view.findViewById(R.id.caller_id_swipe_hint);
    }

    /**
     * The y the user last dragged the window to, else the centred position of each window.
     */
    @Override
    protected int getInitialY(Context context) {
        int y = this instanceof TextIdWindow ? TextIdWindow.getWindowTopOffset(context)
                : CallerIdWindow.computeWindowY(context);
        return context.getSharedPreferences("PhoneIdWindow", Context.MODE_PRIVATE)
                .getInt(getClass().getSimpleName(), y);
    }

    @Override
    protected void saveYPosition(Context context, int yPosWhenTransitionedFrom) {
        context.getSharedPreferences("PhoneIdWindow", Context.MODE_PRIVATE).edit()
                .putInt(getClass().getSimpleName(), yPosWhenTransitionedFrom).apply();
    }

    @Override
    protected void onShown() {
        showSwipeHint();
    }

    protected void showSwipeHint() {
        swipeHint.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the rating and the caller's name (the number when there is no name), then shows the
     * window. Must run on the thread that created the window.
     */
    public void showWindow(CallData data, boolean inward) {
        if (data != null && data.caller != null) {
            badge_rating.setText(data.caller.getRatingAverage());
            String callerName = data.caller.getSubjectmattername();
            GUIUtils.setTextAndVisibility(name, StringUtil.hasValue(callerName) ? callerName : data.phoneNumber);
        }
        show();
    }

    public void closeWindow() {
        if (isShowing()) {
            dismiss(DismissCause.MANUAL);
        }
    }
}
