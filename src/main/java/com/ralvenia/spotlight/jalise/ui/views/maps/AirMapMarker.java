package com.ralvenia.spotlight.jalise.ui.views.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker for an {@link AirMapView}: an id and a position; T is the kind of object it stands for.
 */
public class AirMapMarker<T> {
    private final String id;
    private final LatLng latLng;

    private AirMapMarker(Builder<T> builder) {
        id = builder.id;
        latLng = builder.latLng;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public static class Builder<T> {
        private String id;
        private LatLng latLng;

        public Builder<T> id(String id) {
            this.id = id;
            return this;
        }

        public Builder<T> position(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public AirMapMarker<T> build() {
            return new AirMapMarker<>(this);
        }
    }
}
