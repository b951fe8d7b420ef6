/*
 * Places one Google Maps marker per search result on an AirMapView, drawing each rank label
 * through MapMarkerGenerator. It keeps two lookup tables in step: marker to result, and unique ID
 * to marker. A third table records highlighted IDs with a millisecond timestamp, and those get the
 * viewed background. Every map access casts the view's map interface to NativeGoogleMapFragment.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.util;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.util.ArrayMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirMapView;
import com.ralvenia.spotlight.jalise.ui.views.maps.NativeGoogleMapFragment;

import java.util.Map;

public class GoogleMapMarkerManager extends MapMarkerManager {
    /**
     * The four colour fields hold R.color resource IDs, not ARGB values; MapMarkerGenerator
     * resolves them with Resources.getColor while drawing.
     */
    private final int markerStrokeColor;
    private final int markerBgColorDefault;
    private final int markerBgColorViewed;
    private final int mMarkerTextColor;

    // Map markers that are displayed in the App
    private final Map<Marker, SubjectMatterSearchResult> markerToListingsMap;
    /**
     * Reverse of markerToListingsMap, keyed by getUniqueID; both are filled together in
     * addListingToMap and emptied together in clear.
     */
    private final Map<String, Marker> listingToMarkerMap;

    MapMarkerGenerator mapMarkerGenerator;

    /**
     * Unique ID to timestamp; clear leaves it alone, so viewed colouring outlives a reload of the
     * markers.
     */
    private ArrayMap<String, Long> viewedListings;
    private Marker mCurrentHighlightedMarker;


    public GoogleMapMarkerManager(Context context) {
        this.mapMarkerGenerator = new MapMarkerGenerator(context);
        markerToListingsMap = new ArrayMap<>();
        listingToMarkerMap = new ArrayMap<>();
        viewedListings = new ArrayMap<>();

        markerBgColorDefault = R.color.primary;
        markerBgColorViewed = R.color.play_highlight_blue_fill;
        markerStrokeColor = R.color.c_hof;
        mMarkerTextColor = R.color.white;
    }

    /**
     * Returns null without adding anything when the GoogleMap is not available yet, so callers
     * must check the result; rank 7 is labelled "7" through %d.
     */
    public static Marker createListingMarker(AirMapView mapView, SubjectMatterSearchResult listing, int bgColor, int markerStrokeColor,
                                             int markerTextColor, boolean currentSelection, MapMarkerGenerator mapMarkerGenerator) {
        Context context = mapView.getContext();
        GoogleMap googleMap = ((NativeGoogleMapFragment)mapView.getMapInterface()).getGoogleMap();
        if (googleMap == null) {
            return null;
        }

        // Coordinates arrive as strings; a null or non-numeric value makes parseDouble throw
        // instead of skipping the result.
        LatLng coor = new LatLng(Double.parseDouble(listing.getLatitude()), Double.parseDouble(listing.getLongitude()));

        // Anchor (0.5, 1.0) pins the bottom centre of the bitmap, just below the bubble tail, to
        // the coordinate.
        MarkerOptions markerOptions = new MarkerOptions().position(
                coor).anchor(0.5f, 1.0f).icon(BitmapDescriptorFactory.fromBitmap(
                mapMarkerGenerator.getPriceMarker(context,
                        String.format("%d", listing.getRank()),
                        bgColor,
                        markerStrokeColor, markerTextColor, currentSelection, false)));

        return googleMap.addMarker(markerOptions);
    }

    /**
     * Swaps the icon of an already placed marker; does nothing for a null result or one with no
     * recorded marker. currentSelection picks the highlighted bubble shape, and the bolt is always
     * off.
     */
    private void setListingMarkerIcon(Context context, SubjectMatterSearchResult listing, int bgColor,
                                             int markerStrokeColor, int markerTextColor, boolean currentSelection) {
        if (listing == null)
            return;

        Marker listMarker = listingToMarkerMap.get(listing.getUniqueID());

        if (listMarker != null) {
            listMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    mapMarkerGenerator.getPriceMarker(context,
                            String.format("%d", listing.getRank()),
                            bgColor,
                            markerStrokeColor, markerTextColor, false, currentSelection)));
        }
    }

    /**
     * Skips a result already stored, compared with equals across all values. If
     * createListingMarker returns null, nothing is recorded, so a later call for the same result
     * tries again.
     */
    public void addListingToMap(AirMapView mapView, SubjectMatterSearchResult listing) {
        if (markerToListingsMap.containsValue(listing)) {
            return;
        }
        int markerBgColor;
        if (viewedListings.containsKey(listing.getUniqueID())) {
            markerBgColor = markerBgColorViewed;
        } else {
            markerBgColor = markerBgColorDefault;
        }

        Marker marker = createListingMarker(
                mapView, listing, markerBgColor, markerStrokeColor, mMarkerTextColor, false, mapMarkerGenerator);

        if (marker != null) {
            markerToListingsMap.put(marker, listing);
            listingToMarkerMap.put(listing.getUniqueID(), marker);
        }
    }

    public void addViewedListings(ArrayMap<String, Long> viewedListings) {
        this.viewedListings.putAll((Map<String, Long>) viewedListings);
    }


    /**
     * Empties only the two lookup tables; markers already on the GoogleMap are not touched here,
     * and viewed IDs are kept.
     */
    public void clear() {
        this.markerToListingsMap.clear();
        this.listingToMarkerMap.clear();
    }


    public SubjectMatterSearchResult getListing(Marker marker) {
        return markerToListingsMap.get(marker);
    }

    /**
     * Returns null for a null result or one without a marker; otherwise the map projection turns
     * the marker's LatLng into a screen pixel Point.
     */
    @Override
    public Point getMapMarkerScreenLocation(AirMapView mapView, SubjectMatterSearchResult listing) {
        Point point = null;

        if (listing != null) {
            Marker marker = listingToMarkerMap.get(listing.getUniqueID());
            if (marker != null) {
                Projection projection = ((NativeGoogleMapFragment)mapView.getMapInterface()).getGoogleMap().getProjection();
                point = projection.toScreenLocation(marker.getPosition());
            }
        }

        return point;
    }

    public ArrayMap<String, Long> getViewedListings() {
        return viewedListings;
    }

    /**
     * The timestamp is stored first, then the previous result is redrawn in the viewed colour
     * before the new one gets the white highlighted bubble, so passing the same result twice ends
     * highlighted. The info window opens only when the new result has a marker.
     */
    public void highlightListingMarker(Context context, AirMapView map, SubjectMatterSearchResult previousListing, SubjectMatterSearchResult listing) {
        if (listing != null) {
            viewedListings.put(listing.getUniqueID(), System.currentTimeMillis());
        }

        setListingMarkerIcon(context, previousListing, markerBgColorViewed, markerStrokeColor, mMarkerTextColor, false);
        setListingMarkerIcon(context, listing, R.color.white, R.color.c_gray_opaque, R.color.primary, true);

        if (listing == null)
            return;

        Marker marker = listingToMarkerMap.get(listing.getUniqueID());

        if (marker != null)
            marker.showInfoWindow();

    }


}
