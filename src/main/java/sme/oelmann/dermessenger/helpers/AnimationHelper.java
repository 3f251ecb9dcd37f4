/*
 * Offers two fire-and-forget property animations on a view: a background color fade and an alpha
 * fade, each started at once.
 */
package sme.oelmann.dermessenger.helpers;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationHelper {
    public static boolean performClick;

    public static void animation(View viewToAnimate, int from, int to){
        // from and to are ARGB color ints, not resource ids; ArgbEvaluator blends each channel
        // over 500 ms.
        ObjectAnimator anim = ObjectAnimator.ofObject(viewToAnimate,
                "backgroundColor",
                new ArgbEvaluator(),
                from, to);
        anim.setDuration(500);
        anim.start();
    }

    public static void animationAlpha(View viewToAnimate, float from, float to){
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, from, to);
        anim.start();
    }
}
