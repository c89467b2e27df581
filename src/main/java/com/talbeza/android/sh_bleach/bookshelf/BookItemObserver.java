/*
 * Keeps one shelf cover view and its read button in step with one content's purchase and download
 * status. It registers with both managers when created, and bind sets the content id, bitmap and
 * view type, then renders the cover and the button label. Manager notifications can come from any
 * thread, so update filters them and posts a redraw to the Handler's thread, checking again there.
 * release unregisters it, and after that every notification is ignored.
 */
package com.talbeza.android.sh_bleach.bookshelf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.talbeza.android.sh_bleach.R;
import com.talbeza.android.sh_bleach.common.MGDownloadServiceManager;
import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;
import com.talbeza.android.sh_bleach.common.MGPurchaseContentsManager;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$DownloadingInfo$NotifyType;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

class BookItemObserver implements Observer
{
    final View itemView;
    private final Button readButton;
    private final MGPurchaseContentsManager purchaseManager;
    private final MGDownloadServiceManager downloadManager;

    /**
     * Volatile because update reads these fields on the notifying thread while bind and release
     * write them on the UI thread.
     */
    volatile String contentsId;
    volatile Bitmap coverBitmap;
    volatile int viewIndex;
    volatile BookshelfCoverViewRenderer$ViewType viewType;
    volatile boolean released = false;

    /**
     * Created with the constructing thread's Looper, so the object must be built on a thread that
     * has one, and redraws run on that thread.
     */
    private final Handler handler = new Handler();

    BookItemObserver(View itemView, Button readButton,
            MGPurchaseContentsManager purchaseManager, MGDownloadServiceManager downloadManager) {
        this.readButton = readButton;
        this.itemView = itemView;
        this.purchaseManager = purchaseManager;
        this.downloadManager = downloadManager;
        this.purchaseManager.addObserver(this);
        this.downloadManager.addObserver(this);
    }

    // コンテンツの状態に応じて読むボタンの表示を切り替えます
    private void updateReadButton(MGOnlineContentsListItem item) {

        if (item == null) {
            Log.e("PUBLIS", "BookItemObserver:updateReadButton() item == null");
        } else if (this.readButton != null) {
            // When the item matches status flags 192, the button shows the category label at 14sp;
            // otherwise it shows the alternative string at 9sp. A null item only logs, leaving the
            // button unchanged.
            boolean isOpen =  item.matchesStatusFlags(192);
            if (isOpen) {
                this.readButton.setTextSize(14);
                this.readButton.setText(ShelfUtils.getCategoryStringId(this.contentsId));
            } else {
                this.readButton.setTextSize(9);
                this.readButton.setText(R.string.mg_shelf_view_to_webhealf_text);
            }
        }
    }
    
    private boolean shouldNotify(ObserverNotificationInfo info){
        // Only status changes for this content id count, or download events for it whose type is
        // finished file; progress and other download events are ignored.
        if (ObserverNotificationInfo$ObserverType.CONTENTS_STATUS_CHANGED_OBSERVER == info.observerType
                || ObserverNotificationInfo$ObserverType.DOWNLOADING_OBSERVER == info.observerType) {
            switch (info.observerType) {
            case CONTENTS_STATUS_CHANGED_OBSERVER:
                if (info.contentsStatusInfo.contentId.equals(this.contentsId)) {
                    return true;
                }
                break;
            case DOWNLOADING_OBSERVER:
            default:
                ObserverNotificationInfo$DownloadingInfo downloadingInfo = info.downloadingInfo;
                if (downloadingInfo.contentId.equals(this.contentsId) &&
                        ObserverNotificationInfo$DownloadingInfo$NotifyType.DOWNLOADINGINFO_DOWNLOAD_FINISH_FILE == downloadingInfo.notifyType) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void release() {
        // The flag is set before unregistering, so a runnable already posted by update sees it and
        // skips the redraw.
        this.released = true;
        this.coverBitmap = null;
        this.purchaseManager.deleteObserver(this);
        this.downloadManager.deleteObserver(this);
    }

    public final void bind(String contentsId, Bitmap coverBitmap, BookshelfCoverViewRenderer$ViewType viewType, int viewIndex) {
        this.contentsId = contentsId;
        this.viewType = viewType;
        this.viewIndex = viewIndex;
        this.coverBitmap = coverBitmap;
        // A null id is stored as "", so later equals checks in shouldNotify compare against a
        // non-null value.
        if (this.contentsId == null) {
            this.contentsId = "";
        }
        ShelfConfig.coverRenderer.render(this.itemView, this.coverBitmap, contentsId, this.viewType, this.viewIndex);
        updateReadButton(MGPurchaseContentsManager.getOnlineItem(this.contentsId));
    }

    @Override
    public void update(Observable observable, Object data)
    {
        // Notifications before the first bind, while contentsId is still null, or after release
        // are dropped.
        if (this.released || this.contentsId == null) {
            return;
        }
        
        // Assumes both observed managers pass an ObserverNotificationInfo as data.
        final ObserverNotificationInfo info = (ObserverNotificationInfo)data;
        
        if (shouldNotify(info)){
            handler.post(new Runnable(){
                @Override
                public void run() {
                    // Checked again on the handler thread because release or bind may have run
                    // between posting and running.
                    if (!released && shouldNotify(info)){
                        ShelfConfig.coverRenderer.render(itemView, coverBitmap, contentsId, viewType, viewIndex);
                        MGOnlineContentsListItem item = MGPurchaseContentsManager.getOnlineItem(contentsId);
                        updateReadButton(item);
                    }
                }
            });
        }
    }
}
