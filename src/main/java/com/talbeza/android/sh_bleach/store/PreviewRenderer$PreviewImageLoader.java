/*
 * A worker thread drains the renderer's request queue one entry at a time. It downloads the head
 * entry, notifies that entry's listener, then removes it, touching the queue only under the
 * renderer's requestLock. When the queue is empty it clears the renderer's loader reference and
 * exits, so the next request starts a new thread.
 */
package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGConnectionManager;

import java.util.ArrayList;

class PreviewRenderer$PreviewImageLoader extends Thread {

        final PreviewRenderer renderer;
        final ArrayList<PreviewRenderer$PreviewImageLoader$RequestParam> requestQueue = new ArrayList<PreviewRenderer$PreviewImageLoader$RequestParam>();

        PreviewRenderer$PreviewImageLoader(PreviewRenderer renderer) {
            super();
            this.renderer = renderer;
        }

        /**
         * Peeks without removing. The head stays queued during its download, so startImageLoader
         * still treats that file name as a duplicate.
         */
        private PreviewRenderer$PreviewImageLoader$RequestParam takeRequest() {
            synchronized (renderer.requestLock) {
                return (requestQueue.size() <= 0 ? null : requestQueue.get(0));
            }
        }

        @Override
        public void run() {
            while (true) {
                PreviewRenderer$PreviewImageLoader$RequestParam param = takeRequest();
                // The download's response is not checked; the listener is called either way.
                MGConnectionManager.downloadTempCopy(param.url, param.fileName, renderer.fileManager);
                if (param.listener != null) {
                    param.listener.onImageReady(param.key, param.fileName);
                }

                synchronized (renderer.requestLock) {
                    if (requestQueue.size() > 0) {
                        requestQueue.remove(0);
                    }
                }
                // Emptiness is tested under requestLock after the removal. If a request arrived
                // meanwhile, the loop continues with it instead of exiting.
                synchronized (renderer.requestLock) {
                    if (requestQueue.size() == 0) {
                        renderer.clearImageLoader();
                        return;
                    }
                }
            }
        }
    }
