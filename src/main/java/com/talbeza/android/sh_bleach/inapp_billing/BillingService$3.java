/*
 * Background thread that restores owned purchases through the v3 binder's getPurchases, first for
 * subscriptions and then for one-time items, following continuation tokens page by page.
 * Subscription purchases are only gathered into a map keyed by product id. When the first one-time
 * page arrives they are joined into one list and sent to BillingService as a
 * PURCHASE_STATE_CHANGED restore intent, followed by one intent per non-empty one-time page. The
 * notify type on each intent (first, continue, last) is what onStart uses to count pending restore
 * notifications and mark the final one. Binder, response and JSON failures end the thread with
 * message 107.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class BillingService$3 extends Thread {
	final BillingService service;
		   
	BillingService$3(BillingService billingservice) {
		service = billingservice;
	}

	@Override
	public void run() {
		// Set only when a binder call throws; checked after both loops so the failure is reported
		// as 107.
		RemoteException e = null;
		Bundle response = null;
		final Map<String, String[]> items_info = new HashMap<String, String[]>();
		// True once a subscriptions page came back empty; an empty one-time page after that ends
		// the thread with message 6.
		boolean isExistingSubs = false;
		
		if (service.ensureConnected()) {
			typeLoop:
			for (String billingType: service.billingTypes) {
				final String inApp = "inapp";
				String continuationToken = null;
				boolean isExistingInApp = false;
				
				do {
					final ArrayList<String> purchase_data_list;
					final ArrayList<String> signature_list;
					
					try {
						// A null continuationToken asks for the first page; later rounds pass the
						// token from the previous response.
						response = BillingService.service.getPurchases(3, service.getPackageName(),
								billingType, continuationToken);
						if (BillingConsts$ResponseCodeV3Api.valueOf((int)BillingService.getResponseCode(response)) !=
								BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK) {
							service.sendAndFinish(107, null, -1);
							return;	
						}
						
						final String purchase_product_ids = "INAPP_PURCHASE_ITEM_LIST";
						final String purchase_data_list_key = "INAPP_PURCHASE_DATA_LIST";
						final String  signature_list_key = "INAPP_DATA_SIGNATURE_LIST";
						final String continuation_token = "INAPP_CONTINUATION_TOKEN";
						
						// All three lists must be present, otherwise data and signatures cannot be
						// paired and the thread stops with 107.
						if ((!response.containsKey(purchase_product_ids)) ||
								 (!response.containsKey(purchase_data_list_key)) ||
								 (!response.containsKey(signature_list_key))) {
								service.sendAndFinish(107, null, -1);
								return;
						}
					
						// 購入アイテムのJSONリスト
						purchase_data_list = response.getStringArrayList(purchase_data_list_key);
						// 購入アイテムの署名リスト
						signature_list  = response.getStringArrayList(signature_list_key);
						//継続トークン(購入履歴が無くなるまで取り出す)
						continuationToken = response.getString(continuation_token);
						// An empty token marks the last one-time page, which later selects
						// "inapp_restore_notify_last" instead of the continue type.
						if (billingType.equals(inApp)) {
							isExistingInApp = TextUtils.isEmpty(continuationToken);
						}
						
						// For an empty subscriptions page, continue jumps straight to the do-while
						// test, so paging ends when that page carried no token.
						if (purchase_data_list.size() == 0) {
							if (billingType.equals("subs")) {
								isExistingSubs = true;
								continue;
								
							} else if (billingType.equals(inApp) && (isExistingSubs)) {
								service.sendAndFinish(6, null, -1);
								return;
								
							}
						}
							
						if (billingType.equals("subs")) {
							int index = 0;
							
							for (String json: purchase_data_list) {
								final String productId = "productId";
								final JSONTokener jsonTokener = new JSONTokener(json);
								JSONObject jsonObj;
								
								try {
									jsonObj = (JSONObject)jsonTokener.nextValue();
									// Data and signature lists are parallel, so index pairs each
									// JSON entry with its signature; a later purchase with the
									// same productId replaces the earlier one.
									items_info.put(jsonObj.getString(productId), new String[] {json, signature_list.get(index)});
									
									index++;
								} catch (JSONException ex1) {
									service.sendAndFinish(107, null, -1);
									return;
								}
							}
						} else if (billingType.equals(inApp)) {
							// Collected subscriptions are flushed once, with the first one-time
							// page, then cleared so later pages do not resend them.
							if (items_info.size() != 0) {
								StringBuilder purchaseDataBuilder = new StringBuilder();
								StringBuilder signature_builder = new StringBuilder();
								String notification_type;
								String purchase_data;
								String signature;
								
								purchaseDataBuilder.append("[");
								signature_builder.append("[");
								for (String key: items_info.keySet()) {
									String[] value = items_info.get(key);
									
									purchaseDataBuilder.append(value[0]);
					            	purchaseDataBuilder.append(", ");
					            	signature_builder.append(value[1]);
					            	signature_builder.append(", ");
								}
								// drop the trailing ", "
								for(int i=2; i>0; i--){
									// Removes the comma, then the space: with entries a and b the
									// text "[a, b, " becomes "[a, b" before the closing bracket,
									// the same shape ArrayList.toString gives the one-time pages
									// below.
									purchaseDataBuilder.deleteCharAt(purchaseDataBuilder.length()-i);
									signature_builder.deleteCharAt(signature_builder.length()-i);
								}
								purchaseDataBuilder.append("]");
								signature_builder.append("]");
					        
								purchase_data = purchaseDataBuilder.toString();
								signature = signature_builder.toString();
					        	// With an empty one-time page the subscription batch is the only
					        	// and last notification; otherwise more intents follow and it is
					        	// marked first, which makes onStart reset the restore counters.
					        	notification_type = purchase_data_list.size() == 0 ? "inapp_restore_notify_last" : "inapp_restore_notify_first";
					        	Intent getIntent = new Intent();
					        	
					        	if (purchase_data != null && signature != null) {
							        getIntent.setAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
							        getIntent.setClass(service.getApplicationContext(), BillingService.class);
							        getIntent.putExtra("inapp_request_type", "inapp_restore");
							        getIntent.putExtra("inapp_restore_notify_type", notification_type);
							        getIntent.putExtra("inapp_signed_data", purchase_data);
							        getIntent.putExtra("inapp_signature", signature);
							        
						        	// Delivered to BillingService.onStart, which counts the
						        	// restore notification and posts a PurchaseStateChangedJob to
						        	// the handler.
						        	service.getApplicationContext().startService(getIntent);
					        	}
					        	
					        	items_info.clear();
							}
							
							if (purchase_data_list.size() != 0) {
					        	final String purchase_data;
					        	final String signature;
					        	final String notification_type;
					        	
					        	purchase_data = purchase_data_list.toString();
					        	signature = signature_list.toString();
					        	
					        	notification_type = !isExistingInApp ? "inapp_restore_notify_continue" : "inapp_restore_notify_last";
					        	
					        	Intent getIntent = new Intent();
					        	if (purchase_data != null && signature != null) {
							        getIntent.setAction("com.android.vending.billing.PURCHASE_STATE_CHANGED");
							        getIntent.setClass(service.getApplicationContext(), BillingService.class);
							        getIntent.putExtra("inapp_request_type", "inapp_restore");
							        getIntent.putExtra("inapp_restore_notify_type", notification_type);
							        getIntent.putExtra("inapp_signed_data", purchase_data);
							        getIntent.putExtra("inapp_signature", signature);
							        
						        	service.getApplicationContext().startService(getIntent);
					        	}
							}
						}
					} catch (RemoteException e1) {
						e = e1;
						// Leaves both the page loop and the type loop so the failure is reported
						// once, after them.
						break typeLoop;
					}
				} while (!TextUtils.isEmpty(continuationToken));
			}
		} else {
			service.sendAndFinish(107, null, -1);
			return;
		}

		if (e != null) {
			service.sendAndFinish(107, null, -1);
			return;
		}
	}
}
