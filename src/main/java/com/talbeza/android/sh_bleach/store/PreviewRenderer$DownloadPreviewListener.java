/*
 * Callback given the result code of a preview list download; 0 means success.
 */
package com.talbeza.android.sh_bleach.store;

interface PreviewRenderer$DownloadPreviewListener {
        public abstract void onDownloaded(int result);
    }
