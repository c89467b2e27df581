/*
 * Animation listener that hides both the grid and the list search bar once the animation ends, so
 * each bar stays visible while it plays; start and repeat events are ignored.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.view.View;
import android.view.animation.Animation;

class ShelfActivity$33 implements Animation.AnimationListener {
    final ShelfActivity shelfActivity;


    ShelfActivity$33(ShelfActivity activity) {
        this.shelfActivity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.shelfActivity.gridSearchBar.setVisibility(View.GONE);
        this.shelfActivity.listSearchBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
