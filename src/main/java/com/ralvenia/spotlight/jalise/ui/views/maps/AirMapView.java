/*
 * Stand-in for the map renderer (Google Maps), which is a host part: this view draws a plain colour
 * and keeps markers, center and zoom in fields. The camera moves at once, and the listeners the
 * callers register are fired: map-initialized right away, camera move/change on each camera move,
 * map click on a tap. Nothing calls into GoogleMap.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.InfoWindowCreator;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnCameraChangeListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnCameraMoveListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnInfoWindowClickListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapClickListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapInitializedListener;
import com.ralvenia.spotlight.jalise.ui.views.maps.listener.OnMapMarkerClickListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map view with a camera (center and zoom) and markers. Zoom levels follow the web map scale: the
 * world is 256dp wide at zoom 0 and doubles with each level.
 */
public class AirMapView extends FrameLayout {
    private static final String MAP_FRAGMENT_TAG = "air_map_view_map";
    private static final int MAP_COLOR = 0xFFE5E3DF;
    private static final int MIN_ZOOM = 2;
    private static final int MAX_ZOOM = 21;

    private NativeGoogleMapFragment mapInterface;
    private boolean initialized;
    private LatLng center = new LatLng(0, 0);
    private int zoom = MIN_ZOOM;
    private final Map<String, AirMapMarker<?>> markers = new LinkedHashMap<>();

    private OnMapInitializedListener onMapInitializedListener;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMapClickListener onMapClickListener;
    private OnMapMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private GoogleMap.InfoWindowAdapter infoWindowAdapter;
    private InfoWindowCreator infoWindowCreator;

    public AirMapView(Context context) {
        this(context, null);
    }

    public AirMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(MAP_COLOR);
    }

    /**
     * Joins the map fragment (kept in the given manager across view re-creation) and reports the
     * map ready at once.
     */
    public void initialize(FragmentManager fragmentManager) {
        mapInterface = (NativeGoogleMapFragment) fragmentManager.findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mapInterface == null) {
            mapInterface = new NativeGoogleMapFragment();
            fragmentManager.beginTransaction().add(mapInterface, MAP_FRAGMENT_TAG).commit();
        }
        initialized = true;
        if (onMapInitializedListener != null) {
            onMapInitializedListener.onMapInitialized();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public NativeGoogleMapFragment getMapInterface() {
        return mapInterface;
    }

    public void onDestroyView() {
        initialized = false;
        onMapInitializedListener = null;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getZoom() {
        return zoom;
    }

    public void animateCenter(LatLng latLng) {
        moveCamera(latLng, zoom);
    }

    public void animateCenterZoom(LatLng latLng, int zoomLevel) {
        moveCamera(latLng, zoomLevel);
    }

    public void setZoom(int zoomLevel) {
        moveCamera(center, zoomLevel);
    }

    /**
     * Centers the bounds and takes the largest zoom at which they fit the view less the padding on
     * each side; before the view has a size only the center moves.
     */
    public void setBounds(LatLngBounds bounds, int padding) {
        int newZoom = zoom;
        float density = getResources().getDisplayMetrics().density;
        double width = (getWidth() - 2 * padding) / density;
        double height = (getHeight() - 2 * padding) / density;
        if (width > 0 && height > 0) {
            double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
            if (lngSpan < 0) {
                lngSpan += 360;
            }
            double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
            double scale = Math.min(width / (lngSpan / 360), height / (latSpan / (2 * Math.PI))) / 256;
            newZoom = (int) Math.floor(Math.log(scale) / Math.log(2));
        }
        moveCamera(bounds.getCenter(), newZoom);
    }

    public void addMarker(AirMapMarker<?> marker) {
        markers.put(marker.getId(), marker);
    }

    public void clearMarkers() {
        markers.clear();
    }

    public void setOnMapInitializedListener(OnMapInitializedListener listener) {
        onMapInitializedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMapMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(GoogleMap.InfoWindowAdapter adapter, InfoWindowCreator creator) {
        infoWindowAdapter = adapter;
        infoWindowCreator = creator;
    }

    /**
     * A tap reports the point under the finger to the map click listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && onMapClickListener != null) {
            float density = getResources().getDisplayMetrics().density;
            double worldSize = 256 * Math.pow(2, zoom);
            double x = (center.longitude + 180) / 360 + (event.getX() - getWidth() / 2f) / density / worldSize;
            double y = mercatorY(center.latitude) / (2 * Math.PI) - (event.getY() - getHeight() / 2f) / density / worldSize;
            double lat = Math.toDegrees(2 * Math.atan(Math.exp(y * 2 * Math.PI)) - Math.PI / 2);
            onMapClickListener.onMapClick(new LatLng(lat, x * 360 - 180));
        }
        return true;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / 2;
    }

    private void moveCamera(LatLng latLng, int zoomLevel) {
        center = latLng;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChanged(center, zoom);
        }
    }
}
