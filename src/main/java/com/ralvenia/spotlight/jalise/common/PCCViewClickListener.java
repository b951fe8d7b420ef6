package com.ralvenia.spotlight.jalise.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;

/**
 * Provides a reference to a target view as well as a click listener that contains the event behavior.
 */
public class PCCViewClickListener implements View.OnClickListener {

    private static final String TAG = "PCCViewClickListener";

    /**
     * Map from view ID to key
     */
    private final SparseIntArray viewIdToKey = new SparseIntArray();

    /**
     * To override default name for event
     */
    private String mActionName = "tap";

    private Bundle customInfo = null;
    /**
     * Becomes true on the first click and stays true until reset().
     */
    private boolean clicked = false;

    public PCCViewClickListener() {
        super();
    }

    /**
     * Maps the given view ID to a key; a key of -1 is ignored.
     */
    public PCCViewClickListener(int viewId, int key) {
        // -1 means "no key" in the constructors only; addRefToViewMap stores -1 like any other
        // key.
        if (key != -1)
            viewIdToKey.put(viewId, key);
    }

    /**
     * Adds a key reference for the given view; a null view or a key of -1 is ignored.
     *
     * @param view Target view
     * @param key  Key ID
     */
    public PCCViewClickListener(View view, int key) {
        // A view without an ID maps under View.NO_ID, which every such view shares.
        if (view != null && key != -1)
            viewIdToKey.put(view.getId(), key);

    }

    /**
     * Alters the value of {@link #mActionName} variable. mActionName describes the user interaction (if not click).
     */
    public PCCViewClickListener(String actionName) {
        setActionName(actionName);
    }

    /**
     * Add key reference to the map.
     *
     * @param viewId Target view ID
     * @param key    Key ID
     */
    public void addRefToViewMap(int viewId, int key) {
        // Replaces any key already mapped to this ID.
        viewIdToKey.put(viewId, key);
    }

    /**
     * Add key reference to the map.
     *
     * @param view Target view
     */
    public void addRefToViewMap(View view, int key) {
        // view must not be null. Unlike the constructor, a key of -1 is stored.
        viewIdToKey.put(view.getId(), key);
    }

    /**
     * Clear key references from the map
     */
    public void clearRefToViewMap() {
        viewIdToKey.clear();

    }

    public boolean isClicked() {
        return clicked;
    }

    @Override
    public void onClick(View v) {
        // Only records the click; subclasses add the event behavior.
        clicked = true;
    }

    public void onClick(View view, int key) {
        clicked = true;
    }

    /**
     * Remove key reference from the map.
     *
     * @param view Target view
     */
    public void removeRefToViewMap(View view) {
        // Removing an ID that has no mapping does nothing.
        viewIdToKey.delete(view.getId());
    }

    public void reset() {
        clicked = false;

    }

    /**
     * Overrides variable {@link #mActionName} to describe a different user interaction. Empty values are ignored.
     */
    public void setActionName(String mActionName) {
        // Null and empty names both keep the current value, which starts as "tap".
        if (!TextUtils.isEmpty(mActionName))
            this.mActionName = mActionName;
    }

    public void setCustomInfo(Bundle customInfo) {
        this.customInfo = customInfo;
    }

}
