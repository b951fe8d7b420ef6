/*
 * Receives GCM push intents on an IntentService worker thread and turns each data message into a
 * requested sync, a saved AppNotification and a status-bar notification. onHandleIntent filters by
 * message type, then sends the payload to displayNotificationMany when unseen notifications
 * already exist, or to displayNotification otherwise. Both paths parse the sender with Jackson,
 * may fetch a review or review request from the server, and hand objects to TaskIntentService as
 * PCCCommonCache handles inside Bundles. The sender's avatar is loaded by an AsyncTask from an
 * MD5-named cache file or downloaded, and every notify call uses Constants.NOTIFICATION_ID, so a
 * newer notification replaces the shown one.
 */
package com.ralvenia.spotlight.jalise.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvenia.spotlight.jalise.MainActivityFSq;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.managers.NotificationsManager;
import com.ralvenia.spotlight.jalise.managers.SyncManager;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.NotificationList;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * IntentService queues incoming intents and runs onHandleIntent for them one at a time on a worker
 * thread, so the blocking server calls below do not run on the main thread.
 */
public class GcmIntentService extends IntentService {
    /**
     * Log tag for the Log.i calls in this class.
     */
    public static final String TAG = GcmIntentService.class.getSimpleName();

    /**
     * The string passed to IntentService names its worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras carry the whole push payload as strings: infotype, typeofsync, uniqueID,
        // message, title, requestinguser, sentTime, and review or review_request depending on the
        // type.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With an empty payload none of the branches run, but control still reaches
        // completeWakefulIntent, so the wake lock is released either way.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            // Send errors and server-side deletions are only logged; they request no sync and show
            // no notification.
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.i(TAG, "Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(TAG, "Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Settings is initialised here, before either display method reads
                // Settings.getCurrentUser() to set the notification's owner ID.
                Settings.createInstance(this);

                // The unread list is read before either display method queues the incoming
                // notification for saving, so its counts describe only the notifications already
                // stored.
                NotificationList myNotificationList = NotificationsManager.getInstance(this).getMyUnReadNotificationsList();

                //Clump together when there are already unseen notifications
                if(myNotificationList.getAllUnseenNotifications().size()>0){
                    // With at least one unseen notification already stored, the new push is folded
                    // into a single inbox-style summary instead of a notification of its own.
                    displayNotificationMany(this, extras);

                }else{
                    displayNotification(this, extras);
                }

                // Logged only after the chosen display method has returned; the avatar task it may
                // have started can still be running.
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Handles a push when unseen notifications already exist. It requests the sync named in the
     * payload, fills an AppNotification from the extras, attaches a fetched review or
     * review-request text, and queues the notification for saving with an incremented USN. It then
     * builds an inbox notification listing up to four unread messages. When every unread item
     * comes from the sender of this push, the text names that sender and the avatar is loaded
     * first. Any exception outside the inner try blocks is caught at the end, so nothing more
     * happens after it.
     */
    private void displayNotificationMany(Context context, Bundle extras) {
        // Taken at entry, so the created date records when the push was handled, not when it was
        // sent (sentTime holds that).
        String sdate = CommonStuff.getDateTimeNow();
        try {

            String sinfotype = extras.getString("infotype");
            // Integer.parseInt throws on a missing or non-numeric value; the outer catch logs it,
            // and no sync is requested and nothing is shown.
            int infotype = Integer.parseInt(sinfotype);

            //Determine what to sync (network, reviews, notifications, etc.)
            String stypeofsync = extras.getString("typeofsync");
            // typeofsync selects what CommonStuff.requestSync refreshes, independent of how the
            // notification is shown.
            int typeofsync = Integer.parseInt(stypeofsync);

            // The sync is requested before the NetworkTickle check, so a tickle push still
            // triggers its sync.
            NotificationType notificationType = NotificationType.getValue(infotype);

            //Request a sync of the given type
            CommonStuff.requestSync(typeofsync);

            // A NetworkTickle carries no user-facing content: it only causes the sync above and
            // ends here.
            if (notificationType == NotificationType.NetworkTickle) {
                return;
            }

            //Regular notification: Build the notification using the PendingIntent

            String uniqueID = extras.getString("uniqueID");

            NotificationsManager ni = NotificationsManager.getInstance(context);
            // Reuses a stored notification with the same uniqueID when one exists, so a repeated
            // push overwrites that record's fields instead of starting a new object.
            AppNotification ntf = ni.loadNotification(uniqueID);
            if (ntf == null) {
                ntf = new AppNotification();
            }
            // notificationPojo is the same object as ntf; every setter below changes the loaded or
            // newly created notification.
            AppNotification notificationPojo = ntf;

            // Each of these extras may be null; only the sender string must parse, the others are
            // stored as they are.
            String pushMessage = extras.getString("message");
            String ssendinguser = extras.getString("requestinguser");
            String sentDate = extras.getString("sentTime");

            User sendinguser = null;


            // If the sender JSON cannot be parsed the method returns here, after the sync request
            // but before anything is saved or shown.
            try {
                ObjectMapper mapper = CommonStuff.getObjectMapper();
                sendinguser = mapper.readValue(ssendinguser, User.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            notificationPojo.setFrom(sendinguser);
            notificationPojo.setMessage(pushMessage);
            notificationPojo.setUniqueID(uniqueID);
            notificationPojo.setTimeSent(sentDate);
            notificationPojo.setNotificationType(infotype);
            notificationPojo.setCreatedDate(sdate);
            // Needs a current user; if Settings returns null, reading cu.id throws and the outer
            // catch ends the method without saving or showing.
            User cu = Settings.getCurrentUser();
            notificationPojo.setOwnerID(String.valueOf(cu.id));
            // Always stored as unseen, which later makes it count in getAllUnseenNotifications for
            // the next push.
            notificationPojo.setSeen(false);

            ////////////////////
            //Extra Field Switch
            switch (notificationType) {
                // The four review-related types all fetch the review named by the "review" extra
                // and queue it for a single-review sync.
                case LikeOnReview:
                case CommentOnReview:
                case ReviewMade:
                case ReviewRequestServiced:
                    String sreview_id = extras.getString("review");
                    Review review = null;
                    String sreview = null;
                    try {
                        ObjectMapper mapper = CommonStuff.getObjectMapper();
                        StringWriter stream = new StringWriter();

                        ServerFunctionality service = CommonStuff.startServerInterface();
                        // A blocking server call; it runs on the IntentService worker thread, so
                        // the whole handler waits for it.
                        review = service.getReview(sreview_id);

                        // The review is serialised before its USN is replaced below, so the stored
                        // review text keeps the server's USN while the review object gets the
                        // local one.
                        mapper.writeValue(stream, review);
                        notificationPojo.setReviewID(review.getUniqueID());
                        SyncManager sman = SyncManager.getInstance();
                        String usnObj = sman.getReviewUSN();
                        // The review gets the current review USN from SyncManager as it stands,
                        // unlike the notification USN below, which is incremented.
                        review.setUpdateSequenceNumber(Long.parseLong(usnObj));
                        StringBuffer sb = stream.getBuffer();
                        sreview = sb.toString();


                    } catch (Exception ex) {
                        // On any failure the review and its text stay null, or partly set if the
                        // failure came late, and both are still stored and still passed to the
                        // sync below.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                    notificationPojo.setReviewText(sreview);
                    notificationPojo.setReview(review);

                    Bundle reviewBundle = new Bundle();
                    reviewBundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 28);
                    // The review crosses to TaskIntentService as a long handle returned by
                    // PCCCommonCache.put, not as a parcelled object; SYNC_TYPE tells that service
                    // what the bundle holds.
                    reviewBundle.putLong("com.ralvenia.spotlight.jalise.intent.SINGLE_REVIEW_OBJECT", PCCCommonCache.put(review));
                    TaskIntentService.requestSync(getApplicationContext(), reviewBundle);
                    break;
                case ReviewRequest:
                    // The review_request extra holds either the request as JSON text or an ID to
                    // look it up by.
                    String srequest_id = extras.getString("review_request");
                    String sReviewRequest = null;
                    // Text containing "uniqueID" is taken as JSON and stored as is; on this path
                    // the request object itself is not parsed or set on the notification.
                    if (srequest_id != null && srequest_id.contains("uniqueID")) {
                        //the request was sent as JSON
                        sReviewRequest = srequest_id;
                    } else {
                        try {
                            ObjectMapper mapper = CommonStuff.getObjectMapper();
                            StringWriter stream = new StringWriter();


                            ServerFunctionality service = CommonStuff.startServerInterface();
                            // get(0) throws if the server returns no requests; the catch leaves
                            // the request text null and the method carries on.
                            List<ReviewRequest> reviewrequests = service.getMyReviewRequest(srequest_id);
                            ReviewRequest reviewrequest = reviewrequests.get(0);
                            notificationPojo.setReviewRequest(reviewrequest);
                            mapper.writeValue(stream, reviewrequest);
                            StringBuffer sb = stream.getBuffer();
                            sReviewRequest = sb.toString();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }
                    notificationPojo.setReviewRequestText(sReviewRequest);
                    break;
                default:
                    // Other types add no extra fields and go straight to saving.
                    break;
            }

            //Save your notification
            String userusn = SyncManager.getInstance().getNotificationUSN();
            // The new USN is one above the current notification USN, for example "41" becomes
            // "42". A non-numeric value throws, and the outer catch ends the method before saving
            // or showing anything.
            int iuserusn = Integer.parseInt(userusn);
            iuserusn++;
            userusn = String.valueOf(iuserusn);
            notificationPojo.setUpdateSequenceNumber(userusn);

            Bundle bundle = new Bundle();
            bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 29);
            // The notification is queued for saving by handle before the display is built, so it
            // is saved even if building the display later fails.
            bundle.putLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT", PCCCommonCache.put(notificationPojo));
            TaskIntentService.requestSync(getApplicationContext(), bundle);

            // The stack builder gives the tapped notification a back stack from MainActivityFSq's
            // declared parents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            Intent resultIntent = new Intent(getApplicationContext(), MainActivityFSq.class);

            stackBuilder.addParentStack(MainActivityFSq.class);
            stackBuilder.addNextIntent(resultIntent);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent
            // instead of keeping stale ones, and FLAG_ONE_SHOT lets it fire only once.
            final PendingIntent pendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    );

            NotificationCompat.Builder mNotBuilder =
                    new NotificationCompat.Builder(context);

            // The inbox style's big-view title is left empty; the collapsed title set on the
            // builder below still shows.
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Sets a title for the Inbox style big view
            inboxStyle.setBigContentTitle("");

            // Moves events into the big view

            NotificationList unreadNotifications = NotificationsManager.getInstance(context).getMyUnReadNotificationsList();

            //Only display the top four notifications


            List<NotificationHeader> noti = unreadNotifications.getAllNotifications();
            // At most four messages become lines. With 7 unread, j becomes 4 and the summary reads
            // "+3 more..."; with 3 unread, j is 3 and no summary text is set.
            int maxLines = 4;

            int j = 0;
            if (noti.size() > maxLines) {
                j = maxLines;
            } else {
                j = noti.size();
            }
            // Lines follow the order getAllNotifications returns, taking the first j entries.
            for (int h = 0; h < j; h++) {
                inboxStyle.addLine(noti.get(h).getMessage());
            }


            // The dismiss intent differs from the view-all intent only by its action; because
            // intents that differ in action are not equal, the two PendingIntents below stay
            // distinct even though both use request code 0.
            Intent dismiss_intent = new Intent(this, MainActivityFSq.class);
            dismiss_intent.setAction("com.ralvenia.notifications.dismiss");
            final PendingIntent piDismiss = PendingIntent.getActivity(this, 0, dismiss_intent, PendingIntent.FLAG_ONE_SHOT);

            Intent viewAllIntent = new Intent(this, MainActivityFSq.class);
            // FLAG_ONE_SHOT lets each action button fire its intent only once.
            final PendingIntent piViewAllIntent = PendingIntent.getActivity(this, 0, viewAllIntent, PendingIntent.FLAG_ONE_SHOT);

            //If more than 4 lines to load, provide feedback
            if (j < noti.size()) {
                // The count of messages left out of the list, for example 6 unread with 4 shown
                // gives "+2 more...".
                String sev = String.format("+%d more...", noti.size() - j);
                inboxStyle.setSummaryText(sev);
            }

            String title = String.format("%d unread notifications", noti.size());
            // For example 5 unread from 2 users gives "5 notifications from 2 users".
            String message = String.format("%d notifications from %d users", noti.size(), unreadNotifications.getUserCounts().size());

            List<NotificationFromUser> userList = unreadNotifications.getUserCounts();
            StringBuilder usernames = new StringBuilder();
            usernames.append(String.format("%d notifications from ", noti.size()));
            // Joins sender names with commas and "and" before the last: users A, B, C give "5
            // notifications from A, B and C", while one user gives just "5 notifications from A".
            for (int i = 0; i < userList.size(); i++) {
                if (i == userList.size() - 1 && i != 0) {
                    usernames.append(" and ");
                } else if (i != 0) {
                    usernames.append(", ");
                }
                usernames.append(userList.get(i).getUser().getName());
            }

            // Text, count badge, inbox style and the two action buttons are set here; icons,
            // alerts and the tap intent are added later, once the avatar is known or skipped.
            mNotBuilder
                    .setContentTitle(title)
                    .setTicker(usernames.toString())
                    .setContentText(message)
                    .setNumber(noti.size())
                    .setStyle(inboxStyle)
                    .setSubText("Click here to view all notifications")
                    .setContentInfo(getResources().getString(R.string.app_name))
                    .addAction(R.drawable.mark_all_as_read, "Mark As Read", piDismiss)
                    .addAction(R.drawable.btn_actionbar_viewlists_normal, "View All", piViewAllIntent);

            // Only when every unread item comes from one user who is also this push's sender does
            // the summary name that user and try to show their avatar; otherwise the plain summary
            // below is used.
            if (sendinguser != null && unreadNotifications.getUserCounts().size() == 1 && unreadNotifications.getUserCounts().get(0).getUser().id.equals(sendinguser.id) ) {

                // For example 3 unread all from a sender named A gives "3 notifications from A",
                // replacing both the ticker and the content text set above.
                String message2 = String.format("%d notifications from %s", noti.size(), sendinguser.name);

                mNotBuilder.setTicker(message2)
                        .setContentText(message2);

                //Load the sender's avatar from the cache or download it
                new AsyncTask<String, Void, Bitmap>() {
                    // Runs on the AsyncTask background thread; a null return leaves the
                    // notification without a large icon.
                    @Override
                    protected Bitmap doInBackground(String... urls) {
                        String urldisplay = urls[0];
                        Bitmap avatar = null;
                        // A sender without an avatar URL skips both cache and download.
                        if (urldisplay == null)
                            return null;

                        // The cache file name is the MD5 hash of the URL, so the same URL always
                        // maps to the same file in the app's cache directory.
                        String filePath = getCacheDir() + "/" + CommonStuff.getMd5Hash(urldisplay);
                        File file = new File(filePath);
                        if(file.exists()){
                            FileInputStream st = null;
                            try {
                                st = new FileInputStream(file);
                                // decodeStream returns null for a file it cannot decode, which
                                // leads to the download below.
                                avatar = BitmapFactory.decodeStream(st);
                                st.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        //Try to download the file and add it to the cache
                        if(avatar == null){
                            try {
                                URI myremotefile = URI.create(urldisplay);
                                HttpGet httpRequest = new HttpGet(myremotefile);
                                HttpClient httpclient = new DefaultHttpClient();
                                HttpResponse response = httpclient.execute(httpRequest);
                                HttpEntity entity = response.getEntity();
                                // BufferedHttpEntity reads the whole response into memory before
                                // decoding.
                                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

                                avatar = BitmapFactory.decodeStream(bufHttpEntity.getContent());
                                // Aborting the request releases its connection now that the body
                                // has been buffered.
                                httpRequest.abort();

                                // The cache file is opened before the null check, so a failed
                                // decode leaves an empty file; that file decodes to null next
                                // time, which triggers another download.
                                FileOutputStream outst = new FileOutputStream(file);
                                if(avatar != null){
                                    // The compress format comes from the URL path, and quality 100
                                    // is the maximum.
                                    avatar.compress(CommonStuff.getFormat(myremotefile.getPath()), 100, outst);
                                    Log.d("Spotlight Log: ", "Saved image " + filePath);
                                }
                                outst.close();

                            } catch (Exception e) {
                                // Any download or write failure is logged and the avatar stays
                                // null, so the notification is still posted without it.
                                Log.e("Error", String.valueOf(e.getMessage()));
                                e.printStackTrace();
                            }
                        }
                        return avatar;
                    }

                    // Runs after doInBackground and finishes the builder with alert settings and
                    // the large icon when one was loaded, then posts it.
                    @Override
                    protected void onPostExecute(final Bitmap result) {

                        boolean lights = false;
                        boolean sound = false;
                        boolean vibrate = false;
                        int color = getResources().getColor(R.color.accent_old);
                        // Here ReviewRequestServiced falls to default, so it gets no lights, sound
                        // or vibration flags, unlike in displayNotification.
                        switch (notificationType) {
                            case LikeOnReview:
                            case CommentOnReview:
                                lights = true;
                                vibrate = true;
                                sound = true;
                                break;
                            case ReviewMade:
                                lights = true;
                                vibrate = true;
                                sound = true;
                                break;
                            case ReviewRequest:
                                lights = true;
                                vibrate = false;
                                sound = false;
                                break;
                            default:
                                break;
                        }
                        int defaults = 0;

                        // DEFAULT_LIGHTS is added only when lights is false. Worked cases:
                        // LikeOnReview gives DEFAULT_SOUND | DEFAULT_VIBRATE, ReviewRequest gives
                        // 0, and any default-case type gives DEFAULT_LIGHTS.
                        if (!lights) {
                            defaults = defaults | Notification.DEFAULT_LIGHTS;
                        }

                        if (sound) {
                            defaults = defaults | Notification.DEFAULT_SOUND;
                        }

                        // When DEFAULT_VIBRATE is in defaults, the platform's default vibration is
                        // used instead of the pattern passed to setVibrate.
                        if (vibrate) {
                            defaults = defaults | Notification.DEFAULT_VIBRATE;
                        }

                        // Both branches set the same fields; the first also sets the avatar as the
                        // large icon.
                        if (result != null) {
                            mNotBuilder.setAutoCancel(true)
                                    .setOngoing(false)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.ico_notification_icon)
                                    .setLargeIcon(result)
                                    .setVibrate(new long[]{100, 250, 100, 500})
                                    .setDefaults(defaults)
                                    .setContentIntent(pendingIntent)
                                    .setLights(color, 250, 1000);
                        } else {
                            mNotBuilder.setAutoCancel(true)
                                    .setOngoing(false)
                                    .setWhen(System.currentTimeMillis())
                                    .setSmallIcon(R.drawable.ico_notification_icon)
                                    .setVibrate(new long[]{100, 250, 100, 500})
                                    .setDefaults(defaults)
                                    .setContentIntent(pendingIntent)
                                    .setLights(color, 250, 1000);
                        }

                        //Raise priority where supported
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // PRIORITY_MAX asks for heads-up placement; the builder method applies
                            // only from Jelly Bean on, so older versions skip it.
                            mNotBuilder.setPriority(Notification.PRIORITY_MAX);
                        }

                        // The notification is built only now, after defaults and icons, so every
                        // setter above ends up in it.
                        Notification note = mNotBuilder.build();

                        // show lights and alert only once
                        note.flags |= Notification.FLAG_SHOW_LIGHTS;
                        // FLAG_ONLY_ALERT_ONCE keeps sound and vibration from repeating when the
                        // same notification ID is updated by a later push.
                        note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                        // Get an instance of the NotificationManager service
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Build the notification and issues it with notification manager.

                        mNotifyMgr.notify(Constants.NOTIFICATION_ID, note);
                    }

                }.execute(sendinguser.avatarURL);
            }
            else{
                //Utilize the plain jane notification
                boolean lights = false;
                // Used when the summary is not tied to a single sender: no background task, and
                // alerts are set straight away.
                boolean sound = false;
                boolean vibrate = false;
                int color = getResources().getColor(R.color.accent_old);
                // The app's own notification drawable is used as the large icon, so the else
                // branch below runs only if that resource fails to decode.
                Bitmap result = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_notification_icon);
                // The same per-type alert choices as in the avatar task above, with
                // ReviewRequestServiced again in the default case.
                switch (notificationType) {
                    case LikeOnReview:
                    case CommentOnReview:
                        lights = true;
                        vibrate = true;
                        sound = true;
                        break;
                    case ReviewMade:
                        lights = true;
                        vibrate = true;
                        sound = true;
                        break;
                    case ReviewRequest:
                        lights = true;
                        vibrate = false;
                        sound = false;
                        break;
                    default:
                        break;
                }
                int defaults = 0;

                // Same defaults rule as above: DEFAULT_LIGHTS is added only for types whose lights
                // value is false.
                if (!lights) {
                    defaults = defaults | Notification.DEFAULT_LIGHTS;
                }

                if (sound) {
                    defaults = defaults | Notification.DEFAULT_SOUND;
                }

                if (vibrate) {
                    defaults = defaults | Notification.DEFAULT_VIBRATE;
                }

                // The only difference between the two branches is the large icon.
                if (result != null) {
                    mNotBuilder.setAutoCancel(true)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.ico_notification_icon)
                            .setLargeIcon(result)
                            .setVibrate(new long[]{100, 250, 100, 500})
                            .setDefaults(defaults)
                            .setContentIntent(pendingIntent)
                            .setLights(color, 250, 1000);
                } else {
                    mNotBuilder.setAutoCancel(true)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.ico_notification_icon)
                            .setVibrate(new long[]{100, 250, 100, 500})
                            .setDefaults(defaults)
                            .setContentIntent(pendingIntent)
                            .setLights(color, 250, 1000);
                }

                //Raise priority where supported
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Same API level check as in the avatar path.
                    mNotBuilder.setPriority(Notification.PRIORITY_MAX);
                }

                Notification note = mNotBuilder.build();

                // show lights and alert only once
                note.flags |= Notification.FLAG_SHOW_LIGHTS;
                // Repeat updates under the same ID stay silent.
                note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                // Get an instance of the NotificationManager service
                NotificationManager mNotifyMgr =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Build the notification and issues it with notification manager.

                mNotifyMgr.notify(Constants.NOTIFICATION_ID, note);

            }

        } catch (Exception ex) {
            // Catches failures outside the inner try blocks, such as bad numbers or a missing
            // current user; by then the sync and the save may already have been requested.
            Log.i(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }


    /**
     * Handles a push when no unseen notifications are stored, building one notification for it. It
     * requests the sync, fills an AppNotification, and for review types fetches the review and
     * targets ReviewActivity; for review requests it parses or fetches the request and targets
     * MainActivityFSq. The avatar task then finishes the builder, and only in its onPostExecute is
     * the notification queued for saving and posted.
     */
    private void displayNotification(Context context, Bundle extras) {
        String sdate = CommonStuff.getDateTimeNow();
        try {

            //Request the sync named in the payload, as displayNotificationMany does; a NetworkTickle
            //stops there
            CommonStuff.requestSync(Integer.parseInt(extras.getString("typeofsync")));
            // Both values are parsed again below; a bad value throws here first and the outer
            // catch ends the method with no sync.
            if (NotificationType.getValue(Integer.parseInt(extras.getString("infotype"))) == NotificationType.NetworkTickle) {
                return;
            }

            //Build the notification using the PendingIntent

            String uniqueID = extras.getString("uniqueID");

            NotificationsManager ni = NotificationsManager.getInstance(context);
            // As in displayNotificationMany, a stored notification with the same uniqueID is
            // reused and updated.
            AppNotification ntf = ni.loadNotification(uniqueID);
            if (ntf == null) {
                ntf = new AppNotification();
            }
            AppNotification notificationPojo = ntf;

            // The title extra is used only in this single-notification path, as ticker and content
            // title.
            String title = extras.getString("title");
            String message = extras.getString("message");
            String ssendinguser = extras.getString("requestinguser");
            String sentDate = extras.getString("sentTime");

            User sendinguser = null;


            // A sender that cannot be parsed ends the method after the sync request and before any
            // save or display.
            try {
                ObjectMapper mapper = CommonStuff.getObjectMapper();
                sendinguser = mapper.readValue(ssendinguser, User.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            notificationPojo.setFrom(sendinguser);
            notificationPojo.setMessage(message);
            notificationPojo.setUniqueID(uniqueID);
            notificationPojo.setTimeSent(sentDate);
            String sinfotype = extras.getString("infotype");
            int infotype = Integer.parseInt(sinfotype);
            // Set by the switch below; for types outside the review and review-request cases it
            // stays null when added to the stack.
            Intent resultIntent = null;

            notificationPojo.setNotificationType(infotype);
            notificationPojo.setCreatedDate(sdate);
            User cu = Settings.getCurrentUser();
            // Requires a current user, the same as in displayNotificationMany.
            notificationPojo.setOwnerID(String.valueOf(cu.id));
            notificationPojo.setSeen(false);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            // Declared final because the anonymous AsyncTask below finishes and posts it.
            final NotificationCompat.Builder mNotBuilder = new NotificationCompat.Builder(context);
            NotificationType notificationType = NotificationType.getValue(infotype);
            mNotBuilder.setContentInfo(getResources().getString(R.string.app_name));

            ////////////////////
            //Extra Field Switch
            switch (notificationType) {
                case LikeOnReview:
                case CommentOnReview:
                case ReviewMade:
                case ReviewRequestServiced:
                    Review review = null;
                    String sreview_id = extras.getString("review");
                    String sreview = null;
                    try {
                        ObjectMapper mapper = CommonStuff.getObjectMapper();
                        StringWriter stream = new StringWriter();

                        ServerFunctionality service = CommonStuff.startServerInterface();
                        // A blocking fetch on the worker thread, as in displayNotificationMany.
                        review = service.getReview(sreview_id);

                        // Serialised before the USN below is replaced, so the text keeps the
                        // server's value.
                        mapper.writeValue(stream, review);
                        notificationPojo.setReviewID(review.getUniqueID());
                        SyncManager sman = SyncManager.getInstance();
                        String usn = sman.getReviewUSN();
                        // The review's USN becomes the current review USN as stored, not
                        // incremented.
                        review.setUpdateSequenceNumber(Long.parseLong(usn));
                        StringBuffer sb = stream.getBuffer();
                        sreview = sb.toString();


                    } catch (Exception ex) {
                        // On failure the review may be null; it is still stored, handed to the
                        // sync and put into the tap intent.
                        ex.printStackTrace();
                        Crashlytics.logException(ex);
                    }
                    notificationPojo.setReviewText(sreview);
                    notificationPojo.setReview(review);

                    Bundle bundle = new Bundle();
                    bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 28);
                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.SINGLE_REVIEW_OBJECT", PCCCommonCache.put(review));
                    TaskIntentService.requestSync(getApplicationContext(), bundle);
                    // The incoming push bundle is reused as the activity's extras, so the raw push
                    // fields travel along with the added review ID, notification and review
                    // object.
                    resultIntent = new Intent(getApplicationContext(), ReviewActivity.class);
                    extras.putSerializable("ReviewID", notificationPojo.getReviewID());
                    extras.putSerializable("notification", notificationPojo);
                    extras.putSerializable("com.ralvenia.spotlight.jalise.intent.clickedReview", review);
                    resultIntent.putExtras(extras);
                    // Adding the parent stack gives ReviewActivity a back stack of
                    // MainActivityFSq's declared parents when opened from the notification.
                    stackBuilder.addParentStack(MainActivityFSq.class);
                    break;
                case ReviewRequest:
                    String srequest_id = extras.getString("review_request");
                    String sReviewRequest = null;
                    // A review request opens MainActivityFSq whichever way the request arrived.
                    resultIntent = new Intent(getApplicationContext(), MainActivityFSq.class);
                    if (srequest_id != null && srequest_id.contains("uniqueID")) {
                        //the request was sent as JSON
                        sReviewRequest = srequest_id;
                        // Unlike displayNotificationMany, this path also parses the JSON so the
                        // request object and its sender ID can be put into the tap intent.
                        try {
                            ObjectMapper mapper = CommonStuff.getObjectMapper();
                            ReviewRequest reviewrequest = mapper.readValue(srequest_id, ReviewRequest.class);
                            notificationPojo.setReviewRequest(reviewrequest);
                            extras.putSerializable("requestingUser", reviewrequest.getFromUserID());
                            extras.putSerializable("review_request", reviewrequest);
                            extras.putSerializable("notification", notificationPojo);
                            resultIntent.putExtras(extras);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    } else {
                        try {
                            ObjectMapper mapper = CommonStuff.getObjectMapper();
                            StringWriter stream = new StringWriter();


                            ServerFunctionality service = CommonStuff.startServerInterface();
                            List<ReviewRequest> reviewrequests = service.getMyReviewRequest(srequest_id);
                            // get(0) throws on an empty result; the catch leaves resultIntent
                            // without extras and the request text null.
                            ReviewRequest reviewrequest = reviewrequests.get(0);
                            notificationPojo.setReviewRequest(reviewrequest);
                            extras.putSerializable("requestingUser", reviewrequest.getFromUserID());
                            extras.putSerializable("review_request", reviewrequest);
                            extras.putSerializable("notification", notificationPojo);
                            resultIntent.putExtras(extras);

                            mapper.writeValue(stream, reviewrequest);
                            StringBuffer sb = stream.getBuffer();
                            sReviewRequest = sb.toString();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }
                    notificationPojo.setReviewRequestText(sReviewRequest);
                    // The parent stack is added on both request paths, even when the request could
                    // not be loaded.
                    stackBuilder.addParentStack(MainActivityFSq.class);
                    break;
                default:
                    break;
            }

            //Add the intent which has been defined by fulfilling the notification switch
            stackBuilder.addNextIntent(resultIntent);

            // Same flags as in displayNotificationMany: one use only, and the extras of an
            // existing matching PendingIntent are replaced.
            final PendingIntent pendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    );

            // The same avatar cache and download logic as in displayNotificationMany; here it runs
            // for every non-tickle push that reaches this point, not only for a single sender.
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... urls) {
                    String urldisplay = urls[0];
                    Bitmap avatar = null;
                    // Without a URL, no large icon is set.
                    if (urldisplay == null)
                        return null;

                    // The MD5 hash of the URL names the cache file, so repeat pushes from one
                    // sender reuse it.
                    String filePath = getCacheDir() + "/" + CommonStuff.getMd5Hash(urldisplay);
                    File file = new File(filePath);
                    if(file.exists()){
                        FileInputStream st = null;
                        try {
                            st = new FileInputStream(file);
                            // A file that fails to decode yields null and falls through to the
                            // download.
                            avatar = BitmapFactory.decodeStream(st);
                            st.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    //Try to download the file and add it to the cache
                    if(avatar == null){
                        try {
                            URI myremotefile = URI.create(urldisplay);
                            HttpGet httpRequest = new HttpGet(myremotefile);
                            HttpClient httpclient = new DefaultHttpClient();
                            HttpResponse response = httpclient.execute(httpRequest);
                            HttpEntity entity = response.getEntity();
                            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);

                            avatar = BitmapFactory.decodeStream(bufHttpEntity.getContent());
                            // The body is already buffered, so aborting only releases the
                            // connection.
                            httpRequest.abort();

                            // Opened before the null check; a failed decode leaves an empty cache
                            // file that forces a new download next time.
                            FileOutputStream outst = new FileOutputStream(file);
                            if(avatar != null){
                                avatar.compress(CommonStuff.getFormat(myremotefile.getPath()), 100, outst);
                                Log.d("Spotlight Log: ", "Saved image " + filePath);
                            }
                            outst.close();

                        } catch (Exception e) {
                            // Failures are logged only; a null avatar still leads to a posted
                            // notification.
                            Log.e("Error", String.valueOf(e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                    return avatar;
                }

                // Besides finishing the builder, this is where the notification is queued for
                // saving, so the save waits for the avatar lookup to end.
                @Override
                protected void onPostExecute(final Bitmap result) {

                    boolean lights = false;
                    boolean sound = false;
                    boolean vibrate = false;
                    int color = getResources().getColor(R.color.accent_old);
                    switch (notificationType) {
                        case LikeOnReview:
                        case CommentOnReview:
                            lights = true;
                            vibrate = true;
                            sound = true;
                            break;
                        case ReviewMade:
                            lights = true;
                            vibrate = true;
                            sound = true;
                            break;
                        // In this method ReviewRequestServiced gets lights only, like
                        // ReviewRequest.
                        case ReviewRequestServiced:
                            lights = true;
                            vibrate = false;
                            sound = false;
                            break;
                        case ReviewRequest:
                            lights = true;
                            vibrate = false;
                            sound = false;
                            break;
                        default:
                            break;
                    }
                    int defaults = 0;

                    // DEFAULT_LIGHTS is added only when lights is false, so every type listed
                    // above uses the custom colour from setLights instead.
                    if (!lights) {
                        defaults = defaults | Notification.DEFAULT_LIGHTS;
                    }

                    if (sound) {
                        defaults = defaults | Notification.DEFAULT_SOUND;
                    }

                    if (vibrate) {
                        defaults = defaults | Notification.DEFAULT_VIBRATE;
                    }

                    // The branches differ only in setting the avatar as the large icon.
                    if (result != null) {
                        mNotBuilder.setAutoCancel(true)
                                .setOngoing(false)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.ico_notification_icon)
                                .setTicker(title)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setLargeIcon(result)
                                .setVibrate(new long[]{100, 250, 100, 500})
                                .setDefaults(defaults)
                                .setContentIntent(pendingIntent)
                                .setLights(color, 250, 1000);
                    } else {
                        mNotBuilder.setAutoCancel(true)
                                .setOngoing(false)
                                .setWhen(System.currentTimeMillis())
                                .setSmallIcon(R.drawable.ico_notification_icon)
                                .setTicker(title)
                                .setContentTitle(title)
                                .setContentText(message)
                                .setVibrate(new long[]{100, 250, 100, 500})
                                .setDefaults(defaults)
                                .setContentIntent(pendingIntent)
                                .setLights(color, 250, 1000);
                    }

                    //Raise priority where supported
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Skipped below Jelly Bean, where priority is not applied.
                        mNotBuilder.setPriority(Notification.PRIORITY_MAX);
                    }

                    //Save your notification
                    String userusn = SyncManager.getInstance().getNotificationUSN();
                    // The same increment as in displayNotificationMany: "41" becomes "42". A
                    // non-numeric USN throws inside onPostExecute, which is outside the method's
                    // try block.
                    int iuserusn = Integer.parseInt(userusn);
                    iuserusn++;
                    userusn = String.valueOf(iuserusn);
                    notificationPojo.setUpdateSequenceNumber(userusn);

                    Bundle bundle = new Bundle();
                    bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 29);
                    // The notification goes to TaskIntentService by PCCCommonCache handle, with
                    // the review or request fields set above.
                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.NOTIFICATION_OBJECT", PCCCommonCache.put(notificationPojo));
                    TaskIntentService.requestSync(getApplicationContext(), bundle);

                    Notification note = mNotBuilder.build();

                    // show lights and alert only once
                    note.flags |= Notification.FLAG_SHOW_LIGHTS;
                    // Later updates to this ID do not sound or vibrate again.
                    note.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                    // Get an instance of the NotificationManager service
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // Build the notification and issues it with notification manager.

                    mNotifyMgr.notify(Constants.NOTIFICATION_ID, note);
                }

            }.execute(sendinguser.avatarURL);

        } catch (Exception ex) {
            // Failures that reach here stop the method before the avatar task starts, so nothing
            // is saved or shown.
            Log.i(TAG, String.valueOf(ex.getMessage()));
            ex.printStackTrace();
        }
    }

    /**
     * Adds the decimal digits of the ID, for example "305" gives 8 and an empty string gives 0;
     * any non-digit character makes Integer.parseInt throw.
     */
    private int sumOfDigits(String notificationID) {
        int sum = 0;
        for (int i = 0; i < notificationID.length(); i++) {
            sum += Integer.parseInt(String.valueOf(notificationID.charAt(i)));
        }
        return sum;
    }

    /**
     * FLAG_NO_CREATE returns an existing matching broadcast PendingIntent, or null if none exists,
     * without creating one, so the result tells whether one was already registered for this id and
     * intent.
     */
    public PendingIntent existNotification(int id, Intent intent) {
        return PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_NO_CREATE);
    }

    /**
     * Only logs the error ID; nothing is retried or shown.
     */
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }


}
