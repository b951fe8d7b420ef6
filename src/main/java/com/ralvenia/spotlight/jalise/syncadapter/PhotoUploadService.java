package com.ralvenia.spotlight.jalise.syncadapter;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.common.eventbus.EventBus;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Photo;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils.ImageUtils;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.mime.TypedFile;

/**
 * An {@link IntentService} which shows an ongoing upload notification for a listing photo
 * and stays in the foreground until it is released.
 */
public class PhotoUploadService extends IntentService {

    /**
     * The maximum size an image is allowed to be.
     */
    public static final int MAX_IMAGE_SIZE = 2048;

    /**
     * intentForUpload writes both extras under these keys, and onHandleIntent reads them.
     */
    private static final String INTENT_EXTRA_PHOTO_PATH = "photo_path";
    private static final String INTENT_EXTRA_LISTING_ID = "listing_id";

    /**
     * Passed as both width and height when scaling the notification thumbnail.
     */
    private static final int NOTIFICATION_IMAGE_SIZE = 256;
    /**
     * The notification posted by startForeground uses this id.
     */
    private static final int NOTIFICATION_ID = 42;

    // Whether an upload is currently in progress.
    public static boolean sIsCurrentlyUploading = false;

    /**
     * Upload events go out on this bus, on the main thread; the photo fragments register with it.
     */
    public static final EventBus sEventBus = new EventBus();

    ImageUtils mImageUtils;
    private SubjectMatter mListing;
    private final Handler mHandler = new Handler();
    private final Object mLock = new Object();

    public PhotoUploadService() {
        super("Photo Upload Service");
    }

    /**
     * Wraps the single path in a list and delegates to the list overload.
     */
    public static Intent intentForUpload(Context context, String filePath, String listingId) {
        final List<String> filePaths = new ArrayList<String>();
        filePaths.add(filePath);
        return intentForUpload(context, filePaths, listingId);
    }

    public static Intent intentForUpload(Context context, List<String> filePaths, String listingId) {
        // The paths are copied into a new ArrayList because the extra needs an ArrayList, not any
        // List.
        return new Intent(context, PhotoUploadService.class).putStringArrayListExtra(INTENT_EXTRA_PHOTO_PATH, new ArrayList<String>(filePaths)).putExtra(INTENT_EXTRA_LISTING_ID, listingId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Get parameters from intent.
        final ArrayList<String> imagePaths = intent.getStringArrayListExtra(INTENT_EXTRA_PHOTO_PATH);
        final String listingId = intent.getStringExtra(INTENT_EXTRA_LISTING_ID);

        // Sanity checks
        if (TextUtils.isEmpty(imagePaths.get(0)) || TextUtils.isEmpty(listingId)) {
            throw new IllegalArgumentException();
        }

        sIsCurrentlyUploading = true;

        // Set up and begin displaying a notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setContentTitle(getString(R.string.ml_uploading_photo)).setContentText(getString(R.string.ml_upload_in_progress)).setSmallIcon(R.mipmap.ic_launcher).setProgress(0, 0, true).setOngoing(true).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

        // For large display of the thumbnail
        final Bitmap image = ImageUtils.scaleBitmap(imagePaths.get(0), NOTIFICATION_IMAGE_SIZE, NOTIFICATION_IMAGE_SIZE);
        // The thumbnail is optional; the notification is still posted when scaling returns null.
        if (image != null) {
            builder.setLargeIcon(image);
        }
        // Runs in the foreground so the service is kept alive while it waits below.
        startForeground(NOTIFICATION_ID, builder.build());

        // Blocks so the service doesn't die before the upload finished.
        synchronized (mLock) {
            // Started while mLock is held, so its notify cannot come before the wait below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload(imagePaths, listingId);
                }
            }).start();
            // The loop only retries after an interrupt. The first normal return from wait, such as
            // a notify on mLock, ends the block.
            while (true) {
                try {
                    mLock.wait();
                    break;
                } catch (final InterruptedException e) {
                    // continue
                }
            }
        }

        // Reached only after the wait ends; an exception before this leaves the flag true.
        sIsCurrentlyUploading = false;
    }

    /**
     * Uploads the images through the server's photo upload and adds them to the listing as it is
     * stored locally, then posts a PhotoUploadEvent (listing null on failure) on the main thread and
     * releases onHandleIntent.
     */
    private void upload(List<String> imagePaths, String listingId) {
        post(new PhotoUploadStartedEvent());
        mListing = PCCDbSource.getInstance().getSubjectMatterByID(listingId);
        try {
            for (String path : imagePaths) {
                String url = CommonStuff.startServerInterface().uploadreviewImage(new TypedFile("image/*", new File(path))).path;
                // A path on the server is served under the server's address.
                url = url.startsWith("/") ? HTTPCode.getWebSecure() + url : url;
                // Photos only come as JSON; "picture" is the picture URL.
                mListing.getPhotos().add(CommonStuff.getObjectMapper().convertValue(Collections.singletonMap("picture", url), Photo.class));
                mListing.getPictureUrls().add(url);
            }
            mListing.setPictureCount(mListing.getPhotos().size());
        } catch (Exception e) {
            Crashlytics.logException(e);
            mListing = null;
        }
        post(new PhotoUploadEvent(mListing, imagePaths.size()));
        synchronized (mLock) {
            mLock.notify();
        }
    }

    private void post(final Object event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                sEventBus.post(event);
            }
        });
    }


    public class PhotoUploadStartedEvent {
    }

    /**
     * Event carrying a listing and its photo count.
     */
    public class PhotoUploadEvent {

        public final SubjectMatter mListing;
        public final int mCount;

        public PhotoUploadEvent(final SubjectMatter listing, final int count) {
            mListing = listing;
            mCount = count;
        }
    }
}
