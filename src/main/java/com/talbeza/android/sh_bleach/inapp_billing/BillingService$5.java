/*
 * Nonce callback posted by BillingService.onStart for GET_PURCHASE_INFORMATION; it posts message
 * 103 and releases its start id, so the service can stop once no other starts are pending.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

class BillingService$5 implements IBillingGenerateNoncePostJob {
	final BillingService service;
	final int startId;
	final String[] notificationIds;
	
	BillingService$5(BillingService billingservice, int startId, String[] array) {
		this.service = billingservice;
		this.startId = startId;
		this.notificationIds = array;
	}

	@Override
	public final void onNonceGenerated() {
		// no nonce is available, so this always reports failure
		Long nonce = -1L;
		if (nonce == -1) {
			BillingService.sendMessage(103, null);
			service.removeStartId(startId);
		} else {
			new BillingService$GetPurchaseInformation(service, startId, notificationIds).execute();
		}
	}
}
