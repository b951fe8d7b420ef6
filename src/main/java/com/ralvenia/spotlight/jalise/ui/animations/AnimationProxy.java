/*
 * Applies custom animations to fragment transactions and returns the transaction so calls can be
 * chained. The modal and page presets share the same exit animation and differ only in their enter
 * and pop-exit resources.
 */
package com.ralvenia.spotlight.jalise.ui.animations;

import android.app.FragmentTransaction;

import com.ralvenia.spotlight.jalise.R;

public class AnimationProxy {

    /**
     * This form sets only enter and exit, so popping the back stack uses no custom animation.
     */
    public FragmentTransaction setAnimations(FragmentTransaction fragmentTransaction, int enter, int exit) {
        return fragmentTransaction.setCustomAnimations(enter, exit);
    }

    public FragmentTransaction setAnimations(FragmentTransaction fragmentTransaction, int enter, int exit, int popEnter, int popExit) {
        return fragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit);
    }

    public FragmentTransaction setModalAnimations(FragmentTransaction fragmentTransaction) {
        // A pop-enter of 0 means the fragment that reappears on back gets no animation.
        return setAnimations(fragmentTransaction,
                R.anim.pulse_text_effect,
                R.anim.fragment_exit,
                0,
                R.anim.scale_up_down_effect);
    }

    public FragmentTransaction setPageAnimations(FragmentTransaction fragmentTransaction) {
        return setAnimations(fragmentTransaction,
                R.anim.slide_under_effect,
                R.anim.fragment_exit,
                0,
                R.anim.slide_away_effect);
    }
}
