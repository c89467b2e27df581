/*
 * One cover cell of a grid row: it inflates the book_item layout, keeps its cover, badge, status
 * and title views, and reports a tap on its clickable area to the listener set by the row. A tap
 * is passed on only when both a listener and a contents ID are set, so a cell not yet bound
 * ignores taps.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeza.android.sh_bleach.R;

public class BookGridLineView$BookItemView extends RelativeLayout {
    /* package */ BookGridLineView$OnItemClickListener clickListener;    // クリックアクションリスナー
    /* package */ String contentsId;                    // コンテンツID
    private String seriesTitle;                            // 表示用shortTitle(ソートキー)
    private final ImageView coverView;
    private Bitmap coverBitmap;                            // 表紙のBitmap
    private final ImageView badgeView;                    // バッジ表示用ImageView
    private final ImageView statusView;                    // ステータス表示用
    private final TextView titleView;                    // 表示用タイトル

    /* package */ BookGridLineView$BookItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.book_item, this);
        coverView = (ImageView)findViewById(R.id.grid_image_cover);
        badgeView = (ImageView)findViewById(R.id.image_call_badge);
        statusView = (ImageView)findViewById(R.id.image_book_status);
        titleView = (TextView)findViewById(R.id.textview_title);

        View view = findViewById(R.id.layout_book_clickable_area);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null && contentsId != null) {
                    clickListener.onItemClick(contentsId);
                }
            }
        });
    }

    /**
     * Clears the ImageView before recycling so the view never draws a recycled bitmap; the field
     * is nulled, so a second call only clears the view.
     */
    public final void releaseCover() {
        coverView.setImageDrawable(null);
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    /**
     * INVISIBLE rather than GONE, so the title keeps its space and the cell height stays the same
     * between shelf types.
     */
    public final void setTitleVisible(boolean visible) {
        if (visible == false) {
            titleView.setVisibility(View.INVISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    /**
     * The bitmap given here is the one releaseCover later recycles.
     */
    public void setImageBitmap(Bitmap bitmap) {
        coverBitmap = bitmap;
        coverView.setImageBitmap(bitmap);
    }

    /**
     * Leaves coverBitmap as it was, so releaseCover still acts on the last bitmap set through
     * setImageBitmap.
     */
    public void setImageResource(int resId) {
        coverView.setImageResource(resId);
    }

    public void setOnItemClickListener(BookGridLineView$OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
        titleView.setText(this.seriesTitle);
    }
}
