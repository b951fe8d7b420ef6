/*
 * Callback for events on a Review list item: the implementer receives which event Type fired, the
 * affected review and its view.
 */
package com.ralvenia.spotlight.jalise.models;

import android.view.View;

public interface ReviewObserver {

    enum Type {
        ACTIONCLICKED,
        ANIMATION_BEGIN,
        ANIMATION_END,
        CHANGED,
        CLICKED,
        REMOVED,
        REMOVE_ANIMATE,
        SWIPE_BEGIN,
        SWIPE_CANCELED,
        SWIPE_END,
    }

    void onUpdateEvent(Type swipeBegin, Review listitem, View view);

}
