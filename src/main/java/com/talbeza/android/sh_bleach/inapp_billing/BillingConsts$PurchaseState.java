package com.talbeza.android.sh_bleach.inapp_billing;

/**
 * Purchase state of an item. The ordinal is the purchaseState on the wire: 0 purchased,
 * 1 canceled, 2 refunded.
 */
public enum BillingConsts$PurchaseState {
	PURCHASED,
	CANCELED,
	REFUNDED;

	/**
	 * The state from the wire; an unknown state is CANCELED.
	 */
	public static BillingConsts$PurchaseState fromIndex(int index) {
		BillingConsts$PurchaseState[] values = values();
		if (index < 0 || index >= values.length) {
			return CANCELED;
		}
		return values[index];
	}
}
