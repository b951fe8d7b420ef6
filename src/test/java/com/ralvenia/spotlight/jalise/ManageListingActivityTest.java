/*
 * Drives the listing-management screen under Robolectric against a local HTTP server. One test
 * types into the screen's SearchView, taps the first suggestion and checks that the picked place
 * becomes the listing's address. The other feeds a freshly written PNG back to the photos
 * fragment, runs the upload service by hand, and checks that the photo is listed and served. The
 * class-level seed posts one subject matter to the server once, while setUp builds a signed-in
 * user and an unsaved listing before each test. Both tests open the screen through open() and find
 * views with a recursive search by type.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.fragments.ManagePhotosFragment;
import com.ralvenia.spotlight.jalise.fragments.interfaces.ManageListingTransitions.ManageListingState;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.syncadapter.PhotoUploadService;
import com.ralvenia.spotlight.jalise.ui.views.PhotoRearranger;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Manage a listing (J9 address selection, J32 photo upload), opened by an intent with the subject matter. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSearchManager.class)
public class ManageListingActivityTest {
    private static String server;
    private Application app;
    /**
     * Rebuilt in setUp for every test, so each test starts from a listing with only an id and a
     * name; the photo test stores it in the database itself.
     */
    private SubjectMatter listing;

    @BeforeClass
    public static void seed() throws Exception {
        // Starts the server and reads its port, so every URL the tests build points at the same
        // local process.
        server = "http://127.0.0.1:" + StandIn.start().getPort();
        // Posts one subject matter whose address contains the word the search test types.
        HttpURLConnection c = (HttpURLConnection) new URL(server + "/sync/subjectmatters").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("[{\"uniqueID\":\"sm-manage-place\",\"subjectmattername\":\"Fish Market\","
                    + "\"address\":\"14 Quayside Road, Tema\"}]").getBytes(StandardCharsets.UTF_8));
        }
        // Asserting status 200 makes a failed seed fail the class at once, instead of showing up
        // later as an empty suggestion list.
        assertEquals(200, c.getResponseCode());
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        User user = new User();
        user.id = "u-manage";
        user.name = "Kofi Boateng";
        Settings.setCurrentUser(user);
        // Granted before any screen is built, so whatever the screen checks while it is created
        // already sees both permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        listing = new SubjectMatter();
        listing.setUniqueID("sm-manage");
        listing.setSubjectmattername("Harbour Bakery");
    }

    private ActivityController<ManageListingActivity> open() {
        // The cast picks the Parcelable overload of putExtra for the listing.
        Intent intent = new Intent(app, ManageListingActivity.class)
                .putExtra(ManageListingActivity.EXTRA_LISTING, (Parcelable) listing);
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle that follows drains whatever those steps posted to the main looper.
        ActivityController<ManageListingActivity> controller =
                Robolectric.buildActivity(ManageListingActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void aPlacePickedFromTheSuggestionsBecomesTheAddress() throws Exception {
        ActivityController<ManageListingActivity> controller = open();
        ManageListingActivity activity = controller.get();
        SearchView search = find(activity.getWindow().getDecorView(), SearchView.class);
        search.setQuery("Quayside", false);
        long end = System.currentTimeMillis() + 10000;
        Cursor suggestions = null;
        // Suggestions arrive asynchronously, so the loop sleeps 20 ms, drains the looper and
        // rereads the adapter's cursor until it has rows or 10 s pass. On timeout the cursor may
        // still be null or empty, and the next line then fails.
        while ((suggestions == null || suggestions.getCount() == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            suggestions = search.getSuggestionsAdapter().getCursor();
        }
        assertEquals(1, suggestions.getCount());

        // The user taps the first suggestion; the SearchView hands the place to its search activity.
        AutoCompleteTextView text = find(search, AutoCompleteTextView.class);
        // Calls the click listener directly with position 0, passing null for the parent and view;
        // this works only while the listener needs nothing but the position.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Robolectric records the intent the SearchView starts instead of launching it, so the
        // test reads it back and checks that it is a search.
        Intent picked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, picked.getAction());
        // Delivers the recorded search intent back to the same activity as a new intent, then
        // idles so the screen applies it.
        controller.newIntent(picked);
        shadowOf(Looper.getMainLooper()).idle();

        // The address comes from the seeded place, the name stays the listing's own, and the
        // screen has moved on to the photos fragment.
        assertEquals("14 Quayside Road, Tema", activity.getListingObject().getAddress());
        assertTrue(content(activity) instanceof ManagePhotosFragment);
        assertEquals("Harbour Bakery", activity.getListingObject().getSubjectmattername());
    }

    @Test
    public void anAddedPhotoIsUploadedAndShown() throws Exception {
        // Unlike the search test, this one stores the listing before the screen opens.
        PCCDbSource.getInstance().saveSubjectMatter(listing);
        ManageListingActivity activity = open().get();
        // Jumps straight to photo management through the screen's own state callback, skipping
        // address selection.
        activity.onItemSelected(ManageListingState.PhotoManagement);
        shadowOf(Looper.getMainLooper()).idle();
        ManagePhotosFragment fragment = (ManagePhotosFragment) content(activity);

        // The picture picker answers with the file it wrote.
        File photo = new File(app.getCacheDir(), "listing.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 64x48 PNG so the upload has actual bytes; its file length is compared
            // later with what the server returns.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the fragment the picker's result directly: request code 2, RESULT_OK and the file
        // path in the photo_path extra.
        fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));

        // Started services are only recorded, so the test takes the next one, checks that it is
        // the upload service, builds it, and calls its protected onHandleIntent by reflection on
        // the test thread.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(PhotoUploadService.class.getName(), upload.getComponent().getClassName());
        PhotoUploadService service = Robolectric.buildService(PhotoUploadService.class, upload).create().get();
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, upload));
        // Drains anything the upload posted to the main thread before the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        // The static in-progress flag must be cleared once the upload has finished.
        assertFalse(PhotoUploadService.sIsCurrentlyUploading);
        PhotoRearranger rearranger = find(fragment.getView(), PhotoRearranger.class);
        assertEquals(1, rearranger.getLocalPhotoCount());
        String url = rearranger.getPhotos().get(0).getPictureUrl();
        // Only the prefix is known to the test; the message argument prints the actual URL if the
        // check fails.
        assertTrue(url, url.startsWith(server + "/api/reviews/photo/"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        // Downloading the photo and comparing its byte count with the written file shows that the
        // server holds the whole upload.
        assertEquals(photo.length(), c.getInputStream().readAllBytes().length);
        assertEquals(1, fragment.getListing().getPictureCount());
    }

    /**
     * The fragment currently in the activity's content container, which the activity swaps as its
     * state changes.
     */
    private static Fragment content(ManageListingActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Depth-first, pre-order search that checks the root itself first and returns the first view
     * of the type. It returns null when nothing matches, and the callers then fail on their next
     * call.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
