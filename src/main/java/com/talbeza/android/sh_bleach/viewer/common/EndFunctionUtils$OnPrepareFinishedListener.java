/*
 * Callback run after the preparation result has been stored in EndFunctionUtils.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * 次号読み込み完了の通知を行うリスナです。
 */
public interface EndFunctionUtils$OnPrepareFinishedListener {
    void onPrepareFinished();
}
