package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageInfo;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageViewInfo;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.utils.ImageUtils;

import java.util.List;

/**
 * Adapter for the image grid. Tiles are squares of mItemSize, and images load only for visible
 * positions. Each ImageView's tag records the image it holds.
 */
public class ImageGalleryGridAdapter extends BaseAdapter {
    private Context mContext;
    private List<ImageInfo> mImagesList;
    private ImageUtils mImageUtils;
    private int mItemSize;
    private boolean usingCache;
    private boolean mIsAnimating;
    private GridView mGridView;
    private Handler mHandler;
    private LruCache<Long, Bitmap> mThumbnailCache;

    /**
     * Posted through the handler so loading runs once binding settles, not on every getView call.
     */
    private Runnable mLoadImagesRunnable = new Runnable() {
        public void run() {
            loadImagesForVisibleViews();
        }
    };

    public ImageGalleryGridAdapter(Context c, List<ImageInfo> imageInfos, GridView gridView) {
        mContext = c;
        mImagesList = imageInfos;
        mImageUtils = new ImageUtils();
        mGridView = gridView;
        mHandler = new Handler();
        usingCache = false;
        mThumbnailCache = null;

    }

    /**
     * Loads the images for visible views.
     */
    private void loadImagesForVisibleViews() {
        // j counts children from the first visible position, so getChildAt(0) is the view at
        // firstPosition. When nothing is visible the loop may not run. Out-of-range children come
        // back null and are ignored by loadImagesForView.
        int firstPosition = mGridView.getFirstVisiblePosition();
        int lastPosition = mGridView.getLastVisiblePosition();
        int j = 0;
        for (int i = firstPosition; i <= lastPosition; i++) {
            View view = mGridView.getChildAt(j);
            loadImagesForView(i, view);
            j++;
        }
    }

    /**
     * Returns a flag that determines whether or not we should load an image based on
     * imageId associated with this view and the provided imageId.
     *
     * @param view    The view.
     * @param imageId The imageId.
     * @return A flag that determines whether or not we should load an image based on
     * imageId associated with this view and the provided imageId.
     */
    private boolean shouldLoadNewImage(ImageView view, Long imageId) {
        // Returns false only when the tag already holds the same id, so a recycled view that shows
        // the right image is not reloaded. A missing or foreign tag always loads.
        Object tagObject = view.getTag();
        if (tagObject != null && tagObject instanceof ImageViewInfo) {
            ImageViewInfo info = (ImageViewInfo) tagObject;
            if (info.info != null && info.info.imageId != null &&
                    info.info.imageId.equals(imageId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless a cache was supplied through setThumbnailCache.
     */
    public void clearThumbnailCache() {
        if (usingCache) {
            mThumbnailCache.evictAll();
        }
    }

    /**
     * Disables the caching mechanism for use when loading images. If enabled,
     * cache data will be evicted and the cache will be set to null.
     */
    public void disableCaching() {
        usingCache = false;
        if (mThumbnailCache != null) {
            mThumbnailCache.evictAll();
        }
        mThumbnailCache = null;
    }

    public int getCount() {
        return mImagesList.size();
    }

    public Object getItem(int position) {
        return mImagesList.get(position);
    }

    /**
     * Ids are positions, so they do not stay stable across swapData.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemSize() {
        return mItemSize;
    }

    // returns the grid item view for the given position, inflating one if needed
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = View.inflate(mContext, R.layout.image_selection_grid_item, null);
        }

        // While the grid animates, views are returned without binding and keep their previous
        // content.
        if (!mIsAnimating) {
            // load our image at the specified position
            ImageView imgView = (ImageView) view.findViewById(R.id.grid_imgview_item);

            // The view held another image, so it is cleared, its load is cancelled, and the tag is
            // dropped so the next load starts fresh.
            if (shouldLoadNewImage(imgView, mImagesList.get(position).imageId)) {
                // we have a new image associated with this view, so we need to recycle
                // the current imgView
                imgView.setImageDrawable(null);
                mImageUtils.cancelLoadingTask(imgView);
                imgView.setTag(null);
            }

            // Square tiles of mItemSize; this is 0 until the fragment measures the grid.
            view.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));

            // With only the camera tile, loading starts at once. Otherwise each bind restarts a
            // 300 ms timer, so loading runs 300 ms after binding stops. Binding position 0 leaves
            // the timer alone.
            if (mImagesList.size() == 1) {
                // our first position, lets load our image immediately
                mHandler.postDelayed(mLoadImagesRunnable, 0);
            } else if (position != 0) {
                mHandler.removeCallbacks(mLoadImagesRunnable);
                mHandler.postDelayed(mLoadImagesRunnable, 300);
            }
        }

        return view;
    }

    public void loadImagesForView(int position, View view) {
        // Skipped until the item size is known, and for out-of-range positions or null views.
        if (position >= 0 && view != null && mItemSize > 0 && position < mImagesList.size()) {
            ImageView imgView = (ImageView) view.findViewById(R.id.grid_imgview_item);
            ImageInfo info = mImagesList.get(position);

            if (shouldLoadNewImage(imgView, info.imageId)) {
                // The camera tile shows a static drawable. It reuses or creates the tag instead of
                // starting a load task.
                if (ImageGalleryConstants.CAMERA_ICON_VIEW_TAG == info.imageId) {
                    // we have our camera tag
                    Object object = imgView.getTag();
                    if (object instanceof ImageViewInfo) {
                        // we need to cancel the current task, and recycle.
                        ImageViewInfo imageViewInfo = (ImageViewInfo) object;

                        mImageUtils.cancelLoadingTask(imgView);
                        imageViewInfo.info = info;
                        imageViewInfo.loadingTask = null;
                    } else {
                        // new image view tag.
                        imgView.setTag(new ImageViewInfo(info));
                    }

                    imgView.setImageResource(R.drawable.ico_camera_large);
                } else {
                    // Loads the media store thumbnail at mItemSize pixels.
                    mImageUtils.executeTaskForSystem(mImageUtils
                            .getMediaStoreThumbnailTask(mContext, imgView, info, mItemSize));
                }
            }
        }
    }

    public void setAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setImageUtils(ImageUtils imageUtils) {
        mImageUtils = imageUtils;
    }

    /**
     * Rebinds all views so tiles take the new size; loading waits on mItemSize being above 0.
     */
    public void setItemSize(int itemSize) {
        mItemSize = itemSize;
        notifyDataSetChanged();
    }

    public void setRunnable(Runnable runnable) {
        mLoadImagesRunnable = runnable;
    }

    /**
     * Sets the thumbnail cache.  If cache is non-null,
     * we set usingCache to true.
     *
     * @param cache The thumbnail cache.
     */
    public void setThumbnailCache(LruCache<Long, Bitmap> cache) {
        // A null cache is ignored; turning caching off goes through disableCaching.
        if (cache != null) {
            mThumbnailCache = cache;
            usingCache = true;
            // We need to set the cache inside our imageUtil so that we can keep track
            // of images already in our cache.
            mImageUtils.setCache(cache);
        }
    }

    /**
     * mImagesList is the list given to the constructor, so that same list object is cleared and
     * refilled. Cached thumbnails are dropped along with the old items.
     */
    public void swapData(List<ImageInfo> items) {
        mImagesList.clear();
        clearThumbnailCache();

        if (items != null) {
            mImagesList.addAll(items);
        }
    }
}
