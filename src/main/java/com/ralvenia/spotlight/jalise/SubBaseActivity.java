/*
 * Base for screens whose action-bar home button acts as Back. onCreate enables it when an action
 * bar already exists, and a home press calls onBackPressed.
 */
package com.ralvenia.spotlight.jalise;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

abstract public class SubBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is null when a subclass installs its toolbar after super.onCreate, as
        // ReviewerProfileActivity does, so such a subclass must enable Up itself.
        ActionBar abar = getSupportActionBar();

        if (abar != null) {
            abar.setHomeButtonEnabled(true);
            abar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
