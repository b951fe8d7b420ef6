/*
 * Abstract fragment base that passes its arguments to a subclass hook in onCreate. It also carries
 * the hidden state across recreation: the flag is saved in onSaveInstanceState and, in
 * onActivityCreated, a restored hidden fragment is hidden again through a new transaction.
 */
package com.ralvenia.spotlight.jalise.fragments.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class BaseFragment extends Fragment {

    private boolean mIsHidden;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments may be null when no bundle was set, so parseArguments implementations must
        // accept null.
        parseArguments(getArguments());
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Only a saved state with "isHidden" true hides the fragment; a fresh start leaves it
        // visible.
        mIsHidden = savedInstanceState != null && savedInstanceState.getBoolean("isHidden");
        if (mIsHidden) {
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(this);
            transaction.commit();
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current isHidden() value that onActivityCreated reads back.
        outState.putBoolean("isHidden", isHidden());
    }

    protected abstract void parseArguments(Bundle arguments);
}
