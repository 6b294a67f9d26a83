// Stand-in for Google Play billing (not served here; billing is not rebuilt).
// A client of the app's Store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Store store;
    final PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(Store store, PurchasesUpdatedListener listener) {
        this.store = store;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * There are no checks here, whereas Play billing's build throws when no listener was set
         * or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(Store.of(context), listener);
        }
    }

    /**
     * Always succeeds at once with OK, and onBillingServiceDisconnected is never called; Play
     * billing binds to the Play service and may fail or disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        store.connected.add(this);
        Store.post(() -> stateListener.onBillingSetupFinished(Store.result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
        store.connected.remove(this);
    }

    private int state() {
        return connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener answer) {
        List<SkuDetails> found = new ArrayList<>();
        if (connected)
            for (SkuDetails details : store.products.values())
                if (details.type.equals(params.type) && params.skus.contains(details.getSku()))
                    found.add(details);
        Store.post(() -> answer.onSkuDetailsResponse(Store.result(state()), found));
    }

    /** Unpaid: the flow opens, and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!connected)
            return Store.result(BillingResponseCode.SERVICE_DISCONNECTED);
        if (params.skuDetails == null || !store.products.containsKey(params.skuDetails.getSku()))
            return Store.result(BillingResponseCode.ITEM_UNAVAILABLE);
        Store.post(() -> listener.onPurchasesUpdated(Store.result(BillingResponseCode.USER_CANCELED), null));
        return Store.result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener answer) {
        List<Purchase> found = new ArrayList<>();
        if (connected)
            for (Purchase p : store.owned)
                if (p.type.equals(skuType))
                    found.add(p);
        Store.post(() -> answer.onQueryPurchasesResponse(Store.result(state()), found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener answer) {
        Purchase p = connected ? store.find(params.purchaseToken) : null;
        if (p != null)
            p.acknowledged = true;
        int code = !connected ? state() : p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        Store.post(() -> answer.onAcknowledgePurchaseResponse(Store.result(code)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener answer) {
        Purchase p = connected ? store.find(params.purchaseToken) : null;
        if (p != null)
            store.owned.remove(p);
        int code = !connected ? state() : p == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
        Store.post(() -> answer.onConsumeResponse(Store.result(code), params.purchaseToken));
    }
}
