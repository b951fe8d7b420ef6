package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric gives each test a new application and an empty data folder, but the app's process-wide singletons live
 * on in the test class loader: they are dropped here, as a new process would start without them.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void newProcess() {
        ReflectionHelpers.setStaticField(PCCDbSource.class, "dbSource", null);
        for (Class<?> manager : new Class<?>[]{PCUserManager.class, ReviewManager.class, SubjectMatterManager.class,
                CategoryManager.class}) {
            ReflectionHelpers.setStaticField(manager, "uniqInstance", null);
        }
        installed();
    }

    /**
     * Settings keeps only the debuggable flag of the app's ApplicationInfo. Under Robolectric that object is also the
     * package manager's record of the app, which then no longer counts as installed and resolves none of the app's
     * intents; the host puts the installed flag back, as a device's package manager keeps its own record.
     */
    public static void installed() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_INSTALLED;
    }
}
