/*
 * Applies a cached custom typeface to a span of text. The constructor maps a style name to a
 * typeface from the app's typeface factory and stores it in a process-wide LRU cache, so later
 * spans with the same name reuse it. Both update methods then put that typeface and subpixel
 * positioning on the paint.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypeFaceFactory;

public class CustomFontSpan extends MetricAffectingSpan {

    /**
     * Shared by every span and holding at most 12 entries, keyed by the exact style string passed
     * in.
     */
    private static final LruCache<String, Typeface> sTypefaceCache =
            new LruCache<String, Typeface>(12);
    private Typeface mTypeface;

    public CustomFontSpan(Context ctx, String string) {
        mTypeface = sTypefaceCache.get(string);

        if (mTypeface == null) {
            TypeFaceFactory FACTORY = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance());
            // Matching is exact and case-sensitive: "bold" gets the default face and is cached
            // under "bold". A null name throws, both in the cache lookup and in the switch.
            switch (string) {
                case "Bold":
                    mTypeface = FACTORY.getBold(0.0F);
                    break;
                case "SemiBold":
                    mTypeface = FACTORY.getSemiLight();
                    break;
                default:
                    mTypeface = FACTORY.getDefault(0.0F);
                    break;
            }
            sTypefaceCache.put(string, mTypeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(mTypeface);
        ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
