// Stand-in for the list-animation library's AlphaInAnimationAdapter (jp.wasabeef.recyclerview.animators.adapters),
// which is not served for the support RecyclerView. New item views fade in.
package jp.wasabeef.recyclerview.animators.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    Animator getAnimator(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        animator.setAutoCancel(true);
        return animator;
    }

    @Override
    void reset(View view) {
        view.setAlpha(1f);
    }
}
