/*
 * Routes the location permission flow for SubjectMatterMapFragment: if fine and coarse location
 * are both held, it connects the client right away; otherwise it requests them with code 0. When
 * the fragment forwards the answer, it connects on grant or calls onLocationPermissionsDenied.
 */
package com.ralvenia.spotlight.jalise.fragments;

import com.ralvenia.spotlight.jalise.utils.PermissionUtils;

public final class SubjectMatterMapFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_SETUPANDCONNECTLOACTIONCLIENT = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  public static void onRequestPermissionsResult(SubjectMatterMapFragment target, int requestCode, int[] grantResults) {
    // The decision rests on grantResults alone; requestCode is not checked.
    if (PermissionUtils.verifyPermissions(grantResults)) {
      target.setupAndConnectLoactionClient();
    } else {
      target.onLocationPermissionsDenied();
    }
  }

  public static void setupAndConnectLoactionClientWithCheck(SubjectMatterMapFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPANDCONNECTLOACTIONCLIENT)) {
      target.setupAndConnectLoactionClient();
    } else {
      target.requestPermissions(PERMISSION_SETUPANDCONNECTLOACTIONCLIENT, 0);
    }
  }
}
