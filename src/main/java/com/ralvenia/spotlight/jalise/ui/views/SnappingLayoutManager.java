/*
 * Contract for picking snap target positions from a fling or a rest.
 */
package com.ralvenia.spotlight.jalise.ui.views;

public interface SnappingLayoutManager {

    int getPositionForVelocity(int velocityX, int velocityY);
    int getClosestPosition();
}
