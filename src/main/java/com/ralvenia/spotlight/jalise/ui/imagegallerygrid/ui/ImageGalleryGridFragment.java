package com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ui;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.model.ImageInfo;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of media store images, newest first, with a camera tile at position 0. Images come from a
 * CursorLoader, and thumbnails can be cached in an LruCache sized in KB.
 */
public class ImageGalleryGridFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {
    private static final String FRAGMENT_TAG = "fragment_image_gallery_grid";
    private static final String TAG = ImageGalleryGridFragment.class.getSimpleName();

    private LruCache<Long, Bitmap> cache;
    private boolean cachingEnabled;
    private ImageGalleryGridAdapter mImageAdapter;
    private AdapterView.OnItemClickListener mListener;
    private ImageGalleryGridView mGridView;
    private OnGridShownListener listner;
    private int maxMemory;

    public interface OnGridShownListener {
        void onGridShown();
    }

    public ImageGalleryGridFragment() {
        // Heap size in KB to match the cache units, so a 64 MB heap gives 65536.
        maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        cache = null;
        cachingEnabled = false;
    }

    /**
     * Get fragment, either from the manager, or create a new one based on the provided bundle.
     *
     * @param fragmentManager the fragment manager
     * @param arguments       the arguments
     *
     * @return the instance fragment
     */
    public static ImageGalleryGridFragment getInstance(FragmentManager fragmentManager, Bundle arguments) {
        // A single fixed tag means at most one instance is found. Arguments apply only when a new
        // instance is created.
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            fragment = newInstance(arguments);
        }
        return (ImageGalleryGridFragment)fragment;
    }

    private void initializeGrid() {
        View view = getView();
        if (view != null) {
            mGridView = (ImageGalleryGridView) view.findViewById(R.id.image_gallery_grid);
            mGridView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (mImageAdapter != null) {
                        // Item size 0 means the grid is not yet initialized. The listener stays
                        // until the width is positive, since it is 0 before layout.
                        if (mImageAdapter.getItemSize() == 0) {
                            // only do this once to initialize our grid view
                            int size = mGridView.getWidth() / mGridView.getNumOfColumns();

                            if (size > 0) {
                                mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // For example, 1080 px width over 4 columns gives 270, and 8 px
                                // spacing leaves 262-pixel tiles.
                                mImageAdapter.setItemSize(size - mGridView.getItemHorizontalSpacing());
                            }
                        }
                    }
                    return true;
                }
            });

            // The click listener must be set before onActivityCreated; later calls do not reach
            // the grid.
            mGridView.setOnItemClickListener(mListener);
            // Loader id 0. initLoader reuses an existing loader and redelivers its last cursor.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    /**
     * Returns a new instance of the fragment based upon the provided arguments.
     *
     * @param arguments the arguments
     *
     * @return the fragment new instance
     */
    public static ImageGalleryGridFragment newInstance(Bundle arguments) {
        ImageGalleryGridFragment f = new ImageGalleryGridFragment();
        f.setArguments(arguments);

        return f;
    }

    /**
     * Disables caching on the grid.
     */
    public void disableCaching() {
        if (cache != null) {
            cache.evictAll();
        }
        cache = null;
        cachingEnabled = false;

        if (mImageAdapter != null) {
            mImageAdapter.disableCaching();
        }
    }

    /**
     * Enables caching for the grid using 1/8th of our allotted
     * app memory.
     */
    public void enableCaching() {

        // One eighth of the heap, so 65536 KB gives 8192 KB.
        enableCaching(maxMemory / 8);
    }

    /**
     * Enables caching for the grid using the provided memory
     * measured in kilobytes.
     *
     * @param memoryKb The memory in kilobytes.
     */
    public void enableCaching(int memoryKb) {
        // Capacity and sizeOf are both in KB. A 262x262 ARGB_8888 bitmap is 274576 bytes and
        // counts as 268. Bitmaps under 1024 bytes count as 0.
        cache = new LruCache<Long, Bitmap>(memoryKb) {
            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                return getBitmapByteCount(bitmap, CommonStuff.isJellyBeanMR1AndAbove()) / 1024;
            }
        };

        cachingEnabled = true;

        // If the adapter does not exist yet, onLoadFinished hands it the cache when it is created.
        if (mImageAdapter != null) {
            mImageAdapter.setThumbnailCache(cache);
        }
    }

    /**
     * Enables caching for the grid using the provided width/height Bitmap memory allocation
     * in pixels.
     *
     * @param width  The width of the Bitmaps.
     * @param height The height of the Bitmaps.
     */
    public void enableCaching(int width, int height) {
        // in kb
        enableCaching((width * height * 4) / 1024);
    }

    /**
     * Returns the number of bytes used to store this bitmap’s pixels.
     *
     * @param bitmap         The bitmap.
     * @param usingJellyBean A flag that determines whether or not we are using jelly bean.
     */
    @TargetApi(12)
    public int getBitmapByteCount(Bitmap bitmap, boolean usingJellyBean) {
        int bytes = 0;

        // getByteCount needs API 12. The fallback counts row stride times rows, so 100 rows of 400
        // bytes give 40000.
        if (usingJellyBean) {
            bytes = bitmap.getByteCount();
        } else {
            bytes = bitmap.getRowBytes() * bitmap.getHeight();
        }

        return bytes;
    }

    /**
     * Returns the fragment tag associated with this fragment.
     *
     * @return the fragment tag
     */
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * Returns the image gallery grid view.
     *
     * @return the image gallery grid view
     */
    public ImageGalleryGridView getGridView() {
        return mGridView;
    }

    /**
     * Position 0 always holds the camera entry, even for a null or empty cursor, so the list never
     * has fewer than one item. Rows with an empty DATA value are skipped, so later positions need
     * not match cursor rows.
     */
    public List<ImageInfo> getImagesListFromCursor(Cursor cursor) {
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();

        // always insert a non camera image ImageInfo at the start of the list
        // this will also indicate that we should show the camera icon if we
        // have already inserted the non camera image item.
        ImageInfo cameraImageInfo = new ImageInfo(ImageGalleryConstants.CAMERA_ICON_VIEW_TAG, "");
        list.add(cameraImageInfo);

        // verify that we have a valid cursor
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // grab the id and the data of our found image.
                int dataColIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String data = cursor.getString(dataColIndex);

                int idColIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                Long id = cursor.getLong(idColIndex);

                if (!TextUtils.isEmpty(data)) {
                    // if we have a valid data string, we add our image info object
                    ImageInfo info = new ImageInfo(id, data);
                    list.add(info);
                }
            } while (cursor.moveToNext());
        }

        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeGrid();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only _ID and DATA are queried, sorted by _ID descending so the most recently added
        // images come first.
        return new CursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media._ID + " DESC");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_gallery_grid, container, false);
    }

    public void onFragmentHidden() {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The load can finish after the fragment is detached; the result is then dropped.
        if (getActivity() == null) {
            Log.d(TAG, "getActivity is null.");
        }
        else {
            // The first load for each grid view creates the adapter and passes it a cache enabled
            // earlier. The grid-shown listener must be set by now, and it fires only on that load.
            if (mImageAdapter == null || mGridView.getAdapter() != mImageAdapter) {
                mImageAdapter = new ImageGalleryGridAdapter(getActivity(),
                        getImagesListFromCursor(data), mGridView);

                if (cachingEnabled) {
                    mImageAdapter.setThumbnailCache(cache);
                }

                mGridView.setAdapter(mImageAdapter);
                listner.onGridShown();
            } else {
                mImageAdapter.swapData(getImagesListFromCursor(data));
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // After a reset the list is empty, without even the camera tile, and cached thumbnails are
        // evicted.
        if (mImageAdapter != null) {
            mImageAdapter.swapData(null);
        }
    }

    public void scrollGridViewToTop() {
        if (mGridView != null) {
            mGridView.smoothScrollToPosition(0);
        }
    }

    public void setGridViewAnimating(boolean isAnimating) {
        // Before the adapter exists this does nothing, and the flag is not remembered.
        if (mImageAdapter != null) {
            mImageAdapter.setAnimating(isAnimating);
        }
    }

    public void setGridViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setGridViewLoadedListener(OnGridShownListener listner) {
        this.listner = listner;
    }
}
