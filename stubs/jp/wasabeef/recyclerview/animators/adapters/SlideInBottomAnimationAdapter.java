// Stand-in for the list-animation library's SlideInBottomAnimationAdapter
// (jp.wasabeef.recyclerview.animators.adapters), which is not served for the support RecyclerView. New item views
// slide up from the bottom edge of the list.
package jp.wasabeef.recyclerview.animators.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SlideInBottomAnimationAdapter extends AnimationAdapter {

    public SlideInBottomAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    @Override
    Animator getAnimator(View view) {
        float from = recyclerView != null ? recyclerView.getMeasuredHeight() : view.getMeasuredHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, 0f);
        animator.setAutoCancel(true);
        return animator;
    }

    @Override
    void reset(View view) {
        view.setTranslationY(0f);
    }
}
