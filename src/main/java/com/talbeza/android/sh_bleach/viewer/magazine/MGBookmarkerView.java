/*
 * Animation listener that flips a bookmark icon when its animation ends. If the icon is on screen,
 * it hides both the icon and its container. Otherwise it shows the icon. In both cases it clears
 * the finished animation from the icon.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

public class MGBookmarkerView implements Animation.AnimationListener {
    private View container;
    private ImageView icon;

    public MGBookmarkerView(View container, ImageView icon) {
        this.container = container;
        this.icon = icon;
    }

    public void onAnimationEnd(Animation animation) {
        // isShown also needs every ancestor to be visible, so a hidden container takes the else
        // branch.
        if (icon.isShown()) {
            container.setVisibility(View.INVISIBLE);
            icon.setVisibility(View.INVISIBLE);
            icon.clearAnimation();
        }
        else {
            icon.setVisibility(View.VISIBLE);
            icon.clearAnimation();
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }

}
