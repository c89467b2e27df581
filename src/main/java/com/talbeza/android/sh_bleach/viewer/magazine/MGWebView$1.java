/*
 * Listener for the text panel's show animation: when it ends, it sets activity.isInitializing,
 * which hidePanel requires and showPanel refuses.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.animation.Animation;

class MGWebView$1 implements Animation.AnimationListener {
    final MGWebView owner;

    MGWebView$1(MGWebView webView) {
        this.owner = webView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.activity.isInitializing = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
