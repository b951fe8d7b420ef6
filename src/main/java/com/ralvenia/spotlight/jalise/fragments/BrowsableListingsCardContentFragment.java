/*
 * Card fragments whose host must implement BrowsableListingsInterface, which onAttach checks;
 * listings, origin and map expansion are read from that host. Subclasses also implement
 * updateSearchResults from BrowsableListingsChild.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.app.Activity;

import com.ralvenia.spotlight.jalise.fragments.interfaces.BrowsableListingsInterface;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

import java.util.List;

public abstract class BrowsableListingsCardContentFragment extends BaseCardContentFragment implements BrowsableListingsChild {

    protected List<SubjectMatterSearchResult> getSearchListings() {
        return ((BrowsableListingsInterface) getActivity()).getListings();
    }

    protected String getOrigin() {
        return ((BrowsableListingsInterface) getActivity()).getOrigin();
    }

    /**
     * Checks the host type again before the call and does nothing if it does not match.
     */
    protected void expandMapToFullView() {
        Activity activity = getActivity();
        if (activity instanceof BrowsableListingsInterface) {
            ((BrowsableListingsInterface) activity).expandMap();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(getActivity() instanceof BrowsableListingsInterface)) {
            throw new IllegalArgumentException("parent activity must be " + BrowsableListingsInterface.class.getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
