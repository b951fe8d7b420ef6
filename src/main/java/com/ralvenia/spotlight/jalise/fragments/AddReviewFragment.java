/*
 * Builds the screen for composing a review with a star rating, text, an optional image or link
 * preview and an image gallery grid, then submits it as a background sync request. onCreate reads
 * the launching intent for shared content, categories, a review request and the subject under
 * review, and onCreateView wires the views and measures the available height. Typing goes through
 * onTextChanged, which may start link scraping; the results come back through onReceiveResult and
 * fill the preview. The gallery grid sits below the text area, and onTouch drags it between its
 * resting top margin and full height. Submitting caches the review data, optionally resizes the
 * image in MediaUploadTask, and reports upload progress back through a local broadcast.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.common.PCCViewClickListener;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.fragments.base.BaseFragment;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.UrlPreviewResponse;
import com.ralvenia.spotlight.jalise.models.UrlPreviewResponseData;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.recievers.BaseResultReceiver;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageInfo;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui.FullScreenImageActivity;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui.ImageGalleryGridFragment;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui.ImageGalleryGridView;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils.ImageUtils;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils.OnSaveImageTaskCompleted;
import com.ralvenia.spotlight.jalise.ui.widget.AlertDialogFragment2;
import com.ralvenia.spotlight.jalise.ui.widget.PlayRatingBar;
import com.ralvenia.spotlight.jalise.ui.widget.SimpleTagView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.GUIUtils;
import com.ralvenia.spotlight.jalise.utils.ImageCacheUtils;
import com.ralvenia.spotlight.jalise.utils.PCCAnimationUtils;
import com.ralvenia.spotlight.jalise.utils.Settings;
import com.ralvenia.spotlight.jalise.utils.ShareScrapingHandler;
import com.ralvenia.spotlight.jalise.utils.ShareScrapingUtils;
import com.ralvenia.spotlight.jalise.utils.TemplateFiller;
import com.ralvenia.spotlight.jalise.utils.URLUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own text watcher, grid touch listener, result-receiver callback and image-save
 * callback, so each asynchronous result lands back in this instance's fields. Receivers are told
 * apart by the type code given at construction: 1 for the media upload receiver, 2 for
 * mResultReceiver and 3 for each URL preview request made by makeResourceCall.
 */
public class AddReviewFragment extends BaseFragment implements TextWatcher, OnTouchListener,
        BaseResultReceiver.ReceiverCallBack,
        OnSaveImageTaskCompleted {
    private static final String TAG = AddReviewFragment.class.getSimpleName();

    private View mRootView;
    private View mDummyView;
    private RelativeLayout mShareViewContainer;
    private RelativeLayout mShareContentPreviewContainer;

    private AppCompatEditText mShareText;
    private TextView mShareTextCount;
    private ImageView mShareImageView;
    private TextView mShareLinkView;
    private TextView mShareTitleView;

    private ImageButton mCameraBtn;
    private ImageView mImageView;
    private ImageView mCloseIcon;
    private ImageView mUrlPreviewCloseIcon;
    private ImageView mDownArrow;
    private RelativeLayout mToolbarContainer;
    private View.OnClickListener mToolbarOnClickListener;
    private LinearLayout mImageGalleryMainContainer;

    private RelativeLayout mProgressBarContainer;
    private ProgressBar mFileUploadProgressBar;
    private ImageView mUploadStatusIcon;
    private BroadcastReceiver mFileUploadProgressReceiver;

    /**
     * Static so that MediaUploadTask, a static nested class, can read it when a task object is
     * created. Each new fragment instance overwrites it in the constructor, and onDestroy sets it
     * to null, so a task created after that carries a null receiver into its bundle.
     */
    private static BaseResultReceiver mMediaUploadTaskResultReceiver;

    private Uri mImageUri;
    private String mContentType;
    private String mContentTitle;
    private String mContentUrl;
    private String mContentUrn;
    private String mContentEntityId;
    private String mContentImage;
    private String mContentSummary;
    private PlayRatingBar mRatingBar;
    private MenuItem mShareMenuItem;
    private View mImageContainer;
    private View mImageGalleryContainer;

    private String mReshareTitle;
    private String mReshareSubtitle;
    /**
     * Set when setShareView finds an attached image or web content, or from the IS_RESHARE intent
     * extra in parseArguments; while it is true, hideImageGalleryView leaves the gallery in place.
     */
    private boolean mIsReshare;
    /**
     * mIsUrlPreviewComplete blocks both triggerScrapping and makeResourceCall once a preview has
     * succeeded, and closing the preview clears it. mIsUrlPreviewScrapping is set once a request
     * has started and is cleared when a type 3 result arrives, so new text does not start a second
     * scrape in the meantime.
     */
    private boolean mIsUrlPreviewComplete;
    private boolean mIsUrlPreviewScrapping;
    private boolean mIsWebReshare;

    private String mPhotoFileName;
    private String mResourcePath;
    private ReviewRequest reviewrequest;
    private boolean mCommentOptional;
    private HashMap<String, Object> mCustomInfo;
    private String mExternalUrl = "";

    private BaseResultReceiver mResultReceiver;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    private RelativeLayout mShareDimCurtain;
    private String mOriginalUrl;
    private Review review;
    private ArrayList<CategoryBase> categories = new ArrayList<CategoryBase>();
    /**
     * Remembers whether the global layout listener last saw the keyboard closed. It starts true,
     * so the first keyboard opening counts as a change, and a closing is only acted on after an
     * opening has been seen.
     */
    private boolean alreadyclosed = true;
    /**
     * URLs the user closed or that failed to scrape. ShareScrapingUtils.getUrlInString is given
     * this list when it picks a URL from the text, and the same URL can be added more than once.
     */
    private ArrayList<String> mAbandonedUrlList = new ArrayList<String>();
    private ImageGalleryGridFragment mImageGalleryGridFragment;

    /**
     * Its runnable calls makeResourceCall again. onReceiveResult calls startUpdates on a
     * STILL_SCRAPING status and stopUpdates on success, failure or any other completed task, so
     * this handler drives the repeated preview requests.
     */
    private ShareScrapingHandler mShareScrapingHandler = new ShareScrapingHandler(new Runnable() {
        @Override public void run() {
            makeResourceCall();
        }
    });

    /**
     * Written only into the saved instance state. The constructor sets it to false before any
     * lifecycle call.
     */
    private boolean mNeedsScraping = true;
    private boolean mInMiddleOfUploadingImage;
    private boolean mSubmitForReview;
    private int mTouchSlop;
    /**
     * The last raw screen Y used to compute drag deltas. It is updated only while a drag is in
     * progress, so movement within the touch slop accumulates until it passes the slop.
     */
    private int mLastMotionY;
    /**
     * True when the gallery covers the share area at top margin 0. Expanding or dragging up to 0
     * sets it; collapsing, dragging down to the resting margin and
     * attachImageGalleryBelowShareView clear it.
     */
    private boolean mIsGridMaximized;

    /**
     * Compared against Build.MODEL after it has been upper-cased and stripped of whitespace.
     */
    private String HTC_ONE = "HTCONE";
    private String HTC_DESIRE = "HTCDESIRE";
    private SubjectMatter subjectMatter;
    private User cu;
    /**
     * Becomes true once a SubjectMatter is known, either straight from the intent or from the
     * asynchronous lookup; updateShareMenuItem keeps the share button disabled until then.
     */
    private boolean unsubLoaded = false;
    private ViewGroup categorylist;

    // Constructor
    public AddReviewFragment() {
        // instantiate mMediaUploadTaskResultReceiver for MediaUploadTask
        mMediaUploadTaskResultReceiver = new BaseResultReceiver(new Handler(Looper.getMainLooper()), 1, this);
        // Both receivers are created in the constructor, so they exist before any lifecycle
        // callback. The upload receiver posts to the main looper because the onReceiveResult calls
        // it delivers change views.
        mResultReceiver = new BaseResultReceiver(null, 2, this);
        mNeedsScraping = false;
    }

    /**
     * Copies EXTRA_TEXT into the editor and refreshes the share button. It needs the editor view,
     * so the call from onCreate, which runs before onCreateView, leaves the text alone, and
     * onCreateView calls it again once the views exist.
     */
    protected void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null && mShareText != null) {
            mShareText.setText(sharedText);
            updateShareMenuItem();
        }
    }

    /**
     * Takes the shared image URI only when it resolves to a file outside this app's own data
     * directory; otherwise mImageUri keeps its previous value.
     */
    protected void handleSendImage(Intent intent) {
        Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // For a non-content URI the path is checked directly. A URI with no path at all is
            // still accepted as-is.
            if (!ContentResolver.SCHEME_CONTENT.equals(imageUri.getScheme())) {
                String path = imageUri.getPath();
                if (path == null || isOutsideAppDataDir(new File(path))) {
                    mImageUri = imageUri;
                }
            } else {
                // For a content URI, the MediaStore DATA column supplies the backing file path. A
                // null cursor, an empty result or an empty path leaves the image unattached, and
                // an accepted path is stored as a file URI rather than the original content URI.
                Cursor cursor = getActivity().getContentResolver().query(imageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
                if (cursor != null) {
                    String imageFilePath = null;
                    if (cursor.moveToFirst()) {
                        imageFilePath = cursor.getString(0);
                    }
                    cursor.close();

                    if (!TextUtils.isEmpty(imageFilePath) && isOutsideAppDataDir(new File(imageFilePath))) {
                        mImageUri = Uri.fromFile(new File(imageFilePath));
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, so symbolic links and ".." segments resolve before the check. A
     * file that is the data directory itself, or anything below it, counts as inside.
     */
    private boolean isOutsideAppDataDir(File file) {
        try {
            String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator suffix stops a sibling path from matching: with data dir /d/app,
            // /d/app2/x does not start with "/d/app/", so it is outside, while /d/app/x is inside.
            return !path.equals(dataDir) && !path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A failure to resolve either path is treated as inside, so the caller rejects the
            // image.
            return false;
        }
    }

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get intent & image or text to share
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A fresh Review is created on each onCreate; only the rating bar listener sets its stars,
        // and the share action reads them.
        review = new Review();
        // Shared content is only read for ACTION_SEND with a MIME type; plain text and any image
        // subtype are handled, and other types are ignored.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // Handle sent text
                handleSendText(intent);
            } else if (type.startsWith("image/")) {
                // Handle sent image
                handleSendImage(intent);
            }
        }
        // current user
        cu = Settings.getCurrentUser();

        if(cu == null){
            getActivity().finish();
        }
        // The categories extra may hold a list, one Category or a category ID string. A list
        // replaces the default only when it is non-empty, a single Category is wrapped in a new
        // list, and an ID that CategoryManager cannot find leaves an empty list.
        Serializable cats = intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedCategories");
        if(cats instanceof ArrayList){
            ArrayList<CategoryBase> mycats = (ArrayList<CategoryBase>)cats;
            if(mycats != null && mycats.size() > 0){
                categories = mycats;
            }
        }else if(cats instanceof Category ) {
            categories = new ArrayList<CategoryBase>();
            categories.add((Category)cats);
        }else if(cats instanceof String){
            categories = new ArrayList<CategoryBase>();
            Category cat = CategoryManager.getInstance().getCategoryByID((String)cats);
            if(cat != null){
                categories.add(cat);
            }

        }

        // A review request, when present, is later cached and its key is sent with the submission;
        // without one the key sent is -1.
        ReviewRequest req = (ReviewRequest) intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedReviewRequest");

        if(req != null){
            reviewrequest = req;
        }
        // A SubjectMatter extra marks the subject as known at once. Otherwise a Contact extra
        // starts an asynchronous load-or-create whose callback sets the subject and unsubLoaded;
        // with neither extra, unsubLoaded stays false and the share button never enables.
        SubjectMatter sub = (SubjectMatter)intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter");
        if(sub != null) {
            subjectMatter = sub;
            getActivity().setTitle(String.format("Review %s ", sub.getSubjectmattername()));
            unsubLoaded = true;
        }else{

            Contact c = (Contact)intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedContact");
            if (c != null) {
            getActivity().setTitle(String.format("Review %s ", c.getName()));
            SubjectMatterManager.getInstance().loadSubjectMatterOrCreate(cu, c, new SubjectMatterManager.OnSubjectMatterLookupListener() {
                @Override
                public void onSubjectMatterLoaded(SubjectMatter submatter) {
                    subjectMatter = submatter;
                    unsubLoaded = true; }});
            }

        }

        // Only the image URI is restored from the saved state, and the upload flag is reset
        // because no upload progress survives recreation.
        setHasOptionsMenu(true);
        if (savedInstanceState != null) {
            mImageUri = !TextUtils.isEmpty(savedInstanceState.getString("IMAGE_URI")) ? Uri.parse(savedInstanceState.getString("IMAGE_URI")) : null;
            mInMiddleOfUploadingImage = false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.share_layout_2, container, false);
        mRootView = layout;
        // The dim curtain consumes every touch, so while setImageUploadProgresss shows it during
        // an upload, the views beneath receive no input.
        mShareDimCurtain = (RelativeLayout) layout.findViewById(R.id.disable_screen_curtain);
        mShareDimCurtain.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        categorylist = (ViewGroup)layout.findViewById(R.id.tag_selector_wrapper);
        categorylist.setVisibility(View.VISIBLE);
        TextInputLayout inputLayoutCategory = (TextInputLayout) layout.findViewById(R.id.searchViewInputLayout);
        mShareText = (AppCompatEditText) layout.findViewById(R.id.share_text);

        // Example: a model reported as "HTC One M8" becomes "HTCONEM8", which starts with HTCONE,
        // so the editor gets this combined input type with sentence capitalisation and multi-line
        // input.
        String model = Build.MODEL.toUpperCase().replaceAll("\\s+","");
        if(!TextUtils.isEmpty(model) && (model.startsWith(HTC_ONE)||model.startsWith(HTC_DESIRE))){
            mShareText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        mCameraBtn = (ImageButton) layout.findViewById(R.id.btn_camera);
        mImageView = (ImageView) layout.findViewById(R.id.selected_image);
        mCloseIcon = (ImageView) layout.findViewById(R.id.image_close_icon);
        mUrlPreviewCloseIcon = (ImageView) layout.findViewById(R.id.url_preview_close_icon);
        mDownArrow = (ImageView) layout.findViewById(R.id.down_arrow);
        mToolbarContainer = (RelativeLayout) layout.findViewById(R.id.tool_bar_container);

        // Attached to the toolbar only while the gallery is maximized. A click collapses the
        // gallery from its current top margin back to the resting margin over 100 ms and scrolls
        // the grid to its first row.
        mToolbarOnClickListener = new PCCViewClickListener(){
            @Override public void onClick(View view) {
                animateCollapseImageGrid(((ViewGroup.MarginLayoutParams)mImageGalleryMainContainer.getLayoutParams()).topMargin, 100);
                mImageGalleryGridFragment.scrollGridViewToTop();
                super.onClick(view);
            }
        };

        // The image container's visibility is what onBackPressed uses to decide whether an image
        // is attached.
        mImageContainer = layout.findViewById(R.id.selected_image_container);
        mCameraBtn.setOnClickListener(new PCCViewClickListener(){
            @Override public void onClick(View view) {
                showImageGalleryIfNotAlreadyShown();
                CommonStuff.hideSoftKeyBoard(view.getContext(), view.getWindowToken());
                super.onClick(view);
            }
        });
        // The close icon on an attached image clears the URI, hides the preview and refreshes the
        // counter and share button through removeAttachedImage.
        mCloseIcon.setOnClickListener(new PCCViewClickListener(){
            @Override public void onClick(View view) {
                removeAttachedImage();
                super.onClick(view);
            }
        });

        // Closing a link preview clears its content and adds the URL to the abandoned list, so the
        // same link is not scraped again. Clearing the complete flag then lets a different link in
        // the text produce a new preview.
        mUrlPreviewCloseIcon.setOnClickListener(new PCCViewClickListener(){
            @Override public void onClick(View view) {
                removeContentPreview();
                updateShareTextCount();
                mAbandonedUrlList.add(mOriginalUrl);
                mIsUrlPreviewComplete = false;
                super.onClick(view);
            }
        });
        mProgressBarContainer = (RelativeLayout) layout.findViewById(R.id.progress_bar_wrapper);
        mFileUploadProgressBar = (ProgressBar) layout.findViewById(R.id.file_upload_progressbar);
        // The bar runs in indeterminate mode, and its drawable is tinted with the brand colour by
        // multiplying.
        if (mFileUploadProgressBar != null) {
            mFileUploadProgressBar.setIndeterminate(true);
            int brandColor = getResources().getColor(R.color.primary);
            mFileUploadProgressBar.getIndeterminateDrawable().setColorFilter(brandColor, PorterDuff.Mode.MULTIPLY);
        }

        mUploadStatusIcon = (ImageView) layout.findViewById(R.id.upload_status_icon);
        mUploadStatusIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });
        // Registered in onResume and unregistered in onPause, so upload progress reaches the views
        // only while the fragment is resumed. Missing byte extras default to 0.
        mFileUploadProgressReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("MEDIA_UPLOAD_STATUS");
                long bytesUploaded = intent.getLongExtra("BYTES_UPLOADED", 0);
                long bytesTotal = intent.getLongExtra("BYTES_TOTAL", 0);
                setImageUploadProgresss(status, bytesUploaded, bytesTotal);
            }
        };

        mShareImageView = (ImageView) layout.findViewById(R.id.article_picture);
        mShareLinkView = (TextView) layout.findViewById(R.id.article_link);
        mShareTitleView = (TextView) layout.findViewById(R.id.article_title);

        // At this point only an image taken from the sending intent can be attached, so
        // setShareView either shows it or hides the preview area.
        setShareView(layout);
        setPostTextView(layout);
        // Repeats the text handling from onCreate now that the editor exists.
        Intent shareIntent = getActivity().getIntent();
        if (Intent.ACTION_SEND.equals(shareIntent.getAction()) && "text/plain".equals(shareIntent.getType())) {
            handleSendText(shareIntent);
        }

        mImageGalleryContainer = layout.findViewById(R.id.share_img_grid_container);
        mImageGalleryMainContainer = (LinearLayout)layout.findViewById(R.id.share_fragment_main_container);
        mImageView.setOnClickListener(new PCCViewClickListener(){
            @Override public void onClick(View view) {
                GUIUtils.launchImageFullScreen(getActivity(), mImageUri, FullScreenImageActivity.FullScreenFragmentUsage.REMOVE);
                super.onClick(view);
            }
        });
        mRatingBar = (PlayRatingBar) layout.findViewById(R.id.rating_setter);
        // Only positive ratings are stored, so a change to 0 leaves the previous star count in the
        // review.
        mRatingBar.configure(0, 0, new PlayRatingBar.OnRatingChangeListener() {
            @Override public void onRatingChanged(PlayRatingBar ratingBar, int newRating) {
                if(newRating > 0){
                    review.setStars(newRating);

                    updateShareMenuItem();
                }

            }
        });

        // let's hide keyboard if for some reason activity is launched and keyboard is open
        CommonStuff.hideSoftKeyBoard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
        mShareViewContainer = (RelativeLayout) layout.findViewById(R.id.share_fragment);

        // initialize the dummy view that will be used to later determine total available height
        mDummyView = layout.findViewById(R.id.dummy_view);
        // The pre-draw listener measures the dummy view to size the share container. Calling it
        // directly runs its first branch immediately with whatever height the dummy view reports
        // now; while the maximized height is still 0 the first branch runs again on the next real
        // pre-draw.
        mDummyView.getViewTreeObserver().addOnPreDrawListener(mDummyViewPreDrawListener);
        mDummyViewPreDrawListener.onPreDraw();
        // Watches every layout pass to detect the soft keyboard opening or closing and resizes the
        // share container to match.
        mDummyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Rect r = new Rect();
                mDummyView.getWindowVisibleDisplayFrame(r);

                int screenHeight = mDummyView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d(TAG, "keypadHeight = " + keypadHeight);

                // The keyboard handling waits until the pre-draw listener has measured the
                // expanded state and set predrawn.
                if (predrawn) {
                    // The 15 percent threshold separates a keyboard from a navigation bar. For a
                    // 1920 px screen the threshold is 288, so 820 counts as open while a 120 px
                    // bar does not.
                    if (keypadHeight > screenHeight * 0.15) {
                        if (alreadyclosed) {
                            alreadyclosed = false;

                            // Container height is determined by the dummy view beneath it
                            int mShareViewHeightInExpandedState = mDummyView.getHeight();
                            if (mShareViewHeightInExpandedState != mShareViewHeightInMaximizedState) {
                                // Example: a dummy height of 500 with a 120 px toolbar gives a
                                // minimized height of 380. The ABOVE rule is kept here.
                                mShareViewHeightInMinimizedState
                                        = mShareViewHeightInExpandedState - mToolbarContainer.getHeight();
                                setShareViewContainerHeight(mShareViewHeightInMinimizedState, false);
                                Log.wtf(TAG, String.format("2 Share View Height In minimized state %d", mShareViewHeightInMinimizedState));
                                Log.wtf(TAG, String.format("2 Share View Height In maximized state %d", mShareViewHeightInMaximizedState));
                            }
                        }

                    } else {
                        if (!alreadyclosed) {
                            alreadyclosed = true;

                            // Container height is determined by the dummy view beneath it
                            mShareViewHeightInMaximizedState = mDummyView.getHeight();
                            mShareViewHeightInMinimizedState = (mShareViewHeightInMaximizedState * 2) / 3;
                            setShareViewContainerHeight(mShareViewHeightInMinimizedState, true);
                            showImageGalleryIfNotAlreadyShown();
                        }
                    }
                }

            }
        });

        // Each category gets a chip, preceded by a chip for its parent when CategoryManager finds
        // one, so a child with a known parent produces two chips.
        categorylist.removeAllViews();

        LayoutInflater inflaterTemp = LayoutInflater.from(getContext());
        View cur;
        SimpleTagView t;
        for (CategoryBase tag: categories){
            Category p = CategoryManager.getInstance().findParentCategory(tag.getParent_category_uniqueID());
            if(p != null) {
                cur = inflaterTemp.inflate(R.layout.view_tag_simple, categorylist, false);
                SimpleTagView pt = (SimpleTagView)cur;
                pt.setCategory(p);


                categorylist.addView(pt);
            }
            if(tag != null) {
                cur = inflaterTemp.inflate(R.layout.view_tag_simple, categorylist, false);
                t = (SimpleTagView) cur;
                t.setCategory(tag);


                categorylist.addView(t);
            }
        }
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,
                                    MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Action bar menu
        inflater.inflate(R.menu.update_status_options_menu, menu);
        mShareMenuItem = menu.findItem(R.id.menu_share);
        // Starts enabled only when the comment is optional; text changes and rating changes then
        // switch it through updateShareMenuItem.
        mShareMenuItem.setEnabled(mCommentOptional);
    }

    /**
     * Chooses among three states: an attached image, scraped web content (when a title or URL is
     * present), or nothing, in which case the preview container and title are hidden.
     */
    private void setShareView(View layout) {
        mShareContentPreviewContainer = (RelativeLayout) layout.findViewById(R.id.share_content_preview_container);
        if (mImageUri != null) { // Attached image
            mIsReshare = true;
            showAttachedImage();
        } else if (!TextUtils.isEmpty(mContentTitle) || !TextUtils.isEmpty(mContentUrl)) { // Web content
            mIsReshare = true;
            TemplateFiller.setImageIfNonEmpty(mContentImage, mShareImageView, getActivity(), false);
            // For non-image content, the link line shows the URL, or the summary if there is no
            // URL. For the IMG type, the title and subtitle come from the reshare fields and are
            // shown only when that title is non-empty.
            if (!"IMG".equalsIgnoreCase(mContentType)) { // Non-image type
                String linkText;
                if (!TextUtils.isEmpty(mContentUrl)) {
                    linkText = mContentUrl;
                } else {
                    linkText = mContentSummary;
                }
                mShareTitleView.setText(mContentTitle);
                mShareTitleView.setVisibility(View.VISIBLE);
                TemplateFiller.setTextIfNonEmpty(linkText, mShareLinkView);
            } else { // Image type
                if (!TextUtils.isEmpty(mReshareTitle)) {
                    mShareTitleView.setText(mReshareTitle);
                    mShareTitleView.setVisibility(View.VISIBLE);
                    TemplateFiller.setTextIfNonEmpty(mReshareSubtitle, mShareLinkView);
                }
            }
            // The camera button is hidden while web content is shown; removeContentPreview and a
            // FAILED scrape make it visible again.
            mCameraBtn.setVisibility(View.INVISIBLE);
            mShareContentPreviewContainer.setVisibility(View.VISIBLE);
        } else {
            mShareTitleView.setVisibility(View.GONE);
            mShareContentPreviewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the editor again, attaches this fragment as its text watcher and finds the
     * character counter that updateShareTextCount writes to.
     */
    private void setPostTextView(View layout) {
        // Post text
        mShareText = (AppCompatEditText) layout.findViewById(R.id.share_text);
        mShareText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
            }
        });
        mShareText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        // Character count for post
        mShareTextCount = (TextView) layout.findViewById(R.id.share_text_counter);

        mShareText.addTextChangedListener(this);

        // When the comment is optional, the hint says so and the counter starts at 0.
        if (mCommentOptional) {
            mShareText.setHint(getString(R.string.add_comment_optional));
            mShareTextCount.setText(String.valueOf(0));
        }
    }

    /**
     * The character limit checked by updateShareTextCount; any length above 1000 turns the counter
     * red and disables sharing.
     */
    private int getMaxCharLimit() {
        return 1000;
    }

    @Override
    public void beforeTextChanged(CharSequence s,
                                  int arg1,
                                  int arg2,
                                  int arg3) {
        // The count is refreshed before, during and after each edit, which also keeps the share
        // button state current.
        updateShareTextCount();
    }

    @Override
    public void onTextChanged(CharSequence s,
                              int start,
                              int before,
                              int after) {
        // Cancels the pending stop-typing callback so that each edit restarts the two-second wait.
        mHandler.removeCallbacksAndMessages(null);
        updateShareTextCount();
        // diff is the number of characters added. Typing a single space or newline gives diff 1
        // with that character at start, and pasting 20 characters into empty text gives 20, which
        // is above 15; both start scraping right away.
        int diff = after - before;
        if (diff == 1 && (s.charAt(start) == ' ' || s.charAt(start) == '\n')) {
            // If user typed space or enter. trigger scrapping. NOTE: whitespace does not include tab
            triggerScrapping();
        } else if (diff > 15) {
            // If user pressed paste, trigger scrapping
            triggerScrapping();
        } else {
            // Any other edit, including deletions and short insertions, starts scraping only after
            // 2000 ms with no further edits.
            mHandler.postDelayed(userStoppedTyping, 2000);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateShareTextCount();
    }

    /**
     * Instance field initialisers run at construction, so this handler and runnable exist before
     * onTextChanged can first use them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable userStoppedTyping = new Runnable() {
        @Override public void run() {
            triggerScrapping();
        }
    };

    /**
     * Requests a new layout of the gallery container when a top-margin animation ends, so the
     * final margin is applied.
     */
    private PCCAnimationUtils.LiAnimationListener mAnimationListener = new PCCAnimationUtils.LiAnimationListener() {
        @Override public void onAnimationEnd(View view) {
            mImageGalleryMainContainer.requestLayout();
        }
    };

    /**
     * Resets the counter to the normal colour and refreshes the share button first, then applies
     * the limit. The limit check has to come last: updateShareMenuItem may enable the button, and
     * a text of 1001 characters must still end disabled with a red counter.
     */
    private void updateShareTextCount() {
        if (mShareText != null && mShareTextCount != null) {
            int length = calculateShareTextCount();
            setShareTextCount(length);
            setShareTextCountColor(getResources().getColor(R.color.profile_time_since_post));
            updateShareMenuItem();
            if (length > getMaxCharLimit()) {
                setShareTextCountColor(getResources().getColor(R.color.red));
                if (mShareMenuItem != null)
                    mShareMenuItem.setEnabled(false);
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
        updateShareTextCount();
        updateShareTextCount();
        // Pairs with the unregister call in onPause, so each resume registers the receiver exactly
        // once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mFileUploadProgressReceiver, new IntentFilter("com.ralvenia.spotlight.jalise.intent.intent.action.SHOW_FILE_UPLOAD_PROGRESS"));
        // The gallery fragment is attached only the first time this instance resumes, since the
        // field keeps it afterwards.
        if (mImageGalleryGridFragment == null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            attachImageGalleryGridFragment(fragmentManager);
        }
    }

    private void setShareTextCount(int length) {
        if (mShareTextCount != null) {
            mShareTextCount.setText(String.valueOf(length));
        }
    }

    /**
     * Sets a fixed height on the share container and then reattaches the gallery below it,
     * matching the order attachImageGalleryBelowShareView requires.
     */
    private void setShareViewContainerHeight(int mShareViewHeight, boolean removeRelativeRuleAligningWithBottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mShareViewContainer.getLayoutParams();
        if (removeRelativeRuleAligningWithBottom) {
            // Passing 0 as the anchor clears the ABOVE rule, so the container is no longer bounded
            // by the view it sat above and the fixed height takes effect.
            layoutParams.addRule(RelativeLayout.ABOVE, 0);
        }
        layoutParams.height = mShareViewHeight;
        mShareViewContainer.setLayoutParams(layoutParams);
        mShareViewContainer.requestLayout();
        attachImageGalleryBelowShareView();
    }

    private void setShareTextCountColor(int color) {
        if (mShareTextCount != null) {
            mShareTextCount.setTextColor(color);
        }
    }

    private int calculateShareTextCount() {
        return mShareText != null ? mShareText.getText().length() : 0;
    }

    /**
     * Public factory method to get a new instance of this fragment.
     * @param intent  the intent that started the activity.
     * @return a new instance of AddReviewFragment.
     */
    public static AddReviewFragment newInstance(Intent intent) {
        AddReviewFragment fragment = new AddReviewFragment();
        // The intent's extras bundle is used as the arguments; with no extras an empty bundle is
        // set instead, so the arguments are never null.
        Bundle args = intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Searches the provided fragment manager to see if an instance of the fragment has already
     * been created before. If it exists, return the instance found from the fragment manager;
     * otherwise, create a new fragment instance.
     *
     * @param fragmentManager  the fragment manager used to search for an existing fragment.
     * @param intent  the intent that started the activity.
     * @return an instance of {@link AddReviewFragment}.
     */
    public static AddReviewFragment getInstance(
            FragmentManager fragmentManager,
            Intent intent) {
        // Reuses a fragment already registered under "tag_share"; a fragment found under that tag
        // is cast to this class.
        Fragment fragment = fragmentManager.findFragmentByTag("tag_share");
        if (fragment == null) {
            fragment = AddReviewFragment.newInstance(intent);
        }
        return (AddReviewFragment) fragment;
    }

    /**
     * Updates the State of the Share Menu Item in the Action Bar.
     */
    protected void updateShareMenuItem() {
        // The button is enabled only when the subject is known and the text is not blank after
        // trimming; for example "   " counts as empty. It does nothing until the menu has been
        // created.
        if (mShareMenuItem != null) {
            boolean nonEmptyText = false;
            if(mShareText != null && !TextUtils.isEmpty(mShareText.getText().toString().trim())){
                nonEmptyText = true;
            }
            mShareMenuItem.setEnabled(unsubLoaded && nonEmptyText);
        }
    }


    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        boolean status = true;
        if (item.getItemId() == R.id.menu_share) { // Share button
            String text = mShareText.getText().toString();
            CommonStuff.hideSoftKeyBoard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
            // The item is disabled before validation; on the missing-star path it stays disabled
            // until a later text or rating change calls updateShareMenuItem.
            item.setEnabled(false);
            // A review needs at least one star; otherwise a sticky error broadcast asks for a
            // popup without closing the activity.
            if(review.getStars() < 1){
                Intent intent = new Intent ("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
                intent.putExtra("popupMessage", getActivity().getResources().getString(R.string.star_missing));
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false);
                getActivity().sendStickyBroadcast(intent);
            }else {


                // The bundle carries the review text and the long keys that PCCCommonCache.put
                // returns for the categories, review, subject and optional review request.
                Bundle bundle = new Bundle();
                bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 26);

                bundle.putString("com.ralvenia.spotlight.jalise.intent.REVIEW_TEXT", text);
                bundle.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_CATEGORIES_CACHE_KEY", PCCCommonCache.put(categories));
                bundle.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_CACHE_KEY", PCCCommonCache.put(review));
                bundle.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_SUBJECTMATTER_CACHE_KEY", PCCCommonCache.put(subjectMatter));
                if (reviewrequest != null) {
                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_REQUEST_CACHE_KEY", PCCCommonCache.put(reviewrequest));
                }else{

                    // -1 marks that no review request is attached.
                    bundle.putLong("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_REVIEW_REQUEST_CACHE_KEY", -1L);
                }
                // The task runs whether or not an image is attached; without one it still requests
                // the sync, just without a media URL.
                new MediaUploadTask(getActivity(), mImageUri, bundle).execute();
            }
        } else {
            status = super.onOptionsItemSelected(item);
        }
        return status;

    }

    /**
     * Called when ImageUtils.SaveImageTask finishes saving a captured photo, so the image is shown
     * only after it has been written.
     */
    @Override public void onTaskCompleted() {
        showAttachedImage();
    }

    /**
     * Prepares the image off the main thread, then hands the submission bundle to
     * TaskIntentService. Large files are resized first; smaller ones are sent by their path.
     */
    public static class MediaUploadTask extends AsyncTask<Void, Void, String> {
        private Context mContext;
        private Uri mImageUri;
        private Bundle mBundle;
        /**
         * Captures the static receiver when the task object is created, so later changes to the
         * static field do not affect a running task.
         */
        private BaseResultReceiver mReceiver = mMediaUploadTaskResultReceiver;

        public MediaUploadTask(Context context, Uri imageUri, Bundle bundle) {
            mContext = context;
            mImageUri = imageUri;
            mBundle = bundle;
        }

        /**
         * Any exception while resolving or measuring the file is swallowed, leaving the result
         * false so the original path is used.
         */
        private boolean shouldResizeImage() {
            long fileSize = 0;
            try {
                if (mImageUri != null) {
                    final String imagePath = URLUtilities.getFileUri(mImageUri.getPath()).getPath();
                    final File imageFile = new File(imagePath);
                    fileSize = imageFile.length();
                    // Files of 3040870 bytes or more are resized; one byte less keeps the
                    // original.
                    if (fileSize >= 3040870L) {
                        return true;
                    }
                }
            } catch (Exception e) { }
            return false;
        }

        @Override protected String doInBackground(Void... params) {
            String mediaUrl = null;
            // Get the image file path
            if (mImageUri != null) {
                if (shouldResizeImage()) {
                    // The resized image comes from ImageUtils with 1920 and 1080 as bounds, and
                    // its returned value becomes the media URL.
                    mediaUrl = ImageUtils.getResizedImage(mContext, mImageUri, 1920, 1080);
                } else {
                    mediaUrl = mImageUri.getPath();
                }
            }
            return mediaUrl;
        }

        @Override protected void onPostExecute(String mediaUrl) {
            super.onPostExecute(mediaUrl);
            // The media URL key is added only for a non-empty result, so a submission without an
            // image has no media entry.
            if (!TextUtils.isEmpty(mediaUrl))
                mBundle.putString("com.ralvenia.spotlight.jalise.intent.EXTRA_RICH_SHARE_MEDIA_URL", mediaUrl);
            // Once we are done resizing initiate share task to handle uploading image
            mBundle.putParcelable("com.ralvenia.spotlight.jalise.intent.RESULT_RECEIVER", mReceiver);
            // The result receiver is added to the bundle just before the sync request, so upload
            // results come back to onReceiveResult as type 1.
            TaskIntentService.requestSync(mContext, mBundle);
        }
    }

    /**
     * Returns the gallery to its resting top margin and restores the collapsed controls. With a
     * duration of 0 the animation is skipped but the state and visibility changes still apply.
     */
    private void animateCollapseImageGrid(int fromTopMargin, long duration) {
        if (duration > 0) PCCAnimationUtils.animateViewTopMargin(mImageGalleryMainContainer, mAnimationListener, fromTopMargin, mOldTopMargin, duration);
        mIsGridMaximized = false;
        mDownArrow.setVisibility(View.GONE);
        mCameraBtn.setVisibility(View.VISIBLE);
        mShareViewContainer.setVisibility(View.VISIBLE);
        mToolbarContainer.setOnClickListener(null);
    }

    /**
     * Animates the gallery to top margin 0, hides the share view and makes the toolbar tappable so
     * that a tap collapses it again.
     */
    private void animateExpandImageGrid(int fromTopMargin, long duration) {
        PCCAnimationUtils.animateViewTopMargin(mImageGalleryMainContainer, mAnimationListener, fromTopMargin, 0, duration);
        mIsGridMaximized = true;
        mDownArrow.setVisibility(View.VISIBLE);
        mCameraBtn.setVisibility(View.GONE);
        mShareViewContainer.setVisibility(View.INVISIBLE);
        mToolbarContainer.setOnClickListener(mToolbarOnClickListener);
    }

    /**
     * Attaches the gallery below the share view, then grows the share container from the minimized
     * to the maximized height over 400 ms.
     */
    private void animateShareViewToMaximizedState(PCCAnimationUtils.LiAnimationListener animationListener) {
        attachImageGalleryBelowShareView();
        if (mShareViewContainer != null) {
            PCCAnimationUtils.animateViewHeight(mShareViewContainer, animationListener, mShareViewHeightInMinimizedState, mShareViewHeightInMaximizedState, 400);
        }
    }
    /**
     * Does nothing when the container already has the minimized height, judged by comparing its
     * measured height; otherwise it shrinks it, either animated over 400 ms or at once.
     */
    private void animateShareViewToMinimizedState(boolean animate) {
        if (!isShareViewInMinimizedState() && mShareViewContainer != null) {
            if (animate) {
                PCCAnimationUtils.animateViewHeight(mShareViewContainer, null, mShareViewHeightInMaximizedState, mShareViewHeightInMinimizedState, 400);
            } else {
                mShareViewContainer.getLayoutParams().height = mShareViewHeightInMinimizedState;
                mShareViewContainer.requestLayout();
            }
        }
    }

    /**
     * Be sure to call this after setting height of container mShareViewContainer.
     */
    private void attachImageGalleryBelowShareView() {
        // Replaces the bottom alignment with a BELOW rule on the share view and zeroes the top
        // margin, so the gallery sits directly under the container. This undoes the margin-based
        // positioning that makeViewReadyForDrag sets up, and clears the maximized flag.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageGalleryMainContainer.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        lp.addRule(RelativeLayout.BELOW, R.id.share_fragment);
        lp.topMargin = 0;
        mIsGridMaximized = false;
        mImageGalleryMainContainer.setLayoutParams(lp);
        mImageGalleryMainContainer.requestLayout();
    }

    /**
     * Dynamically attaches the image gallery grid fragment.
     *
     * @param fragmentManager the fragment manager used to attach the fragment.
     */
    public void attachImageGalleryGridFragment(FragmentManager fragmentManager) {
        // The grid fragment is obtained with empty arguments and caching enabled, then placed into
        // the grid container with a replace transaction under the fragment's own tag.
        Bundle args = new Bundle();
        mImageGalleryGridFragment = ImageGalleryGridFragment.getInstance(fragmentManager, args);
        mImageGalleryGridFragment.enableCaching();

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.share_img_grid_container, mImageGalleryGridFragment, mImageGalleryGridFragment.getFragmentTag());
        transaction.commit();
        // Only ImageInfo items are handled; the keyboard is hidden first, and the item's image URL
        // is passed to handleGridItemClick.
        mImageGalleryGridFragment.setGridViewOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView,
                    View view,
                    int position,
                    long id) {
                CommonStuff.hideSoftKeyBoard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
                Object item = mImageGalleryGridFragment.getGridView().getItemAtPosition(position);
                if (item != null && item instanceof ImageInfo) {
                    ImageInfo imageInfo = (ImageInfo) item;
                    handleGridItemClick(imageInfo.imageUrl);
                }
            }
        });

        // The touch listener is reset once the grid is shown, because the grid view may not exist
        // yet when initializeDragSupportForGrid runs.
        mImageGalleryGridFragment.setGridViewLoadedListener(new ImageGalleryGridFragment.OnGridShownListener() {
            @Override public void onGridShown() {
                mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
                if (mImageGalleryGridFragment != null && mImageGalleryGridFragment.getGridView() != null) {
                    mImageGalleryGridFragment.getGridView().setOnTouchListener(null);
                    mImageGalleryGridFragment.getGridView().setOnTouchListener(AddReviewFragment.this);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the keyboard is kept visible and the gallery collapses at once (duration 0),
        // before the result is handled for the specific request.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            animateCollapseImageGrid(0, 0);
            mToolbarContainer.setOnClickListener(null);
            switch (requestCode){
                case ImageGalleryConstants.CAPTURE_PHOTO_REQUEST_CODE:
                    if (mImageUri != null) {
                        // The capture result saves the image under mPhotoFileName, which
                        // handleGridItemClick set before launching capture. onTaskCompleted shows
                        // the image once the save finishes.
                        new ImageUtils.SaveImageTask(this, getActivity(), mPhotoFileName).execute();
                    }
                    break;
                case ImageGalleryConstants.PHOTO_PICKER_REQUEST_CODE:
                    String resource_path = data.getStringExtra("resource_path");
                    // An empty resource_path in a picker result detaches the current image.
                    if (TextUtils.isEmpty(resource_path)) {
                        removeAttachedImage();
                    } else {
                        mImageUri = Uri.parse(resource_path);
                        if (mImageUri != null) {
                            showAttachedImage();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode){
                case 1001:
                case ImageGalleryConstants.CAPTURE_PHOTO_REQUEST_CODE:
                    // Cancelling 1001 or a capture drops the image URI that was set before launching,
                    // so no placeholder file stays attached.
                    removeAttachedImage();
                    break;
                case ImageGalleryConstants.PHOTO_PICKER_REQUEST_CODE:
                    if (mImageUri != null) {
                    }
                    break;
                default:
                    break;
            }
            // After any cancelled request the keyboard is set to stay hidden.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * An item with a URL opens that image full screen for use. An item with an empty URL starts a
     * camera capture into a new file named with the current time in milliseconds, so each capture
     * gets a distinct name.
     */
    public void handleGridItemClick(String selectedUrl) {
        if (!TextUtils.isEmpty(selectedUrl)) {
            // view selected image
            GUIUtils.launchImageFullScreen(getActivity(), Uri.fromFile(new File(selectedUrl)), FullScreenImageActivity.FullScreenFragmentUsage.USE);
        } else {
            mPhotoFileName = "li_image_to_be_shared" + System.currentTimeMillis() + ".jpg";
            // mImageUri is set before the capture starts, so that onActivityResult can save to
            // mPhotoFileName on success or drop the URI on cancel.
            mImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), mPhotoFileName));
            GUIUtils.launchImageCaptureActivity(getActivity(), mImageUri);
        }
    }

    /**
     * Of these keys, onCreate reads back only IMAGE_URI; the text is saved trimmed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mShareText != null) {
            outState.putString(Intent.EXTRA_TEXT, mShareText.getText().toString().trim());
        }
        outState.putString("contentUrl", mContentUrl);
        outState.putString("ARTICLE_ID", mContentEntityId);
        outState.putString("ARTICLE_TITLE", mContentTitle);
        outState.putString("ARTICLE_SUMMARY", mContentSummary);
        outState.putString("contentPictureUrl", mContentImage);
        outState.putString("contentEntityUrn", mContentUrn);
        outState.putString("RESHARE_TITLE", mReshareTitle);
        outState.putString("RESHARE_SUBTITLE", mReshareSubtitle);
        outState.putString("SHARE_RESOURCE_PATH", mResourcePath);
        outState.putBoolean("needsScraping", mNeedsScraping);
        outState.putBoolean("submitForReview", mSubmitForReview);
        if (mImageUri != null) {
            outState.putString("IMAGE_URI", mImageUri.toString());
        }
    }

    public void onBackPressed() {
        // An attached image is judged by the image container's visibility, not by mImageUri.
        boolean isEmpty = mShareText == null || TextUtils.isEmpty(mShareText.getText().toString().trim());
        boolean noImageAdded = mImageContainer == null || mImageContainer.getVisibility() == View.GONE;
        // The confirmation dialog is skipped only when the text is blank and no image is
        // attached.
        if (!isEmpty || !noImageAdded) {
            setupAndShowCancelAlert();
        } else {
            getActivity().finish();
        }
    }

    /**
     * Confirms discarding the draft: the positive button finishes the activity, and the negative
     * button only dismisses the dialog.
     */
    public void setupAndShowCancelAlert() {
        AlertDialogFragment2.Builder builder = new AlertDialogFragment2.Builder();
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.share_cancel_confirmation_dialog_cancel_title));
        builder.setMessage(getString(R.string.share_cancel_confirmation_dialog_message));
        builder.setPositiveButton(
                getString(R.string.share_cancel_confirmation_dialog_positive_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.share_cancel_confirmation_dialog_negative_button),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMetricKeyName("cancel_actionsheet");
        builder.create().show(getActivity().getSupportFragmentManager(), "shareCancelDialog");
    }

    /**
     * Returns false in every case.
     */
    public boolean shouldFinishActivityOnBackPressed() {
        return false;
    }

    /**
     * Changes the existing layout params in place and requests a layout, without calling
     * setLayoutParams.
     */
    private void dragImageGallery(ViewGroup.MarginLayoutParams mImageGalleryLayoutParams, int gotoTopMargin) {
        mImageGalleryLayoutParams.topMargin = gotoTopMargin;
        mImageGalleryMainContainer.requestLayout();
    }

    private void dragImageGalleryDown(boolean isDraggingDown, int deltaY) {
        ViewGroup.MarginLayoutParams mImageGalleryLayoutParams = (ViewGroup.MarginLayoutParams)mImageGalleryMainContainer.getLayoutParams();
        // Example: a margin of 300 with deltaY -50 becomes 350, capped at the resting margin
        // mOldTopMargin, so the gallery never drops below its collapsed position.
        int mGoToTopMargin = mImageGalleryLayoutParams.topMargin - deltaY;
        mGoToTopMargin = Math.min(mGoToTopMargin, mOldTopMargin);
        dragImageGallery(mImageGalleryLayoutParams, mGoToTopMargin);
    }
    private void dragImageGalleryUp(boolean isDraggingUp, int deltaY) {
        ViewGroup.MarginLayoutParams mImageGalleryLayoutParams = (ViewGroup.MarginLayoutParams)mImageGalleryMainContainer.getLayoutParams();
        // Example: a margin of 30 with deltaY 50 would be -20 and is clamped to 0, the fully
        // expanded position.
        int mGoToTopMargin = mImageGalleryLayoutParams.topMargin - deltaY;
        mGoToTopMargin = Math.max(mGoToTopMargin, 0);
        dragImageGallery(mImageGalleryLayoutParams, mGoToTopMargin);
    }

    /**
     * Record the direction of the current drag so that ACTION_UP knows whether to finish by
     * collapsing or by expanding.
     */
    private boolean mIsDragUp;
    private boolean mIsDragDown;
    /**
     * When not maximized, switches the gallery from being positioned BELOW the share view to an
     * explicit top margin, so drags can change that margin. Example: a minimized height of 600
     * with a 16 px bottom margin gives a top margin of 616, stored as the resting margin.
     */
    public void makeViewReadyForDrag() {
        if (!mIsGridMaximized) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mImageGalleryMainContainer.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            lp.addRule(RelativeLayout.BELOW, 0);
            ViewGroup.MarginLayoutParams shareViewLp = (ViewGroup.MarginLayoutParams) mShareViewContainer.getLayoutParams();
            lp.topMargin = mShareViewHeightInMinimizedState + shareViewLp.bottomMargin;
            mOldTopMargin = lp.topMargin;
            mImageGalleryMainContainer.setLayoutParams(lp);
            mImageGalleryMainContainer.requestLayout();
            mIsViewReadyForDrag = true;
        } else {
            // When maximized, a drag may only start while the grid is scrolled to its top, so a
            // downward drag scrolls the grid first.
            if (isGridFirstItemVisible()) {
                mIsViewReadyForDrag = true;
            }
        }
    }

    /**
     * Measures the space below the toolbar through the dummy view. The first pass sets the
     * maximized height and two thirds of it as the minimized height. The next pass that sees a
     * different height treats it as the expanded state, shrinks the minimized height by the
     * toolbar height, then removes itself and enables the keyboard listener.
     */
    private ViewTreeObserver.OnPreDrawListener mDummyViewPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        // Zero until the second height is seen; once set, the listener has removed itself and does
        // not run again.
        private int mShareViewHeightInExpandedState;

        @Override
        public boolean onPreDraw() {
            boolean shouldProceedToDraw = false;

            // Example: a dummy height of 900 gives a maximized height of 900 and a minimized
            // height of 600. The ABOVE rule is removed so the fixed height applies.
            if (mShareViewHeightInMaximizedState == 0) {
                mShareViewHeightInMaximizedState = mDummyView.getHeight();
                mShareViewHeightInMinimizedState = (mShareViewHeightInMaximizedState * 2) / 3;

                setShareViewContainerHeight(mShareViewHeightInMinimizedState, true);
                showImageGalleryIfNotAlreadyShown();

                Log.wtf(TAG, String.format("1 Share View Height In minimized state %d", mShareViewHeightInMinimizedState));
                Log.wtf(TAG, String.format("2 Share View Height In maximized state %d", mShareViewHeightInMaximizedState));

            } else if (mShareViewHeightInExpandedState == 0) {
                int height = mDummyView.getHeight();
                // An unchanged height means the layout has not settled on a new size yet, so the
                // frame is drawn normally and the listener waits.
                if (height != mShareViewHeightInMaximizedState) {
                    mDummyView.getViewTreeObserver().removeOnPreDrawListener(this);
                    mShareViewHeightInExpandedState = height;
                    mShareViewHeightInMinimizedState = mShareViewHeightInExpandedState - mToolbarContainer.getHeight();
                    setShareViewContainerHeight(mShareViewHeightInMinimizedState, false);

                    Log.wtf(TAG, String.format("2 Share View Height In minimized state %d", mShareViewHeightInMinimizedState));
                    Log.wtf(TAG, String.format("2 Share View Height In maximized state %d", mShareViewHeightInMaximizedState));
                    predrawn = true;
                    // Returning false cancels this frame, so the container is drawn only after its
                    // new height has been laid out.
                    return  shouldProceedToDraw;
                }
            }

            shouldProceedToDraw = true;
            return  shouldProceedToDraw;
        }
    };

    /**
     * Set by makeViewReadyForDrag and cleared when a drag ends on ACTION_UP; ACTION_MOVE ignores
     * the gesture while it is false.
     */
    private boolean mIsViewReadyForDrag;
    private int mShareViewHeightInMinimizedState;
    /**
     * Zero means the pre-draw listener has not measured yet, which is what selects its first
     * branch.
     */
    private int mShareViewHeightInMaximizedState;
    /**
     * The resting top margin computed in makeViewReadyForDrag; drags down and collapses never go
     * past it.
     */
    private int mOldTopMargin;
    private void showImageGalleryIfNotAlreadyShown() {
        // Guards against re-running the show sequence, which is called from the camera button, the
        // pre-draw listener and the keyboard-close handler.
        if (!isImageGalleryViewOpen) {
            showImageGalleryView();
        }
    }

    private boolean isImageGalleryViewOpen = false;
    /**
     * Marks the gallery open, shrinks the share view to its minimized height if needed, hides the
     * keyboard, shows the grid container and hooks up drag handling.
     */
    private void showImageGalleryView() {
        isImageGalleryViewOpen = true;

        animateShareViewToMinimizedState(true);
        CommonStuff.hideSoftKeyBoard(getActivity(), mCameraBtn.getWindowToken());
        mImageGalleryContainer.setVisibility(View.VISIBLE);
        mCameraBtn.setSelected(true);
        initializeDragSupportForGrid();
    }

    private void hideImageGalleryView() {
        // Does nothing before the grid fragment exists or while reshared content is attached;
        // otherwise it returns the gallery under the share view and marks it closed.
        if (mImageGalleryGridFragment != null && !mIsReshare){
            attachImageGalleryBelowShareView();
            mImageGalleryGridFragment.getGridView().smoothScrollToPosition(1);
            mImageGalleryContainer.setVisibility(View.GONE);
            mCameraBtn.setSelected(false);
            isImageGalleryViewOpen = false;
        }
    }

    /**
     * Triggered after certain criteria is met to initiate a content preview scraping
     */
    private void triggerScrapping() {
        // Scraping starts only when no scrape is running, no image is attached and no preview is
        // complete; the URL is taken from the current text while skipping abandoned URLs, and no
        // URL means no request.
        if (!isUrlPreviewScrapping() && mImageUri == null && !isUrlPreviewComplete()) {
            String url = ShareScrapingUtils.getUrlInString(mShareText.getText(), mAbandonedUrlList);
            if (url != null) {
                handleUrlPreview(url);
                // The flag is set after the request has been issued, and onReceiveResult clears it
                // when the type 3 result arrives.
                mIsUrlPreviewScrapping = true;
            }
        }
    }

    /**
     * Hides the gallery and remembers the URL so that the polling runnable can repeat the same
     * request.
     */
    protected void handleUrlPreview(String url) {
        hideImageGalleryView();
        mOriginalUrl = url;
        makeResourceCall();
    }

    /**
     * Skipped when there is no URL or the preview is already complete, so polling stops by itself
     * after success.
     */
    protected void makeResourceCall() {
        if (!TextUtils.isEmpty(mOriginalUrl) && !isUrlPreviewComplete()) {
            // Each call creates a new type 3 receiver whose Handler binds to the looper of the
            // thread calling makeResourceCall.
            BaseResultReceiver resultReceiver = new BaseResultReceiver(new Handler(), 3, this);

            Bundle bundle = new Bundle();
            bundle.putString("originalUrl", mOriginalUrl);

            // The original URL travels in the extras bundle under originalUrl alongside the
            // request path.
            CommonStuff.makeNetworkCallForTypeWithExtras(getActivity(), "/li/v2/urlPreview?url=", 160, resultReceiver, bundle);
        }
    }

    public boolean isCurrentlyUploadingImage() {
        return mInMiddleOfUploadingImage;
    }

    /**
     * True only when position 0 is the first visible item and its top edge is exactly at 0,
     * meaning the grid is scrolled fully to the top. It reads child 0, so the grid needs at least
     * one visible child.
     */
    private boolean isGridFirstItemVisible() {
        ImageGalleryGridView gridView = mImageGalleryGridFragment.getGridView();
        int firstVisiblePosition = gridView.getFirstVisiblePosition();
        return firstVisiblePosition == 0 && gridView.getChildAt(firstVisiblePosition).getTop() == 0;
    }

    private boolean isLinkAttached() {
        return !TextUtils.isEmpty(mContentUrl) || mImageUri != null;
    }

    /**
     * Compares the configured minimized height with the measured height, so it reflects the last
     * completed layout rather than a pending height change.
     */
    private boolean isShareViewInMinimizedState() {
        return mShareViewHeightInMinimizedState == mShareViewContainer.getHeight();
    }

    /**
     *
     * @return whether url preview has finished scraping
     */
    private boolean isUrlPreviewComplete() {
        return mIsUrlPreviewComplete;
    }

    private boolean isUrlPreviewScrapping() {
        return mIsUrlPreviewScrapping;
    }

    /**
     * Clears the image and hides both the image container and the preview container, then
     * refreshes the counter and share button.
     */
    protected void removeAttachedImage() {
        mImageUri = null;
        mImageView.setImageURI(null);
        mImageContainer.setVisibility(View.GONE);
        mShareContentPreviewContainer.setVisibility(View.GONE);
        mResourcePath = "/li/v2/updates/share";
        mCameraBtn.setSelected(false);
        updateShareTextCount();
    }

    /**
     * Clears every scraped field and hides the preview views, then brings back the camera button
     * and gallery container so that an image can be attached instead.
     */
    protected void removeContentPreview() {
        mContentTitle = null;
        mContentUrl = null;
        mContentImage = null;
        mContentUrn = null;
        mContentSummary = null;
        mShareContentPreviewContainer.setVisibility(View.GONE);
        mShareLinkView.setVisibility(View.GONE);
        mShareImageView.setVisibility(View.GONE);
        mShareTitleView.setVisibility(View.GONE);
        mUrlPreviewCloseIcon.setVisibility(View.GONE);
        mCameraBtn.setVisibility(View.VISIBLE);
        mImageGalleryContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Utilizes a broadcast receiver to update the progress bar.
     *
     * @param status  String containing info indicating the current media upload status.
     * @param bytesUploaded  Number of bytes currently uploaded.
     * @param bytesTotal  Total number of bytes to be uploaded.
     */
    protected void setImageUploadProgresss(String status, long bytesUploaded, long bytesTotal) {
        // While in progress, the curtain blocks input and the status icon switches once the
        // uploaded bytes reach the total.
        if ("MEDIA_UPLOAD_STATUS_IN_PROGRESS".equals(status)) {
            mInMiddleOfUploadingImage = true;
            mProgressBarContainer.setVisibility(View.VISIBLE);
            mFileUploadProgressBar.setVisibility(View.VISIBLE);
            mShareDimCurtain.setVisibility(View.VISIBLE);
            mUploadStatusIcon.setVisibility(View.VISIBLE);
            if (bytesUploaded < bytesTotal) {
                mUploadStatusIcon.setImageResource(R.drawable.ico_x_outline);
            } else {
                mUploadStatusIcon.setImageResource(R.drawable.ico_x_disable_outline);
            }

            // The maximum is the total divided by 0.9, so a finished upload fills 90 percent of
            // the bar: a total of 900 gives a maximum of 1000, and 900 uploaded bytes show 90
            // percent.
            mFileUploadProgressBar.setMax((int) (bytesTotal/0.9));
            mFileUploadProgressBar.setProgress((int) bytesUploaded);
        } else if ("MEDIA_UPLOAD_STATUS_FAILURE".equals(status) || "MEDIA_UPLOAD_STATUS_CANCEL".equals(status)) {
            // Failure and cancel hide the progress UI and curtain and refresh the share button.
            mInMiddleOfUploadingImage = false;
            mProgressBarContainer.setVisibility(View.GONE);
            mFileUploadProgressBar.setVisibility(View.GONE);
            mShareDimCurtain.setVisibility(View.GONE);
            updateShareMenuItem();
            Log.v("ShareFragment", "Upload failed or cancelled");
        } else if ("MEDIA_UPLOAD_STATUS_SUCCESS".equals(status)) {
            // On success the progress UI and curtain stay visible, with a check icon.
            mInMiddleOfUploadingImage = false;
            mProgressBarContainer.setVisibility(View.VISIBLE);
            mFileUploadProgressBar.setVisibility(View.VISIBLE);
            mShareDimCurtain.setVisibility(View.VISIBLE);
            mUploadStatusIcon.setVisibility(View.VISIBLE);
            mUploadStatusIcon.setImageResource(R.drawable.ico_circle_check);
            Log.v("ShareFragment", "Upload success!");
        }
    }

    @Override public void onPause() {
        // let's hide keyboard if for some reason activity is launched but keyboard has not closed
        CommonStuff.hideSoftKeyBoard(getActivity(), getActivity().getWindow().getDecorView().getWindowToken());
        super.onPause();
        // Matches the registration in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mFileUploadProgressReceiver);
    }

    @Override public void onDestroy() {
        // Clearing the static receiver here means a task created after this point carries no
        // receiver.
        mMediaUploadTaskResultReceiver = null;
        super.onDestroy();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////// DRAG N DROP ////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Reads the touch slop and lets this fragment handle touches on the image grid for dragging.
     */
    private void initializeDragSupportForGrid() {
        // The slop is read from the system configuration so that small finger movements are not
        // treated as drags.
        mTouchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

        if (mImageGalleryGridFragment != null && mImageGalleryGridFragment.getGridView() != null) {
            mImageGalleryGridFragment.getGridView().setOnTouchListener(this);
        }
    }

    /**
     * If the velocity tracker isn't used before, then get an instance of one
     */
    private void initVelocityTrackerIfNotExists() {
        // A tracker is reused while a gesture runs and recycled on ACTION_UP after a drag, so this
        // creates one only at the start of the next gesture.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Turns vertical drags on the grid into top-margin changes on the gallery container. Returning
     * true consumes the event so the grid does not scroll; returning false lets the grid handle
     * it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the gallery itself moves under the
                // finger, which would shift view-relative positions.
                mLastMotionY = (int) event.getRawY();
                makeViewReadyForDrag();
                // falls through to handle the down event like a move
            case MotionEvent.ACTION_MOVE:
                if (!mIsViewReadyForDrag) return false;

                final int y = (int) event.getRawY();
                // Positive deltaY means the finger moved up since the last recorded position.
                int deltaY = mLastMotionY - y;
                if (deltaY == 0) return false;
                // Once the motion passes the slop, the slop is subtracted so the gallery does not
                // jump; with a slop of 16 and a delta of 40, it moves by 24.
                if (!mIsBeingDragged && Math.abs(deltaY) > mTouchSlop) {
                    mIsBeingDragged = true;
                    if (deltaY > 0) {
                        deltaY -= mTouchSlop;
                    } else {
                        deltaY += mTouchSlop;
                    }
                }

                if (mIsBeingDragged) { //If dragging is part of move
                    // Scroll to follow the motion event
                    mLastMotionY = y;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mImageGalleryMainContainer.getLayoutParams();
                    int useTopMargin;
                    if (deltaY > 0){ //Moving up
                        useTopMargin = lp.topMargin;
                        if (useTopMargin != 0) {
                            mIsDragUp = true;
                            dragImageGalleryUp(false, deltaY);
                            mDownArrow.setVisibility(View.VISIBLE);
                            mCameraBtn.setVisibility(View.GONE);
                            mToolbarContainer.setOnClickListener(mToolbarOnClickListener);
                            return true;
                        }else{
                            mIsGridMaximized = true;
                            mIsDragUp = false;
                            mIsBeingDragged = false;
                            return false;
                        }
                    }else if (deltaY < 0){ //Moving down
                        useTopMargin = lp.topMargin;
                        // Dragging down moves the gallery only while it is maximized and the grid
                        // is at its top.
                        if(isGridFirstItemVisible() && mIsGridMaximized) {
                            mIsDragDown = true;
                            dragImageGalleryDown(false, deltaY);
                            return true;
                        }else if(useTopMargin == mOldTopMargin){
                            mIsGridMaximized = false;
                            mCameraBtn.setVisibility(View.VISIBLE);
                            mDownArrow.setVisibility(View.GONE);
                            mToolbarContainer.setOnClickListener(null);
                            mIsDragDown = false;
                            mIsBeingDragged = false;
                            return false;
                        }else{
                            return false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    mIsViewReadyForDrag = false;
                    // A units value of 1 gives velocity in pixels per millisecond.
                    mVelocityTracker.computeCurrentVelocity(1);
                    float absYVelocity = Math.abs(mVelocityTracker.getYVelocity());
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mImageGalleryMainContainer.getLayoutParams();
                    int curTop = lp.topMargin;
                    int maxSlideOutDuration = 100;
                    if (mIsDragDown) {
                        // Duration is distance over speed, capped at 100 ms: a gap of 316 px at 2
                        // px/ms gives 158, so 100 is used. A zero velocity makes the division
                        // infinite, and casting that to int gives Integer.MAX_VALUE, which is also
                        // capped at 100.
                        int duration = Math.min(100, (int)(Math.abs(curTop - mOldTopMargin)/absYVelocity));
                        maxSlideOutDuration = Math.min(duration, maxSlideOutDuration);
                        animateCollapseImageGrid(curTop, maxSlideOutDuration);
                        cancelPreviousDownEventForGrid(event);
                    } else if (mIsDragUp) {
                        // Example: a margin of 200 at 4 px/ms gives 50 ms to reach the top.
                        int duration = Math.min(maxSlideOutDuration, (int)(curTop/absYVelocity));
                        animateExpandImageGrid(curTop, duration);
                        cancelPreviousDownEventForGrid(event);
                    }
                    mIsDragDown = false;
                    mIsDragUp = false;
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Sends the grid a copy of the event as ACTION_CANCEL, so the press it received on ACTION_DOWN
     * does not end up as an item click. The copy is recycled afterwards.
     */
    private void cancelPreviousDownEventForGrid(MotionEvent event) {
        MotionEvent e = MotionEvent.obtain(event);

        e.setAction(MotionEvent.ACTION_CANCEL);
        mImageGalleryGridFragment.getGridView().onTouchEvent(e);
        e.recycle();
    }

    @Override
    public void setImageUri(Uri imageUri) {
        // Called by the image save task to record where it saved the image.
        mImageUri = imageUri;
    }

    protected void showAttachedImage() {
        if (mImageUri != null) {
            // The bitmap is resized to the share_image_size dimension before display. The preview
            // container is shown with its close icon hidden, and the gallery is hidden.
            mImageView.setImageBitmap(ImageCacheUtils.getResizedBitmap(getActivity(), mImageUri, getResources().getDimensionPixelOffset(R.dimen.share_image_size)));
            mImageContainer.setVisibility(View.VISIBLE);
            mUrlPreviewCloseIcon.setVisibility(View.GONE);
            mShareContentPreviewContainer.setVisibility(View.VISIBLE);
            hideImageGalleryView();
            updateShareTextCount();
        }
    }

    @Override
    public void onReceiveResult(int type, int resultCode, Bundle data) {
        if (this == null) return;

        // Handles only successful type 3 results that arrive before a preview is complete. The
        // status comes from a UrlPreviewResponse stored in PCCCommonCache under the key the result
        // carries.
        if (resultCode == 200 && type == 3 && !isUrlPreviewComplete() && data != null) {
            String scrapingCacheKey = data.getString("com.ralvenia.spotlight.jalise.intent.EXTRA_CACHE_KEY");
            if (!TextUtils.isEmpty(scrapingCacheKey)) {
                UrlPreviewResponse scrappingEvent = (UrlPreviewResponse) PCCCommonCache.get(scrapingCacheKey);
                if ("SUCCEEDED".equals(scrappingEvent.status)) {
                    // Success! Stop making more calls to preview landing page
                    mShareScrapingHandler.stopUpdates();
                    // Update content preview
                    updateContentPreview(scrappingEvent);
                    setShareView(mRootView);
                    updateShareTextCount();
                    mIsUrlPreviewScrapping = false;
                    mIsUrlPreviewComplete = true;
                    mShareText.requestFocus();
                    return;
                } else if ("STILL_SCRAPING".equals(scrappingEvent.status)) {
                    // Server is still scraping the link, keep polling
                    mShareScrapingHandler.startUpdates();
                    return;
                } else if ("FAILED".equals(scrappingEvent.status)) {
                    // Give up, for now
                    mShareScrapingHandler.stopUpdates();
                    mAbandonedUrlList.add(mOriginalUrl);
                    mCameraBtn.setVisibility(View.VISIBLE);
                    mIsUrlPreviewScrapping = false;
                    return;
                }
            }
        }
        // Everything else ends here: a failed upload result shows the failure state, while any
        // other result stops polling and, for type 3, clears the scraping flag. This also covers a
        // type 3 result with no cache key or with an unknown status.
        if (resultCode != 200 && type == 1) {
            setImageUploadProgresss("MEDIA_UPLOAD_STATUS_FAILURE", 0, 0);
        } else {
            // Completed non image task
            mShareScrapingHandler.stopUpdates();
            if (type == 3) {
                mIsUrlPreviewScrapping = false;
            }
        }
    }

    /**
     * Copies the scraped fields and shows the preview close icon instead of the gallery, then
     * rebuilds the share view from them.
     */
    protected void updateContentPreview(UrlPreviewResponse ev) {
        UrlPreviewResponseData response = ev.data;
        mContentTitle = response.contentTitle;
        mContentUrl = response.contentUrl;
        if (response.contentImages != null && response.contentImages.size() > 0) {
            // Only the first image's originalImageUrl is used; with no images the picture is
            // cleared.
            mContentImage = response.contentImages.get(0).get("originalImageUrl");
        } else {
            mContentImage = null;
        }
        mContentUrn = response.contentUrn;
        mContentSummary = response.contentSummary;
        mUrlPreviewCloseIcon.setVisibility(View.VISIBLE);
        mImageGalleryContainer.setVisibility(View.GONE);
        setShareView(mRootView);
    }

    /**
     * Reads the custom info and external URL from PCCCommonCache, falling back to an empty map and
     * keeping the empty default URL, then reads the comment-optional and reshare flags from the
     * activity intent when the activity is available.
     */
    @Override
    protected void parseArguments(Bundle arguments) {
        Object infoObj = PCCCommonCache.get("KEY_COMMENT_CUSTOMINFO");
        if (infoObj != null) {
            mCustomInfo = (HashMap<String, Object>)infoObj;
        } else {
            mCustomInfo = new HashMap<>();
        }
        final Object urlObj = PCCCommonCache.get("KEY_COMMENT_EXTERNAL_URL");
        if (urlObj != null) {
            mExternalUrl = (String)urlObj;
        }
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            mCommentOptional = intent.getBooleanExtra("COMMENT_OPTIONAL", false);
            mIsWebReshare = intent.getBooleanExtra("IS_WEB_RESHARE", false);
            mIsReshare = intent.getBooleanExtra("IS_RESHARE", false);
        }
    }

    /**
     * Set by the pre-draw listener once it has measured the expanded state; the global layout
     * listener ignores keyboard changes until then.
     */
    boolean predrawn = false;

}
