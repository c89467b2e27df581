/*
 * Immutable queue entry for the image loader thread. It holds the URL to fetch, the name to save
 * under, the key handed back to the listener, and the view it was queued for. fileName doubles as
 * the duplicate check in startImageLoader.
 */
package com.talbeza.android.sh_bleach.store;

import android.widget.ImageView;

class PreviewRenderer$PreviewImageLoader$RequestParam {
        final PreviewRenderer$PreviewImageLoader loader;
        final String key;
        final String url;
        final String fileName;
        final ImageView imageView;
        final PreviewRenderer$GetPreviewImageListener listener;

        PreviewRenderer$PreviewImageLoader$RequestParam(PreviewRenderer$PreviewImageLoader loader, String key, String url, String fileName,
                            ImageView imageView, PreviewRenderer$GetPreviewImageListener listener) {
            this.loader = loader;
            this.key = key;
            this.url = url;
            this.fileName = fileName;
            this.imageView = imageView;
            this.listener = listener;
        }
    }
