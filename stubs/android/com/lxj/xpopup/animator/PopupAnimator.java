// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: only the members this app calls.
package com.lxj.xpopup.animator;

import android.view.View;

/** Animates a popup's content view when the popup is shown. */
public abstract class PopupAnimator {

    protected final View targetView;
    protected final int animationDuration = 250;

    public PopupAnimator(View targetView) {
        this.targetView = targetView;
    }

    /** Puts the target into its start state; called right before {@link #animateShow()}. */
    public abstract void initAnimator();

    public abstract void animateShow();
}
