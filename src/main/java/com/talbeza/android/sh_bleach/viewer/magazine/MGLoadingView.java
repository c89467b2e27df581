/*
 * Loading spinner overlay for MGViewerActivity. The constructor adds a full-screen container
 * holding a spinner image to the activity's content and starts hidden. setVisible starts an
 * endless linear rotation of the spinner and shows the view and container. setInvisible hides both
 * but leaves the animation on the spinner. The animation callbacks do nothing.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbeza.android.sh_bleach.R;

public class MGLoadingView extends View implements Animation.AnimationListener {

    private MGViewerActivity viewer;
    private LinearLayout container;
    private ImageView spinner;

    public MGLoadingView(Context context) {
        super(context);
        // The context must be an MGViewerActivity, or this cast throws ClassCastException.
        viewer = (MGViewerActivity)context;
        container = new LinearLayout(context);
        spinner = new ImageView(context);
        spinner.setImageResource(R.drawable.mg_loading);
        spinner.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView places the container over the activity's existing content, filling the
        // window.
        viewer.addContentView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        container.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setInvisible();
    }

    public void setInvisible() {
        setVisibility(View.INVISIBLE);
        container.setVisibility(View.INVISIBLE);
    }

    public void setVisible() {
        // The pivot is the midpoint of the spinner's current bounds; for example left 10 and right
        // 74 give 10 + 64/2 = 42. Before layout all bounds are 0, so the pivot is 0.
        int centerX = spinner.getLeft()+(spinner.getRight()-spinner.getLeft())/2;
        int centerY = spinner.getTop()+(spinner.getBottom()-spinner.getTop())/2;
        RotateAnimation animation = new RotateAnimation((float)0, (float)360, centerX, centerY);
        // Integer arithmetic gives 60/2*60 = 1800 ms per turn.
        animation.setDuration(60/2*60);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(animation);
        setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
