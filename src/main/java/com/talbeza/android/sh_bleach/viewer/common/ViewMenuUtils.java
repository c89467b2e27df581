/*
 * Draws the seek bar thumb as a bitmap of a small inflated view that shows the page position, and
 * picks the progress drawable that matches the reading direction. createSeekThumb renders the view
 * through its drawing cache into a drawable. Callers can pass the returned view back on later
 * calls to reuse it instead of inflating a new one.
 */
package com.talbeza.android.sh_bleach.viewer.common;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.ibunko.BookInfo$PageDirection;
import com.talbeza.android.sh_bleach.R;

public class ViewMenuUtils {
    /**
     * シークバー用thumbを生成し、現在のページを表示する
     * @param context コンテキスト
     * @param currentPage 現在のページ数
     * @param totalPage 全ページ数
     * @param seekBar 対象のシークバー
     * @param thumb 元となるthumbView(nullなら新規作成)
     * @return 作成したViewを返す。
     */
    public static View createSeekThumb(Context context, int currentPage, int totalPage, SeekBar seekBar, View thumb) {
        // With the form fixed to FRACTION, the text always takes the default branch; for example,
        // page 12 of 240 shows "12/240".
        ViewMenuUtils$PageNumberForm form = ViewMenuUtils$PageNumberForm.FRACTION;
        if (thumb == null) {
            thumb = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.viewer_seekbar_thumb, null);
            thumb.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            thumb.setDrawingCacheEnabled(true);
        }
        TextView pageText = (TextView) thumb.findViewById(R.id.slider_thumb_text);
        String text;
        switch (form) {
            case PERCENT:
                text = new String(Integer.toString(currentPage) + "%");
                break;
            default:
                text = new String(Integer.toString(currentPage) + "/" + Integer.toString(totalPage));
                break;
        }
        pageText.setText(text);
        // The view is measured and laid out before its drawing cache is read, so the cached bitmap
        // has a size. invalidate marks the old cache stale so the new text is drawn.
        thumb.measure(thumb.getMeasuredWidth(), thumb.getMeasuredHeight());
        thumb.layout(0, 0, thumb.getMeasuredWidth(), thumb.getMeasuredHeight());
        thumb.invalidate();
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(metrics);
        BitmapDrawable drawable = new BitmapDrawable(thumb.getDrawingCache());
        // Setting the display's density keeps the bitmap from being scaled as if it had the
        // default density.
        drawable.setTargetDensity(metrics);
        // Only the pair -1, -1 makes the thumb fully transparent and so hides it; any other pair,
        // even with one value at -1, makes it opaque.
        if (currentPage == -1 && totalPage == -1) {
            drawable.setAlpha(0);
        } else {
            drawable.setAlpha(255);
        }
        seekBar.setThumb(drawable);
        seekBar.setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.viewer_seekbar_thumb_offset));
        // レイアウトをずらして戻し、thumbの再描画を促す
        seekBar.layout(seekBar.getLeft() - 1, seekBar.getTop(), seekBar.getRight(), seekBar.getBottom());
        seekBar.layout(seekBar.getLeft() + 1, seekBar.getTop(), seekBar.getRight(), seekBar.getBottom());
        return thumb;
    }

    public static void setSeekBarDirection(Context context, SeekBar seekBar, BookInfo$PageDirection direction) {
        // Any direction other than TO_LEFT, null included, gets the to-right drawable.
        if (direction == BookInfo$PageDirection.TO_LEFT) {
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.viewer_seekbar_progress_to_left));
        } else {
            seekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.viewer_seekbar_progress_to_right));
        }
    }
}
