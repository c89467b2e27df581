/*
 * Marks the slide controls as hidden when its animation ends and clears the view's endListener,
 * since that field must be null once its animation stops; hide() also calls this directly with a
 * null animation.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.animation.Animation;

class MGSlideControlView$1 implements Animation.AnimationListener {
    final MGSlideControlView controlView;

    MGSlideControlView$1(MGSlideControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.controlView.controlsHidden = true;
        this.controlView.endListener = null;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
