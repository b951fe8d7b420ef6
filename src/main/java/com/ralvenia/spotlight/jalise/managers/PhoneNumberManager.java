/*
 * Saves and reads phone numbers attached to subject matters through PCCDbSource. Single saves,
 * batch saves and per-subject loads run in AsyncTasks and report on the main thread. The single
 * save reloads the subject's numbers, so its listener receives the updated list. The
 * unsynced-number query runs on the caller's thread using SyncManager's subject-matter-number USN.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.os.AsyncTask;
import android.support.v4.widget.SimpleCursorAdapter;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;

import java.util.List;

public class PhoneNumberManager {

    private static PhoneNumberManager uniqInstance;

    private PhoneNumberManager() {
    }

    /**
     * Lazily creates the shared instance under the class lock.
     */
    public static synchronized PhoneNumberManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new PhoneNumberManager();
        }
        return uniqInstance;
    }

    /**
     * After the write, reads all numbers with the same subject matter unique id, so the listener
     * gets a list that includes the one just saved. A null listener is skipped.
     */
    public void saveToDb(PhoneNumber number, final OnPhoneNumberLoadedListener listener) {
        AsyncTask<PhoneNumber, Void, List<PhoneNumber>> task = new AsyncTask<PhoneNumber, Void, List<PhoneNumber>>() {

            @Override
            protected List<PhoneNumber> doInBackground(PhoneNumber... numbers) {
                PhoneNumber number = numbers[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.saveSubjectMatterNumber(number);
                return dbSource.getSubjectMatterNumbersByID(number.getSubject_matter_uniqueid());
            }

            @Override
            protected void onPostExecute(List<PhoneNumber> val) {
                if (listener != null) {
                    listener.onPhoneNumbersLoaded(val);
                }
            }
        };
        task.execute(number);
    }

    public void saveToDb(List<PhoneNumber> numbers, final OnPhoneNumberSavedListener listener) {
        // The list becomes the varargs array for execute. An empty list still runs the task and
        // reports true.
        PhoneNumber[] numberArray = numbers.toArray(new PhoneNumber[numbers.size()]);
        AsyncTask<PhoneNumber, Void, Void> task = new AsyncTask<PhoneNumber, Void, Void>() {

            @Override
            protected Void doInBackground(PhoneNumber... phoneNumbers) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                // Each number is saved in turn on the background thread, and the listener is told
                // true once the loop ends.
                for (PhoneNumber number : phoneNumbers) {
                    dbSource.saveSubjectMatterNumber(number);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (listener != null) {
                    listener.onPhoneNumbersSaved(true);
                }
            }
        };
        task.execute(numberArray);
    }

    /**
     * Reads by the subject matter's unique id. The listener is called without a null check.
     */
    public void loadFromDb(final SubjectMatter subjectMatter, final OnPhoneNumberLoadedListener listener) {
        AsyncTask<Void, Void, List<PhoneNumber>> task = new AsyncTask<Void, Void, List<PhoneNumber>>() {

            @Override
            protected List<PhoneNumber> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getSubjectMatterNumbersByID(subjectMatter.getUniqueID());
            }

            @Override
            protected void onPostExecute(List<PhoneNumber> val) {
                listener.onPhoneNumbersLoaded(val);
            }
        };
        task.execute();
    }

    /**
     * Passes the current subject-matter-number USN to the query, synchronously.
     */
    public List<PhoneNumber> getUnsycnedPhoneNumberList() {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getSubjectMatterNumberUSN();
        return dbSource.getAllSubjectMatterNumbers(usn);
    }

    public interface OnPhoneNumberLoadedListener {
        void onPhoneNumbersLoaded(List<PhoneNumber> numbers);

        void onPhoneNumbersLoaded(SimpleCursorAdapter cursor);
    }

    public interface OnPhoneNumberSavedListener {
        void onPhoneNumbersSaved(boolean saved);
    }
}
