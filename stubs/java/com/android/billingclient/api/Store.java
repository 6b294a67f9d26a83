// Stand-in for Google Play billing (not served here; billing is not rebuilt).
// The store of one app, in memory. Its products and the purchases the user owns are set only by a
// test's own call: the store answers unpaid, so a billing flow ends in USER_CANCELED unless a
// test's call to purchase() pays for it.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class Store {
    private static final Map<Context, Store> stores = new WeakHashMap<>();

    private final String packageName;
    final Map<String, SkuDetails> products = new LinkedHashMap<>();
    final List<Purchase> owned = new ArrayList<>();
    final List<BillingClient> connected = new ArrayList<>();

    private Store(Context app) {
        packageName = app.getPackageName();
    }

    public static synchronized Store of(Context context) {
        return stores.computeIfAbsent(context.getApplicationContext(), Store::new);
    }

    /** A test's call: the store sells this product. */
    public void addProduct(String sku, String type, String title, String description, String price, String currency) {
        products.put(sku, new SkuDetails(sku, type, title, description, price, currency));
    }

    /** A test's call: the user buys and pays for a product; connected clients hear of it. */
    public Purchase purchase(String sku) {
        Purchase purchase = new Purchase(sku, products.get(sku).type, packageName, UUID.randomUUID().toString());
        owned.add(purchase);
        for (BillingClient client : new ArrayList<>(connected))
            post(() -> client.listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        return purchase;
    }

    /** The purchases the user owns. */
    public List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    Purchase find(String purchaseToken) {
        for (Purchase p : owned)
            if (p.getPurchaseToken().equals(purchaseToken))
                return p;
        return null;
    }

    static BillingResult result(int code) {
        return new BillingResult(code, code == BillingClient.BillingResponseCode.OK ? "" : "response " + code);
    }

    /** Answers come on the main thread, after the call returns. */
    static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
