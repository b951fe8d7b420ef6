package com.ralvenia.spotlight.jalise.text;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's font, Kontrapunkt Bob, in its two weights: Bold, and Light for default and semi-light
 * text (Light is also the default font set up in PCCApplication). It has one cut for all sizes.
 */
public class KontraPunktTypeFaceFactory extends TypeFaceFactory {

    private static final String LIGHT = "font/Kontrapunkt-Bob-Light.otf";
    private static final String BOLD = "font/Kontrapunkt-Bob-Bold.otf";

    private static KontraPunktTypeFaceFactory sInstance;

    private KontraPunktTypeFaceFactory(Context context) {
        super(context);
    }

    public static synchronized KontraPunktTypeFaceFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KontraPunktTypeFaceFactory(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public Typeface getBold(float textSize) {
        return load(BOLD, Typeface.BOLD);
    }

    @Override
    public Typeface getSemiLight() {
        return load(LIGHT, Typeface.NORMAL);
    }

    @Override
    public Typeface getDefault(float textSize) {
        return load(LIGHT, Typeface.NORMAL);
    }
}
