package com.jallatro.inappbillingv3;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.examfunda.apex.R;
import com.jallatro.integratedtfmobileapp.PurchaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Runs one billing request for its caller and returns the outcome as result extras, read by
 * CPurchaseManager.HandleBillingResponse. The extra "strTypeOfIab" picks the request:
 * REQ_TYPE_QUERY_AVAILABLE queries the details of the SKUs in "AdditionalSKU", REQ_TYPE_PURCHASE
 * buys "strPurchaseId", and any other type queries the purchased products.
 */
public class PurchaseProductActivity extends PurchaseActivity {

	/**
	 * The SKU being bought. PurchaseActivity accepts a finished purchase only for this SKU.
	 */
	public static String m_strPurchaseId;

	private ArrayList<String> m_arrAdditionalSKU;

	private final String TAG = "PurchaseProduct";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before the base class starts the billing setup, whose callback may come at once.
		m_strTypeOfIab = getIntent().getStringExtra("strTypeOfIab");
		m_strPurchaseId = getIntent().getStringExtra("strPurchaseId");
		m_arrAdditionalSKU = getIntent().getStringArrayListExtra("AdditionalSKU");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void dealWithIabSetupSuccess() {
		if (getString(R.string.REQ_TYPE_QUERY_AVAILABLE).equals(m_strTypeOfIab)) {
			getAllItems(m_arrAdditionalSKU != null ? m_arrAdditionalSKU : new ArrayList<String>());
		} else if (getString(R.string.REQ_TYPE_PURCHASE).equals(m_strTypeOfIab)) {
			purchaseItem(m_strPurchaseId);
		} else {
			getPurchasedItems();
		}
	}

	@Override
	protected void dealWithIabSetupFailure(IabResult result) {
		setResult(RESULT_CANCELED, getFailureData(result));
		finish();
	}

	@Override
	protected void dealWithQueryInventoryFailure(IabResult result) {
		setResult(RESULT_CANCELED, getFailureData(result));
		finish();
	}

	@Override
	protected void dealWithQueryInventorySuccess(Inventory inv) {
		Intent oData = new Intent();
		ArrayList<String> arrProducts = new ArrayList<String>();
		try {
			if (getString(R.string.REQ_TYPE_QUERY_AVAILABLE).equals(m_strTypeOfIab)) {
				if (m_arrAdditionalSKU != null) {
					for (String strSku : m_arrAdditionalSKU) {
						SkuDetails oDetails = inv.getSkuDetails(strSku);
						if (oDetails == null)
							continue;
						JSONObject oProduct = new JSONObject();
						oProduct.put("productId", oDetails.getSku());
						oProduct.put("price", oDetails.getPrice());
						oProduct.put("description", oDetails.getDescription());
						oProduct.put("title", oDetails.getTitle());
						arrProducts.add(oProduct.toString());
					}
				}
				oData.putExtra("listOfAvailableProducts", arrProducts.toArray(new String[arrProducts.size()]));
			} else {
				for (Purchase oPurchase : inv.getAllPurchases()) {
					JSONObject oProduct = new JSONObject();
					oProduct.put("purchaseTime", oPurchase.getPurchaseTime());
					oProduct.put("productId", oPurchase.getSku());
					oProduct.put("orderId", oPurchase.getOrderId());
					arrProducts.add(oProduct.toString());
				}
				oData.putExtra("listOfPurchasedProducts", arrProducts.toArray(new String[arrProducts.size()]));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Could not build the product list " + e);
		}
		Log.d(TAG, "Products found " + arrProducts.size());
		oData.putExtra("bHasElements", arrProducts.size() > 0);
		setResult(RESULT_OK, oData);
		finish();
	}

	@Override
	protected void dealWithPurchaseSuccess(IabResult result, Purchase info) {
		super.dealWithPurchaseSuccess(result, info);
		Intent oData = new Intent();
		oData.putExtra("strProductId", info.getSku());
		oData.putExtra("strPackageName", info.getPackageName());
		oData.putExtra("strOrderId", info.getOrderId());
		oData.putExtra("strDeveloperPayload", info.getDeveloperPayload());
		oData.putExtra("strPurchaseTime", "" + info.getPurchaseTime());
		oData.putExtra("strPurchaseState", "" + info.getPurchaseState());
		oData.putExtra("strPurchaseToken", info.getToken());
		oData.putExtra("strPurchaseSignature", info.getSignature());
		// PurchaseActivity finishes after this returns.
		setResult(RESULT_OK, oData);
	}

	@Override
	protected void dealWithPurchaseFailed(IabResult result) {
		super.dealWithPurchaseFailed(result);
		// PurchaseActivity finishes after this returns.
		setResult(RESULT_CANCELED, getFailureData(result));
	}

	/**
	 * HandleBillingResponse reads iResponseCode with strMessage or strResponseMsg after a failed
	 * setup or query, and iResult with strErrorMessage after a failed purchase.
	 */
	private Intent getFailureData(IabResult result) {
		Intent oData = new Intent();
		oData.putExtra("iResponseCode", result.getResponse());
		oData.putExtra("strMessage", result.getMessage());
		oData.putExtra("strResponseMsg", result.getMessage());
		oData.putExtra("iResult", result.getResponse());
		oData.putExtra("strErrorMessage", result.getMessage());
		return oData;
	}
}
