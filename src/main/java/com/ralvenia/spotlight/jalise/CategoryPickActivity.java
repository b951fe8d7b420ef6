/*
 * Presents a category picker fragment in a content panel that slides up over a dimmed, transparent
 * window and slides back down before the activity finishes. The intent supplies either a subject
 * matter or, failing that, a contact, and that choice decides how the picker fragment is built;
 * with neither, the activity closes. Both slide animations share one update listener that moves
 * the content view and darkens the window background together, and closing goes through finishThis
 * so the exit animation plays before finish.
 */
package com.ralvenia.spotlight.jalise;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.fragments.CategoryPickerFragment;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.ui.animations.DebouncingOnClickListener;

public class CategoryPickActivity extends AppCompatActivity{
    protected SubjectMatter subjectMatter;
    protected Contact contact;

    View root_content;
    /**
     * Window background whose alpha the slide animations drive; it starts fully transparent.
     */
    private ColorDrawable background = new ColorDrawable(Color.TRANSPARENT);

    private final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float fraction = valueAnimator.getAnimatedFraction();
            float h = (Float)valueAnimator.getAnimatedValue ();
            root_content.setTranslationY(h);

            // The dim peaks at a fifth of full opacity: fraction 1 gives 255 * 0.2 = 51, and
            // fraction 0.5 gives an alpha of 25.
            float alpha = ((fraction) * 255)*0.2f;
            background.setColor(Color.argb((int) alpha, 0, 0, 0));
            background.invalidateSelf();
        }
    };

    private void animateHeight(){
        // The content stays invisible during the delay so it isn't seen at its resting position
        // before being moved off screen.
        root_content.setAlpha (0);
        root_content.postDelayed (new Runnable () {
            @Override
            public void run() {
                // Translating by the view's own height pushes it just below its resting place, so
                // animating to 0 slides it fully into view.
                float h = root_content.getHeight ();
                root_content.setTranslationY(h);
                root_content.setAlpha (1);

                ValueAnimator va = ValueAnimator.ofFloat(h, 0); //higher to lower
                int mDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
                va.setDuration(mDuration);
                va.setInterpolator (new DecelerateInterpolator (3.0f));
                va.addUpdateListener(animatorUpdateListener);
                va.start();
            }
        }, 200);
    }

    private void animateOut(){
        // Played in reverse, this animator runs from 0 up to the view's height, so the panel
        // slides down while the fraction-based dim fades back to transparent.
        ValueAnimator va = ValueAnimator.ofFloat(root_content.getHeight(), 0);
        int mDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        va.setDuration(mDuration);
        va.setInterpolator (new DecelerateInterpolator (1.0f));
        va.addUpdateListener(animatorUpdateListener);
        va.addListener (new AnimatorListenerAdapter () {
            @Override
            public void onAnimationEnd(Animator animation) {
                finish ();
                // Zero animations stop a system transition from playing on top of the slide-out.
                overridePendingTransition(0, 0);
            }
        });

        va.reverse ();
    }

    public void finishThis() {
        animateOut ();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView (R.layout.activity_tag);

        root_content = findViewById (android.R.id.content);
        // A tap anywhere on the content view closes the picker through the animated exit.
        root_content.setOnClickListener (new DebouncingOnClickListener () {
            @Override
            public void doClick(View v) {
                finishThis ();
            }
        });

        getWindow ().setBackgroundDrawable (background);
        root_content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on first use so the slide-in starts only once; returning false skips
                // this first frame so the content is not drawn before animateHeight hides it.
                root_content.getViewTreeObserver().removeOnPreDrawListener(this);
                animateHeight();
                return false;
            }
        });

        Intent intent = getIntent ();
        if (intent == null) {
            finishThis ();
        } else {
            subjectMatter = (SubjectMatter) intent.getSerializableExtra ("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter");
            Fragment mPickerFragment = null;
            // A subject matter extra takes priority and the contact extra is read only when it is
            // absent; the start parameter defaults to 0 when not supplied.
            if(subjectMatter != null){
                mPickerFragment = CategoryPickerFragment.launchFragment (subjectMatter, intent.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 0));
            } else {
                contact = (Contact) intent.getSerializableExtra ("com.ralvenia.spotlight.jalise.intent.selectedContact");
                if (contact == null) {
                    finishThis ();
                    // Returning here keeps the fragment transaction below from running without a
                    // fragment.
                    return;
                } else {
                    mPickerFragment = CategoryPickerFragment.launchFragment (contact, intent.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 0));
                }
            }

            getSupportFragmentManager ().beginTransaction ().add (R.id.fragment_container, mPickerFragment).commit ();
        }
    }
}
