/*
 * A background task that fetches one page of the contents list and then hands the result to its
 * executor's paging methods. doInBackground makes the network request and writes the JSON under a
 * new file name. onPostExecute, on the main thread, classifies the response code: 0 or 11 advances
 * paging and applies the page, and any other code goes to handlePageError. onCancelled and a
 * cancelled post-execute both report -7 with no response. Every callback first calls clearTask, so
 * the executor's task reference is released on each path.
 */
package com.talbeza.android.sh_bleach.common;

import android.os.AsyncTask;

import com.talbeza.android.sh_bleach.common.connect.ConnectV1Contents;

import java.util.UUID;

class MGPurchaseContentsManager$UpdateContentsListExecutor$2 extends AsyncTask<Object, Object, Object> {
    final String contentsId;
    final MGPurchaseContentsManager$UpdateContentsListExecutor executor;
    final boolean forceUpdate;
    final boolean useSlimConfig;

    MGPurchaseContentsManager$UpdateContentsListExecutor$2(MGPurchaseContentsManager$UpdateContentsListExecutor executor, String contentsId, boolean useSlimConfig, boolean forceUpdate) {
        this.executor = executor;
        this.contentsId = contentsId;
        this.useSlimConfig = useSlimConfig;
        this.forceUpdate = forceUpdate;
    }

    protected Object doInBackground(Object... params) {
        // Priority 1 is Thread.MIN_PRIORITY, so the network request yields to other threads of the
        // process.
        Thread.currentThread().setPriority(1);
        // The slim tag group (lower-cased) and the storefront tags are sent only when
        // useSlimConfig is set, otherwise null. A random UUID is appended to
        // CONTENTS_LIST_JSON_DIR so each request writes its own file and successive pages do not
        // overwrite one another.
        return ConnectV1Contents.requestContents(this.executor.purchaseManager.context, this.executor.requestUrl, "SHXM03A", "1.0.4", this.contentsId, SLIM_CONFIG.supportedFormats, this.useSlimConfig ? SLIM_CONFIG.defaultTagGroup.toString().toLowerCase() : null, this.useSlimConfig ? SLIM_CONFIG.storeFrontTags : null, null, this.executor.requestOption, MGPurchaseContentsManager.CONTENTS_LIST_JSON_DIR + UUID.randomUUID().toString());
    }

    public void onCancelled() {
        MGPurchaseContentsManager$UpdateContentsListExecutor.clearTask(this.executor);
        // Cancellation reports -7 to the executor's reply with a null response.
        MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.executor, -7, this.executor.reply, null);
    }

    protected void onPostExecute(Object result) {
        MGConnectionManager$MGResponse response = (MGConnectionManager$MGResponse) result;
        int errorCode;
        MGPurchaseContentsManager$UpdateContentsListExecutor.clearTask(this.executor);
        // Once a stop has been requested, nothing is reported and no further page is requested.
        if (!this.executor.stopRequested) {
            if (isCancelled()) {
                MGPurchaseContentsManager$UpdateContentsListExecutor.finishWithResult(this.executor, -7, this.executor.reply, null);
                return;
            }
            // A missing response becomes an empty response with a null code and error -4, so the
            // error path below still receives a non-null response object.
            if (response == null) {
                response = new MGConnectionManager$MGResponse();
                response.errorCode = null;
                errorCode = -4;
            } else {
                errorCode = MGConnectionManager.parseErrorCode(response.errorCode);
            }
            // Code 11 is handled like success but with an empty page.
            if (errorCode == 0 || 11 == errorCode) {
                String jsonFile = response.storeKey;
                int pageCount = response.totalPages;
                // For code 11 the stored JSON key is replaced by the fixed name "empty_v1_json".
                // The page count is set so the current page is the last one: requested index 2
                // gives pageCount 3.
                if (errorCode == 11) {
                    jsonFile = "empty_v1_json";
                    pageCount = this.executor.getRequestedPageIndex() + 1;
                }
                MGPurchaseContentsManager$UpdateContentsListExecutor.setPageCount(this.executor, pageCount);
                // Both indices are read here, before advancePageIndex runs, and passed to applyPage as
                // they stand at this point.
                int requestedPageIndex = this.executor.getRequestedPageIndex();
                int nextPageIndex = this.executor.getNextPageIndex();
                MGPurchaseContentsManager$UpdateContentsListExecutor.advancePageIndex(this.executor);
                // isLastPage is evaluated after advancePageIndex, so it reflects the index that
                // has already moved on.
                boolean emptyFlag = MGPurchaseContentsManager$UpdateContentsListExecutor.isLastPage(this.executor);
                MGPurchaseContentsManager$UpdateContentsListExecutor.requestNextPage(this.executor, emptyFlag, response);
                MGPurchaseContentsManager$UpdateContentsListExecutor.applyPage(this.executor, jsonFile, response, this.forceUpdate, emptyFlag, requestedPageIndex, nextPageIndex);
                return;
            }
            // Every other code, including the -4 set above for a null response, goes to the page
            // error handler.
            MGPurchaseContentsManager$UpdateContentsListExecutor.handlePageError(this.executor, errorCode, response, this.forceUpdate);
        }
    }
}
