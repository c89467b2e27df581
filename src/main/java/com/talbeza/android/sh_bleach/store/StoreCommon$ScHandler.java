/*
 * Defers store UI work by queuing messages on the Looper of the thread that creates it. Each
 * request method first removes pending messages of all four codes, then queues one new message
 * with zero delay. handleMessage switches on the code. A viewer request carries a ViewerStartInfo
 * and starts either the streaming viewer or the normal viewer, using the managers held by the
 * owning StoreCommon. The two sign-in codes call back into StoreCommon to show the matching
 * dialog.
 */
package com.talbeza.android.sh_bleach.store;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

class StoreCommon$ScHandler extends Handler {

    /**
     * This is the owning StoreCommon: its context and managers feed the viewer start, and it shows
     * the sign-in dialogs.
     */
    final StoreCommon common;

    /** エラー通知. */
    private final int msgInfo;
    /** ビューワー起動. */
    private final int msgViewer;
    /** サインイン促しダイアログ(一括購入用). */
    private final int msgUrgeBulk;
    /** サインイン促しダイアログ(定期購読用). */
    private final int msgUrgeSubscription;

    /**
     * The codes 0 to 3 set here are the same values that the request methods write into
     * Message.what and that handleMessage switches on, so the three places must stay in step.
     */
    StoreCommon$ScHandler(final StoreCommon common) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so the owner
        // must be built on a thread that has one, such as the UI thread.
        super();
        this.common = common;
        msgInfo = 0;
        msgViewer = 1;
        msgUrgeBulk = 2;
        msgUrgeSubscription = 3;
    }

    /**
     * Cancels pending messages to show an error, to start the viewer, to urge sign-ins.
     */
    final void cancelPendingMessages() {
        cancelPendingMessage(msgInfo);
        cancelPendingMessage(msgViewer);
        cancelPendingMessage(msgUrgeBulk);
        cancelPendingMessage(msgUrgeSubscription);
    }

    /**
     * 指定したIDのPendingMessageをhandlerから消去
     *
     * @param what 消去したいPendingMessageのID
     */
    private void cancelPendingMessage(int what) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
    }

    void requestShowError(int errorCode) {
        // Clearing first drops any earlier error, viewer or sign-in request still in the queue in
        // favour of this one.
        cancelPendingMessages();
        Message msg = new Message();
        msg.what = 0;
        msg.obj = Integer.valueOf(errorCode);
        // A zero delay still queues the message, so the work runs on the handler's thread after
        // the current call returns.
        sendMessageDelayed(msg, 0L);
    }

    void requestStartViewer(MGOnlineContentsListItem item, boolean streaming, boolean progressive) {
        cancelPendingMessages();
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new StoreCommon$ScHandler$ViewerStartInfo(this, item, streaming, progressive);
        sendMessageDelayed(msg, 0L);
    }

    void requestUrgeSignIn(StoreCommon$UrgeSignInType type, MGOnlineContentsListItem item) {
        // Pending messages are cleared before the type is checked, so a null type removes queued
        // requests and posts nothing.
        cancelPendingMessages();
        Message msg = new Message();
        if (type == StoreCommon$UrgeSignInType.BULK_BUYING) {
            msg.what = 2;
        } else {
            if (type != StoreCommon$UrgeSignInType.SUBSCRIPTION) {
                return;
            }
            msg.what = 3;
        }
        // The item travels in obj, but only the subscription case reads it back.
        msg.obj = item;
        sendMessageDelayed(msg, 0L);
    }

    /**
     * メッセージの受信時処理
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // The error code is read, but no dialog is shown here.
            if (msg.obj instanceof Integer) {
                ((Integer) msg.obj).intValue();
            }
            break;
        case 1:
            // A message with this code but any other payload is logged and dropped.
            if(!(msg.obj instanceof StoreCommon$ScHandler$ViewerStartInfo)) {
                Log.e("PUBLIS","StoreCommon::REQUEST_START_VIEWER cancel!!");
                break;
            }
            StoreCommon$ScHandler$ViewerStartInfo info = (StoreCommon$ScHandler$ViewerStartInfo) msg.obj;
            // When progressive is true, the streaming viewer starts and also receives the file
            // manager. Otherwise the normal viewer starts. Either way, streaming is passed through
            // as its own flag.
            if(info.progressive) {
                StoreUtils.startViewerStreaming(
                        common.context,
                        info.item,
                        common.databaseManager,
                        info.streaming,
                        common.fileManager,
                        common.purchaseContentsManager,
                        common.syncManager);
                break;
            }
            StoreUtils.startViewer(
                    common.context,
                    info.item,
                    common.databaseManager,
                    common.purchaseContentsManager,
                    common.syncManager,
                    info.streaming);
            break;
        case 2:
            common.urgeSignInForBulkBuying();
            break;
        case 3:
            // The cast relies on obj being the item that requestUrgeSignIn stored.
            MGOnlineContentsListItem item = (MGOnlineContentsListItem) msg.obj;
            common.urgeSignInForSubscription(item);
            break;
        default:
            break;
        }
    }
}
