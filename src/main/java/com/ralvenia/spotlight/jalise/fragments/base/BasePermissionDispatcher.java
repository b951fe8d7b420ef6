/*
 * Gates location-client setup behind the fine and coarse location permissions for a
 * LocationConsumerFragment. If both are already held, the client connects at once; otherwise they
 * are requested, and the permission result routes back here to connect or fall back to the denied
 * path.
 */
package com.ralvenia.spotlight.jalise.fragments.base;

import com.ralvenia.spotlight.jalise.utils.PermissionUtils;

public class BasePermissionDispatcher {

    private static final String[] PERMISSION_SETUPANDCONNECTLOACTIONCLIENT = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private static final int REQUEST_SETUPANDCONNECTLOACTIONCLIENT = 0;

    public static void onRequestPermissionsResult(final LocationConsumerFragment target,
                                                  final int requestCode, final int[] grantResults) {
        // Whether the client connects depends only on the grant results.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            target.setupAndConnectLoactionClient();
        } else {
            target.onLocationPermissionsDenied();
        }
    }

    public static void setupAndConnectLoactionClientWithCheck(final LocationConsumerFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETUPANDCONNECTLOACTIONCLIENT)) {
            target.setupAndConnectLoactionClient();
        } else {
            // Asks with request code 0; the answer arrives in the fragment's
            // onRequestPermissionsResult.
            target.requestPermissions(
                    PERMISSION_SETUPANDCONNECTLOACTIONCLIENT, REQUEST_SETUPANDCONNECTLOACTIONCLIENT);
        }
    }
}
