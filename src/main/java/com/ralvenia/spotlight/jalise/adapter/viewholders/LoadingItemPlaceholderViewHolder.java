package com.ralvenia.spotlight.jalise.adapter.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * ViewHolder for a placeholder item that indicates data is being loaded.
 */
public class LoadingItemPlaceholderViewHolder extends RecyclerView.ViewHolder {

  /**
   * Keeps no child view references; only the item view itself is held.
   */
  public LoadingItemPlaceholderViewHolder(View itemView) {
    super(itemView);
  }
}
