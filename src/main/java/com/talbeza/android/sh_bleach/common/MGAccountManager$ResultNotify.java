/*
 * Passed to notifyObservers by MGAccountManager$1 and MGAccountManager$2, so observers receive the
 * numeric result code, the raw response text and the listener that made the request.
 */
package com.talbeza.android.sh_bleach.common;

/*
 * 認証結果とメッセージを通知するためのクラス
 */
public class MGAccountManager$ResultNotify {
    public int resultCode;
    public String message;
    public MGAccountManager$AccountManagerAuthListener listener;
    final MGAccountManager owner;

    public MGAccountManager$ResultNotify(final MGAccountManager accountmanager, final int resultCode, final String message, final MGAccountManager$AccountManagerAuthListener listener) {
        owner = accountmanager;
        this.message = message;
        this.resultCode = resultCode;
        this.listener = listener;
    }
}
