/*
 * Receives a loaded bitmap and whether memory served it, or an error.
 */
package com.ralvenia.spotlight.jalise.ui.widget.images;

import android.graphics.Bitmap;

public interface PCCImageListener {
	void onResponse(Bitmap response, boolean fromMemory);
	void onErrorResponse(Exception error);
}
