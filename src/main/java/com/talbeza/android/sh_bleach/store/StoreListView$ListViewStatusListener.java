package com.talbeza.android.sh_bleach.store;

/**
 * Read-only view of the list's scroll state, queried by the adapter for refreshes and cover
 * loading.
 */
public abstract interface StoreListView$ListViewStatusListener
{
  /**
   * リスト状態を取得します
   * @return trueの場合は手動アニメーション中
   */
  public abstract boolean isScrolling();
  
  /**
   * 表示範囲の先頭のインデックスを取得します
   * @return 表示範囲の先頭のインデックス
   */
  public abstract int getFirstVisiblePosition();
  
  /**
   * 表示範囲に含まれるアイテムの数を取得します
   * @return 表示範囲に含まれるアイテムの数
   */
  public abstract int getVisibleItemCount();
}
