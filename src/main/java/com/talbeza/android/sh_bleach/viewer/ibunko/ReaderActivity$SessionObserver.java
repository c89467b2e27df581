/*
 * Finishes a deferred end-function dialog. UI handler message 5 returns early while
 * purchaseManager5 is logging in. After a finished CONTENTS_LIST_RECEIVED_OBSERVER notice, this
 * observer unregisters itself and posts message 5 again. data is cast without a check.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

/**
 * コンテンツリストの取得完了を監視するオブザーバー
 */
class ReaderActivity$SessionObserver implements Observer {

    final ReaderActivity    activity;

    ReaderActivity$SessionObserver(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo arg = (ObserverNotificationInfo)data;
        if (arg.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER &&
                arg.contentsListReceivedInfo.isFinished) {
            // 複数のコンテンツリストでObserverが反応しないように自分は削除する
            this.activity.purchaseManager5.deleteObserver(this);
            // closingAfterPause holds the finishAfterLoadIfNeeded value from the latest real page
            // change. The retry happens only if the reader was left on an end page.
            if (this.activity.closingAfterPause)
                this.activity.uiHandler.sendEmptyMessage(5);
        }
    }
}
