/*
 * Legacy request that confirms notification ids with the market billing service; when the response
 * arrives it reports message 4 with the purchases on RESULT_OK or a mapped failure code, releasing
 * its start id either way.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;

class BillingService$ConfirmNotifications extends BillingService$BillingRequest {
	BillingService service;
	String[] notificationIds;
	ArrayList<BillingPurchaseResult.PurchasedData> purchases;

	@Override
	protected final void onResponse(BillingConsts$ResponseCode response) {
		if (response != BillingConsts$ResponseCode.RESULT_OK) {
			service.sendAndFinish(
					mapCode(response, 109),
					this.purchases, super.requestCode);
		} else {
			service.sendAndFinish(
					4,
					this.purchases, super.requestCode);
		}
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request = createBundle("CONFIRM_NOTIFICATIONS");
		Bundle response;

		request.putStringArray("NOTIFY_IDS", notificationIds);
		response = BillingService.marketService.sendBillingRequest(request);
		// Without a REQUEST_ID the result is -1, so execute does not register the request and
		// onResponse never runs.
		return response.getLong("REQUEST_ID", -1);
	}

	@Override
	protected final void initCodeMap() {
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE,
				Integer.valueOf(110));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_DEVELOPER_ERROR,
				Integer.valueOf(109));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_ITEM_UNAVAILABLE,
				Integer.valueOf(109));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_SERVICE_UNAVAILABLE,
				Integer.valueOf(109));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_ERROR,
				Integer.valueOf(109));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_USER_CANCELED,
				Integer.valueOf(109));
	}
	
	protected BillingService$ConfirmNotifications() {
		super(null, 0);
	}
}
