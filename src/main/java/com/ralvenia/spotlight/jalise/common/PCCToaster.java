/*
 * Shows queued toasts one at a time as overlay windows added to the current activity's
 * WindowManager. Every public entry point only posts a message to a private HandlerThread, and all
 * queue, view and state changes happen in the handle methods on that thread, one after another in
 * posting order. An enqueued toast triggers handleNextToast, which shows the head of the queue
 * when a window token exists and nothing is showing; handleHideToast removes the view and
 * schedules the next toast 500 ms later. updateActivity moves a visible toast to the new activity
 * and records that activity for later toasts, and disableToast stops new toasts, optionally
 * clearing everything.
 */
package com.ralvenia.spotlight.jalise.common;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Toaster shows toast notifications on top of the current activity.
 */
public class PCCToaster {

    /**
     * Encodes the enabled flag in Message.arg1, since a Message carries ints, not booleans.
     */
    private static final int FALSE = 0;

    /**
     * Message codes for mHandler; each selects one handle method in handleMessage.
     */
    private static final int MSGEnqueueToast = 4;

    private static final int MSGHideToast = 1;

    private static final int MSGNextToast = 0;

    private static final int MSGRemoveRemaining = 3;

    private static final int MSGSwitchActivity = 2;

    private static final String TAG = "PCCToaster";

    private static final int TRUE = 1;

    /**
     * Created when the class loads, which starts the handler thread at that point; setInstance can
     * swap it, and PCCToast always goes through getInstance.
     */
    static PCCToaster sInstance = new PCCToaster();

    public static PCCToaster getInstance() {
        return sInstance;
    }

    public static void setInstance(PCCToaster instance) {
        PCCToaster.sInstance = instance;
    }

    // types of toasts that are not shown
    private Map<PCCToast.LiToastType, Boolean> disabledToastTypes = new ConcurrentHashMap<PCCToast.LiToastType, Boolean>();

    /**
     * Set only while a toast view is attached; cleared whenever it is hidden or fails to move.
     */
    private PCCToast currentToast;

    /**
     * While true, handleNextToast leaves the queue alone, so at most one toast is attached at a
     * time.
     */
    private boolean isShowing = false;

    /**
     * Not synchronized; it is read and changed only from the handler thread.
     */
    private Queue<PCCToast> queue = new LinkedList<PCCToast>();

    private Activity activity;

    /**
     * Volatile because disableToast and updateActivity write it on the caller's thread while
     * handleNextToast reads it on the handler thread.
     */
    private volatile boolean isDisabled;

    /**
     * Last layout params built by getLayoutParams(type), reused when a visible toast moves to
     * another activity.
     */
    private WindowManager.LayoutParams params;

    private PCCToast.LiToastType lastUsedToastType;

    private Handler mHandler;

    private View toastView;

    /**
     * A dedicated HandlerThread gives a serial message loop, so toasts are processed in the order
     * their messages arrive, off the caller's thread.
     */
    private PCCToaster() {
        HandlerThread handlerThread = new HandlerThread("LiToasterHandlerThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        mHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSGNextToast:
                        handleNextToast();
                        break;

                    case MSGHideToast:
                        handleHideToast();
                        break;

                    case MSGSwitchActivity:
                        handleSwitchActivity(msg);
                        break;

                    case MSGRemoveRemaining:
                        // hide the current toast and drop the queued ones
                        handleRemoveRemaining();
                        break;

                    case MSGEnqueueToast:
                        handleEnqueueToast((PCCToast) msg.obj);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }

        };
    }

    // no toast is currently treated as a duplicate
    private boolean checkDuplicate(PCCToast tocheck) {
        return false;
    }

    /**
     * Inflates one of three layouts by type and sets the text and icon; it uses activity's
     * inflater, so it needs a non-null activity, which handleNextToast has already checked.
     */
    private View createView(PCCToast toast) {
        Log.i(TAG, "createView: " + toast.type);
        PCCToast.LiToastType msgtype = toast.type;
        String text = toast.text;
        LayoutInflater inflater = activity.getLayoutInflater();
        View view;
        boolean clickable = false;
        // Only POPUP_ERROR toasts get a click listener; the two centered types use the centered
        // layout and all others the bottom confirmation layout.
        if (msgtype == PCCToast.LiToastType.POPUP_ERROR) {
            view = inflater.inflate(R.layout.toast_alert, null);
            clickable = true;
        } else if (msgtype == PCCToast.LiToastType.POPUP_SUCCESS_CENTER || msgtype == PCCToast.LiToastType.POPUP_ERROR_CENTER) {
            view = inflater.inflate(R.layout.toast_confirmation_center, null);
        } else {
            view = inflater.inflate(R.layout.toast_confirmation, null);
        }
        TextView tview = (TextView) view.findViewById(R.id.status_message);
        tview.setText(text);
        ImageView imageView = (ImageView) view.findViewById(R.id.status_icon);
        switch (msgtype) {
            case POPUP_ERROR:
                imageView.setImageResource(R.drawable.ico_alert_caution);
                imageView.setVisibility(View.VISIBLE);
                break;

            case POPUP_IN_PROGRESS:
                imageView.setVisibility(View.GONE);
                break;

            case POPUP_SUCCESS_CENTER:
                imageView.setImageResource(R.drawable.notification_accept);
                imageView.setVisibility(View.VISIBLE);
                break;

            default:
                imageView.setImageResource(R.drawable.ico_confirm_check);
                imageView.setVisibility(View.VISIBLE);
        }

        if (clickable) {
            view.setTag(toast);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Cancels the timed hide and hides at once, then reports the click through
                    // onToastClick with the toast stored as the view's tag.
                    mHandler.removeMessages(MSGHideToast);
                    mHandler.sendEmptyMessage(MSGHideToast);

                    Object tag = v.getTag();
                    if (tag instanceof PCCToast) {
                        PCCToast clickedToast = (PCCToast) tag;
                        onToastClick(clickedToast);
                    }
                }
            });
        }
        return view;

    }

    /**
     * Reuses the params of the last shown toast so a moved toast keeps its gravity and width,
     * clearing the token before reuse; when none exist yet, new params are built from
     * lastUsedToastType.
     */
    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams p;
        if (params != null) {
            p = params;
            p.token = null;
        } else {
            p = getLayoutParams(lastUsedToastType);
        }

        return p;
    }

    /**
     * Example: POPUP_ERROR_CENTER gives centered, wrap-content width; POPUP_ERROR gives bottom,
     * full width. A null type gives the bottom full-width form and leaves lastUsedToastType
     * unchanged.
     */
    private WindowManager.LayoutParams getLayoutParams(PCCToast.LiToastType type) {
        int gravity = Gravity.BOTTOM;
        int w = WindowManager.LayoutParams.FILL_PARENT;
        if (type != null) {
            lastUsedToastType = type;
            if (type == PCCToast.LiToastType.POPUP_SUCCESS_CENTER || type == PCCToast.LiToastType.POPUP_ERROR_CENTER) {
                gravity = Gravity.CENTER;
                w = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        // The new params are also cached in params; the flags keep the toast from taking focus and
        // let touches outside it reach the windows behind.
        WindowManager.LayoutParams p = params = new WindowManager.LayoutParams(w, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        p.gravity = gravity;

        p.token = null;

        return p;
    }

    private WindowManager getWM() {
        WindowManager wm = null;
        if (activity != null) {
            Log.i(TAG, activity.toString());
            wm = activity.getWindowManager();
        }
        return wm;
    }

    /**
     * A toast that passes the type check is appended to the queue and a next-toast message is
     * posted, which shows it only if nothing else is showing.
     */
    private void handleEnqueueToast(PCCToast toast) {
        if (toast != null) {
            Log.i(TAG, "handleEnqueueToast Toast" + toast.text);
            PCCToast.LiToastType type = toast.type;
            // no disabled toast to be shown
            if (disabledToastTypes.containsKey(type.ordinal())) {
                Log.i(TAG, "type " + type + " is disabled");
                return;
            }

            // no duplicates
            if (!checkDuplicate(toast)) {
                queue.add(toast);
            } else {
                Log.w(TAG, "toast already enqued");
                return;
            }

            mHandler.sendEmptyMessage(MSGNextToast);
        }
    }

    /**
     * Has no effect when no toast is showing, so repeated or late hide messages change nothing;
     * the queue resumes 500 ms after removal rather than at once.
     */
    private void handleHideToast() {
        Log.i(TAG, "handleHideToast");
        if (isShowing) {

            safeRemove();
            // A pending timed hide belongs to this toast and must not hide the next one.
            mHandler.removeMessages(MSGHideToast);

            isShowing = false;
            currentToast = null;

            toastView = null;

            mHandler.sendEmptyMessageDelayed(MSGNextToast, 500);
        }
    }

    /**
     * Without a window token the showing state is reset and nothing is shown; otherwise it stops
     * if a toast is already showing or toasts are disabled.
     */
    private void handleNextToast() {
        Log.i(TAG, "handleNextToast");
        if (isWindowTokenAvailable() == false) {
            Log.i(TAG, "window token is null");
            // if no token
            Log.i(TAG, "toast view is " + toastView);
            Log.i(TAG, "is showing is " + isShowing);

            isShowing = false;
            toastView = null;
            return;
        }
        if (isShowing || isDisabled) {
            return;
        }

        // The head is only peeked; it is polled after addView succeeds, so a toast whose view
        // could not be added stays at the head for the next attempt.
        PCCToast toast = queue.peek();

        if (toast != null) {
            toastView = createView(toast);
            try {
                WindowManager wm = getWM();
                if (wm != null) {
                    wm.addView(toastView, getLayoutParams(toast.type));
                    queue.poll();
                    isShowing = true;
                    currentToast = toast;
                    onToastShow(toast);

                    Handler handler = mHandler;
                    // Example: length 2000 schedules a hide after 2000 ms; length 500, 0 or -1
                    // schedules none, and the toast stays until a click, hide call or activity
                    // change removes it.
                    if (toast.length > PCCToast.POPUP_DURATION_MIN) {
                        long time = toast.length;
                        handler.sendEmptyMessageDelayed(MSGHideToast, time);

                    }

                }

            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Also cancels the delayed next-toast message that handleHideToast just posted, so nothing new
     * appears after the queue is emptied.
     */
    private void handleRemoveRemaining() {
        handleHideToast();
        mHandler.removeMessages(MSGNextToast);
        queue.clear();
        // With no activity, later next-toast messages stop at the window-token check until
        // updateActivity sets one again.
        activity = null;
    }

    /**
     * activity still holds the previous activity until the last step, so safeRemove detaches the
     * visible toast from the old window before it is added to the new one.
     */
    private void handleSwitchActivity(Message msg) {
        Activity newactivity = (Activity) msg.obj;
        boolean enabled = (msg.arg1 == TRUE);
        Log.i(TAG, "handleSwitchActivity " + newactivity.getClass().getSimpleName() + " enabled " + enabled);

        if (enabled) {
            if (isShowing) {
                if (safeRemove()) {
                    try {
                        // If this add fails, the toast is dropped and its pending timed hide
                        // cancelled, since its view is no longer attached anywhere.
                        newactivity.getWindowManager().addView(toastView, getLayoutParams());
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        isShowing = false;
                        currentToast = null;
                        toastView = null;
                        mHandler.removeMessages(MSGHideToast);
                    }
                }// else ignore
            }

            // process toasts for new page
            mHandler.sendEmptyMessage(MSGNextToast);

        } else {
            // deactivated, so hide toast
            handleHideToast();
            // Sets isDisabled without clearing the queue, so queued toasts wait until a later
            // updateActivity call enables toasts again.
            disableToast(false);
        }

        // update activity
        activity = newactivity;
    }

    /**
     * The checks short-circuit left to right, so a null activity returns false without touching
     * its window.
     */
    private boolean isWindowTokenAvailable() {
        boolean ret = true;
        ret = ret && activity != null;

        ret = ret && activity.getWindow().getDecorView() != null;
        ret = ret && activity.getWindow().getDecorView().getWindowToken() != null;
        ret = ret && activity.getWindowManager() != null;

        return ret;
    }

    private void onToastShow(PCCToast toast) {

    }

    /**
     * Returns false and logs when the view cannot be removed, for example when activity is null or
     * the view is not attached to that window.
     */
    private boolean safeRemove() {
        boolean success = false;
        try {
            activity.getWindowManager().removeViewImmediate(toastView);
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return success;
    }

    /**
     * isDisabled takes effect at once on the caller's thread; with force true the visible toast is
     * also hidden and the queue cleared on the handler thread.
     */
    public void disableToast(boolean force) {
        Log.i(TAG, "disableToast " + force);
        isDisabled = true;

        if (force) {
            mHandler.sendEmptyMessage(MSGRemoveRemaining);
        }
    }

    /**
     * Posted to the handler thread; handleHideToast then hides whichever toast is showing when the
     * message runs.
     */
    void hideToast(PCCToast toast) {
        Log.i(TAG, "hide toast " + toast.text);
        mHandler.sendMessage(mHandler.obtainMessage(MSGHideToast, toast));
    }

    /**
     * Executed after a user taps a toast.
     */
    protected void onToastClick(PCCToast toast) {
        // Every type falls to the default branch, so each click reaching here is logged as an
        // error.
        if (toast != null) {
            PCCToast.LiToastType type = toast.type;
            switch (type) {

                default:
                    break;
            }
            Log.e(TAG, "toast " + toast + " should be non-clickable");
        }
    }

    /**
     * Places the toast at the end of the queue after the given delay.
     */
    public void showToastDelayed(PCCToast toast, long delayInMilis) {
        // The toast is enqueued only when the delayed message runs, so its queue position depends
        // on when the delay ends, not on when this was called.
        Log.i(TAG, "show toast " + toast.text + " after delay " + delayInMilis);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSGEnqueueToast, toast), delayInMilis);
    }

    /**
     * Updates the current activity in which toasts will be displayed.
     *
     * @param activity element of UI this toast will be appended to
     * @param enable   whether toasts are shown in this activity
     */
    public void updateActivity(Activity activity, boolean enable) {
        // Reset on the caller's thread before the switch message runs, so toasts can show as soon
        // as an enabling switch is processed; a disabling switch sets the flag again.
        isDisabled = false;
        Message msg = mHandler.obtainMessage(MSGSwitchActivity, activity);
        msg.arg1 = enable ? TRUE : FALSE;
        mHandler.sendMessage(msg);
    }
}
