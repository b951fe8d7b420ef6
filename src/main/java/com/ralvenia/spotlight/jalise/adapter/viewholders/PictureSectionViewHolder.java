/*
 * Caches the child views of up to three optional picture sections in a row layout, named pt1, pt2
 * and pt5, so each is looked up once per row. The constructor finds each section's container in
 * the given view and fills that section's fields only when the container exists; otherwise those
 * fields stay null. hideAll then collapses whichever containers were found.
 */
package com.ralvenia.spotlight.jalise.adapter.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;

public class PictureSectionViewHolder {
    public ViewGroup pt1Container;
    public TextView pt1ViewTitle;
    public TextView pt1ViewSubTitle;
    public ImageView pt1Image;
    public View pt1ImageGradientOverlay;

    public ViewGroup pt2Container;
    public ImageView pt2LinkPicture;
    public TextView pt2LinkTitle;
    public TextView pt2LinkSubtitle;

    public ViewGroup pt5Container;
    public ViewGroup pt5ImageContainer;
    public ImageView pt5Image;
    public TextView pt5Text;
    public TextView pt5ViewTitle;
    public TextView pt5ViewSubTitle;
    public View pt5ImageGradientOverlay;

    public PictureSectionViewHolder(View convertView){
        pt1Container = (ViewGroup) convertView.findViewById(R.id.pt1_container);
        if (pt1Container != null) {
            // Looked up inside pt1Container rather than the whole row, because pt5 uses the same
            // author and title ids; scoping the search picks the pt1 copy.
            pt1ViewTitle = (TextView) pt1Container.findViewById(R.id.article_author);
            pt1ViewSubTitle = (TextView) pt1Container.findViewById(R.id.article_title);
            pt1Image = (ImageView) pt1Container.findViewById(R.id.pt1_picture);
            pt1ImageGradientOverlay = pt1Container.findViewById(R.id.pt1_img_gradient_overlay);
        }
        pt2Container = (ViewGroup) convertView.findViewById(R.id.pt2_container);
        if (pt2Container != null) {
            pt2LinkPicture = (ImageView) pt2Container.findViewById(R.id.pt2_link_picture);
            pt2LinkTitle = (TextView) pt2Container.findViewById(R.id.pt2_title);
            pt2LinkSubtitle = (TextView) pt2Container.findViewById(R.id.pt2_subtitle);
        }
        pt5Container = (ViewGroup) convertView.findViewById(R.id.pt5_container);
        if (pt5Container != null) {
            // Unlike its siblings, this one is searched in the whole row view, not within
            // pt5Container.
            pt5ImageContainer = (ViewGroup) convertView.findViewById(R.id.pt5_picture_container);
            pt5Image = (ImageView) pt5Container.findViewById(R.id.pt5_picture);


            pt5Text = (TextView) pt5Container.findViewById(R.id.pt5_text);
            pt5ViewTitle = (TextView) pt5Container.findViewById(R.id.article_author);
            pt5ViewSubTitle = (TextView) pt5Container.findViewById(R.id.article_title);
            pt5ImageGradientOverlay = pt5Container.findViewById(R.id.pt5_img_gradient_overlay);
        }
    }

    /**
     * Sets each found container to GONE so it takes no layout space; containers absent from the
     * layout are skipped, and nothing here makes a section visible again.
     */
    public void hideAll() {
        if (pt1Container != null) {
            pt1Container.setVisibility(View.GONE);
        }
        if (pt2Container != null) {
            pt2Container.setVisibility(View.GONE);
        }
        if (pt5Container != null) {
            pt5Container.setVisibility(View.GONE);
        }
    }
}
