/*
 * Robolectric tests for the third main-screen tab, which lists contacts. Each test writes raw
 * contacts into the device's contacts provider, opens tab 3 and polls until the RecyclerView holds
 * the expected rows. It then clicks those rows and checks the result through the intents the
 * activity starts, read from its shadow in start order, or through the latest dialog shown. setUp
 * resets the process, registers the device providers and signs in, in that order, so the tab has
 * providers and an account to read.
 */
package com.ralvenia.spotlight.jalise.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AppTestSupport;
import com.ralvenia.spotlight.jalise.DeviceProviders;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.MainScreen;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewerProfileActivity;
import com.ralvenia.spotlight.jalise.StandIn;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Tab 3: the app account's contacts, then all contacts of the device, below the invite row. */
@RunWith(RobolectricTestRunner.class)
public class OurContactsFragmentTest {

    /**
     * Runs once for the class, before any setUp; every test below posts records through StandIn.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @Before
    public void setUp() {
        // A fresh process first, then the providers the tab reads, then sign-in; each test starts
        // from this same state.
        AppTestSupport.newProcess();
        DeviceProviders.register();
        MainScreen.signIn();
    }

    /** A raw contact with its numbers and e-mail addresses, as the phone's contacts app writes them. */
    private static void contact(String name, String accountType, String userId, String subjectMatterId, String... phonesAndEmails) {
        // Writes straight through the application's ContentResolver, so the tab sees these rows
        // when it queries the contacts provider.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(ContactsContract.RawContacts.ACCOUNT_NAME, "Spotlight");
        raw.put(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
        raw.put("display_name", name);
        // Only account types ending in ".sync" get the sync columns: sync1 holds the first phone
        // or address, sync2 the user id and sync3 the subject matter id. For such a type at least
        // one value must be passed, since index 0 is read.
        if (accountType.endsWith(".sync")) {
            raw.put("sync1", phonesAndEmails[0]);
            raw.put("sync2", userId);
            raw.put("sync3", subjectMatterId);
        }
        // parseId takes the new row's id from the returned content URI; each data row below points
        // back to it through RAW_CONTACT_ID.
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        for (String value : phonesAndEmails) {
            ContentValues data = new ContentValues();
            data.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            data.put(ContactsContract.Data.MIMETYPE, value.contains("@") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            data.put(ContactsContract.Data.DATA1, value);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    @Test
    public void listsAppContactsThenAllContactsOpensAProfileAndInvites() throws Exception {
        // nanoTime suffixes keep these ids apart from records other tests posted to the same
        // class-wide StandIn.
        String userId = "u-" + System.nanoTime();
        StandIn.post("users", "[{\"id\":\"" + userId + "\",\"name\":\"Bo Diaz\",\"mobileNo\":\"+14155550144\"}]");
        String sm = "sm-" + System.nanoTime();
        StandIn.post("subjectmatters", "[{\"uniqueID\":\"" + sm + "\",\"subjectmattername\":\"Lee Plumbing\"}]");
        // Bo's and Lee's raw contacts were written by the contacts sync for the app account; Cy is only in the address book.
        contact("Bo Diaz", "com.ralvenia.spotlight.jalise.sync", userId, null, "+14155550144");
        // The second app-account contact carries only a subject matter id, so its row is expected
        // to resolve to a SubjectMatter rather than a User.
        contact("Lee Plumbing", "com.ralvenia.spotlight.jalise.sync", null, sm, "+14155550123");
        contact("Cy Park", "com.google", null, null, "+14155550155");

        MainActivityFSq screen = MainScreen.open(3);
        // The poll below expects 8 rows because the second section repeats the app-account
        // contacts, listing all three device contacts by name. It also waits for the User and
        // SubjectMatter tags, so the rows are bound to their lookups and not just laid out.
        RecyclerView list = MainScreen.list(screen, 3);
        // invite row, "Spotlight users you know", Bo, Lee, "Contacts not on Spotlight", Bo, Cy, Lee
        MainScreen.idleUntil(() -> list.getAdapter().getItemCount() == 8
                && MainScreen.row(list, 2).findViewById(R.id.contactpicker_row_content).getTag() instanceof User
                && MainScreen.row(list, 3).findViewById(R.id.contactpicker_row_content).getTag() instanceof SubjectMatter);
        // Rows 1 and 4 are section headers read by R.id.title, the others contact rows read by
        // contactpicker_row_name.
        assertEquals("Spotlight users you know", text(list, 1, R.id.title));
        assertEquals("Bo Diaz", text(list, 2, R.id.contactpicker_row_name));
        assertEquals("Contacts not on Spotlight", text(list, 4, R.id.title));
        assertEquals("Cy Park", text(list, 6, R.id.contactpicker_row_name));

        // An app user opens the profile.
        MainScreen.row(list, 2).findViewById(R.id.contactpicker_row_content).performClick();
        // Started intents are taken one at a time in start order, so each click must be followed
        // by its read before the next click.
        ShadowActivity.IntentForResult profile = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ReviewerProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The User reaches the profile as a Serializable extra; its id matches the one posted and
        // written into the raw contact's sync2.
        assertEquals(userId, ((User) profile.intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.user")).id);

        // A business opens its subject matter.
        MainScreen.row(list, 3).findViewById(R.id.contactpicker_row_content).performClick();
        Intent business = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SubjectMatterActivity.class.getName(), business.getComponent().getClassName());
        // The subject matter id posted earlier comes back, linking the raw contact's sync3 to the
        // server record.
        assertEquals(sm, ((SubjectMatter) business.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs")).getUniqueID());

        // A contact with one number gets a text message with the install text.
        MainScreen.row(list, 6).findViewById(R.id.invite).performClick();
        // Row 6 has exactly one phone number, so the invite starts an ACTION_VIEW intent carrying
        // the address and sms_body extras directly.
        Intent sms = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("+14155550155", sms.getStringExtra("address"));
        assertEquals(screen.getString(R.string.install_app), sms.getStringExtra("sms_body"));

        // The invite row shares the install text with any app.
        MainScreen.row(list, 0).findViewById(R.id.contactpicker_row_content).performClick();
        // The invite row wraps its ACTION_SEND intent in a chooser; the inner intent is read from
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.install_app), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void inviteMailsTheChosenAddressesOrSaysThereIsNoWayToReach() throws Exception {
        // No app-account contacts are written, so 4 rows are expected: the invite row, one header
        // and these two contacts.
        contact("Di Ng", "com.google", null, null, "di@example.com", "di.ng@work.example");
        contact("Ed Roy", "com.google", null, null);

        MainActivityFSq screen = MainScreen.open(3);
        RecyclerView list = MainScreen.list(screen, 3);
        MainScreen.idleUntil(() -> list.getAdapter().getItemCount() == 4 && MainScreen.row(list, 3) != null);

        // Two addresses: the dialog lists both, checked; Send writes to both.
        MainScreen.row(list, 2).findViewById(R.id.invite).performClick();
        // The address dialog has one list entry per e-mail value, in the order the data rows were
        // written.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choose.getListView().getAdapter().getCount());
        assertEquals("di@example.com", choose.getListView().getAdapter().getItem(0).toString());
        // The main looper is idled after Send so the work queued by the click runs before the
        // started activity is read.
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The mail intent is read from EXTRA_INTENT of the started chooser.
        Intent mail = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Both addresses share one mailto URI, joined by "; "; decode removes any percent-escaping
        // before the comparison.
        assertEquals("mailto:di@example.com; di.ng@work.example", Uri.decode(mail.getData().toString()));

        // Neither a number nor an address: the user is told so.
        MainScreen.row(list, 3).findViewById(R.id.invite).performClick();
        // With neither a number nor an address, the invite shows a message dialog and starts
        // nothing, which the null next activity confirms.
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_phone_number_no_email_address_available),
                ((TextView) none.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Returns null when the row has no view of that id, so header rows and contact rows can be
     * queried the same way.
     */
    private static String text(RecyclerView list, int row, int id) {
        TextView view = (TextView) MainScreen.row(list, row).findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
