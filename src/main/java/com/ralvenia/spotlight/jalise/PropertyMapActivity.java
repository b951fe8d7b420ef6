package com.ralvenia.spotlight.jalise;

import android.os.Bundle;

import com.ralvenia.spotlight.jalise.fragments.SubjectMatterMapFragment;

/**
 * Shows a subject matter on a map. The intent extras are those of
 * {@link SubjectMatterMapFragment#bundleForListing}.
 */
public class PropertyMapActivity extends SubBaseActivity {
    private static final String TAG_PROPERTY_MAP = "tag_property_map";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_map);

        // After a restart the fragment manager has already restored the map fragment.
        if (savedInstanceState == null) {
            SubjectMatterMapFragment fragment = SubjectMatterMapFragment.getInstance(getSupportFragmentManager(), getIntent());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, TAG_PROPERTY_MAP)
                    .commit();
        }
    }

    @Override
    public String getContentName() {
        return "Subject Matter Map Screen";
    }

    @Override
    public String getContentID() {
        return null;
    }
}
