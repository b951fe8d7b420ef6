package com.ralvenia.spotlight.jalise;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base activity whose context is wrapped by Calligraphy, with helpers that set up the support
 * action bar.
 */
public class SpotlightBaseActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // Overriding this method changes the ContextWrapper that
    // is used by the Activity.
    // This is where you should wrap the passed in Context, using the
    // CalligraphyContextWrapper.
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    public ActionBar setActionBarSubtitle(String subtitle) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(subtitle);
        }

        return bar;
    }

    /*
     * Enables the app icon on the action bar to be used as a home button, and also displays a
     * title.
     */
    private ActionBar enableActionBarHomeAsUpAndShowTitle() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true); // Enable press on home button.
            bar.setDisplayHomeAsUpEnabled(true); // Display back indicator on home button.
            bar.setDisplayShowTitleEnabled(true);
        } else {
            // Without a support action bar, tints the platform title divider instead. A missing id
            // yields no view, and the resulting exception is swallowed.
            try {
                // get resources
                Resources r = getResources();
                // get the "titleDivider" resource
                int titleDividerId = r.getIdentifier(
                        "titleDivider", "id", "android");
                // find the view based on the resource, set background color
                View titleDivider = getWindow()
                        .getDecorView().findViewById(titleDividerId);
                titleDivider.setBackgroundColor(r.getColor(R.color.primary));
            } catch (Exception e) {
                // Not worth crashing, cool down and go back to bed
            }
        }

        return bar;
    }


    /**
     * A titleId of 0 or less leaves the title untouched. params, when present, are format
     * arguments for the string.
     */
    public ActionBar setupActionBar(int titleId, Object... params) {
        ActionBar actionBar = enableActionBarHomeAsUpAndShowTitle();

        if (titleId > 0) {
            if (actionBar != null) {
                if (params != null && params.length > 0)
                    actionBar.setTitle(getString(titleId, params));
                else
                    actionBar.setTitle(getString(titleId));
            } else {
                if (params != null && params.length > 0)
                    setTitle(getString(titleId, params));
                else
                    setTitle(getString(titleId));
            }
        }

        return actionBar;
    }

    public ActionBar setupActionBar(CharSequence title) {
        ActionBar actionBar = enableActionBarHomeAsUpAndShowTitle();

        if (actionBar != null)
            actionBar.setTitle(title);
        else
            setTitle(title);

        return actionBar;
    }

    /**
     * The null subtitle is skipped, so only the title is set.
     */
    public ActionBar setupActionBar(String title) {

        return setupActionBar(title, null);
    }


    public ActionBar setupActionBar(String title, String subtitle) {
        ActionBar actionBar = enableActionBarHomeAsUpAndShowTitle();

        if (actionBar != null) {
            actionBar.setTitle(title);
            if (subtitle != null)
                actionBar.setSubtitle(subtitle);
        } else {
            setTitle(title);
        }


        return actionBar;
    }

    /**
     * Passes titleId 0, so only the home-as-up setup happens and the title stays as it was.
     */
    protected void setupTransparentActionBar() {
        setupActionBar(0);
    }
}
