package com.ralvenia.spotlight.jalise;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import retrofit.mime.TypedFile;

/**
 * Test support for the review jobs: rows put on the stand-in server by plain HTTP (POST /sync/<table>), a signed-in
 * user with the sync account, and the host's part for the services the app starts.
 */
public final class ReviewSeed {
    private ReviewSeed() {
    }

    /** POSTs a JSON array of rows to the stand-in server's /sync/<table> (StandIn.post). */
    public static void post(String table, String jsonArray) throws Exception {
        StandIn.post(table, jsonArray);
    }

    /**
     * Users u-me and u-bob, subject matter sm-1 with a number, and a new review of it by u-bob in category Plumbing, on
     * the server; with a photo (a 3x3 PNG uploaded as the app does) when asked. Returns the review's id.
     */
    public static String reviewOnServer(boolean withPhoto) throws Exception {
        post("users", "[{\"id\":\"u-me\",\"name\":\"Ann Reader\",\"mobileNo\":\"+15550001\"},"
                + "{\"id\":\"u-bob\",\"name\":\"Bob Writer\",\"mobileNo\":\"+15550002\"}]");
        post("subjectmatters", "[{\"uniqueID\":\"sm-1\",\"subjectmattername\":\"Joe's Plumbing\",\"isBusiness\":true}]");
        post("subjectmatternumbers", "[{\"uniqueID\":\"pn-1\",\"subject_matter_uniqueid\":\"sm-1\","
                + "\"telephonenumber\":\"+15557654321\",\"phonetype\":\"work\"}]");
        String id = "rv-" + UUID.randomUUID();
        String photo = "";
        if (withPhoto) {
            File png = File.createTempFile("photo", ".png");
            ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", png);
            photo = ",\"hasImage\":true,\"imageUri\":\"" + CommonStuff.startServerInterface()
                    .uploadreviewImage(new TypedFile("image/*", png)).path + "\"";
        }
        postReview(id, "u-bob", "Fixed the leak fast", photo);
        return id;
    }

    /** A review of sm-1 by the given user, written now, in category Plumbing, with more JSON fields when given (",\"f\":v"). */
    public static void postReview(String id, String userId, String text, String more) throws Exception {
        post("reviews", "[{\"uniqueID\":\"" + id + "\",\"subject_matter_uniqueid\":\"sm-1\",\"reviewtext\":\"" + text + "\","
                + "\"stars\":4,\"created_by_user_id\":\"" + userId + "\",\"createdDate\":\"" + DateTime.now(DateTimeZone.UTC) + "\"" + more + "}]");
        post("reviewcategories", "[{\"uniqueID\":\"rc-" + id + "\",\"category_uniqueid\":\"cat-plumbing\",\"review_uniqueid\":\""
                + id + "\"}]");
    }

    /** Signs in u-me (as sign-up leaves it) and adds the sync account. */
    public static User signIn() {
        User me = new User();
        me.setUniqueID("u-me");
        me.setName("Ann Reader");
        me.setMobileNo("+15550001");
        Settings.setCurrentUser(me);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("Ann Reader", "com.ralvenia.spotlight.jalise.sync"));
        return me;
    }

    /** The values of one column of the rows of a review's likes or comments (loaders' search?review_id=), joined by "|". */
    public static String rows(Uri table, String reviewId, String column) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table.buildUpon().appendPath("search")
                .appendQueryParameter("review_id", reviewId).build(), null, null, null, null)) {
            while (c.moveToNext()) out.append(out.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex(column)));
        }
        return out.toString();
    }

    /** How many of the rows a server query returned match. */
    public static <T> long onServer(List<T> rows, Predicate<T> match) {
        return rows.stream().filter(match).count();
    }

    /**
     * Runs the main looper, its clock moving on as a device's would (animations, delayed posts), until the condition
     * holds (background loaders and image tasks answer on it), at most 10 s.
     */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The host's part: runs each service the app started (IntentService style) on this thread; returns how many. */
    public static int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; count++) {
            Service service = Robolectric.buildService(
                    ReflectionHelpers.loadClass(ReviewSeed.class.getClassLoader(), intent.getComponent().getClassName())
                            .asSubclass(Service.class), intent).create().get();
            ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count;
    }
}
