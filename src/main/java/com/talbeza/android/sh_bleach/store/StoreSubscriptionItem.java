package com.talbeza.android.sh_bleach.store;

import com.talbeza.android.sh_bleach.common.MGOnlineContentsListItem;

/**
 * 購読注文情報。BillingSubscriptionが価格取得後に月額・年額のプロダクトIDと価格を設定し、
 * StoreUtilsが購入時の更新期間を設定する。
 */
public class StoreSubscriptionItem {
	/**
	 * 月額のプロダクトID
	 */
	public String monthProductId;
	/**
	 * 年額のプロダクトID
	 */
	public String yearProductId;
	/**
	 * 月額の価格(数字のみ)
	 */
	public String monthPrice;
	/**
	 * 年額の価格(数字のみ)
	 */
	public String yearPrice;
	/**
	 * 価格の通貨コード("JPY", "USD")
	 */
	public String title;
	/**
	 * 購入する更新期間
	 */
	public MGOnlineContentsListItem.AutoRenewable renewable = MGOnlineContentsListItem.AutoRenewable.NONE;
}
