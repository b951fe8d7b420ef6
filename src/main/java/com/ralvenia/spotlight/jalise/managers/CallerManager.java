/*
 * Runs caller database work off the main thread with AsyncTask and reports back through optional
 * listeners. saveCaller hands one Caller to PCCDbSource in the background and then calls
 * OnCallerSaved. lookupNumber queries PCCDbSource for a mobile number and passes the resulting
 * list unchanged to its listener. Callbacks run in onPostExecute, on the main thread, and a null
 * listener just skips the callback.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.os.AsyncTask;

import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Caller;

import java.util.List;

public class CallerManager {

    /**
     * Created lazily on the first getInstance call; the class keeps no other state between calls.
     */
    private static CallerManager mInstance;
    public static CallerManager getInstance() {
        if (mInstance == null) {
            mInstance = new CallerManager();
        }
        return mInstance;
    }




    public interface OnCallerSavedListener
    {
        void OnCallerSaved();
    }

    //listeners
    public interface OnCallerListReceivedListener
    {
        void onCallerListReceived(List<Caller> callers);
    }




    public void saveCaller(Caller caller, final OnCallerSavedListener listener)
    {
        new AsyncTask<Caller, Void, Void>(){


            @Override
            protected Void doInBackground(Caller... caller) {
                Caller tosave = caller[0];
                PCCDbSource.getInstance().saveCaller(tosave);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                if(listener != null) listener.OnCallerSaved();
            }
        }.execute(caller);
    }

    public void lookupNumber(String mobileNo, final OnCallerListReceivedListener listener)
    {
        new AsyncTask<String, Void, List<Caller>>(){
            String msg;

            @Override
            protected List<Caller> doInBackground(String... mobileNo) {
                String tolookup = mobileNo[0];
                // The list goes straight from queryCallerInfo to the listener, so whatever it
                // returns when nothing matches reaches the caller as is.
                return PCCDbSource.getInstance().queryCallerInfo(tolookup);
            }


            @Override
            protected void onPostExecute(List<Caller> callers) {
                if(listener != null) listener.onCallerListReceived(callers);
            }
        }.execute(mobileNo);
    }

}
