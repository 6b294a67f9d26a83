// Stand-in for Google Play billing (not served here; billing is not rebuilt).
// A purchase the user owns. The stand-in holds no signing key, so the signature is empty.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class Purchase {
    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    final String type;
    private final String packageName;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String type, String packageName, String purchaseToken) {
        this.sku = sku;
        this.type = type;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(sku);
    }

    public int getPurchaseState() {
        // This always answers PURCHASED, whereas the Play Billing library reads the state from the
        // purchase JSON, so a purchase there can be PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Subscriptions renew. */
    public boolean isAutoRenewing() {
        return BillingClient.SkuType.SUBS.equals(type);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseToken", purchaseToken).put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSignature() {
        return "";
    }
}
