/*
 * Three path kinds that share one behaviour: none supplies a path effect, and resetPath leaves the
 * path empty whatever the panel size.
 */
package com.ralvenia.spotlight.jalise.ui;

import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

public enum PathType implements PathUpdater {

    TYPE_A,
    TYPE_B,
    TYPE_C;

    public PathEffect createPathEffect(float pathLength) {
        return null;
    }

    public final void resetPath(Path path, RectF panelSize) {
        path.reset();
        path.close();
    }
}
