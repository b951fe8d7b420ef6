package com.ralvenia.spotlight.jalise.ui.widget.map;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.ralvenia.spotlight.jalise.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What a {@link StaticMapView} shows (center, zoom, markers and circles) and the URL of the map
 * image for it.
 */
class StaticMapInfo {
    enum MapType {
        /** The Google Static Maps web service. */
        GoogleWeb
    }

    private static final String GOOGLE_WEB_URL = "https://maps.googleapis.com/maps/api/staticmap";
    /** The service serves at most 640 x 640 points; larger views get a scale-2 image. */
    private static final int MAX_SIZE = 640;
    private static final double CIRCLE_RADIUS_M = 300;
    private static final double EARTH_RADIUS_M = 6371000;
    private static final int CIRCLE_POINTS = 24;

    private MapType mapType;
    private String center;
    private int zoom;
    private double latitude;
    private double longitude;
    private final List<String> overlays = new ArrayList<>();
    /** URLs built so far, by image size. */
    private final Map<String, String> mapUrls = new HashMap<>();

    String getStaticMapUrl(Resources res, int width, int height, boolean keyed) {
        String sizeKey = width + "x" + height + keyed;
        String cached = mapUrls.get(sizeKey);
        if (cached != null) {
            return cached;
        }
        int scale = width > MAX_SIZE || height > MAX_SIZE ? 2 : 1;
        int w = width / scale;
        int h = height / scale;
        if (w > MAX_SIZE || h > MAX_SIZE) {
            float f = MAX_SIZE / (float) Math.max(w, h);
            w = (int) (w * f);
            h = (int) (h * f);
        }
        StringBuilder url = new StringBuilder(GOOGLE_WEB_URL).append("?maptype=roadmap&size=").append(w).append('x')
                .append(h).append("&scale=").append(scale).append("&zoom=").append(zoom).append("&center=").append(center);
        for (String overlay : overlays) {
            url.append('&').append(overlay);
        }
        if (keyed) {
            url.append("&key=").append(res.getString(R.string.static_maps_key));
        }
        mapUrls.put(sizeKey, url.toString());
        return url.toString();
    }

    void addMarkerToMap(LatLng location) {
        overlays.add("markers=" + point(location.latitude, location.longitude));
    }

    /**
     * A filled circle (a closed path) of the app colour around the location, shown instead of an
     * exact pin.
     */
    void addCircleToMap(Context context, LatLng location) {
        int color = context.getResources().getColor(R.color.primary) & 0xFFFFFF;
        StringBuilder path = new StringBuilder(String.format(Locale.US, "path=color:0x%06XFF%%7Cweight:2%%7Cfillcolor:0x%06X40", color, color));
        double dLat = Math.toDegrees(CIRCLE_RADIUS_M / EARTH_RADIUS_M);
        double dLng = dLat / Math.cos(Math.toRadians(location.latitude));
        for (int i = 0; i <= CIRCLE_POINTS; i++) {
            double angle = 2 * Math.PI * i / CIRCLE_POINTS;
            path.append("%7C").append(point(location.latitude + dLat * Math.sin(angle), location.longitude + dLng * Math.cos(angle)));
        }
        overlays.add(path.toString());
    }

    void centerMap(LatLng location, int zoomLevel) {
        latitude = location.latitude;
        longitude = location.longitude;
        center = point(latitude, longitude);
        zoom = zoomLevel;
    }

    /**
     * Centers the map on an address.
     */
    void centerMap(String location, int zoomLevel) {
        try {
            center = URLEncoder.encode(location, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        zoom = zoomLevel;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    /**
     * Forgets the URLs built so far, so the next one is built from the current map.
     */
    void clearMapUrls() {
        mapUrls.clear();
    }

    void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    private static String point(double lat, double lng) {
        return String.format(Locale.US, "%.6f,%.6f", lat, lng);
    }
}
