// Stand-in for the list-animation library's SlideInLeftAnimator (jp.wasabeef.recyclerview.animators), which is not
// served for the support RecyclerView. Added items slide in from the left over the add duration; removals, moves
// and changes animate as in DefaultItemAnimator.
package jp.wasabeef.recyclerview.animators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SlideInLeftAnimator extends DefaultItemAnimator {
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        endAnimation(holder);
        view.setTranslationX(-view.getRootView().getWidth());
        addAnimations.add(holder);
        dispatchAddStarting(holder);
        view.animate().translationX(0).setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when the animation is cancelled.
                view.animate().setListener(null);
                view.setTranslationX(0);
                addAnimations.remove(holder);
                dispatchAddFinished(holder);
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
        return false;
    }

    @Override
    public boolean isRunning() {
        return !addAnimations.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(addAnimations)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }
}
