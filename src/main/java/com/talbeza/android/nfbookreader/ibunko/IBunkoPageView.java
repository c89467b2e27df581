/*
 * A PageView that sets its minimum dynamic scale from StaticConfig and reads the current BookInfo
 * from Config when it is built. Both constructors run the same setup. It stores a listener set
 * from outside, and onPostLayout() does nothing.
 */
package com.talbeza.android.nfbookreader.ibunko;

import android.content.Context;
import android.util.AttributeSet;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.nfbookreader.PageView;
import com.talbeza.android.nfbookreader.StaticConfig;

/**
 * A common PageView for iBunko.
 */
public class IBunkoPageView extends PageView {
    private BookInfoUpdateListener bookInfoUpdateListener = null;
    private BookInfo bookInfo;

    public IBunkoPageView(Context context) {
        super(context);
        initView();
    }

    public IBunkoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * bookInfo is assigned only here, so each view keeps the BookInfo present in Config at
     * construction.
     */
    private void initView() {
        setMinDynamicScale(StaticConfig.zoomScale);
        bookInfo = (BookInfo) Config.getInstance().get("BookInfo");
    }

    public void setBookInfoUpdateListener(BookInfoUpdateListener listener) {
        bookInfoUpdateListener = listener;
    }

    @Override
    protected final void onPostLayout() {
    }
}
