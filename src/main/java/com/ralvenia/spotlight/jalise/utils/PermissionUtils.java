/*
 * Static helpers for runtime permissions: one checks that every listed permission is granted, one
 * checks whether a Fragment should show a rationale for any of them, and one checks that every
 * grant result from a permission request is PERMISSION_GRANTED.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

/**
 * This class provides helper methods for various features that deal with Android 6.0 runtime permissions.
 */

public class PermissionUtils {

    /**
     * Returns false at the first permission that is not granted; an empty list gives true.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true as soon as any permission needs a rationale; an empty list gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false at the first result that is not granted; an empty array gives true.
     */
    public static boolean verifyPermissions(int... grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
