package com.talbeza.android.sh_bleach.inapp_billing;

/**
 * Response codes of the version 3 billing API. The ordinal is the code on the wire, so the order
 * follows the codes: BILLING_RESPONSE_RESULT_OK = 0 ... BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8.
 */
public enum BillingConsts$ResponseCodeV3Api {
	BILLING_RESPONSE_RESULT_OK,
	BILLING_RESPONSE_RESULT_USER_CANCELED,
	BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE,
	BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
	BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
	BILLING_RESPONSE_RESULT_DEVELOPER_ERROR,
	BILLING_RESPONSE_RESULT_ERROR,
	BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED,
	BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;

	/**
	 * The code from the wire; an unknown code is BILLING_RESPONSE_RESULT_ERROR.
	 */
	public static BillingConsts$ResponseCodeV3Api valueOf(int index) {
		BillingConsts$ResponseCodeV3Api[] values = values();
		if (index < 0 || index >= values.length) {
			return BILLING_RESPONSE_RESULT_ERROR;
		}
		return values[index];
	}

	public static BillingConsts$ResponseCodeV3Api fromIndex(int index) {
		return valueOf(index);
	}
}
