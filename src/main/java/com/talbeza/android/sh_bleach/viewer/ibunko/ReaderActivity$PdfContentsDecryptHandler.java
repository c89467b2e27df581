/*
 * Handles decryption messages on the looper it is given. Message 1 decrypts the content at
 * pdfEncPath into pdfTmpPath and hands the book to the UI thread. Message 2 cancels by discarding
 * that file. Message 3 deletes decrypted PDFs under tmp/. Messages 1 and 2 share the activity's
 * pdfTmpPath and firstLoad flag, so a cancel queued while 1 runs is consumed by 1 itself.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.ibunko.BookInfo;
import com.talbeza.android.ibunko.Config;
import com.talbeza.android.sh_bleach.common.MGContentsManager;
import com.talbeza.android.sh_bleach.common.MGFileManager;
import com.talbeza.android.sh_bleach.common.MGNativeManager;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;

class ReaderActivity$PdfContentsDecryptHandler extends Handler {
    final ReaderActivity activity;

    public ReaderActivity$PdfContentsDecryptHandler(ReaderActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    /**
     * Clears firstLoad and deletes the temporary decrypted file, so the next message 1 must
     * decrypt again.
     */
    private void resetDecryption() {
        this.activity.firstLoad = false;
        MGFileManager.deleteFileAndBackup(this.activity.pdfTmpPath);
    }

    @Override
    public void handleMessage(Message message) {
        switch(message.what) {
            case 1: {
                BookInfo bookInfo = (BookInfo) Config.getInstance().getObject("BookInfo", null);
                if(bookInfo == null) {
                    Log.e("PUBLIS", "ReaderActivity:decryptContent bookInfo is null");
                    break;
                }

                MGFileManager fileManager = this.activity.fileManager;
                // An existing temporary file is reused, so decryption runs only when that file is
                // missing.
                if(!MGFileManager.fileExists(this.activity.pdfTmpPath)) {
                    MGPurchaseContentsManager purchaseManager = this.activity.purchaseManager5;
                    MGNativeManager.decryptContentData(MGContentsManager.readLicenseFile(bookInfo.contentId), this.activity.application.getContentKey().getBytes(), this.activity.pdfEncPath, this.activity.pdfTmpPath);
                }

                // A pending cancel request discards the decrypted file
                if(this.hasMessages(2)) {
                    this.removeMessages(2);
                    this.resetDecryption();
                    break;
                }

                // Opening is posted through runOnUiThread with the same BookInfo read above.
                this.activity.runOnUiThread(new ReaderActivity$PdfContentsDecryptHandler$1(this, bookInfo));
                break;
            }
            case 2: {
                this.resetDecryption();
                break;
            }
            case 3: {
                // Deletion still requires a stored BookInfo, though its value is not otherwise
                // used here.
                if(Config.getInstance().getObject("BookInfo", null) == null) {
                    Log.e("PUBLIS", "ReaderActivity:deleteAllPdfDecryptContents bookInfo is null");
                    break;
                }

                MGFileManager.cleanDirectory(MGFileManager.resolvePath("tmp/"), ".*.pdf");
                break;
            }
            default:
                break;
        }
    }
}
