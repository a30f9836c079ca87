package com.jallatro.Purchase;

import android.app.Activity;
import android.os.Handler;

import com.jallatro.common.Consts;

/**
 * Receives the outcomes of the older (v2) billing requests. The handler is kept so a subclass can
 * act on the UI thread of the given activity.
 */
public abstract class PurchaseObserver {

	protected final Activity mActivity;
	protected final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String orderId, String itemId, int quantity, long purchaseTime, String developerPayload, int iProductCounter);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
