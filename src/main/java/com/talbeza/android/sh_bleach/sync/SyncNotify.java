/*
 * Keeps one SyncNotify$SyncObservable for each SyncConfig$SyncType value, all created up front,
 * and routes observer registration and removal to them. An observer joins a single type's
 * notifier, DUMMY by default, while removeObserver detaches it from every type at once. All four
 * methods synchronize on this instance.
 */
package com.talbeza.android.sh_bleach.sync;

import java.util.HashMap;
import java.util.Observer;

/**
 * Sync開始、終了通知を行うためのクラス
 * 通知はSyncType毎のObservableオブジェクトから行われる
 */
class SyncNotify {

    /**
     * Filled only in the constructor; the capacity argument is just an initial sizing hint for
     * HashMap.
     */
    final HashMap<SyncConfig$SyncType, SyncNotify$SyncObservable> observables = new HashMap<>(SyncConfig.getTargetCount() + 1);

    SyncNotify() {
        //各SyncTypeごとにObservableを生成する
        for (SyncConfig$SyncType t : SyncConfig$SyncType.values()) {
            final SyncNotify$SyncObservable obs = new SyncNotify$SyncObservable(t);
            // Every enum value gets an entry, so a later get() with any non-null type returns a
            // notifier.
            observables.put(t, obs);
        }
    }

    /**
     * DUMMYのsyncタイプへの通知を受け取るObserverを追加する。
     */
    final synchronized void addObserver(Observer observer) {
        addObserverForType(observer, SyncConfig$SyncType.DUMMY);
    }

    /**
     * 特定のsyncタイプへの通知を受け取るObserverを追加する
     * 第2引数にDUMMYを入れるとaddObserver()と同じ動作となる。
     * @param observer 追加するObserver
     * @param type Observerが通知を受け取りたいsyncタイプ。特定の同期タイプの結果を受け取りたい場合に指定する。
     */
    final synchronized void addObserverForType(Observer observer, SyncConfig$SyncType type) {
        SyncNotify$SyncObservable obs = observables.get(type);
        // Observable ignores a second add of the same observer, but registering it again under
        // another type makes it receive that type's notifications as well.
        obs.addObserver(observer);
    }

    /**
     * 全てのsyncタイプからObserverの登録解除を行う。
     * @param observer 登録解除を行うObserver
     */
    final synchronized void removeObserver(Observer observer) {
        for (SyncNotify$SyncObservable obs : observables.values()) {
            try {
                // A failure on one notifier is printed and the loop goes on with the rest;
                // deleting an observer that was never added does nothing.
                obs.deleteObserver(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 特定のsyncタイプに対するObserverの登録解除を行う
     * @param observer 登録解除を行うObserver
     * @param type observerが登録されているsyncタイプ
     */
    final synchronized void removeObserverForType(Observer observer, SyncConfig$SyncType type) {
        SyncNotify$SyncObservable obs = observables.get(type);
        obs.deleteObserver(observer);
    }
}
