/*
 * Cuts text to a line limit with an end ellipsis. Once an ellipsisMore string is set, it draws
 * that string after the cut last line and expands to the full text on tap. The expanded flag links
 * the parts: setMaxLines records the collapsed limit only while collapsed, expand and collapse
 * swap the limit and the ellipsis, and onDraw and the tap act only while collapsed with text
 * hidden.
 */
package com.talbeza.android.sh_bleach.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 複数行の末尾を省略表示するTextView。
 * 省略時に表示する文字列(ellipsisMore)が設定されていれば、省略されている間はそれを末尾に描き、
 * タップで全文を展開する。collapseで省略表示に戻す。
 */
public class TextViewMultilineEllipse extends TextView {
    /**
     * 全文を展開表示しているかどうか
     */
    public boolean expanded = false;
    /**
     * 省略時に末尾に表示する文字列
     */
    private String ellipsisMore = null;
    /**
     * ellipsisMoreを右寄せで描くかどうか
     */
    private boolean rightAlignEllipsisMore = false;
    /**
     * 省略表示時の最大行数
     */
    private int collapsedMaxLines;

    public TextViewMultilineEllipse(Context context) {
        this(context, null);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.END);
        collapsedMaxLines = getMaxLines();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded && ellipsisMore != null && isEllipsized()) {
                    expand();
                }
            }
        });
        // setOnClickListener makes the view clickable, so clicking is turned off again here;
        // setEllipsisMore turns it on only for a non-null string.
        setClickable(false);
    }

    @Override
    public void setMaxLines(int maxLines) {
        // While expanded, the new limit still applies now, but collapse later restores the limit
        // stored before expanding.
        if (!expanded) {
            collapsedMaxLines = maxLines;
        }
        super.setMaxLines(maxLines);
    }

    /**
     * 省略時に末尾に表示する文字列を設定する。設定するとタップで全文を展開できる。
     */
    public void setEllipsisMore(String ellipsisMore) {
        this.ellipsisMore = ellipsisMore;
        setClickable(ellipsisMore != null);
        invalidate();
    }

    /**
     * ellipsisMoreを右寄せで描くかどうかを設定する
     */
    public void setRightAlignEllipsizeMoreString(boolean rightAlign) {
        this.rightAlignEllipsisMore = rightAlign;
        invalidate();
    }

    /**
     * 全文を展開表示する
     */
    public void expand() {
        expanded = true;
        super.setMaxLines(Integer.MAX_VALUE);
        // Without the ellipsis every line is shown in full, and requestLayout then measures the
        // new height.
        setEllipsize(null);
        requestLayout();
        invalidate();
    }

    /**
     * 省略表示に戻す
     */
    public void collapse() {
        expanded = false;
        setEllipsize(TextUtils.TruncateAt.END);
        super.setMaxLines(collapsedMaxLines);
        requestLayout();
        invalidate();
    }

    /**
     * 最終行が省略されているかどうか
     */
    private boolean isEllipsized() {
        Layout layout = getLayout();
        if (layout == null || layout.getLineCount() == 0) {
            return false;
        }
        // With end truncation the hidden characters are counted on the last shown line, so a count
        // above zero means text was cut.
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (expanded || ellipsisMore == null || !isEllipsized()) {
            return;
        }
        Layout layout = getLayout();
        int lastLine = layout.getLineCount() - 1;
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        float moreWidth = paint.measureText(ellipsisMore);
        float x;
        if (rightAlignEllipsisMore) {
            x = getWidth() - getPaddingRight() - moreWidth;
        } else {
            // For example, a left padding of 8 and a last-line right edge of 200 place the string
            // at x = 208.
            x = getPaddingLeft() + layout.getLineRight(lastLine);
        }
        float y = getExtendedPaddingTop() + layout.getLineBaseline(lastLine);
        // Moving down by the last line's height puts the baseline one line lower; for example, top
        // 40 and bottom 60 shift it 20 pixels.
        if (rightAlignEllipsisMore) {
            // 最終行の下に描く
            y += layout.getLineBottom(lastLine) - layout.getLineTop(lastLine);
        }
        canvas.drawText(ellipsisMore, x, y, paint);
    }
}
