package com.ralvenia.spotlight.jalise;

import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.google.android.gms.common.ConnectionResult;
import com.ralvenia.spotlight.jalise.animation.PropertyAnimationUtil;
import com.ralvenia.spotlight.jalise.fragments.FragPagerAdapter;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocation;

/**
 * Main screen: the toolbar, drawer and first sync of MainActivityRedone, with the five tabs of
 * FragPagerAdapter in its content frame. The tab bar collapses while a tab's list scrolls down and
 * comes back when it scrolls up or reaches its top. The home tab finds its own location; the hub
 * is only told of it (ILocationConsumer), and needs nothing from it. Opened from a review-request
 * push, it shows the notifications tab.
 */
public class MainActivityFSq extends MainActivityRedone implements ScrollListener, ILocationConsumer {

    private final String TAG = this.getClass().getSimpleName();
    private TabLayout tabLayout;
    private int tabHeight;
    private boolean tabsShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.activity_main_fsq, (ViewGroup) findViewById(R.id.content_frame));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        FragPagerAdapter adapter = new FragPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        for (int i = 0; i < adapter.getCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getView(i));
        }
        tabHeight = tabLayout.getLayoutParams().height;
        // A review-request push (GcmIntentService) opens the notifications tab, where the request is
        // accepted or dismissed.
        if (getIntent().hasExtra("review_request")) {
            pager.setCurrentItem(4);
        }
    }

    @Override
    public void onScrolled(int y) {
        if (y > 0 && tabsShown) {
            animateTabs(false);
        } else if (y < 0 && !tabsShown) {
            animateTabs(true);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public void animateOnScroll() {
        if (!tabsShown) {
            animateTabs(true);
        }
    }

    // The home tab's location client reports here; the tabs use the location themselves.
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.w(TAG, "Location client failed: " + result);
    }

    @Override
    public void setLocationText(String location) {
        Log.d(TAG, "Location: " + location);
    }

    @Override
    public void setLocation(Location location) {
        Log.d(TAG, "Location: " + location);
    }

    @Override
    public void setLocation(GeoLocation location) {
        Log.d(TAG, "Location: " + location);
    }

    @Override
    public void setTimedOut() {
        Log.w(TAG, "Location lookup timed out");
    }

    @Override
    public void setLocationError(Exception e) {
        Log.e(TAG, "Location lookup failed", e);
    }

    private void animateTabs(boolean show) {
        tabsShown = show;
        Animation animation = new PropertyAnimationUtil.HeightAnimation(tabLayout, tabLayout.getHeight(), show ? tabHeight : 0);
        animation.setDuration(200);
        tabLayout.startAnimation(animation);
    }
}
