/*
 * Stand-in for TiltEffectAttacher of the tilt-effect library, which no registry here serves:
 * a small working replacement written for this project, with only the member the app calls.
 * attach(view) makes the view shrink slightly while it is pressed.
 */
package com.fourmob.tilteffect;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.StateListAnimator;
import android.os.Build;
import android.view.View;

public class TiltEffectAttacher {

    /**
     * Follows the view's pressed state rather than its touches: the callers attach it to list and
     * grid rows, which are not clickable, so they get only the down event of a touch while their
     * list sets and clears their pressed state itself.
     */
    public static void attach(View view) {
        // State list animators came with Lollipop; older devices keep the plain row
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        StateListAnimator animator = new StateListAnimator();
        animator.addState(new int[]{android.R.attr.state_pressed}, Scale(view, 0.95f));
        animator.addState(new int[0], Scale(view, 1f));
        view.setStateListAnimator(animator);
    }

    private static Animator Scale(View view, float to) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, to),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, to)).setDuration(100);
    }
}
