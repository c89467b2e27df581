package com.talbeza.android.sh_bleach.inapp_billing;

/**
 * Response codes of the version 1/2 billing service. The ordinal is the code on the wire, so the
 * order follows the codes: RESULT_OK = 0 ... RESULT_ERROR = 6.
 */
public enum BillingConsts$ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	/**
	 * The code from the wire; an unknown code is RESULT_ERROR.
	 */
	public static BillingConsts$ResponseCode valueOf(int index) {
		BillingConsts$ResponseCode[] values = values();
		if (index < 0 || index >= values.length) {
			return RESULT_ERROR;
		}
		return values[index];
	}
}
