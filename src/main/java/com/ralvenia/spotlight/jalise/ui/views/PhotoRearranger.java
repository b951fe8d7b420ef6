/*
 * Keeps the photo order in its own list and feeds the grid through a positional adapter whose
 * tiles are the photos followed by mPendingCount placeholders. Taps go to onItemClick, which
 * either toggles a position in a sorted set or reports one position. A long press sets
 * mDragPosition. From then on, onTouchEvent takes every event until the finger lifts or the
 * gesture is cancelled, and drop either moves the photo, takes it out into mSelectedPhoto or
 * leaves the order alone. Each change to the list or the selection ends with notifyDataSetChanged,
 * so the order and the dimming redraw.
 */
package com.ralvenia.spotlight.jalise.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.Photo;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A grid of a listing's photos, followed by a placeholder for each photo still being uploaded.
 * A tap selects a photo; in multi-select mode taps toggle photos instead. A long press picks a
 * photo up: dropping it on another photo moves it there, and dropping it in the removal area (the
 * top band of the screen content, as high as the removal area height) takes it out of the grid.
 */
public class PhotoRearranger extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * onDragStart follows a long press that picks up a photo, and onDrop follows every drop or
     * cancel. onDroppedToRemove comes just before onDrop and gets the removed photo's unique id.
     */
    public interface DragAndDropListener {
        void onDragStart();

        /**
         * @param updated true when the photos changed (moved or removed)
         */
        void onDrop(boolean updated);

        void onDroppedToRemove(String key);
    }

    /**
     * One call per tap in multi-select mode, telling whether that tap added or removed a photo.
     */
    public interface MultiSelectListener {
        void onSelect();

        void onDeselect();
    }

    /**
     * Called with the photo's index in the grid order, never with a placeholder's position.
     */
    public interface SingleSelectListener {
        void onSelect(int position);
    }

    private final ArrayList<Photo> mPhotos = new ArrayList<>();
    /**
     * Grid positions chosen in multi-select mode, kept sorted so getAndRemoveSelectedPhotoIds can
     * remove them from the highest down.
     */
    private final TreeSet<Integer> mMultiSelected = new TreeSet<>();
    /**
     * Number of placeholder tiles shown after the photos, each with the default icon.
     */
    private int mPendingCount;
    private boolean mMultiSelect;
    /**
     * Position of the photo picked up by a long press; while it is valid, onTouchEvent handles the
     * gesture instead of the grid.
     */
    private int mDragPosition = INVALID_POSITION;
    /**
     * In pixels, measured down from the top of the window's content view.
     */
    private int mRemovalAreaHeight;
    /**
     * The photo last dropped to remove, and where it stood.
     */
    private Photo mSelectedPhoto;
    private int mSelectedPosition = INVALID_POSITION;

    private DragAndDropListener mDragAndDropListener;
    private MultiSelectListener mMultiSelectListener;
    private SingleSelectListener mSingleSelectListener;

    /**
     * Positions below mPhotos.size() are photos and the rest are placeholders.
     */
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPhotos.size() + mPendingCount;
        }

        @Override
        public Object getItem(int position) {
            // Null marks a placeholder, which getView draws with the default icon.
            return position < mPhotos.size() ? mPhotos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This adapter only ever creates ImageViews, so a recycled view can be cast.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Square tiles
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getColumnWidth()));
            Photo photo = (Photo) getItem(position);
            if (photo == null) {
                // Clears any load Glide still has pending on a recycled tile, so an earlier photo
                // cannot land on a placeholder.
                Glide.clear(view);
                view.setImageResource(R.drawable.default_photo_icon);
            } else {
                Glide.with(getContext()).load(photo.getPictureUrl()).centerCrop().into(view);
            }
            // Picked up or selected photos are dimmed.
            view.setAlpha(position == mDragPosition || mMultiSelected.contains(position) ? 0.4f : 1f);
            return view;
        }
    };

    public PhotoRearranger(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(2);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setAdapter(mAdapter);
        setOnItemClickListener(this);
        setOnItemLongClickListener(this);
    }

    public void setDragAndDropListener(DragAndDropListener listener) {
        mDragAndDropListener = listener;
    }

    public void setMultiSelectListener(MultiSelectListener listener) {
        mMultiSelectListener = listener;
    }

    public void setSingleSelectListener(SingleSelectListener listener) {
        mSingleSelectListener = listener;
    }

    public void setRemovalAreaHeight(int height) {
        mRemovalAreaHeight = height;
    }

    /**
     * Shows the listing's photos in their order. Photos the listing has gained replace as many
     * upload placeholders.
     */
    public void setPhotoable(SubjectMatter listing) {
        // Only the photos the listing gained use up placeholders. For example, with 3 photos shown
        // and 2 pending, a listing with 4 photos leaves 1 pending. If the listing has fewer
        // photos, the pending count stays as it was.
        mPendingCount = Math.max(0, mPendingCount - Math.max(0, listing.getPhotos().size() - mPhotos.size()));
        mPhotos.clear();
        mPhotos.addAll(listing.getPhotos());
        // Stored positions may not match the new list, so the selection and any removed photo are
        // dropped.
        mMultiSelected.clear();
        mSelectedPhoto = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The photos in their current order, without the placeholders.
     */
    public ArrayList<Photo> getPhotos() {
        // Returns a copy, so callers cannot change the grid's order.
        return new ArrayList<>(mPhotos);
    }

    /**
     * Photos plus upload placeholders.
     */
    public int getLocalPhotoCount() {
        return mPhotos.size() + mPendingCount;
    }

    public void addPendingPhoto() {
        mPendingCount++;
        mAdapter.notifyDataSetChanged();
    }

    public void removePendingPhoto(int count) {
        mPendingCount = Math.max(0, mPendingCount - count);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Puts a photo that was dropped to remove back where it was, and forgets the selection.
     */
    public void resetSelectedPhoto() {
        if (mSelectedPhoto != null) {
            // Clamps the index in case the list has shrunk since the removal. A photo taken from
            // position 5 of a list now 3 long is appended at 3.
            mPhotos.add(Math.min(mSelectedPosition, mPhotos.size()), mSelectedPhoto);
        }
        mSelectedPhoto = null;
        mSelectedPosition = INVALID_POSITION;
        mAdapter.notifyDataSetChanged();
    }

    public void startMultiSelect() {
        mMultiSelect = true;
        mMultiSelected.clear();
        mAdapter.notifyDataSetChanged();
    }

    public void endMultiSelect() {
        mMultiSelect = false;
        mMultiSelected.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the photos chosen in multi-select mode out of the grid and returns their ids.
     */
    public ArrayList<String> getAndRemoveSelectedPhotoIds() {
        ArrayList<String> ids = new ArrayList<>();
        // Removes from the highest position down, so earlier indices do not shift. For {1, 3},
        // position 3 goes first, then 1.
        for (int position : mMultiSelected.descendingSet()) {
            ids.add(mPhotos.remove(position).getUniqueID());
        }
        mMultiSelected.clear();
        mAdapter.notifyDataSetChanged();
        return ids;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on placeholders are ignored.
        if (position >= mPhotos.size()) {
            return;
        }
        if (mMultiSelect) {
            // remove returns whether the position was selected, so a single call both tests and
            // clears it.
            if (mMultiSelected.remove(position)) {
                if (mMultiSelectListener != null) mMultiSelectListener.onDeselect();
            } else {
                mMultiSelected.add(position);
                if (mMultiSelectListener != null) mMultiSelectListener.onSelect();
            }
            mAdapter.notifyDataSetChanged();
        } else {
            if (mSingleSelectListener != null) mSingleSelectListener.onSelect(position);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unhandled: there is no dragging in multi-select
        // mode or from a placeholder.
        if (mMultiSelect || position >= mPhotos.size()) {
            return false;
        }
        mDragPosition = position;
        mAdapter.notifyDataSetChanged();
        if (mDragAndDropListener != null) mDragAndDropListener.onDragStart();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a picked-up photo, the grid scrolls and clicks as usual.
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // Only ACTION_UP counts as a drop. A cancel ends the drag with the order unchanged, and
        // move events are swallowed so the grid does not scroll mid-drag.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            drop(ev, action == MotionEvent.ACTION_UP);
        }
        return true;
    }

    private void drop(MotionEvent ev, boolean dropped) {
        int from = mDragPosition;
        // Cleared first, so the redraw at the end shows the tile undimmed.
        mDragPosition = INVALID_POSITION;
        int[] grid = new int[2];
        int[] content = new int[2];
        getLocationInWindow(grid);
        getRootView().findViewById(android.R.id.content).getLocationInWindow(content);
        boolean updated = false;
        // Window coordinates turn the touch into a height below the content's top. With the grid
        // at 300, the content at 80 and a touch y of 20, that height is 240, which is inside a 250
        // removal area.
        if (dropped && grid[1] + ev.getY() - content[1] < mRemovalAreaHeight) {
            // Kept, together with its position, so resetSelectedPhoto can put it back.
            mSelectedPhoto = mPhotos.remove(from);
            mSelectedPosition = from;
            if (mDragAndDropListener != null) mDragAndDropListener.onDroppedToRemove(mSelectedPhoto.getUniqueID());
            updated = true;
        } else {
            // Returns INVALID_POSITION between tiles, and a placeholder's position is rejected by
            // the size check.
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            if (dropped && to != INVALID_POSITION && to < mPhotos.size() && to != from) {
                // The photo is removed before it is inserted, so it ends at index to. Moving 0 to
                // 2 in [A,B,C,D] gives [B,C,A,D].
                mPhotos.add(to, mPhotos.remove(from));
                updated = true;
            }
        }
        mAdapter.notifyDataSetChanged();
        if (mDragAndDropListener != null) mDragAndDropListener.onDrop(updated);
    }
}
