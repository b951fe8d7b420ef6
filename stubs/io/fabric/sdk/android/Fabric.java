// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric), which Maven Central does not serve.
// It only records to the log which kits the app starts.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "Started kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
        }
    }
}
