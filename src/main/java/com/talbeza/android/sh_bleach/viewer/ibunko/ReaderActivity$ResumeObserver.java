/*
 * Waits on purchaseManager5 for a CONTENTS_LIST_RECEIVED_OBSERVER notice whose list is finished,
 * and ignores every other notice. On that notice it unregisters itself and calls checkNextContent
 * once. data is cast without a check, so every notice from that source must be an
 * ObserverNotificationInfo.
 */
package com.talbeza.android.sh_bleach.viewer.ibunko;

import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo;
import com.talbeza.android.sh_bleach.common.ObserverNotificationInfo$ObserverType;

import java.util.Observable;
import java.util.Observer;

/**
 * コンテンツリストの取得完了を監視し、次の作品の有無をチェックするオブザーバー
 */
class ReaderActivity$ResumeObserver implements Observer {
    
    final ReaderActivity    activity;

    ReaderActivity$ResumeObserver(ReaderActivity readerActivity) {
        this.activity = readerActivity;
    }

    @Override
    public void update(Observable observable, Object data) {
        ObserverNotificationInfo arg = (ObserverNotificationInfo)data;
        if (arg.observerType == ObserverNotificationInfo$ObserverType.CONTENTS_LIST_RECEIVED_OBSERVER &&
                arg.contentsListReceivedInfo.isFinished) {
            // 複数のコンテンツリストでObserverが反応しないように自分は削除する
            this.activity.purchaseManager5.deleteObserver(this);
            this.activity.checkNextContent();
        }
    }
}
