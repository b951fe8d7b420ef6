package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Handler;

import com.ralvenia.spotlight.jalise.common.PCCToaster;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application and an empty data folder, but the app's process-wide singletons live
 * on in the test class loader: they are dropped here, as a new process would start without them (Settings is built
 * again for the new application, as PCCApplication.onCreate does; the toaster gets a new thread, as when its class loads),
 * and the host's sync manager forgets the syncs the previous test queued.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void newProcess() {
        ReflectionHelpers.setStaticField(PCCDbSource.class, "dbSource", null);
        ReflectionHelpers.setStaticField(Settings.class, "mInstance", null);
        Settings.createInstance(RuntimeEnvironment.getApplication());
        ((Handler) ReflectionHelpers.getField(PCCToaster.getInstance(), "mHandler")).getLooper().quitSafely();
        PCCToaster.setInstance(ReflectionHelpers.callConstructor(PCCToaster.class));
        for (Class<?> manager : new Class<?>[]{PCUserManager.class, ReviewManager.class, SubjectMatterManager.class,
                CategoryManager.class}) {
            ReflectionHelpers.setStaticField(manager, "uniqInstance", null);
        }
        HostSyncManager.reset();
        installed();
    }

    /** The package manager's record of the app counts as installed, as a device's package manager keeps it. */
    public static void installed() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.flags |= ApplicationInfo.FLAG_INSTALLED;
        // An installed package is signed; Robolectric's record of the app carries no certificate.
        if (info.signatures == null) info.signatures = new Signature[]{new Signature("308201")};
    }
}
