/*
 * Listener for the panel's fade-out: once the fade ends it removes the panel and its sliding part
 * from view and schedules a GL render. These are the same steps hidePanel takes when it does not
 * animate.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.View;
import android.view.animation.Animation;

class MGWebView$2 implements Animation.AnimationListener {
    final MGWebView owner;

    MGWebView$2(MGWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.view.setVisibility(View.GONE);
        this.owner.slideLayout.setVisibility(View.GONE);
        this.owner.activity.glSurfaceView.handler.scheduleRender(0, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
