/*
 * Runs the caller-ID feature as a started service that cannot be bound. onStartCommand puts each
 * start intent's extras, start id and MESSAGE_TYPE into a message for the static ServiceHandler.
 * That handler formats the incoming number and logs an analytics event. For type 0 with a
 * signed-in user, it then looks the caller up on the server when reachable, or in the local store
 * otherwise, and shows or closes the CallerIdWindow. CallManager callbacks post further codes to
 * ServiceHandler or ServiceMainHandler, and the shared lock orders posts to ServiceMainHandler
 * against onDestroy clearing it. A connectivity receiver registered in onCreate tracks Wi-Fi and
 * mobile state in two flags.
 */
package com.ralvenia.spotlight.jalise.callmanagement;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.managers.CallerManager;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.ui.views.CallerIdWindow;
import com.ralvenia.spotlight.jalise.ui.views.PhoneIdWindow;
import com.ralvenia.spotlight.jalise.ui.views.TextIdWindow;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Reachability;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives call events through CallManager.Callback and window dismissal through
 * PhoneIdWindow.Callback; the two handlers are static, so every instance reads and overwrites the
 * same pair.
 */
public class CallerIdService extends Service implements CallManager.Callback, PhoneIdWindow.Callback
{
    private static final String TAG = CallerIdService.class.getSimpleName();


    /* this is the view that is called whenever we receive a call */
    private CallerIdWindow callerWindow;
    private PendingIntent pendingIntent;

    /********************************************************************
    Service Logic, called from system
     ********************************************************************/
    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the status bar height in pixels from the platform dimen status_bar_height, or 0 when
     * getIdentifier finds no such resource, since it returns 0 for a missing name.
     */
    public static int height(Resources r) {
        int result = 0;
        int resourceId = r.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = r.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Registers a fresh NetworkChangeReceiver for CONNECTIVITY_ACTION broadcasts and keeps it in
     * receiver; onCreate calls it before anything else.
     */
    private void startNetworkMonitoring(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Last state seen by the receiver for each network type; both start false, so the first
     * broadcast that finds a network CONNECTED counts as a change.
     */
    private boolean isWifiConnected = false;
    private boolean isMobileConnected = false;

    private class NetworkChangeReceiver extends BroadcastReceiver {
        private final String LOG_TAG = NetworkChangeReceiver.class.getSimpleName();

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.v(LOG_TAG, "Receieved notification about network status");
            isNetworkAvailable(context);
        }

        /**
         * Returns nothing: it sets changed only when a network is CONNECTED now but its flag was
         * false, then stores the new state. Example: Wi-Fi flag false and broadcast shows Wi-Fi
         * CONNECTED, so changed becomes true and the flag true; a later broadcast with Wi-Fi still
         * connected leaves changed false.
         */
        private void isNetworkAvailable(Context context) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // When getSystemService yields null the broadcast is ignored and both flags keep their
            // values.
            if (connectivity != null) {
                boolean changed = false;
                NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getNetworkInfo returns null for a network type the device lacks; that flag is
                // then left as it was.
                if (info != null) {
                    // compare against the previous state before storing the new one
                    if (info.getState() == NetworkInfo.State.CONNECTED && !isWifiConnected) {
                        changed = true;
                    }
                    isWifiConnected = info.isConnected();
                }
                //then check for normal connection:
                info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (info != null) {
                    if (info.getState() == NetworkInfo.State.CONNECTED && !isMobileConnected) {
                        changed = true;
                    }
                    isMobileConnected = info.isConnected();
                }

                // A network that drops never sets changed, so only a move into a connected state
                // reaches the changed branch below.
                if (!isMobileConnected && !isWifiConnected) {
                    Log.v(LOG_TAG, "You are not connected to Internet!");
                } else {
                    if (changed) {
                        Log.v(LOG_TAG, "Now you are connected to Internet!");
                        // Settings is initialised with the context before its static
                        // hasPendingSync query is made.
                        Settings.createInstance(context);
                        if (Settings.hasPendingSync()) {
                        }
                    } else {
                        Log.v(LOG_TAG, "You are connected to Internet! but nothing has changed");
                    }
                }
            }
        }
    }
    private NetworkChangeReceiver receiver;


    /**
     * Created on first use by ensureTextWindow.
     */
    private TextIdWindow textIdWindow;

    /*****************************************************************************
     ****************************************************************************
     **************BACKGROUND RECEIVER THREAD ********************************************
     ****************************************************************************
     *****************************************************************************/
    private Looper looper;
    /**
     * Static, so onStartCommand and onCallStateChanged post to whatever handler the latest
     * onCreate built; onDestroy sets it to null.
     */
    private static Handler ServiceHandler;
    /**
     * Volatile and written under lock, so callbacks that post to it see either a live handler or
     * null.
     */
    private static volatile Handler ServiceMainHandler;


    /**
     * Guards ServiceMainHandler: onDestroy clears it and the callbacks check and send while
     * holding this monitor, so no send can slip in between a null check and the field being
     * cleared.
     */
    private Object lock = new Object();
    @Override
    public void onCreate()
    {
        startNetworkMonitoring(this);
        // Built with the application context and this service as its callback.
        callerWindow = new CallerIdWindow(PCCApplication.context, this);
        // retries until the handlers are set up
        while (true)
        {
            try
            {
                // Loads the AsyncTask class before any handler is made; a ClassNotFoundException
                // is logged in the catch and the whole block runs again, so the loop ends only
                // through the return below.
                Class.forName("android.os.AsyncTask");

                // Started at background priority; its looper is kept in the looper field.
                HandlerThread thread = new HandlerThread("CallerIdStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                looper = thread.getLooper();

                // Handles start requests: arg2 carries MESSAGE_TYPE and the data bundle carries
                // NUMBER, SMS_TEXT and OTHER_CALL_IN_PROGRESS.
                ServiceHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // peekData returns null when no data was set, as with a start whose intent
                        // was null or had no extras, and such messages are dropped.
                        final Bundle bundle = msg.peekData();
                        if (bundle != null)
                        {
                            int messType = msg.arg2;
                            final String number = bundle.getString("NUMBER");
                            // A message from onCallStateChanged has arg2 7 and an empty bundle, so
                            // NUMBER is null, TextUtils.isEmpty is true and the message stops here
                            // before the switch.
                            if (!TextUtils.isEmpty(number))
                            {
                                // Analytics and the local lookups use this formatted number; the
                                // server lookup below is sent the raw number.
                                final String fnumber = CommonStuff.getProperFormattedTelephoneNumber(number);

                                User currentuser = Settings.getCurrentUser();
                                // With no signed-in user only the analytics event is logged; no
                                // lookup runs and the window is neither shown nor closed.
                                if(currentuser==null) {
                                    Answers.getInstance().logCustom(new CustomEvent("Call Recieved")
                                            .putCustomAttribute("username", "NOT LOGGED ON")
                                            .putCustomAttribute("from_phonenumber", fnumber));

                                } else {
                                    Answers.getInstance().logCustom(new CustomEvent("Call Recieved")
                                            .putCustomAttribute("username", currentuser.getName())
                                            .putCustomAttribute("userID", currentuser.id)
                                            .putCustomAttribute("Phone Number", currentuser.getMobileNo())
                                            .putCustomAttribute("from_phonenumber", fnumber));


                                    String msg_sms = bundle.getString("SMS_TEXT");


                                    boolean otherCallInProgress = bundle.getBoolean("OTHER_CALL_IN_PROGRESS", false);

                                    // Only type 0 starts a lookup; any other type, including -1
                                    // for a missing MESSAGE_TYPE, closes the caller window.
                                    switch (messType)
                                    {
                                            case 0:

                                                // When reachable, the server is asked first and the
                                                // local store is the fallback on failure; when
                                                // unreachable, the local store is queried directly.
                                                if(Reachability.isReachable()) {

                                                    final ServerFunctionality service = PCCApplication.getInstance().getService();
                                                    service.lookup(number, new retrofit.Callback<Caller>() {
                                                        @Override
                                                        public void success(Caller caller, Response response) {
                                                            Log.d("Spotlight Log: ", TAG + "> lookup> updated successfully");


                                                            // A null caller from the server closes the window,
                                                            // but only when TrueCaller is absent, mirroring the
                                                            // check that decides whether to show it.
                                                            if (caller != null) {

                                                                // Requests a sync with argument 12 as soon as the
                                                                // server returns a caller, before the save
                                                                // completes.
                                                                CommonStuff.requestSync(12);

                                                                // The window is built only once the save callback
                                                                // fires, so the displayed CallData comes from the
                                                                // caller that was stored.
                                                                CallerManager.getInstance().saveCaller(caller, new CallerManager.OnCallerSavedListener() {
                                                                    @Override
                                                                    public void OnCallerSaved() {

                                                                        CallData data = CallData.getCallData(caller);

                                                                        // With TrueCaller installed the overlay is skipped
                                                                        // and a notification is built for the caller
                                                                        // instead.
                                                                        if (!CommonStuff.isTrueCallerInstalled(PCCApplication.getAppContext())) {

                                                                            callerWindow.showWindow(data, true);
                                                                        } else {
                                                                            ShowNotificationOnBar(caller);
                                                                        }


                                                                    }
                                                                });
                                                            } else {
                                                                if (!CommonStuff.isTrueCallerInstalled(PCCApplication.getAppContext())) {
                                                                    callerWindow.closeWindow();
                                                                }
                                                            }


                                                        }

                                                        @Override
                                                        public void failure(RetrofitError error) {
                                                            Log.e("Spotlight Log: ", TAG + "> lookup> failed " + error.getMessage());
                                                            error.printStackTrace();
                                                            // The failure is reported to Crashlytics, then
                                                            // answered from local data so a failed request still
                                                            // ends with the window shown or closed.
                                                            Crashlytics.logException(error);
                                                            // query locally instead
                                                            CallerManager.getInstance().lookupNumber(fnumber, new CallerManager.OnCallerListReceivedListener() {
                                                                @Override
                                                                public void onCallerListReceived(List<Caller> list) {

                                                                    Log.d("Spotlight Log: ", TAG + "> lookup> updated successfully");

                                                                    // Only the first match is shown, and this path makes
                                                                    // no TrueCaller check, unlike the server-success
                                                                    // path.
                                                                    if (list.size() > 0) {
                                                                        final Caller caller = list.get(0);
                                                                        CallData data = CallData.getCallData(caller);

                                                                        callerWindow.showWindow(data, true);

                                                                    } else {
                                                                        callerWindow.closeWindow();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    // query locally instead
                                                    CallerManager.getInstance().lookupNumber(fnumber, new CallerManager.OnCallerListReceivedListener() {
                                                        @Override
                                                        public void onCallerListReceived(List<Caller> list) {

                                                            Log.d("Spotlight Log: ", TAG +"> lookup> updated successfully");

                                                            if(list.size() > 0) {
                                                                final Caller caller = list.get(0);
                                                                CallData data = CallData.getCallData(caller);

                                                                callerWindow.showWindow(data, true);

                                                            } else {
                                                                callerWindow.closeWindow();
                                                            }
                                                        }
                                                    });
                                                }


                                                break;

                                            default:
                                                callerWindow.closeWindow();
                                    }
                                }
                                /******* MESSAGE ENDS HERE ************/
                            }
                        }
                    }
                };





                // Receives codes from the CallManager callbacks: 1 from onCallFinished, 2 from
                // onCallDataUpdated and 3 from onCallDataReady.
                ServiceMainHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switch (msg.what)
                        {
                            // For 2 and 3 the attached CallData bundle is only peeked; code 1 and
                            // any other code fall to default and nothing changes.
                            case 2:
                            case 3:
                                msg.peekData();
                                break;

                            default:
                                break;
                        }

                    }
                };

                // Leaves the retry loop once both handlers exist.
                return;

            } catch (ClassNotFoundException e) {
                // After logging, the loop starts over from the class load.
                Crashlytics.logException(e);
            }
        }
    }

    protected void onViewClicked(View v)
    {

    }


    @Override
    public void onDestroy()
    {
        // After this, onCallStateChanged skips its post, since it checks this field for null.
        ServiceHandler = null;
        // super.onDestroy runs inside the lock, so a callback already holding lock finishes its
        // send before teardown continues.
        synchronized (lock)
        {
            ServiceMainHandler = null;
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Hand the start request and its extras over to ServiceHandler

        final Message msg = ServiceHandler.obtainMessage();
        // arg1 holds the start id and arg2 the message type.
        msg.arg1 = startId;
        if (intent != null)
        {
            msg.setData(intent.getExtras());
            // A missing MESSAGE_TYPE extra yields -1, which the handler's switch answers by
            // closing the window.
            msg.arg2 = intent.getIntExtra("MESSAGE_TYPE", -1);
        } else
            msg.arg2 = -1;

        ServiceHandler.sendMessage(msg);
        // START_STICKY has the system recreate the service after it is killed and call this with a
        // null intent; that takes the else branch with arg2 -1 and no data, so the handler drops
        // it.
        return START_STICKY;
    }




    @Override
    public void onCallFinished()
    {
        synchronized (lock)
        {
            // Skips the post once onDestroy has cleared the handler.
            if (ServiceMainHandler != null)
            {
                final Message msg = ServiceMainHandler.obtainMessage();
                msg.what = 1;
                ServiceMainHandler.sendMessage(msg);
            }
        }

    }

    @Override
    public void onCallDataReady(CallData data)
    {
        synchronized (lock)
        {
            if (ServiceMainHandler != null)
            {
                final Message msg = ServiceMainHandler.obtainMessage();
                msg.what = 3;
                // The CallData travels as the bundle from buildBundle, not as msg.obj.
                msg.setData(data.buildBundle());
                ServiceMainHandler.sendMessage(msg);
            }
        }


    }

    @Override
    public void onCallStateChanged(CallManager.CallState callState, Caller connection) {

        // Not taken under lock; only this null check stands between the post and a destroyed
        // service.
        if (ServiceHandler != null) {
            final Message msg = ServiceHandler.obtainMessage();
            // Tagged 7 with the CallState in obj and an empty bundle.
            msg.arg2 = 7;
            msg.obj = callState;
            Bundle b = new Bundle();
            msg.setData(b);
            ServiceHandler.sendMessage(msg);
        }


    }

    @Override
    public void onCallDataUpdated(CallData data)
    {
        synchronized (lock)
        {
            if (ServiceMainHandler != null)
            {
                final Message msg = ServiceMainHandler.obtainMessage();
                msg.what = 2;
                msg.setData(data.buildBundle());
                ServiceMainHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Creates the text window once, with this service as both context and callback; later calls
     * reuse it.
     */
    private void ensureTextWindow(){
        if(textIdWindow==null){
            textIdWindow = new TextIdWindow(this,this);
        }
    }
    /**
     * PhoneIdWindow.Callback entry point, forwarded to onTextIdDismissed.
     */
    @Override
    public void onDismissed() {
        onTextIdDismissed();
    }

    public void onTextIdDismissed(){
    }

    /**
     * Builds a pending intent from an empty task stack plus a notification builder and inbox style
     * for the caller record.
     */
    private void ShowNotificationOnBar(Caller record) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Request code 0; FLAG_ONE_SHOT lets the intent be sent only once and FLAG_UPDATE_CURRENT
        // replaces the extras of a matching existing pending intent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Uses the application context rather than the service for the builder.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                PCCApplication.getAppContext());

        NotificationCompat.InboxStyle s =
                new NotificationCompat.InboxStyle()
                .setBigContentTitle("");

    }

}
