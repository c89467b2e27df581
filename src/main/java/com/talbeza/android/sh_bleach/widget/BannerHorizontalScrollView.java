/*
 * Runs a strip of banner images that scrolls by itself and ignores touch. When the window becomes
 * visible, it sizes each banner from the window size, fills the inner LinearLayout with one
 * ImageView per requestImages entry and starts scrollRunnable through the Handler. When the window
 * is hidden, it resets the position and removes the callback. scrollRunnable moves 6 pixels every
 * 30 ms until one banner width has passed, then waits scrollInterval ms and wraps to the start
 * after the last banner. setImage and onClick both use currentIndex and scrolling to map the left
 * and right slots to requestImages entries.
 */
package com.talbeza.android.sh_bleach.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * リンク広告のスクロールViewです。
 */
public class BannerHorizontalScrollView extends HorizontalScrollView implements View.OnClickListener {
    /**
     * XML attribute names, read with a null namespace in the constructor.
     */
    private final String scrollIntervalAttribute = "scrollInterval";
    private final String scrollDeltaAttribute = "scrollDelta";

    /**
     * Pixels moved per 30 ms frame.
     */
    private final int scrollStep = 6;
    int addedImageCount = 0;

    Context context;
    Handler handler = null;
    /**
     * Delay in ms between banner moves; it stays 0 when the attribute is absent, so the next move
     * is posted with no delay.
     */
    private int scrollInterval = 0;
    /**
     * Current x scroll position in pixels; the scrollDelta attribute only sets its starting value.
     */
    int scrollOffset = 0;

    ArrayList<BannerHorizontalScrollView$RequestImage> requestImages = null;
    // 画像のサイズ,現在の表示位置
    int imageWidth = 0;
    /**
     * Default size, used until onWindowVisibilityChanged recomputes it from the window size.
     */
    int imageHeight = 60;
    /**
     * True while a move is in progress; onClick and setImage return at once in that case.
     */
    boolean scrolling = false;
    /**
     * Number of moves completed since the last wrap; the running move stops once scrollOffset
     * passes imageWidth * (currentIndex + 1).
     */
    int currentIndex = 0;

    /**
     * attrs must be non-null, as it is when the view is inflated from XML, and both attributes
     * must parse as integers or Integer.valueOf throws NumberFormatException.
     */
    public BannerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSmoothScrollingEnabled(true); // 滑らかな表示を行うか

        this.context = context;
        // The Handler is bound to the Looper of the constructing thread, so scrollRunnable runs on
        // that thread.
        handler = new Handler();

        // Attributeから設定値を読み込む
        String interval = attrs.getAttributeValue(null, scrollIntervalAttribute);
        if (interval != null) {
            scrollInterval = Integer.valueOf(interval);
        }
        String delta = attrs.getAttributeValue(null, scrollDeltaAttribute);
        if (delta != null) {
            scrollOffset = Integer.valueOf(delta);
        }
        imageWidth = 160;
    }

    /*
     * handlerを利用したスクロールアニメーション。
     */
    final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // When the strip holds exactly one view per request, a second copy of every banner is
            // appended. Later runs see the doubled count and skip this block.
            if(((LinearLayout) getChildAt(0)).getChildCount() == requestImages.size()){
                LinearLayout layoutLeft = (LinearLayout) getChildAt(0);
                for (BannerHorizontalScrollView$RequestImage requestImage : requestImages) {
                    if (requestImage.bitmap != null) {
                        ImageView bannerImageView = new ImageView(context);
                        bannerImageView.setImageBitmap(requestImage.bitmap);
                        bannerImageView.setOnClickListener(BannerHorizontalScrollView.this);
                        bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        layoutLeft.addView(bannerImageView, new FrameLayout.LayoutParams(imageWidth, imageHeight));
                        addedImageCount++;
                    } else {
                        ImageView bannerImageView = new ImageView(context);
                        bannerImageView.setImageResource(requestImage.resourceId);
                        bannerImageView.setOnClickListener(BannerHorizontalScrollView.this);
                        bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        layoutLeft.addView(bannerImageView, new FrameLayout.LayoutParams(imageWidth, imageHeight));
                        addedImageCount++;
                    }
                }
            }

            // Viewを移動させる
            scrollOffset += scrollStep;
            // With imageWidth 160, a start at 0 and currentIndex 0, the strip scrolls to 6, 12,
            // ..., 156. The next step gives 162, which is past 160 and ends the move; the next
            // move continues from 162 toward 320.
            if (scrollOffset <= imageWidth * (currentIndex + 1)) {
                if (!scrolling) {
                    scrolling = true;
                }
                scrollTo(scrollOffset, getScrollY());

                // At 6 pixels per 30 ms, a 540-pixel banner takes 90 frames, about 2.7 s.
                handler.postDelayed(this, 30);
            } else {
                scrolling = false;

                // 次回スクロールのために変数を変更
                currentIndex++;
                // With 3 requests, the third move brings currentIndex to 3, so the strip jumps
                // back to offset 0 and both counters restart.
                if(currentIndex == requestImages.size()){ // 次回が最初の画像ページ
                    scrollTo(0, 0);
                    currentIndex = 0;
                    scrollOffset = 0;
                }
                scheduleScroll();
            }
        }
    };

    final void scheduleScroll() {
        handler.postDelayed(scrollRunnable, scrollInterval);
    }

    @Override
    public void onClick(View v) {
        // Clicks during a move are ignored.
        if (scrolling) {
            return;
        }

        // クリックした場所に応じて、左右の画像の情報を取り出す
        BannerHorizontalScrollView$RequestImage linkInfo;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The clicked view's left edge on screen is compared with half this view's width. That
        // side is then mapped to request 0 or 1 depending on whether currentIndex is 0. At least
        // two requests must exist, or get(1) throws IndexOutOfBoundsException.
        if (location[0] < getWidth() / 2) { // 左をクリックした場合
            if (currentIndex == 0) {
                linkInfo = requestImages.get(0);
            } else {
                linkInfo = requestImages.get(1);
            }
        } else { // 右をクリックした場合
            if (currentIndex == 0) {
                linkInfo = requestImages.get(1);
            } else {
                linkInfo = requestImages.get(0);
            }
        }
    }

    /**
     * Returning false leaves touch events unconsumed by the scroll view, so only scrollTo calls
     * move the strip.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // まったく動かないように
        return false;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE) {
            // The Context must be an Activity. For a 1080 x 1920 window each banner becomes 540 x
            // 230 pixels, because 1920 * 0.12 = 230.4 is truncated.
            imageWidth = (int)(((Activity)context).getWindow().getDecorView().getWidth() * 0.5);
            imageHeight = (int)(((Activity)context).getWindow().getDecorView().getHeight() * 0.12);
            // Clears the strip, then appends one view per request. requestImages must be set
            // before the view first becomes visible.
            ((LinearLayout) getChildAt(0)).removeAllViews();
            for (BannerHorizontalScrollView$RequestImage requestImage : requestImages) {
                ImageView bannerImageView = new ImageView(context);
                if (requestImage.bitmap != null) {
                    bannerImageView.setImageBitmap(requestImage.bitmap);
                } else {
                    bannerImageView.setImageResource(requestImage.resourceId);
                }
                bannerImageView.setOnClickListener(this);
                bannerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ((LinearLayout) getChildAt(0)).addView(bannerImageView, new FrameLayout.LayoutParams(imageWidth, imageHeight));
                addedImageCount++;
            }

            // スクロールの開始
            scheduleScroll();
        } else {
            // 表示位置を元に戻す
            currentIndex = 0;
            // Removing the pending runnable stops the animation; without this, frames would keep
            // posting while the window is hidden.
            scrollOffset = 0;
            scrollTo(0, 0);

            // スクロール状態を解除し、スクロール用ハンドラを削除する
            scrolling = false;
            handler.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    /**
     * Replaces the image in the LEFT or RIGHT slot. It does nothing while scrolling or before any
     * banner views exist.
     */
    public void setImage(Bitmap bitmap, BannerHorizontalScrollView$Position position) {
        // スクロール中は何もしない
        if (scrolling) {
            return;
        }

        // 画像取り出し
        LinearLayout layout = (LinearLayout) getChildAt(0);
        final int childCount = layout.getChildCount();
        if(childCount == 0){
            return;
        }
        // The existing ImageViews are kept and reattached below, so only their bitmaps change.
        ImageView[] imageViews = new ImageView[childCount];
        for (int i = 0; i < childCount; ++i) {
            imageViews[i] = (ImageView)layout.getChildAt(i);
        }

        // セットする位置を設定
        if (position == BannerHorizontalScrollView$Position.LEFT) {
            // With more than two views the strip holds the appended copies, so index 2 mirrors
            // index 0 and index 3 mirrors index 1.
            imageViews[0].setImageBitmap(bitmap);

            if (childCount > 2) {
                imageViews[2].setImageBitmap(bitmap);
            } else {
                // Before the copies exist, the bitmap is stored in requestImages, so the copies
                // scrollRunnable appends later use it. The entry chosen depends on currentIndex
                // being 0, as in onClick.
                if (currentIndex != 0) {
                    requestImages.get(1).bitmap = bitmap;
                } else {
                    requestImages.get(0).bitmap = bitmap;
                }
            }
        } else {
            imageViews[1].setImageBitmap(bitmap);
            if (childCount > 2) {
                imageViews[3].setImageBitmap(bitmap);
            } else {
                if (currentIndex == 0) {
                    requestImages.get(1).bitmap = bitmap;
                } else {
                    requestImages.get(0).bitmap = bitmap;
                }
            }
        }

        // 再セット
        layout.removeAllViews();;
        // Each view is re-added with layout params built from the current imageWidth and
        // imageHeight.
        for (int i = 0; i < childCount; ++i) {
            ImageView iv = imageViews[i];
            iv.setOnClickListener(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(iv, new FrameLayout.LayoutParams(imageWidth, imageHeight));
        }
    }
}
