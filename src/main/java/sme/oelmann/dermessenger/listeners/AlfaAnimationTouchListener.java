package sme.oelmann.dermessenger.listeners;

import android.view.MotionEvent;
import android.view.View;

import sme.oelmann.dermessenger.helpers.AnimationHelper;

/**
 * Animation.
 */

public class AlfaAnimationTouchListener implements View.OnTouchListener {


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AnimationHelper.animationAlpha(view, 1.0f, .5f);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (AnimationHelper.performClick) {
                view.performClick();
            }
            AnimationHelper.animationAlpha(view, .5f, 1.0f);
        }
        // With performClick set, the click is made here, so the view must not make it again.
        return AnimationHelper.performClick;
    }
}
