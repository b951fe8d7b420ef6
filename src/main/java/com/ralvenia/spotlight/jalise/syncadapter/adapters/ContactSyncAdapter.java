/*
 * Syncs contacts from the server into the device contacts provider under the app's own account
 * type. onPerformSync checks that the account is registered under that type and that its syncable
 * state is not negative, then calls syncContacts, which runs an AsyncTask body on the sync thread.
 * That body maps existing raw contacts by phone number and fetches contacts from the server with
 * the USN kept by SyncManager. For each fetched contact it deletes any local raw contact with the
 * same number and queues four inserts into one batch. After applying the batch it stores the
 * response's USN and marks the account's ungrouped contacts visible through
 * makeAllContactsVisible. The static resolver and service fields are shared by every instance and
 * reassigned on each sync.
 */
package com.ralvenia.spotlight.jalise.syncadapter.adapters;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.managers.SyncManager;
import com.ralvenia.spotlight.jalise.models.UserContact;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = ContactSyncAdapter.class.getSimpleName();
    /**
     * Caps the settings insert in makeAllContactsVisible at three tries.
     */
    private static final int MAX_VISIBILITY_ATTEMPTS = 3;

    /**
     * Static, so every adapter instance shares it; syncContacts sets it before the query and
     * reuses it for applyBatch.
     */
    private static ContentResolver mContentResolver = null;
    /**
     * Set here from CommonStuff, then replaced by the application's service at the start of every
     * sync.
     */
    private static ServerFunctionality service;
    private Context mContext;

    public ContactSyncAdapter(Context context) {
        // true enables autoInitialize, so the framework answers initialization requests itself by
        // marking an account with unknown syncable state as syncable.
        super(context, true);
        mContext = context;
        service = CommonStuff.startServerInterface();
        Settings.createInstance(mContext);
    }

    /**
     * One local raw contact row, stored in a map keyed by its phone number.
     */
    private static class SyncEntry {
        public Long raw_id;
        public String userid;
        public String subject_matter_id;
        public String photourl;

        public SyncEntry() {
            // raw_id stays 0 until the cursor value overwrites it.
            raw_id = 0L;
        }
    }

    /**
     * The AsyncTask body runs directly on the calling sync thread, so this method returns only
     * after the sync finishes.
     */
    private void syncContacts(Account account) {
        new AsyncTask<Account, Void, Void>() {
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
            }

            @Override
            protected Void doInBackground(Account... account) {
                try {
                    Account acc = account[0];
                    Log.d("Spotlight Log: ", TAG + "> To update on Server > syncContacts ");
                    // Stored in the static field so the applyBatch call later in this body uses
                    // the same resolver.
                    mContentResolver = mContext.getContentResolver();

                    // Limits the query to this account's raw contacts of the app's account type;
                    // the caller-is-syncadapter flag marks the access as coming from a sync
                    // adapter.
                    Uri rawContactUri = RawContacts.CONTENT_URI
                            .buildUpon()
                            .appendQueryParameter(RawContacts.ACCOUNT_NAME, acc.name)
                            .appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.ralvenia.spotlight.jalise.sync")
                            .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                            .build();

                    HashMap<String, SyncEntry> localContacts = new HashMap<String, SyncEntry>();

                    // No selection or sort, so every raw contact of the account is read, with id,
                    // phone, user id, subject matter id and photo URL columns.
                    Cursor c1 = mContentResolver.query(
                            rawContactUri,
                            new String[]{BaseColumns._ID,
                                    Constants.phoneColumn, Constants.userIDColumn, Constants.subjectmatterIDColumn, Constants.PhotoUrlColumn}, null,
                            null, null);

                    if (c1 != null) {
                        while (c1.moveToNext()) {
                            SyncEntry entry = new SyncEntry();
                            entry.raw_id = c1.getLong(c1.getColumnIndex(BaseColumns._ID));
                            entry.userid = c1.getString(c1.getColumnIndex(Constants.userIDColumn));
                            entry.subject_matter_id = c1.getString(c1.getColumnIndex(Constants.subjectmatterIDColumn));
                            entry.photourl = c1.getString(c1.getColumnIndex(Constants.PhotoUrlColumn));

                            String pnumber = c1.getString(c1.getColumnIndex(Constants.phoneColumn));

                            // Rows without a phone number are left out; if two rows share a
                            // number, the later one replaces the earlier entry, so one raw_id per
                            // number survives.
                            if (!TextUtils.isEmpty(pnumber)) {
                                localContacts.put(pnumber, entry);
                            }
                        }
                        c1.close();
                    }
                    service = PCCApplication.getInstance().getService();

                    // Passed to the server unchanged; the response carries the next USN, which is
                    // stored only after the batch applies.
                    String usn = SyncManager.getInstance().getContactServerDetailsUSN();
                    ServerResponse<UserContact> response = service.getContactsWithAddedInfo(usn);
                    ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

                    // A null list from getReturnedData throws here and is caught by the outer
                    // handler, so nothing is written, the USN stays and visibility is not updated.
                    for (UserContact contact : response.getReturnedData()) {
                        // check for duplicates
                        if (localContacts.containsKey(contact.getPhonenumber())) {
                            try {
                                // Account name, type and phone number go in as query parameters,
                                // while the selection below picks the rows to delete by the phone
                                // column.
                                Uri deleteETURI = RawContacts.CONTENT_URI
                                        .buildUpon()
                                        .appendQueryParameter(RawContacts.ACCOUNT_NAME, acc.name)
                                        .appendQueryParameter(RawContacts.ACCOUNT_TYPE, "com.ralvenia.spotlight.jalise.sync")
                                        .appendQueryParameter(Constants.phoneColumn, contact.getPhonenumber())
                                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                        .build();

                                // Runs at once through the resolver, outside the batch, so the
                                // deletion stands even if applyBatch later fails; a failed delete
                                // is only printed and the new rows are still queued.
                                mContext.getContentResolver().delete(deleteETURI, Constants.phoneColumn + "=?",
                                        new String[]{contact.getPhonenumber()});
                            } catch (Exception ece) {
                                ece.printStackTrace();
                            }
                        }
                        try {
                            // First of the four operations per contact: the raw contact row with
                            // the account, display name and the app's extra columns copied from
                            // the server contact.
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newInsert(RawContacts.CONTENT_URI);

                            builder.withValue(RawContacts.ACCOUNT_NAME, acc.name);
                            builder.withValue(RawContacts.ACCOUNT_TYPE, acc.type);
                            builder.withValue(ContactsContract.Data.DISPLAY_NAME, contact.getContactname());
                            builder.withValue(Constants.phoneColumn, contact.getPhonenumber());
                            builder.withValue(Constants.userIDColumn, contact.getOther_user_id());
                            builder.withValue(Constants.subjectmatterIDColumn, contact.getSubject_matter_user_id());
                            builder.withValue(Constants.PhotoUrlColumn, contact.getPhotoUrl());

                            // A yield point lets the provider commit and release its transaction
                            // between operations in a long batch, so the batch is not applied as
                            // one atomic unit.
                            builder.withYieldAllowed(true);
                            operationList.add(builder.build());

                            // Position of this raw-contact insert in operationList. Later data
                            // rows back-reference it to get the new raw contact id. Each contact
                            // adds 4 operations, so the third contact's index is 8.
                            int backRefRawID = operationList.size() - 1;

                            // Vnd android.cursor.item/name has the following
                            // components:
                            // 2 (GIVEN_NAME), 3 (FAMILY_NAME),
                            // 5 (PREFIX), 4 (MIDDLE_NAME), 6 (SUFFIX)
                            Uri dataIn = ContactsContract.Data.CONTENT_URI;
                            // Name data row; the back reference replaces RAW_CONTACT_ID with the
                            // id produced by operation backRefRawID when the batch runs.
                            ContentProviderOperation.Builder build = ContentProviderOperation
                                    .newInsert(dataIn.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()).withYieldAllowed(true);
                            build.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefRawID);
                            build.withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

                            // GIVEN_NAME is filled only for a nonempty name, while DISPLAY_NAME
                            // below is written even when the name is null or empty.
                            if (!TextUtils.isEmpty(contact.getContactname())) {
                                build.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                                        contact.getContactname());
                            }

                            build.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getContactname());

                            build.withYieldAllowed(true);
                            operationList.add(build.build());


                            dataIn = ContactsContract.Data.CONTENT_URI;
                            // Second data row: an app-specific profile row holding the number in
                            // DATA1, a fixed label in DATA2 and the contact name in DATA3.
                            build = ContentProviderOperation
                                    .newInsert(dataIn.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                                    .withYieldAllowed(true);
                            build.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefRawID);

                            // The MIME type depends on the subject matter user id: a nonempty id
                            // picks the first type, and null or "" picks the second.
                            if (!TextUtils.isEmpty(contact.getSubject_matter_user_id())) {
                                build.withValue(ContactsContract.Data.MIMETYPE,
                                        "vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.unsubprofile");
                            } else {
                                build.withValue(ContactsContract.Data.MIMETYPE,
                                        "vnd.android.cursor.item/vnd.nobledesign.spotlight.jalise.reviewerprofile");

                            }

                            build.withValue(ContactsContract.Data.DATA1,
                                    contact.getPhonenumber());
                            build.withValue(ContactsContract.Data.DATA2, "Spotlight Profile");
                            build.withValue(ContactsContract.Data.DATA3, contact.getContactname());

                            build.withYieldAllowed(true);
                            operationList.add(build.build());

                            // Insert phone number

                            dataIn = ContactsContract.Data.CONTENT_URI;
                            // Third data row: the phone number itself, with the standard phone
                            // MIME type.
                            build = ContentProviderOperation
                                    .newInsert(dataIn.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
                                    .withYieldAllowed(true);
                            build.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefRawID);
                            build.withValue(ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                            build.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhonenumber());

                            // Matching is exact and case-sensitive: "mobile", "home" and "work"
                            // map to the standard types; anything else, such as "Mobile" or "fax",
                            // stays TYPE_CUSTOM and the raw string goes into LABEL, which is null
                            // when the phone type is null.
                            int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM;
                            if ("mobile".equals(contact.getPhonetype())) {
                                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                            } else if ("home".equals(contact.getPhonetype())) {
                                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
                            } else if ("work".equals(contact.getPhonetype())) {
                                phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
                            }

                            build.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
                            if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                                build.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, contact.getPhonetype());
                            }
                            build.withYieldAllowed(true);
                            operationList.add(build.build());

                        } catch (Exception ece) {
                            ece.printStackTrace();
                        }

                    }

                    try {
                        // If applyBatch throws RemoteException or OperationApplicationException,
                        // the USN is not saved, so the next sync asks the server with the old
                        // value; makeAllContactsVisible still runs afterwards.
                        mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                        // The new USN is saved only after the batch has been applied.
                        SyncManager.getInstance().saveContactServerDetailsUSN(response.getUsn());
                    } catch (RemoteException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                    // Reached after the two batch exceptions above, but skipped when any other
                    // exception leaves the try block.
                    makeAllContactsVisible(mContext, acc, true);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                return null;
            }

        }.doInBackground(account);
    }

    /**
     * Writes a ContactsContract.Settings row for the account so that its contacts outside any
     * group are shown or hidden according to visible; being static, it needs only a context.
     */
    public static void makeAllContactsVisible(Context context, Account account, boolean visible) {
        final ContentResolver resolver = context.getContentResolver();

        final ContentProviderClient client = resolver.acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
        values.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
        values.put(ContactsContract.Settings.UNGROUPED_VISIBLE, visible);

        // Retry until the settings row has been written, at most MAX_VISIBILITY_ATTEMPTS times
        boolean success = false;
        // Counts failed tries: the first failure gives 1 and the loop repeats, the third gives 3
        // and the loop stops, so at most three inserts are tried.
        int attempts = 0;
        // Only RemoteException is retried, immediately; a provider that keeps failing ends the loop.
        do {
            try {
                client.insert(ContactsContract.Settings.CONTENT_URI
                        .buildUpon()
                        .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                        .build(), values);
                success = true;
            } catch (RemoteException e) {
                success = false;
                Crashlytics.logException(e);
                Log.e(TAG, "Cannot make our contacts visible", e);
            }
        } while (!success && ++attempts < MAX_VISIBILITY_ATTEMPTS);

        // Released once the loop ends, whether or not the insert succeeded.
        client.release();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // Lists every account of the app's type; only a matching account whose getIsSyncable
        // result is 0 or more goes on to sync, so a negative (unknown) state skips it.
        Account[] accounts = AccountManager.get(PCCApplication.getAppContext()).getAccountsByType("com.ralvenia.spotlight.jalise.sync");
        for (Account existingAcc : accounts) {
            if (account.equals(existingAcc) && ContentResolver.getIsSyncable(
                    account, ContactsContract.AUTHORITY) >= 0) {

                // Renders extras as key[value] pairs for the debug log only.
                StringBuilder b = new StringBuilder();
                if (extras != null) {
                    for (String key : extras.keySet()) {
                        b.append(key + "[" + extras.get(key) + "] ");
                    }
                }

                Log.d("Spotlight Log: ", TAG + "> onPerformSync for account[" + account.name + "]. Extras: " + b.toString());
                try {
                    // Only exceptions thrown outside doInBackground reach this catch. Failures
                    // inside doInBackground are handled there.
                    syncContacts(account);
                } catch (Exception e) {
                    // Exceptions are reported to Crashlytics and the log; syncResult is left
                    // unchanged.
                    Crashlytics.logException(e);
                    showError("sync error", e.getMessage());
                    Log.e("Spotlight Log: ", TAG + "> onPerformSync " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private void showError(String title, String message) {
    }
}
