package com.jallatro.integratedtfmobileapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.examfunda.apex.R;
import com.brinotix.panels.CLoginPanel;
import com.jallatro.inappbillingv3.PurchaseProductActivity;
import com.jallatro.testcentermobileapp.Entity.CUser;

import java.util.List;

/**
 * Abstract base for screens that use in-app billing. It owns one IabHelper, receives its setup,
 * inventory and purchase callbacks, and passes each outcome to a subclass hook.
 */
public abstract class PurchaseActivity extends Activity implements
	IabHelper.OnIabSetupFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener {

	// The helper object
	private IabHelper billingHelper;
	
	/**
	 * Subclasses set this before querying inventory. Only the value "manulconsumetestpurchase"
	 * changes behaviour, in onQueryInventoryFinished.
	 */
	protected String m_strTypeOfIab;
	
	// Log tag used by in-app billing
	private final String TAG = "Purchase";
	
	// The base 64 encoded public key used to verify purchase signatures
	private String base64EncodedPublicKey = 
			"YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	
	/**
	 * onActivityResult sends this request code to the login branch. Every other code goes to the
	 * billing helper.
	 */
	private final int REQ_CODE_CHECK_LOGIN = 100011;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A null application context means static app state is gone. This screen then closes and
		// restarts JallatroApp with CLEAR_TOP instead of setting up billing, so billingHelper
		// stays null.
		if (JallatroApp.oContext == null) {
			Log.d(Class.class.getName(), "Memory cleared !! ");
			JallatroApp.init(this);
			
			finish();
			
			Intent i = new Intent(this.getApplicationContext(), JallatroApp.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else 
		{
			setContentView(R.layout.activity_purchase);
			
			// The caller sees RESULT_CANCELED unless a different result is set before finish.
			setResult(RESULT_CANCELED);
	
			Log.d("pratyPurchase", "Time to start billing setup");
			
			// create the helper, passing it our context and the public key to verify signatures with
			billingHelper = new IabHelper(this, base64EncodedPublicKey);
	 
			// start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			billingHelper.startSetup(this);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_purchase, menu);
		return true;
	}

	/**
	 * Called when the setup of in app billing is finished
	 * @param result : result of the setup
	 */
	@Override
	public void onIabSetupFinished(IabResult result) {
		
		if (result.isSuccess()) {
			Log.d(TAG, "In-app Billing set up" + result);
			
			dealWithIabSetupSuccess();
			
		} else {
			// Oh noes, there was a problem.
			Log.d(TAG, "Problem setting up In-app Billing: " + result);
			
			dealWithIabSetupFailure(result);
		}
			
	}

	protected abstract void dealWithIabSetupFailure(IabResult result);

	protected abstract void dealWithIabSetupSuccess();

	/**
	 * Called when the querying of top purchases is complete
	 * @param result : Result of this call
	 * @param inv : Inventory of the top purchases
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result,
			Inventory inv) {
		Log.d("praty", "Query inventory finished.11");
		if (result.isSuccess()) {
			Log.d(TAG, "Query inventory success" + result);
			
			//Consume the purchase if querying for consuming only
			
			Log.d(TAG, "Type of IAB " + m_strTypeOfIab);
			// equals is called on the literal, so a null m_strTypeOfIab simply skips consumption.
			if ("manulconsumetestpurchase".equals(m_strTypeOfIab)) {
				Log.d(TAG, "Consuming the purchases");
				// Consume the test purchase
				billingHelper.consumeAsync(inv.getPurchase("android.test.purchased"), null);
			}
			
			// The consume call has only been started at this point, so the inventory passed on may
			// still list the test purchase.
			dealWithQueryInventorySuccess(inv);
		} else {
			// handle failure to query inventory
			Log.d(TAG, "Query inventory failed" + " with result " + result);
			
			dealWithQueryInventoryFailure(result);
		}
	}

	protected abstract void dealWithQueryInventoryFailure(IabResult result);

	protected abstract void dealWithQueryInventorySuccess(Inventory inv);

	/**
	 * Called to purchase the specified item
	 * @param itemId : Item id of the item to be purchased
	 */
	protected void purchaseItem(String itemId) {
		// The request code and developer payload both come from app resources. The same request
		// code has to reach handleActivityResult for onIabPurchaseFinished to fire.
		billingHelper.launchPurchaseFlow(this, 
				itemId, 
				JallatroApp.oContext.getResources().getInteger(R.integer.REQ_CODE_PURCHASE), this, JallatroApp.oContext.getString(R.string.BILLING_REQUEST_DEVELOPER_PAYLOAD));
	}

	/**
	 * Called to get the items purchased by the user
	 */
	protected void getPurchasedItems() {
		Log.d("praty", "inside getPurchasedItems");
		billingHelper.queryInventoryAsync(this);
	}
	
	/**
	 * Called to get item details plus the purchased items
	 * @param moreSkus : Skus to get details for
	 */
	protected void getAllItems(List<String> moreSkus) {
		Log.d(TAG, "Getting all purchased items");
		billingHelper.queryInventoryAsync(this, moreSkus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
			case REQ_CODE_CHECK_LOGIN:
					
					// A successful login replaces the helper and restarts setup, so the setup
					// callbacks run again.
					if (resultCode == RESULT_OK) {
						Log.d("pratyPurchase", "Time to start billing setup");
						
						// create the helper, passing it our context and the public key to verify signatures with
						billingHelper = new IabHelper(this, base64EncodedPublicKey);
				 
						// start setup. This is asynchronous and the specified listener
						// will be called once setup completes.
						billingHelper.startSetup(this);
					} else {
						Log.d("praty", "not logged in.. wapis kar");
						// User should always be logged in before purchsing
						// If this is not the case, open the login panel for login to happen
						// The next time user will initiate purchase, the check for login will happen again
						if (!CUser.IsUserLoggedIn()) {
							Log.e("praty", "User is not logged in");
							
							Intent oIntent = new Intent(this, CLoginPanel.class);
							startActivity(oIntent);
							
						} else {
							// Only reached when the login result was not OK but the user is logged
							// in anyway.
							billingHelper.handleActivityResult(requestCode, resultCode, data);
						}
						
					}
					
					break;
			
			default:
					// Pass on the activity result to the helper for handling
					Log.d(TAG, "Handling activity response");
					billingHelper.handleActivityResult(requestCode, resultCode, data);
					break;
		}
		
	}

	/**
	 * Called when purchase is finished
	 * @param result : Result of the purchase
	 * @param info : Information about the purchase
	 */
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase info) {
		
		if (result.isFailure()) {
			dealWithPurchaseFailed(result);
		} else if (PurchaseProductActivity.m_strPurchaseId.equals(info.getSku())) {
			dealWithPurchaseSuccess(result, info);
		}
		
		// The activity finishes on every outcome, including failure and an unmatched SKU.
		finish();
	}
	
	/**
	 * Procedure to do on purchase failure
	 * @param result : Result of the purchase
	 */
	protected void dealWithPurchaseFailed(IabResult result) {
		// handle error here
		Log.d(TAG, "Error purchasing: " + result);
	}

	/**
	 * Procedure to do on purchase success
	 * @param result : Result of the purchase
	 * @param info : Information about the purchase
	 */
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		// handle success here
		Log.d(TAG, "Item purchased: " + result);
		
		// Consume the purchase if debugging is on
		if (JallatroApp.oContext.getResources().getBoolean(R.bool.DEBUG_PURCHASE))
			billingHelper.consumeAsync(info, null);
	}
	
	@Override
	protected void onDestroy() {
		disposeBillingHelper();
		super.onDestroy();
	}
	
	/**
	 * Handles a helper that was never created, as in the restart branch of onCreate. Because the
	 * field is nulled, a second call does nothing.
	 */
	private void disposeBillingHelper() {
		// dispose the billing helper
		if ( billingHelper != null)
			billingHelper.dispose();
		
		billingHelper = null;
	}
}
