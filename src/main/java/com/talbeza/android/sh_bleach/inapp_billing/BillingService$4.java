/*
 * Thread that fetches subscription details from the v3 binder and copies each product's price and
 * currency code into the matching BillingReqSubsProduct of the caller's list, in place. Keys are
 * queried in batches of at most 20 per getSkuDetails call. The outcome goes to
 * BillingSubscription.syncSubscriptionItems with the same list and handler: true only after every
 * batch was parsed, false when there is no connection, a batch fails, a RemoteException or bad
 * JSON occurs, or a detail lacks price or currency.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BillingService$4 extends Thread {
	final BillingService service;
	final BillingSubscription subscription;
	final ArrayList products;
	final Handler handler;
	
	public BillingService$4(BillingService billingservice, BillingSubscription billingsubscription, ArrayList arraylist, Handler handler1)
    {
        super();
        service = billingservice;
        subscription = billingsubscription;
        products = arraylist;
        handler = handler1;
    }
	
	@Override
	public void run() {
		if (!service.ensureConnected()) {
			BillingSubscription.syncSubscriptionItems(false, products, handler);
            return;
		}
		try {
			final String ITEM_ID_LIST = "ITEM_ID_LIST";
			final String DETAILS_LIST = "DETAILS_LIST";
			ArrayList<String> getSubscriptionKeyList = new ArrayList<String>();
			ArrayList<String> items = new ArrayList<String>();
			final int ITEM_ID_LIST_LIMIT = 20;
			Bundle skuBundle = new Bundle();

			for(BillingReqSubsProduct i : (ArrayList<BillingReqSubsProduct>) products) {
				getSubscriptionKeyList.add(i.subscriptionKey);
			}
			
					
			// Batch bounds for 45 keys are [0,20), [20,40), then [40,45), the last end clamped to
			// the list size; the shared skuBundle has its ITEM_ID_LIST replaced each round.
			for(int i = 0; i < getSubscriptionKeyList.size(); i+= ITEM_ID_LIST_LIMIT){
				items = new ArrayList<String>();
				items.addAll(getSubscriptionKeyList.subList(i, (i + ITEM_ID_LIST_LIMIT > getSubscriptionKeyList.size()) ? getSubscriptionKeyList.size() : i + ITEM_ID_LIST_LIMIT));
				skuBundle.putStringArrayList(ITEM_ID_LIST, items);
				Bundle skuDetails = BillingService.service.getSkuDetails(3, service.getPackageName(), "subs", skuBundle);
				
				// A batch counts as failed only when DETAILS_LIST is absent and the response code
				// is also non-OK.
				if (!skuDetails.containsKey(DETAILS_LIST)
						&& BillingConsts$ResponseCodeV3Api.valueOf((int) BillingService.getResponseCode(skuDetails))
						!= BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK) {
					BillingSubscription.syncSubscriptionItems(false, products, handler);
					return;
				}

				for (String thisResponse : skuDetails.getStringArrayList(DETAILS_LIST)) {
					JSONTokener jsontokener = new JSONTokener(new String(thisResponse));
					try{
						JSONObject jsonObj = (JSONObject)jsontokener.nextValue();
						final String product_id = "productId";
						final String price = "price";
						final String price_currency_code = "price_currency_code";
						
						if(!jsonObj.isNull(price_currency_code) && !jsonObj.isNull(price)){
							String productId = jsonObj.getString(product_id);
							// The first product with this subscription key takes the values;
							// detail entries that match no product are skipped. The title field
							// receives the currency code.
							for(BillingReqSubsProduct product : (ArrayList<BillingReqSubsProduct>)products){
								if(productId.equals(product.subscriptionKey)){
									product.price = jsonObj.getString(price);
									product.title = jsonObj.getString(price_currency_code);
									break;
								}
							}
						}else{
							BillingSubscription.syncSubscriptionItems(false, products, handler);
							return;
						}
					}catch(JSONException e){
			            BillingSubscription.syncSubscriptionItems(false, products, handler);
						return;
					}
				}
			}
		}catch(RemoteException e) {
	        BillingSubscription.syncSubscriptionItems(false, products, handler);
			return;
		}
		BillingSubscription.syncSubscriptionItems(true, products, handler);
		return;
	}
}
