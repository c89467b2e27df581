/*
 * Stand-in for com.android.vending.billing.IMarketBillingService, the Google Play In-app Billing
 * v2 AIDL interface served by the Play Store app (com.android.vending). That interface is outside
 * code that no package registry serves. Only the member BillingService's v2 requests call is here.
 * The service behind it answers as a store that has been paid nothing.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle bundle) throws RemoteException;

	/** The local side of the binder: an unpaid billing service. */
	abstract class Stub extends Binder implements IMarketBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMarketBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IMarketBillingService) {
				return (IMarketBillingService) iin;
			}
			return new Unpaid();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/**
	 * Answers every request with RESPONSE_CODE RESULT_ITEM_UNAVAILABLE (4) and request id -1:
	 * nothing can be bought.
	 */
	class Unpaid extends Stub {
		@Override
		public Bundle sendBillingRequest(Bundle bundle) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 4);
			b.putLong("REQUEST_ID", -1L);
			return b;
		}
	}
}
