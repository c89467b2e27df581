package com.talbeza.android.sh_bleach.inapp_billing;

/**
 * Constants of the billing service. The response codes and purchase states are the nested enums
 * BillingConsts$ResponseCode, BillingConsts$ResponseCodeV3Api and BillingConsts$PurchaseState,
 * whose ordinals are the codes on the wire.
 */
public final class BillingConsts {
	private BillingConsts() {
	}
}
