/*
 * Fetches one file of the current book over HTTP on a worker thread, unless a stored copy already
 * has a valid signature. The license URL is loaded once and cached in the activity's licenseId,
 * and the content URI is appended to it to form the request URL. Results fan out to
 * notifyDownloadFinish, notifyDownloaded and showDownloadError. For recoverable errors the URI
 * goes to the shared pendingUris list, which NetworkObserver drains on reconnect.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.MGConnectionManager;
import com.talbeza.android.sh_bleach.common.MGConnectionManager$MGResponse;
import com.talbeza.android.sh_bleach.common.MGContentsManager$LoadLicenseSortMode;
import com.talbeza.android.sh_bleach.common.MGContentsManager$MGLicense;

import java.io.File;

class ReaderActivity$HttpGetTask implements Runnable {
    final ReaderActivity activity;
    /**
     * The file's path within the book, used both as the local name under the content id folder and
     * as the suffix of the request URL.
     */
    final String contentUri;

    ReaderActivity$HttpGetTask(ReaderActivity activity, String contentUri) {
        super();
        this.activity = activity;
        this.contentUri = contentUri;
    }

    @Override
    public void run() {
        BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
        if(bookInfo == null) {
            Log.e("PUBLIS", "ReaderActivity:getContentsByHttpGet() bookInfo is null");
        }
        else {
            String contentId = bookInfo.contentId;
            // The start notice is sent before the signature check, so a file that is already
            // stored still gets a start and finish pair.
            ReaderActivity.notifyDownloadStart(this.activity, contentId, this.contentUri);
            String filePath = contentId + File.separatorChar + this.contentUri;
            if(this.activity.fileManager.isSignatureValid(filePath)) {
                ReaderActivity.notifyDownloadFinish(this.activity, contentId, this.contentUri);
            }
            else {
                // Only a task that finds licenseId null loads the license, and later tasks reuse
                // the cached URL.
                if(this.activity.licenseId == null) {
                    MGContentsManager$MGLicense license = this.activity.purchaseManager5.loadLicense(contentId, MGContentsManager$LoadLicenseSortMode.NONE);
                    this.activity.licenseId = license.url;
                }

                // A null response maps to -4. Otherwise the response's error code is parsed into
                // the same result scale.
                MGConnectionManager$MGResponse response = MGConnectionManager.getContent(this.activity.licenseId + this.contentUri, filePath, null, false, true, this.activity.fileManager);
                int result = response == null ? -4 : MGConnectionManager.parseErrorCode(response.errorCode);
                // A successful result is replaced by the result of copying the file into place.
                if(ReaderActivity.isSucceeded(result)) {
                    result = ReaderActivity.ensureFileCopied(this.activity, filePath);
                }

                // The finish notice is sent for every result that is not recoverable.
                if(!MGConnectionManager.isRecoverableError(result)) {
                    ReaderActivity.notifyDownloadFinish(this.activity, contentId, this.contentUri);
                }

                if(ReaderActivity.isSucceeded(result)) {
                    ReaderActivity.notifyDownloaded(this.activity, contentId, this.contentUri);
                }
                else {
                    // A recoverable failure is parked in pendingUris once, with no duplicates,
                    // while MGConnectionManager.isEnabled() is true; when it is false the fetch
                    // starts again at once. The list is locked because NetworkObserver iterates
                    // and clears it under the same lock.
                    if(MGConnectionManager.isRecoverableError(result)) {
                        synchronized(this.activity.pendingUris) {
                            if(MGConnectionManager.isEnabled()) {
                                if(!this.activity.pendingUris.contains(this.contentUri)) {
                                    this.activity.pendingUris.add(this.contentUri);
                                }
                            }
                            else {
                                ReaderActivity.getContentsByHttpGet(this.activity, this.contentUri);
                            }
                        }
                    }
                    else {
                        // Any other failure shows a download error for this file.
                        ReaderActivity.showDownloadError(this.activity, contentId, this.contentUri);
                    }
                }
            }
        }
    }
}
