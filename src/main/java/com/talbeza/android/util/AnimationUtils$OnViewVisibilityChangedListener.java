package com.talbeza.android.util;

/**
 * アニメーションによる View の表示状態の変化を受け取るリスナー
 */
public interface AnimationUtils$OnViewVisibilityChangedListener {

	/**
	 * アニメーションが終わり、対象 View が見えなくなったときに呼ばれる
	 */
	void onVisibilityGone();

	/**
	 * アニメーションが始まり、対象 View が見えるようになったときに呼ばれる
	 */
	void onVisibilityVisible();
}
