/*
 * Purchase observer bound to JallatroApp.oContext and the Handler given at construction. Its
 * billing-support, purchase-request and restore-response callbacks take no action.
 */
package com.jallatro.Purchase;

import android.os.Handler;

import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.jallatro.util.Security;

public class LEMobilePurchaseObserver extends PurchaseObserver {

	public LEMobilePurchaseObserver(Handler handler) {
		// JallatroApp.oContext must already be set, since it becomes the observer's context.
		super(JallatroApp.oContext, handler);
		
	}

	@Override
	public void onBillingSupported(boolean supported) {
		
		
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String orderId, String itemId, int quantity, long purchaseTime, String developerPayload, int iProductCounter) {
    String data = Integer.toString(purchaseState.value());
		
		// == compares references, so the nonce check holds only when both fields refer to the same
		// object. The counter must also equal the restore count.
		if (BillingService.NONCE == Security.m_Nonce && BillingService.m_iRestoreProductsCount == iProductCounter)
		{
			
		}
		
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
	}
}
