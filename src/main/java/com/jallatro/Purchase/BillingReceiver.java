package com.jallatro.Purchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.integratedtfmobileapp.JallatroApp;

/**
 * This class implements the {@link BroadcastReceiver} class for the Android
 * application. It receives the in-app billing broadcasts and forwards them
 * to {@link BillingService}.
 */
public class BillingReceiver extends BroadcastReceiver {

	private static final String TAG = "BillingReceiver";
	 
	/**
	 * This is the entry point for this {@link BroadcastReceiver} class. This
	 * function is called by the Android framework when a billing broadcast
	 * is received.
	 * <p>
	 * 
	 * On receiving notifications, a corresponding service is started with the
	 * received intent.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Action names come from resources on JallatroApp.oContext, not the receiver's context,
		// so that must be set when a broadcast arrives. Unmatched actions are ignored.
		String action = intent.getAction();
		if (JallatroApp.oContext.getString(R.string.ACTION_PURCHASE_STATE_CHANGED).equals(action))
		{
			String signedData = intent.getStringExtra(JallatroApp.oContext.getString(R.string.INAPP_SIGNED_DATA));
			String signature = intent.getStringExtra(JallatroApp.oContext.getString(R.string.INAPP_SIGNATURE));
			purchaseStateChanged(context, signedData, signature);
		} 
		else if (JallatroApp.oContext.getString(R.string.ACTION_NOTIFY).equals(action))
		{
			String notifyId = intent.getStringExtra(JallatroApp.oContext.getString(R.string.NOTIFICATION_ID));
			notify(context, notifyId);
		} 
		else if (JallatroApp.oContext.getString(R.string.ACTION_RESPONSE_CODE).equals(action))
		{
			// A missing request id reads as -1, and a missing response code reads as
			// RESULT_ERROR's ordinal, so an absent code counts as an error.
			long requestId = intent.getLongExtra(JallatroApp.oContext.getString(R.string.INAPP_REQUEST_ID),-1);
			int responseCodeIndex = intent
					.getIntExtra(JallatroApp.oContext.getString(R.string.INAPP_RESPONSE_CODE),Consts.ResponseCode.RESULT_ERROR.ordinal());
			checkResponseCode(context, requestId, responseCodeIndex);
		}
	}

	/**
	 * This method is used to create the {@link Intent} with the received
	 * signed purchase data and signature.
	 * 
	 * <p>
	 * 
	 * This method starts the service {@link BillingService}.
	 * 
	 * @see BillingService
	 */
	private void purchaseStateChanged(Context context, String signedData,
			String signature) {
		Intent intent = new Intent(JallatroApp.oContext.getString(R.string.ACTION_PURCHASE_STATE_CHANGED));
		// An explicit class makes the intent start BillingService only.
		intent.setClass(context, BillingService.class);
		intent.putExtra(JallatroApp.oContext.getString(R.string.INAPP_SIGNED_DATA), signedData);
		intent.putExtra(JallatroApp.oContext.getString(R.string.INAPP_SIGNATURE), signature);
		context.startService(intent);
	}

	/**
	 * This method is used to create the {@link Intent} that requests the
	 * purchase information for the given notification id.
	 * 
	 * <p>
	 * 
	 * This method starts the service {@link BillingService}.
	 */
	private void notify(Context context, String notifyId) {
    	
		// A notification is forwarded as a get-purchase-information request carrying the same id
		// under the same extra key.
		Intent intent = new Intent(JallatroApp.oContext.getString(R.string.ACTION_GET_PURCHASE_INFORMATION));
		intent.setClass(context, BillingService.class);
		intent.putExtra(JallatroApp.oContext.getString(R.string.NOTIFICATION_ID), notifyId);
		context.startService(intent);
	}

	/**
	 * This method is used to create the {@link Intent} with the request id
	 * and the received response code.
	 * 
	 * <p>
	 * 
	 * This method starts the service {@link BillingService}.
	 */
	private void checkResponseCode(Context context, long requestId,
			int responseCodeIndex) {
		Intent intent = new Intent(JallatroApp.oContext.getString(R.string.ACTION_RESPONSE_CODE));
		intent.setClass(context, BillingService.class);
		intent.putExtra(JallatroApp.oContext.getString(R.string.INAPP_REQUEST_ID), requestId);
		intent.putExtra(JallatroApp.oContext.getString(R.string.INAPP_RESPONSE_CODE), responseCodeIndex);
		context.startService(intent);
	}
}
