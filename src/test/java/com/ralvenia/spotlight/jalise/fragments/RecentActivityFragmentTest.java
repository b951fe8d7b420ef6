/*
 * Robolectric tests for the first main-screen tab, which lists the device's recent calls and SMS
 * messages, each number with a rating taken from synced reviews. The first test seeds a business
 * with one number and two reviews, runs the sync and the services it starts, then writes a call
 * and an inbox message. It opens tab 1 and polls until both rows are bound before checking names,
 * the average rating and where each click leads. The second test writes a contact with a PNG photo
 * and a number, then checks that a message from that number shows the photo.
 */
package com.ralvenia.spotlight.jalise.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.CategoryPickActivity;
import com.ralvenia.spotlight.jalise.DeviceProviders;
import com.ralvenia.spotlight.jalise.HostSyncManager;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.MainScreen;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewSeed;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/** Tab 1: the device's recent calls and messages, each number with its local rating. */
@RunWith(RobolectricTestRunner.class)
public class RecentActivityFragmentTest {

    /**
     * Started once for the class, before any setUp; the first test posts its business, number and
     * reviews through it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        // Same order as the other tab tests: reset, then the call log and SMS providers, then
        // sign-in.
        AppTestSupport.newProcess();
        DeviceProviders.register();
        MainScreen.signIn();
    }

    @Test
    public void listsCallsThenMessagesWithEachNumbersRating() throws Exception {
        // A plumber with a 5-star and a 4-star review on the server, on the phone after a full sync and the
        // recompute of the ratings it starts (run by the host).
        String sm = "sm-" + System.nanoTime();
        StandIn.post("subjectmatters", "[{\"uniqueID\":\"" + sm + "\",\"subjectmattername\":\"Lee Plumbing\"}]");
        // The business number is stored as "+14155550123" while the call below logs "(415)
        // 555-0123"; the test still expects the call row to carry the business name.
        StandIn.post("subjectmatternumbers", "[{\"subject_matter_uniqueid\":\"" + sm + "\",\"telephonenumber\":\"+14155550123\"}]");
        // Stars 5 and 4 give the 4.5 asserted on the rating bar: (5 + 4) / 2 = 4.5, and the review
        // count of 2.
        StandIn.post("reviews", "[{\"subject_matter_uniqueid\":\"" + sm + "\",\"stars\":5,\"reviewtext\":\"Fixed the leak\"},"
                + "{\"subject_matter_uniqueid\":\"" + sm + "\",\"stars\":4,\"reviewtext\":\"On time\"}]");
        // The sync runs before the services it starts, and both run before the tab opens, so the
        // ratings already exist when the rows are bound.
        CommonStuff.requestSync(999);
        HostSyncManager.runPendingSyncs();
        ReviewSeed.runStartedServices();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "(415) 555-0123");
        // The call is a minute older than the message yet is expected as row 0, since calls are
        // listed before messages.
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
        ContentValues sms = new ContentValues();
        // This sender has no contact and no business number, so its row shows the bare number.
        sms.put("address", "+14155550166");
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        sms.put("body", "See you at 5");
        resolver.insert(Uri.parse("content://sms/inbox"), sms);

        MainActivityFSq screen = MainScreen.open(1);
        RecyclerView list = MainScreen.list(screen, 1);
        // The poll waits for both rows and for num_reviews on row 0 to read "2", the number of
        // reviews posted.
        MainScreen.idleUntil(() -> list.getAdapter().getItemCount() == 2 && MainScreen.row(list, 1) != null
                && "2".equals(((TextView) MainScreen.row(list, 0).findViewById(R.id.num_reviews)).getText().toString()));
        View called = MainScreen.row(list, 0);
        assertEquals("Lee Plumbing", ((TextView) called.findViewById(R.id.contact_name)).getText().toString());
        // RatingBar keeps its value in the private field mRating, read by reflection and compared
        // to 4.5 within 0.001.
        assertEquals(4.5f, (float) ReflectionHelpers.getField(called.findViewById(R.id.rating_bar), "mRating"), 0.001f);
        assertEquals("+14155550166", ((TextView) MainScreen.row(list, 1).findViewById(R.id.contact_name)).getText().toString());
        // Name, date and call type are on screen, also in a row without ratings (its stars dimmed).
        for (int id : new int[]{R.id.contact_name, R.id.date_time, R.id.call_type_icons}) {
            // getGlobalVisibleRect returns true only when part of the view is on screen, so each
            // view must be visible, not merely present.
            assertTrue(MainScreen.row(list, 1).findViewById(id).getGlobalVisibleRect(new Rect()));
        }

        // A rated number opens its subject matter.
        called.findViewById(R.id.contact_selector).performClick();
        // The rated row's started activity is read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubjectMatterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(sm, ((SubjectMatter) opened.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs")).getUniqueID());

        // The add button asks: review or request a review; the request opens the category screen for this contact.
        MainScreen.row(list, 1).findViewById(R.id.btnAddReview).performClick();
        MainScreen.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is clicked directly through the list view; the assertions below treat it as the
        // request choice.
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CategoryPickActivity.class.getName(), pick.getComponent().getClassName());
        // The default 0 would show up if startParam were missing, so 1 proves the extra was set
        // for this path.
        assertEquals(1, pick.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 0));
        Contact contact = (Contact) pick.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedContact");
        assertEquals("+14155550166", contact.getNumber());
        assertEquals("+14155550166", contact.getName()); // an unknown sender is named by the number
    }

    @Test
    public void aMessageFromAStoredContactShowsTheContactsPhoto() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact is enough to get an id for the photo and phone data rows to attach
        // to.
        long person = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is 8 wide and 6 high, so an avatar of intrinsic width 8 ties the row to this
        // photo.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.RAW_CONTACT_ID, person);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, png.toByteArray());
        resolver.insert(ContactsContract.Data.CONTENT_URI, photo);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.RAW_CONTACT_ID, person);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+14155550177");
        resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        ContentValues sms = new ContentValues();
        // The sender's address equals the contact's number exactly, so the message row is matched
        // to that contact.
        sms.put("address", "+14155550177");
        sms.put("date", System.currentTimeMillis());
        sms.put("type", 1);
        resolver.insert(Uri.parse("content://sms/inbox"), sms);

        RecyclerView list = MainScreen.list(MainScreen.open(1), 1);
        // Only the row's existence is awaited; its avatar drawable is then read directly.
        MainScreen.idleUntil(() -> MainScreen.row(list, 0) != null);
        Drawable avatar = ((ImageView) MainScreen.row(list, 0).findViewById(R.id.contact_avatar)).getDrawable();
        assertEquals(8, avatar.getIntrinsicWidth());
    }
}
