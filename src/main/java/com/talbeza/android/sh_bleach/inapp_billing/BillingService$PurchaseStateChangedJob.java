/*
 * Job posted by BillingService.onStart for each PURCHASE_STATE_CHANGED intent; onPurchasesChanged
 * turns the parsed result into handler messages. Purchase requests are reported at once. Restores
 * merge into the service's shared purchasedItems, and only the last pending restore notification
 * sends the combined list, with restoring and restoreCount telling which one is last.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import java.util.ArrayList;
import java.util.Map;

class BillingService$PurchaseStateChangedJob implements IBillingPurchaseStateChangedJob {
	final BillingService service;
	private final int notificationId;
	private final String productId;
	private final String developerPayload;
	private final String[] ids;	
	private final String requestType;
			
	/**
	 * notificationType is the start id from onStart and is released by each branch of
	 * onPurchasesChanged.
	 */
	public BillingService$PurchaseStateChangedJob(BillingService biliingservice,
			int notificationType, String requestType,
			String developerPayload, String productId) {
		this.service = biliingservice;
		this.notificationId = notificationType;
		this.productId = productId;
		this.developerPayload = developerPayload;
		this.ids = null;
		this.requestType = requestType; 
	}

	@Override
	public final String getProductId() {
		return this.productId;
	}

	@Override
	public final String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public final void onPurchasesChanged(String str,
	                                     ArrayList<BillingPurchaseResult.PurchasedData> purchases) {	    	
		if ("inapp_purchas".equals(requestType)) {
			if (purchases != null) {
				service.sendAndFinish(
						4, purchases, notificationId);
			} else {
				BillingService.sendMessage(109, null);
				service.removeStartId(notificationId);
			}
		} else if ("inapp_restore".equals(requestType)) {
			if (purchases != null && purchases.size() != 0) {
				for (BillingPurchaseResult.PurchasedData item: purchases) {
			    	// Items are keyed by productId, so a product seen in several restore pages is
			    	// kept once, the latest copy winning.
			    	service.purchasedItems.put(item.productId, item);
				}
			}
			
			if (str == "restore_data_success" && purchases != null) {
				service.errorCode = 6;
			} else if (str == "restore_data_reject") {
				if (purchases != null && purchases.size() != 0) {
					service.errorCode = 12;
				} else {
					service.errorCode = 113;
				}
			} else {
				service.errorCode = 107;
			}
			final int code = service.errorCode;
			
			// only the last pending restore notification reports the collected result
			if (service.restoring && service.restoreCount <= 1) {
				// The combined list is sent only for codes 6 and 12 with something collected;
				// otherwise just the code goes out, e.g. 113 for a rejected restore with no
				// purchases.
				if (service.purchasedItems.size() != 0 &&
						(code == 6 ||
						code == 12)) {
					final Map<String, BillingPurchaseResult.PurchasedData> item_list =
							service.purchasedItems;
					final ArrayList<BillingPurchaseResult.PurchasedData> purchasedItemList =
						new ArrayList<BillingPurchaseResult.PurchasedData>();
					
					for (String purchKey: item_list.keySet()) {
						purchasedItemList.add(item_list.get(purchKey));
						
					}
					service.sendAndFinish(code, purchasedItemList, notificationId);
				} else {
					BillingService.sendMessage(code, null);
					service.removeStartId(notificationId);
				}
			} else {
				service.removeStartId(notificationId);
			}
		} else {
			BillingService.sendMessage(109, null);
			service.removeStartId(notificationId);
		}
		
		// Example: first and last intents give restoreCount 2 with restoring set; the first job
		// decrements to 1, the second sees 1, reports, and resets items, flag and count.
		if (service.restoring && service.restoreCount <= 1) {
			service.purchasedItems.clear();
			service.restoring = false;
			synchronized (service.restoreLock) {
				service.restoreCount = 0;
			}
		} else {
	        synchronized(service.restoreLock){
	            service.restoreCount--;
	        }
		}
	}
}
