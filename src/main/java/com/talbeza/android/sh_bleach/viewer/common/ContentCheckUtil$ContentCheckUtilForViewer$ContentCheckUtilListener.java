/*
 * Callback the deletion task calls on the UI thread once removal ends.
 */
package com.talbeza.android.sh_bleach.viewer.common;

/*
 * コンテンツ削除後のコールバックインターフェースです
 */
public interface ContentCheckUtil$ContentCheckUtilForViewer$ContentCheckUtilListener {
    void onFinished();
}
