/*
 * Shows one image full screen and returns the user's choice to the hosting activity as an activity
 * result. setArguments reads the image path and usage from the bundle as soon as the bundle is
 * set. By onActivityCreated the fragment then either finishes the activity, when there is no path,
 * or builds the UI. initUI loads the image once the view is measured and wires two buttons: close
 * returns RESULT_CANCELED, and use/remove returns RESULT_OK. getInstance reuses a fragment already
 * registered under the usage-specific tag before creating a new one.
 */
package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils.ImageUtils;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class FullScreenImageFragment extends Fragment {

    /**
     * Prefix to which the usage name is appended, giving one tag per usage.
     */
    private static final String FRAGMENT_TAG = "full_screen_image_fragment_";
    private static final String TAG = FullScreenImageFragment.class.getSimpleName();
    /**
     * The Image uri.
     */
    private Uri mImageUri;

    /**
     * The Image view.
     */
    private ZoomImageView mImageView;

    /**
     * The Usage.  The default is use.
     */
    private FullScreenImageActivity.FullScreenFragmentUsage mUsage = FullScreenImageActivity.FullScreenFragmentUsage.USE;

    /**
     * Get fragment, either from the manager, or create a new one based on the provided bundle.
     *
     * @param fragmentManager the fragment manager
     * @param arguments       the arguments
     *
     * @return the instance fragment
     */
    public static FullScreenImageFragment getInstance(FragmentManager fragmentManager, Bundle arguments) {
        // Bundle.getInt yields 0 when the key is missing, so an absent usage still gives an int to
        // resolve.
        int fragUsage = arguments.getInt(ImageGalleryConstants.EXTRA_FRAGMENT_USAGE);
        FullScreenImageActivity.FullScreenFragmentUsage usage = CommonStuff.getSafeValue(FullScreenImageActivity.FullScreenFragmentUsage.values(), fragUsage, 0);
        // This tag must match the one getFragmentTag gave when the fragment was added, or the
        // lookup misses and a fresh fragment is made.
        String tag = makeUpFragmentTag(usage);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            // A new fragment is only created here; the activity's showFragment commits it.
            fragment = newInstance(arguments);
        }
        return (FullScreenImageFragment)fragment;
    }

    private void initUI() {
        View view = getView();

        mImageView = (ZoomImageView) view.findViewById(R.id.share_img_full);
        mImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the load run only on the first draw, after
                // layout has given the view its width.
                mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                // The measured width is the target size for the resized image, which is why it is
                // read in the pre-draw pass rather than in initUI.
                int size = mImageView.getWidth();

                // mImageUri is null when the arguments had no path; the screen then closes.
                if (mImageUri != null) {
                    ImageUtils imageUtils = new ImageUtils();
                    imageUtils.setResizedMediaStoreImage(getActivity(), mImageView,
                            mImageUri, size);
                }
                // Returning true lets the current frame draw.
                return true;
            }
        });

        // setup close button
        view.findViewById(R.id.close_image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without a choice reports RESULT_CANCELED, so the caller receives no
                // path.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });

        // setup action (use/remove) button.
        int resId = -1;
        // Picks the button label by usage. resId stays -1 only if mUsage matches neither case, and
        // then the button gets no label and no click handler.
        switch (mUsage) {
            case USE:
                resId = R.string.text_use;
                break;
            case REMOVE:
                resId = R.string.text_remove;
                break;
        }

        if (resId != -1) {
            // setup for selecting/removing the image
            TextView useButton = (TextView) view.findViewById(R.id.use_image_button);
            useButton.setText(resId);
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String imagePath = null;
                    // For REMOVE the path stays null, so a REMOVE result carries null under
                    // EXTRA_RESOURCE_PATH while USE carries the image uri string.
                    if (mUsage == FullScreenImageActivity.FullScreenFragmentUsage.USE) {
                        imagePath = mImageUri.toString();
                    }

                    Intent data = new Intent();
                    data.putExtra(ImageGalleryConstants.EXTRA_RESOURCE_PATH, imagePath);

                    // The result is set before finish so that it is delivered when the activity
                    // closes.
                    getActivity().setResult(Activity.RESULT_OK, data);

                    getActivity().finish();
                }
            });
        }
    }

    private static String makeUpFragmentTag(FullScreenImageActivity.FullScreenFragmentUsage usage) {
        // Concatenating an enum uses its name; for example, USE gives
        // "full_screen_image_fragment_USE".
        return FRAGMENT_TAG + usage;
    }

    /**
     * Returns a new instance of the fragment based upon the provided arguments.
     *
     * @param arguments the arguments
     *
     * @return the fragment new instance
     */
    public static FullScreenImageFragment newInstance(Bundle arguments) {
        FullScreenImageFragment f = new FullScreenImageFragment();
        // Because setArguments is overridden below, this call also parses the path and usage. A
        // new fragment has no activity yet, so an empty path cannot finish anything here and is
        // handled in onActivityCreated.
        f.setArguments(arguments);

        return f;
    }

    /**
     * Returns the fragment tag associated with this fragment.
     *
     * @return the fragment tag
     */
    public String getFragmentTag() {
        // Uses the usage parsed in setArguments, which stays USE when the path was empty.
        return FRAGMENT_TAG + mUsage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null uri means setArguments found no path; finishing here covers the case where no
        // activity was available then.
        if (mImageUri == null) {
            getActivity().finish();
            return;
        }
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_full_screen_image, container, false);
    }

    @Override
    public void setArguments(Bundle args) {
        // The superclass call stores the bundle as the fragment's arguments before the fields are
        // derived from it.
        super.setArguments(args);

        if (args != null) {
            String imagePath = args.getString(ImageGalleryConstants.EXTRA_RESOURCE_PATH);
            if (!TextUtils.isEmpty(imagePath)) {
                // we have our imagePath
                mImageUri = Uri.parse(imagePath);

                // to verify that we use the correct 'use/remove' action button text
                int fragUsage = args.getInt(ImageGalleryConstants.EXTRA_FRAGMENT_USAGE);
                // Usage is resolved the same way as in getInstance, so the button label and the
                // tag follow the same int from the bundle.
                mUsage = CommonStuff.getSafeValue(FullScreenImageActivity.FullScreenFragmentUsage.values(), fragUsage, 0);
            }
            else {
                Log.e(TAG, "imagePath is null. Will close.");
                // getActivity is null when arguments are set before the fragment is attached, as
                // newInstance does, so the finish may be skipped here.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
