/*
 * Robolectric tests that drive the add-review flow against the server started once for the class.
 * Each test seeds a review on the server, signs in and runs the pending syncs, then walks the
 * category picker to AddReviewActivity. The helpers find a shown tag by title, follow the picker's
 * two clicks, tap the rating bar on a given star and fetch the share menu item. The tests check
 * three things: a finished review reaches the server with its category and photo, sharing needs
 * both text and a star, and a link in the text gets a title preview.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.ui.widget.TagView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

/** J16: a review with stars, text and a photo, from the category picker to the server; what share needs; a link preview. */
@RunWith(RobolectricTestRunner.class)
public class AddReviewActivityTest {

    /**
     * Runs once before the first test, so all tests in the class talk to the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        AppTestSupport.newProcess();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match. It returns null when nothing matches yet, so callers poll it with waitFor until the
     * tags have loaded.
     */
    static TagView tag(View root, String title) {
        // The category is checked for null before its title is read, so tags without a category
        // are skipped rather than throwing. isShown skips matching tags that exist but are not on
        // screen.
        if (root instanceof TagView && ((TagView) root).getCategory() != null
                && title.equals(((TagView) root).getCategory().getTitle()) && root.isShown()) return (TagView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TagView t = tag(((ViewGroup) root).getChildAt(i), title);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The category picker for sm-1 as the subject matter screen opens it, Home Services > Plumbing picked; the screen it opens. */
    static Intent pickPlumbing(int startParam) throws Exception {
        // The picker is given the sm-1 row from the local database, which is why callers sync
        // before calling this.
        SubjectMatter sm = PCCDbSource.getInstance().getSubjectMatterByID("sm-1");
        Activity picker = Robolectric.buildActivity(CategoryPickActivity.class, new Intent()
                .putExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter", (Serializable) sm)
                .putExtra("com.ralvenia.spotlight.jalise.intent.startParam", startParam)).setup().get();
        View root = picker.getWindow().getDecorView();
        // Tags appear asynchronously. "Plumbing" is polled for only after "Home Services" has been
        // clicked.
        ReviewSeed.waitFor(() -> tag(root, "Home Services") != null);
        tag(root, "Home Services").performClick();
        ReviewSeed.waitFor(() -> tag(root, "Plumbing") != null);
        tag(root, "Plumbing").performClick();
        // A one-element array lets the lambda hand back the intent it found, because captured
        // locals must be effectively final.
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the value is kept on the first
        // non-null result.
        ReviewSeed.waitFor(() -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Touches the rating bar on its n-th star. */
    static void stars(View bar, int n) {
        // The bar is treated as 44 dp per star, and the touch lands in the middle of star n. For
        // example, with density 1 and no padding, n = 4 gives x = 3.5 × 44 = 154 px.
        float x = bar.getPaddingLeft() + (n - 0.5f) * 44 * bar.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same time and place make a tap, not a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
    }

    static MenuItem share(Activity add) {
        return ((Toolbar) add.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.menu_share);
    }

    @Test
    public void reviewWithStarsTextAndPhotoReachesTheServerAndComesBackForTheSubjectMatter() throws Exception {
        // The sync runs before pickPlumbing, which reads sm-1 from the local database.
        ReviewSeed.reviewOnServer(false);
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        Intent next = pickPlumbing(2);
        // With startParam 2, the picker hands on to AddReviewActivity.
        assertEquals(AddReviewActivity.class.getName(), next.getComponent().getClassName());

        // Back on an untouched screen leaves without asking
        AddReviewActivity untouched = Robolectric.buildActivity(AddReviewActivity.class, next).setup().get();
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        // A second, fresh activity is built from the same intent, since the first one is
        // finishing.
        AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, next).setup().get();
        View bar = add.findViewById(R.id.rating_setter);
        // Waits for layout, so the touches from stars() reach a measured bar.
        ReviewSeed.waitFor(() -> bar.getWidth() > 0);
        stars(bar, 4);
        // The random suffix makes the text unique on the server, so the later filters match only
        // this review even if earlier runs left similar ones.
        String text = "Quick and tidy work " + UUID.randomUUID();
        ((TextView) add.findViewById(R.id.share_text)).setText(text);
        // Back with text asks first, in the app's dialog theme (no action bar); No stays on the screen
        add.onBackPressed();
        // Idling the main looper lets the dialog that back posts appear before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        TypedValue windowActionBar = new TypedValue();
        ask.getContext().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.windowActionBar, windowActionBar, true);
        // A data value of 0 means windowActionBar resolves to false in the dialog's theme.
        assertEquals(0, windowActionBar.data);
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(add.isFinishing());
        add.findViewById(R.id.btn_camera).performClick();
        GridView[] grid = new GridView[1];
        // The gallery grid is created after the click. The test waits until its adapter has at
        // least one tile.
        ReviewSeed.waitFor(() -> (grid[0] = (GridView) add.findViewById(R.id.image_gallery_grid)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0);
        grid[0].performItemClick(null, 0, 0); // the camera tile
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the host's camera app writes the photo where it is asked to
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries an empty intent, because the photo is already at the requested path.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ReviewSeed.waitFor(() -> add.findViewById(R.id.selected_image_container).getVisibility() == View.VISIBLE);

        // Share is enabled here with four stars, text and a photo.
        assertTrue(share(add).isEnabled());
        ((Toolbar) add.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_share, 0);
        // Sharing starts a service. runStartedServices runs the started services, and the wait
        // ends once at least one has run.
        ReviewSeed.waitFor(() -> ReviewSeed.runStartedServices() > 0);
        ServerFunctionality service = CommonStuff.startServerInterface();
        // Polls the server until exactly one review carries this text.
        ReviewSeed.waitFor(() -> ReviewSeed.onServer(service.getReviews("0").getReturnedData(), r -> text.equals(r.getReviewtext())) == 1);

        // Answer receives the response of the callback-style getReviewForSubject call.
        StandIn.Answer<ServerResponse<Review>> answer = new StandIn.Answer<>();
        service.getReviewForSubject("sm-1", answer);
        Review sent = answer.get().getReturnedData().stream().filter(r -> text.equals(r.getReviewtext())).findFirst().get();
        assertEquals(4, sent.getStars());
        assertEquals("u-me", sent.getCreated_by_user_id());
        assertTrue(sent.getHasImage());
        // The review must be linked to cat-plumbing exactly once.
        ReviewSeed.waitFor(() -> ReviewSeed.onServer(service.getRCategories("0").getReturnedData(),
                c -> sent.getUniqueID().equals(c.getReview_uniqueid()) && "cat-plumbing".equals(c.getCategory_uniqueid())) == 1);
        // Downloads the photo by review id and compares it byte for byte with the file the camera
        // step wrote.
        HttpURLConnection get = (HttpURLConnection) new URL(HTTPCode.getWebSecure() + "/api/reviews/photo/" + sent.getUniqueID())
                .openConnection();
        try (InputStream in = get.getInputStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
        // The review is also in ReviewManager's local cache under its unique id.
        assertEquals(text, ReviewManager.getInstance().getFromCache(sent.getUniqueID()).getReviewtext());
    }

    @Test
    public void shareNeedsTextAndAStar() throws Exception {
        ReviewSeed.reviewOnServer(false);
        ReviewSeed.signIn();
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        ReviewSeed.runStartedServices(); // the rating recompute the sync starts
        AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, pickPlumbing(2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View bar = add.findViewById(R.id.rating_setter);
        ReviewSeed.waitFor(() -> bar.getWidth() > 0);

        // Three stars without text still leave share off.
        stars(bar, 3);
        assertFalse("no text: share stays off", share(add).isEnabled());
        ((TextView) add.findViewById(R.id.share_text)).setText("   ");
        assertFalse(share(add).isEnabled());

        // A fresh activity from the same intent has no stars set, yet text alone enables share.
        // The missing star is only caught when share is pressed.
        add = Robolectric.buildActivity(AddReviewActivity.class, add.getIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) add.findViewById(R.id.share_text)).setText("No stars given");
        assertTrue(share(add).isEnabled());
        ((Toolbar) add.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu()
                .performIdentifierAction(R.id.menu_share, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the refused attempt share turns off, and no service is started.
        assertFalse(share(add).isEnabled());
        assertEquals(0, ReviewSeed.runStartedServices());
        // The refusal is reported as the last broadcast: the status-error action with the
        // star_missing text as popupMessage.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR", last.getAction());
        assertEquals(add.getString(R.string.star_missing), last.getStringExtra("popupMessage"));
    }

    @Test
    public void aLinkInTheTextGetsItsPreview() throws Exception {
        // Binds to loopback with port 0 so the system picks a free port, which is read back when
        // the URL is built.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/menu", ex -> {
            // Serves a fixed page whose title the preview is expected to show.
            byte[] html = "<html><head><title>Joe's price list</title></head><body>Rates</body></html>".getBytes();
            ex.sendResponseHeaders(200, html.length);
            ex.getResponseBody().write(html);
            ex.close();
        });
        page.start();
        try {
            ReviewSeed.reviewOnServer(false);
            ReviewSeed.signIn();
            CommonStuff.requestSync(999);
            HostSyncManager.runPendingSyncs();
            AddReviewActivity add = Robolectric.buildActivity(AddReviewActivity.class, pickPlumbing(2)).setup().get();
            TextView text = (TextView) add.findViewById(R.id.share_text);
            text.setText("Fair prices, see http://127.0.0.1:" + page.getAddress().getPort() + "/menu");
            text.append(" ");
            TextView title = (TextView) add.findViewById(R.id.article_title);
            // Passes once the title view shows the page's title and is on screen.
            ReviewSeed.waitFor(() -> "Joe's price list".contentEquals(title.getText()) && title.isShown());
        } finally {
            // Stopping in finally releases the port even when the wait fails.
            page.stop(0);
        }
    }
}
