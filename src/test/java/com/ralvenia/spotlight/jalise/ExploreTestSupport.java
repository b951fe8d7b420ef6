/*
 * Seeds the server with four places, one phone number and one review through the app's own server
 * interface, then signs a user in and runs the queued full sync so the app's local data holds what
 * was seeded. The other helpers work a screen as a test needs: waitFor runs the main looper until
 * a condition holds, text flattens what is visible, and tap finds a label and clicks the nearest
 * view around it that handles clicks.
 */
package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.joda.time.DateTime;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Test support for the explore and search screens: places by a lagoon far from other tests' data (a garage in
 * Mechanic with one review, a cafe, a hair studio, a plumber), seeded on the stand-in server and pulled in by the app's full sync for a
 * signed-in user; and small helpers to wait for and read what a screen shows.
 */
public final class ExploreTestSupport {
    private ExploreTestSupport() {
    }

    public static void seedAndSync() throws Exception {
        // The user is created first, since the review below names its id as creator; get() is
        // called on each answer before the next step, so the calls run in this order.
        ServerFunctionality service = CommonStuff.startServerInterface();
        User user = new User();
        user.id = "u-lagoon";
        user.name = "Ada Lagoon";
        StandIn.Answer<LoginResponse> created = new StandIn.Answer<>();
        service.createUser(user, created);
        created.get();

        StandIn.Answer<ServerResponse<SubjectMatter>> places = new StandIn.Answer<>();
        // Four places in four categories; only the garage gets a phone number and a review below.
        service.saveSubjectMatters(Arrays.asList(place("sm-l-garage", "Lagoon Garage", "cat-mechanic"),
                place("sm-l-cafe", "Lagoon Cafe", "cat-cafe"), place("sm-l-studio", "Lagoon Hair Studio", "cat-hairdresser"),
                place("sm-l-plumber", "Lagoon Plumbing", "cat-plumbing")), places);
        places.get();
        PhoneNumber phone = new PhoneNumber();
        phone.setUniqueID("sm-l-garage-n");
        phone.setSubject_matter_uniqueid("sm-l-garage");
        phone.setTelephonenumber("+35429801234");
        StandIn.Answer<ServerResponse<PhoneNumber>> numbers = new StandIn.Answer<>();
        service.saveSubjectMattersNumber(Collections.singletonList(phone), numbers);
        numbers.get();

        Review review = new Review();
        review.setUniqueID("r-lagoon-1");
        review.setReviewtext("Fixed my brakes in an hour");
        review.setStars(5);
        review.setSubject_matter_uniqueid("sm-l-garage");
        review.setCreated_by_user_id(user.id);
        review.setCreatedDate(new DateTime());
        review.setUpdatedDate(new DateTime());
        StandIn.Answer<ServerResponse<Review>> reviews = new StandIn.Answer<>();
        service.saveReviews(Collections.singletonList(review), reviews);
        reviews.get();
        CategoryReview inMechanic = new CategoryReview();
        inMechanic.setUniqueID("rc-lagoon-1");
        inMechanic.setCategory_uniqueid("cat-mechanic");
        inMechanic.setReview_uniqueid(review.getUniqueID());
        StandIn.Answer<ServerResponse<CategoryReview>> reviewCategories = new StandIn.Answer<>();
        service.saveRCategories(Collections.singletonList(inMechanic), reviewCategories);
        reviewCategories.get();

        // The current user and an account of the app's sync account type are set before the sync
        // is requested, and runPendingSyncs then runs that request, and any it queues, through the
        // sync adapter before returning.
        Settings.setCurrentUser(user);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ada", "com.ralvenia.spotlight.jalise.sync"));
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
    }

    /**
     * Builds a place with one category row that carries the place's own id; all places share
     * description, address and coordinates, so only id, name and category tell them apart.
     */
    private static SubjectMatter place(String id, String name, String categoryId) {
        SubjectMatter sm = new SubjectMatter();
        sm.setUniqueID(id);
        sm.setSubjectmattername(name);
        sm.setDescription("By the lagoon");
        sm.setAddress("12 Harbour Road, Lagoon Bay");
        sm.setLatitude("62.01");
        sm.setLongitude("-6.77");
        SubjectMatterCategory category = new SubjectMatterCategory();
        category.setCategory_uniqueid(categoryId);
        category.setSubject_matter_uniqueid(id);
        sm.setCategories(Collections.singletonList(category));
        return sm;
    }

    /** Where the user is: the town of the places. */
    public static Address lagoonBay() {
        // Sits 0.01 degrees south of the places (62.0 against 62.01) and 0.01 degrees west (-6.78
        // against -6.77), in the locality their address names.
        Address address = new Address(Locale.UK);
        address.setLatitude(62.0);
        address.setLongitude(-6.78);
        address.setLocality("Lagoon Bay");
        return address;
    }

    /**
     * The condition is checked first, so one already true returns at once without idling;
     * otherwise the main looper's queued work runs and 10 ms pass between checks, and after 10
     * seconds of wall time an AssertionError ends the wait. An exception from the condition goes
     * straight to the caller.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The visible text of a view and its children, one line each. */
    public static String text(View view) {
        // A view that is INVISIBLE or GONE yields nothing, and neither do its children; for
        // example a layout holding a TextView "A" and a hidden TextView "B" gives "A\n".
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        // Any TextView subclass counts, so a Button's label is included; children follow in
        // depth-first order.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Taps what shows label, as a user would: the nearest view around that text that handles clicks. */
    public static void tap(View root, String label) {
        View view = find(root, label);
        if (view == null) throw new AssertionError("no " + label + " in\n" + text(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, case included; the first match in depth-first order
        // wins, and hidden branches are never searched.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
