/*
 * Takes a freshly generated developer payload, asks the v3 billing binder held in BillingService
 * for a buy intent, and launches the returned purchase screen from the caller's activity with
 * request code 10001, so the result comes back to that activity. Failures become handler messages:
 * 111 when the binder call throws RemoteException, 105 when the store answers non-OK or launching
 * fails, and 112 when the payload, request id or activity is missing.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

class BillingService$1 implements IBillingGenerateDeveloperPayloadPostJob {
	final BillingService service;
	
	BillingService$1(BillingService billingservice) {
		service = billingservice;	
	}

	@Override
	public final void onDeveloperPayloadGenerated(BillingRequestId requestId, Activity activity,
			String payload) {
		BillingConsts$ResponseCode response = BillingConsts$ResponseCode.RESULT_OK;

		// response is still RESULT_OK here, so only a null payload turns it into RESULT_ERROR and
		// later into message 112.
		if ((response == BillingConsts$ResponseCode.RESULT_OK) && (payload == null)) {
			response = BillingConsts$ResponseCode.RESULT_ERROR;
		} else {
			response = BillingConsts$ResponseCode.RESULT_OK;
		}

		if ((response == BillingConsts$ResponseCode.RESULT_OK) && (requestId != null) && (activity != null)) {
			final String inApp = "inapp";
			Bundle bundle;
	
			try {
				// A request with no yearProductId is bought as an "inapp" item; otherwise the same
				// monthProductId is requested with type "subs".
				if (requestId.yearProductId == null) {
						bundle = BillingService.service.getBuyIntent(3, service.getPackageName(),
								requestId.monthProductId, inApp, payload);
				} else {
					bundle = BillingService.service.getBuyIntent(3, service.getPackageName(),
							requestId.monthProductId, "subs", payload);
				}
				if (BillingConsts$ResponseCodeV3Api.valueOf((int)BillingService.getResponseCode(bundle)) ==
						BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
					IntentSender intentSender = pendingIntent.getIntentSender();
					Integer zero = Integer.valueOf(0);

					activity.startIntentSenderForResult(intentSender, 10001,
							new Intent(), zero.intValue(), zero.intValue(), zero.intValue());
					return;
				} else {
					// A non-OK store answer is thrown as SendIntentException so it shares the
					// catch below and ends as RESULT_USER_CANCELED, message 105.
					throw new IntentSender.SendIntentException("getBuyIntent() return not ok. response:"
									+ BillingService.getResponseCode(bundle));
				}
			} catch (IntentSender.SendIntentException e) {
				response = BillingConsts$ResponseCode.RESULT_USER_CANCELED;
			} catch (RemoteException e) {
				response = BillingConsts$ResponseCode.RESULT_BILLING_UNAVAILABLE;
			}
		} else {
			response = BillingConsts$ResponseCode.RESULT_ERROR;
		}
	
		switch (response) {
		case RESULT_BILLING_UNAVAILABLE:
			BillingService.sendMessage(111, null);
			break;
		case RESULT_USER_CANCELED:
			BillingService.sendMessage(105, null);
			break;
		default:
			BillingService.sendMessage(112, null);
			break;
		}
	}
}
