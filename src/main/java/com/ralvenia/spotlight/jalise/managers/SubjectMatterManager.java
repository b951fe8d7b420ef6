/*
 * Loads, creates and saves subject matters and their aggregated review summaries as a singleton.
 * Database work runs in AsyncTasks, and results reach listeners in onPostExecute on the main
 * thread. loadSubjectMatterOrCreate looks a contact up by its formatted number and, if nothing
 * matches, builds a new subject matter and phone number with fresh UUIDs and the next update
 * sequence numbers from SyncManager; that object is not written by this method. Two in-memory maps
 * cache aggregated summaries by phone number and server-fetched subject matters by id.
 * getFromCache falls back to a Retrofit server call and queues a sync task. getByPhoneNumber
 * instead queries the content provider synchronously and maps one cursor row.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SubjectMatterManager {
    private static String TAG = SubjectMatterManager.class.getSimpleName();
    private static SubjectMatterManager uniqInstance;
    /**
     * Maps a phone number to its aggregated review summary. It is read and written from AsyncTask
     * background threads with no lock, and entries stay for the life of the singleton.
     */
    private HashMap<String, SubjectMatterCategoryReviewSummary> cache = new HashMap<String, SubjectMatterCategoryReviewSummary>();
    /**
     * Maps a subject matter id to the SubjectMatter returned by the server. Only the success
     * callback in getFromCache adds entries.
     */
    HashMap<String, SubjectMatter> bcache= new HashMap<String, SubjectMatter>();

    private SubjectMatterManager() {
        super();
    }

    public static synchronized SubjectMatterManager getInstance() {
        if(uniqInstance == null)
            uniqInstance = new SubjectMatterManager();

        return uniqInstance;
    }

    public interface OnSubjectMattersSavedListener {
        void onSubjectMattersSaved(final boolean subjectMattersSaved, SubjectMatter subject_matter);
    }

    /**
     * Saves the given subject matter on a background thread and then calls the optional listener
     * with that same object. AsyncTask calls onCancelled instead of onPostExecute for a cancelled
     * task, so the flag the listener sees here is true.
     */
    public void saveToDb(final SubjectMatter subjectMatter, final OnSubjectMattersSavedListener listener) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... subjectmatters) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                afyabanddb.saveSubjectMatter(subjectMatter);
                return null;
            }

            @Override
            protected void onPostExecute(Void val) {
                if(listener != null) {
                    listener.onSubjectMattersSaved(!isCancelled(), subjectMatter);
                }
            }
        }.execute();
    }

    public interface OnUnsubCategoryReviewLoadedListener {
        void onUnsubCategoryReviewsLoaded(final List<SubjectMatterCategoryReviewSummary> subjectMatters, final int total_items);

    }

    /**
     * Loads one page of review summaries for a category, where offset picks the page. The listener
     * is required, and val is used without a null check.
     */
    public void getSubjectMatters(final Category category, final OnUnsubCategoryReviewLoadedListener listener, final int offset) {
        new AsyncTask<Void, Void, SubjectMatterCategoryReviewSummaryResult>() {
            @Override
            protected SubjectMatterCategoryReviewSummaryResult doInBackground(Void... params) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                return afyabanddb.getSubjectMattersForCategory(category, offset);
            }

            @Override
            protected void onPostExecute(SubjectMatterCategoryReviewSummaryResult val) {
                listener.onUnsubCategoryReviewsLoaded(val.list, val.total_items);
            }
        }.execute();

    }

    public interface OnSubjectMatterLookupListener {
        void onSubjectMatterLoaded(final SubjectMatter sm);
    }

    /**
     * Returns the subject matter stored for the contact's number, or builds a new one. Both
     * contact and cu are dereferenced on the background thread, so neither may be null. The
     * listener receives the result on the main thread.
     */
    public void loadSubjectMatterOrCreate(final User cu, final Contact contact, final OnSubjectMatterLookupListener listener) {
        new AsyncTask<Void, Void, SubjectMatter>() {
            @Override
            protected SubjectMatter doInBackground(Void... params) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                DateTime now = DateTime.now();
                // The lookup key is the formatted number, not the raw number from the contact.
                String number = CommonStuff.getProperFormattedTelephoneNumber(contact.getNumber());
                SubjectMatter unsub = afyabanddb.getSubjectByNumber(number);
                if (unsub == null) {
                    String smusn = SyncManager.getInstance().getSubjectMatterUSN();
                    // The new subject matter gets the stored sequence number plus one; for
                    // example, a stored value of "41" gives 42. A value that is not numeric makes
                    // Long.parseLong throw inside doInBackground.
                    long ismusn = Long.parseLong(smusn) + 1;

                    unsub = new SubjectMatter();
                    // This UUID becomes the subject matter's id and is also set as the phone
                    // number's subject_matter_uniqueid below, which links the two objects.
                    String uuid = UUID.randomUUID().toString();
                    unsub.setUniqueID(uuid);
                    unsub.setUpdateSequenceNumber(ismusn);
                    unsub.setSubjectmattername(contact.getName());
                    unsub.setCreatedDate(now);
                    unsub.setUpdatedDate(now);
                    unsub.setCreated_by_user_id(cu.id);

                    List<PhoneNumber> phonenumbers = new ArrayList<>();
                    PhoneNumber phonenumber = new PhoneNumber(CommonStuff.getProperFormattedTelephoneNumber(contact.getNumber()));
                    String smnusn = SyncManager.getInstance().getSubjectMatterNumberUSN();
                    // The phone number uses its own counter, also plus one; for example, a stored
                    // value of "7" gives 8.
                    long ismnusn2 = Long.parseLong(smnusn) + 1;
                    phonenumber.setUpdateSequenceNumber(ismnusn2);
                    phonenumber.setSubject_matter_uniqueid(uuid);
                    phonenumber.setUniqueID(UUID.randomUUID().toString());
                    phonenumber.setCreatedDate(now);
                    phonenumber.setUpdatedDate(now);
                    phonenumber.setCreated_by_user_id(cu.id);

                    phonenumbers.add(phonenumber);

                    unsub.setPhoneNumberList(phonenumbers);
                }

                // Either the existing row or a new object is returned. A new object is not saved
                // here, so calling this again before it is stored builds another one with a
                // different UUID.
                return unsub;
            }

            @Override
            protected void onPostExecute(SubjectMatter val) {
                listener.onSubjectMatterLoaded(val);
            }
        }.execute();
    }

    /**
     * Reads the subject matter by id in the background and passes whatever PCCDbSource returns to
     * the listener.
     */
    public void getSubjectMatterByID(final String subjectMatterID, final OnSubjectMatterLookupListener listener) {
        new AsyncTask<Void, Void, SubjectMatter>() {
            @Override
            protected SubjectMatter doInBackground(Void... params) {
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                return afyabanddb.getSubjectMatterByID(subjectMatterID);
            }

            @Override
            protected void onPostExecute(SubjectMatter val) {
                listener.onSubjectMatterLoaded(val);
            }
        }.execute();
    }

    public interface OnAggeragatedResultsReturnedListener {
        void onAggeragatedResultsReturned(SubjectMatterCategoryReviewSummary su);
    }

    /**
     * The cache check and the insert both run on the background thread. A null summary is not
     * cached, so a number with no data is queried again each time. A cached summary is reused for
     * as long as this singleton lives.
     */
    public void getAggregatedResultForNumber(final String number, final OnAggeragatedResultsReturnedListener listener) {
        new AsyncTask<Void, Void, SubjectMatterCategoryReviewSummary>() {
            @Override
            protected SubjectMatterCategoryReviewSummary doInBackground(Void... params) {
                SubjectMatterCategoryReviewSummary su = null;
                final PCCDbSource afyabanddb= PCCDbSource.getInstance();
                if (cache.containsKey(number))
                    su = cache.get(number);
                else {                    su = afyabanddb.getAggregatedForNumber(number);
                    if (su != null) {
                        cache.put(number, su);
                    }
                }
                return su;
            }

            @Override
            protected void onPostExecute(SubjectMatterCategoryReviewSummary val) {
                listener.onAggeragatedResultsReturned(val);
            }
        }.execute();
    }

    public interface OnSubjectMatterLoadedListener {
        void onSubjectMattersLoaded(final SubjectMatter subjectMatter);
    }

    /**
     * On a cache hit the listener is called at once on the caller's thread. On a miss with a good
     * enough connection it is called later from the Retrofit callback. On a miss without such a
     * connection it is not called at all. synchronized only covers the check and the request, not
     * the callback.
     */
    public synchronized void getFromCache(final String subject_matter_id, final OnSubjectMatterLoadedListener listener) {
        if (bcache.containsKey(subject_matter_id))
            listener.onSubjectMattersLoaded(bcache.get(subject_matter_id));
        else {
            if (ConnectivityReceiver.hasGoodEnoughNetworkConnection()) {
                ServerFunctionality service = CommonStuff.startServerInterface();
                service.getSubjectMattersByID(subject_matter_id, new Callback<List<SubjectMatter>>() {
                    @Override
                    public void success(List<SubjectMatter> res, Response response) {
                        // Only the first subject matter in the response is used. A null or empty
                        // response reports null and caches nothing.
                        if ((res != null) && (res.size() > 0)){
                            SubjectMatter subjectMatter = res.get(0);
                            Bundle bundle = new Bundle();
                            // The bundle asks TaskIntentService for sync type 33 and passes the
                            // subject matter as the long key returned by PCCCommonCache.put, not
                            // as the object itself.
                            bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 33);
                            bundle.putLong("com.ralvenia.spotlight.jalise.intent.NEW_SUBJECT_MATTER", PCCCommonCache.put(subjectMatter));
                            TaskIntentService.requestSync(PCCApplication.getAppContext(), bundle);
                            // The entry is cached after the sync is requested, so later calls for
                            // this id return it without a server call.
                            bcache.put(subject_matter_id, subjectMatter);
                            listener.onSubjectMattersLoaded(subjectMatter);
                        } else {
                            listener.onSubjectMattersLoaded(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // A failed call is logged to Crashlytics and to the log, and the listener
                        // receives null. Nothing is cached, so the next call tries the server
                        // again.
                        Crashlytics.logException(retrofitError);
                        Log.e("Spotlight Log: ", TAG + "> getReviewForSubject> failed " + retrofitError.getMessage());
                        listener.onSubjectMattersLoaded(null);
                    }
                });
            }
        }
    }

    /**
     * Queries the content provider on the calling thread using SUBJECT_MATTER_URI plus
     * /search/user and a telephonenumber query parameter. The number is passed exactly as given,
     * with no formatting. Returns null when there is no cursor or no row.
     */
    public SubjectMatter getByPhoneNumber(Context ctx, String phonenumber) {
        SubjectMatter subjectMatter = null;
        Uri.Builder builder = PCCDataContentProvider.SUBJECT_MATTER_URI.buildUpon();
        Uri searchUri = builder
                .appendPath("search")
                .appendPath("user")
                .appendQueryParameter("telephonenumber", phonenumber)
                .build();
        // A null projection asks for every column, which the column-by-name reads below depend on.
        Cursor query = ctx.getContentResolver().query(searchUri, null, null, null, null);
        if (query != null) {
            // only the first matching row is read
            if (query.moveToNext()) {
                // Logs the total number of matching rows, even though only one row is mapped.
                Log.w("...MainActivity...", "searchUri:" + Integer.toString(query.getCount()));

                subjectMatter = new SubjectMatter();
                subjectMatter.setSubjectmattername(query.getString(query.getColumnIndex("subjectmattername")));
                subjectMatter.setUniqueID(query.getString(query.getColumnIndex("uniqueID")));
                subjectMatter.setPhotopath(query.getString(query.getColumnIndex("photopath")));
                // isBusiness is stored as an integer; only 1 maps to true, and any other value
                // maps to false.
                subjectMatter.setIsBusiness(query.getInt(query.getColumnIndex("isBusiness")) == 1);
                // Phone numbers do not come from this cursor; they are loaded separately through
                // Review by the unique id set just above.
                subjectMatter.setPhoneNumberList(Review.getSubjectMatterNumbersByID(subjectMatter.getUniqueID()));
                subjectMatter.setYp_id(query.getString(query.getColumnIndex("ypID")));
                subjectMatter.setWebsite(query.getString(query.getColumnIndex("website")));
                subjectMatter.setVideo(query.getString(query.getColumnIndex("video")));
                subjectMatter.setTitle(query.getString(query.getColumnIndex("title")));
                subjectMatter.setNic(query.getString(query.getColumnIndex("nic")));
                subjectMatter.setMapTooltip(query.getString(query.getColumnIndex("mapTooltip")));
                subjectMatter.setLongitude(query.getString(query.getColumnIndex("longitude")));
                subjectMatter.setLatitude(query.getString(query.getColumnIndex("latitude")));
                subjectMatter.setnExtras(query.getString(query.getColumnIndex("nExtras")));
                subjectMatter.setLogoUrl(query.getString(query.getColumnIndex("logoURL")));
                subjectMatter.setAddress(query.getString(query.getColumnIndex("address")));
                subjectMatter.setDescription(query.getString(query.getColumnIndex("description")));
                subjectMatter.setLocal(query.getString(query.getColumnIndex("local")));
                subjectMatter.setEmail(query.getString(query.getColumnIndex("email")));
                subjectMatter.setLinkedIn(query.getString(query.getColumnIndex("linkedInURL")));
                subjectMatter.setFacebookpage(query.getString(query.getColumnIndex("facebookURL")));
                subjectMatter.setInstagram(query.getString(query.getColumnIndex("instagram")));
                subjectMatter.setTwitter(query.getString(query.getColumnIndex("twitter")));


                // These five columns hold the count of reviews at each star rating, from five down
                // to one.
                subjectMatter.setAll_five_star(query.getInt(query.getColumnIndex("all_five_star")));
                subjectMatter.setAll_four_star(query.getInt(query.getColumnIndex("all_four_star")));
                subjectMatter.setAll_three_star(query.getInt(query.getColumnIndex("all_three_star")));
                subjectMatter.setAll_two_star(query.getInt(query.getColumnIndex("all_two_star")));
                subjectMatter.setAll_one_star(query.getInt(query.getColumnIndex("all_one_star")));

                String screateddate = query.getString(query.getColumnIndex("createdDate"));
                String  supdateDate = query.getString(query.getColumnIndex("updatedDate"));

                // Both dates are stored as strings and parsed by CommonStuff.parseDateTime before
                // they are set.
                DateTime createddate =  CommonStuff.parseDateTime(screateddate);
                DateTime updateDate  =  CommonStuff.parseDateTime(supdateDate);

                subjectMatter.setUpdatedDate(updateDate);
                subjectMatter.setCreatedDate(createddate);
                subjectMatter.setCreated_by_user_id(query.getString(query.getColumnIndex("created_by_user_id")));
                subjectMatter.setUpdated_by_user_id(query.getString(query.getColumnIndex("updated_by_user_id")));
                subjectMatter.setUpdateSequenceNumber(query.getInt(query.getColumnIndex("updateSequenceNumber")));
                subjectMatter.setGps_location(query.getString(query.getColumnIndex("gps_location")));
                // The sync state comes from the "pending" column.
                subjectMatter.setSync_state(query.getInt(query.getColumnIndex("pending")));
            }
            // The cursor is closed after reading at most one row, whether or not a row matched.
            query.close();
        }

        return subjectMatter;
    }

    /**
     * Reads the current subject-matter sequence number from SyncManager and returns the subject
     * matters that PCCDbSource selects for it, on the calling thread.
     */
    public List<SubjectMatter> getUnsycnedSubjectMatterList() {
        final PCCDbSource afyabanddb= PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getSubjectMatterUSN();
        return afyabanddb.getSubjectMatters(usn);
    }
}
