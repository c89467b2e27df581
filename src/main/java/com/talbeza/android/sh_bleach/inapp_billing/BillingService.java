/*
 * Android service that binds to the store's v3 billing binder and relays outcomes to one static
 * Handler as integer message codes. Binder, support flag, pending legacy requests and start ids
 * are static, shared by all instances and by the request, job and thread classes in this package.
 * onStart dispatches incoming intents: it posts jobs to the handler for purchase information and
 * purchase-state changes and routes legacy RESPONSE_CODE intents to the request registered under
 * their id. Start ids are released through removeStartId as work finishes, and the service stops
 * itself when none remain.
 */
package com.talbeza.android.sh_bleach.inapp_billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public final class BillingService extends Service implements ServiceConnection {
	/**
	 * Set true only when a support check returns OK; cleared by unbindBilling.
	 */
	static boolean supported = false;
	/**
	 * Null until onServiceConnected and again after unbindBilling; isReady and ensureConnected
	 * depend on it.
	 */
	static IInAppBillingService service;
	static IMarketBillingService marketService;
	static int requestCounter = 0;
	/**
	 * Newest positive start id; stopSelfResult with it stops the service only if no later start
	 * has arrived.
	 */
	private static int lastStartId = -1;
	private static Handler handler = null;
	private static LinkedList<BillingService$BillingRequest> pendingRequests =
			new LinkedList<BillingService$BillingRequest>();
	/**
	 * Legacy requests awaiting a RESPONSE_CODE intent, keyed by store request id; filled by
	 * tryExecute and emptied on response or disconnect.
	 */
	static HashMap<Long, BillingService$BillingRequest> requestMap =
			new HashMap<Long, BillingService$BillingRequest>();
	private static LinkedList<Integer> startIds = new LinkedList<Integer>();
	private final int apiVersion = 3;
	final Context context;
	
	
	// result code of the latest restore notification
	int errorCode = 107;
	/**
	 * Restore results gathered across notifications, keyed by productId; reset by the first notify
	 * type and after the last job reports.
	 */
	final Map<String, BillingPurchaseResult.PurchasedData> purchasedItems =
			new HashMap<String, BillingPurchaseResult.PurchasedData>();
	final String[] billingTypes = {"subs", "inapp"};
	volatile boolean restoring = false;
	final Object restoreLock = new Object();
	/**
	 * Pending restore notifications: incremented per restore intent in onStart, decremented by
	 * PurchaseStateChangedJob; writes take restoreLock.
	 */
	int restoreCount = 0;

	/**
	 * A missing code counts as OK; Integer and Long values are accepted and any other type throws.
	 */
	protected static long getResponseCode(Intent intent) {
		final String responseCode = "RESPONSE_CODE";
		Bundle extras = intent.getExtras();
		Object responseCodeObj = extras.get(responseCode);
		long result;
		
		if (responseCodeObj == null) {
			result = BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK.ordinal();
		} else if (responseCodeObj instanceof Integer) {
			result = ((Integer)responseCodeObj).intValue();
		} else if (responseCodeObj instanceof Long) {
			result = ((Long)responseCodeObj).longValue();
		} else {
			throw new RuntimeException("Unexpected type for intent response code: "
			                           + responseCodeObj.getClass().getName());
		}
		return result;
	}
	
	protected static long getResponseCode(Bundle bundle) {
		final String response = "RESPONSE_CODE";
		Object responseCodeObj = bundle.get(response);
		long result;
		
		if (responseCodeObj == null) {
			result = BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK.ordinal();
		} else if (responseCodeObj instanceof Integer) {
			result = ((Integer)responseCodeObj).intValue();
		} else if (responseCodeObj instanceof Long) {
			result = ((Long)responseCodeObj).longValue();
		} else {
			throw new RuntimeException("Unexpected type for bundle response code: "
			                           + responseCodeObj.getClass().getName());
		}
		return result;
	}
	
	static void sendMessage(int what, Object obj) {
		if (handler != null) {
			Message m = handler.obtainMessage(what, obj);
			handler.sendMessage(m);
		}
	}
	
	final void sendAndFinish(int what, Object obj, int startId) {
		sendMessage(what, obj);
		removeStartId(startId);
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * remove(Object) is required, since remove(int) would drop by position. With [3, 4], removing
	 * 3 leaves [4]; removing 4 empties it and stopSelfResult(lastStartId) is called. -1 releases
	 * nothing.
	 */
	final void removeStartId(int startId) {
		if (startId != -1) {
			startIds.remove(new Integer(startId));
			if (startIds.size() == 0) {
				stopSelfResult(lastStartId);
			}
		}
	}

	static final boolean isReady() {
		return supported && (service != null);
	}
	
	static final boolean isSupported() {
		return supported;
	}
	
	final boolean bindBilling(){
		try {
			boolean ret;
			// Setting the package limits the bind to the store app's billing service; a
			// SecurityException is reported as false.
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

			serviceIntent.setPackage("com.android.vending");
			ret = bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
			if (ret) {
				return true;
			} else {
				return false;
			}
		} catch (SecurityException e) {
			// binding is not permitted; reported as failure below
		}
		return false;
	}
	
	final void unbindBilling() {
		if (service != null) {
			try {
				unbindService(this);
			} catch (IllegalArgumentException e) {
				// the service was not bound
			}
			// インスタンス破棄
			service = null;
			supported = false;
		}
	}
	
	/**
	 * Binding is only started, not awaited: callers get false plus message 7 and must try again
	 * later.
	 */
	final boolean ensureConnected() {
		if(service == null){
			bindBilling();
			sendAndFinish(7, null, -1);
			return false;
		}
		return true;
	}
	
	
	public BillingService() {
		this.context = null;
	}
	
	public BillingService(final Context _context,
							final BillingManager billingManager){
		this.context = _context;
		// used outside the service lifecycle, so the caller's context is attached directly
		attachBaseContext(context);
		bindBilling();
	}
	
	
	
	/**
	 * Returns null, so clients cannot bind to this service; it is driven only by started intents.
	 */
	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Acts only on the first connection while no binder is held: posts message 10, then checks
	 * "inapp" support with API version 3; a non-OK answer unbinds, clearing the binder again, and
	 * a RemoteException leaves supported as it was.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder ibinder) {
		if (service == null) {
			service = IInAppBillingService.Stub.asInterface(ibinder);

			sendAndFinish(10, null, -1);

			// check billing supported
			try {
				long response = service.isBillingSupported(3, getPackageName(), "inapp");
				if( response == BillingConsts$ResponseCodeV3Api.BILLING_RESPONSE_RESULT_OK.ordinal()){
					supported = true;
				} else {
					supported = false;
					unbindBilling();
				}
				
			} catch (RemoteException e) {
				// support state stays unchanged
			}
		}
	}

	/**
	 * Runs before unbindBilling, so isReady still holds and the base onFailure of each pending
	 * request reports RESULT_ERROR; each is removed as it is failed, and a rebind starts at the
	 * end.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		if (supported) {
			sendAndFinish(101, null, lastStartId);
			
			Iterator<Map.Entry<Long, BillingService$BillingRequest>> iterator = requestMap.entrySet().iterator();
			while (iterator.hasNext()) {
				BillingService$BillingRequest todo = iterator.next().getValue();
				todo.onFailure();
				iterator.remove();
			}
		}
		unbindBilling();
		bindBilling();
	}
	
	@Override
	public final void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		
		if (!isReady()) {					
			bindBilling();
		}

		// Only positive start ids are tracked; the jobs and requests created below receive the
		// same id and release it when done.
		if (startId > 0) {
			startIds.add(startId);
			lastStartId = startId;
		}

		if ("com.talbeza.android.sh_bleach.inapp_billing.CONFIRM_NOTIFICATION".equals(action)) {
			// nothing to do for confirmations
		} else if ("com.talbeza.android.sh_bleach.inapp_billing.GET_PURCHASE_INFORMATION".equals(action)) {
			final String key = "notification_id";
			String[] ids = { intent.getStringExtra(key) };
			
			BillingService.sendMessage(1, new BillingService$5(this, startId, ids));
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String inAppRequestType = intent.getStringExtra("inapp_request_type");
			String inAppRestoreNotifyType = intent.getStringExtra("inapp_restore_notify_type");
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			
			// The first notify type clears leftovers of an earlier restore; the last one sets
			// restoring so the job that sees restoreCount at most 1 reports the merged result.
			if ("inapp_restore".equals(inAppRequestType)) {
				if (inAppRestoreNotifyType.equals("inapp_restore_notify_first")) {
					final Map<String, BillingPurchaseResult.PurchasedData> purchasedItems = this.purchasedItems;
					
					purchasedItems.clear();
					this.restoring = false;
					synchronized (this.restoreLock) {
						this.restoreCount = 0;
					}
				} else if (inAppRestoreNotifyType.equals("inapp_restore_notify_last")) {
					this.restoring = true;
				}
				synchronized (restoreLock) {
					this.restoreCount++;
				}
			}
			BillingService.sendMessage(2,
					new BillingService$PurchaseStateChangedJob(this, startId, inAppRequestType,
							signedData, signature));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			final String requestId = "request_id";
			final String responseCode = "response_code";
			// A missing request_id gives -1, which tryExecute never registers, so the lookup finds
			// nothing; a missing response_code is read as RESULT_ERROR.
			long id = intent.getLongExtra(requestId, -1);
			BillingConsts$ResponseCode response = BillingConsts$ResponseCode.valueOf(intent.getIntExtra(responseCode,
					BillingConsts$ResponseCode.RESULT_ERROR.ordinal()));
			BillingService$BillingRequest r = requestMap.get(id);
			
			if (r != null) {
				r.onResponse(response);
				if (r != null) {
					requestMap.remove(r.getRequestId());
				}
			}
			removeStartId(startId);
		}
	}
}
