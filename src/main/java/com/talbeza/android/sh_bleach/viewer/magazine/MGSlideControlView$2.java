/*
 * Finishes the fade-out started by MGSlideControlView.hide(true): when the alpha animation ends,
 * the controls, action button and progress bar are all set to GONE.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.View;
import android.view.animation.Animation;

class MGSlideControlView$2 implements Animation.AnimationListener {
    final MGSlideControlView controlView;

    MGSlideControlView$2(MGSlideControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.controlView.controls.setVisibility(View.GONE);
        this.controlView.actionButton.setVisibility(View.GONE);
        this.controlView.progressBar.setVisibility(View.GONE);
        // Clearing fadeListener reopens the guard in hide(), which ignores calls while a fade is
        // running.
        this.controlView.fadeListener = null;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
