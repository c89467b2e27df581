/*
 * Callback handed each ready preview's path together with its image view.
 */
package com.talbeza.android.sh_bleach.store;

import android.widget.ImageView;

interface PreviewRenderer$PreviewLoadedListener {
        public abstract void onImageLoaded(String info, ImageView view);
    }
