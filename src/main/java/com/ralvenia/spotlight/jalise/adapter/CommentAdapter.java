package com.ralvenia.spotlight.jalise.adapter;

import android.view.View;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;

/**
 * Comment rows (layout comments_row). ReviewActivity inflates the rows itself and keeps a
 * CommentViewHolder as each row's tag.
 */
public class CommentAdapter {

    /**
     * Child views of a comment row, looked up once in the constructor.
     */
    public static class CommentViewHolder {
        public ReviewerImageView picture;
        public TextView name;
        public TextView message;
        public TextView timestamp;

        public CommentViewHolder(View view) {
            picture = (ReviewerImageView) view.findViewById(R.id.picture);
            name = (TextView) view.findViewById(R.id.name);
            message = (TextView) view.findViewById(R.id.message);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
        }
    }
}
