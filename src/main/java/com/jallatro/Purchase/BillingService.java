package com.jallatro.Purchase;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Target of the older (v2) billing broadcasts that BillingReceiver forwards. No store is reachable
 * for this billing path, so nothing is ever purchased or restored: each forwarded intent is
 * dropped and the service stops.
 */
public class BillingService extends Service {

	/**
	 * Nonce of the last request; compared with Security.m_Nonce by LEMobilePurchaseObserver.
	 */
	public static long NONCE;

	/**
	 * Number of products restored by the last restore-transactions request.
	 */
	public static int m_iRestoreProductsCount = 0;

	/**
	 * A request to buy one product, as reported back to a PurchaseObserver.
	 */
	public static class RequestPurchase {
	}

	/**
	 * A request to restore the user's earlier transactions, as reported back to a PurchaseObserver.
	 */
	public static class RestoreTransactions {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
