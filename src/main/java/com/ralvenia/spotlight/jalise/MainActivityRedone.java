/*
 * Main screen with a toolbar, a navigation drawer and an animated app logo, built on
 * SyncNotifyActivity. onCreate makes the toolbar the action bar, registers this activity as the
 * drawer listener, wires the navigation view's menu to start the review and request screens, and
 * requests a sync while settings show none has run. The drawer and navigation-fragment callbacks
 * implemented here have empty bodies; menu selection is handled by the NavigationView listener
 * instead.
 */
package com.ralvenia.spotlight.jalise;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.animation.PropertyAnimationUtil;
import com.ralvenia.spotlight.jalise.fragments.NavigationDrawerFragment;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.io.Serializable;

public class MainActivityRedone extends SyncNotifyActivity implements
        DrawerLayout.DrawerListener, NavigationDrawerFragment.NavigationDrawerCallbacks {

    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    private PropertyAnimationUtil.HeightAnimation tabLayoutAnimation;
    private ImageView appLogo;
    /**
     * Holds the repeating logo pulse so a later touch can cancel it before starting new animation
     * work.
     */
    private ObjectAnimator logoAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView (R.layout.activity_common_base);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_menu);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        appLogo = (ImageView) findViewById(R.id.appLogo);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener (this);
        mDrawerLayout.setScrimColor (getResources ().getColor(R.color.black_with_60_percent_transparency));

        // The toggle is given the toolbar as its navigation button host, with 0 passed for both
        // the open and close description resources; its drawer callbacks only call through to the
        // base class.
        new ActionBarDrawerToggle (
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,               /* Toolbar */
                0,
                0
        ) {
            @Override
            public final void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public final void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }

        // Only while Settings reports that no sync has yet run is this sync requested.
        if ( ! Settings.getInstance().hasRunSyncAtLeastOnce()) {
            CommonStuff.requestSync(999);
        }

        appLogo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false on ACTION_MOVE leaves moves to the view's own touch handling;
                // every other action is reported as consumed.
                boolean retval = true;
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        retval = false;
                        break;
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }

                // ViewPropertyAnimator.withEndAction needs API 16, so older devices get no logo
                // animation.
                if(CommonStuff.isJellyBeanAndAbove()){
                    if(logoAnimator != null){
                        logoAnimator.cancel();
                    }
                    // Each touch event, every move included, starts a 200 ms scale-up of the logo
                    // to 125%.
                    appLogo .animate()
                            .scaleX(1.25f)
                            .scaleY(1.25f)
                            .setDuration(200)
                            .setInterpolator(new DecelerateInterpolator());
                    appLogo .animate().withEndAction(new Runnable() {
                        @Override
                        public final void run() {
                            // The pulse swings both axes between 1.25 and 1.15, starting from the
                            // size the scale-up ends at.
                            PropertyValuesHolder pv_x = PropertyValuesHolder.ofFloat(View.SCALE_X.getName(), 1.25f, 1.15f);
                            PropertyValuesHolder pv_y = PropertyValuesHolder.ofFloat(View.SCALE_Y.getName(), 1.25f, 1.15f);
                            if(logoAnimator != null){
                                logoAnimator.cancel();
                            }
                            logoAnimator = ObjectAnimator.ofPropertyValuesHolder(appLogo, pv_x, pv_y);
                            logoAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            // REVERSE with an INFINITE repeat count makes it swing back and forth
                            // every 500 ms until cancelled.
                            logoAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                            logoAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                            logoAnimator.setDuration(500);
                            logoAnimator.start();
                        }
                    });

                    if(logoAnimator != null){
                        logoAnimator.cancel();
                    }

                    appLogo.animate().withEndAction(null);
                }

                return retval;
            }
        });
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    @Override
    public String getContentName() {
        return null;
    }

    @Override
    public String getContentID() {
        return null;
    }

    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Flips the item's checked state on each selection.
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }

                // The drawer closes before the chosen screen starts.
                mDrawerLayout.closeDrawers();

                switch (menuItem.getItemId()) {
                    case R.id.reviews_about_me:
                        User user = Settings.getCurrentUser();
                        if(user != null) {
                            Intent intent;
                            // The reviews-about-me screen opens only for a signed-in user whose
                            // mobile number matches a stored subject matter; otherwise the tap
                            // just closes the drawer.
                            SubjectMatter sm = SubjectMatterManager.getInstance ().getByPhoneNumber (MainActivityRedone.this, user.getMobileNo ());
                            if(sm != null) {
                                intent = new Intent (MainActivityRedone.this, SubjectMatterActivity.class);
                                intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) sm);
                                startActivity (intent);
                            }
                        }
                        break;
                    case R.id.reviews_by_me:
                        // Declared at switch scope, so the later cases reuse this variable and
                        // assign it before use; the Intent in the first case exists only inside
                        // its if block.
                        Intent intent = new Intent (MainActivityRedone.this, ReviewerProfileActivity.class);
                        User currentUser = Settings.getCurrentUser ();
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) currentUser);
                        startActivity(intent);
                        break;
                    case R.id.requests_from_me:
                        intent = new Intent (MainActivityRedone.this, RequestFMActivity.class);
                        startActivity(intent);
                        break;
                    case R.id.requests_to_me:
                        intent = new Intent (MainActivityRedone.this, RequestTMActivity.class);
                        startActivity(intent);
                        break;
                }
                // Returning true marks the item as handled, so the navigation view shows it as
                // selected.
                return true;
            }
        });
    }
}
