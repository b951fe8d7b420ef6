/*
 * Robolectric tests of SubjectMatterActivity: its header, review count, reviews grouped by
 * category, photo grid, floating buttons, map and contact links, and the view it records on the
 * server. setUp signs in a viewer and creates a reviewer through the app's own
 * ServerFunctionality. known saves a subject matter and one number through that service, then
 * syncs so the device has them. A screen is opened either with the row as an extra or through a
 * contacts view intent. settle then runs each PCCThreadPoolIntentService the screen starts, until
 * a condition holds and services have stopped arriving. Small helpers read views back as text so
 * assertions compare strings.
 */
package com.ralvenia.spotlight.jalise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.syncadapter.PCCThreadPoolIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SubjectMatterActivityTest {

    /**
     * The app's service client, taken again in every setUp after newProcess.
     */
    private ServerFunctionality server;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.newProcess();
        User user = new User();
        // The id field is set directly. The viewer then gets the sync account in the same way
        // ReviewSeed.signIn adds one for u-me.
        user.id = "sm-viewer";
        user.setName("Viewer");
        user.setMobileNo("+441234500000");
        Settings.setCurrentUser(user);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("Viewer", "com.ralvenia.spotlight.jalise.sync"));
        server = PCCApplication.getInstance().getService();
        User reviewer = new User();
        reviewer.id = "sm-reviewer";
        reviewer.setName("Rita Reviewer");
        // createUser answers through a callback. Answer.get idles the main looper until the answer
        // arrives, rethrows a RetrofitError, and fails after 10 s with no answer.
        StandIn.Answer<LoginResponse> created = new StandIn.Answer<>();
        server.createUser(reviewer, created);
        created.get();
    }

    /** A subject matter with one number and category on the server, known to the device through its last full sync. */
    private SubjectMatter known(String name, SubjectMatterCategory... categories) throws Exception {
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID(UUID.randomUUID().toString());
        sm.setSubjectmattername(name);
        sm.setDescription("Pipes and boilers");
        // With no categories passed, the field keeps whatever SubjectMatter holds by default.
        if (categories.length > 0) sm.setCategories(Arrays.asList(categories));
        // The suffix is a random int from 0 to 99999 with no zero padding. For example, 0.12345
        // gives +442079412345, while 0.00042 gives +44207942, so the number's length varies.
        PhoneNumber number = new PhoneNumber("+4420794" + (int) (Math.random() * 100000));
        number.setUniqueID(UUID.randomUUID().toString());
        number.setSubject_matter_uniqueid(sm.getUniqueID());
        // A mutable list, so code can change the subject matter's numbers later.
        sm.setPhoneNumberList(new ArrayList<>(Collections.singletonList(number)));
        StandIn.Answer<ServerResponse<SubjectMatter>> smSaved = new StandIn.Answer<>();
        // The subject matter is saved and awaited before its number, which refers to it by
        // subject_matter_uniqueid.
        server.saveSubjectMatters(Collections.singletonList(sm), smSaved);
        smSaved.get();
        StandIn.Answer<ServerResponse<PhoneNumber>> numberSaved = new StandIn.Answer<>();
        server.saveSubjectMattersNumber(Collections.singletonList(number), numberSaved);
        numberSaved.get();
        // The sync brings both rows onto the device before any screen opens.
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        return sm;
    }

    /**
     * Each review gets exactly one CategoryReview whose title is the text the reviews tab shows.
     * photo only sets hasImage.
     */
    private static Review review(SubjectMatter sm, int stars, String category, String title, boolean photo) {
        Review r = new Review();
        r.setUniqueID(UUID.randomUUID().toString());
        r.setSubject_matter_uniqueid(sm.getUniqueID());
        r.setStars(stars);
        r.setReviewtext(stars + " stars");
        r.setHasImage(photo);
        r.setCreated_by_user_id("sm-reviewer");
        CategoryReview c = new CategoryReview();
        c.setUniqueID(UUID.randomUUID().toString());
        c.setCategory_uniqueid(category);
        c.setReview_uniqueid(r.getUniqueID());
        c.setTitle(title);
        r.setCategories(new ArrayList<>(Collections.singletonList(c)));
        return r;
    }

    private static Activity open(SubjectMatter row) {
        // The Serializable cast selects the putExtra overload that carries the whole row.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectMatterActivity.class)
                .putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) row);
        return Robolectric.buildActivity(SubjectMatterActivity.class, intent).setup().get();
    }

    /**
     * The host's part: runs each service the app starts, on this thread, until done holds and no service has
     * started for a while (the screen's server answers arrive meanwhile), or 10 s have passed.
     */
    private static void settle(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        // quiet counts 20 ms rounds since a service last started. The loop ends only when at least
        // 25 quiet rounds (about 0.5 s) have passed and done holds, or after 10 s. On timeout it
        // returns silently and the caller's asserts report the failure. settle(() -> true)
        // therefore just waits for 25 quiet rounds.
        for (int quiet = 0; (quiet < 25 || !done.getAsBoolean()) && System.currentTimeMillis() < end; quiet++) {
            // Idling first lets server answers posted to the main looper run, and those may start
            // further services.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) continue;
            // Becomes 1 after the loop's increment, so the quiet count restarts after each
            // service.
            quiet = 0;
            // A new service instance handles each started intent. onHandleIntent is called on this
            // thread through ReflectionHelpers.
            PCCThreadPoolIntentService service = Robolectric.buildService(PCCThreadPoolIntentService.class, started).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, started));
        }
    }

    private int viewsOnServer(SubjectMatter sm) {
        int views = 0;
        // A synchronous call. It counts the returned views whose subject_matter_uniqueid matches
        // this subject matter.
        for (SubjectMatterView view : server.getSubjectMatterViews("0").getReturnedData()) {
            if (sm.getUniqueID().equals(view.getSubject_matter_uniqueid())) views++;
        }
        return views;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Category title and rating count of each row of the reviews tab. */
    private static List<String> reviewRows(Activity screen) {
        // Each row is bound into a fresh view-type-0 holder instead of reading laid-out children.
        // The results are sorted, so the assertions do not depend on adapter order.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.grid_text)).getText().toString());
        }
        Collections.sort(rows);
        return rows;
    }

    private static List<String> texts(View v, List<String> into) {
        // Walks the tree depth first and collects every TextView, including subclasses, in child
        // order.
        if (v instanceof TextView) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        return into;
    }

    @Test
    public void showsDetailsReviewsByCategoryAndPhotosAndRecordsTheView() throws Exception {
        // Two Plumbing reviews share one category and one Electrical review has the only photo.
        // That should give two reviews-tab rows and one photo.
        SubjectMatterCategory category = new SubjectMatterCategory();
        category.setCategory_uniqueid("cat-plumbing");
        SubjectMatter sm = known("Bright Plumbing", category);
        // Set after known has saved the row, so only the object passed to open carries these
        // coordinates.
        sm.setLatitude("51.5");
        sm.setLongitude("-0.12");
        StandIn.Answer<ServerResponse<Review>> reviewsSaved = new StandIn.Answer<>();
        server.saveReviews(Arrays.asList(review(sm, 5, "cat-plumbing", "Plumbing", false),
                review(sm, 3, "cat-plumbing", "Plumbing", false),
                review(sm, 4, "cat-electrical", "Electrical", true)), reviewsSaved);
        reviewsSaved.get();

        Activity screen = open(sm);
        // Waits for both the count text and at least one view recorded on the server. The next
        // line then requires exactly one.
        settle(() -> text(screen, R.id.numberofreviews).equals("3 reviews") && viewsOnServer(sm) > 0);
        assertEquals(1, viewsOnServer(sm));
        assertEquals("Bright Plumbing", text(screen, R.id.title));
        assertEquals(sm.getPhoneNumbers(), text(screen, R.id.subtitle));
        assertEquals("3 reviews", text(screen, R.id.numberofreviews));
        // Only cat-plumbing was given, yet the container also shows Home Services, listed first in
        // view order.
        assertEquals(Arrays.asList("Home Services", "Plumbing"), texts(screen.findViewById(R.id.categories), new ArrayList<>()));

        // The main button reveals the add-review button, which the next lines check and click.
        screen.findViewById(R.id.hub_fab_main).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hub_fab_add_review).getVisibility());
        screen.findViewById(R.id.hub_fab_add_review).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(CategoryPickActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 0));
        screen.findViewById(R.id.static_map).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(PropertyMapActivity.class.getName(), map.getComponent().getClassName());
        // Building the map screen from the captured intent checks that it starts with what the
        // subject matter screen put in it.
        Robolectric.buildActivity(PropertyMapActivity.class, map).setup();

        // A second screen for the same row. The reviews tab and photo grid are read on it.
        Activity again = open(sm);
        GridView photos = again.findViewById(R.id.gridview);
        settle(() -> reviewRows(again).size() == 2 && photos.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Electrical", "Plumbing"), reviewRows(again));
        List<String> details = texts(again.findViewById(R.id.additional_info_view), new ArrayList<>());
        // Passing the list as the message shows every text found if the check fails.
        assertTrue(details.toString(), details.contains("Pipes and boilers") && details.contains("Specialities"));
        assertTrue(texts(again.findViewById(R.id.contact_details_container), new ArrayList<>()).contains(sm.getPhoneNumbers()));
        assertEquals(1, photos.getAdapter().getCount());
    }

    @Test
    public void aSubjectMatterWithNoReviews() throws Exception {
        SubjectMatter sm = known("Quiet Garage");
        Activity screen = open(sm);
        // Waits only until the count text is filled in, then checks that it reads zero.
        settle(() -> !text(screen, R.id.numberofreviews).isEmpty());
        assertEquals("0 reviews", text(screen, R.id.numberofreviews));
        assertEquals(Collections.emptyList(), reviewRows(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_empty).getVisibility());
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyText).getVisibility());
    }

    /** The device's contacts: one data row, the one the app wrote for a subject matter's number. */
    public static class ContactsData extends ContentProvider {
        /**
         * Static because Robolectric creates the provider. Each test sets the value before the
         * screen queries it.
         */
        static String number;
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row: the _ID comes from the URI's trailing id (Data/7 gives
         * 7) and DATA1 is the number.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor row = new MatrixCursor(new String[]{ContactsContract.Data._ID, ContactsContract.Data.DATA1});
            row.addRow(new Object[]{ContentUris.parseId(uri), number});
            return row;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void opensFromTheContactsApp() throws Exception {
        SubjectMatter sm = known("Corner Cafe");
        ContactsData.number = sm.getPhoneNumberList().get(0).getTelephonenumber();
        // Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
        // ContactsData.
        Robolectric.buildContentProvider(ContactsData.class).create(ContactsContract.AUTHORITY);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, 7),
                "vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.unsubprofile");
        // Resolving the view intent checks that the app's manifest maps this MIME type to
        // SubjectMatterActivity.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SubjectMatterActivity.class.getName(), handler.activityInfo.name);

        Activity screen = Robolectric.buildActivity(SubjectMatterActivity.class,
                view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name)).setup().get();
        settle(() -> true);
        assertEquals("Corner Cafe", text(screen, R.id.title));
        // The intent carries only a contacts URI, so the title can come only from the number that
        // the provider returned.
        assertTrue(texts(screen.findViewById(R.id.contact_details_container), new ArrayList<>()).contains(ContactsData.number));
    }
}
