// Stand-in for the in-app billing inventory: the purchases owned and the product details fetched.
// No store is reachable here, so the stand-in IabHelper's inventory owns nothing and has no details.
package com.android.vending.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    Inventory() {
    }

    /** Null: no SKU is owned. */
    public Purchase getPurchase(String sku) {
        return null;
    }

    /** Empty: nothing is owned. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>();
    }

    /** Null: no store supplies product details. */
    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
