/*
 * Declares an empty support Fragment with no view or behavior.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.support.v4.app.Fragment;

public class HomepageFragment2 extends Fragment {

}
