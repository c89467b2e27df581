/*
 * Drives the viewer's control panel, a view holding a progress bar and an action button. Clicks on
 * the button toggle playback on the activity's renderer; the panel starts hidden, and hide()
 * either sets views GONE at once or fades the button out, with a listener finishing the job.
 */
package com.talbeza.android.sh_bleach.viewer.magazine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talbeza.android.sh_bleach.R;

public class MGSlideControlView implements View.OnClickListener {
    protected MGViewerActivity activity;

    final View controls;
    final ProgressBar progressBar;
    final Button actionButton;
    boolean controlsHidden = false;

    // 以下のフィールドにはAnimation.AnimationListenerインスタンスを格納する
    // 該当Animationが実行中でなければnullとする
    Animation.AnimationListener endListener = null;
    Animation.AnimationListener fadeListener = null;

    public MGSlideControlView(Context context, View controls) {
        // The context must be an MGViewerActivity; any other context throws ClassCastException
        // here.
        this.activity = (MGViewerActivity) context;

        this.controls = controls;

        progressBar = (ProgressBar) this.controls.findViewById(R.id.viewer_progress_bar);

        actionButton = (Button) this.controls.findViewById(R.id.viewer_action_button);
        actionButton.setOnClickListener(this);

        hide(false);
    }

    /**
     * Returns false only for KEYCODE_BACK and true for every other key code.
     */
    static boolean isNotBackKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return true;
        }
    }

    /**
     * パネルを非表示にする
     */
    public final void hide(boolean fade) {
        // A non-null fadeListener means a fade is still running, so repeated calls do nothing
        // until it ends; a panel that is not VISIBLE is also left alone.
        if ((fadeListener == null) && (controls.getVisibility() == View.VISIBLE)) {
            if (fade) {
                Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnim.setDuration(500);
                fadeOutAnim.setFillAfter(true);
                fadeListener = new MGSlideControlView$2(this);
                fadeOutAnim.setAnimationListener(fadeListener);
                actionButton.startAnimation(fadeOutAnim);
                if (endListener != null) {
                    // Runs a pending end listener by hand with a null animation, which clears
                    // endListener and sets controlsHidden; the flag is set back to false just
                    // below.
                    endListener.onAnimationEnd(null);
                }
            } else {
                controls.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            }
            controlsHidden = false;
        }
    }

    public final boolean isVisible() {
        return controls.isShown() || controlsHidden;
    }

    @Override
    public void onClick(View button) {
        if (actionButton == button) {
            activity.glSurfaceView.renderer.togglePlayback();
        }
    }
}
