package com.ralvenia.spotlight.jalise.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvenia.spotlight.jalise.R;

/**
 * Container for map tiles.
 */
public class BrowseMapTileView extends LinearLayout {

    /**
     * Static, so it is shared by every instance; each init overwrites it with the same resource
     * value.
     */
    private static int maxTilesPerRow;
    private LinearLayout currentRow;

    public BrowseMapTileView(final Context context) {
        super(context);
        init();
    }

    public BrowseMapTileView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void createNewRow() {

        final int width = LayoutParams.MATCH_PARENT;
        final int height = LayoutParams.WRAP_CONTENT;

        currentRow = new LinearLayout(getContext());
        currentRow.setLayoutParams(new LayoutParams(width, height));
        currentRow.setOrientation(LinearLayout.HORIZONTAL);
        // Weight sum is fixed at the row capacity, so a short last row keeps tiles at full-row
        // tile width. For example, with 3 per row, 2 tiles fill 2/3.
        currentRow.setWeightSum(maxTilesPerRow);
        addView(currentRow);
    }

    private void init() {
        setShowDividers(SHOW_DIVIDER_NONE);
        setOrientation(VERTICAL);
        final int horizontalMargin = getContext().getResources().getDimensionPixelSize(
                        R.dimen.ad_item_spacing_2);
        setPadding(horizontalMargin, 0, horizontalMargin, 0);

        // Setup per device maximum number of tiles per row.
        maxTilesPerRow = getContext().getResources().getInteger(R.integer.entities_multi_tile_max_tiles_per_row);
    }

    /**
     * Adds a tile, starting a new row when the current one is full.
     * 
     * @return the inflated map tile
     */
    public View addTile() {

        // If there is no row yet, or the current row is full, add a new row.
        if ((currentRow == null) ||
                        (currentRow.getChildCount() >= maxTilesPerRow)) {
            // If maxTilesPerRow is zero or less, the check is always true and every tile gets its
            // own row.
            createNewRow();
        }

        // Not attached yet, so the row's params from XML can be replaced before adding.
        final View tile = LayoutInflater.from(getContext()).inflate(R.layout.entities_card_tile_entity,
                        currentRow, false);

        // Each tile is 1/maxTilesPerRow width.
        final LayoutParams params = new LayoutParams(tile.getLayoutParams());
        // Zero width lets the weight alone decide the tile's share.
        params.width = 0;
        params.weight = 1;

        tile.setLayoutParams(params);
        currentRow.addView(tile);
        return tile;
    }

    public void removeAllViewsFromContainer() {
        removeAllViews();
        // Forget the old row so the next addTile creates a new one inside this view.
        currentRow = null;
    }

}
