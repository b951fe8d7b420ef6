package com.ralvenia.spotlight.jalise;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;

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
    }
}
