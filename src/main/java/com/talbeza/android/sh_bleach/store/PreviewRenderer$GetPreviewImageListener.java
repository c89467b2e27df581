/*
 * Callback told which request key and file name finished downloading.
 */
package com.talbeza.android.sh_bleach.store;

interface PreviewRenderer$GetPreviewImageListener {
        public abstract void onImageReady(String key, String filename);
    }
