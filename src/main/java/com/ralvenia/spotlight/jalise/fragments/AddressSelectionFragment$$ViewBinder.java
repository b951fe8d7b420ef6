/*
 * Binds views for AddressSelectionFragment. bind finds each required view by id in the source,
 * casts the map to AirbnbMapView and stores both in the fragment's package-visible fields. unbind
 * nulls them so the fragment keeps no view references once its views are gone.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.views.maps.AirbnbMapView;

public class AddressSelectionFragment$$ViewBinder<T extends com.ralvenia.spotlight.jalise.fragments.AddressSelectionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.map_view, "field 'airMapView'");
    target.airMapView = (AirbnbMapView) finder.castView(view, R.id.map_view, "field 'airMapView'");
    view = (View) finder.findRequiredView(source, R.id.no_address_layout, "field 'noAddressLayout'");
    target.noAddressLayout = view;
  }

  @Override
  public void unbind(T target) {
    target.airMapView = null;
    target.noAddressLayout = null;
  }
}
