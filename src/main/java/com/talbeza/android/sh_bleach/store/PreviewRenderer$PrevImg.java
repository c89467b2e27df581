/*
 * One preview image awaiting delivery: its cache path, the view it belongs to, and whether its
 * file is ready yet.
 */
package com.talbeza.android.sh_bleach.store;

import android.widget.ImageView;

class PreviewRenderer$PrevImg {
        final String path;
        final ImageView imageView;
        boolean loaded;

        PreviewRenderer$PrevImg(String path, ImageView view) {
            this.path = path;
            imageView = view;
            loaded = false;
        }
    }
