/*
 * Legacy request asking the market billing service to restore past transactions with a nonce; on
 * RESULT_OK it only releases its start id, and other codes are reported through codeMap.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

class BillingService$RestoreTransactions extends BillingService$BillingRequest {
	BillingService service;
	private long nonce;

	@Override
	protected final void onResponse(BillingConsts$ResponseCode response) {
		if (response != BillingConsts$ResponseCode.RESULT_OK) {
			service.sendAndFinish(mapCode(response, 104), null,
					super.requestCode);
		} else {
			service.removeStartId(super.requestCode);
		}
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request = null;
		Bundle response = null;

		request = createBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		response = BillingService.marketService.sendBillingRequest(request);
		// -1 when REQUEST_ID is missing, which leaves the request unregistered.
		return response.getLong("REQUEST_ID", -1);
	}

	@Override
	protected final void initCodeMap() {
		codeMap.put(BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE,
				Integer.valueOf(107));
		codeMap.put(BillingConsts$ResponseCode.RESULT_DEVELOPER_ERROR,
				Integer.valueOf(107));
		codeMap.put(BillingConsts$ResponseCode.RESULT_SERVICE_UNAVAILABLE,
				Integer.valueOf(107));
		codeMap.put(BillingConsts$ResponseCode.RESULT_ERROR,
				Integer.valueOf(107));
		codeMap.put(BillingConsts$ResponseCode.RESULT_USER_CANCELED,
				Integer.valueOf(107));
		codeMap.put(BillingConsts$ResponseCode.RESULT_ITEM_UNAVAILABLE,
				Integer.valueOf(106));
	}

	protected BillingService$RestoreTransactions() {
		super(null, 0);
	}
}
