/*
 * Answers getSearchableInfo from the app's manifest: the activity's meta-data is looked up, and
 * when it names a searchable XML resource that resource is parsed by the platform's own
 * SearchableInfo reader.
 */
package com.ralvenia.spotlight.jalise;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * The host's search manager: Robolectric's knows no searchable activity, while a device reads an activity's
 * android.app.searchable meta-data into its SearchableInfo. Used by tests through @Config(shadows = ...).
 */
@Implements(SearchManager.class)
public class HostSearchManager extends ShadowSearchManager {

    @Implementation
    protected SearchableInfo getSearchableInfo(ComponentName name) {
        Context app = RuntimeEnvironment.getApplication();
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA);
            // Bundle.getInt gives 0 for a missing key, and no meta-data at all is treated the same
            // way, so an activity that declares no searchable resource gets null.
            int xml = info.metaData == null ? 0 : info.metaData.getInt("android.app.searchable");
            if (xml == 0) return null;
            // getActivityMetaData is hidden from apps, so it is called through reflection with the
            // resource's XML parser.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app),
                    ClassParameter.from(XmlPullParser.class, app.getResources().getXml(xml)),
                    ClassParameter.from(ComponentName.class, name));
        } catch (PackageManager.NameNotFoundException e) {
            // A component the package manager does not know also gets null rather than an
            // exception.
            return null;
        }
    }
}
