/*
 * Legacy purchase request: sends monthProductId as ITEM_ID, adding the developer payload when
 * present, and forwards the store's PURCHASE_INTENT to the handler as message 3 so the UI can
 * launch it. Results carry the product id as the message object: 0 on RESULT_OK, otherwise the
 * code from codeMap.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

class BillingService$RequestPurchase extends BillingService$BillingRequest {
	BillingService service;
	public BillingRequestId request;
	public String developerPayload;

	@Override
	protected final void onResponse(BillingConsts$ResponseCode response) {
		if (response != BillingConsts$ResponseCode.RESULT_OK) {
			service.sendAndFinish(mapCode(response, 105),
					this.request.productId, super.requestCode);
		} else {
			service.sendAndFinish(0, this.request.productId, super.requestCode);
		}
	}

	@Override
	public final void reportResult(BillingConsts$ResponseCode response) {
		if (codeMap.size() > 0) {
			service.sendAndFinish(codeMap.get(response), this.request.productId, super.requestCode);
		}
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request = null;
		Bundle response = null;
		PendingIntent pendingIntent = null;
		long requestId = -1L;
		
		request = createBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", this.request.monthProductId);
		if (this.developerPayload != null) {
			request.putString("DEVELOPER_PAYLOAD", this.developerPayload);
		}
		response = BillingService.marketService.sendBillingRequest(request);
		pendingIntent = response.getParcelable("PURCHASE_INTENT");
		// With no purchase intent the request returns -1 and is not registered, so no response is
		// awaited.
		if (pendingIntent == null) {
			requestId = -1L;
		} else {
			BillingService.sendMessage(3, pendingIntent);
			requestId = response.getLong("REQUEST_ID", -1);
		}
		
		return requestId;
	}
	
	@Override
	protected final void onFailure() {
		if (!BillingService.isSupported()) {
			this.reportResult(BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE);
		} else {
			this.reportResult(BillingConsts$ResponseCode.RESULT_USER_CANCELED);
		}
	}

	@Override
	protected final void initCodeMap() {
		codeMap.put(BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE,
				Integer.valueOf(110));
		codeMap.put(BillingConsts$ResponseCode.RESULT_DEVELOPER_ERROR,
				Integer.valueOf(105));
		codeMap.put(BillingConsts$ResponseCode.RESULT_ITEM_UNAVAILABLE,
				Integer.valueOf(106));
		codeMap.put(BillingConsts$ResponseCode.RESULT_SERVICE_UNAVAILABLE,
				Integer.valueOf(5));
		codeMap.put(BillingConsts$ResponseCode.RESULT_USER_CANCELED,
				Integer.valueOf(5));
		codeMap.put(BillingConsts$ResponseCode.RESULT_ERROR,
				Integer.valueOf(105));
	}

	protected BillingService$RequestPurchase() {
		super(null, 0);
	}
}
