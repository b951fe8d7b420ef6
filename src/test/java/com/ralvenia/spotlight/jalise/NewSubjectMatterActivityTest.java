/*
 * Opens the listing detail screen under Robolectric with a subject matter in the unSubs extra,
 * then checks what it shows and where its controls lead. The first test passes a plain
 * SubjectMatter. The second passes a search result with two pictures and follows a photo tap into
 * the pictures screen, both share actions, the reviews link and the map. Started activities are
 * recorded rather than launched, so each step reads the next started intent and, for the pictures
 * screen, builds that activity from it by hand. sharedText unwraps the chooser intent that both
 * share actions start.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * No server is started here; setUp only signs a user in, so everything the screen shows comes from
 * the intent.
 */
@RunWith(RobolectricTestRunner.class)
public class NewSubjectMatterActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        User user = new User();
        user.id = "listing-viewer";
        user.setName("Viewer");
        Settings.setCurrentUser(user);
    }

    /** Search rows open it with the plain subject matter the server gave for their id. */
    @Test
    public void opensFromASearchRow() {
        // Only the id and the name are set, so the title check shows that the screen needs nothing
        // more from a plain SubjectMatter to show its title.
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID("listing-2");
        sm.setSubjectmattername("Plain");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSubjectMatterActivity.class)
                .putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) sm);
        Activity screen = Robolectric.buildActivity(NewSubjectMatterActivity.class, intent).setup().get();
        assertEquals("Plain", ((TextView) screen.findViewById(R.id.listing_title)).getText().toString());
    }

    @Test
    public void opensItsPicturesShareSheetReviewsAndMap() {
        SubjectMatterSearchResult listing = new SubjectMatterSearchResult();
        listing.setUniqueID("listing-1");
        listing.setSubjectmattername("Harbour Hotel");
        listing.setAddress("1 Quay Street");
        // Two picture URLs in each size plus a count of 2 let the pictures screen show the second
        // of two; the XL list is filled through the list its getter returns.
        listing.setPictureUrls(Arrays.asList("http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg"));
        listing.getXlPictureUrls().addAll(Arrays.asList("http://127.0.0.1/a-xl.jpg", "http://127.0.0.1/b-xl.jpg"));
        listing.setPictureCount(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewSubjectMatterActivity.class)
                .putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) listing);
        Activity screen = Robolectric.buildActivity(NewSubjectMatterActivity.class, intent).setup().get();
        // Drains work posted while the screen was set up before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Harbour Hotel", ((TextView) screen.findViewById(R.id.listing_title)).getText().toString());
        assertEquals("1 Quay Street", ((TextView) screen.findViewById(R.id.listing_subtitle)).getText().toString());

        ViewPager photos = screen.findViewById(R.id.view_pager_property_images);
        // Moves the pager to the second photo without animation, then taps it with a down and an
        // up at the same point 50 ms apart, so it counts as a click rather than a swipe.
        photos.setCurrentItem(1, false);
        long now = SystemClock.uptimeMillis();
        photos.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        photos.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent pictures = shadowOf(screen).getNextStartedActivity();
        assertEquals(ListingPicturesActivity.class.getName(), pictures.getComponent().getClassName());
        // The tap started the pictures screen; building it from the recorded intent shows what it
        // received.
        Activity pager = Robolectric.buildActivity(ListingPicturesActivity.class, pictures).setup().get();
        // n_of_m formatted with 2 and "2" is the label for the second of two pictures, so both the
        // position and the count reached the pictures screen.
        assertEquals(pager.getString(R.string.n_of_m, 2, "2"), ((TextView) pager.findViewById(R.id.txt_img_index)).getText().toString());

        // Share, on the pictures screen and in the listing's action bar: the share sheet with the listing's details.
        pager.findViewById(R.id.btn_share).performClick();
        // Both share actions must produce the same text: the name, a newline, then the address.
        assertEquals("Harbour Hotel\n1 Quay Street", sharedText(shadowOf(pager).getNextStartedActivity()));
        // clickMenuItem fires the options-menu item with this id on the activity.
        shadowOf(screen).clickMenuItem(R.id.menu_share);
        assertEquals("Harbour Hotel\n1 Quay Street", sharedText(shadowOf(screen).getNextStartedActivity()));

        // See all reviews: the listing's subject matter screen; the map: the listing on the map screen.
        screen.findViewById(R.id.see_all_reviews).performClick();
        Intent reviews = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubjectMatterActivity.class.getName(), reviews.getComponent().getClassName());
        // The reviews screen receives the listing as a SubjectMatter under the same unSubs key.
        assertEquals("Harbour Hotel", ((SubjectMatter) reviews.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs")).getSubjectmattername());
        screen.findViewById(R.id.static_map).performClick();
        assertEquals(PropertyMapActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that the intent is a chooser wrapping a plain-text ACTION_SEND and returns its text.
     * Action and type are compared as one string, so a failure shows both.
     */
    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
