/*
 * Declares two overloaded click callbacks, one taking a Marker, one a long id.
 */
package com.ralvenia.spotlight.jalise.ui.views.maps.listener;

import com.google.android.gms.maps.model.Marker;

public interface OnInfoWindowClickListener {

    void onInfoWindowClick(Marker marker);
    void onInfoWindowClick(long id);

}
