/*
 * A low-priority background thread downloads one file into the temporary store through the
 * renderer's file manager. It then reports a numeric result to its listener on that same thread,
 * not the caller's.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;

class PreviewRenderer$DownloadPreviewTask extends Thread {

        final PreviewRenderer renderer;
        private final PreviewRenderer$DownloadPreviewListener listener;
        private final String url;
        private final String fileName;

        public PreviewRenderer$DownloadPreviewTask(PreviewRenderer renderer,
                                    PreviewRenderer$DownloadPreviewListener listener, String url, String filename) {
            super();
            this.renderer = renderer;
            this.listener = listener;
            this.url = url;
            this.fileName = filename;
            // Set before start, so the whole download runs at the lowest thread priority.
            this.setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // Blocks this thread until the download ends; fileName is the name the copy is saved
            // under.
            MGConnectionManager$MGResponse response = MGConnectionManager.downloadTempCopy(this.url, this.fileName, renderer.fileManager);
            // A null response is reported as -4. Otherwise the listener gets parseErrorCode's
            // value for the error code, where 0 means the download succeeded.
            int error = response == null ? -4 : MGConnectionManager.parseErrorCode(response.errorCode);
            if (listener != null) {
                listener.onDownloaded(error);
            }
        }
    }
