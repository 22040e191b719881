// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.animator;

import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.lxj.xpopup.enums.PopupAnimation;

/** Grows the target from 85% to full size while fading it in. */
public class ScaleAlphaAnimator extends PopupAnimator {

    private static final float START_SCALE = 0.85f;

    private final PopupAnimation popupAnimation;

    public ScaleAlphaAnimator(View targetView, PopupAnimation popupAnimation) {
        super(targetView);
        this.popupAnimation = popupAnimation;
    }

    @Override
    public void initAnimator() {
        if (targetView == null) {
            return;
        }
        if (popupAnimation == PopupAnimation.ScaleAlphaFromCenter && Build.VERSION.SDK_INT >= 28) {
            // An unset pivot follows the view's centre, whatever size it ends up with.
            targetView.resetPivot();
        }
        targetView.setScaleX(START_SCALE);
        targetView.setScaleY(START_SCALE);
        targetView.setAlpha(0f);
    }

    @Override
    public void animateShow() {
        if (targetView == null) {
            return;
        }
        targetView.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(animationDuration)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
