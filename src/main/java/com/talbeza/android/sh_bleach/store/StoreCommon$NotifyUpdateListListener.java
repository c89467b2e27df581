/*
 * Callbacks that a store list screen implements so shared store code can ask it to redraw one item
 * or the whole list, announce that a viewer is starting, or report whether it is inactive.
 */
package com.talbeza.android.sh_bleach.store;

/**
 * リストビューを更新させる為に必用なイベントを通知する為に使用する
 * リスナー.
 */
public interface StoreCommon$NotifyUpdateListListener {
    // 複数のアイテムを更新させる必用がある場合に使用する.
    void onListRefreshed();

    // 単一のアイテムを更新させる必用がある場合に使用する.
    void onItemUpdated();

    // ビューワーが起動される場合に使用する.
    void onViewerStarting();

    void onRefreshRequested();

    /**
     * @return ダイアログを表示しない状態の場合は true
     */
    boolean isInactive();

    void onErrorShown();
}
