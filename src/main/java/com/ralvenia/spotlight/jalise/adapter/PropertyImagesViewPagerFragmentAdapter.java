/*
 * Feeds a view pager one page per picture URL of a listing, using the extra-large URL list or the
 * regular one according to a constructor flag. getItem packs each page's URL, caption, layout id
 * and resolved label colour into the arguments of a new PictureFragment. PictureFragment reads
 * them back in onCreateView through the same ARG_ keys. Because a page gets everything through its
 * arguments, a fragment recreated from saved state rebuilds the same view without the adapter.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.Photo;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;
import com.ralvenia.spotlight.jalise.utils.BundleBuilder;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

import java.util.List;

/**
 * One fragment page per picture of a listing, each inflated from the given item layout (with
 * img_listing_photo and summary_photo_tv). A photo caption, when there is one, shows on the given
 * background color.
 */
public class PropertyImagesViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * getItem writes these argument keys and PictureFragment reads them, so both sides must use
     * the same key for each value.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_LABEL_COLOR = "label_color";

    private final SubjectMatter listing;
    private final boolean useLargeImages;
    private final int itemLayoutId;
    private final int labelBackgroundColor;

    public PropertyImagesViewPagerFragmentAdapter(Context context, FragmentManager fm, SubjectMatter listing,
                                                  boolean useLargeImages, int itemLayoutId, int labelBackgroundColorId) {
        super(fm);
        this.listing = listing;
        this.useLargeImages = useLargeImages;
        this.itemLayoutId = itemLayoutId;
        // The colour resource is resolved to an ARGB value once, here, so pages receive the colour
        // itself rather than the resource id.
        this.labelBackgroundColor = context.getResources().getColor(labelBackgroundColorId);
    }

    /**
     * getCount and getItem both go through this, so the page count and the URL at each position
     * come from the same list.
     */
    private List<String> getPictureUrls() {
        return useLargeImages ? listing.getXlPictureUrls() : listing.getPictureUrls();
    }

    @Override
    public int getCount() {
        return getPictureUrls().size();
    }

    @Override
    public Fragment getItem(int position) {
        List<Photo> photos = listing.getPhotos();
        // Captions come from a separate photo list matched by position; with 5 URLs and 3 photos,
        // pages 3 and 4 get a null caption.
        String caption = (photos != null && position < photos.size()) ? photos.get(position).getCaption() : null;
        Fragment fragment = new PictureFragment();
        fragment.setArguments(new BundleBuilder()
                .putString(ARG_URL, getPictureUrls().get(position))
                .putString(ARG_CAPTION, caption)
                .putInt(ARG_LAYOUT, itemLayoutId)
                .putInt(ARG_LABEL_COLOR, labelBackgroundColor)
                .toBundle());
        return fragment;
    }

    /**
     * A single picture page.
     */
    public static class PictureFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            View view = inflater.inflate(args.getInt(ARG_LAYOUT), container, false);
            AirImageView imageView = (AirImageView) view.findViewById(R.id.img_listing_photo);
            imageView.setFadeEnabled(true);
            imageView.setImageUrl(args.getString(ARG_URL));

            TextView labelText = (TextView) view.findViewById(R.id.summary_photo_tv);
            String caption = args.getString(ARG_CAPTION);
            labelText.setText(caption);
            labelText.setBackgroundColor(args.getInt(ARG_LABEL_COLOR));
            // The label is shown or hidden according to whether the caption is non-empty, so a
            // null and an empty caption are treated alike.
            MiscUtils.setVisibleIf(labelText, !TextUtils.isEmpty(caption));
            return view;
        }
    }
}
