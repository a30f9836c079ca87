// Stand-in for a Play product's details. No store is reachable here to supply them, so the
// stand-in IabHelper's Inventory never holds one.
package com.android.vending.billing.util;

public class SkuDetails {

    private final String sku;
    private final String price;
    private final String title;
    private final String description;

    SkuDetails(String sku, String price, String title, String description) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
