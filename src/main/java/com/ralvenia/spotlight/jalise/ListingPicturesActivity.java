/*
 * Full-screen photo gallery for one listing, paged through a ViewPager adapter that is given the
 * listing from the launch intent. The intent, built by intentForListing, also names the picture to
 * open at; page changes then update the "n of m" label, the current picture index and the furthest
 * page reached. A share button opens the chooser built by intentForSharing. System window
 * animations are switched off on entry and exit, and the status bar is set to the black colour on
 * Lollipop and later.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.PropertyImagesViewPagerFragmentAdapter;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

public class ListingPicturesActivity extends BaseActivity {
    private static final String ARG_LISTING = "listing";
    private static final String ARG_START_INDEX = "which_picture";
    private static final String TRACKING_PHOTO_PAGE = "Photo_Page";
    private static final String TRACKING_CLICK_OVERFLOW = "click_overflow_menu";
    private static final String TRACKING_CLICK_SHARE = "click_share";

    ViewPager mPictureViewPager;
    Button mShareButton;
    TextView mTextImageIndex;

    /**
     * Comes from the listing's picture count, while the total shown on screen uses the size of its
     * XL picture URL list.
     */
    private int mImageCount;
    private int pictureId;
    private String mListingId;
    /**
     * Highest page index reached so far; opening at 2, swiping to 5 and back to 3 leaves it at 5.
     */
    private int mMaxScroll;
    private SubjectMatter listing;

    private void changeStatusBarColor(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * The listing is cast to Parcelable, so callers must pass an implementation that is one;
     * onCreate reads it back with getParcelableExtra.
     */
    public static Intent intentForListing(Context context, SubjectMatter listing, int whichPicture) {
        return new Intent(context, ListingPicturesActivity.class)
                .putExtra(ARG_LISTING, (Parcelable) listing)
                .putExtra(ARG_START_INDEX, whichPicture);
    }

    /**
     * The platform share sheet with the listing's name, and its address and phone numbers where
     * it has them.
     */
    public static Intent intentForSharing(Context context, SubjectMatter listing) {
        StringBuilder text = new StringBuilder(listing.getSubjectmattername());
        if (!TextUtils.isEmpty(listing.getAddress())) {
            text.append('\n').append(listing.getAddress());
        }
        if (!TextUtils.isEmpty(listing.getPhoneNumbers())) {
            text.append('\n').append(listing.getPhoneNumbers());
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return Intent.createChooser(sendIntent, context.getString(R.string.menu_share));
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A zero transition here and in finish suppresses the system window animations.
        overridePendingTransition(0,0);
        getSupportActionBar ().hide ();
        setContentView(R.layout.activity_listing_pictures);

        mPictureViewPager = (ViewPager) findViewById(R.id.view_pager_property_images);
        mShareButton = (Button) findViewById(R.id.btn_share);
        mTextImageIndex = (TextView) findViewById(R.id.txt_img_index);
        // Read here for the share button; the same extra is read again below as sm for the
        // gallery.
        listing = getIntent().getParcelableExtra(ARG_LISTING);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intentForSharing(ListingPicturesActivity.this, listing));
            }
        });

        final Intent callingIntent = getIntent ();
        final SubjectMatter sm = callingIntent.getParcelableExtra (ARG_LISTING);
        // Defaults to the first picture when the extra is missing.
        int startIndex = callingIntent.getIntExtra (ARG_START_INDEX, 0);
        mMaxScroll = startIndex;
        mImageCount = sm.getPictureCount ();
        mListingId = sm.getUniqueID ();
        pictureId = startIndex;

        if(! MiscUtils.isPortraitMode()) {
            Point pt = MiscUtils.getScreenSize();
            // In landscape the pager width becomes pt.y / 0.6666667, that is 1.5 times pt.y, so a
            // pt.y of 720 gives 1080 pixels.
            mPictureViewPager.getLayoutParams().width = (int) (pt.y / 0.6666667f);
        }

        PropertyImagesViewPagerFragmentAdapter adapter = new PropertyImagesViewPagerFragmentAdapter(this, getSupportFragmentManager(),
                sm,
                true, R.layout.common_subject_matter_pictures_picker_bar_item,
                R.color.listing_price_bg);
        mPictureViewPager.setAdapter(adapter);
        // Passing false jumps straight to the starting picture without a scroll animation.
        mPictureViewPager.setCurrentItem(startIndex, false);
        final String value = String.valueOf( sm.getXlPictureUrls().size() );
        // Positions are zero-based, so the label adds one: start index 0 reads as picture 1 of the
        // total.
        mTextImageIndex.setText(getString(R.string.n_of_m, startIndex + 1, value));
        mPictureViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTextImageIndex.setText(getString(R.string.n_of_m, position + 1, value));
                pictureId = position;
                ListingPicturesActivity.this.mMaxScroll = Math.max(ListingPicturesActivity.this.mMaxScroll, position);
                // The status bar colour is reapplied on every page change as well as in onResume.
                changeStatusBarColor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public String getContentName() {
        return null;
    }

    @Override
    public String getContentID() {
        return null;
    }

    @Override
    public void finish () {
        super.finish ();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        overridePendingTransition(0,0);
    }

    @Override
    public void onResume () {
        super.onResume();
        changeStatusBarColor();
    }
}
