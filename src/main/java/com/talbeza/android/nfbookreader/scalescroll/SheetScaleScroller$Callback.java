package com.talbeza.android.nfbookreader.scalescroll;

import android.graphics.RectF;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageView$ScrollState;

/**
 * SheetPlacer$ScaleScrollerCallback implements this interface by forwarding each method to
 * SheetPlacer$Callback.
 */
public interface SheetScaleScroller$Callback {
	/**
	 * 現在から他のシートに切り替える余地がある場合 true を返す。
	 * 
	 * @param direction
	 *            FORWARD なら次、BACKWARD なら前のシート
	 * @return true ならスクロールにより次か前のシートに移動できる
	 */
	boolean canMoveTo(LogicalDirection direction);

	/**
	 * シートの切り替え判定で現在位置からの対象となる矩形を取得する
	 * 
	 * @param direction 対象となる矩形のシートの方向
	 * @return 矩形。存在しない場合は null
	 */
	RectF getSheetBounds(LogicalDirection direction);

	/**
	 * ピンチによる拡大縮小を開始してよい場合 true
	 * 
	 * @return ピンチによる拡大縮小を開始してよい場合 true
	 */
	boolean isAtLimit();

	/**
	 * シートの切り替え時に呼ばれる
	 * 
	 * @param direction 切り替えの方向
	 */
	void onSheetEntered(LogicalDirection direction);

	/**
	 * 拡大縮小によってスクロール位置が更新された
	 */
	void onScrollEnd();

	/**
	 * Called from SheetScaleScroller$ScrollerCallback.onScrollBlocked.
	 */
	void onScaleChanged();

	void onFlingStart();
	void onZoomEnd();
	void onReachEdge();
	void onAnimatingChanged(boolean on);
	void onScrollStateChanged(PageView$ScrollState s);
}
