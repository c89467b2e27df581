/*
 * Shows a full-screen, non-touchable overlay window that marks the tap areas of a viewer page,
 * plus a menu area. In vertical mode it shows the top and bottom areas; in horizontal mode it
 * shows the left and right ones. The window is added hidden in the constructor. show sizes the
 * areas from the page padding, makes them visible, fades them in and starts a 7-second timer that
 * fades them out. The end of a fade-out hides the overlay and, unless stopHold ran, removes the
 * window; the delayed step runs through a Handler on the constructing thread.
 */
package com.talbeza.android.sh_bleach.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.viewer.common.ViewerUtil;
import com.talbeza.android.util.AnimationUtils;

/**
 * タップエリアインジケータを実装するクラスです。
 */
public class TapAreaIndicator implements Animation.AnimationListener {
    // オーバーレイウィンドウのレイアウトパラメータ。
    private final WindowManager.LayoutParams windowParams
            = new WindowManager.LayoutParams();
    /**
     * Used to add the overlay window in the constructor and to remove it in removeView.
     */
    private final WindowManager windowManager;

    /**
     * Root of the overlay window. It is set to null once removed, after which refresh does nothing
     * and show makes nothing visible.
     */
    private LinearLayout rootView = null;
    private RelativeLayout mainArea = null;
    private View firstIndicator = null;
    private View secondIndicator = null;
    private View thirdIndicator = null;
    private View fourthIndicator = null;
    private RelativeLayout menuArea = null;
    /**
     * Chooses what hideRunnable does when the timer fires: it fades when true, which show sets,
     * and hides at once otherwise.
     */
    boolean fadeAfterDelay = false;

    /**
     * A Handler bound to the constructing thread's looper, so the delayed hide runs on that
     * thread.
     */
    private final Handler handler = new Handler();

    /**
     * 所定時間の後にエリアを消すRunnable実装。
     */
    private final Runnable hideRunnable = new Runnable() {
        public void run() {
            if (fadeAfterDelay) {
                fadeOut();
            } else {
                hide();
            }
        }
    };

    /**
     * アニメーションが完了した際にエリアを消去するかのフラグ。
     */
    private boolean removeWhenDone = false;
    // 横向きモードのフラグ
    private final boolean horizontalMode;

    /**
     * デフォルトコンストラクタ。
     *
     * @param context コンテキスト。
     */
    public TapAreaIndicator(Context context) {
        this(context, true);
    }

    /**
     * 横表示かどうかを指定可能なコンストラクタ。
     *
     * @param context コンテキスト。
     * @param horizontal 横表示の場合のみtrue。
     */
    public TapAreaIndicator(Context context, boolean horizontal) {
        super();
        this.horizontalMode = horizontal;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams.alpha = 1.0f;
        // A toast-type window that is neither focusable nor touchable, so taps pass through to the
        // window below and the overlay only marks where the areas are.
        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // Combined with |= so any flags already set in the params stay set.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.format = PixelFormat.TRANSPARENT;

        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a LinearLayout and its main and menu areas RelativeLayouts, or
        // these casts fail.
        rootView = (LinearLayout) layoutInflater.inflate(R.layout.tap_area_indicator, null);
        mainArea = (RelativeLayout) rootView.findViewById(R.id.indicatorMainArea);
        firstIndicator = rootView.findViewById(R.id.firstAreaIndicator);
        secondIndicator = rootView.findViewById(R.id.secondAreaIndicator);
        thirdIndicator = rootView.findViewById(R.id.thirdAreaIndicator);
        fourthIndicator = rootView.findViewById(R.id.fourthAreaIndicator);
        // 縦横切り替え。
        if (this.horizontalMode) {
            // 横表示で使用しないレイアウトを消す。
            firstIndicator.setVisibility(View.GONE);
            secondIndicator.setVisibility(View.GONE);
        } else {
            // 縦表示で使用しないレイアウトを消す。
            thirdIndicator.setVisibility(View.GONE);
            fourthIndicator.setVisibility(View.GONE);
        }
        menuArea = (RelativeLayout) rootView.findViewById(R.id.indicatorMenuArea);
        menuArea.setVisibility(View.GONE);
        rootView.setVisibility(View.GONE);
        // The window is added right away but stays GONE until show or refresh makes it visible.
        windowManager.addView(rootView, windowParams);
    }

    private void removeView() {
        // The null check makes removal happen once, so later calls, such as a second
        // onAnimationEnd, do nothing.
        if (rootView != null) {
            windowManager.removeView(rootView);
            rootView = null;
        }
    }

    final void fadeOut() {
        if (canFadeArea()) {
            // The main area fades from 0.6 to 0 alpha over one second, and a visible menu area
            // fades from 0.9. Both report to this listener, so onAnimationEnd can run twice for
            // one fade-out.
            final AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 0f);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setAnimationListener(this);
            mainArea.startAnimation(alphaAnimation);
            if (canFadeSecondArea()) {
                final AlphaAnimation secondAlphaAnimation
                        = new AlphaAnimation(0.9f, 0f);
                secondAlphaAnimation.setDuration(1000);
                secondAlphaAnimation.setAnimationListener(this);
                menuArea.startAnimation(secondAlphaAnimation);
            }
        }
    }

    private boolean canFadeArea() {
        boolean result = false;
        if (rootView != null && rootView.getVisibility() == View.VISIBLE
                && mainArea != null) {
            final Animation animation = mainArea.getAnimation();
            // A started animation blocks a new one, so repeated calls don't restart a fade midway.
            // onAnimationEnd clears the finished animation so the next one can start.
            if (animation == null || !animation.hasStarted()) {
                result = true;
            }
        }
        return result;
    }

    private boolean canFadeSecondArea() {
        boolean result = false;
        // The menu area must also be visible itself, and only show makes it visible.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE && menuArea != null
                && menuArea.getVisibility() == View.VISIBLE) {
            final Animation animation = menuArea.getAnimation();
            if (animation == null || !animation.hasStarted()) {
                result = true;
            }
        }
        return result;
    }

    private void resetViews() {
        if (mainArea != null) {
            AnimationUtils.clearViewAnimation(mainArea);
        }
        if (menuArea != null) {
            AnimationUtils.clearViewAnimation(menuArea);
        }
        // Cancels any pending delayed hide so an old timer can't fade the freshly reset overlay.
        handler.removeCallbacks(hideRunnable);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * インジケータを消す。
     */
    public final void hide() {
        // Removes the window for good: rootView becomes null, so this instance can't be shown
        // again.
        resetViews();
        removeView();
    }

    /**
     * インジケータ領域のサイズを更新する。
     *
     * @param context コンテキスト。
     */
    public final void updateAreaSizes(final Context context) {
        // Returns without changes when any indicator view is missing from the layout.
        if (firstIndicator == null || secondIndicator == null || thirdIndicator == null
                || fourthIndicator == null) {
            return;
        }

        if (this.horizontalMode) {
            // In horizontal mode the left and right areas are as wide as the page padding and as
            // tall as the content.
            final int pagePadding = ViewerUtil.getPagePaddingSize(context);
            final int contentHeight = ViewerUtil.getContentHeight(context) ;

            // 左右領域の設定
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams) thirdIndicator.getLayoutParams();
            params.width = pagePadding;
            params.height = contentHeight;
            thirdIndicator.setLayoutParams(params);

            params
                    = (RelativeLayout.LayoutParams) fourthIndicator.getLayoutParams();
            params.width = pagePadding;
            params.height = contentHeight;
            fourthIndicator.setLayoutParams(params);
        } else {
            // In vertical mode only the heights of the top and bottom areas are set, and widths
            // keep their layout values.
            final int pagePadding = ViewerUtil.getPagePaddingSize(context);
            // 上下領域の設定
            RelativeLayout.LayoutParams params
                    = (RelativeLayout.LayoutParams)  firstIndicator.getLayoutParams();
            params.height = pagePadding;
            firstIndicator.setLayoutParams(params);
            params
                    = (RelativeLayout.LayoutParams)  secondIndicator.getLayoutParams();
            params.height = pagePadding;
            secondIndicator.setLayoutParams(params);
        }
    }

    /**
     * 遅延処理を取り消してフェードアウトを開始する。
     */
    public final void cancelAndFade() {
        // Unlike hideRunnable, this always fades whatever fadeAfterDelay holds. Nothing happens if
        // the overlay is hidden or a fade has already started.
        handler.removeCallbacks(hideRunnable);
        fadeOut();
    }

    /**
     * タップエリアが触れるようになったことを表示する。
     *
     * @param context コンテキスト。
     */
    public final void show(final Context context) {
        // Only a hidden overlay is refreshed and gets a new timer. Calling show while the overlay
        // is visible keeps the earlier timer running.
        if (rootView == null || rootView.getVisibility() != View.VISIBLE) {
            // 上部領域表示
            menuArea.setVisibility(View.VISIBLE);
            refresh(context);
            // Posted after refresh because refresh calls resetViews, which cancels pending hides,
            // so posting first would lose this timer.
            handler.postDelayed(hideRunnable, 7000);
        }

        // The fade-in starts only if no animation has started on the main area.
        if (canFadeArea()) {
            AnimationUtils.fadeInWithDuration(mainArea, 1000);
            if (canFadeSecondArea()) {
                AnimationUtils.fadeInWithDuration(menuArea, 1000);
            }
        }
        // With both flags set, the timer's fade-out ends by removing the window.
        removeWhenDone = true;
        fadeAfterDelay = true;
    }

    /**
     * フェードアウトを開始し、完了時のエリア消去を行わないようにする。
     */
    public final void stopHold() {
        fadeOut();
        // Cleared after the fade starts but before it ends, so when it ends the overlay is only
        // hidden and the window stays added for a later show.
        removeWhenDone = false;
    }

    /**
     * タップエリアインジケータを更新する。
     *
     * @param context コンテキスト。
     */
    public final void refresh(final Context context) {
        if (rootView != null && mainArea != null) {
            resetViews();
            updateAreaSizes(context);
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Clears only the area whose animation ended, so a new fade can start on it.
        if (mainArea.getAnimation() == animation) {
            mainArea.clearAnimation();
        } else if (menuArea.getAnimation() == animation) {
            menuArea.clearAnimation();
        }
        if (rootView != null) {
            // The end of either area's fade hides the whole overlay.
            rootView.setVisibility(View.GONE);
        }
        // Removal runs only if show set removeWhenDone and stopHold has not cleared it since.
        if (removeWhenDone) {
            removeView();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation arg0) {
        // NO-OP
    }

    @Override
    public void onAnimationStart(final Animation arg0) {
        // NO-OP
    }
}
