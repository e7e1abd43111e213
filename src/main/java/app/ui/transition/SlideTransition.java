/*
 * Gives the enter and exit animation resources for an activity change; GBActivityBase.showFragment
 * uses the same pair for fragments.
 */
package app.ui.transition;

import com.jalmetor.gomipoi.R;

import lib.transition.ActivityTransition;

/**
 * The new screen slides in from the right while the old one slides out to the left.
 */
public class SlideTransition implements ActivityTransition {

    @Override
    public int getEnterAnim() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getExitAnim() {
        return R.anim.slide_out_left;
    }
}
