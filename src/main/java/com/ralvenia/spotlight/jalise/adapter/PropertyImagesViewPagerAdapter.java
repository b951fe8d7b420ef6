/*
 * Supplies ViewPager pages that show one listing's pictures, each with an optional caption label.
 * The page count and each image URL come from either the XL or the regular URL list of the
 * listing, chosen by useLargeImages. Captions come from the listing's photos at the same position.
 * instantiateItem inflates a page, adds it to the container and fills it. The page view itself is
 * the key object, so destroyItem and isViewFromObject work on it directly.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.Photo;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

import java.util.List;

public class PropertyImagesViewPagerAdapter extends PagerAdapter {
    /**
     * Source of URLs and photos; setListing replaces it and triggers a rebuild of all pages.
     */
    private SubjectMatter listing;
    private boolean useLargeImages;
    private boolean displayLabels;


    /**
     * Counts the same list that getPictureUrlForAdapterPosition indexes for this flag, so the
     * count and the valid positions stay in step.
     */
    private int getTotalPictures(boolean xl) {
        int result;

        if (xl) {
            result = this.listing.getXlPictureUrls().size();
        } else {
            result = this.listing.getPictureUrls().size();
        }

        return result;
    }

    private View makeView(ViewGroup parentGroup) {
        final Context context = parentGroup.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so the parent's layout params are applied, while instantiateItem
        // adds the page itself.
        return inflater.inflate(R.layout.property_images_view_pager_item, parentGroup, false);
    }

    /**
     * Returns whether a caption was written; labelText changes only for a non-empty caption, and a
     * null or empty photo list gives false. Photos are indexed by pager position, so a non-empty
     * list needs at least as many entries as the URL list in use.
     */
    private boolean setLabelText(int adapterPosition, TextView labelText) {
        boolean result = false;
        final List<Photo> photos = this.listing.getPhotos();

        if ((photos == null) || photos.isEmpty()) {
            result = false;
        } else {
            Photo photo = photos.get(adapterPosition);
            String caption = photo.getCaption();

            if (TextUtils.isEmpty(caption)) {
                result = false;
            } else {
                result = true;
                labelText.setText(caption);
            }
        }

        return result;
    }

    private void showImage(View view, int adapterPosition) {
        final AirImageView imageView = (AirImageView) view.findViewById(R.id.img_listing_photo);
        final TextView labelText = (TextView) view.findViewById(R.id.summary_photo_tv);
        final String imageUrl = getPictureUrlForAdapterPosition(adapterPosition);
        imageView.setFadeEnabled(true);
        imageView.setImageUrl(imageUrl);

        // When labels are off, setLabelText is skipped and the label is hidden.
        final boolean labelTextVisible = displayLabels ? setLabelText(adapterPosition, labelText) : false;
        MiscUtils.setVisibleIf(labelText, labelTextVisible);
    }

    public PropertyImagesViewPagerAdapter(SubjectMatter initialListing) {
        this.listing = initialListing;
    }

    public void setListing(SubjectMatter listing) {
        this.listing = listing;
        notifyDataSetChanged();
    }

    public void setUseLargeImages(boolean useLargeImages) {
        this.useLargeImages = useLargeImages;
    }

    public void setDisplayLabels(boolean displayLabels) {
        this.displayLabels = displayLabels;
    }

    @Override
    public int getCount() {
        return getTotalPictures(this.useLargeImages);
    }

    /**
     * With useLargeImages set, position 2 returns the third XL URL; otherwise it returns the third
     * regular URL.
     */
    public String getPictureUrlForAdapterPosition(int adapterPosition) {
        final String result;

        if (this.useLargeImages) {
            result = this.listing.getXlPictureUrls().get(adapterPosition);
        } else {
            result = this.listing.getPictureUrls().get(adapterPosition);
        }

        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    /**
     * POSITION_NONE makes ViewPager treat every page as gone after notifyDataSetChanged, so all
     * pages are destroyed and re-instantiated from the new listing.
     */
    @Override
    public int getItemPosition(Object object)   {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View view = makeView(container);
        container.addView(view);

        showImage(view, position);

        return view;
    }

}
