/*
 * Pairs an object of type T and a numeric id with the PolygonOptions used to draw it, plus the
 * Google Maps Polygon once one is set. The object, id and options are fixed at construction, while
 * the polygon reference stays null until setGooglePolygon is called, so getGooglePolygon callers
 * must allow for null.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps;

import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

public class AirMapPolygon<T> {
    private static final int STROKE_COLOR = 0xff0000ff;
    private static final int STROKE_WIDTH = 1;

    private final long id;
    private Polygon googlePolygon;
    private final T object;
    private final PolygonOptions polygonOptions;

    public AirMapPolygon(T object, long id, PolygonOptions polygonOptions) {
        this.object = object;
        this.id = id;
        this.polygonOptions = polygonOptions;
    }

    public Polygon getGooglePolygon() {
        return googlePolygon;
    }

    public long getId() {
        return id;
    }

    public T getObject() {
        return object;
    }

    public PolygonOptions getPolygonOptions() {
        return polygonOptions;
    }

    public void setGooglePolygon(Polygon googlePolygon) {
        this.googlePolygon = googlePolygon;
    }
}
