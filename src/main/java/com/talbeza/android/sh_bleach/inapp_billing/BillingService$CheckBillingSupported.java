/*
 * Legacy request that asks the market billing service whether billing is supported, stores the
 * answer in BillingService.supported and unbinds when it is not; returning -1 keeps it out of
 * requestMap.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

class BillingService$CheckBillingSupported extends BillingService$BillingRequest {
	BillingService service;
	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request;
		Bundle response;
		
		request = createBundle("CHECK_BILLING_SUPPORTED");
		response = BillingService.marketService.sendBillingRequest(request);
		BillingService.supported = response.getInt("RESPONSE_CODE") == BillingConsts$ResponseCode.RESULT_OK.ordinal();
		if (!BillingService.supported) {
			service.unbindBilling();
		}
		return -1;
	}
	
	protected BillingService$CheckBillingSupported() {
		super(null, 0);
	}
}
