/*
 * Base for legacy market billing requests: execute sends through the subclass's sendRequest when
 * billing is ready and registers the request under the returned id, so a later RESPONSE_CODE
 * intent in BillingService.onStart can find it and call onResponse. Subclasses fill codeMap to
 * turn response codes into handler message codes.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashMap;

abstract class BillingService$BillingRequest {
	final BillingService service;
	final int requestCode;
	protected long requestId;
	protected HashMap<BillingConsts$ResponseCode, Integer> codeMap;
	
	protected void onResponse(BillingConsts$ResponseCode response) {
	}

	/**
	 * The fallback applies only when codeMap is empty; GetPurchaseInformation maps
	 * RESULT_ITEM_UNAVAILABLE to 106, so mapCode with fallback 104 returns 106 there.
	 */
	protected final int mapCode(BillingConsts$ResponseCode response, int code) {
		int result;
		if (codeMap.size() > 0) {
			result = ((Integer)codeMap.get(response)).intValue();
		} else {
			result = code;
		}
		return result;
	}
	
	protected void initCodeMap() {
	}
	
	protected abstract long sendRequest()
	    throws RemoteException;
	
	protected void onFailure() {
		if (!BillingService.isReady()) {
			reportResult(BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE);
		} else {
			reportResult(BillingConsts$ResponseCode.RESULT_ERROR);
		}
	}

	public BillingService$BillingRequest(BillingService biliingservice, int startId) {
		service = biliingservice;
		codeMap = new HashMap<BillingConsts$ResponseCode, Integer>();
		requestCode = startId;
		// initCodeMap runs inside this constructor, before subclass fields are assigned, so
		// overrides may touch only codeMap, which must already exist.
		initCodeMap();
	}
	
	public void reportResult(BillingConsts$ResponseCode response) {
		if (codeMap.size() > 0) {
			service.sendAndFinish(
					((Integer)codeMap.get(response)).intValue(),
					null, requestCode);
		}
	}
	
	public final boolean execute() {
		BillingService.requestCounter = 0;

		if (tryExecute()) {
			return true;
		} else {
			service.bindBilling();
			onFailure();
			return false;
		}
	}

	private boolean tryExecute() {
		if (BillingService.isReady()) {
			try {
				requestId = sendRequest();
				// A negative id means no asynchronous response is expected, so the request is not
				// registered but still counts as sent.
				if (requestId >= 0) {
					BillingService.requestMap.put(getRequestId(), this);
				}
				return true;
			} catch (RemoteException e) {
				service.bindBilling();
				return false;
			}
		} else {
			return false;
		}
	}
	
	public final long getRequestId() {
		return requestId;
	}
	
	/**
	 * Each legacy request carries its type, API_VERSION 1 and this package's name.
	 */
	protected final Bundle createBundle(String billingRequestType) {
		final String requestPackageName = "PACKAGE_NAME";
		final String apiVersion = "API_VERSION";
		final String billingRequest = "BILLING_REQUEST";
		Bundle bundle;
		
		bundle = new Bundle();
		bundle.putString(billingRequest, billingRequestType);
		bundle.putInt(apiVersion, 1);
		bundle.putString(requestPackageName, service.getPackageName());
		return bundle;
	}
}
