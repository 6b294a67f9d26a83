// Stand-in for Google Play billing (not served here; billing is not rebuilt).
// A product of the store.
package com.android.billingclient.api;

/**
 * This stub has no getType(), which Play Billing's SkuDetails has.
 */
public final class SkuDetails {
    private final String sku;
    final String type;
    private final String title;
    private final String description;
    private final String price;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, String title, String description, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.description = description;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
