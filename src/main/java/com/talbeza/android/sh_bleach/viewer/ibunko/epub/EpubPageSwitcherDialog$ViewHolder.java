package com.talbeza.android.sh_bleach.viewer.ibunko.epub;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one gallery item.
 */
class EpubPageSwitcherDialog$ViewHolder {
    final EpubPageSwitcherDialog dialog;
    /**
     * 1-based page number shown by this item.
     */
    int        page;
    /**
     * Filled once when the item view is inflated and kept with the view; only page changes on each
     * getView.
     */
    ImageView  imageView;
    TextView   pageLabel;
    FrameLayout container;

    EpubPageSwitcherDialog$ViewHolder(EpubPageSwitcherDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
