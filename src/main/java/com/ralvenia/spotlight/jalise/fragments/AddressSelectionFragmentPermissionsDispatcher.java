/*
 * Gates the fragment's location-client setup behind the fine and coarse location permissions. The
 * check method runs setup at once if PermissionUtils reports the permissions are held; otherwise
 * it requests them with request code 0. The result method then calls setup or the denied handler,
 * depending on grantResults; it does not read the request code.
 */
package com.ralvenia.spotlight.jalise.fragments;

import com.ralvenia.spotlight.jalise.utils.PermissionUtils;

public final class AddressSelectionFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_SETUPANDCONNECTLOACTIONCLIENT = new String[] {"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION"};

  public static void onRequestPermissionsResult(AddressSelectionFragment target, int requestCode,
      int[] grantResults) {
    if(PermissionUtils.verifyPermissions(grantResults)) {
      target.setupAndConnectLoactionClient();
    } else {
      target.onLocationPermissionsDenied();
    }
  }

  public static void setupAndConnectLoactionClientWithCheck(AddressSelectionFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPANDCONNECTLOACTIONCLIENT)) {
      target.setupAndConnectLoactionClient();
    } else {
      target.requestPermissions(PERMISSION_SETUPANDCONNECTLOACTIONCLIENT, 0);
    }
  }
}
