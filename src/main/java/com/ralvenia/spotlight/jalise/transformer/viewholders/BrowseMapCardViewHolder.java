/*
 * Caches the header text and the multi-tile browse map view of one card, found once in the item
 * view so that binding code can reach them through public fields. The constructor is private, so
 * instances come only from CREATOR, which pairs the layout to inflate with a factory that wraps a
 * view of that layout.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.BrowseMapTileView;

public class BrowseMapCardViewHolder extends BaseViewHolder {

    public BrowseMapTileView browseMapTileView;
    public TextView header;

    private BrowseMapCardViewHolder(View itemView) {
        super(itemView);
        header = (TextView) itemView.findViewById(R.id.entities_browse_map_header);
        // The cast throws ClassCastException if the view under this id is not a BrowseMapTileView.
        browseMapTileView = (BrowseMapTileView) itemView.findViewById(R.id.entities_card_multi_tile_view);
    }

    public static final ViewHolderCreator CREATOR = new ViewHolderCreator<BrowseMapCardViewHolder>()
    {
        @Override
        public BrowseMapCardViewHolder createViewHolder(View view)
        {
            return new BrowseMapCardViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.entities_browse_map_multi_tile;
        }
    };
}
