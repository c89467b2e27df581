/*
 * Legacy request that sends a nonce and notification ids to the market billing service to fetch
 * purchase details. On RESULT_OK it only releases its start id; other codes go to the handler
 * through codeMap, and the start id is released too.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

class BillingService$GetPurchaseInformation extends BillingService$BillingRequest {
	final BillingService service;
	final String[] notificationIds;
	long nonce;

	public BillingService$GetPurchaseInformation(BillingService biliingservice, int startId, String[] array)
    {
        // The super constructor has already filled codeMap, before notificationIds and nonce are
        // set below.
        super(biliingservice, startId);
        service = biliingservice;
        notificationIds = array;
        nonce = -1L;
    }
	
	@Override
	protected final void onResponse(BillingConsts$ResponseCode response) {
		if (response != BillingConsts$ResponseCode.RESULT_OK) {
			service.sendAndFinish(
					mapCode(response, 104),
					null, requestCode);
		} else {
			service.removeStartId(this.requestCode);
		}
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request;
		Bundle response;

		request = createBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notificationIds);
		response = BillingService.marketService.sendBillingRequest(request);
		// -1 when REQUEST_ID is missing, which leaves the request unregistered.
		return response.getLong("REQUEST_ID", -1);
	}

	/**
	 * RESULT_ITEM_UNAVAILABLE becomes 106, RESULT_BILLING_UNAVAILABLE 110, and the other listed
	 * failures 104.
	 */
	@Override
	protected final void initCodeMap() {
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE,
				Integer.valueOf(110));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_DEVELOPER_ERROR,
				Integer.valueOf(104));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_ITEM_UNAVAILABLE,
				Integer.valueOf(106));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_SERVICE_UNAVAILABLE,
				Integer.valueOf(104));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_ERROR,
				Integer.valueOf(104));
		codeMap.put(
				BillingConsts$ResponseCode.RESULT_USER_CANCELED,
				Integer.valueOf(104));
	}
}
