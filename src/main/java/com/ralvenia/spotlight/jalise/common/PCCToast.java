/*
 * Describes one notification for PCCToaster: its type, text, display length in milliseconds,
 * count, and optional tag and extra data, set through a constructor or the nested Builder. show,
 * showDelayed and hide only post the toast to the PCCToaster singleton, which queues it and later
 * reads the package-private fields to build and time the view. A length above POPUP_DURATION_MIN
 * makes the toaster hide it automatically after that many milliseconds; otherwise it stays until
 * hidden.
 */
package com.ralvenia.spotlight.jalise.common;

import android.os.Bundle;

/**
 * PCCToast is a wrapper class for text notifications. It provides a builder for better readability.
 */
public class PCCToast {

    /**
     * Each setter writes straight into one toast created with the builder, and build returns that
     * same instance, so calling setters after build still changes the built toast.
     */
    public static class Builder {
        /**
         * Unset fields keep Java defaults, such as length 0, which the toaster treats as no
         * automatic hide.
         */
        PCCToast toast = new PCCToast();

        public PCCToast build() {
            return toast;
        }

        public Builder setCount(int notificationsCount) {
            toast.notificationsCount = notificationsCount;
            return this;
        }

        public Builder setCustomInfo(Bundle customInfo) {
            toast.customInfo = customInfo;
            return this;
        }

        public Builder setExtraText(String extraText) {
            toast.extraText = extraText;
            return this;
        }

        public Builder setLength(long length) {
            toast.length = length;
            return this;
        }

        public Builder setTag(Object tag) {
            toast.tag = tag;
            return this;
        }

        public Builder setText(String text) {
            toast.text = text;
            return this;
        }

        public Builder setType(LiToastType type) {
            toast.type = type;
            return this;
        }

    }

    /**
     * Used as the length by the two-argument constructor, so such toasts hide after 2000 ms.
     */
    public static final long POPUP_DURATION_DEFAULT = 2000;

    public static final long POPUP_DURATION_LONG = 100000;

    public static final long POPUP_DURATION_MEDIUM = 10000;

    /**
     * The toaster schedules an automatic hide only when a toast's length is strictly greater than
     * this value.
     */
    public static final long POPUP_DURATION_MIN = 500;

    public static final long SHOW_POPUP_DEFAULT_DELAY = 2000;

    public static final long START_UP_SYSTEM_TOAST_DELAY = 60000;

    public static enum LiToastType {
        POPUP_ERROR,
        POPUP_ERROR_CENTER,
        POPUP_IN_PROGRESS,
        POPUP_SUCCESS,
        POPUP_SUCCESS_CENTER,
    }

    /**
     * Package-private so PCCToaster can read these fields when it builds and times the view.
     */
    Bundle customInfo;
    String extraText;
    int notificationsCount;

    long length;
    Object tag;
    String text;
    LiToastType type;

    private PCCToast() {

    }

    /**
     * Example: new PCCToast(POPUP_SUCCESS, "Saved") gets count -1 and length 2000, so it hides
     * itself after two seconds.
     */
    public PCCToast(LiToastType type, String text) {
        this(type, text, -1, SHOW_POPUP_DEFAULT_DELAY);
    }

    public PCCToast(LiToastType type, String text, int notificationCount, long length) {
        this(type, text, notificationCount, length, -1);

    }

    public PCCToast(LiToastType type, String text, int notificationCount, long length, int badgeId) {
        this.type = type;
        this.text = text;
        this.notificationsCount = notificationCount;
        this.length = length;
    }

    /**
     * Passes -1 as the count, so only the display length differs from the two-argument form.
     */
    public PCCToast(LiToastType type, String text, long milis) {
        this(type, text, -1, milis);
    }

    /**
     * Copies only type, text, count and length; this toast's tag, custom info and extra text are
     * left as they are.
     */
    void fill(PCCToast from) {
        this.type = from.type;
        this.text = from.text;
        this.notificationsCount = from.notificationsCount;
        this.length = from.length;
    }

    public Object getTag() {
        return this.tag;
    }

    /**
     * Hide the currently visible toast.
     */
    public void hide() {
        // The request is posted to the toaster's handler thread, so the toast is removed
        // asynchronously, not before this method returns.
        PCCToaster.getInstance().hideToast(this);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Placing the object at the END of the toast queue
     */
    public void show() {
        // Even a delay of 0 goes through the handler, so the toast is enqueued later on the
        // toaster's thread and shown once earlier toasts are done.
        PCCToaster.getInstance().showToastDelayed(this, 0);
    }

    /**
     * Placing the object at the END of the toast queue after a time elapses
     */
    public void showDelayed(long milis) {
        PCCToaster.getInstance().showToastDelayed(this, milis);
    }
}
