/*
 * Posted to the main-thread handler, it reports one look-inside response to the owning runnable's
 * listener. A non-null response gives the parsed error code and body; a null response gives -4
 * with no body. The purchased date is always passed as null.
 */
package com.talbeza.android.sh_bleach.common;

class MGTaskManager$LookInsideOrderConnectionRunnable$ResultPoster implements Runnable {
    final MGConnectionManager$MGResponse response;
    final MGTaskManager$LookInsideOrderConnectionRunnable runnable;
    
    MGTaskManager$LookInsideOrderConnectionRunnable$ResultPoster(MGTaskManager$LookInsideOrderConnectionRunnable runnable, MGConnectionManager$MGResponse response) {
        this.runnable = runnable;
        this.response = response;
    }
    
    /**
     * 通信結果をListenerに通知する。
     */
    @Override
    public void run() {
        if (response != null) {
            int result = MGConnectionManager.parseErrorCode(response.errorCode);
            if (runnable.listener != null) {
                runnable.listener.onResult(result, response.body, null, runnable.contentId, runnable.reqInfo);
            }
        } else {
            if (runnable.listener != null) {
                runnable.listener.onResult(-4, null, null, runnable.contentId, runnable.reqInfo);
            }
        }
    }
}
