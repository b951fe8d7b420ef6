package com.ralvenia.spotlight.jalise.text;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Source of the app's typefaces by weight. Each font file is loaded from the assets once and kept
 * for the life of the process; a missing file gives the system typeface of the same style. The
 * textSize arguments name the size the typeface is meant for, for families that have optical
 * sizes.
 */
public abstract class TypeFaceFactory {

    private static final String TAG = "TypeFaceFactory";

    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    private final AssetManager mAssets;

    protected TypeFaceFactory(Context context) {
        mAssets = context.getAssets();
    }

    public abstract Typeface getBold(float textSize);

    public abstract Typeface getSemiLight();

    public abstract Typeface getDefault(float textSize);

    protected Typeface load(String assetPath, int fallbackStyle) {
        synchronized (sTypefaces) {
            Typeface typeface = sTypefaces.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(mAssets, assetPath);
                } catch (RuntimeException e) {
                    Log.w(TAG, "Could not load font " + assetPath + ", using the system font", e);
                    typeface = Typeface.defaultFromStyle(fallbackStyle);
                }
                sTypefaces.put(assetPath, typeface);
            }
            return typeface;
        }
    }
}
