/*
 * Hosts FullScreenImageFragment as a full-screen activity with no title bar and passes the
 * launching intent's extras to it as arguments. The fragment later finishes this activity with the
 * chosen result.
 */
package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ralvenia.spotlight.jalise.R;

public class FullScreenImageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        showFragment();
    }

    protected void showFragment() {
        FullScreenImageFragment fragment = FullScreenImageFragment.getInstance(
                getSupportFragmentManager(), getIntent().getExtras());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Adding the fragment under its own tag lets getInstance find it by that tag later.
        fragmentTransaction.replace(R.id.fragment_container, fragment, fragment.getFragmentTag());
        fragmentTransaction.commit();
    }

    /**
     * The fragments read usage as an int and resolve it against values(), so declaration order is
     * part of that lookup.
     */
    public static enum FullScreenFragmentUsage {
        /**
         * Remove.
         */
        REMOVE,
        /**
         * Use.
         */
        USE
    }
}
