/*
 * Adds no behaviour of its own: the constructor only passes the utils and the listener to
 * EndFunctionUtils$1.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/**
 * 次コンテンツの確認結果を受け取り、EndFunctionUtilsに保存してからリスナへ通知するコールバックです。
 * 処理は {@link EndFunctionUtils$1} のものです。
 */
public class EndFunctionUtils$NextContentCallback extends EndFunctionUtils$1 {

    public EndFunctionUtils$NextContentCallback(EndFunctionUtils utils, EndFunctionUtils$OnPrepareFinishedListener listener) {
        super(utils, listener);
    }
}
